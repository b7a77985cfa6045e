/*
 * Runs the Facebook sign-in. LogIn opens FacebookDialog on the authorize URL, its inner listener
 * stores the returned access token, and LogOut clears it. Login flag and token are SNSInfo statics
 * shared by every controller: the constructor loads them, and each change is saved before the one
 * registered OnLoginStateUpdateListener is called. Setting that listener also calls it once.
 */
package net.bratalio.sns.facebook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import net.bratalio.sns.OnDialogListener;
import net.bratalio.sns.OnLoginStateUpdateListener;
import net.bratalio.sns.R;
import net.bratalio.sns.SNSDialogError;
import net.bratalio.sns.SNSError;
import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SNSUtils;

/**
 * Drives Facebook login and logout through FacebookDialog. Login state lives in SNSInfo statics and
 * is mirrored in the "FACEBOOK" SharedPreferences.
 */
public class FacebookController {

	private Activity mActivity = null;
	private OnLoginStateUpdateListener mLoginStateUpdateListene = null;

	public FacebookController(Activity activity) {
		mActivity = activity;
		// Each construction replaces the shared SNSInfo.FacebookInstance and then overwrites the
		// in-memory login state with what was last committed.
		SNSInfo.FacebookInstance = new Facebook(SNSInfo.FACEBOOK_APP_ID);
		loadProperties();
	}

	/**
	 * Builds a new controller on every call; nothing is cached.
	 */
	public static FacebookController getFacebook(Activity activity) {
		return new FacebookController(activity);
	}

	/**
	 * The listener is called at once, so the caller can show the current state right away.
	 */
	public void setLoginStateUpdateListener(OnLoginStateUpdateListener listener) {
		mLoginStateUpdateListene = listener;
		notifyLoginState();
	}

	public void LogIn() {
		// Does nothing when already logged in. Cookies are cleared first, so no earlier web
		// session is carried into the dialog.
		if (!SNSInfo.isLoginFacebook) {
			SNSUtils.clearCookies(mActivity);
			new FacebookDialog(mActivity, SNSInfo.FacebookInstance.getAuthorizeUrl(SNSInfo.FACEBOOK_PERMISSIONS),
					new FacebookDialogListener()).show();
		}
	}

	public void LogOut() {
		if (SNSInfo.isLoginFacebook) {
			SNSUtils.clearCookies(mActivity);
			// The statics are cleared before saving, so the stored copy and what the listener
			// reads are both the logged-out state.
			SNSInfo.isLoginFacebook = false;
			SNSInfo.FACEBOOK_ACCESS_TOKEN = "";
			saveProperties();
			notifyLoginState();
		}
	}

	private void notifyLoginState() {
		if (mLoginStateUpdateListene != null) {
			mLoginStateUpdateListene.OnLoginStateUpdate();
		}
	}

	private class FacebookDialogListener implements OnDialogListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			// A finished redirect without access_token is handled like an error: a toast, with
			// login state unchanged.
			if (token == null) {
				onSNSError(null);
				return;
			}
			SNSInfo.isLoginFacebook = true;
			SNSInfo.FACEBOOK_ACCESS_TOKEN = token;
			saveProperties();
			notifyLoginState();
		}

		@Override
		public void onSNSError(SNSError e) {
			// Every error path ends here; the SNSError argument is never read, so null is passed
			// freely.
			Toast.makeText(mActivity, mActivity.getString(R.string.sns_error_occurred), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSNSDialogError(SNSDialogError e) {
			onSNSError(null);
		}

		/**
		 * Cancelling shows nothing and leaves the login state unchanged.
		 */
		@Override
		public void onCancel() {
		}
	}

	private void saveProperties() {
		SharedPreferences.Editor editor = mActivity.getSharedPreferences("FACEBOOK", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("FACEBOOK_LOGIN", SNSInfo.isLoginFacebook);
		editor.putString("FACEBOOK_ACCESS_TOKEN", SNSInfo.FACEBOOK_ACCESS_TOKEN);
		// commit writes synchronously, so the state is stored before notifyLoginState runs.
		editor.commit();
	}

	private void loadProperties() {
		SharedPreferences prefs = mActivity.getSharedPreferences("FACEBOOK", Activity.MODE_PRIVATE);
		SNSInfo.isLoginFacebook = prefs.getBoolean("FACEBOOK_LOGIN", false);
		// With nothing saved yet, the defaults give a logged-out state with an empty token.
		SNSInfo.FACEBOOK_ACCESS_TOKEN = prefs.getString("FACEBOOK_ACCESS_TOKEN", "");
	}
}
