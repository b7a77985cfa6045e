/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("Kakao", message);
    }

    public static void w(String message) {
        Log.w("Kakao", message);
    }
}
