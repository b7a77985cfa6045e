/*
 * Robolectric tests of the Twitter controller against a local server cover sign-in and sign-out,
 * text and image posts, reading the timeline, a cancelled sign-in and a repeated post. They check
 * SNSInfo statics, the latest toast and the "TWITTER" shared preferences. The signIn helper
 * returns as soon as the form is submitted, so callers wait on the update count or on
 * SNSInfo.isLoginTwitter before acting.
 */
package net.bratalio.sns.twitter;

import static net.bratalio.sns.SignInBrowser.await;
import static net.bratalio.sns.SignInBrowser.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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
public class TwitterControllerTest {
	private Activity activity;
	/**
	 * A new test instance per method resets this count to zero for each test.
	 */
	private int updates;

	@BeforeClass
	public static void server() throws Exception {
		SignInBrowser.startServer();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// INTERNET is a normal permission, granted at install
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	/**
	 * Registers the counting listener before LogIn so that no update from this sign-in is missed.
	 * It returns before the server's answer is handled.
	 */
	private TwitterController signIn(String fields) throws Exception {
		TwitterController twitter = TwitterController.getTwitter(activity);
		twitter.setLoginStateUpdateListener(() -> updates++);
		twitter.LogIn();
		await(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog);
		SignInBrowser.submit(webView(ShadowDialog.getLatestDialog()), fields);
		return twitter;
	}

	/**
	 * Waits for the latest toast to show the string. If `await` gives up, the AssertionError is
	 * replaced by an assertEquals failure that names the expected and actual toast text.
	 */
	private void awaitToast(int resId) throws InterruptedException {
		String text = activity.getString(resId);
		try {
			await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void logsInAndOut() throws Exception {
		TwitterController twitter = signIn("screen_name=seoulwalker");
		await(() -> updates == 2);
		assertTrue(SNSInfo.isLoginTwitter);
		assertEquals("seoulwalker", SNSInfo.TWITTER_USER_NAME);
		// Read without waiting, so this relies on the toast being shown before the second update.
		assertEquals(activity.getString(R.string.twitter_login), ShadowToast.getTextOfLatestToast());
		assertEquals("seoulwalker", activity.getSharedPreferences("TWITTER", 0).getString("TWITTER_USER_NAME", null));

		twitter.LogOut();
		await(() -> updates == 3);
		assertFalse(SNSInfo.isLoginTwitter);
		assertEquals(activity.getString(R.string.twitter_logout), ShadowToast.getTextOfLatestToast());
		// The default is true, so only a stored false passes.
		assertFalse(activity.getSharedPreferences("TWITTER", 0).getBoolean("TWITTER_LOGIN", true));
	}

	@Test
	public void postsTextAndImageAndReadsTheTimeline() throws Exception {
		TwitterController twitter = signIn("screen_name=poster");
		await(() -> SNSInfo.isLoginTwitter);
		// The percent sign and the HTML tags are there to be changed: the checks below expect
		// U+FF05 FULLWIDTH PERCENT SIGN and the tags removed.
		twitter.Send("Namsan #Seoul 100% <b>view</b>");
		awaitToast(R.string.twitter_post);
		File image = new File(activity.getCacheDir(), "photo.jpg");
		// The file holds 64 zero bytes; below, only the number of attached media entities is
		// checked.
		Files.write(image.toPath(), new byte[64]);
		// Both posts raise the same toast text, so without a reset awaitToast would match the
		// first post's toast at once.
		ShadowToast.reset();
		twitter.Send("With a photo", image.getPath());
		awaitToast(R.string.twitter_post);

		// Read straight from the twitter4j instance, newest first: index 0 is the photo post and
		// index 1 the text post.
		List<twitter4j.Status> timeline = SNSInfo.TwitterInstance.getUserTimeline();
		assertEquals("With a photo", timeline.get(0).getText());
		assertEquals(1, timeline.get(0).getMediaEntities().length);
		assertEquals("Namsan #Seoul 100\uff05 view", timeline.get(1).getText());

		twitter.GetUserTimeLine();
		// The controller's list keeps the same order, so index 1 is again the earlier text post.
		await(() -> twitter.mTwitterItems.size() == 2);
		assertEquals("poster", twitter.mTwitterItems.get(1).user);
		assertEquals("Namsan #Seoul 100\uff05 view", twitter.mTwitterItems.get(1).text);
	}

	@Test
	public void cancelledSignInAndDuplicatePost() throws Exception {
		TwitterController twitter = TwitterController.getTwitter(activity);
		// Sending while logged out opens the sign-in dialog, which the next line waits for.
		twitter.Send("dropped while logged out");
		await(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog);
		SignInBrowser.submit(webView(ShadowDialog.getLatestDialog()), "cancel=Cancel");
		// Checked at once after the cancel, without awaiting any update.
		assertFalse(SNSInfo.isLoginTwitter);

		twitter = signIn("screen_name=twice");
		await(() -> SNSInfo.isLoginTwitter);
		twitter.Send("Same words");
		awaitToast(R.string.twitter_post);
		twitter.Send("Same words");
		// The second post with identical text gives the duplicate-content toast instead of the
		// post toast.
		awaitToast(R.string.sns_multiple_content);
	}
}
