/*
 * Holds a process-wide static flag for fragment pop animations, plus a tab key name.
 */
package com.talvetix.story;

public class Fragment_Helper {
    public static final String KEY_TAB = "Tab";

    public static boolean isPopAnimation = false;
    public static boolean isPopAnimation() {
        return isPopAnimation;
    }
    public static void setPopAnimation(boolean isPop) {
        isPopAnimation = isPop;
    }

}
