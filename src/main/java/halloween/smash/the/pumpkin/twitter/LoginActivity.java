package halloween.smash.the.pumpkin.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import halloween.smash.the.pumpkin.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * @summary:
 * This class handles Twitter Login for the app
 * Upon successful login, an access token is obtained from twitter
 * and stored in SharedPreferences; then this activity finishes.
 * */
public class LoginActivity extends Activity {

	private WebView twitterLoginWebView;                // We show twitter's authentication page as a Webview

	private static final String TAG = "LoginActivity";   // for logging error messages

	// These 2 variables are used in communication between this activity and your class

	public static final int TWITTER_LOGIN_RESULT_CODE_SUCCESS = 1111;  
	public static final int TWITTER_LOGIN_RESULT_CODE_FAILURE = 2222;


	private static Twitter twitter;
	private static RequestToken requestToken;

	private static String twitterConsumerKey; 
	private static String twitterConsumerSecret; 
	private AlertDialog mAlertDialog;
	/**
	 * Holds the latest runnable from startClosingDialogTimer; it is run at once and not posted
	 * anywhere.
	 */
	Runnable countdownUIThread;
	/** The pending 20 second timer; a new page start cancels it and starts another. */
	CountDownTimer closingTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.e("creando Login activity pa twitter ", "...1");

		
        // This is the View which is created by ~res/layout/activity_twitter_login.xml~
		setContentView(R.layout.activity_twitter_login);

		// read the consumer key and consumer secret from resources
		twitterConsumerKey = this.getResources().getString(R.string.twitter_consumer_key);
		twitterConsumerSecret = this.getResources().getString(R.string.twitter_consumer_secret);

		// After finish() control still falls through this method, so the dialog and WebView setup
		// below still run.
		if (twitterConsumerKey == null || twitterConsumerSecret == null) {
			Log.e(TAG, "ERROR: Consumer Key and Consumer Secret required!");

			setResult(TWITTER_LOGIN_RESULT_CODE_FAILURE);    // error in login
			finish();                                        // finish this activity (return to your class)
		}  
		
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setCancelable(true);
		mAlertDialog.setTitle(R.string.please_wait_title);
		View loadingView = getLayoutInflater().inflate(R.layout.view_loading, null);
		TextView messageTextView = (TextView) loadingView.findViewById(R.id.messageTextViewFromLoading);
		messageTextView.setText(getString(R.string.authenticating_your_app_message));
		mAlertDialog.setView(loadingView);
		mAlertDialog.show();
		
