/*
 * Robolectric tests of the game's sharing paths: the share dialog's Facebook button, WhatsApp when
 * it is not installed, and Twitter through LoginActivity. Before each test, Device.prepare resets
 * the app's static state and returns the local server, and the game activity is then built. The
 * Twitter tests do the start-for-result round trip by hand. They take the intent the activity
 * started, build LoginActivity from it, then hand its result code and intent back with
 * receiveResult. The button helper finds a dialog's button by walking its view tree for a matching
 * label.
 */
package halloween.smash.the.pumpkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import halloween.smash.the.pumpkin.twitter.LoginActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	StandInServer server;
	OpenGLES20Activity game;

	@Before
	public void start() throws Exception {
		// Kept so a test can read the tweets the server received; StandInServer.on returns one
		// shared server for the whole JVM, so its tweet list carries over between tests.
		server = Device.prepare();
		game = Robolectric.buildActivity(OpenGLES20Activity.class).setup().get();
		// The nano time makes the message differ on each run, so finding it among the shared
		// server's tweets shows that this test posted it.
		Constants.MESSAGE_SHARE = "I reached 12 beats playing. " + System.nanoTime();
	}

	@Test
	public void facebookGetsTheMessageAndWhatsappMissingShowsAToast() throws Exception {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Only Facebook is installed in the shadow package manager, so the WhatsApp share below
		// finds its app missing.
		shadowOf(game.getPackageManager()).installPackage(facebook);
		game.shareDialog();
		// waitFor idles the main looper and sleeps in 10 ms steps for up to 2000 ms, so a dialog
		// posted from another thread still gets shown.
		assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000));
		Dialog dialog = ShadowDialog.getLatestDialog();

		button(dialog, "Facebook").performClick();
		// getNextStartedActivity removes the intent it returns, so the null check after the
		// WhatsApp share sees only what that share started.
		Intent sent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.facebook.katana", sent.getPackage());
		assertEquals(Constants.MESSAGE_SHARE, sent.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(dialog.isShowing());

		new SocialHelperMethods(game).compartirWhatsapp();
		// No activity was started for WhatsApp; the app shows the not-installed toast instead.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(game.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterFromTheRankingLogsInFirstThenPostsTheMessage() throws Exception {
		// One ranking line under "nombres", with "diario" false, is enough for the ranking screen
		// to build.
		Intent ranking = new Intent().putExtra("nombres", new String[] {"\t1. Ana 3"}).putExtra("diario", false);
		ListRankingActivity screen = Robolectric.buildActivity(ListRankingActivity.class, ranking).setup().get();
		screen.findViewById(R.id.buttonShare).performClick();
		button(ShadowDialog.getLatestDialog(), "Twitter").performClick();

		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(5, login.requestCode);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		final Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		final WebView webView = (WebView) loginActivity.findViewById(R.id.twitterLoginWebView);
		// The login page URL has to be loaded into the WebView before signIn can fetch it.
		assertTrue(Device.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, 5000));
		// signIn fetches that URL without following redirects and passes the server's Location
		// callback to the WebView client, as if a person had signed in.
		Device.signIn(loginActivity);
		assertTrue(Device.waitFor(() -> loginActivity.isFinishing(), 5000));
		assertTrue(LoginActivity.isActive(screen));

		// Robolectric does not deliver results, so the login's result is handed back here, which
		// lets the screen go on to post.
		shadowOf(screen).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());
		assertTrue(Device.waitFor(() -> SocialHelperMethods.twitterPosted, 5000));
		assertTrue(server.tweets.contains(Constants.MESSAGE_SHARE));
	}

	@Test
	public void backInTheTwitterLoginCancelsWithoutARetryAndLogOutClearsTheLogin() throws Exception {
		// The game starts LoginActivity for a result, and the test takes that intent next.
		game.compartirTwitter(null);
		ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
		Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		loginActivity.onBackPressed();
		assertTrue(loginActivity.isFinishing());
		shadowOf(game).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());
		// After a back press, the returned result starts no new login, so a cancel is not retried.
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		// A token written straight into the preferences is enough for isActive to report a login.
		loginActivity.getSharedPreferences("demo_twitter_oauth", 0).edit().putString("demo_oauth_token", "t").commit();
		assertTrue(LoginActivity.isActive(game));
		LoginActivity.logOutOfTwitter(game);
		assertFalse(LoginActivity.isActive(game));
	}

	@Test
	public void aLoginPageStillLoading20SecondsAfterItStartedClosesTheLoginForARetry() {
		game.compartirTwitter(null);
		Activity loginActivity = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		WebView webView = (WebView) loginActivity.findViewById(R.id.twitterLoginWebView);
		// The paused looper moves virtual time. Fifteen seconds pass before the page starts and 15
		// after it with no finish, so the timer counts from onPageStarted. Six more seconds, 21
		// after the start, pass the 20 s limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://localhost/oauth/authenticate", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(loginActivity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(loginActivity.isFinishing());
		// The "reintentar" extra tells the caller to start the login again.
		assertTrue(shadowOf(loginActivity).getResultIntent().getBooleanExtra("reintentar", false));
	}

	@Test
	public void aFailedTwitterLoginIsRetriedFourTimesAtMost() {
		game.compartirTwitter(null);
		int logins = 0;
		ShadowActivity.IntentForResult login;
		// Each login result is fed back as a failure, and any new login the activity starts in
		// answer is counted; the cap of 10 keeps the loop bounded.
		while (logins < 10 && (login = shadowOf(game).getNextStartedActivityForResult()) != null) {
			logins++;
			shadowOf(game).receiveResult(login.intent, LoginActivity.TWITTER_LOGIN_RESULT_CODE_FAILURE, null);
		}
		// Five logins: the first one plus four retries.
		assertEquals(5, logins);
	}

	/** The dialog's button that carries the given word. */
	static View button(Dialog dialog, String word) {
		return find(dialog.getWindow().getDecorView(), word);
	}

	private static View find(View view, String word) {
		// Only a Button whose label is exactly the word matches.
		if (view instanceof Button && word.equals(((Button) view).getText().toString())) {
			return view;
		}
		// The search is depth first, so the first match in child order wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
