/*
 * Runs a two-step lookup for one nearby place as a background task and leaves the parsed text in
 * maps held by mApp. The first GET goes to the URL passed in, and its recognised XML tags are
 * copied into mApp.mItems_MapDefault. Its contentid and contenttypeid values then feed
 * mApp.mHelper_NearBy_Detail_More, which supplies a second URL. The second response fills
 * mApp.mItems_MapExtra with the tag set chosen by matching the content type against a row of
 * Activity_NearBy.TYPE_SURRINGIND. The task returns true whenever the first response is HTTP 200,
 * and false on HTTP 500 or any caught exception.
 */
package com.talvetix.story.util.async;

import android.content.Context;
import android.util.Log;

import com.talvetix.story.R;
import com.talvetix.story.menu.nearby.Activity_NearBy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Uses mApp and mContext, which are not declared here and come from Async_Base; mApp holds the
 * maps and helper that this task writes to.
 */
public class Async_NearByDetail extends Async_Base {
	
	/**
	 * The context passed here is the one later used to read R.integer.language when choosing which
	 * tag set to parse.
	 */
	public Async_NearByDetail(Context context) {
		super(context);
	}


	/**
	 * params must hold at least one element, and params[0] must be a complete URL. params[0] is
	 * read before the try block, so an empty array throws out of this method instead of returning
	 * false. A malformed URL is caught below, logged, and ends in false.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		 
	 	// Starts as null so the finally block can tell whether a connection was ever opened.
	 	HttpURLConnection conn = null;
		
		XmlPullParserFactory parserCreator;
		XmlPullParser parser;
		InputStream is;
		
		String urlStr = params[0];
		URL url = null;
		
		// These stay null if the first response has no contentid or contenttypeid tag. A null
		// contentType skips all parsing of the second response, and null values are still passed
		// to setParameter.
		String contentId = null;
		String contentType = null;
		
		// Disable persistent HTTP connections
		System.setProperty("http.keepAlive", "false");
		
		try {
			// Connection to API(XML)
			url = new URL(urlStr);
			// Logs the full request URL at error level under the tag "TAG" on every call.
			Log.e("TAG", url.toString());
			
		 	conn = (HttpURLConnection) url.openConnection();
		
			conn.setRequestMethod("GET");
		 	conn.setDoInput(true);
		 	conn.setReadTimeout(5000); // 읽기시간초과 : 5 초
		 	conn.setConnectTimeout(5000); //연결시간 초과 : 5 초
		    // With redirects off, a 3xx reply is returned as-is, so it reaches the final else
		    // branch, throws IOException there, and the task ends with false.
		    conn.setInstanceFollowRedirects(false); //HTTP 리디렉션을 따를 것인가 설정
		    conn.connect(); //URL 연결
			
		    // The response code picks one of three outcomes: 200 parses data, 500 drains the error
		    // body, and any other code throws.
		    int responseCode = conn.getResponseCode();
		 	if(responseCode == HttpURLConnection.HTTP_OK){
		 		
		 		//xml pull parser 객체생성
				parserCreator = XmlPullParserFactory.newInstance();
				// The same factory setup is repeated for each stream; each response gets a fresh
				// parser.
				parserCreator.setNamespaceAware(true);
				parser = parserCreator.newPullParser();
				//xml 데이터 설정(스트림)				
				is = conn.getInputStream();
				// The charset is fixed to UTF-8 here instead of being left for the parser to
				// detect from the XML declaration.
				parser.setInput(is, "utf-8");
				// Clear data
				mApp.clear_Default_Data();
				// Both maps are cleared only after a 200 reply, so a 500 reply or an exception
				// leaves whatever an earlier run stored.
				mApp.clear_Extra_Data();	
					
				int eventType = parser.getEventType();
				//xml 끝을 만났을 때까지 반복
				while(eventType != XmlPullParser.END_DOCUMENT) {
					// Tags are matched by local name wherever they sit in the document, with no
					// check on nesting. If a name appears twice, put keeps the later value.
					// nextText moves the parser to the element's END_TAG and throws
					// XmlPullParserException if the element has child elements.
					switch(eventType) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// Each if tests a different literal, so at most one of them matches a
						// given START_TAG; tags not in the list are skipped.
						if (name.equals("title")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("addr1")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("addr2")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("booktour")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("contentid")) {
							// Kept in a local as well as the map because it becomes the contentId
							// parameter of the second request.
							contentId = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, contentId);
						} 
						if (name.equals("contenttypeid")) {
							// Also drives the branch choice below; for example, a value equal to
							// TYPE_SURRINGIND[1][language] selects the second tag set.
							contentType = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, contentType);
						} 
						if (name.equals("createdtime")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("homepage")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("modifiedtime")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("overview")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("tel")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("telname")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("zipcode")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("firstimage")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						} 
						if (name.equals("firstimage2")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						}
						if (name.equals("mapx")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						}
						if (name.equals("mapy")) {
							String data = parser.nextText(); 
							mApp.mItems_MapDefault.put(name, data);
						}
						break;
						
					case XmlPullParser.END_TAG:
						String tag_name = parser.getName();
						if(tag_name.equals("item")) {
							
						}
						break;
						
					}
					// After nextText the current event is that element's END_TAG, so this call
					// moves past it to the next event.
					eventType = parser.next();
					
				}
				
				// The first stream is closed before the second request reuses the is variable.
				if (is != null)
					is.close();
				
		 		// Helper 객체 초기화
		 		mApp.initNearByDetailMoreParams(mContext);
		 		// Parameter 설정
				mApp.mHelper_NearBy_Detail_More.setParameter("contentId", contentId);
				// The parameter keys are camel-cased ("contentId", "contentTypeId"), while the map
				// keys keep the lower-case XML tag names.
				mApp.mHelper_NearBy_Detail_More.setParameter("contentTypeId", contentType);
				// 요청 실행  
				url = new URL(mApp.mHelper_NearBy_Detail_More.getURL());
				// From here conn refers to the second connection, which is the one the finally
				// block disconnects.
				conn = (HttpURLConnection) url.openConnection();
			    conn.setRequestMethod("GET");
			    
			    conn.setDoInput(true);
			    conn.setReadTimeout(5000); // 읽기시간초과 : 5 초
			    conn.setConnectTimeout(5000); //연결시간 초과 : 5 초
			    conn.setInstanceFollowRedirects(false); //HTTP 리디렉션을 따를 것인가 설정
			    conn.connect(); //URL 연결			
			    
			 	// If the second reply is not 200, nothing is added to mItems_MapExtra, which stays
			 	// empty after the clear above, and the method still returns true.
			 	if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
			 		
			 		//xml pull parser 객체생성
					parserCreator = XmlPullParserFactory.newInstance();
					parserCreator.setNamespaceAware(true);
					parser = parserCreator.newPullParser();
					//xml 데이터 설정(스트림)				
					is = conn.getInputStream();
					parser.setInput(is, "utf-8");	
					
					// Declared once so the three branches below can share it.
					String tag_name = null;
					////////// Parsing +++++++++++++++++++//////////		
					
					if (contentType != null) {
						
						//  등록 단말 언어에 따라 해당 값 세팅
						if (contentType.equals(Activity_NearBy.TYPE_SURRINGIND[0][mContext.getResources().getInteger(R.integer.language)])) {

							// The row picks the tag set, and the column is the integer resource
							// R.integer.language. For example, if that resource is 1, contentType
							// is compared with TYPE_SURRINGIND[0][1]. If no row matches, the
							// second response is never read.
							eventType = parser.getEventType();
							
							while(eventType != XmlPullParser.END_DOCUMENT) {
								switch(eventType) {
								case XmlPullParser.START_TAG:
									String name = parser.getName();
									// Only the fifteen names listed in this branch are stored;
									// other tags in the second response are ignored.
									if (name.equals("infocenterfood")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("scalefood")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("seat")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("parkingfood")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("kidsfacility")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("opendatefood")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("opentimefood")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("restdatefood")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("firstmenu")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("treatmenu")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("discountinfofood")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("smoking")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("chkcreditcardfood")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("packing")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("reservationfood")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									
									// Results go to mItems_MapExtra, keeping them apart from the
									// first response's fields in mItems_MapDefault.
									break;
									
								case XmlPullParser.END_TAG:
									tag_name = parser.getName();
									if(tag_name.equals("item")) {										
									}
									break;
								}
								//xml 끝에 갈때까지 지속적으로 호출
								eventType = parser.next();
							}							
						} else if (contentType.equals(Activity_NearBy.TYPE_SURRINGIND[1][mContext.getResources().getInteger(R.integer.language)])) {

							// Same walk as above, but compared with row 1 of TYPE_SURRINGIND for
							// the device's language column.
							eventType = parser.getEventType();
							
							while(eventType != XmlPullParser.END_DOCUMENT) {
								switch(eventType) {
								case XmlPullParser.START_TAG:
									String name = parser.getName();
									// This branch stores a larger set of tag names. As with the
									// other branches, a name missing from the response simply
									// leaves no key in mItems_MapExtra.
									if (name.equals("goodstay")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("benikia")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("hanok")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("infocenterlodging")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("scalelodging")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("accomcountlodging")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("roomcount")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("roomtype")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("checkintime")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("checkouttime")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("chkcooking")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("subfacility")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("foodplace")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("parkinglodging")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("reservationlodging")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("reservationurl")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("pickup")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("seminar")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("sports")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("sauna")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("beauty")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("beverage")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("karaoke")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("barbecue")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("campfire")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("bicycle")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("fitness")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("publicpc")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("publicbath")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									break;
									
								case XmlPullParser.END_TAG:
									tag_name = parser.getName();
									if(tag_name.equals("item")) {										
									}
									break;
								}
								//xml 끝에 갈때까지 지속적으로 호출
								eventType = parser.next();
							}
						} else if (contentType.equals(Activity_NearBy.TYPE_SURRINGIND[2][mContext.getResources().getInteger(R.integer.language)])) {

							// Row 2 of TYPE_SURRINGIND selects the third tag set; the comparison
							// is exact and case-sensitive String.equals.
							eventType = parser.getEventType();
							
							while(eventType != XmlPullParser.END_DOCUMENT) {
								switch(eventType) {
								case XmlPullParser.START_TAG:
									String name = parser.getName();
									// Values are stored as raw text, including the date and time
									// fields below, with no parsing or validation.
									if (name.equals("sponsor1")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("sponsor1tel")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("sponsor2")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("sponsor2tel")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("eventstartdate")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("eventenddate")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("playtime")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("eventplace")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("eventhomepage")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("usetimefestival")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("discountinfofestival")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("spendtimefestival")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("agelimit")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("bookingplace")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("placeinfo")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("subevent")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									if (name.equals("program")) {
										String data = parser.nextText(); 
										mApp.mItems_MapExtra.put(name, data);
									}
									break;
									
								case XmlPullParser.END_TAG:
									tag_name = parser.getName();
									if(tag_name.equals("item")) {										
									}
									break;
								}
								//xml 끝에 갈때까지 지속적으로 호출
								eventType = parser.next();
							}
						}
					}			
					
					// Reached only after a 200 reply to the second request; the stream stays open
					// when a parser exception jumps to the catch blocks.
					if (is != null)
						is.close();
				}
			 	
			 	// true means the first request succeeded, even if the second one did not return
			 	// 200 or no tag set matched.
			 	return true;
		 	} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
		 		
		 		// Error response body is read through, its values are not used
				parserCreator = XmlPullParserFactory.newInstance();
				// The body is parsed only to the end of the document, so a malformed error body
				// ends in the XmlPullParserException catch instead of the return false below.
				parserCreator.setNamespaceAware(true);
				parser = parserCreator.newPullParser();
				is = conn.getErrorStream();
				parser.setInput(is, "utf-8");
				
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT) {
					switch(eventType) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// nextText advances past the element's text so the loop continues from its
						// END_TAG.
						if (name.equals("errorCode")) {
							parser.nextText();
						}
						if (name.equals("errorMsg")) {
							parser.nextText();
						}
						break;
						
					case XmlPullParser.END_TAG:
						String tag_name = parser.getName();
						if(tag_name.equals("errorResponse")) {
							
						}
						break;
					}
					eventType = parser.next();
				}
				
				if (is != null)
					is.close();
				
				// Neither map was cleared on this path, so callers that see false still find the
				// data from an earlier successful run.
				return false;
		 	} else {
		 		// Covers every status other than 200 and 500, including redirects; the catch below
		 		// logs it and the method falls through to false.
		 		throw new IOException();
		 	}
				
		} catch (MalformedURLException e) {
			// request failed
			Log.e("TAG", "nearby detail request failed", e);
		} catch (ProtocolException e) {
			// request failed
			Log.e("TAG", "nearby detail request failed", e);
		} catch (IOException e) {
			// request failed
			Log.e("TAG", "nearby detail request failed", e);
		} catch (XmlPullParserException e) {
			// parsing failed
			Log.e("TAG", "nearby detail parsing failed", e);
		} catch (Exception e) {
			// request or parsing failed
			Log.e("TAG", "nearby detail request or parsing failed", e);
		} finally {
			// Runs on every exit, including the two returns inside the try block.
			if(conn != null)
				conn.disconnect();
		}	
		// Only reached after one of the catch blocks has logged a failure.
		return false; 
	} 
	
	/**
	 * Passes the result straight to Async_Base; this class adds no handling of true or false.
	 */
	@Override 
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
}
