/*
 * Checks the link that SNSHelper.sendKakaoTalkLink builds and launches. Each of the first four
 * arguments is either a string resource that turns on that part of the link or another string that
 * leaves it out; the last argument is the message text. The started activity is read back through
 * Robolectric's shadow. An empty message shows an error dialog and launches nothing.
 */
package net.bratalio.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SNSHelperTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final SNSHelper helper = SNSHelper.newInstance(activity);

	/** The helper makes the SNS controllers, whose Instagram instance is kept, as the app does after its server starts. */
	@BeforeClass
	public static void startServer() throws Exception {
		// Starts the local server once for the class, before any helper is created.
		SignInBrowser.startServer();
	}

	@Test
	public void sharesTextToKakaoTalk() {
		helper.sendKakaoTalkLink(activity.getString(R.string.use_text), "no_link", "no_image", "no_button", "Seoul story");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// The message goes into the text parameter with its space encoded as %20.
		assertEquals("kakaolink://send?text=Seoul%20story", sent.getDataString());
	}

	@Test
	public void addsOnlyTheAskedPartsAndShowsParameterErrors() {
		// "no_text" leaves out the text parameter even though a message is passed; the applink
		// part adds applink and android_exec, and the image part adds image_size 300x200.
		helper.sendKakaoTalkLink("no_text", activity.getString(R.string.use_applink), activity.getString(R.string.use_image),
				activity.getString(R.string.use_webbutton), "unused");
		Uri sent = shadowOf(activity).getNextStartedActivity().getData();
		assertNull(sent.getQueryParameter("text"));
		assertEquals(activity.getString(R.string.kakaolink_applink), sent.getQueryParameter("applink"));
		assertEquals("execparamkey1=1111", sent.getQueryParameter("android_exec"));
		assertEquals("300x200", sent.getQueryParameter("image_size"));
		assertEquals(activity.getString(R.string.kakaolink_webbutton), sent.getQueryParameter("webbutton"));

		helper.sendKakaoTalkLink(activity.getString(R.string.use_text), "no_link", "no_image", "no_button", "");
		// An empty message launches no activity and shows an alert titled "kakao" instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("kakao", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
