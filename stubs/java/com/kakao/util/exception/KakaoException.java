/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.util.exception;

public class KakaoException extends Exception {
    public KakaoException(String message) {
        super(message);
    }
}
