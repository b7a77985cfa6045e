/*
 * Downloads an XML document from the URL given as the first parameter and pull-parses it into a
 * list of Item_Wifi entries. START_TAG events fill header fields and per-row locals, and each
 * closing "row" tag turns the locals into one item with a running index, then resets them. On
 * success, onPostExecute clears the app's Wi-Fi items and stores the new list.
 */
package com.talvetix.story.util.async;

import android.content.Context;

import com.talvetix.story.data.Item_Wifi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Async_Wifi extends Async_Base {
	
	/**
	 * Rows are added as they are parsed, so a failure partway through leaves a partial list.
	 * onPostExecute publishes the list only when the result is true.
	 */
	protected ArrayList<Item_Wifi> mItems= new ArrayList<Item_Wifi>();
	/**
	 * Holds 0 when the tag is absent or its text is not an integer.
	 */
	private int mTotalCount = 0;
	private String mResultCode = "";
	private String mResultMessage = "";
	
	public Async_Wifi(Context context){
		super(context);		
	}
	
	/*
	 * 생활SOC > 무료 Wifi 위치 Parsing ( XML )
	 * */
	@Override
	protected Boolean doInBackground(String... params) {
		// At least one parameter is required; an empty call throws here, before the try block.
		String url = params[0];
		
		System.setProperty("http.keepAlive", "false");
		
		HttpURLConnection con = null;
		
		try {
			con = (HttpURLConnection)(new URL(url)).openConnection();
			con.setRequestMethod("GET");		// HTTP 메소드 지정, DEFAULT = GET
			con.setDoInput(true);
			con.setReadTimeout(3000);			// reading 타임아웃, DEFAULT = 0
			con.setConnectTimeout(3000);		// CONN 타임아웃, DEFAULT = 0
			con.setInstanceFollowRedirects(false);	// http 자동 redirection 설정

			con.connect();

			// Get response data.
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
				XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
				// With namespace awareness on, getName returns the local name without a prefix, so
				// the tag comparisons below match prefixed elements too.
				parserFactory.setNamespaceAware(true);
				XmlPullParser xpp = parserFactory.newPullParser();
				xpp.setInput(con.getInputStream(), "UTF-8");

				int eventType = xpp.getEventType();

				// Zero-based position of each row in document order; for example, the third row
				// gets 2.
				int idx = 0;

				String guName 		= "";
				String category 	= "";
				String placeName 	= "";
				String instlDiv		= "";
				double instlY		= 0;
				double instlX		= 0;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String startTag = xpp.getName();

						// nextText consumes the element's text and its end tag. For example,
						// "<INSTL_Y>37.5</INSTL_Y>" gives 37.5, and an empty element fails parsing
						// and becomes 0. An element with child tags makes nextText throw, which
						// ends the task with false.
						if (startTag.equals("list_total_count"))	{ try { mTotalCount	= Integer.parseInt(xpp.nextText());	} catch (NumberFormatException e) {mTotalCount = 0;								} }
						if (startTag.equals("CODE"))				{													  		mResultCode		= xpp.nextText();						}
						if (startTag.equals("MESSAGE"))				{													  		mResultMessage	= xpp.nextText();						}
						if (startTag.equals("GU_NM"))				{															guName			= xpp.nextText();						}
						if (startTag.equals("CATEGORY"))			{															category		= xpp.nextText();						}
						if (startTag.equals("PLACE_NAME"))			{															placeName		= xpp.nextText();						}
						if (startTag.equals("INSTL_DIV"))			{															 instlDiv		= xpp.nextText();						}
						if (startTag.equals("INSTL_Y"))				{ try { instlY	= Double.parseDouble(xpp.nextText());	} catch (NumberFormatException e) {instlY	= 0;                            } }
						if (startTag.equals("INSTL_X"))				{ try { instlX	= Double.parseDouble(xpp.nextText());	} catch (NumberFormatException e) {instlX	= 0;                            } }
						
						break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						String endTag = xpp.getName();

						// Each row is built from whatever tags it contained; a tag missing in a
						// row keeps the reset default ("" or 0) instead of the previous row's
						// value.
						if (endTag.equals("row")) {
							Item_Wifi item = new Item_Wifi(
									idx					
									, guName			
									, category			
									, placeName			
									, instlDiv		
									, instlY			
									, instlX			
									);
							mItems.add(item);
							++idx;

							guName 		= "";
							category 	= "";
							placeName 	= "";
							instlDiv	= "";
							instlY		= 0;
							instlX		= 0;
						}
						break;						
					}
					eventType = xpp.next();
				}
			} else {
				return false;
			}
		} catch (MalformedURLException ex) {
			return false;
		} catch (ProtocolException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (XmlPullParserException e) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(result){
			// The old list is cleared before the new one is set, so the app ends up with only this
			// download's rows.
			mApp.initItems_Wifi();
			mApp.setItem_Wifi(mItems);
			msgSucceeded = mResultMessage;
		} else {
			msgFailed = mResultMessage;
		}
		
		// Called after msgSucceeded or msgFailed is assigned, so the base class sees the message
		// from this run.
		super.onPostExecute(result);
	}

}
