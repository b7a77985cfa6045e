/*
 * Fetches one page of nearby places over HTTP GET, parses the XML reply and passes the parsed
 * entries on. doInBackground opens the connection, reads the total count and one Item_NearBy per
 * item element into this object's fields, and returns true only for a fully parsed 200 reply.
 * onPostExecute then uses those same fields: on success it advances the pageNo parameter held by
 * mApp.mHelper_NearBy_Info and hands the items to mApp when the total count is positive. Finally
 * it passes the result to the base class.
 */
package com.talvetix.story.util.async;

import android.content.Context;
import android.util.Log;

import com.talvetix.story.data.Item_NearBy;
import com.talvetix.utils.logger.WitchesLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * TourAPI 로 근처 정보를 가져옵니다.
 */
public class Async_NearBy extends Async_Base
{
	/**
	 * Stays empty when the reply has no totalCount element, which onPostExecute then treats as a
	 * count of 0.
	 */
	public String mTotalCount = "";
	/**
	 * Filled only by doInBackground and read by onPostExecute, so each page needs a new instance
	 * for its list to hold just that page.
	 */
	protected ArrayList<Item_NearBy> mItems = new ArrayList<Item_NearBy>();
	
	
	public Async_NearBy(Context context) 
	{
		super(context);
	}
	
