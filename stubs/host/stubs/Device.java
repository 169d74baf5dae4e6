// Stand-in for the device and its GL thread, for tests and the README's start only. Under
// Robolectric no media is decoded and no GL thread calls the renderer, so this does that part:
// media info for the raw audio, the ranking and Twitter stand-in on the setting's port, the
// renderer's surface calls and its frames, and touches on the game's surface.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import halloween.smash.the.pumpkin.Constants;
import halloween.smash.the.pumpkin.MediaPlayerRegistry;
import halloween.smash.the.pumpkin.MyGLSurfaceView;
import halloween.smash.the.pumpkin.R;
import halloween.smash.the.pumpkin.SocialHelperMethods;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Device {

	public static final int FRAME_MS = 20;

	/**
	 * A new process (the app's static state as the class loader leaves it), media info for each raw
	 * file, and the stand-in server on the port of url_server, answering at once.
	 */
	public static StandInServer prepare() throws IllegalAccessException {
		MediaPlayerRegistry.player = null;
		Constants.times = new long[Constants.times.length];
		Constants.userName = null;
		Constants.MESSAGE_SHARE = null;
		SocialHelperMethods.twitterPosted = false;
		for (Field f : R.raw.class.getFields()) {
			// Every raw file is reported as 60000 ms long with no preparation delay, whatever its
			// real length.
			ShadowMediaPlayer.addMediaInfo(source(f.getInt(null)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		StandInServer server = StandInServer.on(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_server)).getPort());
		server.delay = 0;
		return server;
	}

	/** How MediaPlayer.create names a raw resource. */
	public static DataSource source(int rawId) {
		return DataSource.toDataSource("android.resource://halloween.smash.the.pumpkin/" + rawId);
	}

	/** The game's surface in the activity's layout. */
	public static MyGLSurfaceView surface(Activity activity) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (MyGLSurfaceView) layout.getChildAt(0);
	}

	/** What the GL thread does once the surface exists: created, then changed to the display's size. */
	public static MyGLSurfaceView createSurface(Activity activity) {
		MyGLSurfaceView view = surface(activity);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Null stands where a real GL thread passes its GL10 and EGLConfig.
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels);
		return view;
	}

	/** Draws frames, FRAME_MS apart, running the main looper between them, until done or maxMs passed. */
	public static boolean framesUntil(MyGLSurfaceView view, BooleanSupplier done, long maxMs) throws InterruptedException {
		for (long t = 0; t < maxMs && !done.getAsBoolean(); t += FRAME_MS) {
			view.mRenderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			// Lets the app's own threads (dialogs posted through the Handler, HTTP tasks) get on.
			Thread.sleep(1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** Runs the main looper until done, giving the app's threads real time, for at most maxMs. */
	public static boolean waitFor(BooleanSupplier done, long maxMs) throws InterruptedException {
		for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 10) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/**
	 * The person signing in on the page LoginActivity's WebView shows: the stand-in answers with a
	 * redirect to the app's callback, which the WebView hands to its client.
	 */
	public static void signIn(Activity login) throws Exception {
		WebView webView = (WebView) login.findViewById(R.id.twitterLoginWebView);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
	}

	/** A touch at the world point x, y, as the renderer's camera (looking along +z) puts it on the screen. */
	public static void touch(MyGLSurfaceView view, int action, float x, float y) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float screenX = (1 - x / view.mRenderer.ratio) / 2 * metrics.widthPixels;
		float screenY = (1 - y) / 2 * metrics.heightPixels;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, screenX, screenY, 0);
		view.onTouchEvent(event);
		event.recycle();
	}
}
