/*
 * Wraps android.util.Log in static methods that put the level name in front of the message, such
 * as "Debug : ", and log only while the shared isLogShowing flag is true. One set of overloads
 * uses the fixed tag LOG, and the other set takes the tag from the caller.
 */
package com.talvetix.utils.logger;

import android.util.Log;

/**
 * 로그 보여주기를 설정할 수 있는 로그 클래스
 * 
 */
public class WitchesLog {

	private static final String TAG = "LOG";
	// 현재 로그를 보여줄 것인가?
	private static boolean isLogShowing = true;

	public static void D(String msg) {
		if (isLogShowing)
			Log.d(TAG, "Debug : " + msg);
	}

	public static void E(String msg) {
		if (isLogShowing)
			Log.e(TAG, "Error : " + msg);
	}

	public static void I(String msg) {
		if (isLogShowing)
			Log.i(TAG, "Info : " + msg);
	}

	public static void V(String msg) {
		if (isLogShowing)
			Log.v(TAG, "Verbose : " + msg);
	}

	public static void W(String msg) {
		if (isLogShowing)
			Log.w(TAG, "Warning : " + msg);
	}

	/**
	 * Only e.getMessage() is written, so no stack trace appears, and an exception with no message
	 * is logged as "Exception : null".
	 */
	public static void Exception(Exception e) {
		if (isLogShowing)
			Log.e(TAG, "Exception : " + e.getMessage());
	}

	public static void D(String tag, String msg) {
		if (isLogShowing)
			Log.d(tag, "Debug : " + msg);
	}

	public static void E(String tag, String msg) {
		if (isLogShowing)
			Log.e(tag, "Error : " + msg);
	}

	public static void I(String tag, String msg) {
		if (isLogShowing)
			Log.i(tag, "Info : " + msg);
	}

	public static void V(String tag, String msg) {
		if (isLogShowing)
			Log.v(tag, "Verbose : " + msg);
	}

	public static void W(String tag, String msg) {
		if (isLogShowing)
			Log.w(tag, "Warning : " + msg);
	}

	public static void Exception(String tag, Exception e) {
		if (isLogShowing)
			Log.e(tag, "Exception : " + e.getMessage());
	}

}
