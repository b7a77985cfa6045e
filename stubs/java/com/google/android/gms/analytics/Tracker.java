/* Stand-in for Google Analytics (play-services-analytics is not served by any reachable registry): only the members the app calls; hits are logged, not sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(hit);
        params.put("&cd", screenName);
        Log.d("Analytics", trackingId + " " + params);
    }
}