	/**
	 * 전체 갯수
	 * 
	 * @return
	 */
	public String getTotalCount()
	{
		return mTotalCount;
	}
	public void setTotalCount(String mTotalCount)
	{
		this.mTotalCount = mTotalCount;
	}

	
	@Override
	protected Boolean doInBackground(String... params) 
	{
		// Only the first argument is used, and it must be the complete request URL, query string
		// included.
		String strUrl = params[0];
		HttpURLConnection urlConnection = null;
		
		// This sets a JVM-wide system property, so it turns off persistent HTTP connections for
		// every later HttpURLConnection in the process, not just this one.
		System.setProperty("http.keepAlive", "false");
		
		try 
		{
			URL url = new URL(strUrl);
			Log.e("TAG", url.toString());
			
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.setReadTimeout(5000);
			urlConnection.setConnectTimeout(5000);
			// Redirects are not followed, so a 3xx reply reaches the final else branch and counts
			// as failure.
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.connect();
			
			int responseCode = urlConnection.getResponseCode();
			
			if(responseCode == 200) 
		    {	    	
		    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		        factory.setNamespaceAware(true);
		        XmlPullParser parser = factory.newPullParser();
		        parser.setInput(urlConnection.getInputStream(), "utf-8"); 
		        
		        // nextText consumes an element's text and stops on its end tag, so the next() call
		        // at the loop's end moves past that end tag. An element with child elements makes
		        // nextText throw, which ends in the XmlPullParserException catch.
		        int eventType = parser.getEventType();
		        
		        String contentid = null;
		        String contenttypeid = null;
		        String title = null;
		        String addr1 = null;
		        String mapy = null;
		        String mapx = null;
		        String firstimage = null;
		        
		        while (eventType != XmlPullParser.END_DOCUMENT) 
		        {
		            switch (eventType) 
		            {
		                case XmlPullParser.START_TAG:
		                    String startTag = parser.getName();
		                    
		                    // Each matching tag overwrites its variable, so if a tag repeats
		                    // inside one item, the last value wins.
		                    if (startTag.equals("totalCount"))
		                    {
		                    	mTotalCount = parser.nextText();
		                    }
		                    if (startTag.equals("contentid")) 
		                    {
		                    	contentid = parser.nextText();
		                    }
		                    if (startTag.equals("contenttypeid")) 
		                    {
		                    	contenttypeid = parser.nextText();
		                    }
		                    if (startTag.equals("title")) 
		                    {
		                    	title = parser.nextText();
		                    }
		                    if (startTag.equals("addr1")) 
		                    {
		                    	addr1 = parser.nextText();
		                    }
		                    if (startTag.equals("mapx")) 
		                    {
		                    	mapx = parser.nextText();
		                    }
		                    if (startTag.equals("mapy")) 
		                    {
		                    	mapy = parser.nextText();
		                    }
		                    // 사용하지 않는 값은 읽고 버립니다.
		                    if (startTag.equals("cat1")) 
		                    {
		                    	parser.nextText();
		                    }
		                    if (startTag.equals("cat2")) 
		                    {
		                    	parser.nextText();
		                    }
		                    if (startTag.equals("cat3")) 
		                    {
		                    	parser.nextText();
		                    }
		                    if (startTag.equals("firstimage")) 
		                    {
		                    	firstimage = parser.nextText();
		                    }
		                    if (startTag.equals("firstimage2")) 
		                    {
		                    	parser.nextText();
		                    }
		                    
		                    break;
		                case XmlPullParser.END_TAG:
		                    String endTag = parser.getName();
		                    
		                    if (endTag.equals("item")) 
		                    {
		                    	// Fields absent from an item are passed as null. For example, an
		                    	// item without firstimage yields an Item_NearBy whose image value
		                    	// is null.
		                    	mItems.add(new Item_NearBy(contentid,
												        contenttypeid,
												        title,
												        addr1,
												        mapy,
												        mapx,
												        firstimage));
		                    	
		                    	// Clearing here keeps values from one item from carrying into the
		                    	// next item when that item omits a tag.
		                    	contentid = null;
		    			        contenttypeid = null;
		    			        title = null;
		    			        addr1 = null;
		    			        mapy = null;
		    			        mapx = null;
		    			        firstimage = null;
		                    }
		                    
		                    break;
		            }
		            eventType = parser.next();
		        }
		        // This is reached only after the whole document has been parsed. An exception
		        // partway through returns false, and the items already added to mItems are then
		        // not used.
		        return true;
		    }
			else if(responseCode == 500)
			{
				// 오류 응답 본문을 읽어 기록합니다.
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		        factory.setNamespaceAware(true);
		        XmlPullParser parser = factory.newPullParser();
		        InputStream errorStream = urlConnection.getErrorStream();
		        parser.setInput(errorStream, "utf-8");
		        
		        int eventtype = parser.getEventType();
		        
		        String errorCode = null;
		        String errorMsg = null;
		        
		        while (eventtype != XmlPullParser.END_DOCUMENT) 
		        {
		        	switch (eventtype) 
		        	{
		        		case XmlPullParser.START_TAG:
		                    String startTag = parser.getName();    
		                    
		                    if (startTag.equals("errorCode"))
		                    {
		                    	errorCode = parser.nextText();
		                    }
		                    if (startTag.equals("errorMsg")) 
		                    {
		                    	errorMsg = parser.nextText();
		                    }
		                    break;
		                case XmlPullParser.END_TAG:
		                    String endTag = parser.getName();
		                    
		                    if (endTag.equals("errorResponse")) 
		                    {
		                    	// One line is logged per errorResponse element, and the pair is
		                    	// reset so that a later errorResponse does not repeat old values.
		                    	WitchesLog.D("errorCode = " + errorCode + " errorMsg = " + errorMsg);
		                    	
		                    	errorCode = null;
		        			    errorMsg = null;
		                    }
		                    
		                    break;
		        	}
		        	eventtype = parser.next();
		        }
		        
		        if(errorStream != null)
		        {
		        	errorStream.close();
		        }
		        // A 500 response is reported as failure, so the page number does not advance
		        // and the same page can be requested again.
		        return false;
			}
			else
			{
				return false;
			}
			
		} 
		catch (MalformedURLException e) 
		{
			// Every failure, whether a bad URL, an I/O error, a timeout after 5000 ms or bad XML,
			// collapses to false with no detail kept. The finally block still disconnects.
			return false;
		} 
		catch (ProtocolException e) 
		{
			return false;
		} 
		catch (IOException e) 
		{
			return false;
		} 
		catch (XmlPullParserException e) 
		{
			return false;
		} 
		catch(Exception e)
		{
			return false;
		}
		finally
		{
			if(urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
	}
	@Override
	protected void onPostExecute(Boolean result) 
	{
		if(result)
		{
			// A missing pageNo means the first request used the server's default page, so the next
			// page is 2. Otherwise the stored number is incremented, for example "3" becomes "4".
			String pageNo = mApp.mHelper_NearBy_Info.getParameter("pageNo");
			if(pageNo == null)
			{
				mApp.mHelper_NearBy_Info.setParameter("pageNo", "2");
			}
			else 
			{
				mApp.mHelper_NearBy_Info.setParameter("pageNo", Integer.toString(Integer.parseInt(pageNo) + 1));
			}
			
			// The raw totalCount text is passed along as the success message, even when it is
			// empty.
			msgSucceeded = mTotalCount;
			
			int totalCount = 0;
			try
			{
				totalCount = Integer.parseInt(mTotalCount);
			}
			catch(NumberFormatException numberFormatException)
			{
				// 숫자가 아니면 0 으로 봅니다.
			}
			
			// With a count of 0 or unparsable text, no items are added, yet pageNo has already
			// advanced above.
			if(totalCount > 0)
			{
				mApp.addItems_NearBy(mItems);
			}
		}
		
		// Called on both success and failure, after the page number and items have been updated,
		// so the base class sees the final state.
		super.onPostExecute(result);
	}
	
}
