/*
 * Image view whose background and image darken only while the view is enabled and pressed or
 * selected. Each non-null drawable given to the background setters or setImageDrawable is wrapped
 * in a one-layer LayerDrawable. The wrapper declares itself stateful and switches a lighting color
 * filter on each state change. Null passes straight through and clears the drawable.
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
import android.widget.ImageView;

/**
 * Pressed시 ColorFilter 적용되는 ImageView
 */
public class CImageView extends ImageView{
	public CImageView(Context context) {
		super(context);
	}
	public CImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//SDK 15~1, for setBackgroundDrawable
	@Override
	public void setBackgroundDrawable(Drawable bg) {
		if (bg != null) {
			super.setBackgroundDrawable(new SAutoBgButtonBackgroundDrawable(bg));
		} else {
			super.setBackgroundDrawable(bg);
		}
	}

	//SDK 16~ , for setBackground
	@Override
	@TargetApi(16)
	public void setBackground(Drawable bg) {
		if (bg != null) {
			super.setBackground(new SAutoBgButtonBackgroundDrawable(bg));
		} else {
			super.setBackground(bg);
		}
	}

	@Override
	public void setImageDrawable(Drawable imageDrawable) {
		if (imageDrawable != null) {
			// The wrapper, not the caller's drawable, becomes the image, so getDrawable returns
			// the wrapper.
			super.setImageDrawable(new SAutoBgButtonBackgroundDrawable(imageDrawable));
		} else {
			super.setImageDrawable(imageDrawable);
		}
	}

	protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {
		protected ColorFilter _pressedFilter;
		protected int _disabledAlpha;

		public SAutoBgButtonBackgroundDrawable(Drawable d) {
			super(new Drawable[] { d });
			// Scales each channel by 185/255, so white 255 becomes 185.
			_pressedFilter = new LightingColorFilter(Color.rgb(185, 185, 185), 0);
			_disabledAlpha = 100;
		}

		@Override
		protected boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;

			for (int s : states) {
				if (s == android.R.attr.state_enabled) {
					enabled = true;
				} else if (s == android.R.attr.state_pressed || s == android.R.attr.state_selected) {
					pressed = true;
				}
			}

			// A disabled view is drawn without the filter; only enabled plus pressed or selected
			// darkens.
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
