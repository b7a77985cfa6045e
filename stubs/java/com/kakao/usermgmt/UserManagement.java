/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * The user of the open session: not signed up to the app until requestSignup. Answers at once, on
 * the calling thread.
 */
public class UserManagement {
    private static final long USER_ID = 1L;
    private static Map<String, String> signedUpProperties;

    public static void requestMe(MeResponseCallback callback) {
        if (answeredClosedOrNotSignedUp(callback)) return;
        callback.onSuccess(new UserProfile(USER_ID, signedUpProperties));
    }

    public static void requestSignup(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(sessionClosed());
            return;
        }
        signedUpProperties = new HashMap<String, String>(properties);
        callback.onSuccess(USER_ID);
    }

    /** Answers onSessionClosed or onNotSignedUp and returns true when the request cannot go on. */
    public static boolean answeredClosedOrNotSignedUp(ApiResponseCallback<?> callback) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(sessionClosed());
        } else if (signedUpProperties == null) {
            callback.onNotSignedUp();
        } else {
            return false;
        }
        return true;
    }

    private static ErrorResult sessionClosed() {
        return new ErrorResult(-401, "session is closed");
    }
}
