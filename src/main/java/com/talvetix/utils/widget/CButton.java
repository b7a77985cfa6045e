/*
 * Button that darkens its background and compound drawables while it is pressed, selected or
 * disabled, without any selector resources. Each non-null drawable given to the background or
 * compound-drawable setters is wrapped in a one-layer LayerDrawable that reports itself as
 * stateful. Because of that, the view forwards its state changes to the wrapper. On each state
 * change the wrapper sets or clears a lighting color filter and redraws itself.
 */
package com.talvetix.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 상태에 따라 자동으로 Pressed 된 효과를 내기 위해 만든 버튼
 */

@SuppressLint("NewApi")
public class CButton extends Button {

	public CButton(Context context) {
		super(context);
	}
	public CButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	//SDK 1~15, for setBackgroundDrawable
	@Override
	public void setBackgroundDrawable(Drawable bg) {
		// Every non-null background is wrapped so its tint follows the button state.
		super.setBackgroundDrawable((bg==null) ? null : new AutoStateButtonBackground(bg));
	}

	//SDK 16~, for setBackground
	@Override
	public void setBackground(Drawable bg) {
		// Same wrapping as setBackgroundDrawable, for the newer setter; null still clears the
		// background.
		super.setBackground((bg==null) ? null : new AutoStateButtonBackground(bg));
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Each side is wrapped separately, so all four compound drawables react to the button
		// state.
		super.setCompoundDrawablesWithIntrinsicBounds(
				(left==null) ? null : new AutoStateButtonDrawable(left),
				(top==null) ? null : new AutoStateButtonDrawable(top),
				(right==null) ? null : new AutoStateButtonDrawable(right),
				(bottom==null) ? null : new AutoStateButtonDrawable(bottom) );
	}

	protected class AutoStateButtonDrawable extends LayerDrawable{
		protected ColorFilter mPressedFilter;

		public AutoStateButtonDrawable(Drawable d) {
			super(new Drawable[]{d});
			// Multiplies each color channel by 185/255 and adds nothing, so a white channel of 255
			// becomes 185, about 27% darker.
			mPressedFilter = new LightingColorFilter(Color.rgb(185, 185, 185), 0);
		}

		@Override
		protected boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;
			// A selected state counts the same as a pressed one.
			for (int s : states) {
				if (s == android.R.attr.state_enabled) {
					enabled = true;
				} else if (s == android.R.attr.state_pressed || s == android.R.attr.state_selected) {
					pressed = true;
				}
			}
			// The filter is on when the button is enabled and pressed or selected, and also
			// whenever it is disabled; only an enabled, idle button draws unfiltered.
			if (enabled && pressed) {
				setColorFilter( mPressedFilter );
			} else if (!enabled) {
				setColorFilter(mPressedFilter);
			} else {
				setColorFilter( null );
			}
			invalidateSelf();

			// Passing the states on lets the wrapped layer update its own state too.
			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful() {
			return true;
		}
	}

	protected class AutoStateButtonBackground extends LayerDrawable {
		protected ColorFilter mPressedFilter;

		public AutoStateButtonBackground(Drawable d) {
			super(new Drawable[] { d });
			mPressedFilter = new LightingColorFilter(Color.rgb(185, 185, 185), 0);
		}

		@SuppressLint("NewApi")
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

			if (enabled && pressed) {
				setColorFilter(mPressedFilter);
			} else if (!enabled) {
				setColorFilter(mPressedFilter);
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
