/*
 * Builds the Naver map callout view from a bare overlay, item and 10×10 rect, and checks that it
 * inflates one child. A click before any listener is set must simply do nothing. Once a listener
 * is set, a click passes it a null callout, the overlay and the item, in that order.
 */
package com.talvetix.navermap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;

import com.nhn.android.maps.NMapOverlay;
import com.nhn.android.maps.NMapOverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NMapCalloutCustomEmptyOverlayViewTest {

	@Test
	public void inflatesAndPassesAClickToItsListener() {
		NMapOverlay overlay = new NMapOverlay();
		NMapOverlayItem item = new NMapOverlayItem();
		NMapCalloutCustomEmptyOverlayView view = new NMapCalloutCustomEmptyOverlayView(RuntimeEnvironment.getApplication(),
				overlay, item, new Rect(0, 0, 10, 10));
		assertEquals(1, view.getChildCount());

		Object[] clicked = new Object[3];
		view.performClick();
		view.setOnClickListener((callout, itemOverlay, overlayItem) -> {
			clicked[0] = callout;
			clicked[1] = itemOverlay;
			clicked[2] = overlayItem;
		});
		view.performClick();
		assertNull(clicked[0]);
		assertSame(overlay, clicked[1]);
		assertSame(item, clicked[2]);
	}
}
