/*
 * Robolectric tests drive the Instagram controller through sign-in in a WebView dialog against a
 * local server, then check the shared SNSInfo statics, the "Instagram" shared preferences and the
 * fetched timeline items. Each test builds a fresh activity and counts login-state updates through
 * the listener. The tests then wait for given counts, because `await` fails with an AssertionError
 * when its condition never holds.
 */
package net.bratalio.sns.instagram;

import static net.bratalio.sns.SignInBrowser.await;
import static net.bratalio.sns.SignInBrowser.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Date;

import net.bratalio.sns.SNSInfo;
import net.bratalio.sns.SNSTimeLineItem;
import net.bratalio.sns.SignInBrowser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstagramControllerTest {
	private Activity activity;
	private InstagramController instagram;
	/**
	 * JUnit makes a new instance for each test method, so this count starts at zero in every test.
	 */
	private int updates;

	/**
	 * Static and run once, so every test in the class shares one server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		SignInBrowser.startServer();
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		instagram = InstagramController.getInstagram(activity);
		instagram.setLoginStateUpdateListener(() -> updates++);
	}

	/**
	 * Starts sign-in and waits until the latest dialog is an InstagramDialog before taking its
	 * WebView. Reading the dialog earlier could return null or an unrelated dialog.
	 */
	private WebView openDialog() throws Exception {
		instagram.LogIn();
		await(() -> ShadowDialog.getLatestDialog() instanceof InstagramDialog);
		return webView(ShadowDialog.getLatestDialog());
	}

	@Test
	public void logsInListsTheFeedAndLogsOut() throws Exception {
		SignInBrowser.submit(openDialog(), "username=hangang&password=pw");
		await(() -> updates == 2);
		assertTrue(SNSInfo.isLoginInstagram);
		assertEquals("hangang", SNSInfo.INSTAGRAM_USER_NAME);
		// The token stored under "Instagram"/"INSTAGRAM_ACCESS_TOKEN" must equal the static one.
		assertEquals(SNSInfo.INSTAGRAM_ACCESS_TOKEN,
				activity.getSharedPreferences("Instagram", 0).getString("INSTAGRAM_ACCESS_TOKEN", null));

		instagram.GetUserTimeLine();
		await(() -> instagram.mInstagramItems.size() == 2);
		SNSTimeLineItem first = instagram.mInstagramItems.get(0);
		assertEquals("hangang", first.user);
		assertEquals("Namsan tower at dusk", first.text);
		// The expected text goes through the same SNSInfo.DateFormat, so the check holds in any
		// time zone.
		assertEquals(SNSInfo.DateFormat.format(new Date(1482105600000L)), first.createdAt);
		// Only the suffix is fixed, since the server's host and port come before it. The actual
		// URL is the failure message.
		assertTrue(first.media, first.media.endsWith("/instagram/media/photo1.png"));

		instagram.LogOut();
		await(() -> updates == 3);
		assertFalse(SNSInfo.isLoginInstagram);
		// Logging out stores an empty token rather than removing the key, which would give null
		// here.
		assertEquals("", activity.getSharedPreferences("Instagram", 0).getString("INSTAGRAM_ACCESS_TOKEN", null));
	}

	@Test
	public void aCodeTheServerRefusesLeavesTheUserLoggedOut() throws Exception {
		WebView webView = openDialog();
		// Skips the form and hands the dialog's WebViewClient a redirect whose code the test
		// server refuses.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.naver.com?code=forged");
		await(() -> updates == 2);
		assertFalse(SNSInfo.isLoginInstagram);
		assertEquals("", SNSInfo.INSTAGRAM_ACCESS_TOKEN);
	}
}
