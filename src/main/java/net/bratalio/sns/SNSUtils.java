/*
 * Static helpers for the sign-in dialogs: clearing WebView cookies, showing a one-button alert,
 * turning a redirect URL's query and fragment parameters into a Bundle, and reading a whole stream
 * as UTF-8 text. None of them keep state between calls.
 */
package net.bratalio.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;

public class SNSUtils {

	/**
	 * Drops the web sign-in cookies. Runs on any thread.
	 */
	@SuppressWarnings("deprecation")
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookie();
	}

	public static void showAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	/**
	 * The parameters of the query and of the fragment, decoded, e.g. "fbconnect://success#access_token=T"
	 * gives {access_token=T}.
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int query = url.indexOf('?');
		int fragment = url.indexOf('#');
		// The query is read only when it comes before any fragment, since a '?' after '#' belongs
		// to the fragment. Fragment pairs are decoded last, so they overwrite equal query keys:
		// "a?x=1#x=2" gives x=2.
		if (query >= 0 && (fragment < 0 || query < fragment)) {
			decode(values, url.substring(query + 1, fragment < 0 ? url.length() : fragment));
		}
		if (fragment >= 0) {
			decode(values, url.substring(fragment + 1));
		}
		return values;
	}

	private static void decode(Bundle values, String params) {
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or an empty key (eq 0) are skipped, while "k=" keeps k with an
			// empty string. A pair that fails to decode is dropped and the rest are still read.
			if (eq > 0) {
				try {
					values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
				}
			}
		}
	}

	public static String streamToString(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Reads to the end in 4096-byte chunks; the stream is left open, so the caller still owns
		// it.
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toString("UTF-8");
	}
}
