package net.bratalio.sns.facebook;

import android.text.TextUtils;

/**
 * Holds the app id and builds the URL of the sign-in dialog. The dialog's
 * base URL can be set with the system property "facebook.dialogBaseURL".
 */
public class Facebook {

	public static final String FACEBOOK_DIALOG_BASE_URL = "https://m.facebook.com/dialog/";
	public static final String FACEBOOK_REDIRECT_URI = "fbconnect://success";

	private String mAppId;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * "display=touch" keeps the page inside FacebookDialog.
	 */
	public String getAuthorizeUrl(String[] permissions) {
		return System.getProperty("facebook.dialogBaseURL", FACEBOOK_DIALOG_BASE_URL) + "oauth?client_id=" + mAppId + "&redirect_uri=" + FACEBOOK_REDIRECT_URI
				+ "&type=user_agent&display=touch&scope=" + TextUtils.join(",", permissions);
	}
}
