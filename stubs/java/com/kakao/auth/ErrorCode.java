/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.auth;

public enum ErrorCode {
    CLIENT_ERROR_CODE(-777),
    INVALID_TOKEN_CODE(-401);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    /** The code's constant, or null for a code this stand-in does not know. */
    public static ErrorCode valueOf(int code) {
        for (ErrorCode e : values()) {
            if (e.code == code) return e;
        }
        return null;
    }
}
