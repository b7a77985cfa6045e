/*
 * LinearLayout whose background darkens while the layout is enabled and pressed or selected. Both
 * background setters wrap a non-null drawable in a one-layer stateful LayerDrawable, which sets or
 * clears a lighting color filter on each state change. Child views are not affected.
 */
package com.talvetix.utils.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 상태에 따라 자동으로 Pressed 된 효과를 내기 위해 만든 레이아웃
 */
public class CLinearLayout extends LinearLayout{

	public CLinearLayout(Context context) {
		super(context);
	}
	public CLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@TargetApi(11)
	public CLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//SDK 1~ 15, for setBackgroundDrawable
	@Override
	public void setBackgroundDrawable(Drawable bg) {
		// Every non-null background is wrapped, so state tinting applies to whatever is set.
		super.setBackgroundDrawable(bg == null ? null : new SAutoBgButtonBackgroundDrawable(bg));
	}

	//SDK 16~, for setBackground
	@Override
	@TargetApi(16)
	public void setBackground(Drawable bg) {
		// Same wrapping for the newer setter; null clears the background without a wrapper.
		super.setBackground(bg == null ? null : new SAutoBgButtonBackgroundDrawable(bg));
	}

	protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {
		protected ColorFilter _pressedFilter;
		protected int _disabledAlpha;

		public SAutoBgButtonBackgroundDrawable(Drawable d) {
			super(new Drawable[] { d });
			// Each color channel is multiplied by 185/255 with nothing added, so 255 becomes 185.
			_pressedFilter = new LightingColorFilter(Color.rgb(185, 185, 185), 0);
			_disabledAlpha = 100;
		}

		@Override
		protected boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;

			// Selected is treated as pressed, so a selected layout stays darkened.
			for (int s : states) {
				if (s == android.R.attr.state_enabled) {
					enabled = true;
				} else if (s == android.R.attr.state_pressed || s == android.R.attr.state_selected) {
					pressed = true;
				}
			}

			if (enabled && pressed) {
				setColorFilter(_pressedFilter);
			} else if (!enabled) {
				setColorFilter(null);
			} else {
				setColorFilter(null);
			}
			invalidateSelf();

			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful() {
			return true;
		}
	}
}
