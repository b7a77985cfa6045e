/*
 * Checks a version endpoint with 1.5-second timeouts and compares the reply against the app
 * version stored in the config database under "AppVersion". If JsonLoader.parseCheckData accepts
 * the reply, the stored version decides the result and parseCheckVersion's value goes into
 * msgSucceeded. Every return in doInBackground goes through returnDelayed. That method holds the
 * result until 1500 ms after the task object was created.
 */
package com.talvetix.story.util.async;

import android.content.Context;

import com.talvetix.story.util.parser.JsonLoader;
import com.talvetix.utils.dbhelper.DBHelper_Config;
import com.talvetix.utils.logger.WitchesLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import org.json.JSONObject;

public class Async_VersionCheck extends Async_Base {

    private DBHelper_Config mDBHelper_Config;
    /**
     * Recorded in the constructor, so the 1.5-second floor counts from creation, not from when the
     * task starts executing.
     */
    private long mTime;

    public Async_VersionCheck(Context context) {
        super(context);

        mDBHelper_Config = new DBHelper_Config(mContext);
        mTime = System.currentTimeMillis();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String URL = params[0];

        System.setProperty("http.keepAlive", "false");
        HttpURLConnection connection = null;

        try {
            java.net.URL finalURL = new java.net.URL(URL);
            connection = (HttpURLConnection) finalURL.openConnection();

            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setReadTimeout(1500);
            connection.setConnectTimeout(1500);
            connection.setInstanceFollowRedirects(false);

            connection.connect();
            int responseCode = connection.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK){
                // Default used when no version is stored: Double.toString(Double.MIN_VALUE), which
                // is "4.9E-324".
                String thisVersion = Double.toString(Double.MIN_VALUE);

                mDBHelper_Config.openRead();
                // getConfig is called twice: once to test for null and once to read the value.
                if(mDBHelper_Config.getConfig("AppVersion") != null){
                    thisVersion = mDBHelper_Config.getConfig("AppVersion");
                }
                mDBHelper_Config.closeRead();
                WitchesLog.E(thisVersion);

                InputStream inputStream = connection.getInputStream();
                String result = inputStreamToString(inputStream);

                JSONObject jsonObject = new JSONObject(result);
                boolean isServerActivity = false;
                if(JsonLoader.parseCheckData(jsonObject)) {
                    // The second parseCheckData overload is only consulted after the one-argument
                    // check passes. It receives the stored version string.
                    isServerActivity = JsonLoader.parseCheckData(jsonObject, thisVersion);
                    msgSucceeded = JsonLoader.parseCheckVersion(jsonObject);
                }else{
                    isServerActivity = false;
                    // On a rejected reply, msgSucceeded gets the same "4.9E-324" placeholder used
                    // as the default version.
                    msgSucceeded = Double.toString(Double.MIN_VALUE);
                }

                return returnDelayed(isServerActivity);
            }
            else{
                return returnDelayed(false);
            }
        }catch (MalformedURLException e){
            return returnDelayed(false);
        }catch (ProtocolException e){
            return returnDelayed(false);
        }catch (IOException e){
            return returnDelayed(false);
        }catch (Exception e){
            return returnDelayed(false);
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

    // Busy-waits until at least 1.5 seconds have passed since creation
    private boolean returnDelayed(boolean aIsSucceeded){
        while(true) {
            // Example: created at t=0 and finished at t=400 ms, the loop spins about 1100 ms on
            // the background thread. If 1500 ms have already passed, it returns at once.
            if(System.currentTimeMillis() - mTime < 1500) {
                continue;
            }
            break;
        }
        return aIsSucceeded;
    }
}
