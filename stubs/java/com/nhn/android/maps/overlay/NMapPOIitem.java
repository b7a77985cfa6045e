/* Stand-in for the Naver map Android SDK (not served by any reachable registry): only the members the app calls. */
package com.nhn.android.maps.overlay;

import android.graphics.drawable.Drawable;

import com.nhn.android.maps.NMapOverlayItem;

/** A point of interest on the map. */
public class NMapPOIitem extends NMapOverlayItem {
    /** Gives the markers of the POI items. */
    public interface ResourceProvider {
        Drawable getDrawable(int markerId, int stateBitset, NMapOverlayItem item);

        Drawable getDrawableForInfoLayer(NMapOverlayItem item);

        void clearCachedDrawable(int markerId, NMapOverlayItem item);
    }
}
