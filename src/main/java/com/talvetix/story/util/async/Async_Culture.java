/*
 * Fetches a JSON story by GET on a worker thread, parses it when its check passes, and on the main
 * thread stores it in the application before the base class reports the outcome; the parsed item
 * passes between threads through a field.
 */
package com.talvetix.story.util.async;

import android.content.Context;

import com.talvetix.story.data.Item_Story;
import com.talvetix.story.util.parser.JsonLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class Async_Culture extends Async_Base {
	
	private Item_Story mItem;

	public Async_Culture(Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String strUrl = params[0];
		
		// Turns off connection reuse for every HttpURLConnection in the process, not only this
		// one.
		System.setProperty("http.keepAlive", "false");
		
		HttpURLConnection conn = null;
		
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setReadTimeout(WAITING_TIME);
			conn.setConnectTimeout(WAITING_TIME);
			// Redirects are not followed, so a 3xx reply is not HTTP_OK and ends as FAILED.
			conn.setInstanceFollowRedirects(false);
			conn.connect();

			
			if(conn.getResponseCode() ==  HttpURLConnection.HTTP_OK){
				
				InputStream is = conn.getInputStream();
				
				String json_str = inputStreamToString(is);
								
				JSONObject json_obj = new JSONObject(json_str);
				// A failed check still returns SUCCEEDED but leaves mItem null, so nothing is
				// stored.
				if(JsonLoader.parseCheckData(json_obj) == true){
					mItem = JsonLoader.parseStoryData(json_obj);
				}
				return SUCCEEDED;
			}
			
		} catch (MalformedURLException e) {
		} catch (ProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return FAILED;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Stored before super runs so the listener already sees the new item in the application.
		if(result == SUCCEEDED && mItem != null){
			mApp.setItem_Culture(mItem);
			mApp.addItems_Historical(mItem.getItems_Spot());
		}
		super.onPostExecute(result);
	}
}
