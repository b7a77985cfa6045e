/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK, KAKAO_ACCOUNT, KAKAO_LOGIN_ALL
}
