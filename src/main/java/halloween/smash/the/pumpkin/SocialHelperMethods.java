package halloween.smash.the.pumpkin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import halloween.smash.the.pumpkin.twitter.LoginActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shares Constants.MESSAGE_SHARE, built at game over, on Facebook, WhatsApp or Twitter.
 */
public class SocialHelperMethods {

	// Set once the current share has been posted on Twitter; the activities retry the login until then.
	public static boolean twitterPosted = false;

	private Activity activity;

	public SocialHelperMethods(Activity activity) {
		this.activity = activity;
	}

	public void compartirFacebook() {
		compartirEnApp("com.facebook.katana", R.string.facebook_not_installed);
	}

	public void compartirWhatsapp() {
		compartirEnApp("com.whatsapp", R.string.whatsapp_not_installed);
	}

	/**
	 * Checks that the app is installed first. If it is missing, a Toast is shown instead of
	 * sending an Intent that nothing would take.
	 */
	private void compartirEnApp(String paquete, int mensajeNoInstalada) {
		try {
			activity.getPackageManager().getPackageInfo(paquete, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(activity, mensajeNoInstalada, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Sends the share straight to that app instead of offering a chooser.
		intent.setPackage(paquete);
		intent.putExtra(Intent.EXTRA_TEXT, Constants.MESSAGE_SHARE);
		activity.startActivity(intent);
	}

	/**
	 * Without a stored login this opens LoginActivity for request code 5, whose result makes the
	 * activity call this again; with one, the message is posted as a status off the UI thread.
	 */
	public void compartirTwitter() {
		// Cleared before each attempt, so the login retry keeps running until this post succeeds.
		twitterPosted = false;
		if (!LoginActivity.isActive(activity)) {
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), 5);
			return;
		}
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(activity.getString(R.string.twitter_consumer_key));
		configurationBuilder.setOAuthConsumerSecret(activity.getString(R.string.twitter_consumer_secret));
		configurationBuilder.setOAuthAccessToken(LoginActivity.getAccessToken(activity));
		configurationBuilder.setOAuthAccessTokenSecret(LoginActivity.getAccessTokenSecret(activity));
		final Twitter twitter = new TwitterFactory(configurationBuilder.build()).getInstance();
		// Read now, so a later change to MESSAGE_SHARE does not alter this tweet.
		final String tweet = Constants.MESSAGE_SHARE;
		// updateStatus does network I/O, so it runs off the UI thread. A failure is only printed
		// and leaves twitterPosted false.
		new Thread(new Runnable() {
			public void run() {
				try {
					twitter.updateStatus(tweet);
					twitterPosted = true;
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
