/*
 * Fetches a URL with an HTTP GET on a background thread and hands back the body as text.
 */
package halloween.smash.the.pumpkin.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Runs a GET of params[0] and returns the reply text with its lines kept apart by "\n", or "" when
 * the request fails; callers read it with get().
 */
public class AccessServerGETTask extends AsyncTask<String, Void, String> {

    Context context;
    String result = "";

    public AccessServerGETTask(Context activityContext) {
        this.context = activityContext;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Log.i("AccessServerGETTask url ", params[0]);

            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Requests use HTTP/1.1.
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            HttpGet httpget = new HttpGet(params[0]);
            httpget.setHeader("Accept", "text/plain");
            HttpResponse response = httpclient.execute(httpget);

            StringWriter logString = new StringWriter();
            // Decodes the body as UTF-8 whatever the server declares. readLine drops each line
            // ending, so every line, the last included, gets a "\n" put back.
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                logString.append(line).append("\n");
            }
            br.close();
            httpclient.getConnectionManager().shutdown();
            // result is set only after the whole body has been read, so an exception part way
            // through returns the initial value.
            result = logString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