		 // Each page start restarts the 20 second timer, so only the latest page's timer is pending.
		 startClosingDialogTimer();
		// This webview is used to display twitter's login page (authentication UI)
		twitterLoginWebView = (WebView)findViewById(R.id.twitterLoginWebView);
		twitterLoginWebView.setBackgroundColor(Color.TRANSPARENT);

		
		// Set a custom web client to get call backs from WebView
		twitterLoginWebView.setWebViewClient(new WebViewClient()
		{
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the callback URL, which it cannot
				// display.
				boolean handleUrl = false;

				/*
				 * Twitter will redirect webview to a specific URL after login to give the app a callback.
				 * In this app, this redirectUrl is "x-demo-twitter://demotwitterlogin"
				 * 
				 * This "redirect url" takes you to a "web page" that we don't want to display..
				 * So 'intercept', the "redirect-url" here and just "consume it".
				 * */


				if (url.contains("x-demo-twitter://demotwitterlogin")) {

					/*
					 * CALLBACK METHOD !!
					 * 
					 * NOTE:
					 * After login twitter gives us a "request" and a "verifier"
					 * 
					 * This request and verifier are NOT a
					 * authtoken/secret. BUT would be used
					 * in the next request to get the authToken/Secret
					 * 
					 * */


					Uri uri = Uri.parse(url);

					// The token exchange runs on a background thread; this returns at once so the
					// WebView is not blocked.
					saveAccessTokenAndFinish(uri); 

					handleUrl = true;
				} 
				else 
				{
					// Any other page is loaded by the WebView itself
					handleUrl = false;
				}

				return handleUrl;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mAlertDialog!= null){
					mAlertDialog.cancel();
				}
				
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mAlertDialog!= null){
					     // Showing a dialog while the activity is finishing can fail because its
					     // window is going away, so it is only reshown while the activity is
					     // active.
					     if(!isFinishing()){
					    	 mAlertDialog.show();
					     }
					     startClosingDialogTimer();
				}
			}


		});

		// Start the auth
		Log.d(TAG,"Authorize....");

		askOAuth();
	}
	
	// Closes the activity if the loading dialog is still showing after 20 seconds
	private void startClosingDialogTimer()
	{
		countdownUIThread = new Runnable() {
			
			@Override
			public void run() {
				// 20 seconds after the latest page start, if the loading dialog is still up, the
				// activity closes and tells the caller to retry via the "reintentar" extra.
				if (closingTimer != null) {
					closingTimer.cancel();
				}
				closingTimer = new CountDownTimer(20000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
					}
					
					@Override
					public void onFinish() {
						if (mAlertDialog.isShowing()){
							mAlertDialog.dismiss();
							Intent returnIntent = new Intent();
							returnIntent.putExtra("reintentar", true);
					        setResult(RESULT_OK, returnIntent);        
					        finish();
						}
					}
				}.start();
				
			}
		};
		// This runs on the calling thread; CountDownTimer needs a Looper, which the UI thread has.
		countdownUIThread.run();
	}
	@Override
	public void onBackPressed() {

		Intent returnIntent = new Intent();
		Log.e("operacion cancelada" , "pulsado back");
		// "reintentar" false tells the caller the user cancelled, so no retry should follow.
		returnIntent.putExtra("reintentar", false);
        setResult(RESULT_OK, returnIntent);     
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( mAlertDialog != null) mAlertDialog.dismiss();
	}



	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		
		super.onResume();

	}
	/**
	 * Trades the oauth_verifier from the callback URL for an access token and stores it before
	 * closing the activity.
	 */
	private void saveAccessTokenAndFinish(final Uri uri)
	{
		// Exchange the verifier for ACCESS TOKENS on a background thread
		new Thread(new Runnable() {

					public void run() {

		String verifier = uri.getQueryParameter("oauth_verifier");

		try {

			// These AccessToken would be persisted in SharedPreferences..
			SharedPreferences sharedPrefs = getSharedPreferences("demo_twitter_oauth", Context.MODE_PRIVATE);
			// twitter and requestToken are static, set by askOAuth; this relies on askOAuth having
			// finished before the callback URL arrives.
			AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
			SharedPreferences.Editor e = sharedPrefs.edit();
			e.putString("demo_oauth_token", accessToken.getToken());
			e.putString("demo_oauth_token_secret", accessToken.getTokenSecret());
			// commit writes synchronously, which is acceptable here because this runs off the UI
			// thread.
			e.commit();
			Log.d(TAG,"TWITTER LOGIN SUCCESS ----TOKEN");
			Log.d(TAG,"TWITTER LOGIN SUCCESS ----TOKEN SECRET");

			// setResult is called from the background thread and then finish follows, so the
			// result is set before the activity closes.
			setResult(TWITTER_LOGIN_RESULT_CODE_SUCCESS);

		} catch (Exception e) {

			e.printStackTrace();
			if (e.getMessage() != null) 
				Log.e(TAG, e.getMessage());
			else 
				Log.e(TAG, "ERROR: Twitter callback failed");
			setResult(TWITTER_LOGIN_RESULT_CODE_FAILURE);    // error in login     

		}
		finish();   // Control now goes back to the calling activity
				}
			}).start();
		
	}
	
	/**
	 * Treats the user as logged in only when a token is stored; the secret is not checked.
	 */
	public static boolean isActive(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("demo_twitter_oauth", Context.MODE_PRIVATE);
	String token = sharedPrefs.getString("demo_oauth_token", null); 
	return (token != null); 
	}
	public static void logOutOfTwitter(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("demo_twitter_oauth", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPrefs.edit();
		// Storing null for a key removes it, so isActive then returns false.
		e.putString("demo_oauth_token", null);
		e.putString("demo_oauth_token_secret", null);
		e.commit();
	}	            
	public static String getAccessToken(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("demo_twitter_oauth", Context.MODE_PRIVATE);
		return	sharedPrefs.getString("demo_oauth_token", null); 
	}	            
	
	public static String getAccessTokenSecret(Context context){
		SharedPreferences sharedPrefs = context.getSharedPreferences("demo_twitter_oauth", Context.MODE_PRIVATE);
		return	sharedPrefs.getString("demo_oauth_token_secret", null); 
	}	 
	/**
	 * Builds the Twitter client from the resource keys and fetches a request token off the UI
	 * thread; the network call cannot run on the main thread.
	 */
	private void askOAuth() {
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(twitterConsumerKey);
		configurationBuilder.setOAuthConsumerSecret(twitterConsumerSecret);
		Configuration configuration = configurationBuilder.build();
		twitter = new TwitterFactory(configuration).getInstance();
		
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The callback URL given here must match the one shouldOverrideUrlLoading
					// looks for, or the login result is never caught.
					requestToken = twitter.getOAuthRequestToken("x-demo-twitter://demotwitterlogin");
				} catch (Exception e) {
					final String errorString = e.toString(); 
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mAlertDialog.cancel();
							Toast.makeText(LoginActivity.this, LoginActivity.this.getApplicationContext().getString(R.string.authentication_error_please_check_your_conectivity_and_try_again), Toast.LENGTH_SHORT).show();
							Log.e("error Oauth", errorString);
							finish();
						}
					});
					// Returns early so the WebView is never loaded with a null request token.
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// loadUrl must run on the UI thread because WebView may only be touched
						// from there.
						twitterLoginWebView.loadUrl(requestToken.getAuthenticationURL());
					}
				});
			}
		}).start();
	}

}
