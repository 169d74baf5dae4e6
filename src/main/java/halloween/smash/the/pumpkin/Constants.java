/*
 * Holds process-wide static values shared by the game: index constants paired with the arrays they
 * address, menu layout fractions, hex color strings, and mutable globals such as the current score
 * text, screen aspect ratio, share message and user name. Most fields are static but not final, so
 * any class can reassign them at run time. Only PUMPKIN_TYPE, borrarLevel and the four ints
 * DRAW_STATE to TIME_TO_DISAPPEAR are compile-time constants.
 */
package halloween.smash.the.pumpkin;

public class Constants {

	/**
	 * Values 0 through 10 name slots in times below, which is sized 11 so that LAST_SMALLER_BEGIN
	 * (10) is its last valid index.
	 */
	public static int END_CALIBRATION = 0;
	public static int END_LAST_LEVEL = 1;
	public static int END_POINTS_COUNTDOWN = 2;
	public static int LAST_BOMB = 3;
	public static int LAST_PLUS_POINTS = 4;
	public static int LAST_CONSTANTS_READ = 5;
	public static int PLAY_AGAIN_SELECTED = 6;
	public static int RANKING_SELECTED = 7;
	public static int SHARE_SCORE_SELECTED = 8;
	public static int LAST_GAME_OVER = 9;
	public static int LAST_SMALLER_BEGIN = 10;
	
	public static long[] times = new long[11];
	
	/**
	 * Index menuCoords as x/y pairs: PLAY_AGAIN reads entries 0 and 1 (0.4848864, -0.05), RANKING
	 * reads 2 and 3, and SHARE_SCORE reads 4 and 5.
	 */
	public static int PLAY_AGAIN_X = 0;
	public static int PLAY_AGAIN_Y = 1;
	public static int RANKING_X = 2;
	public static int RANKING_Y = 3;
	public static int SHARE_SCORE_X = 4;
	public static int SHARE_SCORE_Y = 5;
	
	public static float MENUITEM_WIDTH = .96f;
	public static float MENUITEM_HEIGHT = .12f;

	public static float[] menuCoords = {0.4848864f, -0.05f, 0.4848864f, -0.33f, 0.4848864f, -0.64f};
	
	/**
	 * Has twelve entries, the same count as the rows of colors and the values in songsLength.
	 */
	public static float[] factoresReduccion = {.3f, .5f, .3f ,.4f, .4f, .5f,.5f, 1, 1, .4f, .5f, .6f}; 

	public static String COLOR_MENUS_TEXT = "#8E8EFF";


	/**
	 * Each row holds four hex strings in the order COLOR_BACKGROUND, COLOR_COMBO, COLOR_SQUARE,
	 * COLOR_DOUBLE_SPEED (indices 0 to 3), in a form Color.parseColor accepts.
	 */
	public static String[][] colors = {
		{"#6A4B95","#007776","#0060CB","#3300CC"},
		{"#EB7648","#00FFFF","#3300CC","#3300CC"},
		{"#FFFD66","#00FFD2","#886DCD","#3300CC"},
		{"#729800","#DE20DC","#72DADE","#3300CC"},
		{"#AC72D8","#CE0803","#FEFD8E","#3300CC"},
		{"#EBFDFF","#10432B","#A4A8AF","#7383FF"},
		{"#FF66FF","#AB0091","#00FCFC","#3300CC"},
	{"#A11C51","#C9FD7E","#B29D7C","#7383FF"},
	{"#6BBC56","#CE0803","#337DCA","#3300CC"},
	{"#B56E29","#FFFFFF","#FDBE6C","#A0DCFF"},
	{"#FD6F6F","#C0C7D0","#3E64B0","#D0EEFF"},
	{"#FDAAFA","#9EFD8E","#3FC0A0","#8EFEFA"},
	};
	
	public static int COLOR_BACKGROUND = 0;
	public static int COLOR_COMBO = 1;
	public static int COLOR_SQUARE = 2;
	public static int COLOR_DOUBLE_SPEED = 3;
	
	public static final int PUMPKIN_TYPE = 4;

	public static long songsLength[] = {63660,76773,63817,58300,53813,95216,65175,48613,67244, 65387, 85681, 88032};

	public static String scoreCurrentPlay;

	public static float screenAspectRatio;
	
	public static float[] coordenadasPumpkins = new float[58];

	/**
	 * State codes are stored as long values, and NONE is 0.
	 */
	public static long DRAWED = 1;
	public static long MASHED = 2;
	public static long NONE = 0;
	public static long BOMB = 7;

	public static final int borrarLevel = 0;
	
	public static float[] coordenadasNotaBorrar = new float[2];

	/**
	 * These four final indices run from 0 to 3, unlike the non-final state codes above.
	 */
	public static final int DRAW_STATE = 0;

	public static final int TIME_SMASHED = 1;

	public static final int TIME_TO_APPEAR = 2;

	public static final int TIME_TO_DISAPPEAR = 3;

	public static String MESSAGE_SHARE;
	
	public static String userName;
	
	
}
