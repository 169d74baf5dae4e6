package halloween.smash.the.pumpkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import halloween.smash.the.pumpkin.utils.StringUtils;

import stubs.Device;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	StandInServer server;
	OpenGLES20Activity activity;

	@Before
	public void start() throws Exception {
		// The server is kept so that a test can slow its replies.
		server = Device.prepare();
		activity = Robolectric.buildActivity(OpenGLES20Activity.class).setup().get();
	}

	@Test
	public void okNeedsANameThenPostsTheScoreAndShowsThePlayersRowInBold() throws Exception {
		// Another player's score is posted to the server first, so the player's row is not the
		// first one, which the check of the row above needs.
		HttpURLConnection other = (HttpURLConnection) new URL(activity.getString(R.string.url_server)).openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write("Zoe&~43".getBytes("UTF-8"));
		assertEquals(200, other.getResponseCode());
		GameOver.toEndOfGameDialog(activity, 42);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.buttonFinPartidaOk).performClick();
		// Without a name, OK shows a toast in Spanish and leaves the dialog open.
		assertEquals("Por favor, introduce tu nombre", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.editNombreUsuario)).setText("Ána Pérez!");
		// A slow server: the screen goes on while the player's ranking is fetched.
		server.delay = 1000;
		// With a name, OK posts the score.
		dialog.findViewById(R.id.buttonFinPartidaOk).performClick();
		long longestStep = 0;
		// Idles the main looper step by step, for up to 500 rounds, until the ranking is started.
		// Any step that blocked on the 1 s server delay would record 1000 ms or more.
		for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			long stepStart = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idle();
			longestStep = Math.max(longestStep, (System.nanoTime() - stepStart) / 1000000);
			Thread.sleep(10);
		}
		// Staying under 500 ms shows that no step waited for the server.
		assertTrue(longestStep < 500);
		Intent ranking = nextRanking(activity);
		String[] rows = ranking.getStringArrayExtra("nombres");
		int row = 0;
		// The player's row is the one starting with a tab and "->".
		while (!rows[row].startsWith("\t->")) {
			row++;
		}
		// Accents and the '!' are removed, so "Ána Pérez!" becomes "Ana Perez".
		assertTrue(rows[row].matches("\t->\\d+\\. Ana Perez 42"));

		ListRankingActivity screen = Robolectric.buildActivity(ListRankingActivity.class, ranking).setup().get();
		ListView list = screen.getListView();
		TextView player = (TextView) list.getAdapter().getView(row, null, list);
		// The screen shows the player's row without the "->" and in bold.
		assertTrue(player.getText().toString().matches("\t\\d+\\. Ana Perez 42"));
		assertTrue(player.getTypeface().isBold());
		TextView above = (TextView) list.getAdapter().getView(row - 1, null, list);
		// The row above is not bold.
		assertFalse(above.getTypeface().isBold());

		// A tab or a line break between words is a space too.
		assertEquals("Ana Perez", StringUtils.removeWeirdChars("Ána\tPérez\n"));
	}

	@Test
	public void backAndDailyCloseTheRankingAndTheGameThenOpensTheDailyRanking() throws Exception {
		// The game ends with 17 points.
		final MyGLSurfaceView view = GameOver.toEndOfGameDialog(activity, 17);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editNombreUsuario)).setText("Lola Flores");
		dialog.findViewById(R.id.buttonFinPartidaOk).performClick();
		Intent ranking = nextRanking(activity);

		ListRankingActivity screen = Robolectric.buildActivity(ListRankingActivity.class, ranking).setup().get();
		// Back closes the ranking screen.
		screen.findViewById(R.id.buttonVolver).performClick();
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(ListRankingActivity.class, ranking).setup().get();
		// The daily button closes the screen, after which the game opens the daily ranking with
		// the player's row marked.
		screen.findViewById(R.id.buttonDiario).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(Device.framesUntil(view, () -> shadowOf(activity).peekNextStartedActivity() != null, 1000));
		Intent daily = shadowOf(activity).getNextStartedActivity();
		assertTrue(daily.getBooleanExtra("diario", false));
		assertTrue(Arrays.asList(daily.getStringArrayExtra("nombres")).toString().contains("->"));
		ListRankingActivity dailyScreen = Robolectric.buildActivity(ListRankingActivity.class, daily).setup().get();
		// The daily screen hides its own daily button.
		assertEquals(View.GONE, dailyScreen.findViewById(R.id.buttonDiario).getVisibility());

		// Without a name given, the whole daily list.
		Constants.userName = null;
		// Setting showDailyRanking to "true" makes the game open the daily list within 1 s of
		// frames.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("showDailyRanking", "true").commit();
		assertTrue(Device.framesUntil(view, () -> shadowOf(activity).peekNextStartedActivity() != null, 1000));
		daily = shadowOf(activity).getNextStartedActivity();
		assertTrue(daily.getBooleanExtra("diario", false));
		String rows = Arrays.toString(daily.getStringArrayExtra("nombres"));
		// With no name set, the list contains Lola Flores's row but no row is marked.
		assertTrue(rows.contains(". Lola Flores 17") && !rows.contains("->"));
	}

	@Test
	public void anIntentAskingForTheDailyRankingOpensItAtStartEvenBeforeAnyGame() throws Exception {
		// An intent with mostrarRankingDiario opens the daily ranking as soon as the activity is
		// set up.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenGLES20Activity.class).putExtra("mostrarRankingDiario", true);
		OpenGLES20Activity started = Robolectric.buildActivity(OpenGLES20Activity.class, intent).setup().get();
		Intent daily = shadowOf(started).getNextStartedActivity();
		assertTrue(daily.getBooleanExtra("diario", false));

		// Adding a name and a score to the same intent also sets share on the daily ranking.
		intent.putExtra("mostrarRankingDiario", true).putExtra("NombreUsuario", "Nadie").putExtra("PuntosPartida", 5);
		started = Robolectric.buildActivity(OpenGLES20Activity.class, intent).setup().get();
		daily = shadowOf(started).getNextStartedActivity();
		assertTrue(daily.getBooleanExtra("diario", false));
		assertTrue(daily.getBooleanExtra("share", false));
	}

	@Test
	public void theGlobalRankingOpensBeforeAnyGameStoredAScore() throws Exception {
		// With no score stored yet, the global ranking sends PuntosPartida as 0.
		activity.showGlobalRankingFromNewThread();
		Intent ranking = nextRanking(activity);
		assertFalse(ranking.getBooleanExtra("diario", true));
		assertEquals(0, ranking.getIntExtra("PuntosPartida", -1));
	}

	@Test
	public void withoutANetworkTheRankingsShowAToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the ranking shows a toast and starts no activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.showGlobalDailyRankingPosition();
		assertEquals(activity.getString(R.string.no_internet_connection_detected), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// A ranking screen built from a one-row intent also shows the toast when there is no
		// network.
		Intent ranking = new Intent().putExtra("nombres", new String[] {"\t1. Ana 3"}).putExtra("diario", false);
		Robolectric.buildActivity(ListRankingActivity.class, ranking).setup();
		assertEquals("No Internet connection detected", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Waits up to 5 s for the next started activity, takes it off the queue and checks that it is
	 * ListRankingActivity.
	 */
	static Intent nextRanking(OpenGLES20Activity activity) throws InterruptedException {
		assertTrue(Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
		Intent ranking = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListRankingActivity.class.getName(), ranking.getComponent().getClassName());
		return ranking;
	}
}
