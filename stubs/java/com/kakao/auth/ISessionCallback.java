/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
