/*
 * Robolectric tests that run the game frame by frame on a stubbed device and check play against
 * the song. They cover when playing starts, how pumpkins come and go on the beat, and what taps on
 * pumpkins, bombs and empty cells cost. They also check how text is scaled and what happens at
 * game over: the record, the music, the dialog and the menu. Each test builds a fresh activity and
 * surface, then reads and sets the renderer's fields directly.
 */
package halloween.smash.the.pumpkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import halloween.smash.the.pumpkin.text.GLText;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Device;

/**
 * Runs under Robolectric so that Android classes work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	OpenGLES20Activity activity;
	MyGLSurfaceView view;
	MyGLRenderer game;

	@Before
	public void start() throws Exception {
		Device.prepare();
		activity = Robolectric.buildActivity(OpenGLES20Activity.class).setup().get();
		view = Device.createSurface(activity);
		// The renderer, whose fields the tests read and set.
		game = view.mRenderer;
	}

	@Test
	public void welcomeThenLevelZeroSongWithPumpkinsComingAndGoingAndMissedBeatsDrainingTime() throws Exception {
		// Nothing is playing in the first 2.5 s, but play starts within the following 1 s, so
		// between 2.5 and 3.5 s in.
		assertFalse(Device.framesUntil(view, () -> game.playing, 2500));
		assertTrue(Device.framesUntil(view, () -> game.playing, 1000));
		// Level 0 plays the song s00.
		assertEquals(Device.source(R.raw.s00), shadowOf(MediaPlayerRegistry.player).getDataSource());
		assertTrue(MediaPlayerRegistry.player.isPlaying());

		// One-element arrays let the lambda below change these values.
		final boolean[] appeared = new boolean[1];
		final boolean[] vanished = new boolean[1];
		// The draw state of each of the 12 cells at the previous frame, used to catch changes from
		// NONE to DRAWED and from DRAWED to NONE.
		final long[] states = new long[12];
		final long[] beat = {game.currentBeat, game.timeOneBeat};
		final boolean[] offTheSong = new boolean[1];
		Device.framesUntil(view, () -> {
			// A beat is counted 65 to 120 ms after it falls in the song (the last frame's position).
			if (game.currentBeat != beat[0]) {
				// Takes one frame, the latency and the initial silence off the player position,
				// leaving how far past a beat the count came. With 480 ms beats, 1530 ms left over
				// gives 1530 % 480 = 90, which is in range.
				long phase = (MediaPlayerRegistry.player.getCurrentPosition() - Device.FRAME_MS
						- MyGLSurfaceView.latencia - MyGLSurfaceView.silencioInicial) % beat[1];
				offTheSong[0] |= phase <= 65 || phase >= 120;
			}
			beat[0] = game.currentBeat;
			beat[1] = game.timeOneBeat;
			for (int i = 0; i < 12; i++) {
				appeared[0] |= states[i] == Constants.NONE && game.drawedPumpkins[i][Constants.DRAW_STATE] == Constants.DRAWED;
				vanished[0] |= states[i] == Constants.DRAWED && game.drawedPumpkins[i][Constants.DRAW_STATE] == Constants.NONE;
				states[i] = game.drawedPumpkins[i][Constants.DRAW_STATE];
			}
			// Returns false so the check runs for the full 5 s.
			return false;
		}, 5000);
		assertTrue(appeared[0] && vanished[0]);
		assertFalse(offTheSong[0]);
		// About 10 beats of 480 ms and less went by untapped.
		assertTrue(game.countdown < 22 && game.countdown > 10);
	}

	@Test
	public void eachLevelPlaysTheSongItsSettingNames() {
		// Each of the 12 levels names its song s00 to s11 in allSongs[level][0].
		for (int level = 0; level < 12; level++) {
			assertEquals(String.format("s%02d", level), game.allSongs[level][0]);
		}
	}

	@Test
	public void tapsMashPumpkinsCostALifeOnBombsAndTimeOnEmptyCellsAndDragsRotate() throws Exception {
		Device.framesUntil(view, () -> game.playing, 5000);
		// A further 500 ms into play before the cells are set.
		Device.framesUntil(view, () -> false, 500);
		long now = SystemClock.elapsedRealtime();
		// Cell 0 becomes a drawn pumpkin of form 3, cell 1 a drawn bomb and cell 2 an empty cell,
		// set by hand in the renderer's drawedPumpkins layout.
		game.drawedPumpkins[0] = new long[] {Constants.DRAWED, now, 0, 60000, 3};
		game.drawedPumpkins[1] = new long[] {Constants.DRAWED, now, 0, 60000, Constants.BOMB};
		game.drawedPumpkins[2] = new long[] {Constants.NONE, now, 60000, 0, 0};

		// On the beat, as the tap is timed: after the hit has slowed the beat by 30 ms.
		Device.framesUntil(view, () -> {
			// The pattern offset of the current beat, or 0 when the level has no pattern.
			long patt = game.patternBeats == null ? 0 : game.patternBeats[game.currentBeat % game.patternBeats.length];
			long phase = (MediaPlayerRegistry.player.getCurrentPosition() - patt - MyGLSurfaceView.latencia
					- MyGLSurfaceView.silencioInicial) % (game.timeOneBeat + 30);
			// True only within one frame after the beat, so the tap lands on time.
			return phase >= 0 && phase < Device.FRAME_MS;
		}, 30000);
		// Saved to show that a tap on the beat leaves lastError unchanged.
		long lastError = game.lastError;
		tapCell(0);
		assertEquals(Constants.MASHED, game.drawedPumpkins[0][Constants.DRAW_STATE]);
		// One point for the pumpkin and one for the beat, and no miss.
		assertEquals(2, game.scoreStage);
		assertEquals(1, game.combo);
		assertEquals(lastError, game.lastError);

		Device.framesUntil(view, () -> false, 200);
		int time = game.countdown;
		tapCell(1);
		// A bomb costs one of the 3 lives and one unit of time.
		assertEquals(2, game.lives);
		assertEquals(time - 1, game.countdown);

		Device.framesUntil(view, () -> false, 200);
		time = game.countdown;
		int score = game.scoreStage;
		tapCell(2);
		// An empty cell costs two units of time, scores nothing and sets out.
		assertEquals(time - 2, game.countdown);
		assertEquals(score, game.scoreStage);
		assertTrue(game.out);

		float angle = game.getAngle();
		// A drag from x 0.5 to 0.3 at y 0.9 must change the angle.
		Device.touch(view, MotionEvent.ACTION_DOWN, 0.5f, 0.9f);
		Device.touch(view, MotionEvent.ACTION_MOVE, 0.3f, 0.9f);
		assertNotEquals(angle, game.getAngle(), 0.001f);
	}

	@Test
	public void textIsScaledToTheSceneOnAScreenTallerThanNineBySixteen() throws Exception {
		// 1080 x 2400 is 9:20, which is taller than 9:16.
		game.onSurfaceChanged(null, 1080, 2400);
		Device.framesUntil(view, () -> false, 100);
		// Both fields are read by reflection, since the test has no other access to them.
		Field glText = MyGLRenderer.class.getDeclaredField("glText");
		glText.setAccessible(true);
		Field matrix = GLText.class.getDeclaredField("mvpMatrix");
		matrix.setAccessible(true);
		// The matrix GLText was given in begin during the frames just run; element 5 is its y
		// scale.
		float[] textMatrix = (float[]) matrix.get(glText.get(game));
		// Font pixels take about 1/355 of a scene unit, as on the tallest band.
		assertTrue(Math.abs(textMatrix[5]) < 0.01f);
	}

	private void tapCell(int cell) {
		// Elements 12 and 13 of a column-major 4x4 matrix hold its x and y translation, so the tap
		// lands where the cell's square is centred.
		Device.touch(view, MotionEvent.ACTION_DOWN, game.translationsPumpkins[cell][12], game.translationsPumpkins[cell][13]);
	}

	@Test
	public void timeAtZeroEndsTheGameWithItsMusicTheTotalANewRecordAndTheShareMessage() throws Exception {
		// The game ends with 42 points and no record stored beforehand.
		GameOver.toEndOfGameDialog(activity, 42);
		assertTrue(game.gameOver);
		// Game over switches the music to the game_over sound.
		assertEquals(Device.source(R.raw.game_over), shadowOf(MediaPlayerRegistry.player).getDataSource());
		assertTrue(MediaPlayerRegistry.player.isPlaying());
		assertEquals(42, game.globalScore);
		assertTrue(game.newRecord);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The record and the game's score are both stored as strings.
		assertEquals("42", prefs.getString("record", null));
		assertEquals("42", prefs.getString("PuntosPartida", null));
		// The share message begins with the localized text followed by the score.
		assertTrue(Constants.MESSAGE_SHARE.startsWith(activity.getString(R.string.i_reached_) + 42));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLowerScoreLeavesTheRecord() throws Exception {
		// A record of 100, stored as a string, is higher than the 42 the game ends with.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("record", "100").commit();
		GameOver.toEndOfGameDialog(activity, 42);
		assertFalse(game.newRecord);
		assertEquals("100", PreferenceManager.getDefaultSharedPreferences(activity).getString("record", null));
	}

	@Test
	public void gameOverMenuPlaysAgainOpensTheRankingAndTheShareDialog() throws Exception {
		GameOver.toEndOfGameDialog(activity, 42);
		// Cancel closes the end-of-game dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonFinPartidaCancel).performClick();
		assertFalse(game.showingDialogFinPartida);
		Device.framesUntil(view, () -> false, 500);

		// The ranking item opens ListRankingActivity.
		tapMenu(Constants.RANKING_X, Constants.RANKING_Y);
		assertTrue(Device.framesUntil(view, () -> shadowOf(activity).peekNextStartedActivity() != null, 2000));
		assertEquals(ListRankingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The share item opens a dialog that shows the share image.
		tapMenu(Constants.SHARE_SCORE_X, Constants.SHARE_SCORE_Y);
		assertTrue(Device.framesUntil(view,
				() -> ShadowDialog.getLatestDialog().findViewById(R.id.fondoShareSocialImage) != null, 2000));

		// Play again resets the lives to 3 and the score to 0, and restarts the level 0 song.
		tapMenu(Constants.PLAY_AGAIN_X, Constants.PLAY_AGAIN_Y);
		assertTrue(Device.framesUntil(view, () -> !game.gameOver, 500));
		assertEquals(3, game.lives);
		assertEquals(0, game.scoreStage);
		assertTrue(Device.framesUntil(view, () -> game.playing, 1000));
		assertEquals(Device.source(R.raw.s00), shadowOf(MediaPlayerRegistry.player).getDataSource());
		assertNotNull(MediaPlayerRegistry.player);
	}

	// The middle of a menu item, whose coordinates are its top right corner.
	private void tapMenu(int x, int y) {
		Device.touch(view, MotionEvent.ACTION_DOWN, Constants.menuCoords[x] - Constants.MENUITEM_WIDTH / 2,
				Constants.menuCoords[y] - Constants.MENUITEM_HEIGHT / 2);
	}
}
