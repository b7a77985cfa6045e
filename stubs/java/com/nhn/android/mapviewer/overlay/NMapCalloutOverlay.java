/* Stand-in for the Naver map Android SDK (not served by any reachable registry): only the members the app calls. */
package com.nhn.android.mapviewer.overlay;

import com.nhn.android.maps.NMapOverlay;
import com.nhn.android.maps.NMapOverlayItem;

/** The callout shown above a selected item. */
public class NMapCalloutOverlay {
    public interface OnClickListener {
        void onClick(NMapCalloutOverlay callout, NMapOverlay itemOverlay, NMapOverlayItem item);
    }
}
