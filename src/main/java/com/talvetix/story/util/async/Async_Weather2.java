/*
 * Fetches weather readings as JSON from a fixed URL, copies each category/value pair into an
 * Item_WeatherToday, logs every field and shows the T1H value as a toast. doInBackground opens the
 * GET connection, reads the body through inputStreamToString and passes the parsed object to
 * parseWeatherTodayData. That method walks response.data.contents and calls parseItemWeatherToday
 * once for each entry. mResultMessage and mToastText carry the outcome from doInBackground to
 * onPostExecute, which reads them once the request is done.
 */
package com.talvetix.story.util.async;

import android.content.Context;
import android.widget.Toast;

import com.talvetix.utils.logger.WitchesLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Async_Weather2 extends Async_Base {
	/**
	 * Set only by parseWeatherTodayData when it reaches its end, so it stays "" after an error
	 * reply, a JSON failure or a non-200 status.
	 */
	private String mResultMessage = "";
	/**
	 * Stays null unless a 200 reply was parsed into an item. If no T1H entry arrived, it holds the
	 * item's default "", and an empty toast is shown.
	 */
	private String mToastText = null;
	
	public Async_Weather2(Context context){
		super(context);
	}
	
	/*
	 * 날씨 > 현재 날씨 Parsing ( JSON )
	 * */
	@Override
	protected Boolean doInBackground(String... params) {
		// The URL is fixed, so the params passed to doInBackground are never read.
		String url = "http://weather.example/dagreen/jsonOut/envInfo/kmaToday?dong=%ED%92%8D%EC%95%94%EB%8F%99"; 
		
		// This is a process-wide system property, so it turns keep-alive off for every later
		// HttpURLConnection in the app, not only this one.
		System.setProperty("http.keepAlive", "false");
		
		HttpURLConnection con = null;
		
		try {
			con = (HttpURLConnection)(new URL(url)).openConnection();
			con.setRequestMethod("GET");		// HTTP 메소드 지정, DEFAULT = GET
			con.setDoInput(true);
			con.setReadTimeout(3000);			// reading 타임아웃, DEFAULT = 0
			con.setConnectTimeout(3000);		// CONN 타임아웃, DEFAULT = 0
			// With redirects off, a 3xx reply reaches the status check below and returns false.
			con.setInstanceFollowRedirects(false);	// http 자동 redirection 설정

			con.connect();

			// Get response data.
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
				// Only a 200 reply is parsed. Any other status returns false with nothing read.
				String responseText = inputStreamToString(con.getInputStream());
				// A body that is empty or not a JSON object throws here and ends in the generic
				// catch with false; inputStreamToString returns "" on a read error, so that case
				// fails here too.
				JSONObject jsonObj = new JSONObject(responseText);
				// This is null after a JSONException or an error reply. The getter calls below then throw, and the
				// generic catch turns that into false.
				Item_WeatherToday item = parseWeatherTodayData(jsonObj);
				WitchesLog.E("ITEM LGT == " + item.getLgt());
				WitchesLog.E("ITEM PTY == " + item.getPty());
				WitchesLog.E("ITEM REH == " + item.getReh());
				WitchesLog.E("ITEM RN1 == " + item.getRn1());
				WitchesLog.E("ITEM SKY == " + item.getSky());
				WitchesLog.E("ITEM T1H == " + item.getT1h());
				WitchesLog.E("ITEM UUU == " + item.getUuu());
				WitchesLog.E("ITEM VEC == " + item.getVec());
				WitchesLog.E("ITEM VVV == " + item.getVvv());
				WitchesLog.E("ITEM WSD == " + item.getWsd());
				// Only the temperature string leaves this method; the other fields are logged and
				// then dropped.
				mToastText = item.getT1h();
			} else {
				return false;
			}
		} catch (MalformedURLException ex) {
			return false;
		} catch (ProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			// The finally block runs on success and on every return false, so the connection is
			// always released.
			if (con != null) {
				con.disconnect();
			}
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(result){
			msgSucceeded = mResultMessage;
			if(mToastText != null) Toast.makeText(mContext, mToastText, Toast.LENGTH_SHORT).show();
		} else {
			msgFailed = mResultMessage;
		}
	}

	@Override
	protected void onPreExecute() {
	}
	
	/**
	 * Example:
	 * {"response":{"message":"ok","data":{"contents":[{"category":"T1H","obsrValue":"21.3"}]}}}
	 * gives an item with t1h "21.3" and sets mResultMessage to "ok". A missing "response", "data"
	 * or "contents" key is not an error: the item comes back with all fields "".
	 */
	public Item_WeatherToday parseWeatherTodayData(JSONObject jsonObj){
		String resultMessage = "";	// 결과메세지.
		Item_WeatherToday item = new Item_WeatherToday();

		JSONObject response 	= null;
		JSONObject data 		= null;
		JSONArray contents 		= null;
		JSONObject objTemp 		= null;
		int tempCount = 0;

		try {
			if(jsonObj.has("response"))
				response = jsonObj.getJSONObject("response");

			if(response != null){
				// error
				if(response.has("error")){
					// A true value returns null. The call throws when "error" is not a boolean.
					if(response.getBoolean("error")) return null;
				}
				// message
				if(response.has("message")){
					resultMessage = response.getString("message");
				}
				if(response.has("data")){
					// "data" must be an object and "contents" an array; otherwise getJSONObject or
					// getJSONArray throws and the method returns null.
					data = response.getJSONObject("data");
					
					if(data.has("contents")){
						contents = data.getJSONArray("contents");
						tempCount = contents.length();
						if(tempCount > 0){
							// Entries are applied in array order, so if a category appears twice,
							// the later value wins.
							for(int i = 0 ; i < tempCount ; ++i) {
								objTemp = contents.getJSONObject(i);
								parseItemWeatherToday(item, objTemp);
							}
						}
					}
				}
			}			
		} catch(JSONException e) {
			System.out.println("JSONException parseWeatherData");
			return null;
		}
		
		mResultMessage = resultMessage;
		
		return item;
	}
	
	/**
	 * On a JSONException, whatever was read before it is kept. For example, a category read
	 * followed by a failed obsrValue leaves the value "", and the blank check below drops the
	 * entry. Categories other than the ten listed are ignored.
	 */
	private void parseItemWeatherToday(Item_WeatherToday item, JSONObject objCurrent) {
		String category, obsrValue;
		
		category = "";
		obsrValue = "";
		
		try {
			if(objCurrent.has("category")){
				category = objCurrent.getString("category");
			}
			if(objCurrent.has("obsrValue")){
				obsrValue = objCurrent.getString("obsrValue");
			}
		} catch (JSONException e) {
			System.out.println("JSONException parseItemWeatherToday");
		}

		WitchesLog.E(category + ", " + obsrValue);
		
		// A blank category or value leaves the matching field at its earlier value or its ""
		// default.
		if(category == null || category.trim().isEmpty()) return;
		if(obsrValue == null || obsrValue.trim().isEmpty()) return;
		
		if(category.equals("LGT")){
			item.setLgt(obsrValue);
		} else if(category.equals("PTY")){
			item.setPty(obsrValue);
		} else if(category.equals("REH")){
			item.setReh(obsrValue);
		} else if(category.equals("RN1")){
			item.setRn1(obsrValue);
		} else if(category.equals("SKY")){
			item.setSky(obsrValue);
		} else if(category.equals("T1H")){
			item.setT1h(obsrValue);
		} else if(category.equals("UUU")){
			item.setUuu(obsrValue);
		} else if(category.equals("VEC")){
			item.setVec(obsrValue);
		} else if(category.equals("VVV")){
			item.setVvv(obsrValue);
		} else if(category.equals("WSD")){
			item.setWsd(obsrValue);
		}
	}

	/**
	 * An inner class that holds one raw string per category code, each "" until a matching entry
	 * sets it.
	 */
	class Item_WeatherToday {
		String lgt			= ""; 	// 낙뢰
		String pty			= ""; 	// 강수형태
		String reh			= ""; 	// 습도
		String rn1			= "";	// 1시간 강수량
		String sky			= "";	// 하늘상태
		String t1h			= "";	// 기온
		String uuu			= "";	// 풍속(동서성분)
		String vec			= "";	// 풍향
		String vvv			= "";	// 풍속(남북성분)
		String wsd			= "";	// 풍속

		public Item_WeatherToday() {}

		public String getLgt() {
			return lgt;
		}

		public void setLgt(String lgt) {
			this.lgt = lgt;
		}

		public String getPty() {
			return pty;
		}

		public void setPty(String pty) {
			this.pty = pty;
		}

		public String getReh() {
			return reh;
		}

		public void setReh(String reh) {
			this.reh = reh;
		}

		public String getRn1() {
			return rn1;
		}

		public void setRn1(String rn1) {
			this.rn1 = rn1;
		}

		public String getSky() {
			return sky;
		}

		public void setSky(String sky) {
			this.sky = sky;
		}

		public String getT1h() {
			return t1h;
		}

		public void setT1h(String t1h) {
			this.t1h = t1h;
		}

		public String getUuu() {
			return uuu;
		}

		public void setUuu(String uuu) {
			this.uuu = uuu;
		}

		public String getVec() {
			return vec;
		}

		public void setVec(String vec) {
			this.vec = vec;
		}

		public String getVvv() {
			return vvv;
		}

		public void setVvv(String vvv) {
			this.vvv = vvv;
		}

		public String getWsd() {
			return wsd;
		}

		public void setWsd(String wsd) {
			this.wsd = wsd;
		}
	}
	
	/**
	 * Joins the lines with "\n", so each line, including the last, ends with a newline. For
	 * example, "a\r\nb" becomes "a\nb\n". Any exception while reading returns "" instead.
	 */
	@Override
	public String inputStreamToString(InputStream is)
	{
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader( new InputStreamReader(is), 8*1024 );
			String bufferString;
			while( ( bufferString = reader.readLine() ) != null )
			{
				buffer.append( bufferString ).append( "\n" );
			}
			String result = buffer.toString();
			is.close();
			return result;
		}
		catch( IOException e )
		{
		}
		catch( Exception e )
		{
		}
		finally
		{
			// Clearing the buffer here does not touch the returned result, because toString
			// already produced a separate String.
			buffer.delete( 0, buffer.length() );
			buffer = null;
			
			try
			{
				if( is != null ) is.close();
				if( reader != null ) reader.close();
			}
			catch( IOException e )
			{
				System.out.print( "IOException" );
			}
		}

		return "";
	}

}
