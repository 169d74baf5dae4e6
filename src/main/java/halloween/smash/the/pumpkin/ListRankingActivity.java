/*
 * Shows a ranking list, taken from the "nombres" string array in the launching intent, in portrait
 * mode with buttons to go back, to ask for the daily ranking, and to open a share dialog. The
 * daily button stores showDailyRanking=true in the default shared preferences and then finishes,
 * leaving the previous screen to act on that flag. The Facebook, Twitter and WhatsApp handlers,
 * which take a View, pass the work to SocialHelperMethods and close the share dialog. A Twitter
 * result with request code 5 starts another attempt until a static counter passes 3. Dialogs are
 * kept in fields so that later callbacks can dismiss them.
 */
package halloween.smash.the.pumpkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class ListRankingActivity extends ListActivity {

	CustomListAdapter adapter;
	private AlertDialog mAlertDialog;
	ProgressDialog progressDialog;
	private Context context;
	SocialHelperMethods shm;
	static int reintentosTwitter = 0;
	Handler timeoutHandler;

	Dialog lAlertDialog;
	Dialog postedTwitterDialog;
	String tweet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Precondition: the intent must carry extras, because getStringArray is called on this
		// bundle without a null check.
		Bundle bundle = this.getIntent().getExtras();

		setContentView(R.layout.list_ranking);

		context = this;

		// Only shows a warning; the screen is still built when offline.
		if (!isNetworkConnected()) {
			Toast.makeText(context, "No Internet connection detected", Toast.LENGTH_LONG)
					.show();
		}
		
		shm = new SocialHelperMethods(this);
		
		// Arrays.asList gives a fixed-size list backed by the array, and the adapter reads it by
		// position.
		String[] nombres = bundle.getStringArray("nombres");
		// creamos el adaptador
		adapter = new CustomListAdapter(this, R.layout.columna_usuario, Arrays.asList(nombres));
		//we add the adapter to the ListView
		setListAdapter(adapter); 
		getListView();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// rankingTitle
		TextView tvRanking = (TextView) findViewById(R.id.rankingTitle);
		formatTextView(tvRanking, "blocked.ttf", 44, "#BDD631");

		int fontSize = 23;

		
		Log.e("idioma" + "AAAAAAAAAAAAAAAAAAAAAA", Locale.getDefault().getDisplayLanguage());
		
        if(Locale.getDefault().getDisplayLanguage().equals("español")){
        	fontSize = 23;
        }

		Button botonBack = (Button) findViewById(R.id.buttonVolver);
		botonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		setButtonSizeFont(botonBack, "blocked.ttf", fontSize);

		Button buttonDiario = (Button) findViewById(R.id.buttonDiario);

		setButtonSizeFont(buttonDiario, "blocked.ttf", fontSize);

		// A missing diario extra reads as false, so the button is shown and wired up. When the
		// extra is true, the button is removed from the layout.
		if (!getIntent().getExtras().getBoolean("diario")) {

			buttonDiario.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					storeToPrefs("showDailyRanking", "true");
					goBack();
				}
			});
			
		} else {
			buttonDiario.setVisibility(View.GONE);
		}

		Button botonShare = (Button) findViewById(R.id.buttonShare);

		 
		 botonShare.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
		 // mostrar un dialog con las opciones 
			 shareSocial();
		 }
		 });
		 
		setButtonSizeFont(botonShare, "blocked.ttf", fontSize);
	}

	/**
	 * Formats the current date as a two-digit day followed by the full month name, using a Spanish
	 * locale.
	 */
	private String getFecha() {
		Calendar cal = Calendar.getInstance();
		cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", new Locale(
				"es", "ES"));
		return sdf.format(cal.getTime());
	}

	public void setButtonSizeFont(Button tv, String font, int size) {
		Typeface typeFace = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), font);
		tv.setTypeface(typeFace);
		tv.setTextSize(size);
	}	

	/**
	 * commit writes synchronously and returns a success flag, which is ignored here.
	 */
	public void storeToPrefs(String key, String value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void goBack() {
		finish();
	}

	/**
	 * Treats any non-null active network info as connected and returns false only when none is
	 * reported.
	 */
	private boolean isNetworkConnected() {
		  ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		  NetworkInfo ni = cm.getActiveNetworkInfo();
		  if (ni == null) {
		   
		   return false;
		  }
		  
		  return true;
		 }
	
	/**
	 * Builds a new Dialog on each call and stores it in lAlertDialog, which the share handlers and
	 * the Twitter callbacks later dismiss.
	 */
	public void shareSocial() {
		
		lAlertDialog = new Dialog(this,R.style.DialogFinPartidaTheme);
		
		 LayoutInflater adbInflater = LayoutInflater.from(this);
			View dialogLayout = adbInflater.inflate(R.layout.share_social_dialog, null);
			
			ImageView fondoShareSocialImage = (ImageView)dialogLayout.findViewById(R.id.fondoShareSocialImage);
			
			lAlertDialog.setContentView(dialogLayout);
			lAlertDialog.show();
	}

	public void compartirFacebook(View view) {
		shm.compartirFacebook();
		if(lAlertDialog != null)
			if(lAlertDialog.isShowing())
				lAlertDialog.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("request Code " + requestCode,"resultCode " + resultCode);
		if(data != null)
			Log.e("reintentar? ",""+data.getBooleanExtra("reintentar", true));
		boolean reintentar = true;
		if(data!= null && data.getBooleanExtra("reintentar", true) == false)
			reintentar = false;
		
		if(!SocialHelperMethods.twitterPosted && reintentar && requestCode == 5 && reintentosTwitter <= 3){ // twitter request
			shm.compartirTwitter();
			reintentosTwitter++;
			if(lAlertDialog != null)
				if(lAlertDialog.isShowing())
					lAlertDialog.dismiss();
		}
	}
	
	/**
	 * Resets the shared retry counter so that each share the user starts gets the full retry
	 * budget, and saves the share message for the success dialog.
	 */
	public void compartirTwitter(View v) {
		reintentosTwitter = 0;
		tweet = Constants.MESSAGE_SHARE;
		shm.compartirTwitter();
		if(lAlertDialog != null)
			if(lAlertDialog.isShowing())
				lAlertDialog.dismiss();
	}
	
	public void compartirWhatsapp(View view) {
		shm.compartirWhatsapp();
		if(lAlertDialog != null)
			if(lAlertDialog.isShowing())
				lAlertDialog.dismiss();
	}

	
	/**
	 * Only assigns a Handler to timeoutHandler. The success dialog is built when a message reaches
	 * that handler, so postedTwitterDialog must already be assigned by then.
	 */
	private void mostrarTwitterDialog() {
		timeoutHandler = new Handler() {
			public void handleMessage(Message msg) {
				// dialog para cuando se envía el tweet correctamente 
				LayoutInflater adbInflater = LayoutInflater.from(ListRankingActivity.this);
				View dialogLayout = adbInflater.inflate(R.layout.shared_twitter_dialog, null);
				
				dialogLayout.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
						 
						 if(postedTwitterDialog != null){
								if(postedTwitterDialog.isShowing()){
									postedTwitterDialog.dismiss();
									lAlertDialog.dismiss();
								}
							}
					 }
					});
				
				TextView post = (TextView) dialogLayout.findViewById(R.id.twitterTextView1);

				// Precondition: tweet must contain a period. With none, indexOf returns -1 and
				// substring throws StringIndexOutOfBoundsException. For example, "Scored 10. Play"
				// displays "Scored 10".
				post.setText(tweet.substring(0, tweet.indexOf(".")));
				
				formatTextView(post, "blocked.ttf",16, "#003333");
				
				postedTwitterDialog.setContentView(dialogLayout);	
				if(postedTwitterDialog != null){
					// Dismissing before showing keeps a single visible instance, and the display
					// timer starts again on each message.
					if(postedTwitterDialog.isShowing())
						postedTwitterDialog.dismiss();
					
						
				
					postedTwitterDialog.show();	
					timerDelayRemoveDialog(10000, postedTwitterDialog);
				}

			}
			
			// The new Handler binds to the calling thread's looper. After time milliseconds it
			// dismisses both the given dialog and the share dialog.
			public void timerDelayRemoveDialog(long time, final Dialog d){
				  new Handler().postDelayed(new Runnable(){
				      public void run() {
				          d.dismiss();
				          lAlertDialog.dismiss();
				      }
				   }, time); 
				}
		};

	}
	
    /**
     * color must be in a format Color.parseColor accepts, such as "#RRGGBB"; otherwise that call
     * throws IllegalArgumentException.
     */
    public void formatTextView(TextView tv, String font, int size, String color){
	    Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(),font);
	    tv.setTypeface(typeFace);
	    tv.setTextSize(size);
	    tv.setTextColor(Color.parseColor(color));
	} 
    
    /**
     * Finishes this screen, then starts OpenGLES20Activity with FLAG_ACTIVITY_CLEAR_TOP and
     * EXIT=true. If that activity already exists in the task, it comes to the top with the
     * activities above it cleared, and it receives the flag.
     */
    public void exitApp() {

		finish();

		Intent intent = new Intent(this, OpenGLES20Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		startActivity(intent);

	}
    
    @Override
    public void onStop(){
    	super.onStop();
    	if(progressDialog != null)
    	progressDialog.dismiss();
    }

    
}
