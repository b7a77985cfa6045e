/* Stand-in for the Naver map Android SDK (not served by any reachable registry): only the members the app calls. */
package com.nhn.android.mapviewer.overlay;

/** Keeps the map's overlays. */
public class NMapOverlayManager {
    /** A callout drawn as an Android view instead of an overlay. */
    public interface CalloutOverlayViewInterface {
    }
}
