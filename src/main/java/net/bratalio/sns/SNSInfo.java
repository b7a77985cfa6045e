/*
 * Process-wide static holder for Facebook, Twitter and Instagram settings. It keeps app
 * credentials, login flags, live client and token objects, and the signed-in user's profile
 * strings, plus two shared date formats. Other classes such as SNSHelper read the login flags
 * directly, so any code that changes login state must update these fields. Nothing here
 * synchronizes access.
 */
package net.bratalio.sns;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

import net.bratalio.sns.facebook.Facebook;
import net.bratalio.sns.instagram.Instagram;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The date formats are built without an explicit locale, so they follow the device default.
 */
@SuppressLint("SimpleDateFormat")
public class SNSInfo {
			
	/*******************************************************************************
	 * FaceBook
	 *******************************************************************************/
    public static boolean isLoginFacebook = false;

	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Permissions requested for Facebook; the array is public and mutable.
	 */
	public static String[] FACEBOOK_PERMISSIONS = new String[] { "publish_actions", "user_photos", "email" };
	
	public static Facebook FacebookInstance = null;

	public static String FACEBOOK_USER_NAME = "";
	public static String FACEBOOK_ACCESS_TOKEN = "";
	
	
	/*******************************************************************************
	 * Twitter
	 *******************************************************************************/
    public static boolean isLoginTwitter = false;
	
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET_KEY";
	
	public static final String TWITTER_PICTURE_KEY = "YOUR_TWITTER_PICTURE_KEY";
	public static final String TWITTER_CALLBACK_URL = "http://m.naver.com";
	
	public static Twitter TwitterInstance = null;
	/**
	 * In twitter4j the request token belongs to the OAuth handshake and the access token to the
	 * authorized session.
	 */
	public static AccessToken TwitterAccessToken = null;
	public static RequestToken TwitterRequestToken = null;
	
	public static String TWITTER_USER_NAME = "";
	public static String TWITTER_KEY_TOKEN = "";
	public static String TWITTER_SECRET_KEY_TOKEN = "";
	
	
	/*******************************************************************************
	 * Instagram
	 *******************************************************************************/
    public static boolean isLoginInstagram = false;

	public static final String INSTAGRAM_CLIENT_ID = "";
	public static final String INSTAGRAM_CLIENT_SECRET = "";
	public static final String INSTAGRAM_REDIRECT_URI = "http://m.naver.com";
	
	public static Instagram InstagramInstance = null;
	
	public static String INSTAGRAM_ID = "";
	public static String INSTAGRAM_USER_NAME = "";
	public static String INSTAGRAM_FULL_NAME = "";
	public static String INSTAGRAM_PROFILE_PICTURE = "";
	public static String INSTAGRAM_ACCESS_TOKEN = "";
	
	
	/*******************************************************************************
	 * Default Profile Picture
	 *******************************************************************************/
	public static String FACEBOOK_DEFAULT_PROFILE_PICTURE = "http://profile.ak.fbcdn.net/static-ak/rsrc.php/v1/yo/r/UlIqmHJn-SK.gif";
	public static String TWITTER_DEFAULT_PROFILE_PICTURE = "https://abs.twimg.com/sticky/default_profile_images/default_profile_0_bigger.png";
	public static String INSTAGRAM_DEFAULT_PROFILE_PICTURE = "";
	
	
	/*
	 * Date Format
	 */
	public static SimpleDateFormat OriginalDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ");
	/**
	 * Shared SimpleDateFormat instances are not thread-safe, so each should be used from one
	 * thread at a time; this one formats to minute precision.
	 */
	public static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
}
