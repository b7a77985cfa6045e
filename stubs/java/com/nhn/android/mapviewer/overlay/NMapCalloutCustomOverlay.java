/* Stand-in for the Naver map Android SDK (not served by any reachable registry): only the members the app calls. */
package com.nhn.android.mapviewer.overlay;

public class NMapCalloutCustomOverlay {
    /** Gives the drawables of this overlay. */
    public interface ResourceProvider {
    }
}
