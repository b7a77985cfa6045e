/*
 * Holds one shared Instagram client: its client id, redirect URI, an authorization URL built at
 * construction, and the current access token. initInstance creates the instance lazily and returns
 * the same one afterwards. login shows an InstagramDialog on the authorization URL, and logout
 * clears cookies and resets the login fields in SNSInfo. createRequest picks POST or GET by method
 * name and prefixes the API base, which url() can redirect. get and post add access_token when one
 * is set, return the body on status 200 and otherwise throw with the reason phrase.
 */
package net.bratalio.sns.instagram;

import android.content.Context;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SNSUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Instagram {
	
	public static final String INSTAGEAM_API_BASE_URL	 	= "https://api.instagram.com/v1";
	public static final String INSTAGEAM_AUTH_URL 			= "https://instagram.com/oauth/authorize/?";
	public static final String INSTAGEAM_ACCESS_TOKEN_URL 	= "https://api.instagram.com/oauth/access_token";
	/**
	 * Created by the first initInstance call and returned by every later one.
	 */
	private static Instagram instagram;
	private String mAccessToken;
	private String mClientId;
	private String mRedirectUri;
	private InstagramDialog mDialog;
	private String mAuthUrl;
	
	public Instagram() {
		mClientId 		= ""; 						// Client ID
		mRedirectUri 	= "http://m.naver.com"; 	// Callback URL
		
		// Built once here through url(), so the instagram.baseURL property only affects it if set
		// before the first instance is made. The parts are joined without encoding.
		mAuthUrl = url(INSTAGEAM_AUTH_URL) + "client_id=" + mClientId + "&redirect_uri="+ mRedirectUri + "&response_type=code";
	}
	
	/**
	 * The URL, or, when the system property "instagram.baseURL" is set, the same path under that
	 * base: "https://api.instagram.com/v1" with base "http://host/ig" gives "http://host/ig/v1".
	 */
	public static String url(String url) {
		String base = System.getProperty("instagram.baseURL");
		// Searching from index 8 skips the scheme's double slash, so the URL must have a path
		// after its host.
		return base == null ? url : base + url.substring(url.indexOf('/', 8));
	}
	
	public static Instagram initInstance() {
		if (instagram != null) {
			return instagram;
		}
		instagram = new Instagram();
		return instagram;
	}
	
	public void setAccessToken(String token) {
		mAccessToken = token;
	}
	
	public String getAccessToken() {
		return mAccessToken;
	}
	
	/**
	 * A new dialog is created whenever none is showing, so it is bound to the context and listener
	 * of the current call.
	 */
	public void login(Context context, OnDialogListener listener) {
		// A dialog that is already showing is reused and the new context and listener are ignored.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new InstagramDialog(context, mAuthUrl, mRedirectUri, listener);
		}
		
		if (!mDialog.isShowing()) {
			// Cookies are cleared before each show, so the web login page starts without cookies
			// from earlier sessions.
			SNSUtils.clearCookies(context);
			mDialog.show();
		}
	}
	
	public void logout(Context context) {
		SNSUtils.clearCookies(context);
		
		// Resets the token through SNSInfo.InstagramInstance, which the controller sets to this
		// shared instance.
		SNSInfo.InstagramInstance.setAccessToken("");
		SNSInfo.isLoginInstagram 			= false;
		SNSInfo.INSTAGRAM_ID 				="";
		SNSInfo.INSTAGRAM_USER_NAME 		="";
		SNSInfo.INSTAGRAM_FULL_NAME 		="";
		SNSInfo.INSTAGRAM_ACCESS_TOKEN 		="";
		SNSInfo.INSTAGRAM_PROFILE_PICTURE 	="";
	}
	
	public String createRequest(String method, String url, List<NameValuePair> params) throws Exception {
		// Only the exact, case-sensitive string "POST" posts; any other method sends a GET.
		if (method.equals("POST")) {
			return requestPost(url, params);
		}
		return requestGet(url, params);
	}
	
	private String requestGet(String url, List<NameValuePair> params) throws Exception {
		StringBuilder request = new StringBuilder();
		request.append(url(INSTAGEAM_API_BASE_URL));
		// A leading slash is added only when missing, so "users/self/feed" and "/users/self/feed"
		// both give the base plus "/users/self/feed".
		request.append(url.indexOf("/") == 0? url : "/" + url);
		return get(request.toString(), params);
	}
	
	private String requestPost(String url, List<NameValuePair> params) throws Exception {
		StringBuilder request = new StringBuilder();
		request.append(url(INSTAGEAM_API_BASE_URL));
		// Builds the path the same way as requestGet, then posts it.
		request.append(url.indexOf("/") == 0? url : "/" + url);
		return post(request.toString(), params);
	}
	
	public String get(String url, List<NameValuePair> params) throws Exception {
		InputStream stream = null;
		try {
			// The token is appended to the caller's own list, so a list passed in twice carries
			// the pair twice. With no token and no list, the URL stays unchanged.
			if(mAccessToken != null && !mAccessToken.equals("")) {
				if (params == null) {
					params = new ArrayList<NameValuePair>(1);
					params.add(new BasicNameValuePair("access_token", mAccessToken));
				} else {
					params.add(new BasicNameValuePair("access_token", mAccessToken));
				}
			}
			
			if (params != null) {
				StringBuilder strRequest = new StringBuilder();
				int size = params.size();
				// Names and values are URL-encoded and joined. count=10 with token T gives
				// "count=10&access_token=T".
				for (int i = 0; i < size; i++) {
					BasicNameValuePair param = (BasicNameValuePair) params.get(i);
					strRequest.append(URLEncoder.encode(param.getName(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8") + (i != size - 1 ? "&" : ""));
				}
				String request = strRequest.toString();
				// A URL that already has a query gets "&" before the parameters, otherwise "?".
				url = url + (url.contains("?") ? "&" + request : "?" + request);
			}
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				throw new Exception("Request returns empty result");
			}
			stream = entity.getContent();
			// The body is read before the status is checked, so a failed response is still
			// consumed before the throw.
			String result = SNSUtils.streamToString(stream);
			if (response.getStatusLine().getStatusCode() == 200) {
				return result;
			}
			throw new Exception(response.getStatusLine().getReasonPhrase());
		} finally {
			// The stream is closed whether the method returns or throws.
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	public String post(String url, List<NameValuePair> postParam) throws Exception {
		try {
			// Adds the token to the caller's list by the same rule as get.
			if (mAccessToken != null && !mAccessToken.equals("")) {
				if (postParam == null) {
					postParam = new ArrayList<NameValuePair>(1);
					postParam.add(new BasicNameValuePair("access_token", mAccessToken));
				} else {
					postParam.add(new BasicNameValuePair("access_token", mAccessToken));
				}
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			// The parameters are sent as a URL-encoded form body.
			httpPost.setEntity(new UrlEncodedFormEntity(postParam));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				throw new Exception("Request returns empty result");
			}
			String result = SNSUtils.streamToString(entity.getContent());
			if (response.getStatusLine().getStatusCode() == 200) {
				// Success
				return result;
			}
			// Failed !
			throw new Exception(response.getStatusLine().getReasonPhrase());
		} catch (Exception ex) {
			// Exceptions pass to the caller unchanged.
			throw ex;
		}
	}
}
