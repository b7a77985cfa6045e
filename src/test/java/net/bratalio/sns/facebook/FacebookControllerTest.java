/*
 * Runs the sign-in dialog of FacebookController against the local server from SignInBrowser.
 * openDialog calls LogIn and finds the WebView of the dialog it shows. SignInBrowser.submit posts
 * that page's form and hands the redirect to the dialog's WebViewClient. updates counts calls to
 * the login-state listener, and the static fields of SNSInfo together with the FACEBOOK
 * preferences hold the login result.
 */
package net.bratalio.sns.facebook;

import static net.bratalio.sns.SignInBrowser.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.bratalio.sns.R;
import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SignInBrowser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookControllerTest {
	private Activity activity;
	private FacebookController facebook;
	private int updates;

	@BeforeClass
	public static void server() throws Exception {
		SignInBrowser.startServer();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		facebook = FacebookController.getFacebook(activity);
		// JUnit makes a new test instance for each test, so updates starts at 0 every time.
		facebook.setLoginStateUpdateListener(() -> updates++);
	}

	private WebView openDialog() {
		facebook.LogIn();
		return webView(ShadowDialog.getLatestDialog());
	}

	@Test
	public void logsInThroughTheDialogAndOut() throws Exception {
		// The form fields are URL-encoded, so the "@" in the e-mail is sent as %40.
		String location = SignInBrowser.submit(openDialog(), "email=walker%40example.com&password=pw");
		// The redirect carries the access token in its fragment, and that token becomes
		// SNSInfo.FACEBOOK_ACCESS_TOKEN.
		assertTrue(location, location.startsWith("fbconnect://success#access_token="));
		assertTrue(SNSInfo.isLoginFacebook);
		// A successful login is expected to notify the listener twice and to close the dialog.
		assertEquals(2, updates);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String token = SNSInfo.FACEBOOK_ACCESS_TOKEN;
		assertTrue(location.contains(token));

		// Clearing the static flag and calling getFacebook again shows that the login state is
		// read back from the saved preferences.
		SNSInfo.isLoginFacebook = false;
		FacebookController.getFacebook(activity);
		assertTrue("restored from the preferences", SNSInfo.isLoginFacebook);

		facebook.LogOut();
		assertFalse(SNSInfo.isLoginFacebook);
		assertEquals("", SNSInfo.FACEBOOK_ACCESS_TOKEN);
		assertEquals(3, updates);
		// Reading with a default of true makes the assertion prove that false was written, not
		// merely that the key is absent.
		assertFalse(activity.getSharedPreferences("FACEBOOK", 0).getBoolean("FACEBOOK_LOGIN", true));
	}

	@Test
	public void cancelErrorsAndOtherPages() throws Exception {
		// Cancelling leaves the user logged out and shows no toast.
		SignInBrowser.submit(openDialog(), "cancel=Cancel");
		assertFalse(SNSInfo.isLoginFacebook);
		assertNull(ShadowToast.getTextOfLatestToast());

		WebView webView = openDialog();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Pages on the dialog's own host return false, so the WebView loads them in place.
		assertFalse("the dialog's own pages stay", client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/dialog?display=touch"));
		// Other http URLs are handled by starting an ACTION_VIEW intent, which is read from the
		// application's shadow.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.com/help"));
		Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/help", browser.getDataString());

		// An error in the callback URL shows the sns_error_occurred toast and leaves the user
		// logged out.
		client.shouldOverrideUrlLoading(webView, "fbconnect://success?error=server_error");
		assertEquals(activity.getString(R.string.sns_error_occurred), ShadowToast.getTextOfLatestToast());
		assertFalse(SNSInfo.isLoginFacebook);
		// This whole sequence notifies the listener only once.
		assertEquals(1, updates);
	}
}
