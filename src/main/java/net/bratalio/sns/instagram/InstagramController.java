/*
 * Runs Instagram login, logout, token exchange and feed loading for an Activity. Login state lives
 * in static SNSInfo fields and is saved to the private "Instagram" preferences file. The
 * constructor binds the shared Instagram instance, then copies the saved state into SNSInfo and
 * the instance's token. Each operation runs as an AsyncSns task: login shows the auth dialog,
 * whose listener passes the returned code to the token task. The token task posts that code, fills
 * SNSInfo from the JSON reply, saves it and notifies the state listener; logout clears and saves,
 * and the timeline task fills mInstagramItems. Failed tasks show a toast.
 */
package net.bratalio.sns.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.bratalio.sns.AsyncSns;
import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.OnLoginStateUpdateListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;
import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SNSTimeLineItem;
import net.bratalio.sns.SNSUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InstagramController {
	
	public static final String TAG = "TAG_INSTAGRAM";
	
	/**
	 * Filled by the timeline task and cleared when each load starts, so it holds only the latest
	 * feed; after a failure it keeps the entries added before the error.
	 */
	public ArrayList<SNSTimeLineItem> mInstagramItems 			= new ArrayList<SNSTimeLineItem>();
	private 						  Activity mActivity 		= null;
	/**
	 * Called when it is registered and after every logout or token task, whatever the result.
	 */
	private OnLoginStateUpdateListener mLoginStateUpdateListene = null;
	
	public InstagramController(Activity mActivity)
	{
		this.mActivity = mActivity;
		// Must come before loadProperties, which sets the token on this instance.
		SNSInfo.InstagramInstance = Instagram.initInstance();
		loadProperties();
		
		// API 8 이전 대응
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
        {
                // Turns off HTTP keep-alive on devices below API 8 (FROYO).
                System.setProperty("http.keepAlive", "false"); 
        }
	}
	
	public static InstagramController getInstagram(Activity activity){
		// Returns a new controller on each call, and each one reloads the saved state.
		return new InstagramController(activity);
	}
	
	public void setLoginStateUpdateListener(OnLoginStateUpdateListener mLoginStateUpdateListene){
		this.mLoginStateUpdateListene = mLoginStateUpdateListene;
		if(this.mLoginStateUpdateListene!=null){
			// Called at once so the caller can show the state that was just loaded.
			this.mLoginStateUpdateListene.OnLoginStateUpdate();
		}
	}
	
	/**
	 * 로그인 요청
	 */
	public void LogIn()
	{
		// Runs only when the SNSInfo flag says the user is not logged in.
		if(!SNSInfo.isLoginInstagram){
			new Async_Instagram_Login(this.mActivity).executeAsync();
		}
	}
	
	/**
	 * 로그아웃 요청
	 */
	public void LogOut()
	{
		if(SNSInfo.isLoginInstagram)
		{
			new Async_Instagram_Logout(this.mActivity).executeAsync();
		}
	}
	
	/**
	 * 로그인, 로그아웃이 필요할 경우
	 */
	public void LogInStateChange()
	{
		// Starts a login when logged out and a logout when logged in.
		if(!SNSInfo.isLoginInstagram){
			new Async_Instagram_Login(this.mActivity).executeAsync();
		} else {
			new Async_Instagram_Logout(this.mActivity).executeAsync();
		}
	}
	
	/**
	 * 자신 피드
	 */
	public void GetUserTimeLine()
	{
		if(SNSInfo.isLoginInstagram)
		{
			// Copies the stored token onto the instance before the feed request.
			SNSInfo.InstagramInstance.setAccessToken(SNSInfo.INSTAGRAM_ACCESS_TOKEN);
			new Async_Instagram_TimeLine(this.mActivity).executeAsync();
		} else {
			// When logged out, starts the login flow; the feed is not loaded once that login
			// completes.
			this.LogIn();
		}
	}
	
	/**
	 * 토큰 발급
	 */
	private void AccessToken(String code){
		// The task reads the code as params[0].
		new Async_Instagram_AccessToken(this.mActivity).executeAsync(code);
	}
	
	/**
	 * 인스타그램 정보 저장
	 */
	private void saveProperties()
	{
		// The keys must match those read in loadProperties.
		SharedPreferences.Editor ed = mActivity.getSharedPreferences("Instagram", Context.MODE_PRIVATE).edit();
		// Called from background tasks; commit writes synchronously. After logout the values are
		// empty strings, so the saved state is blank.
		ed.putBoolean("INSTAGRAM_LOGIN", 		SNSInfo.isLoginInstagram);
		ed.putString("INSTAGRAM_ID", 			SNSInfo.INSTAGRAM_ID);
		ed.putString("INSTAGRAM_USER_NAME", 	SNSInfo.INSTAGRAM_USER_NAME);
		ed.putString("INSTAGRAM_FULL_NAME", 	SNSInfo.INSTAGRAM_FULL_NAME);
		ed.putString("INSTAGRAM_ACCESS_TOKEN", 	SNSInfo.INSTAGRAM_ACCESS_TOKEN);
		ed.putString("INSTAGRAM_PROFILE_PICTURE", 	SNSInfo.INSTAGRAM_PROFILE_PICTURE);
		ed.commit();
		
		// Keeps the instance's token equal to the one just saved.
		SNSInfo.InstagramInstance.setAccessToken(SNSInfo.INSTAGRAM_ACCESS_TOKEN);
	}
	
	/**
	 * 인스타그램 정보 가져오기
	 */
	private void loadProperties()
	{
		SharedPreferences settings = mActivity.getSharedPreferences("Instagram", Context.MODE_PRIVATE);
		
		// On a first run every field gets its default: false or an empty string.
		SNSInfo.isLoginInstagram 			= settings.getBoolean("INSTAGRAM_LOGIN", false);
		SNSInfo.INSTAGRAM_ID 				= settings.getString("INSTAGRAM_ID", "");
		SNSInfo.INSTAGRAM_USER_NAME 		= settings.getString("INSTAGRAM_USER_NAME", "");
		SNSInfo.INSTAGRAM_FULL_NAME 		= settings.getString("INSTAGRAM_FULL_NAME", "");
		SNSInfo.INSTAGRAM_ACCESS_TOKEN 		= settings.getString("INSTAGRAM_ACCESS_TOKEN", "");
		SNSInfo.INSTAGRAM_PROFILE_PICTURE 	= settings.getString("INSTAGRAM_PROFILE_PICTURE", "");
		
		SNSInfo.InstagramInstance.setAccessToken(SNSInfo.INSTAGRAM_ACCESS_TOKEN);
	}
	
	/**
	 * 인스타그램 로그인 리스너
	 */
	private class InstagramDialogListener implements OnDialogListener
	{
		@Override
		public void onComplete(Bundle values) {
			// Sends the value under the case-sensitive key "Code" to the token exchange.
			String code = values.getString("Code");
			
			AccessToken(code);
		}

		@Override
		public void onCancel() {}

		@Override
		public void onSNSDialogError(SNSDialogError e) {}

		@Override
		public void onSNSError(SNSError e) {}
	}
	
	/**
	 * 로그인
	 */
	private class Async_Instagram_Login extends AsyncSns {
		public Async_Instagram_Login(Context context) {
			super(context, null, null, null, null);
		}
		
		protected Boolean doInBackground(String... params) {
			SNSUtils.clearCookies(mContext);
			if(SNSInfo.InstagramInstance!=null){
				SNSInfo.InstagramInstance = Instagram.initInstance();
			}
			return true;
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(result){
				if(SNSInfo.InstagramInstance!=null)
					SNSInfo.InstagramInstance.login(mContext, new InstagramDialogListener());
				else
					Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class Async_Instagram_Logout extends AsyncSns {
		public Async_Instagram_Logout(Context context) {
			super(context, null, null, null, null);
		}
		
		protected Boolean doInBackground(String... params)
		{
			try {
				// The cleared values are then saved, so a later load also starts logged out. Any
				// exception returns false and shows a toast.
				SNSInfo.InstagramInstance.logout(this.mContext);
				saveProperties();
			} catch (Exception ex) {
				return false;
			}
			return true;
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(!result)
				Toast.makeText(this.mContext, this.mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
			
			//로그아웃시
			if(mLoginStateUpdateListene != null){
				mLoginStateUpdateListene.OnLoginStateUpdate();
			}
		}
	}
	
	/**
	 * 인스타그램 토큰 발급
	 */
	private class Async_Instagram_AccessToken extends AsyncSns {
		public Async_Instagram_AccessToken(Activity ac) {
			super(ac, null, null, null, null);
		}
		
		protected Boolean doInBackground(String... params)
		{
			try {
				List<NameValuePair> postParam = new ArrayList<NameValuePair>(5);
				postParam.add(new BasicNameValuePair("client_id",    	""));
				postParam.add(new BasicNameValuePair("client_secret", 	""));
				// Must equal the redirect URI in the authorization URL, as OAuth 2.0 requires for
				// the code exchange.
				postParam.add(new BasicNameValuePair("redirect_uri",  	"http://m.naver.com"));
				postParam.add(new BasicNameValuePair("grant_type",   	"authorization_code"));
				postParam.add(new BasicNameValuePair("code", 			params[0]));
				
				// Posts to the full token URL through url(), so the base override applies.
				// Instagram.post also adds access_token if one is already set.
				String result = SNSInfo.InstagramInstance.post(Instagram.url(Instagram.INSTAGEAM_ACCESS_TOKEN_URL), postParam);
				
				// An empty body returns false and leaves SNSInfo unchanged.
				if(!result.equals("")){
					// Expects access_token at the top level and the profile under "user". A
					// missing field throws, and the saved values are reloaded into SNSInfo.
					JSONObject userObject		= (JSONObject)(new JSONTokener(result)).nextValue();
					JSONObject userObject2		= userObject.getJSONObject("user");
					SNSInfo.INSTAGRAM_ID 			= userObject2.getString("id");
					SNSInfo.INSTAGRAM_USER_NAME		= userObject2.getString("username");
					SNSInfo.INSTAGRAM_FULL_NAME		= userObject2.getString("full_name");
					SNSInfo.INSTAGRAM_ACCESS_TOKEN	= userObject.getString("access_token");
					SNSInfo.INSTAGRAM_PROFILE_PICTURE	= userObject2.getString("profile_picture");
				} else {
					return false;
				}
				
				// The login flag is set only after every field has been parsed.
				SNSInfo.isLoginInstagram = true;
				SNSInfo.InstagramInstance.setAccessToken(SNSInfo.INSTAGRAM_ACCESS_TOKEN);
				saveProperties();
			} catch (JSONException e) {
				Log.e(TAG, "Access token response could not be parsed", e);
				// Reloading the saved state undoes any fields already overwritten from a partial
				// reply.
				loadProperties();
				return false;
			} catch (Exception e) {
				Log.e(TAG, "Access token request failed", e);
				loadProperties();
				return false;
			}
			return true;
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(!result)
				Toast.makeText(this.mContext, this.mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
			
			// Notified after both success and failure.
			if(mLoginStateUpdateListene != null){
				mLoginStateUpdateListene.OnLoginStateUpdate();
			}
		}
	}
	
	/**
	 * 인스타그램 피드 얻기
	 */
	private class Async_Instagram_TimeLine extends AsyncSns {
		public Async_Instagram_TimeLine(Context context) {
			super(context, null, null, null, null);
		}
		
		protected Boolean doInBackground(String... params)
		{
			try {
				// Cleared before the request, so a failed load leaves the list empty or partial.
				mInstagramItems.clear();
				
				List<NameValuePair> strParams = new ArrayList<NameValuePair>(1);
				// Requests 10 entries; get adds access_token, giving the base URL plus
				// "/users/self/feed?count=10&access_token=T".
				strParams.add(new BasicNameValuePair("count", "10"));
				String urlPath = "/users/self/feed";
				
				String result = SNSInfo.InstagramInstance.createRequest("GET", urlPath, strParams);
				if(!result.equals(""))
				{
					JSONObject feedObject				= (JSONObject)(new JSONTokener(result)).nextValue();
					JSONArray dataArray 				= feedObject.getJSONArray("data");
					
					int feedCount = dataArray.length();
					if(feedCount > 0)
					{
						/**
					 	 * name 		유저이름
					 	 * date 		데이트
					 	 * title 		타이틀
					 	 * imageUrl 	이미지 URL
					 	 * profileUrl 	프로필 URL
					 	 */
						for(int i=0 ; i < feedCount ; i++)
						{
							// Each entry needs images.low_resolution and user objects. A missing
							// one throws, which ends the loop and fails the task. Caption may be null.
							JSONObject imageObject 					= dataArray.getJSONObject(i).getJSONObject("images").getJSONObject("low_resolution");
							JSONObject userObject					= dataArray.getJSONObject(i).getJSONObject("user");
							JSONObject textObject					= dataArray.getJSONObject(i).optJSONObject("caption");
							String name 							= userObject.getString("full_name");
							// created_time is in seconds and Date takes milliseconds: 1400000000
							// becomes 1400000000000, then SNSInfo.DateFormat formats it.
							String date 							= SNSInfo.DateFormat.format(new java.util.Date(dataArray.getJSONObject(i).getLong("created_time") * 1000));
							// A missing caption or missing caption text both give an empty title.
							String title 							= (textObject != null) ? textObject.optString("text", "") : "";
							String imageUrl 						= imageObject.getString("url");
							String profileUrl 						= userObject.getString("profile_picture");
							SNSTimeLineItem item 					= new SNSTimeLineItem(name, date, title, imageUrl, profileUrl);
							mInstagramItems.add(item);
							
							Log.e("TAG", name + ", " + date + ", " + title + ", " +  profileUrl);
						}
					}
				}
				
			} catch (JSONException e) {
				// Both catch blocks return false, which only shows a toast; the state listener is
				// not notified.
				return false;
			} catch (Exception e) {
				return false;
			}
			
			return true;
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(!result)
				Toast.makeText(this.mContext, this.mContext.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
		}
	}
}
