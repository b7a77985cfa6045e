/*
 * Drives Twitter login, logout, posting and fetching the user timeline through twitter4j, each in
 * its own AsyncSns background task. Login state and tokens live in static fields of SNSInfo. The
 * constructor loads them from the "TWITTER" shared preferences, and they are written back after
 * login and logout. Login takes two steps: Async_Twitter_Login gets a request token and opens
 * TwitterDialog on its authorization URL. The dialog's listener then passes the verifier to
 * Async_Twitter_AccessToken, which stores the access token. Send and GetUserTimeLine rebuild the
 * shared Twitter instance from the stored tokens before starting their task, and start a login
 * instead when logged out.
 */
package net.bratalio.sns.twitter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.bratalio.sns.AsyncSns;
import net.bratalio.sns.MessagePostHelper;
import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.OnLoginStateUpdateListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;
import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SNSTimeLineItem;
import net.bratalio.sns.SNSUtils;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterController {

	public static final String TAG = "TAG_TWITTER";

	private Activity mActivity = null;
	/**
	 * Filled by the timeline task on its background thread and cleared at the start of each fetch,
	 * so callers see only the latest result.
	 */
	public ArrayList<SNSTimeLineItem> mTwitterItems = new ArrayList<SNSTimeLineItem>();

	private ImageUpload twitImageUpload = null;

	/**
	 * Notified once as soon as it is set, and again after each access-token exchange or logout,
	 * whether it succeeded or failed.
	 */
	private OnLoginStateUpdateListener mLoginStateUpdateListene = null;

	/**
	 * Loading preferences here restores the login flag and tokens into SNSInfo before any call
	 * reads them.
	 */
	public TwitterController(Activity activity) {
		mActivity = activity;
		loadProperties();

		if (Build.VERSION.SDK_INT < 8) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Each call makes a new controller, and each one reloads the saved preferences into the shared
	 * SNSInfo fields.
	 */
	public static TwitterController getTwitter(Activity activity) {
		return new TwitterController(activity);
	}

	public void setLoginStateUpdateListener(
			OnLoginStateUpdateListener listener) {
		mLoginStateUpdateListene = listener;
		if (mLoginStateUpdateListene != null) {
			mLoginStateUpdateListene.OnLoginStateUpdate();
		}
	}

	/**
	 * Does nothing when already logged in, so repeated taps cannot open a second login dialog.
	 */
	public void LogIn() {
		if (!SNSInfo.isLoginTwitter)
			new Async_Twitter_Login(mActivity).executeAsync();
	}

	public void LogOut() {
		if (SNSInfo.isLoginTwitter)
			new Async_Twitter_Logout(mActivity).executeAsync();
	}

	public void LogInStateChange() {
		if (!SNSInfo.isLoginTwitter)
			new Async_Twitter_Login(mActivity).executeAsync();
		else
			new Async_Twitter_Logout(mActivity).executeAsync();
	}

	/**
	 * When logged out, the message is dropped and a login starts; the user must send again
	 * afterwards.
	 */
	public void Send(String msg) {
		if (SNSInfo.isLoginTwitter) {
			// regularText receives the sns_no_content string as its fallback text.
			String msg_p = MessagePostHelper.regularText(msg,
					mActivity.getString(R.string.sns_no_content));
			// Must run before the task starts, because the task posts through
			// SNSInfo.TwitterInstance, which this call rebuilds from the stored access token.
			getTwitInstance();
			new Async_Twitter_Post(mActivity, msg_p).executeAsync();
		} else {
			LogIn();
		}
	}

	/**
	 * The URL is passed in the second slot of the AsyncSns constructor; otherwise this is the same
	 * as the text-only Send.
	 */
	public void Send(String msg, String url) {
		if (SNSInfo.isLoginTwitter) {
			String msg_p = MessagePostHelper.regularText(msg,
					mActivity.getString(R.string.sns_no_content));
			getTwitInstance();
			new Async_Twitter_Post(mActivity, msg_p, url).executeAsync();
		} else {
			LogIn();
		}
	}

	/**
	 * The bitmap is written to a JPEG file inside the task before it is attached.
	 */
	public void Send(String msg, Bitmap bitmap) {
		if (SNSInfo.isLoginTwitter) {
			String msg_p = MessagePostHelper.regularText(msg,
					mActivity.getString(R.string.sns_no_content));
			getTwitInstance();
			new Async_Twitter_Post(mActivity, msg_p, bitmap).executeAsync();
		} else {
			LogIn();
		}
	}

	public void Send(String msg, File file) {
		if (SNSInfo.isLoginTwitter) {
			String msg_p = MessagePostHelper.regularText(msg,
					mActivity.getString(R.string.sns_no_content));
			getTwitInstance();
			new Async_Twitter_Post(mActivity, msg_p, file).executeAsync();
		} else {
			LogIn();
		}
	}

	public void GetUserTimeLine() {
		if (SNSInfo.isLoginTwitter) {
			getTwitInstance();
			new Async_Twitter_TimeLine(mActivity).executeAsync();
		} else {
			LogIn();
		}
	}

	/**
	 * Only the verifier is used by the task; the request token comes from SNSInfo, where the login
	 * task left it.
	 */
	private void AccessToken(String token, String verifier) {
		new Async_Twitter_AccessToken(mActivity).executeAsync(token, verifier);
	}

	/**
	 * Handles the authorization dialog's result. Success needs the "OauthVerifier" key in the
	 * bundle; cancelling leaves the state unchanged and notifies nobody.
	 */
	private class TwitterDialogListener implements OnDialogListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("OauthToken");
			String verifier = values.getString("OauthVerifier");
			AccessToken(token, verifier);
		}

		@Override
		public void onSNSError(SNSError e) {
			Toast.makeText(mActivity,
					mActivity.getString(R.string.twitter_login_error),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSNSDialogError(SNSDialogError e) {
			Toast.makeText(mActivity,
					mActivity.getString(R.string.twitter_login_error),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {

		}
	}

	private class Async_Twitter_Login extends AsyncSns {
		private RequestToken mRequestToken = null;

		public Async_Twitter_Login(Context context) {
			// No message or media is passed; this task only fetches a request token.
			super(context, null, null, null, null);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = false;

			try {
				// Cookies are cleared so the authorization page starts without earlier cookies.
				SNSUtils.clearCookies(mContext);

				ConfigurationBuilder configb = new ConfigurationBuilder();
				configb.setDebugEnabled(true);
				configb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
				configb.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");

				Configuration conf = configb.build();
				Twitter twitter = new TwitterFactory(conf).getInstance();
				// The request token and this Twitter instance go into SNSInfo because the
				// access-token step runs in a separate task and exchanges the verifier on the same
				// instance.
				RequestToken requestToken = twitter.getOAuthRequestToken();

				mRequestToken = requestToken;
				SNSInfo.TwitterInstance = twitter;
				SNSInfo.TwitterRequestToken = requestToken;

				ret = true;
			} catch (TwitterException te) {
				ret = false;
			} catch (Exception e) {
				ret = false;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			if (isSuccess) {

				if (mRequestToken != null) {
					// The dialog is shown only when the INTERNET permission is granted; otherwise
					// an alert explains why login cannot continue.
					if (mContext
							.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
						SNSUtils.showAlert(mContext, "Error",
								"Application requires permission to access the Internet");
					} else {
						new TwitterDialog(mContext,
								mRequestToken.getAuthorizationURL(),
								new TwitterDialogListener()).show();
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.sns_error_occurred),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.sns_error_occurred),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Second login step: trades the request token and verifier for an access token and persists
	 * it.
	 */
	private class Async_Twitter_AccessToken extends AsyncSns {
		public Async_Twitter_AccessToken(Activity activity) {
			super(activity, null, null, null, null);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = false;

			try {
				Twitter twitter = SNSInfo.TwitterInstance;
				String verifier = params[1];
				AccessToken accessToken = twitter.getOAuthAccessToken(
						SNSInfo.TwitterRequestToken, verifier);

				// The login flag and tokens are set in memory first; saveProperties then writes
				// them together with the screen name fetched just before it.
				SNSInfo.isLoginTwitter = true;
				SNSInfo.TWITTER_KEY_TOKEN = accessToken.getToken();
				SNSInfo.TWITTER_SECRET_KEY_TOKEN = accessToken.getTokenSecret();
				SNSInfo.TwitterAccessToken = accessToken;

				SNSInfo.TWITTER_USER_NAME = twitter.getScreenName();

				// Runs on the background thread; commit writes synchronously there rather than on
				// the UI thread.
				saveProperties();

				ret = true;
			} catch (TwitterException e) {
				ret = false;
			} catch (Exception e) {
				ret = false;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			if (isSuccess) {
				Toast.makeText(mContext,
						mContext.getString(R.string.twitter_login),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.twitter_login_error),
						Toast.LENGTH_SHORT).show();
			}

			if (mLoginStateUpdateListene != null) {
				mLoginStateUpdateListene.OnLoginStateUpdate();
			}
		}
	}

	/**
	 * Logout clears the cookies, resets the flag and both tokens to empty, and saves them. The
	 * stored user name and SNSInfo.TwitterInstance are left unchanged.
	 */
	private class Async_Twitter_Logout extends AsyncSns {
		public Async_Twitter_Logout(Context context) {
			super(context, null, null, null, null);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = false;

			try {
				SNSUtils.clearCookies(mContext);

				SNSInfo.isLoginTwitter = false;
				SNSInfo.TWITTER_KEY_TOKEN = "";
				SNSInfo.TWITTER_SECRET_KEY_TOKEN = "";

				saveProperties();

				ret = true;
			} catch (Exception e) {
				ret = false;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			if (isSuccess) {
				Toast.makeText(mActivity,
						mContext.getString(R.string.twitter_logout),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.sns_error_occurred),
						Toast.LENGTH_SHORT).show();
			}

			if (mLoginStateUpdateListene != null) {
				mLoginStateUpdateListene.OnLoginStateUpdate();
			}
		}
	}

	private class Async_Twitter_Post extends AsyncSns {
		/**
		 * Holds the error message from a TwitterException; onPostExecute uses it to choose the
		 * toast.
		 */
		String mTag;

		public Async_Twitter_Post(Context context, String text) {
			super(context, text, null, null, null);
		}

		public Async_Twitter_Post(Context context, String text, String url) {
			super(context, text, url, null, null);
		}

		public Async_Twitter_Post(Context context, String text, Bitmap bitmap) {
			super(context, text, null, bitmap, null);
		}

		public Async_Twitter_Post(Context context, String text, File file) {
			super(context, text, null, null, file);

		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = false;

			try {
				// Only the first piece returned by cutText with a limit of 100 is posted; the rest
				// of the message is discarded.
				mMessage = MessagePostHelper.cutText(mMessage, 100)[0];

				StatusUpdate status = new StatusUpdate(mMessage);

				// At most one image is attached, checked in this order: path string, then bitmap,
				// then file. A file of 10 bytes or less is skipped, and the status is posted as
				// text only.
				if (mImagePath != null && !mImagePath.trim().isEmpty()) {
					mFile = new File(mImagePath.trim());

					if (mFile.exists() && mFile.length() > 10)
						status.setMedia(mFile);

				} else if (mImageBitmap != null) {
					// Every bitmap post overwrites the same Capture/capture.jpg file on external
					// storage.
					mFile = SaveBitmapToFileCache(mImageBitmap, Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/Capture/", "capture.jpg");

					if (mFile.exists() && mFile.length() > 10)
						status.setMedia(mFile);
				} else if (mImageFile != null) {
					if (mImageFile.exists() && mImageFile.length() > 10)
						status.setMedia(mImageFile);
				}

				// Uses the instance that getTwitInstance built on the calling thread just before
				// this task started.
				SNSInfo.TwitterInstance.updateStatus(status);

				ret = true;
			} catch (TwitterException te) {
				mTag = te.getErrorMessage();
				ret = false;
			} catch (Exception e) {
				ret = false;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			if (isSuccess) {
				Toast.makeText(mContext,
						mContext.getString(R.string.twitter_post),
						Toast.LENGTH_SHORT).show();
			} else if (mTag != null && mTag.contains("Status is a duplicate")) {
				Toast.makeText(mContext,
						mContext.getString(R.string.sns_multiple_content),
						Toast.LENGTH_SHORT).show();
			} else if (mTag != null && !mTag.isEmpty())
				Toast.makeText(
						mContext,
						mContext.getString(R.string.sns_error) + " - " + mTag,
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext,
						mContext.getString(R.string.sns_error_occurred),
						Toast.LENGTH_SHORT).show();
		}
	}

	private class Async_Twitter_TimeLine extends AsyncSns {
		public Async_Twitter_TimeLine(Context context) {
			super(context, null, null, null, null);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = false;

			try {
				// Cleared before the request, so after a failure the list holds only the items
				// added before the exception.
				mTwitterItems.clear();

				List<twitter4j.Status> statuses = SNSInfo.TwitterInstance
						.getUserTimeline();
				for (twitter4j.Status status : statuses) {

					SNSTimeLineItem timeLineItem = null;

					User user = status.getUser();
					Date d = status.getCreatedAt();

					String userName = user.getScreenName();
					// Dates are formatted with the shared SNSInfo.DateFormat so every timeline
					// source shows them the same way.
					String createdAt = SNSInfo.DateFormat.format(d);
					String text = status.getText();
					// Timeline items carry no media; an empty string is always passed.
					String media = "";
					String profileImageURL = user.getProfileImageURL();

					timeLineItem = new SNSTimeLineItem(userName, createdAt,
							text, media, profileImageURL);

					mTwitterItems.add(timeLineItem);
					Log.e("TAG", userName + ", " + createdAt + ", " + text
							+ ", " + profileImageURL);
				}

				ret = true;
			} catch (TwitterException te) {
				ret = false;
			} catch (Exception e) {
				ret = false;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			// A successful fetch shows no toast; callers read mTwitterItems afterwards.
			if (!isSuccess) {
				Toast.makeText(mContext,
						mContext.getString(R.string.sns_error_occurred),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a Twitter client from the saved access token and secret and stores it in
	 * SNSInfo.TwitterInstance. It also builds the image-upload client from the same OAuth
	 * configuration. Exceptions are swallowed, so if building fails, the previous instance stays
	 * in place.
	 */
	private void getTwitInstance() {
		try {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthAccessToken(SNSInfo.TWITTER_KEY_TOKEN);
			builder.setOAuthAccessTokenSecret(SNSInfo.TWITTER_SECRET_KEY_TOKEN);

			builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
			builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
			Configuration configuration = builder.build();
			Twitter twitter = new TwitterFactory(configuration).getInstance();

			SNSInfo.TwitterInstance = twitter;

			OAuthAuthorization oAuth = new OAuthAuthorization(configuration);

			ImageUploadFactory factory = new ImageUploadFactory(
					getConfiguration("YOUR_TWITPIC_API_KEY"));
			twitImageUpload = factory.getInstance(MediaProvider.TWITPIC, oAuth);

		} catch (Exception e) {
		}
	}

	private Configuration getConfiguration(String key) {
		return new ConfigurationBuilder().setMediaProviderAPIKey(key).build();
	}

	/**
	 * Uses the same keys and preference file that loadProperties reads; the boolean returned by
	 * commit is ignored.
	 */
	private void saveProperties() {
		final SharedPreferences prefs = mActivity.getSharedPreferences(
				"TWITTER", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("TWITTER_LOGIN", SNSInfo.isLoginTwitter);
		editor.putString("TWITTER_USER_NAME", SNSInfo.TWITTER_USER_NAME);
		editor.putString("TWITTER_KEY_TOKEN", SNSInfo.TWITTER_KEY_TOKEN);
		editor.putString("TWITTER_SECRET_KEY_TOKEN",
				SNSInfo.TWITTER_SECRET_KEY_TOKEN);
		editor.commit();
	}

	/**
	 * Missing keys give a logged-out state with empty name and tokens.
	 */
	private void loadProperties() {
		final SharedPreferences prefs = mActivity.getSharedPreferences(
				"TWITTER", Activity.MODE_PRIVATE);

		SNSInfo.isLoginTwitter = prefs.getBoolean("TWITTER_LOGIN", false);
		SNSInfo.TWITTER_USER_NAME = prefs.getString("TWITTER_USER_NAME", "");
		SNSInfo.TWITTER_KEY_TOKEN = prefs.getString("TWITTER_KEY_TOKEN", "");
		SNSInfo.TWITTER_SECRET_KEY_TOKEN = prefs.getString(
				"TWITTER_SECRET_KEY_TOKEN", "");
	}

	/**
	 * strFilePath must end with a separator, since it is joined to filename directly, as in
	 * ".../Capture/" + "capture.jpg".
	 */
	private File SaveBitmapToFileCache(Bitmap bitmap, String strFilePath,
			String filename) {

		File file = new File(strFilePath);

		if (!file.exists()) {
			file.mkdirs();
		}

		File fileCacheItem = new File(strFilePath + filename);
		OutputStream out = null;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			// Quality 100 is the highest JPEG quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The File is returned even if writing failed; callers check exists() and length() before
		// using it.
		return fileCacheItem;
	}
}
