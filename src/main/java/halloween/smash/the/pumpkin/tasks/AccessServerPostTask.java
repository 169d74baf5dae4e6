/*
 * Sends a text body as an HTTP POST on a background thread and collects the reply as a string,
 * while a progress dialog covers the screen. The first parameter is the URL and the second the
 * body. AsyncTask runs onPreExecute on the UI thread before doInBackground, so the dialog already
 * exists when the background work touches it. onPostExecute then dismisses the dialog and tells
 * the listener the task ended.
 */
package halloween.smash.the.pumpkin.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

public class AccessServerPostTask extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private OnTaskCompleted listener;
    /**
     * Returned by doInBackground; it stays empty unless the whole reply body is read.
     */
    String result = "";

    public AccessServerPostTask(Context activityContext , OnTaskCompleted listener) {
        this.context = activityContext;
        this.listener = listener;

    }
    @Override
    protected String doInBackground(String... params) {
        // progressDialog is non-null here only because onPreExecute has already run.
        progressDialog.getProgress();
        try {
            Log.i("AccessServerPostTask url ",  params[0]);
            Log.i("AccessServerPostTask prefs ", params[1]);

            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            System.out.println("--->>> " + "http://" + params[0]);
            HttpPost httppost = new HttpPost(params[0]);

            httppost.setHeader("Content-Type", "text/plain");
            httppost.setHeader("Accept", "text/plain");

            StringEntity entityAux = null;
            try {
                // The body is encoded as UTF-8 and labelled text/plain to match the request
                // headers.
                entityAux = new StringEntity(params[1], HTTP.UTF_8);
                entityAux.setContentType("text/plain");
                System.out.println("Entity --->>> " + params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            httppost.setEntity(entityAux);
            HttpResponse response = null;
            try {
                System.out.println("httppost " + httppost.getURI().toString());
                response = httpclient.execute(httppost);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            response.getEntity();

            StringWriter logString = new StringWriter();


            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                // Lines are joined with no separator, so a reply of "a\nb" becomes "ab".
                while ((line = br.readLine()) != null) {
                    logString.append(line);
                }
                br.close();
                result = logString.toString();

            } catch (IllegalStateException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Releases the client's connections once the reply has been read.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {

        }

        // The string reaches onPostExecute as result2, which does not pass it to the listener.
        return result;
    }

    @Override
    protected void onPostExecute(String result2) {
        progressDialog.dismiss();
        // The listener is called only after the dialog is dismissed.
        listener.onTaskCompleted();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Updating Ranking...");
        progressDialog.show();
        Log.e("Pre execute post","POST");
    }
}
