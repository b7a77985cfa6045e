/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }
}
