/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/** The sign-up form's extra fields; the stand-in's form has none. */
public class ExtraUserPropertyLayout extends LinearLayout {
    public ExtraUserPropertyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map<String, String> getProperties() {
        return new HashMap<String, String>();
    }
}
