package net.bratalio.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** Test helper: the user's side of the sign-in web dialogs, and waiting for the SNS tasks. */
public final class SignInBrowser {

	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/** Runs the main looper until the condition holds (the tasks work on a thread pool). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	public static WebView webView(Dialog dialog) {
		return find(dialog.getWindow().getDecorView());
	}

	private static WebView find(View view) {
		if (view instanceof WebView) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Opens the page the dialog's WebView loaded, submits its form with the given "name=value&..."
	 * fields, and hands the redirect to the dialog's WebViewClient, as the WebView does.
	 */
	public static String submit(WebView webView, String fields) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
		if (!action.find()) throw new AssertionError("no form: " + html);
		StringBuilder body = new StringBuilder(fields);
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(html);
		while (hidden.find()) {
			body.append('&').append(hidden.group(1)).append('=')
					.append(URLEncoder.encode(hidden.group(2).replace("&quot;", "\"").replace("&amp;", "&"), "UTF-8"));
		}
		HttpURLConnection post = (HttpURLConnection) new URL(page.getURL(), action.group(1)).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (post.getResponseCode() != 302) throw new AssertionError("sign-in answered " + post.getResponseCode());
		String location = post.getHeaderField("Location");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
		return location;
	}
}
