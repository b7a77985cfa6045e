/* Stand-in for the Naver map Android SDK (not served by any reachable registry): only the members the app calls. */
package com.nhn.android.maps;

import android.graphics.drawable.Drawable;

/** One item on the map. */
public class NMapOverlayItem {
    /** The bit of a marker state that means the item has the focus. */
    public static final int FOCUSED_STATE = 1;

    public static boolean isFocusedState(int state) {
        return (state & FOCUSED_STATE) != 0;
    }

    /** Places the drawable's bottom centre at the origin. */
    public static Drawable boundCenterBottom(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h, w - w / 2, 0);
        return drawable;
    }

    /** The stand-in draws no map, so the anchor is not kept. */
    public void setAnchorRatio(float x, float y) {
    }
}
