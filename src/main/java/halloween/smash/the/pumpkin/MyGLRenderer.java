/*
 * Runs a rhythm game on OpenGL ES 2.0. Each frame it reads the shared MediaPlayer's position,
 * judges taps on a moving square against the beat, and animates a 3 × 4 grid of pumpkins and bombs
 * that appear, hide and show a smashed form on timers. onSurfaceCreated builds the sprites, grid
 * matrices, first cell timers, font and level-ordered song list, and onSurfaceChanged sets the
 * projection. onDrawFrame then runs a state machine over playing, calibrating, levelPassed and
 * gameOver, with timestamps kept in Constants.times and latency and tap times read from
 * MyGLSurfaceView statics. Scores and flags persist as strings in the default SharedPreferences,
 * and many fields are public so code outside this class can read or set them.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import halloween.smash.the.pumpkin.text.GLText;
import halloween.smash.the.pumpkin.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The three Renderer callbacks run on the GLSurfaceView render thread, so all GLES20 calls here
 * share that thread's GL context. The context passed in must be an OpenGLES20Activity, since
 * several methods cast it to reach the activity's dialogs, ads and screen ratio.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "MyGLRenderer";

    private Triangle mTriangle;
    /**
     * Public so other classes can reach it. setSquareColor rewrites its color array every frame,
     * so it must exist before the first onDrawFrame.
     */
    public Square mSquare;
    private Bomb bomb;
    /**
     * The indicator drawn is one above the lives count: livesx4 is shown at 3 lives, livesx3 at 2
     * and livesx2 at 1, and reaching 0 sets gameOver instead of drawing.
     */
    private Lives livesx4;
    private Lives livesx3;
    private Lives livesx2;
    private Lives livesx1;
    private Plus2 mPlus2;
    private Plus5 mPlus5;

    //Pumpkins
    private Pumpkin pumpkin0;
    private Pumpkin pumpkin1;
    private Pumpkin pumpkin2;
    private Pumpkin pumpkin3;
    private Pumpkin pumpkin4;
    private Pumpkin pumpkin5;
    private Pumpkin pumpkin6;
    private Pumpkin pumpkin7;

    //Mashed pumpkins (smashed Pumpkins)

    private SmashedPumpkin smashed0;
    private SmashedPumpkin smashed1;
    private SmashedPumpkin smashed2;
    private SmashedPumpkin smashed3;
    private SmashedPumpkin smashed4;
    private SmashedPumpkin smashed5;
    private SmashedPumpkin smashed6;
    private SmashedPumpkin smashed7;

    //Exploded bomb
    private ExplodedBomb explodedBomb;

    //variables pumpkin ----------------

    Random rand;
    /**
     * One row per grid cell, 12 rows matching translationsPumpkins. The five columns are addressed
     * through the Constants indices for draw state, last change time, appear delay, disappear
     * delay and pumpkin type, and onDrawFrame advances each row as a small timed state machine.
     */
    long[][] drawedPumpkins;
    /**
     * One translation matrix per grid cell, built once by getTranslationPumpkins and multiplied
     * onto mMVPMatrix for each cell on every playing frame.
     */
    float[][] translationsPumpkins;


    // mMVPMatrix is an abbreviation for "Model View Projection Matrix"
    private final float[] mMVPMatrix = new float[16];
    /**
     * Set only in onSurfaceChanged; GetWorldCoords inverts it together with mViewMatrix to map
     * touches back into the scene.
     */
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    private final float[] mRotationMatrix = new float[16];
    private final float[] mSquareRotationMatrix = new float[16];
    float[] livesSquare = new float[16];
    /**
     * Reset to identity each frame before the square offset is applied, because Matrix.translateM
     * composes with whatever the matrix already holds.
     */
    float[] mSquareTranslationMatrix = new float[16];
    float[] translationLives = new float[16];
    /**
     * Only elements 0 and 1 are used, as the square's current x and y offset. randomSquareMovement
     * computes new values from the previous ones, so they carry state between calls.
     */
    float[] randomSquareMovement = new float[16];


    /**
     * Zero-based level index into Constants.colors, Constants.songsLength,
     * Constants.factoresReduccion and the rows of allSongs. It goes up by one when a stage's
     * countdown falls below 1 and back to 0 in resetPartida.
     */
    int globalLevel = 0;
    float level;
    public int lives = 3;
    /**
     * Starts as the activity's screenAspectRatio and is replaced by width / height in
     * onSurfaceChanged. It bounds the projection's x range, the lives position and the square's
     * movement range.
     */
    public float ratio;
    int totalLevels = 12;
    boolean levelPassed = false;
    /**
     * True until the first non-playing frame, which shows the welcome text and stamps
     * END_CALIBRATION to open a 3000 ms welcome window.
     */
    public boolean calibrating = true;
    public boolean playing = false;
    String colorSquareClicked = "#808080";

    private Stars mstars;

    private Context context;
    private float mAngle;
    private GLText glText;
    private Text1 mText1;
    private int width = 100;
    private int height = 100;

    /**
     * textX grows by 0.4 every frame and is set to 0 on game over, which restarts the sliding Game
     * Over title.
     */
    private float textX = 1, textY = 1, textZ = 0;
    /**
     * Beat period in milliseconds, used in every phase calculation. A missed beat shrinks it by 5
     * % while it is above 300, and double speed halves it. timeOneBeatCopy keeps the stage's
     * starting value so it can be restored.
     */
    public long timeOneBeat = 480;
    public long timeOneBeatCopy = 480;
    /**
     * Per-beat offsets in milliseconds within the beat period, cycled by currentBeat. It is null
     * when the level defines no pattern, and intoBeat then sets patt to 0.
     */
    public int[] patternBeats = null;
    private boolean playingSongGame = false;
    /**
     * Song positions of the latest and the previous counted beat. A new beat is counted only when
     * the gap between them exceeds a minimum, so the several frames that fall in one detection
     * window count once.
     */
    public long positionSongActualBeat = 0;
    public long positionSongAnteriorBeat = 0;
    public int currentBeat = 0;
    /**
     * Length in milliseconds, measured from END_LAST_LEVEL, during which the background pulses
     * with the beat before play. loadSongData replaces it with the level's introTime string when
     * there is one.
     */
    private int timeIntroSong = 4871;
    private int timeReady = 1216;

    /**
     * Shown as the running score and copied into globalScore when the stage result is finalized.
     * Its value also shortens pumpkin appear delays and raises the bomb chance.
     */
    public int scoreStage = 0;
    public int extraPoints = 0;
    public int globalScore = 0;
    /**
     * Set to 30 at each stage start and lowered by one per missed beat in calculateCurrentScore;
     * onDrawFrame ends the stage once it falls below 1.
     */
    public int countdown = 0;
    /**
     * Reset to 0 on every missed beat and at stage end. onDrawFrame shows the combo text whenever
     * it is a positive multiple of 10.
     */
    public int combo = 0;
    /**
     * beatReached and lastBeatReached are written by paintSquareColor when a tap lands on the
     * beat. calculateCurrentScore reads them to decide whether the beat just passed was missed.
     */
    private boolean beatReached = false;
    private long lastBeatReached = 0;
    /**
     * Time of the last off-beat tap on the square; tooLate, tooSoon and out are cleared once 400
     * ms have passed since it.
     */
    public long lastError = 0;
    private boolean tooLate = false;
    private boolean tooSoon = false;
    public boolean out = false;
    public boolean deathByBomb;

    private long actualSongDuration;
    private long actualSongTotalBeats;
    /**
     * showedDialogFinPartida makes the end-of-game dialog open once per game.
     * showingDialogFinPartida blocks the game-over menu actions while it is true.
     */
    public boolean showingDialogFinPartida = false;
    public boolean showedDialogFinPartida = false;
    public boolean perfect;
    public boolean playAgain;
    public boolean shareScore;
    public boolean newRecord = false;
    public boolean showGlobalRanking;
    /**
     * Set once the end-of-stage score has been finalized and END_POINTS_COUNTDOWN stamped, so that
     * work runs a single time per stage. The level-passed and game-over screens wait on it.
     */
    public boolean countDownEnd;
    public boolean gameOver;
    /**
     * beatBomb, plus2, plus5 and drawMakeSmaller mark the item riding on the square. onDrawFrame
     * draws at most one of them per frame, in that order of priority.
     */
    public boolean beatBomb;
    public boolean plus2;
    public boolean plus5;
    private Smaller mSmaller;
    public boolean drawMakeSmaller;
    /**
     * Offset in milliseconds of the current beat, taken from patternBeats, or 0 with no pattern.
     * It is subtracted from the song position in every beat phase calculation.
     */
    public int patt;
    /**
     * Song positions in milliseconds bounding the double-speed section, cleared to 0 at stage end.
     * The stage start shows how a level without them is handled.
     */
    long doubleSpeedInit;
    long doubleSpeedEnd;
    public boolean smallerNow;
    /**
     * Rows of {raw resource name, resource id as a decimal string}. After loadSongs, row i holds
     * the song for level i, so loadSongData can pick it by globalLevel.
     */
    String[][] allSongs;

    /**
     * Only stores the context; every GL object is created later in onSurfaceCreated, once a GL
     * context exists.
     */
    public MyGLRenderer(Context context) {
        this.context = context;
    }

    /**
     * Runs when the GL surface is created, and again if the context has to be rebuilt. It rebuilds
     * every drawable, the grid matrices, the initial pumpkin timers, the font and the song list.
     */
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Set the background frame color
        GLES20.glClearColor(0.9f, 0.9f, 0.9f, 1.0f);

        // initialize a triangle
        mTriangle = new Triangle();
        // initialize a square
        mSquare = new Square();

        bomb = new Bomb(context);
        livesx4 = new Lives(context, 4);
        livesx3 = new Lives(context, 3);
        livesx2 = new Lives(context, 2);
        livesx1 = new Lives(context, 1);

        mPlus2 = new Plus2(context);
        mPlus5 = new Plus5(context);

        //initialize pumpkins

        pumpkin0 = new Pumpkin(context, 0L);
        pumpkin1 = new Pumpkin(context, 1L);
        pumpkin2 = new Pumpkin(context, 2L);
        pumpkin3 = new Pumpkin(context, 3L);
        pumpkin4 = new Pumpkin(context, 4L);
        pumpkin5 = new Pumpkin(context, 5L);
        pumpkin6 = new Pumpkin(context, 6L);
        pumpkin7 = new Pumpkin(context, 7L);

        //initialize smashed pumpkins
        smashed0 = new SmashedPumpkin(context, 0L);
        smashed1 = new SmashedPumpkin(context, 1L);
        smashed2 = new SmashedPumpkin(context, 2L);
        smashed3 = new SmashedPumpkin(context, 3L);
        smashed4 = new SmashedPumpkin(context, 4L);
        smashed5 = new SmashedPumpkin(context, 5L);
        smashed6 = new SmashedPumpkin(context, 6L);
        smashed7 = new SmashedPumpkin(context, 7L);

        //initialize exploded bomb
        explodedBomb = new ExplodedBomb(context);

        // rand has to exist before createRandomPumpkins, which draws pumpkin types from it.
        rand = new Random();

        // The grid matrices and the cell timers use the same 12 cell indices, so both are built
        // here before any playing frame.
        getTranslationPumpkins();
        createRandomPumpkins();

        mSmaller = new Smaller(context);
        mstars = new Stars(context);

        mText1 = new Text1(context);

        rand = new Random();

        glText = new GLText(context.getAssets());
        // The cast requires the context to be an OpenGLES20Activity. The value only picks the font
        // size here; onSurfaceChanged overwrites ratio later.
        ratio = ((OpenGLES20Activity) context).screenAspectRatio;
        // The tests run in order and the second overrides the first: a ratio of 0.6 keeps 43, 0.63
        // gives 44 and 0.7 gives 45.
        int fontRatio = 43;
        if (ratio > 0.61f) {
            fontRatio = 44;
        }
        if (ratio > 0.66f) {
            fontRatio = 45;
        }

        Log.e("ratio ", "" + ratio);

        glText.load("blocked.ttf", fontRatio, 2, 2);


        // Reads the song list through reflection on R.raw and R.string, so it needs the context's
        // resources but no GL state.
        loadSongs();
    }


    /**
     * Fills the 12 cell rows with timers starting now. The appear delay falls in [0, 2000) ms and
     * the disappear delay in [appear + 1000, appear + 3000); random draws of 0.5 and 0.25 give
     * 1000 and 2500. Each cell is pumpkin type 0–6 with 95 % chance, otherwise a bomb, and
     * independently starts hidden with 30 % chance. These timers keep running while nothing is
     * played, because cells are only updated in the playing branch of onDrawFrame.
     */
    private void createRandomPumpkins() {
        drawedPumpkins = new long[12][5];

        long initialTime = SystemClock.elapsedRealtime();

        // per pumpkin: state, last change time (TIME_SMASHED), time to appear, time to disappear, form
        for (int i = 0; i < 12; i++) {
            drawedPumpkins[i][Constants.TIME_SMASHED] = initialTime;
            long nextAppear = (long) (Math.random() * 2000);
            long nextDisappear = (long) (Math.random() * 2000) + nextAppear + 1000;
            drawedPumpkins[i][Constants.TIME_TO_APPEAR] = nextAppear;
            drawedPumpkins[i][Constants.TIME_TO_DISAPPEAR] = nextDisappear;
            drawedPumpkins[i][Constants.DRAW_STATE] = Constants.DRAWED;

            if (Math.random() < 0.95) {
                drawedPumpkins[i][Constants.PUMPKIN_TYPE] = rand.nextInt(7);
            } else {
                drawedPumpkins[i][Constants.PUMPKIN_TYPE] = Constants.BOMB;
            }
            if (Math.random() < 0.3) {
                drawedPumpkins[i][Constants.DRAW_STATE] = Constants.NONE;
            }
        }
    }

    private void getTranslationPumpkins() {
        // Starts from twelve identity matrices, since translateM multiplies onto whatever the
        // matrix already holds.
        translationsPumpkins = new float[12][16];

        int k = 0;
        float unit = 0.4f;

        for (int i = 0; i < 12; i++) {
            Matrix.setIdentityM(translationsPumpkins[i], 0);
        }
        // Cell k = i * 4 + j sits at x = (i - 1) * 0.4 and y = (j - 1.5) * 0.4. That gives three
        // columns at -0.4, 0 and 0.4 and four rows at -0.6, -0.2, 0.2 and 0.6; for example k = 5
        // is i = 1, j = 1, at (0, -0.2).
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                Log.e("esto que es ", "k" + k);
                Matrix.translateM(translationsPumpkins[k], 0, i * unit - 1.0f * unit, j * unit - 1.5f * unit, 0.0f);
                k++;
            }
        }
    }


    /**
     * Collects every raw resource whose name starts with 's' as a song row, drops the unfilled
     * rows, then reorders the rows by the level numbers in the string resources. Class.getFields
     * returns fields in no particular order, which is why the reordering step is needed.
     */
    public void loadSongs() {
        Field[] fields = R.raw.class.getFields();
        allSongs = new String[fields.length - 3][2];

        int count = 0;
        for (int i = 0; i < fields.length; i++) {
            try {
                // Resource fields are static, so the object passed to getInt is ignored and the id
                // is read directly.
                int rid = fields[i].getInt(fields[i]);
                String filename = fields[i].getName();

                if (filename.charAt(0) == 's') {
                    allSongs[count][0] = filename;
                    allSongs[count][1] = rid + "";
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The array was sized from the field count, so rows past the last song are still null and
        // are dropped here.
        allSongs = removeNulls(allSongs);

        orderSongsByXMLSpec();

        for (int i = 0; i < allSongs.length; i++) {
            Log.e("gerg", "----" + allSongs[i][0] + ", " + allSongs[i][1]);
        }
    }

    /**
     * Builds a copy in which a string resource named _<n>_...songName places the raw song whose
     * name contains its value, or is contained in it, at row n. When several songs match, the last
     * one in allSongs wins, and a row with no matching songName string keeps null entries.
     * allSongs must be non-empty. Each underscore-prefixed string name must hold a whole number
     * between its first and second underscore, because that parse sits outside the try and throws
     * otherwise.
     */
    private void orderSongsByXMLSpec() {
        String[][] allSongsCopy = new String[allSongs.length][allSongs[0].length];

        Field[] fields = R.string.class.getFields();

        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            if (!name.startsWith("_")) continue;
            int songIndex = Integer.parseInt(name.substring(1, name.indexOf("_", 1)));

            try {
                if (name.contains("songName")) {
                    String tempSongName = context.getResources().getString(fields[i].getInt(R.string.class));

                    for (int k = 0; k < allSongs.length; k++) {
                        if (allSongs[k][0].contains(tempSongName) || tempSongName.contains(allSongs[k][0])) {
                            allSongsCopy[songIndex][0] = allSongs[k][0];
                            allSongsCopy[songIndex][1] = allSongs[k][1];
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Copies the row references back in place, so allSongs keeps its length and any row not
        // named by a songName string ends up with null fields.
        System.arraycopy(allSongsCopy, 0, allSongs, 0, allSongsCopy.length);
    }

    //methods to remove nulls
    public static String[][] removeNulls(String[][] v) {
        // Walks from the end and moves each row whose first entry is not null down to the next
        // free slot from the back, so kept rows stay in order in the tail and w ends at the first
        // kept slot. For [A, null, B], B goes to slot 2 and A to slot 1, and [A, B] is returned.
        // The input rows are overwritten, the returned rows are those of v, and v must not be
        // empty because v[0] gives the column count.
        int r, w, n;
        w = n = v.length;

        for (r = n; r > 0; r--) {
            String s = v[r - 1][0];
            String t = v[r - 1][1];

            if (s != null) {
                v[--w][0] = s;
                v[w][1] = t;
            }
        }
        String[][] c = new String[n - w][v[0].length];
        System.arraycopy(v, w, c, 0, n - w);
        return c;
    }


    /**
     * Bubble sort that swaps neighbours whenever the second song's number is larger, so rows end
     * in descending order of the number before the extension; for 400 followed by 500 the compare
     * gives 100 and they swap. Passes repeat until one makes no swap.
     */
    private void orderSongsByVelocity() {
        boolean flag = true;   // set flag to true to begin first pass
        // False when no swaps are done

        while (flag) {
            flag = false;    //set flag to false awaiting a possible swap
            for (int j = 0; j < allSongs.length - 1; j++) {
                if (compareTwoSongsVelocity(allSongs[j][0], allSongs[j + 1][0]) > 0) {
                    String tempName = allSongs[j][0];
                    String tempId = allSongs[j][1];
                    allSongs[j][0] = allSongs[j + 1][0];
                    allSongs[j][1] = allSongs[j + 1][1];
                    allSongs[j + 1][0] = tempName;
                    allSongs[j + 1][1] = tempId;
                    flag = true;              //shows a swap has occurred
                }
            }
        }
    }

    /**
     * Positive when songNameB's number is larger than songNameA's; for A = 480 and B = 500 it
     * returns 20.
     */
    public int compareTwoSongsVelocity(String songNameA, String songNameB) {
        int velA = getBeatTimeFromSongName(songNameA);
        int velB = getBeatTimeFromSongName(songNameB);

        return velB - velA;
    }

    /**
     * Reads the run of digits directly before the last '.', so a name ending in 480.ext gives 480.
     * The name needs a '.' with at least one digit before it and a non-digit before those digits;
     * otherwise charAt or parseInt throws.
     */
    private int getBeatTimeFromSongName(String songName) {
        Log.e("song name", "" + songName);
        int indexFin = songName.lastIndexOf(".");
        int indexInit = indexFin - 1;
        while (Character.isDigit(songName.charAt(indexInit))) {
            indexInit--;
        }
        return Integer.parseInt(songName.substring(indexInit + 1, indexFin));
    }


    /**
     * Each frame reads the song position, updates beat tracking and colors, then runs one branch
     * of the game flow. While not playing that branch covers game over, the welcome text, the
     * level-passed summary and the stage start; while playing it draws the square, items, grid and
     * lives.
     */
    public void onDrawFrame(GL10 unused) {
        // The clear uses the color set by the previous frame's paintBackgroundColor, so background
        // changes appear one frame later.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // Blending is switched on for this frame's alpha-blended sprites and text and switched off
        // again at the end of the frame.
        GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GL10.GL_BLEND);

        long timeNow = SystemClock.elapsedRealtime(); // SystemClock.elapsedRealtime() returns milli seconds since the device booted.
        long positionSong = 0;
        // The position stays 0 when there is no player, or when the player is in a state where
        // getCurrentPosition throws.
        if (MediaPlayerRegistry.player != null) {
            try {
                positionSong = MediaPlayerRegistry.player.getCurrentPosition();
            } catch (IllegalStateException exc) {
                exc.printStackTrace();
            }
        }

        float[] scratchSquare = new float[16];

        float[] mvpPumpkins = new float[16];

        // This local, not the field of the same name, receives the lives matrix below.
        float[] livesSquare = new float[16];
        float[] textScaleMatrix = new float[16];
        Matrix.setIdentityM(textScaleMatrix, 0);
        float[] drawTextMatrix = new float[16];
        // Advances the game-over title; mostrarTextoGameOver shows how far it travels.
        textX += 0.4f;
        textY += 0.4f;

        // mMVPMatrix is only recomputed further down, so text uses the camera from the previous
        // frame, and all zeros on the very first frame.
        Matrix.multiplyMM(drawTextMatrix, 0, mMVPMatrix, 0, textScaleMatrix, 0);

        float[] bigDrawTextMatrix = new float[16];
        // Copied before the aspect-band scale, so the combo text can apply its own scale to the
        // unscaled matrix.
        System.arraycopy(drawTextMatrix, 0, bigDrawTextMatrix, 0, drawTextMatrix.length);

        // X is scaled negative because the camera looks toward +z from z = -3, which mirrors x.
        // The divisors map font pixels to scene units for each aspect band; screens taller than
        // 0.56 take the last one.
        if (ratio > 0.66f) {
            Matrix.scaleM(drawTextMatrix, 0, -1 / 339f, 1 / 339f, 0);
        } else if (ratio > 0.60f) {
            Matrix.scaleM(drawTextMatrix, 0, -1 / 355f, 1 / 346f, 0);
        } else {
            Matrix.scaleM(drawTextMatrix, 0, -1 / 395f, 1 / 355f, 0);
        }

        // Beat scoring runs before drawing, so the countdown and combo shown are this frame's
        // values.
        if (playing) {
            //get current score
            calculateCurrentScore(positionSong, timeNow);
        }
        // Both painters also advance state. The background one counts beats while not playing, and
        // the square one classifies the latest tap and sets beatReached, tooLate, tooSoon and out
        // for calculateCurrentScore on later frames.
        paintBackgroundColor(timeNow, positionSong);
        //paint the square
        paintSquareColor(timeNow, drawTextMatrix);

        // Set the camera position (View matrix)
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

        // set identities
        Matrix.setIdentityM(translationLives, 0);
        // Both translations are reset every frame, since translateM composes. The view matrix set
        // above puts the camera at z = -3 looking at the origin with +y up.
        Matrix.setIdentityM(mSquareTranslationMatrix, 0);
        // The order of these tests is the screen flow: game over first, then the single
        // calibrating frame, the 3000 ms welcome window, the level-passed summary, and last the
        // start of a new stage.
        if (!playing) {
            if (gameOver) {
                mostrarTextoGameOver(drawTextMatrix);
                // The daily-ranking check runs at most once per 200 ms, throttled by
                // LAST_CONSTANTS_READ.
                if (timeNow - Constants.times[Constants.LAST_CONSTANTS_READ] > 200) {
                    // The stored flag is a string. After one lookup it is set to "false", so a
                    // stored "true" triggers one request and no more until it is set again.
                    String mostrarDiario = readFromPrefs("showDailyRanking");
                    if (mostrarDiario != null && mostrarDiario.equals("true")) {
                        Log.e("mostrarRankingDiario", "y tal y tal");
                        Constants.scoreCurrentPlay = globalScore + "";
                        // With a stored user name, the lookup uses the name with odd characters
                        // removed and spaces turned into '+'. Without one, it shows the global
                        // daily ranking.
                        if (Constants.userName != null && Constants.userName.length() > 0) {
                            // The name as it was uploaded, in the query form of the global lookup.
                            ((OpenGLES20Activity) context).showUserDailyRankingPosition(StringUtils.removeWeirdChars(Constants.userName).replaceAll(" ", "+"), Constants.scoreCurrentPlay);
                        } else {
                            ((OpenGLES20Activity) context).showGlobalDailyRankingPosition();
                        }
                        storeToPrefs("showDailyRanking", "false");
                    }
                    Constants.times[Constants.LAST_CONSTANTS_READ] = timeNow;
                }
                boolean countdown = false;
                if (timeNow - Constants.times[Constants.END_LAST_LEVEL] > 2000) {
                    countdown = true;
                }
                // mostrarScoreNextStage2 finalizes the score on its first call and stamps
                // END_POINTS_COUNTDOWN, which the timing tests below measure from.
                mostrarScoreNextStage2(drawTextMatrix, countdown);
                // Opens the end-of-game dialog once, 2000 ms after the score is finalized or 7000
                // ms after the stage ended, whichever comes first, and saves the score as a
                // string.
                if (!showedDialogFinPartida && ((timeNow - Constants.times[Constants.END_LAST_LEVEL] > 7000) || timeNow - Constants.times[Constants.END_POINTS_COUNTDOWN] > 2000)) {
                    ((OpenGLES20Activity) context).finPartidaDialog();
                    Log.e("mostrar", "dialog");
                    storeToPrefs("PuntosPartida", globalScore + "");
                    showingDialogFinPartida = true;
                    showedDialogFinPartida = true;
                }

                // The menu appears 1500 ms after the score is finalized, or 8000 ms after the
                // stage ended, so it is drawn before the dialog opens. Its actions wait while the
                // dialog is showing.
                if (countDownEnd &&
                        ((timeNow - Constants.times[Constants.END_LAST_LEVEL] > 8000)
                                || timeNow - Constants.times[Constants.END_POINTS_COUNTDOWN] > 1500)) {

                    menuGameOver(drawTextMatrix, timeNow);
                    // The ad is hidden while a new record is shown and restored otherwise. Each
                    // call is guarded by adHidden, so it only runs when the state changes.
                    if (newRecord) {
                        if (!((OpenGLES20Activity) context).adHidden) {
                            ((OpenGLES20Activity) context).hydeGoogleAd();
                        }
                        mostrarNewRecord(drawTextMatrix);
                    } else {
                        if (((OpenGLES20Activity) context).adHidden) {
                            ((OpenGLES20Activity) context).restoreGoogleAd();
                        }
                    }
                }

            } else if (calibrating) {
                // Runs on a single frame: stamping END_CALIBRATION here opens the 3000 ms welcome
                // window tested next.
                showWelcomeText(drawTextMatrix);
                Constants.times[Constants.END_CALIBRATION] = timeNow;
                calibrating = false;
            } else if (timeNow - Constants.times[Constants.END_CALIBRATION] < 3000) {
                // END_LAST_LEVEL is refreshed on every welcome frame, so the intro beat pulse
                // timed from it starts when the welcome text ends.
                showWelcomeText(drawTextMatrix);
                Constants.times[Constants.END_LAST_LEVEL] = timeNow;
            } else if (levelPassed) {
                // The summary stays until the score is finalized and 1000 ms have passed. Clearing
                // levelPassed and countDownEnd then lets the next frame fall through to the stage
                // start.
                mostrarTextoLevelPassed(drawTextMatrix);
                boolean countdown = false;
                if (timeNow - Constants.times[Constants.END_LAST_LEVEL] > 2000) {
                    countdown = true;
                }
                mostrarScoreNextStage2(drawTextMatrix, countdown);
                if (countDownEnd && timeNow - Constants.times[Constants.END_POINTS_COUNTDOWN] > 1000) {
                    levelPassed = false;
                    countDownEnd = false;
                    Constants.times[Constants.END_LAST_LEVEL] = timeNow;
                    mstars.setupBackground(context, globalLevel);
                }
            } else if (!playingSongGame) {
                //initialize stage
                loadSongData();   //set beats
                actualSongDuration = Constants.songsLength[globalLevel];
                // loadSongData has just replaced MediaPlayerRegistry.player with this level's
                // looping song, which starts here.
                MediaPlayerRegistry.player.start();

                // A level without a doubleSpeedInit string gets both bounds equal to the song
                // length L. Since position > L && position < L can't hold, double speed stays off.
                if (doubleSpeedInit == 0) {
                    doubleSpeedInit = actualSongDuration;
                    doubleSpeedEnd = actualSongDuration;
                }
                currentBeat = 0;
                positionSongAnteriorBeat = 0;
                // playingSongGame keeps this branch from running again until the stage ends;
                // countdown starts each stage at 30.
                playingSongGame = true;
                playing = true;
                countdown = 30;
                currentBeat = 0;
            }

        } else if (playing) {


            // The square is drawn at the offset last chosen by randomSquareMovement, and at half
            // size while smallerNow is set.
            Matrix.translateM(mSquareTranslationMatrix, 0, randomSquareMovement[0], randomSquareMovement[1], 0.0f);

            Matrix.multiplyMM(scratchSquare, 0, mMVPMatrix, 0, mSquareTranslationMatrix, 0);

            if (smallerNow) {
                Matrix.scaleM(scratchSquare, 0, 0.5f, 0.5f, 0f);
            }

            mostrarTextoScoreMissed(drawTextMatrix);


            // Shown on every frame while combo is 10, 20, 30 and so on, not just on the frame the
            // count is reached.
            if (combo % 10 == 0 && combo > 0) {
                mostrarTextoCombo(bigDrawTextMatrix);
            }

            // The shrink effect lasts 8000 ms from LAST_SMALLER_BEGIN.
            if (smallerNow && timeNow - Constants.times[Constants.LAST_SMALLER_BEGIN] > 8000) {
                smallerNow = false;
            }

            if (smallerNow) {
                Log.i("smaller Now!", "now now now!!");
            }

            // Inside the double-speed range, the beat is recomputed from timeOneBeatCopy every
            // frame, so it stays at half the base and doesn't keep halving; integer division turns
            // 481 into 240. Bombs are cleared while it lasts.
            if (positionSong > doubleSpeedInit && positionSong < doubleSpeedEnd) {
                beatBomb = false;
                mostrarDoubleSpeed(drawTextMatrix);
                timeOneBeat = Math.round(timeOneBeatCopy / 2);
            } else if (beatBomb) {
                // Only the first true item in this chain is drawn on the square.
                bomb.draw(scratchSquare);
            } else if (plus2) {
                mPlus2.draw(scratchSquare);
            } else if (plus5) {
                mPlus5.draw(scratchSquare);
            } else if (drawMakeSmaller) {
                mSmaller.draw(scratchSquare);
            }

            //draw all the pumpkins over the squares
            for (int m = 0; m < 12; m++) {
                // Each cell cycles among shown, hidden and smashed, and its row in drawedPumpkins
                // holds the timers. The cell's matrix is computed every frame, even when nothing
                // is drawn there.
                Matrix.multiplyMM(mvpPumpkins, 0, mMVPMatrix, 0, translationsPumpkins[m], 0);

                if (drawedPumpkins[m][Constants.DRAW_STATE] == Constants.DRAWED) {
                    // TIME_TO_APPEAR and TIME_TO_DISAPPEAR are both measured from TIME_SMASHED, the
                    // last change, so the cell hides TIME_TO_DISAPPEAR ms after it last changed.
                    if (timeNow - drawedPumpkins[m][Constants.TIME_SMASHED] > drawedPumpkins[m][Constants.TIME_TO_DISAPPEAR]) {
                        // Stamping the hide time restarts the clock that both delays are measured
                        // from.
                        drawedPumpkins[m][Constants.DRAW_STATE] = Constants.NONE;
                        drawedPumpkins[m][Constants.TIME_SMASHED] = timeNow;
                    } else {
                        if (drawedPumpkins[m][Constants.PUMPKIN_TYPE] == Constants.BOMB) {
                            bomb.draw(mvpPumpkins);
                        } else {
                            drawPumpking(mvpPumpkins, m);
                        }
                    }
                } else if (drawedPumpkins[m][Constants.DRAW_STATE] == Constants.NONE) {
                    // TIME_SMASHED is left at the hide time, so the delays drawn here count from
                    // there too. Example: a cell hidden at t = 0 with appear delay 1000 is shown
                    // at about t = 1000 with new delays 2000 and 2000 + 500 + 1500 = 4000. It
                    // hides at t = 4000 after about 3000 ms visible, and shows again near t =
                    // 6000.
                    if (timeNow - drawedPumpkins[m][Constants.TIME_SMASHED] > drawedPumpkins[m][Constants.TIME_TO_APPEAR]) {
                        drawedPumpkins[m][Constants.DRAW_STATE] = Constants.DRAWED;
                        // A higher scoreStage shortens the wait: at 100 points it falls in [200,
                        // 3200) ms. From 740 points on it is negative, so after the next hide the
                        // cell shows again on the following frame.
                        long nextAppear = (long) (Math.random() * 3000) - scoreStage * 5 + 700;
                        long nextDisappear = (long) (Math.random() * 2000) + nextAppear + 1500;
                        drawedPumpkins[m][Constants.TIME_TO_APPEAR] = nextAppear;
                        drawedPumpkins[m][Constants.TIME_TO_DISAPPEAR] = nextDisappear;

                        // The bomb chance is 0.05 + 0.1 * scoreStage / 70: 0.05 at 0 points, 0.15
                        // at 70 and 0.30 at 175.
                        double probabilityBomb = 0.05;
                        if (probabilityBomb < 0.3) {
                            probabilityBomb += 0.1 * (scoreStage / 70.0);
                        }

                        if (Math.random() < 1 - probabilityBomb) {
                            drawedPumpkins[m][Constants.PUMPKIN_TYPE] = rand.nextInt(7);
                        } else {
                            drawedPumpkins[m][Constants.PUMPKIN_TYPE] = Constants.BOMB;
                        }
                    }
                } else if (drawedPumpkins[m][Constants.DRAW_STATE] == Constants.MASHED) {
                    // A smashed cell shows its smashed sprite, or the explosion for a bomb, for
                    // 400 ms after TIME_SMASHED. It then hides without restamping TIME_SMASHED, so
                    // its next appear delay also counts from that time.
                    if (timeNow - drawedPumpkins[m][Constants.TIME_SMASHED] > 400) {
                        drawedPumpkins[m][Constants.DRAW_STATE] = Constants.NONE;
                    }
                    //if mashed
                    else {
                        if (drawedPumpkins[m][Constants.PUMPKIN_TYPE] == Constants.BOMB) {
                            explodedBomb.draw(mvpPumpkins);
                        } else {
                            drawSmashedPumpkin(mvpPumpkins, m);
                        }
                    }
                }
            }
            //draw a square for the lives
            Matrix.translateM(translationLives, 0, -ratio + 0.13f, 0.8306073f, 0.0f);
            // The lives strip sits 0.13 in from the -ratio edge at a fixed height and is drawn at
            // half size.
            Matrix.multiplyMM(livesSquare, 0, mMVPMatrix, 0, translationLives, 0);
            Matrix.scaleM(livesSquare, 0, 0.5f, 0.5f, 0f);
            if (lives == 3) {
                livesx4.draw(livesSquare);
            } else if (lives == 2) {
                livesx3.draw(livesSquare);
            } else if (lives == 1) {
                livesx2.draw(livesSquare);
            } else if (lives == 0) {
                gameOver = true;
            }

            // After the double-speed range the base beat is restored; inside the range it is set
            // to half the base on every frame.
            if (positionSong > doubleSpeedEnd) {
                timeOneBeat = timeOneBeatCopy;
            }

            // The stage ends once countdown falls below 1: the level index advances, per-stage
            // state is cleared, and gameOver is raised with LAST_GAME_OVER stamped.
            if (countdown < 1) {
                playing = false;
                Constants.times[Constants.END_LAST_LEVEL] = timeNow;
                globalLevel++;
                combo = 0;
                levelPassed = true;
                playingSongGame = false;
                doubleSpeedInit = 0;
                doubleSpeedEnd = 0;
                patternBeats = null;
                if (countdown < 1) {
                    gameOver = true;
                    Constants.times[Constants.LAST_GAME_OVER] = timeNow;
                    levelPassed = false;
                } else {
                    MediaPlayerRegistry.finish();
                    if (MediaPlayerRegistry.player == null) {
                        //initialize bgMusic
                        MediaPlayerRegistry.init(context, R.raw.victory);
                        MediaPlayerRegistry.player.setLooping(false); // Set looping
                        MediaPlayerRegistry.player.start();
                    }
                }
            }

            // Leaving play on game over stops the song and starts the game_over track once,
            // without looping. textX goes to 0, so the title slides in again.
            if (gameOver) {
                playing = false;
                Constants.times[Constants.END_LAST_LEVEL] = timeNow;
                playingSongGame = false;
                textX = 0;

                MediaPlayerRegistry.finish();
                if (MediaPlayerRegistry.player == null) {
                    //initialize bgMusic
                    MediaPlayerRegistry.init(context, R.raw.game_over);
                    MediaPlayerRegistry.player.setLooping(false); // Set looping
                    MediaPlayerRegistry.player.start();
                }
            }
        }

        GLES20.glDisable(GL10.GL_BLEND);
    }

    /**
     * Draws the smashed sprite whose index equals the cell's PUMPKIN_TYPE. A value outside 0–7
     * draws nothing; bombs are handled by the caller before this is reached.
     */
    private void drawSmashedPumpkin(float[] mvpPumpkins, int index) {
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 0) {
            smashed0.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 1) {
            smashed1.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 2) {
            smashed2.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 3) {
            smashed3.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 4) {
            smashed4.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 5) {
            smashed5.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 6) {
            smashed6.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 7) {
            smashed7.draw(mvpPumpkins);
        }
    }

    /**
     * Same mapping as drawSmashedPumpkin, for the whole pumpkin sprites.
     */
    private void drawPumpking(float[] mvpPumpkins, int index) {
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 0) {
            pumpkin0.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 1) {
            pumpkin1.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 2) {
            pumpkin2.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 3) {
            pumpkin3.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 4) {
            pumpkin4.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 5) {
            pumpkin5.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 6) {
            pumpkin6.draw(mvpPumpkins);
        }
        if (drawedPumpkins[index][Constants.PUMPKIN_TYPE] == 7) {
            pumpkin7.draw(mvpPumpkins);
        }
    }

    /**
     * Applies when countdown is exactly 0 and the end was not by bomb. It shows the Perfect text
     * for 1000 ms after END_LAST_LEVEL. On the first call after that window it adds 50 to
     * globalScore once and clears perfect.
     */
    private void checkPerfect(long timeNow, float[] drawTextMatrix) {
        if (countdown == 0 && !deathByBomb) {//on death

            if (timeNow - Constants.times[Constants.END_LAST_LEVEL] < 1000) {
                perfect = true;
                mostrarPerfect(drawTextMatrix);
            } else {
                if (perfect) {
                    perfect = false;
                    globalScore += 50;
                }
            }
        }
    }

    /**
     * The text color comes from the level's row in Constants.colors.
     */
    private void mostrarDoubleSpeed(float[] drawTextMatrix) {
        glText.begin(Constants.colors[globalLevel][Constants.COLOR_DOUBLE_SPEED], 1, drawTextMatrix);
        glText.draw("Double speed!!!!", -210f, 190f);
        glText.end();
    }

    /**
     * Each level text scales the matrix it is given by 0.9 in place, so the caller's matrix stays
     * scaled for anything drawn after it.
     */
    private void mostrarTextoLevel2(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 2", -109f, 295f);
        glText.draw("Be careful", -215f, 200f);
        glText.draw("with the bombs!", -215f, 150f);
        glText.end();
    }

    private void mostrarTextoLevel3(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 3", -109f, 295f);
        glText.draw("Repeat the", -215f, 200f);
        glText.draw("pattern", -215f, 150f);
        glText.end();
    }

    private void mostrarTextoLevel4(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 4", -109f, 295f);
        glText.draw("Sometimes", -155f, 190f);
        glText.draw("speed just", -165f, 120f);
        glText.draw("changes...", -130f, 50f);
        glText.end();
    }

    private void mostrarTextoLevel5(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 5", -109f, 295f);
        glText.draw("Faster!", -215f, 200f);
        glText.end();
    }

    private void mostrarTextoLevel6(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 6", -109f, 295f);
        glText.draw("Square size", -215f, 200f);
        glText.draw("matters", -210f, 150f);
        glText.end();
    }

    private void mostrarTextoLevel7(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 7", -109f, 295f);
        glText.draw("Ska!", -215f, 200f);
        glText.end();
    }

    private void mostrarTextoLevel8(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 8", -109f, 295f);
        glText.draw("Now upbeat", -215f, 200f);
        glText.end();
    }

    private void mostrarTextoLevel9(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 9", -109f, 295f);
        glText.draw("Get ready", -215f, 200f);
        glText.draw("to rock!", -215f, 150f);
        glText.end();
    }

    private void mostrarTextoLevel10(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 10", -109f, 295f);
        glText.draw("Repeat the", -215f, 200f);
        glText.draw("pattern", -215f, 150f);
        glText.end();
    }

    private void mostrarTextoLevel11(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 11", -109f, 295f);
        glText.draw("Triplets time!", -215f, 200f);
        glText.end();
    }

    private void mostrarTextoLevel12(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 12", -109f, 295f);
        glText.draw("Final level!!", -215f, 200f);
        glText.end();
    }

    /**
     * Reads the settings of level globalLevel from string resources named _<level>_<key>, then
     * swaps the shared player to this level's song. Keys are matched with contains, and a failure
     * to read or parse one entry is logged and skipped.
     */
    private void loadSongData() {

        Field[] fields = R.string.class.getFields();
        boolean exit = false;
        int[] aux = new int[16];

        for (int i = 0; i < fields.length && !exit; i++) {
            String name = fields[i].getName();
            if (!name.startsWith("_")) continue;
            // The prefix is compared whole, so level 1 doesn't pick up _10_ entries. A name with
            // no second underscore makes indexOf return -1, and substring then throws outside the
            // try.
            String prefix = name.substring(1, name.indexOf("_", 1));
            if (!prefix.equals(globalLevel + "")) {
                continue;
            }

            try {

                if (name.contains("songName")) {
                    context.getResources().getString(fields[i].getInt(R.string.class));
                }

                if (name.contains("introTime")) {
                    timeIntroSong = Integer.parseInt(context.getResources().getString(fields[i].getInt(R.string.class)));
                }

                if (name.contains("initialSilence")) {
                    // The initial silence is stored in a static of MyGLSurfaceView, where every
                    // beat phase calculation reads it.
                    MyGLSurfaceView.silencioInicial = Integer.parseInt(context.getResources().getString(fields[i].getInt(R.string.class)));
                }

                if (name.contains("doubleSpeedInit")) {
                    doubleSpeedInit = Integer.parseInt(context.getResources().getString(fields[i].getInt(R.string.class)));
                }
                if (name.contains("beatTime")) {
                    // The beatTime string's value isn't read; its presence alone sets the beat to
                    // 1500 ms. A level without it keeps the beat left by the previous stage, which
                    // misses may have shortened.
                    timeOneBeat = 1500;
                }
                if (name.contains("doubleSpeedEnd")) {
                    doubleSpeedEnd = Integer.parseInt(context.getResources().getString(fields[i].getInt(R.string.class)));
                }
                if (name.contains("patternBeats")) {
                    Log.e("loading1 ", "name " + name + " value " + context.getResources().getString(fields[i].getInt(R.string.class)));
                    // patternBeats gives the pattern length. patternBeat_<k> entries fill aux[k -
                    // 1], so k runs from 1 to 16.
                    patternBeats = new int[Integer.parseInt(context.getResources().getString(fields[i].getInt(R.string.class)))];
                }
                if (name.contains("patternBeat_")) {
                    int from = name.lastIndexOf("_");
                    int index = Integer.parseInt(name.substring(from + 1));
                    aux[index - 1] = Integer.parseInt(context.getResources().getString(fields[i].getInt(R.string.class)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the first patternBeats.length values of aux are used, and patt starts at the first
        // offset.
        if (patternBeats != null) {
            for (int i = 0; i < patternBeats.length; i++) {
                patternBeats[i] = aux[i];
            }
            patt = patternBeats[0];
        }
        Log.e("pattern ", "" + Arrays.toString(patternBeats));

        //Detener musica anterior
        if (MediaPlayerRegistry.player != null) { // release the mediaplayer to avoid leaking the mediaplayer object
            // The previous player is stopped and released before MediaPlayerRegistry.finish; a
            // failure here is only logged.
            try {
                MediaPlayerRegistry.player.stop();
                MediaPlayerRegistry.player.reset();
                MediaPlayerRegistry.player.release();
            } catch (Exception e) {
                android.util.Log.d("Nitif Activity", e.toString());
            }
        }
        MediaPlayerRegistry.finish();
        // The new player loops, and onDrawFrame starts it after this returns. The id string in
        // allSongs is parsed back to an int.
        if (MediaPlayerRegistry.player == null) {
            //initialize bgMusic
            MediaPlayerRegistry.init(context, Integer.parseInt(allSongs[globalLevel][1]));
            MediaPlayerRegistry.player.setLooping(true); // Set looping
        }
        // timeOneBeatCopy is the base that double speed halves and later restores. The total beat
        // count is the song length divided by the beat, for example 120000 / 480 = 250.
        timeOneBeatCopy = timeOneBeat;
        actualSongDuration = Constants.songsLength[globalLevel];

        actualSongTotalBeats = actualSongDuration / timeOneBeat;
    }

    /**
     * Counts beats while playing and applies the miss penalty. The phase is the song position
     * minus patt, the latency and the initial silence, modulo the beat. A beat is counted when the
     * phase lies strictly between 65 and 120 ms, just after paintSquareColor's hit window closes.
     * With a 480 ms beat, patt 0, latency 100 and no silence, position 1650 gives phase 110 and
     * counts, while 1660 gives 120 and doesn't. A position before the offsets gives a negative
     * remainder and is never counted.
     */
    private void calculateCurrentScore(long positionSong, long timeNow) {
        if (playing) {

            if (((positionSong - patt - MyGLSurfaceView.latencia - MyGLSurfaceView.silencioInicial) % timeOneBeat) > 65
                    && ((positionSong - patt - MyGLSurfaceView.latencia - MyGLSurfaceView.silencioInicial) % timeOneBeat) < 120) {
                positionSongActualBeat = positionSong;
                // Half a beat must have passed since the last counted beat, so later frames in the
                // same window are ignored.
                long franjaAnterior = timeOneBeat / 2;

                if (positionSongActualBeat - positionSongAnteriorBeat > franjaAnterior) {
                    // Plus items expire one pattern offset less 65 ms after LAST_PLUS_POINTS, or
                    // one beat less 65 ms when there is no pattern.
                    long extraPointsDuration = patt;
                    if (patt == 0) {//there are not patt
                        extraPointsDuration = timeOneBeat;
                    }
                    if (timeNow - Constants.times[Constants.LAST_PLUS_POINTS] > (extraPointsDuration - 65)) {
                        plus2 = false;
                        plus5 = false;
                        extraPoints = 0;
                    }
                    currentBeat++;
                    positionSongAnteriorBeat = positionSongActualBeat;
                    Log.e("timeOneBeat", "timeOneBeat " + timeOneBeat);
                    // A beat counts as missed when no hit came in the last 185 ms after beat 2, or
                    // when the last tap was wrong. beatReached stays true after a hit until a
                    // wrong tap clears it, so the 185 ms test is what catches a beat with no tap.
                    if (((timeNow - lastBeatReached > 185) && (currentBeat > 2)) || !beatReached) {
                        //score end and time decrease
                        if (!beatBomb && !drawMakeSmaller) {
                            // A missed beat costs one from countdown and breaks the combo. While
                            // the beat is above 300 ms it also speeds the beat up by 5 %, e.g. 480
                            // to 456. A beat that carried a bomb or the shrink item costs nothing,
                            // and either way those flags are cleared.
                            countdown--;
                            combo = 0;
                            if (timeOneBeat > 300) {
                                timeOneBeat = (long) (timeOneBeat * 0.95);
                            }
                        }
                        beatBomb = false;
                        drawMakeSmaller = false;
                    }
                }
            }
        }
    }

    /**
     * Gives the minimum gap between two counted beats when a pattern is used: the distance from
     * the previous pattern offset to patt, minus 30 ms, wrapping through the end of the beat when
     * the previous offset is larger. With a 480 ms beat and offsets 0 and 240, both orders give
     * 210. patternBeats must be non-null, and beat 0 wraps to the last offset.
     */
    private long getFranjaAnterior() {
        int anteriorIndex = currentBeat - 1;
        if (anteriorIndex == -1) {
            anteriorIndex = patternBeats.length - 1;
        }
        anteriorIndex %= patternBeats.length;
        long anteriorPatt = patternBeats[anteriorIndex];
        long franjaAnterior;
        if (anteriorPatt > patt) {
            franjaAnterior = timeOneBeat - anteriorPatt + patt - 30;

        } else {
            franjaAnterior = patt - anteriorPatt - 30;
        }
        return franjaAnterior;
    }

    /**
     * Refreshes patt from the pattern for currentBeat, then returns true within 50 ms either side
     * of the beat. With a 480 ms beat, phases 20 and 440 pass and 100 doesn't. A position before
     * the offsets gives a negative remainder, which passes the < 50 test.
     */
    public boolean intoBeat(long positionSong) {
        patt = 0;
        if (patternBeats != null) {
            patt = patternBeats[currentBeat % patternBeats.length];
        }
        return (((positionSong - patt - MyGLSurfaceView.latencia - MyGLSurfaceView.silencioInicial) % timeOneBeat) < 50 ||
                ((positionSong - patt - MyGLSurfaceView.latencia - MyGLSurfaceView.silencioInicial) % timeOneBeat) > (timeOneBeat - 50));
    }

    /**
     * While not playing, it keeps beat counting going with a 60–120 ms window, so currentBeat and
     * patt track the song, and it pulses the background on the beat during the intro. While
     * playing, it uses the level's background color.
     */
    private void paintBackgroundColor(long timeNow, long positionSong) {
        if (!playing) {
            if (((positionSong - patt - MyGLSurfaceView.latencia - MyGLSurfaceView.silencioInicial) % timeOneBeat) > 60
                    && ((positionSong - patt - MyGLSurfaceView.latencia - MyGLSurfaceView.silencioInicial) % timeOneBeat) < 120) {

                positionSongActualBeat = positionSong;
                long franjaAnterior = timeOneBeat / 2;
                // With a pattern, the minimum gap comes from getFranjaAnterior. At beat 0 the
                // previous-beat mark is moved back by that gap each time the window is hit, until
                // a beat is counted.
                if (patternBeats != null) {
                    franjaAnterior = getFranjaAnterior();
                    if (currentBeat == 0) {
                        positionSongAnteriorBeat -= franjaAnterior;
                    }
                }

                if (positionSongActualBeat - positionSongAnteriorBeat > franjaAnterior) {
                    currentBeat++;
                    positionSongAnteriorBeat = positionSongActualBeat;
                }
            }
            setBackgroundColor("#492771");
            // The pulse lasts timeIntroSong ms from END_LAST_LEVEL. intoBeat runs last and only
            // when the earlier tests pass, so patt is refreshed only then.
            if (timeNow - Constants.times[Constants.END_LAST_LEVEL] < timeIntroSong && !levelPassed
                    && !gameOver && intoBeat(positionSong)) {
                setBackgroundColor("#340071");
            }
        } else {

            setBackgroundColor(Constants.colors[globalLevel][Constants.COLOR_BACKGROUND]);
        }
    }

    /**
     * Chooses the square color for this frame and classifies the latest tap. Outside play, the
     * square only flashes for 130 ms after a click on it. In play, a tap within the last 100 ms
     * that also hit the square is on the beat when its phase is under 65 ms or over timeOneBeat -
     * 65, e.g. 30 or 450 for a 480 ms beat; otherwise it is too late or too soon. A tap elsewhere
     * sets out.
     */
    private void paintSquareColor(long timeNow, float[] drawTextMatrix) {
        //set square initial color
        String actualSquareColor = Constants.colors[globalLevel][Constants.COLOR_SQUARE];

        if (!playing) {
            if ((timeNow - MyGLSurfaceView.lastSquareClicked) < 130) {
                actualSquareColor = "#FFFF66";
            }
        } else {
            float[] drawTextMatrixCopy = new float[16];
            System.arraycopy(drawTextMatrix, 0, drawTextMatrixCopy, 0, drawTextMatrix.length);

            //primero pintar el color de fallo o no
            if (timeNow - MyGLSurfaceView.lastTap < 100) {
                //check if good or wrong interval
                // Adding timeOneBeat keeps a tap before the first beat at a phase from 0 up.
                long beatAccuracy = ((MyGLSurfaceView.tapSongTimeAnterior - patt - MyGLSurfaceView.latencia - MyGLSurfaceView.silencioInicial) % timeOneBeat + timeOneBeat) % timeOneBeat;

                // A tap is judged against the beat only when the square was also clicked within
                // 200 ms; otherwise it counts as outside.
                if ((timeNow - MyGLSurfaceView.lastSquareClicked) < 200) {
                    if (beatAccuracy < 65 || beatAccuracy > timeOneBeat - 65) {
                        actualSquareColor = "#00CC33";
                        beatReached = true;
                        lastBeatReached = timeNow;
                    } else if ((timeNow - lastBeatReached) > 200) {
                        // Reached only when no hit came in the last 200 ms, so a wrong tap right
                        // after a hit is not recorded.
                        lastError = timeNow;
                        beatReached = false;

                        actualSquareColor = "#CC3333";
                        boolean beatPassed = false;
                        // With a pattern, the tap is late when it is nearer the previous offset
                        // than the next beat. Without one, it is late in the first half of the
                        // beat: phase 200 of 480 is too late and 300 is too soon.
                        if (patt > 0) {
                            int antPatt = patternBeats[(currentBeat + patternBeats.length - 1) % patternBeats.length];
                            long antAcc = (MyGLSurfaceView.tapSongTimeAnterior - antPatt - MyGLSurfaceView.latencia - MyGLSurfaceView.silencioInicial) % timeOneBeat;
                            if (timeOneBeat - beatAccuracy > antAcc) {
                                beatPassed = true;
                            }
                        } else if (beatAccuracy < timeOneBeat / 2) {
                            beatPassed = true;
                        } else {
                            beatPassed = false;
                        }
                        if ((beatAccuracy > 65) && (beatPassed)) {
                            tooLate = true;
                            tooSoon = false;
                            out = false;
                        } else {
                            tooLate = false;
                            tooSoon = true;
                            out = false;
                        }
                    }
                } else {
                    tooLate = false;
                    tooSoon = false;
                    out = true;
                    beatReached = false;
                }
            }
            // The feedback flags last 400 ms from lastError.
            if ((timeNow - lastError) >= 400) {
                tooLate = false;
                tooSoon = false;
                out = false;
            }
        }
        setSquareColor(actualSquareColor);
    }

    private void showWelcomeText(float[] drawTextMatrix) {
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Smash all the", -180f, 150f);
        glText.draw("pumpkins!", -120f, 90f);
        glText.end();
    }

    private void mostrarTextoCalibrar(float[] drawTextMatrix) {
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Tap the square", -210, 250f);
        glText.draw("following the", -205, 190f);
        glText.draw("beat to", -118, 130f);
        glText.draw("calibrate your", -212, 70f);
        glText.draw("device...", -109, 10f);
        glText.end();
    }

    private void mostrarTextoDone(float[] drawTextMatrix) {
        glText.begin("#00FF00", 1, drawTextMatrix);
        glText.draw("Done!", -80f, -260f);
        glText.end();
    }

    /**
     * Picks the intro text for levels 0 to 11; any other level draws nothing.
     */
    private void mostrarTextoLevel(float[] drawTextMatrix) {
        if (globalLevel == 0) {
            mostrarTextoLevel1(drawTextMatrix);
        } else if (globalLevel == 1) {
            mostrarTextoLevel2(drawTextMatrix);
        } else if (globalLevel == 2) {
            mostrarTextoLevel3(drawTextMatrix);
        } else if (globalLevel == 3) {
            mostrarTextoLevel4(drawTextMatrix);
        } else if (globalLevel == 4) {
            mostrarTextoLevel5(drawTextMatrix);
        } else if (globalLevel == 5) {
            mostrarTextoLevel6(drawTextMatrix);
        } else if (globalLevel == 6) {
            mostrarTextoLevel7(drawTextMatrix);
        } else if (globalLevel == 7) {
            mostrarTextoLevel8(drawTextMatrix);
        } else if (globalLevel == 8) {
            mostrarTextoLevel9(drawTextMatrix);
        } else if (globalLevel == 9) {
            mostrarTextoLevel10(drawTextMatrix);
        } else if (globalLevel == 10) {
            mostrarTextoLevel11(drawTextMatrix);
        } else if (globalLevel == 11) {
            mostrarTextoLevel12(drawTextMatrix);
        }
    }

    private void mostrarTextoLevel1(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin(Constants.COLOR_MENUS_TEXT, 1, drawTextMatrix);
        glText.draw("Level 1", -109f, 315f);
        glText.draw("tap the rythm", -205, 240f);
        glText.draw("on the blue ", -167, 180f);
        glText.draw("square and", -180, 120f);
        glText.draw("don't miss", -142, 60f);
        glText.draw("a beat!", -107, 0f);
        glText.end();
    }

    /**
     * The title starts at x = 200 and moves left 0.8 units per frame as 2 * textX grows. Once 2 *
     * textX passes 337, about 422 frames after textX = 0, it stays at -137.
     */
    private void mostrarTextoGameOver(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        float posTextX = 200 - textX * 2;
        if (textX * 2 > 337) {
            posTextX = -137;
        }
        glText.begin("#FF0000", 1, drawTextMatrix);
        glText.draw("Game Over", posTextX, 305f);
        glText.end();
    }

    private void mostrarTextoLevelPassed(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        glText.begin("#00FFFF", 1, drawTextMatrix);
        glText.draw("Level passed", -180f, 315f);
        glText.end();
    }

    private void mostrarPerfect(float[] drawTextMatrix) {
        glText.begin("#37FD60", 1, drawTextMatrix);
        glText.draw("Perfect!: +50", -185f, 230f);
        glText.end();
    }


    /**
     * Finalizes the stage result on the first call after countDownEnd was cleared. globalScore
     * takes scoreStage, END_POINTS_COUNTDOWN is stamped, and the record is saved when there is
     * none or the score beats it; an equal score is no record. The share message is also built
     * then. The totals are drawn afterwards, the last line at 1.2 times the already 0.9-scaled
     * matrix.
     */
    private void mostrarScoreNextStage(float[] drawTextMatrix, boolean cuentaAtras) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        float f = 200 - textX;
        if (textX > 337) {
            f = -137;
        }
        glText.begin("#00FFFF", 1, drawTextMatrix);
        glText.draw("Reached:", -185, 180f);
        glText.draw("" + scoreStage, 145, 180f);
        glText.draw("Time:", -185, 130f);
        glText.draw("" + countdown, 145, 130f);

        if (!countDownEnd) {
            globalScore = scoreStage;
            countDownEnd = true;
            Constants.times[Constants.END_POINTS_COUNTDOWN] = SystemClock.elapsedRealtime();
            String userRecord = readFromPrefs("record");

            if (userRecord == null || Integer.parseInt(userRecord) < globalScore) {
                //tostada resumen
                storeToPrefs("record", "" + globalScore);
                newRecord = true;
            }
            Constants.MESSAGE_SHARE = context.getString(R.string.i_reached_) + globalScore + context.getString(R.string.beats_playing_taptherhythm_) + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            Log.e("", "grabar puntuacion " + globalScore);
        }
        glText.end();
        Matrix.scaleM(drawTextMatrix, 0, 1.2f, 1.2f, 0);
        glText.begin("#00FFFF", 1, drawTextMatrix);
        glText.draw("Total:", -175, 20f);
        glText.draw("" + globalScore, 125, 20f);
        glText.end();
    }

    /**
     * Same finalization as mostrarScoreNextStage, but it draws only the total, at 0.9 * 1.2 = 1.08
     * times the incoming scale.
     */
    private void mostrarScoreNextStage2(float[] drawTextMatrix, boolean cuentaAtras) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        float f = 200 - textX;
        if (textX > 337) {
            f = -137;
        }
        glText.begin("#BDD631", 1, drawTextMatrix);
        if (!countDownEnd) {
            globalScore = scoreStage;
            countDownEnd = true;
            Constants.times[Constants.END_POINTS_COUNTDOWN] = SystemClock.elapsedRealtime();
            // The record is kept as a decimal string written by storeToPrefs; parseInt needs it to
            // stay that way.
            String userRecord = readFromPrefs("record");

            if (userRecord == null || Integer.parseInt(userRecord) < globalScore) {
                //tostada resumen
                storeToPrefs("record", "" + globalScore);
                newRecord = true;
            }
            Constants.MESSAGE_SHARE = context.getString(R.string.i_reached_) + globalScore + context.getString(R.string.beats_playing_taptherhythm_) + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            Log.e("", "grabar puntuacion " + globalScore);
        }
        glText.end();
        Matrix.scaleM(drawTextMatrix, 0, 1.2f, 1.2f, 0);
        glText.begin("#BDD631", 1, drawTextMatrix);
        glText.draw("Total:", -175, 160f);
        glText.draw("" + globalScore, 125, 160f);
        glText.end();
    }


    /**
     * commit writes synchronously, so the calling thread, here the render thread, waits for the
     * write.
     */
    public void storeToPrefs(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key was never stored.
     */
    public String readFromPrefs(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, null);
    }


    /**
     * Draws the three menu entries, each highlighted for 80 ms after its *_SELECTED time. An
     * entry's action runs on a frame 100 to 200 ms after that time, if its flag is set and the end
     * dialog isn't showing, and the flag is cleared when it runs. If no such frame comes, the flag
     * stays set without firing until the selection time is stamped again.
     */
    private void menuGameOver(float[] drawTextMatrix, long timeNow) {
        Matrix.scaleM(drawTextMatrix, 0, 0.9f, 0.9f, 0);
        if (timeNow - Constants.times[Constants.PLAY_AGAIN_SELECTED] < 80) {
            glText.begin("#E7E88F", 1, drawTextMatrix);
        } else {
            glText.begin("#F26422", 1, drawTextMatrix);
        }
        glText.draw("# Play again #", -190f, -70f);
        glText.end();

        if (playAgain) {
            if ((timeNow - Constants.times[Constants.PLAY_AGAIN_SELECTED] > 100) && (timeNow - Constants.times[Constants.PLAY_AGAIN_SELECTED] < 200) &&
                    !showingDialogFinPartida) {
                playAgain = false;
                resetPartida(timeNow);
                Log.e("play again", " game over " + gameOver);
            }
        }

        if (timeNow - Constants.times[Constants.RANKING_SELECTED] < 80) {
            glText.begin("#E7E88F", 1, drawTextMatrix);
        } else {
            glText.begin("#F26422", 1, drawTextMatrix);
        }
        glText.draw("# Ranking #", -156f, -180f);
        glText.end();

        if (showGlobalRanking) {
            if ((timeNow - Constants.times[Constants.RANKING_SELECTED] > 100) && (timeNow - Constants.times[Constants.RANKING_SELECTED] < 200) &&
                    !showingDialogFinPartida) {
                showGlobalRanking = false;
                Constants.userName = null;
                ((OpenGLES20Activity) context).showGlobalRankingFromNewThread();
                Log.e("Ranking global", " game over " + gameOver);
            }
        }

        if (timeNow - Constants.times[Constants.SHARE_SCORE_SELECTED] < 80) {
            glText.begin("#E7E88F", 1, drawTextMatrix);
        } else {
            glText.begin("#F26422", 1, drawTextMatrix);
        }
        glText.draw("# Share score #", -200f, -295f);
        glText.end();

        if (shareScore) {
            if ((timeNow - Constants.times[Constants.SHARE_SCORE_SELECTED] > 100) && (timeNow - Constants.times[Constants.SHARE_SCORE_SELECTED] < 200) &&
                    !showingDialogFinPartida) {
                shareScore = false;
                ((OpenGLES20Activity) context).shareDialog();
                Log.e("Ranking global", " game over " + gameOver);
            }
        }

    }

    /**
     * Restores the state for a new game at level 0. With gameOver and levelPassed false and the
     * welcome window long past, the next frame goes straight to the stage start and loads the
     * level-0 song. countdown is set again there, not here.
     */
    private void resetPartida(long timeNow) {
        Constants.times[Constants.END_LAST_LEVEL] = timeNow;
        gameOver = false;
        newRecord = false;
        globalLevel = 0;
        globalScore = 0;
        scoreStage = 0;
        countDownEnd = false;
        showedDialogFinPartida = false;
        showingDialogFinPartida = false;
        mstars.setupBackground(context, globalLevel);
        deathByBomb = false;
        patternBeats = null;
        lives = 3;
        if (((OpenGLES20Activity) context).adHidden) {
            ((OpenGLES20Activity) context).restoreGoogleAd();
        }
    }

    /**
     * Draws "New" and "record" on one line in two colors, at 0.7 of the incoming scale.
     */
    private void mostrarNewRecord(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.7f, 0.7f, 0);
        glText.begin("#FF0000", 1, drawTextMatrix);
        glText.draw("New", -210f, -515f);
        glText.end();
        glText.begin("#FBF966", 1, drawTextMatrix);
        glText.draw("record: " + globalScore, -87f, -515f);
        glText.end();
    }

    private void mostrarTextoReady(float[] drawTextMatrix) {
        glText.begin("#FFFF66", 1, drawTextMatrix);
        glText.draw("Ready?", -80f, -260f);
        glText.end();
    }

    private void mostrarTextoGo(float[] drawTextMatrix) {
        glText.begin("#00FF66", 1, drawTextMatrix);
        glText.draw("GO!!!", -80f, -260f);
        glText.end();
    }

    /**
     * Scales the shared text matrix to 0.7 in place, so later text drawn with drawTextMatrix in
     * this frame, such as the double-speed notice, inherits it.
     */
    private void mostrarTextoScoreMissed(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.7f, 0.7f, 0);
        glText.begin("#2EF71F", 1, drawTextMatrix);
        glText.draw("Score: " + scoreStage, -310, 435f);
        glText.end();
        glText.begin("#F80000", 1, drawTextMatrix);
        glText.draw("Time: " + countdown, -310, 385f);
        glText.end();
    }

    private void mostrarTextoTooLate(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.7f, 0.7f, 0);
        glText.begin("#F80000", 1, drawTextMatrix);
        glText.draw("Too late!", 45, 435f);
        glText.end();
    }

    private void mostrarTextoTooSoon(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.7f, 0.7f, 0);
        glText.begin("#F80000", 1, drawTextMatrix);
        glText.draw("Too soon!", 45, 435f);
        glText.end();
    }

    /**
     * Uses the matrix without the aspect-band scale and applies its own mirrored 1/270 scale; the
     * color comes from the level's row.
     */
    private void mostrarTextoCombo(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, -1 / 270f, 1 / 270f, 0);
        glText.begin(Constants.colors[globalLevel][Constants.COLOR_COMBO], 0.6f, drawTextMatrix);
        glText.draw("x" + combo + " Combo!", -140f, 0f);
        glText.end();
    }

    private void mostrarTextoOut(float[] drawTextMatrix) {
        Matrix.scaleM(drawTextMatrix, 0, 0.7f, 0.7f, 0);
        glText.begin("#F80000", 1, drawTextMatrix);
        glText.draw("Out!", 45, 435f);
        glText.end();
    }

    //random movement of the square
    public void randomSquareMovement(long timeNow, long positionSong) {
        // Picks the square's next offset and may put an item on it. Each axis takes a random step
        // in [-max/2, max/2), scaled by the level's factor, adds it to the last offset and wraps
        // the sum with % into (-max/2, max/2). When wrapping moved the offset by more than the
        // step, the step is taken the other way instead. With ratio 0.6, maxX = 0.8; from x 0.35 a
        // step of 0.1 gives 0.45 % 0.4 = 0.05, a move of 0.3, so x becomes 0.25.
        float maxX = 2 * ratio - 0.4f;
        float maxY = 1.4f;

        boolean doubleSpeed = (positionSong > doubleSpeedInit && positionSong < doubleSpeedEnd);

        float randomXValue = rand.nextFloat() * maxX - maxX / 2;
        float randomYValue = rand.nextFloat() * maxY - maxY / 2;
        final float lastMovementX = randomSquareMovement[0];
        final float lastMovementY = randomSquareMovement[1];
        float factorReduccion = Constants.factoresReduccion[globalLevel];
        randomXValue = randomXValue * factorReduccion;
        randomYValue = randomYValue * factorReduccion;
        float nextX = (randomXValue + lastMovementX) % (maxX / 2);
        float nextY = (randomYValue + lastMovementY) % (maxY / 2);

        if (Math.abs(Math.abs(nextX) - Math.abs(lastMovementX)) > Math.abs(randomXValue)) {
            nextX = ((randomXValue * -1) + lastMovementX) % (maxX / 2);
        }
        if (Math.abs(Math.abs(nextY) - Math.abs(lastMovementY)) > Math.abs(randomYValue)) {
            nextY = ((randomYValue * -1) + lastMovementY) % (maxY / 2);
        }

        randomSquareMovement[0] = nextX;
        randomSquareMovement[1] = nextY;

        // The bound shrinks with the level and must stay positive for nextInt.
        int randomInt = rand.nextInt(25 - globalLevel);

        // A bomb comes with chance 2 / (25 - level) from level index 1, e.g. 2 in 24, outside
        // double speed and at least 4000 ms after the last one.
        if (!doubleSpeed && randomInt < 2 && globalLevel > 0 && (timeNow - Constants.times[Constants.LAST_BOMB]) > 4000) {
            beatBomb = true;
            Constants.times[Constants.LAST_BOMB] = timeNow;
        } else if ((timeNow - Constants.times[Constants.LAST_PLUS_POINTS]) > 10000) {
            // This branch is entered whenever 10000 ms have passed since the last plus item, even
            // when its roll picks nothing, so the shrink test below is only reached within 10000
            // ms of a plus item. The roll gives plus2 for 1–7 and plus5 for 11–14, chances of 7
            // and 4 in 100.
            randomInt = rand.nextInt(100);
            if (randomInt > 0 && randomInt < 8) {
                plus2 = true;
                extraPoints = 1;
                Constants.times[Constants.LAST_PLUS_POINTS] = timeNow;
            } else if (randomInt > 10 && randomInt < 15) {
                plus5 = true;
                extraPoints = 5;
                Constants.times[Constants.LAST_PLUS_POINTS] = timeNow;
            }
        } else if (globalLevel > 4 && !doubleSpeed && !drawMakeSmaller && !smallerNow && randomInt > 2 && randomInt < 4 && (timeNow - Constants.times[Constants.LAST_SMALLER_BEGIN]) > 14000) {
            // The shrink item needs a first roll of exactly 3, from level index 5 on, outside
            // double speed, with no shrink pending or active, and 14000 ms since the last one.
            drawMakeSmaller = true;
            extraPoints = 0;
            Constants.times[Constants.LAST_SMALLER_BEGIN] = timeNow;
        }
    }

    private void drawText(GL10 gl) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * Color.parseColor takes #RRGGBB strings. The channels become 0–1 floats for the clear color,
     * which the next glClear uses.
     */
    public void setBackgroundColor(String htmlColor) {
        int intColor = Color.parseColor(htmlColor);
        GLES20.glClearColor(Color.red(intColor) / 255.0f,
                Color.green(intColor) / 255.0f,
                Color.blue(intColor) / 255.0f,
                1.0f);
    }

    /**
     * Writes straight into mSquare's color array, so onSurfaceCreated must have run first.
     */
    public void setSquareColor(String htmlColor) {
        int intColor = Color.parseColor(htmlColor);
        mSquare.color[0] = Color.red(intColor) / 255.0f;
        mSquare.color[1] = Color.green(intColor) / 255.0f;
        mSquare.color[2] = Color.blue(intColor) / 255.0f;
        mSquare.color[3] = 1.0f;
    }

    /**
     * Sets an orthographic projection with x in [-ratio, ratio], y in [-1, 1] and depth 3 to 7
     * from the camera; for 1080 × 1920, ratio is 0.5625. The camera sits 3 units from the origin,
     * so the scene plane z = 0 lies at the near bound.
     */
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        ratio = (float) width / height;
        Matrix.orthoM(mProjectionMatrix, 0, -ratio, ratio, -1f, 1f, 3.0f, 7.0f);
    }

    /**
     * Creates and compiles a shader of the given type and returns its handle, which glCreateShader
     * makes 0 when creation fails.
     */
    public static int loadShader(int type, String shaderCode) {

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    /**
     * Utility method for debugging OpenGL calls. Provide the name of the call
     * just after making it:
     * <p>
     * <pre>
     * mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
     * MyGLRenderer.checkGlError("glGetUniformLocation");
     * <p>
     * </pre>
     * <p>
     * Every pending error is logged.
     *
     * @param glOperation - Name of the OpenGL call to check.
     */
    public static void checkGlError(String glOperation) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, glOperation + ": glError " + error);
        }
    }


    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public Triangle getmTriangle() {
        return mTriangle;
    }

    public void setmTriangle(Triangle mTriangle) {
        this.mTriangle = mTriangle;
    }

    public Square getmSquare() {
        return mSquare;
    }

    public void setmSquare(Square mSquare) {
        this.mSquare = mSquare;
    }

    /**
     * Maps a touch in pixels to scene x and y. It flips y, because screen pixels count from the
     * top, scales both axes to [-1, 1] with z = -1 on the near plane, and sends the point through
     * the inverse of projection × view. It uses the display size, and returns {0, 0} when w comes
     * out 0.
     */
    public float[] GetWorldCoords(int screenCoordX, int screenCoordY) {
        float worldPos[] = new float[2];

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        float screenW = width;
        float screenH = height;

        //Get the current projection matrix
        float[] invertedMatrix = new float[16];
        float[] transformMatrix = new float[16];
        float[] normalizedInPoint = new float[4];
        float[] outPoint = new float[4];

        //Invert y coordinate as Android's (0,0) is top left
        int oglTouchY = (int) (screenH - screenCoordY);

        ///// Transform the screen point to clip
        // space in float ////
        normalizedInPoint[0] = (float) ((2.0f * screenCoordX) / screenW - 1.0);
        // For a 1080 × 1920 display, a touch at (1080, 0) becomes (1, 1) and one at (540, 960)
        // becomes (0, 0).
        normalizedInPoint[1] = (float) ((2.0f * oglTouchY) / screenH - 1.0);
        normalizedInPoint[2] = -1.0f;
        normalizedInPoint[3] = 1.0f;

        /////// Get the world point in float as ///////
        Matrix.multiplyMM(transformMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
        Matrix.invertM(invertedMatrix, 0, transformMatrix, 0);
        Matrix.multiplyMV(outPoint, 0, invertedMatrix, 0, normalizedInPoint, 0);
        if (outPoint[3] == 0.0) {
            // Avoid /0 error.
            Log.e("World coords", "ERROR!");
        } else {
            worldPos[0] = outPoint[0] / outPoint[3];
            worldPos[1] = outPoint[1] / outPoint[3];
        }
        return worldPos;
    }
}
