/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.auth;

public class KakaoSDK {
    /** The stand-in's session and services need none of the adapter's settings. */
    public static void init(KakaoAdapter kakaoAdapter) {
    }
}
