package halloween.smash.the.pumpkin;

import org.robolectric.shadows.ShadowDialog;

import stubs.Device;

/**
 * Plays from the start of the game until its end-of-game dialog, the score set to the given one
 * and Time to its last unit so that the next missed beat ends the game.
 */
class GameOver {

	static MyGLSurfaceView toEndOfGameDialog(OpenGLES20Activity activity, int score) throws InterruptedException {
		final MyGLSurfaceView view = Device.createSurface(activity);
		// Waits up to 5000 ms of frames for the level to start playing.
		Device.framesUntil(view, () -> view.mRenderer.playing, 5000);
		view.mRenderer.scoreStage = score;
		view.mRenderer.countdown = 1;
		// The end-of-game dialog appearing marks the end; up to 10000 ms of frames.
		Device.framesUntil(view, () -> ShadowDialog.getLatestDialog() != null, 10000);
		return view;
	}
}
