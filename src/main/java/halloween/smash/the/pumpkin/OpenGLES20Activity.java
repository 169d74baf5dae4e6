package halloween.smash.the.pumpkin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import halloween.smash.the.pumpkin.tasks.AccessServerGETTask;
import halloween.smash.the.pumpkin.tasks.AccessServerPostTask;
import halloween.smash.the.pumpkin.tasks.OnTaskCompleted;
import halloween.smash.the.pumpkin.utils.StringUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

public class OpenGLES20Activity extends Activity implements
		OnTaskCompleted {
	private GLSurfaceView mGLView;
	public  float screenAspectRatio;
	private DisplayMetrics metrics;
	private Dialog mAlertDialog;
	EditText editTextUser;
	private String urlServer;
	private String urlServerDiario;
	private AdView mAdView;
	public boolean adHidden;
	AdRequest adRequest;
	String username="";
	SocialHelperMethods shm;
	private Handler handler;
	/** Whether the music was playing when the activity paused, so onResume goes on with it. */
	private boolean musicPlaying;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.e("on create","");
		urlServer=getString(R.string.url_server);
		urlServerDiario=getString(R.string.url_server_diario);
		shm=new SocialHelperMethods(this);
		// An intent carrying this flag shows a daily ranking right away. Without a player name it
		// shows the whole daily list; with one it shows that player's daily position with the shared
		// score.
		if(getIntent().getBooleanExtra("mostrarRankingDiario", false))//muestra el ranking diario si lo pide el intent
		{
			Log.e("mostrar diario1",""+getIntent().getBooleanExtra("mostrarRankingDiario", false));
			// The flag is cleared on the intent itself, so a recreated activity does not show the
			// ranking again.
			getIntent().removeExtra("mostrarRankingDiario");
			getIntent().putExtra("mostrarRankingDiario",false);
			Log.e("mostrar diario2",""+getIntent().getBooleanExtra("mostrarRankingDiario", false));
			Bundle bund=getIntent().getExtras();
			if(bund.getString("NombreUsuario")==null){
				showGlobalDailyRankingPosition();
			}
			else{
				showUserDailyRankingPosition(bund.getString("NombreUsuario"), bund.getInt("PuntosPartida")+"");
			}
			Log.i("--->","mostrar ranking diario "+ bund.getString("NombreUsuario")+" puntos "+bund.getInt("PuntosPartida"));
		}
		// The ad view must exist before it is added to the layout further down, so the layout and
		// banner are built here first.
		RelativeLayout layout = loadGoogleAd();//Esto para el anuncio de adMob
		showKeyhash();
		// This must be called before setContentView, which happens further down, or the window
		// feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//esto es para quitar la barra de título
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Log.e("ratio activity ",""+((float)width/(float)height));
		mGLView = new MyGLSurfaceView(this);

		// This is the width over height of the display, for example 1080/1920 = 0.5625.
		screenAspectRatio=((float) width / (float) height);

		RelativeLayout.LayoutParams adParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		layout.addView(mGLView);//superficie del juego
		layout.addView(mAdView,adParams);//anuncio de adMob en la parte inferior
		setContentView(layout);
		// This resets the tap timing of the beat track for a fresh start.
		MyGLSurfaceView.tapSongTime = 0;
		MyGLSurfaceView.tapSongTimeAnterior=0;

		// onDestroy finishes the shared player, so it is created again here only when the registry
		// holds none. It is started only if it is not already playing.
		if (MediaPlayerRegistry.player == null) {
			MediaPlayerRegistry.init(this, R.raw.metronomo125mono9_480);
		}
		if (MediaPlayerRegistry.player != null && !MediaPlayerRegistry.player.isPlaying()) {
			MediaPlayerRegistry.player.start();

		}


		// The handler is bound to the main thread because it is created in onCreate. The methods
		// that post through it must only run after this assignment.
		handler=new Handler();

	}
	@TargetApi(8)
	private void showKeyhash(){
		// This logs the Base64 SHA-1 digest of each signing certificate. "SHA" names SHA-1 in the
		// Java security providers. Failures are only printed.
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

			Log.i("keyhashes",""+info.signatures.length);
			for (Signature signature : info.signatures) {
				Log.i("keyhashwwwwwwwwwwwwwwwwwwwwes",""+info.signatures.length);
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				if (Build.VERSION.SDK_INT >= 8) Log.w("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * This posts from a background thread to the main-thread handler, so it can be called from off
	 * the UI thread, for example from the GL renderer. It acts only if the banner is currently
	 * hidden.
	 */
	public void restoreGoogleAd() {//restablece el anuncio después de haberse ocultado
		Runnable r=new Runnable() {
			public void run() {
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(adHidden){
							Log.e("_","restaurando ad");
							mAdView.setVisibility(View.VISIBLE);
							adHidden=false;
						}
					}});}};
					new Thread(r).start();

	}
	/**
	 * This is the same thread hop as restoreGoogleAd. It always sets GONE and marks the banner
	 * hidden.
	 */
	public void hydeGoogleAd() {//oculta el anuncio
		Runnable r=new Runnable() {
			public void run() {
				handler.post(new Runnable(){
					@Override
					public void run() {

						mAdView.setVisibility(View.GONE);
						adHidden=true;}});}};
						new Thread(r).start();
	}

	/**
	 * This runs showGlobalRankingPosition on the main thread through the handler, so callers on
	 * other threads can request it.
	 */
	public void showGlobalRankingFromNewThread() {

		Runnable r=new Runnable() {
			public void run() {
				handler.post(new Runnable(){
					@Override
					public void run() {
						showGlobalRankingPosition();
					}});}};
					new Thread(r).start();
	}



	private RelativeLayout loadGoogleAd(){//Method carga anuncio en la parte inferior pantalla
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(getString(R.string.admob_unit_Id));


		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
		return layout;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("request Code "+requestCode,"resultCode "+resultCode);
		if(data!=null){
			Log.e("reintentar? ",data.getBooleanExtra("reintentar", true)+"");
		}

		boolean reintentar = data != null ? data.getBooleanExtra("reintentar", true):true;

		// Request code 5 is the return from sharing on Twitter. A missing result intent counts as
		// a retry. The counter is reset to 0 by compartirTwitter, so checks at 0, 1, 2 and 3 pass,
		// giving at most four automatic retries.
		if(!SocialHelperMethods.twitterPosted  && reintentar && requestCode==5 && ListRankingActivity.reintentosTwitter<=3){ //requestCode 5: vuelta despues de compartir en twitter
			//esto se ejecutara si no se ha posteado el twitter y el contador de intentos no pasa de 3
			ListRankingActivity.reintentosTwitter++;//se incrementa un intento
			shm.compartirTwitter();//se vuelve a llamar al metodo de postear twitter
		}

	}

	/**
	 * This builds the end-of-game dialog on the main thread. It cannot be cancelled, so the player
	 * must choose OK or Cancel.
	 */
	public void finPartidaDialog(){//Method muestra el dialog de fin de partida
		new Thread(new Runnable() {//nuevo hilo que publica en el uiThread


			public void run() {
				handler.post(new Runnable(){
					@Override
					public void run() {
						mAlertDialog = new Dialog(OpenGLES20Activity.this, R.style.DialogFinPartidaTheme);
						View view=LayoutInflater.from(OpenGLES20Activity.this).inflate(R.layout.fin_partida_dialog, null);
						editTextUser=(EditText)view.findViewById(R.id.editNombreUsuario);
						mAlertDialog.setContentView(view);
						mAlertDialog.setCancelable(false);

						//Consigo el xml del Dialog y le aplico la fuente

						TextView tv = (TextView) view.findViewById(R.id.textView1);//Este textView se encuentra en el XML del Dialog
						Button okDialogButton = (Button) view.findViewById(R.id.buttonFinPartidaOk);//Button del layout Dialog
						Button cancelDialogButton = (Button) view.findViewById(R.id.buttonFinPartidaCancel);//Button del layout Dialog
						EditText editText=(EditText)view.findViewById(R.id.editNombreUsuario);

						// The font is loaded from the assets folder each time the dialog is built.
						Typeface myTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "blocked.ttf");//Creo un objeto Typeface al cual le paso el .ttf que hemos añadido a la carpeta Assets

						tv.setTypeface(myTypeface);			             //Y establezco la fuente almacenada en el Objeto Typeface al textView, al editText y a los botones del layout
						tv.setTextSize(24f);
						tv.setTextColor(Color.parseColor("#BDD631"));

						editText.setTypeface(myTypeface);
						editText.setTextSize(24f);
						editText.setTextColor(Color.parseColor("#BDD631"));

						okDialogButton.setTypeface(myTypeface);
						okDialogButton.setTextSize(24f);
						okDialogButton.setTextColor(Color.parseColor("#F26422"));

						cancelDialogButton.setTypeface(myTypeface);
						cancelDialogButton.setTextSize(24f);
						cancelDialogButton.setTextColor(Color.parseColor("#F26422"));





						mAlertDialog.show();}});}}).start();
	}

	public void shareDialog(){//Method muestra el dialog de selección de Social Network con el que compartir puntuación
		new Thread(new Runnable() {//nuevo hilo que publica en el uiThread


			public void run() {
				handler.post(new Runnable(){
					@Override
					public void run() {
						mAlertDialog = new Dialog(OpenGLES20Activity.this,R.style.DialogFinPartidaTheme);
						View view=LayoutInflater.from(OpenGLES20Activity.this).inflate(R.layout.share_social_dialog, null);//Consigo el xml del Dialog

						mAlertDialog.setContentView(view);
						mAlertDialog.show();}});}}).start();
	}

	public void compartirFacebook(View view){
		shm.compartirFacebook();
		if(mAlertDialog!=null && mAlertDialog.isShowing())
			mAlertDialog.dismiss();

	}

	//methods que realizan el post en  Social Networks

	public void compartirWhatsapp(View view){
		shm.compartirWhatsapp();
		if(mAlertDialog!=null && mAlertDialog.isShowing())
			mAlertDialog.dismiss();
	}

	public void compartirTwitter(View view){
		shm.compartirTwitter();
		// Resetting the counter gives the retries in onActivityResult a fresh budget for each
		// manual share.
		ListRankingActivity.reintentosTwitter=0;//se resetea el contador del twitter
		if(mAlertDialog!=null && mAlertDialog.isShowing())
			mAlertDialog.dismiss();

	}

	/**
	 * This returns null when the key has never been stored.
	 */
	private String readFromPrefs(String key){//method leer desde las Preferences
		return PreferenceManager.getDefaultSharedPreferences(this).getString(key, null);
	}

	public void storeToPrefs(String key,String value){//method escribir en las Preferences
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so the value is on disk before this returns.
		editor.commit();
	}

	/**
	 * Clearing the renderer flag lets the game continue after the dialog closes.
	 */
	public void buttonCancelDialog(View view){//Este method es para cuando se clicke en el botón cancelar del Dialog de Fin de Partida
		mAlertDialog.dismiss();
		((MyGLSurfaceView) mGLView).mRenderer.showingDialogFinPartida=false;
	}

	public void buttonUpdateRanking(View view){//Este method es para cuando se clicke en el botón ok del Dialog de Fin de Partida
		// An empty name keeps the dialog open. Only a non-empty name closes it and uploads the
		// score.
		if(editTextUser.length()< 1)
			Toast.makeText(this,"Por favor, introduce tu nombre",Toast.LENGTH_SHORT).show();
		else{
			mAlertDialog.dismiss();
			((MyGLSurfaceView) mGLView).mRenderer.showingDialogFinPartida=false;
			// The entered name is kept globally before the upload starts.
			Constants.userName=editTextUser.getText().toString();
			uploadRanking(editTextUser.getText().toString(),readFromPrefs("PuntosPartida"));
		}
	}

	/**
	 * The body is sent as name and points joined by "&~", for example "Ana&~120". Odd characters
	 * are stripped from the name first, and the stripped name is kept in username for the ranking
	 * lookup.
	 */
	private void uploadRanking(String user,String points){//Method para subir la puntuación al ranking


		AccessServerPostTask aspt= new AccessServerPostTask(this, this);
		//		nombre&~puntos
		String s=StringUtils.removeWeirdChars(user);
		username=s;
		String values=s+"&~"+points;
		Log.i("intentando subir","username->"+s+", puntos ->"+points);
		aspt.execute(urlServer,values);
	}

	@Override
	public void onTaskCompleted() {//Metodo para cuando la puntuación se haya subido al servidor
		if(mAlertDialog!=null && mAlertDialog.isShowing())
			mAlertDialog.dismiss();
		if(!isNetworkConnected()){
			Toast.makeText(this, "No se ha detectado conexión a Internet", Toast.LENGTH_LONG).show();		

		}

		if (editTextUser!=null ) {

			// Spaces become "+" so the name fits the query string, for example "Ana Lopez" becomes
			// "Ana+Lopez". The score is read back from preferences, not from the dialog. The ranking
			// is fetched on a new thread, so the screen does not wait for the server.
			new Thread(new Runnable() {
				public void run() {
					showUserGlobalRankingPosition(username.replaceAll(" ","+"), readFromPrefs("PuntosPartida"));
				}}).start();
		}
	}



	/**
	 * get() blocks the calling thread until the request finishes. A null points value makes
	 * parseInt throw, and that lands in the catch below, so no ranking screen opens.
	 */
	private void showUserGlobalRankingPosition(String username,String points) {
		AccessServerGETTask getTask= new AccessServerGETTask(this);
		getTask.execute(urlServer+"/fragment?points="+points+"&username="+username);
		try {
			String ranking=getTask.get();
			ArrayList<String> formattedRank= new ArrayList<String>();
			// StringTokenizer skips empty lines. Each remaining server line becomes one row,
			// prefixed with a tab.
			StringTokenizer st=new StringTokenizer(ranking, "\n");
			while (st.hasMoreElements()) {
				formattedRank.add("\t"+st.nextElement());
			}

			Intent intent = new Intent(this,ListRankingActivity.class);
			Bundle b=new Bundle();
			b.putStringArray("nombres", formattedRank.toArray(new String[formattedRank.size()]));//Nombres de la tabla
			b.putInt("PuntosPartida", Integer.parseInt(points));
			b.putString("NombreUsuario",username);

			intent.putExtras(b);

			mAlertDialog.dismiss();
			startActivityForResult(intent,1);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * This only checks that an active network exists, not that it can reach the server.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return true;
	}

	/**
	 * This shows the global ranking without the share button. The score comes from preferences,
	 * and is 0 before any game has stored "PuntosPartida".
	 */
	private void showGlobalRankingPosition() {
		if (isNetworkConnected()) {
			AccessServerGETTask getTask = new AccessServerGETTask(this);
			getTask.execute(urlServer);

			try {
				try {
					String ranking = getTask.get();
					ArrayList<String> formattedRank = new ArrayList<String>();
					StringTokenizer st = new StringTokenizer(ranking, "\n");
					while (st.hasMoreElements()) {
						formattedRank.add("\t" + st.nextElement());
					}

					Intent intent = new Intent(this, ListRankingActivity.class);
					Bundle b = new Bundle();
					b.putStringArray("nombres",
							formattedRank.toArray(new String[formattedRank
									.size()]));// / Nombres de
					// la tabla
					String puntos = readFromPrefs("PuntosPartida");
					b.putInt("PuntosPartida", puntos == null ? 0 : Integer.parseInt(puntos));
					b.putBoolean("share", false);// para indicar si hay que
					// mostrar el boton share o no
					b.putBoolean("diario", false);
					intent.putExtras(b);

					startActivityForResult(intent, 1);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "No se ha detectado conexión a Internet",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This matches showGlobalRankingPosition but queries the daily endpoint and marks the list as
	 * daily.
	 */
	public void showGlobalDailyRankingPosition() {
		if (isNetworkConnected()) {
			AccessServerGETTask getTask = new AccessServerGETTask(this);
			getTask.execute(urlServerDiario);
			try {
				try {
					String ranking = getTask.get();
					ArrayList<String> formattedRank = new ArrayList<String>();
					StringTokenizer st = new StringTokenizer(ranking, "\n");
					while (st.hasMoreElements()) {
						formattedRank.add("\t" + st.nextElement());
					}

					Intent intent = new Intent(this, ListRankingActivity.class);
					Bundle b = new Bundle();
					b.putStringArray("nombres",
							formattedRank.toArray(new String[formattedRank
									.size()]));// / Nombres de
					// la tabla
					String puntos = readFromPrefs("PuntosPartida");
					b.putInt("PuntosPartida", puntos == null ? 0 : Integer.parseInt(puntos));
					b.putBoolean("share", false);// para indicar si hay que
					// mostrar el boton share o no
					b.putBoolean("diario", true);
					intent.putExtras(b);

					startActivityForResult(intent, 1);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, getString(R.string.no_internet_connection_detected),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This opens the daily ranking around the given player and score, with sharing enabled. Any
	 * failure, including a non-numeric points value, is caught and only logged.
	 */
	public void showUserDailyRankingPosition(String username ,String points) {
		AccessServerGETTask getTask= new AccessServerGETTask(this);
		getTask.execute(urlServerDiario+"/fragment?points="+points+"&username="+username);
		try {
			String ranking=getTask.get();
			ArrayList<String> formattedRank= new ArrayList<String>();
			StringTokenizer st=new StringTokenizer(ranking, "\n");
			while (st.hasMoreElements()) {
				formattedRank.add("\t"+st.nextElement());
			}
			Intent intent = new Intent(this,ListRankingActivity.class);
			Bundle b=new Bundle();
			b.putStringArray("nombres", formattedRank.toArray(new String[formattedRank.size()]));//Nombres de la tabla
			b.putInt("PuntosPartida", Integer.parseInt(points));
			b.putBoolean("share", true);//para indicar si hay que mostrar el boton share o no
			b.putBoolean("diario", true);
			intent.putExtras(b);
			startActivityForResult(intent,1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendAnalyticsScreenView()
	{
		// Get tracker.
		Tracker t = ((SmashThePumpkinApplication) getApplication()).getTracker(SmashThePumpkinApplication.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);

		// Set screen name.
		t.setScreenName("Smash the pumpkings screen");
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();

		mGLView.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}
		// The music pauses while the activity is in the background and goes on in onResume.
		musicPlaying = MediaPlayerRegistry.player != null && MediaPlayerRegistry.player.isPlaying();
		MediaPlayerRegistry.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mGLView.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		if (musicPlaying) {
			MediaPlayerRegistry.player.start();
		}
		int availableResultValue = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		Log.i("Play services ",""+availableResultValue);
		// Analytics are sent only when Play services report success or only need an update.
		if(availableResultValue==com.google.android.gms.common.ConnectionResult.SUCCESS || availableResultValue==com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
			sendAnalyticsScreenView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("","descalibrando");
		//al salir reseteo calibration
		storeToPrefs("calibrated","false");
		// The shared music player is released when the activity is destroyed.
		MediaPlayerRegistry.finish();
		// The banner is torn down after the activity's own destroy.
		if (mAdView != null) {
			mAdView.removeAllViews();
			mAdView.destroy();
		}
	}
}
