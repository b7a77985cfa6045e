/* Stand-in for the Naver map Android SDK (not served by any reachable registry): only the members the app calls. */
package com.nhn.android.maps;

/** A layer of the map that draws items. */
public class NMapOverlay {
}
