// The README's start, for this machine, where Robolectric is the app's host: it starts
// OpenGLES20Activity as Android does, does the device's part through Device, and prints what the
// game shows until its end-of-game dialog, then leaves, comes back and closes.
// Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import halloween.smash.the.pumpkin.Constants;
import halloween.smash.the.pumpkin.MediaPlayerRegistry;
import halloween.smash.the.pumpkin.MyGLRenderer;
import halloween.smash.the.pumpkin.MyGLSurfaceView;
import halloween.smash.the.pumpkin.OpenGLES20Activity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.prepare();
		ActivityController<OpenGLES20Activity> controller = Robolectric.buildActivity(OpenGLES20Activity.class).setup();
		OpenGLES20Activity activity = controller.get();
		boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		System.out.println("started " + activity.getClass().getSimpleName() + (fullscreen ? ", fullscreen" : "")
				+ ", metronome playing: " + MediaPlayerRegistry.player.isPlaying());

		MyGLSurfaceView view = Device.createSurface(activity);
		final MyGLRenderer game = view.mRenderer;
		Device.framesUntil(view, () -> game.playing, 5000);
		System.out.println("welcome shown, level 0's song playing: " + MediaPlayerRegistry.player.isPlaying());

		for (int second = 1; second < 60 && !game.gameOver; second++) {
			Device.framesUntil(view, () -> game.gameOver, 1000);
			System.out.println(second + "s  score " + game.scoreStage + "  Time " + game.countdown + "  lives " + game.lives
					+ "  grid " + grid(game));
		}
		Device.framesUntil(view, () -> game.countDownEnd, 1000);
		System.out.println("game over, total " + game.globalScore + ", record "
				+ PreferenceManager.getDefaultSharedPreferences(activity).getString("record", null));

		Device.framesUntil(view, () -> ShadowDialog.getLatestDialog() != null, 10000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("share message: " + Constants.MESSAGE_SHARE);
		System.out.println("dialog open: end of game, asking the player's name (" + (dialog != null && dialog.isShowing()) + ")");

		controller.pause();
		System.out.println("left the app, music paused: " + !MediaPlayerRegistry.player.isPlaying());
		ShadowLog.clear();
		controller.resume();
		System.out.println("came back, music playing: " + MediaPlayerRegistry.player.isPlaying());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			System.out.println("came back, analytics: " + item.msg);
		}
		controller.pause().stop().destroy();
		System.out.println("closed, music released: " + (MediaPlayerRegistry.player == null) + ", calibrated="
				+ PreferenceManager.getDefaultSharedPreferences(activity).getString("calibrated", null));
	}

	// The 3x4 grid as it is drawn: P a pumpkin, B a bomb, x a smashed one, . an empty cell.
	private static String grid(MyGLRenderer game) throws Exception {
		Field field = MyGLRenderer.class.getDeclaredField("drawedPumpkins");
		field.setAccessible(true);
		long[][] cells = (long[][]) field.get(game);
		StringBuilder grid = new StringBuilder();
		for (long[] cell : cells) {
			grid.append(cell[Constants.DRAW_STATE] == Constants.MASHED ? 'x' : cell[Constants.DRAW_STATE] == Constants.NONE ? '.' : cell[Constants.PUMPKIN_TYPE] == Constants.BOMB ? 'B' : 'P');
		}
		return grid.toString();
	}
}
