/*
 * Robolectric tests of how the game activity starts and goes through its lifecycle. Device.prepare
 * resets static state and registers media info for each raw file, so MediaPlayer can play them,
 * before setup creates, starts and resumes the activity. One test checks the window, the layout
 * and the metronome right after the start. The other drives the controller through pause, resume
 * and destroy, checking MediaPlayerRegistry.player, the Tracker log lines and the stored
 * "calibrated" setting.
 */
package halloween.smash.the.pumpkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	ActivityController<OpenGLES20Activity> controller;

	@Before
	public void start() throws Exception {
		Device.prepare();
		controller = Robolectric.buildActivity(OpenGLES20Activity.class).setup();
	}

	@Test
	public void opensFullscreenWithTheGameAndTheBannerAtTheBottomAndPlaysTheMetronome() {
		OpenGLES20Activity activity = controller.get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The game surface is the first child of the content layout, and the banner is expected as
		// the second.
		ViewGroup layout = (ViewGroup) Device.surface(activity).getParent();
		AdView banner = (AdView) layout.getChildAt(1);
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertTrue(MediaPlayerRegistry.player.isPlaying());
		// Device.source builds the URI that MediaPlayer.create uses for a raw resource.
		assertEquals(Device.source(R.raw.metronomo125mono9_480), shadowOf(MediaPlayerRegistry.player).getDataSource());
	}

	@Test
	public void leavingPausesTheMusicComingBackPlaysItAndSendsAScreenViewAndClosingReleasesItAndStoresNotCalibrated() {
		controller.pause();
		assertFalse(MediaPlayerRegistry.player.isPlaying());

		// Clearing the log first means the single Tracker line must come from this resume.
		ShadowLog.clear();
		controller.resume();
		assertTrue(MediaPlayerRegistry.player.isPlaying());
		assertEquals(1, ShadowLog.getLogsForTag("Tracker").size());
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.startsWith("screenview 'Smash the pumpkings screen'"));

		controller.pause().stop().destroy();
		// Destroying the activity releases the player and leaves the shared reference null.
		assertNull(MediaPlayerRegistry.player);
		assertEquals("false", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("calibrated", null));
	}
}
