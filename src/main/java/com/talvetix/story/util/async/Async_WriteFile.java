/*
 * Downloads a JSON document by GET from the URL given as the first task parameter, checks it with
 * JsonLoader, and saves its bytes under the given file name. The work runs in this order:
 * doInBackground reads the stored version for the file from the config database, fetches and
 * parses the body, and keeps the bytes and the new version in fields. onPostExecute then records
 * that version in the database, but only when the result is true. With the assets flag set,
 * CommonUtil.fileWriteAssets is called first, before any network step.
 */
package com.talvetix.story.util.async;

import android.content.Context;
import android.util.Log;

import com.talvetix.story.util.parser.JsonLoader;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.dbhelper.DBHelper_Config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class Async_WriteFile extends Async_Base {
    private boolean isAssets = false;
    /**
     * Field initializers run after super(ctx) returns, so mContext is already set here.
     */
    private DBHelper_Config mDBHelper_Config = new DBHelper_Config(mContext);
    private byte[] mFileByte;
    private String mFileName;
    private String mVersion;
    private long mTime;

    public Async_WriteFile(Context ctx, String FileName, boolean isAss) {
        super(ctx);
        mFileName = FileName;
        mTime = System.currentTimeMillis();
        isAssets = isAss;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (isAssets)   CommonUtil.fileWriteAssets(mContext, mFileName);

        HttpURLConnection conn = null;
        String address = params[0];

        // Turns off HTTP keep-alive for the whole process, so each request opens a fresh
        // connection.
        System.setProperty("http.keepAlive", "false");
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // A read or connect that takes longer than 1500 ms throws an IOException, which the
            // catch below turns into false.
            conn.setReadTimeout(1500);
            conn.setConnectTimeout(1500);
            conn.setInstanceFollowRedirects(false);//don't follow redirects

            conn.connect();

            int responseCode = conn.getResponseCode();
            // Redirects are not followed, so a 3xx status fails here like any other non-200
            // status; the finally block still disconnects.
            if (responseCode != HttpURLConnection.HTTP_OK)   return false;


            // The config key is the file name with ".json" removed, so "road.json" becomes "road".
            String tempFileName = mFileName.replace(".json", "");
            mDBHelper_Config.openRead();
            // When no version is stored, the smallest positive double is passed as the old
            // version.
            String tempVer = mDBHelper_Config.getConfig(tempFileName) != null ?
                    mDBHelper_Config.getConfig(tempFileName) : Double.toString(Double.MIN_VALUE);
            mDBHelper_Config.closeRead();

            String mParseStr = inputStreamToString(conn.getInputStream());

            JSONObject mJSObj = new JSONObject(mParseStr);
            if (JsonLoader.parseCheckData(mJSObj)) {
                mFileByte = mParseStr.getBytes();
                mVersion = JsonLoader.parseCheckVersion(mJSObj);

                boolean isNewVer = JsonLoader.parseCheckData(mJSObj, tempVer);
                // road files are always written; other files only when the version check passes
                if (!mFileName.contains("road") && !isNewVer) {
                    return true;
                }
            } else {
                if (mFileName.contains("road"))     Log.e("YJ", "--- Road> false");
                return false;
            }
        } catch (MalformedURLException e) {
            Log.e("YJ", "1--- > " + e.getLocalizedMessage());
            return false;
        } catch (ProtocolException e) {
            Log.e("YJ", "2--- > " + e.getLocalizedMessage());
            return false;
        } catch (IOException e) {
            Log.e("YJ", "3--- > " + e.getLocalizedMessage());
            return false;
        } catch (Exception e) {
            Log.e("YJ", "4--- > " + e.getLocalizedMessage());
            return false;
        } finally {
            if (conn != null) {   conn.disconnect();  }
        }

        // Reached only after the data check passes and the file is either a road file or has a new
        // version.
        boolean bln = CommonUtil.fileWriteByte(mContext, mFileName, mFileByte);
        if (mFileName.contains("road"))
            Log.e("YJ", "isSuccess : " + mFileByte.length);
        return bln;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            String tempFileName = mFileName.replace(".json", "");

            mDBHelper_Config.openRead();
            // mVersion was set in doInBackground, which finishes before this method runs.
            mDBHelper_Config.setConfig(tempFileName, mVersion);
            mDBHelper_Config.closeRead();
        }
        // Both messages are set to the file name before the base class handles the result.
        msgSucceeded = msgFailed = mFileName;
        super.onPostExecute(result);
    }

    private boolean returnDelayed(boolean bln) {
        while (true) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mTime >= 1500)    break;
        }
        return bln;
    }
}
