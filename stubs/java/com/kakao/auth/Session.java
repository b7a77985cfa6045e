/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's Kakao session. The stand-in has no sign-in service behind it: an implicit open
 * always succeeds and tells every registered callback.
 */
public class Session {
    private static final Session current = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
    private boolean opened;

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public boolean checkAndImplicitOpen() {
        opened = true;
        for (ISessionCallback callback : new ArrayList<ISessionCallback>(callbacks)) {
            callback.onSessionOpened();
        }
        return true;
    }

    /** No Kakao login activity is started by the stand-in, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return opened;
    }
}
