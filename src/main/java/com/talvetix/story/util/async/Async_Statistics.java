/*
 * Sends a GET to the URL given as the first argument and, on HTTP 200, parses the body as JSON and
 * returns the result of JsonLoader.parseCheckData. A non-200 reply returns true, while any
 * exception returns false. onPreExecute turns off the progress dialog, error dialog and error
 * toast flags, so the request runs without those. The connection is disconnected in finally on
 * every path.
 */
package com.talvetix.story.util.async;

import android.content.Context;

import com.talvetix.story.util.parser.JsonLoader;
import com.talvetix.utils.logger.WitchesLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import org.json.JSONObject;

public class Async_Statistics extends Async_Base {

    public Async_Statistics(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        // The three flags are set before super.onPreExecute() runs, not after.
        setVisibleProgressDialog(false);
        setVisibleErrorDialog(false);
        setVisibleErrorToast(false);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String URL = params[0];

        // This property applies to the whole process, so it also stops connection reuse for every
        // later HttpURLConnection, not just this one.
        System.setProperty("http.keepAlive", "false");
        HttpURLConnection connection = null;

        WitchesLog.E(URL);

        try {
            java.net.URL finalURL = new java.net.URL(URL);
            connection = (HttpURLConnection) finalURL.openConnection();

            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setReadTimeout(3000);
            connection.setConnectTimeout(3000);
            // With redirects off, a 3xx reply is not followed and falls into the non-200 branch,
            // which returns true.
            connection.setInstanceFollowRedirects(false);

            connection.connect();
            int responseCode = connection.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK){
                InputStream inputStream = connection.getInputStream();
                String result = inputStreamToString(inputStream);

                JSONObject jsonObject = new JSONObject(result);
                boolean isChecked = JsonLoader.parseCheckData(jsonObject);
                WitchesLog.E(result);
                return isChecked;
            }
            else{
                // Any non-200 status counts as true here, unlike a failure to connect or parse,
                // which returns false.
                return true;
            }
        }catch (MalformedURLException e){
            return false;
        }catch (ProtocolException e){
            return false;
        }catch (IOException e){
            return false;
        }catch (Exception e){
            return false;
        }
        finally {
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
