/*
 * Checks the text and URL rules of the SNS posting code, and checks that AsyncSns reports a
 * failure through its listeners. cutText splits a post into pieces of a given length, regularText
 * cleans markup and falls back to a default, and parseUrl gathers the query and fragment
 * parameters into one Bundle.
 */
package net.bratalio.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SnsRulesTest {

	@Test
	public void cutTextCutsEveryNCharactersAndKeepsHashtags() {
		// Cutting "abcde" every 2 characters gives "ab" and "cd", each followed by "...", and then
		// a last piece "e" without it.
		assertArrayEquals(new String[] {"ab...", "cd...", "e"}, MessagePostHelper.cutText("abcde", 2));
		// A text shorter than the limit comes back whole as the only element.
		assertArrayEquals(new String[] {"Hi #Seoul"}, MessagePostHelper.cutText("Hi #Seoul", 100));
		// An empty text gives null rather than an empty array.
		assertNull(MessagePostHelper.cutText("", 100));
	}

	@Test
	public void regularTextCleansThePostOrFallsBack() {
		// Leading spaces, tags and the word "null" are removed, "%" becomes the full-width U+FF05,
		// and the space after "off" stays.
		assertEquals("50\uff05 off ", MessagePostHelper.regularText("  <b>50%</b> off null ", "none"));
		// Text that is only markup, and a null text, both return the fallback.
		assertEquals("none", MessagePostHelper.regularText("<br/>", "none"));
		assertEquals("none", MessagePostHelper.regularText(null, "none"));
	}

	@Test
	public void parseUrlReadsQueryAndFragment() {
		// Parameters after "?" and after "#" go into the same Bundle, with values URL-decoded, so
		// "a%20b" becomes "a b".
		Bundle values = SNSUtils.parseUrl("fbconnect://success?error_type=OAuthException&msg=a%20b#access_token=T1&expires_in=0");
		assertEquals("OAuthException", values.getString("error_type"));
		assertEquals("a b", values.getString("msg"));
		assertEquals("T1", values.getString("access_token"));
		assertEquals("0", values.getString("expires_in"));
		// A URL with neither a query nor a fragment gives an empty Bundle.
		assertTrue(SNSUtils.parseUrl("fbconnect://success").isEmpty());
	}

	@Test
	public void aFailedTaskClosesItsProgressAndTellsTheFailureListener() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] failed = new String[1];
		// With every argument null, the task is expected to fail.
		AsyncSns task = new AsyncSns(activity, null, null, null, null);
		task.setOnTaskCompletedListener(message -> failed[0] = "completed");
		task.setOnTaskFailedListener(message -> failed[0] = "failed");
		task.executeAsync();
		// The progress dialog is already showing as soon as executeAsync returns.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// await runs the main looper until one of the listeners has fired.
		SignInBrowser.await(() -> failed[0] != null);
		assertEquals("failed", failed[0]);
		// The failure also dismisses the progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
