/*
 * Subclasses NMapResourceProvider with three marker types to check its drawable cache. One type
 * gets a platform resource id. Another is drawn by getDrawableForMarker, which counts its calls.
 * The third is declared not cacheable. Cached entries are kept apart by focus state and dropped by
 * clearCachedDrawable.
 */
package com.nhn.android.mapviewer.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.nhn.android.maps.NMapOverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NMapResourceProviderTest {
	private static final int FROM_RESOURCE = 1, DRAWN = 2, NOT_CACHED = 3;
	/**
	 * Counts getDrawableForMarker calls, so a cache hit leaves it unchanged.
	 */
	private int drawn;

	private final NMapResourceProvider provider = new NMapResourceProvider(RuntimeEnvironment.getApplication()) {
		@Override
		protected int findResourceIdForMarker(int type, boolean hasFocus) {
			// Only FROM_RESOURCE gets a nonzero id; the two lookups of that type leave drawn at 0.
			return type == FROM_RESOURCE ? android.R.drawable.ic_dialog_alert : 0;
		}

		@Override
		protected Drawable getDrawableForMarker(int type, boolean hasFocus, NMapOverlayItem item) {
			drawn++;
			ShapeDrawable marker = new ShapeDrawable();
			marker.setIntrinsicWidth(10);
			marker.setIntrinsicHeight(20);
			return marker;
		}

		@Override
		protected boolean isCacheableMarker(int type) {
			return type != NOT_CACHED;
		}
	};

	@Test
	public void cachesMarkersPerTypeAndFocusUntilCleared() {
		NMapOverlayItem item = new NMapOverlayItem();
		assertSame(provider.getDrawable(FROM_RESOURCE, 0, item), provider.getDrawable(FROM_RESOURCE, 0, item));

		Drawable plain = provider.getDrawable(DRAWN, 0, item);
		assertSame(plain, provider.getDrawable(DRAWN, 0, item));
		assertNotSame(plain, provider.getDrawable(DRAWN, NMapOverlayItem.FOCUSED_STATE, item));
		// One draw for unfocused DRAWN and one for focused; the repeated unfocused lookup came
		// from the cache.
		assertEquals(2, drawn);
		// The 10 by 20 marker is bounded so its bottom centre sits at 0,0: left -5, right 5, top
		// -20.
		assertEquals(new Rect(-5, -20, 5, 0), plain.getBounds());

		// Clearing DRAWN makes the next unfocused lookup draw a third time.
		provider.clearCachedDrawable(DRAWN, item);
		assertNotSame(plain, provider.getDrawable(DRAWN, 0, item));
		provider.getDrawable(NOT_CACHED, 0, item);
		provider.getDrawable(NOT_CACHED, 0, item);
		// Two NOT_CACHED lookups draw twice more: 3 + 2 = 5.
		assertEquals(5, drawn);
	}
}
