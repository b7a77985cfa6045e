/*
 * Gives a RelativeLayout a press effect by wrapping whatever background it is given in a one-layer
 * LayerDrawable that tints itself from the view's drawable state. The constructors make the view
 * clickable so touches put it in the pressed state, and both background setters do the wrapping.
 * The inner drawable's onStateChange then picks a color filter from each new state set before
 * passing that set on to the wrapped layer.
 */
package com.talvetix.utils.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 배경 drawable에 클릭 효과가 들어가는 RelativeLayout
 *
 */
public class CRelativeLayout extends RelativeLayout {

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Every non-null background set on this view is wrapped, so the press effect applies to
        // any drawable given.
        super.setBackgroundDrawable(d == null ? null : new SAutoBgButtonBackgroundDrawable(d));
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable d) {
        super.setBackground(d == null ? null : new SAutoBgButtonBackgroundDrawable(d));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner Class
    ///////////////////////////////////////////////////////////////////////////

    protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {
        // The color filter to apply when the button is pressed
        protected ColorFilter _pressedFilter = new LightingColorFilter(Color.rgb(185, 185, 185), 0);
        // Alpha value when the button is disabled
        protected int _disabledAlpha = 100;

        public SAutoBgButtonBackgroundDrawable(Drawable d) {
            // The given drawable becomes the only layer, so it still draws and receives state
            // through LayerDrawable.
            super(new Drawable[] { d });
        }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean enabled = false;
            boolean pressed = false;
            boolean selected = false;

            for (int state : states) {
                if (state == android.R.attr.state_enabled) {
                    enabled = true;
                } else if (state == android.R.attr.state_pressed) {
                    pressed = true;
                } else if (state == android.R.attr.state_selected) {
                    selected = true;
                }
            }

            // Selected darkens just like pressed; the LightingColorFilter multiplies each RGB
            // channel by 185/255, so a white 255 channel draws as 185, about 73% brightness, with
            // nothing added.
            if (enabled && (pressed||selected)) {
                setColorFilter(_pressedFilter);
            } else if (!enabled) {
                // Disabled, or enabled but neither pressed nor selected, the layer draws with no
                // filter.
                setColorFilter(null);
            } else {
                setColorFilter(null);
            }

            invalidateSelf();

            // LayerDrawable passes the state to the wrapped layer and reports whether it changed.
            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Reporting stateful even for a plain bitmap makes the view push its state here;
            // without it the filter would never switch.
            return true;
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////

	public CRelativeLayout(Context context) {
        super(context);
        // Without clickable the view would not enter the pressed state on touch, and the
        // background would never darken.
        setClickable(true);
    }

    public CRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

}
