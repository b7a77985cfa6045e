/*
 * Fetches a JSON document over HTTP on a background thread and reports whether its check data
 * passes. doInBackground opens a GET connection with 1.5-second connect and read timeouts and
 * parses the body with JsonLoader. Only when parseCheckData returns true does it also store
 * parseCheckURL's result in the inherited msgSucceeded field. Any non-200 status or any exception
 * yields false.
 */
package com.talvetix.story.util.async;

import android.content.Context;

import com.talvetix.story.util.parser.JsonLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class Async_PopupCheck extends Async_Base {

    public Async_PopupCheck(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean msgs = true;

        // Keep-alive is switched off for the whole process, so this and later HttpURLConnection
        // requests do not reuse pooled sockets.
        System.setProperty("http.keepAlive", "false");
        HttpURLConnection uc = null;
        try {
            URL url = new URL("http://appdata.example/2015/talvetix/poll/poll.json");

            uc = (HttpURLConnection)url.openConnection();

            uc.setRequestMethod("GET");
            uc.setDoInput(true);
            uc.setReadTimeout(1500);
            uc.setConnectTimeout(1500);
            // Redirects are not followed, so a 3xx reply counts as a non-200 status and the check
            // returns false.
            uc.setInstanceFollowRedirects(false);
            uc.connect();

            if(uc.getResponseCode() != HttpURLConnection.HTTP_OK) {
                msgs = false;
            } else {
                double t = Double.MIN_VALUE;
                String s = Double.toString(t);
                InputStream inputstream = uc.getInputStream();
                s = inputStreamToString(inputstream);

                JSONObject json = new JSONObject(s);
                msgs = JsonLoader.parseCheckData(json);

                if(msgs == true) {
                    msgSucceeded = JsonLoader.parseCheckURL(json);
                }
            }
        } catch(MalformedURLException e) {
            msgs = false;
        } catch (ProtocolException e) {
            msgs = false;
        } catch (IOException e) {
            msgs = false;
        } catch(Exception e) {
            msgs = false;
        } finally {
            // Disconnect runs on both the success and the failure paths, once the connection
            // object exists.
            if(uc != null) uc.disconnect();
        }
        return msgs;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
