/*
 * Button that centers its text together with one compound drawable and darkens both while pressed.
 * setCompoundDrawablesWithIntrinsicBounds records which side holds a drawable and its intrinsic
 * size, and wraps it in a stateful filtering layer; the background setters wrap backgrounds the
 * same way. On the first layout, onLayout measures the widest text line, adds the drawable size
 * and the padding on the drawable's side, and rewrites that padding and the compound drawable
 * padding so the content sits near the middle. The setter has to run before the first layout so
 * that drawablePosition is set.
 */
package com.talvetix.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * CompoundDrawable를 포함한 버튼을 일정한 값만큼 이동시켜
 * 정중앙에 위치할 수 있게 한다.
 * 자동으로 그려준다.
 * 
 * String을 \n으로 구분해서 붙여주면 그에 맞게.
 */
@SuppressLint("NewApi")
public class CButtonDrawable extends Button {
	protected Context mContext;
	//Text BUTTON BOUND SIZE
	protected Rect bounds;
	//PADDING과 DRAWABLE의 값을 계산하여 해당 DRAWABLE을 정중앙에 위치할 수 있도록 한다.
	public enum DrawablePositions {
		DRAWABLE_NONE, DRAWABLE_LEFT, DRAWABLE_TOP, DRAWABLE_RIGHT, DRAWABLE_BOTTOM
	}
	protected DrawablePositions drawablePosition;
	protected int drawableWidth;
	protected int drawableHeight;
	
	/**
	 * Makes onLayout center only once per instance; later changes to text, size or drawables are
	 * not re-centered.
	 */
	protected boolean isInit = false;
	
	public CButtonDrawable(Context context) {
		super(context);
		mContext = context;
		bounds = new Rect();
	}
	public CButtonDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		bounds = new Rect();
	}
	public CButtonDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		bounds = new Rect();
	}

	@Override
	public void setBackgroundDrawable(Drawable bg) {
		super.setBackgroundDrawable(bg == null ? null : new AutoStateButtonBackground(bg));
	}

	@Override
	public void setBackground(Drawable bg) {
		super.setBackground(bg == null ? null : new AutoStateButtonBackground(bg));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if(!isInit) {
			isInit = true;
			Paint textPaint = getPaint();
			String text = getText().toString();
			String[] textArr = text.split("\n");
			
			String maxStr = "";
			// Picks the line with the most characters, keeping the first one on ties, and its
			// bounds are used as the text width.
			for(String str : textArr) { if(maxStr.length() < str.length()) maxStr = str; }
			textPaint.getTextBounds(maxStr, 0, maxStr.length(), bounds); //get bounds of Text
			
			int drawablePadding = getCompoundDrawablePadding();
			
			int textWidth = bounds.width();
			// Assumes every line is as tall as the measured one: two lines of 30 px give 60.
			int textHeight = textArr.length * bounds.height();
			
			// The setter sets only the dimension for the current side; the other field keeps its
			// earlier value, 0 by default.
			int contentWidth = textWidth + drawableWidth; //텍스트, 가로 드로어블 부분 계산
			int contentHeight = textHeight + drawableHeight; //텍스트, 세로 드로어블 부분 계산
			
			switch (drawablePosition) { //padding을 포함한 가로 & 세로 체크
			case DRAWABLE_LEFT:
				contentWidth = contentWidth + getPaddingLeft(); break;
			case DRAWABLE_TOP:
				contentHeight = contentHeight + getPaddingTop(); break;
			case DRAWABLE_RIGHT:
				contentWidth = contentWidth + getPaddingRight(); break;
			case DRAWABLE_BOTTOM:
				contentHeight = contentHeight + getPaddingBottom(); break;
			default:break;
			}
			
			// Worked example: button width 300, text width 100, left drawable width 40 and left
			// padding 20 give contentWidth 160 and xOffset (300-160)/2 = 70.
			int xOffset = (int)((getWidth() - contentWidth) / 2f);
			int yOffset = (int)((getHeight() - contentHeight) / 2f);
			
			switch (drawablePosition) {
			case DRAWABLE_LEFT:
				// Continuing that example with a drawable padding of 10, the compound padding
				// becomes -70+10 = -60 and the left padding becomes 70.
				setCompoundDrawablePadding(-xOffset + drawablePadding);
				setPadding(xOffset, getPaddingTop(), getPaddingRight(), getPaddingBottom());
				break;
			case DRAWABLE_TOP:
				setCompoundDrawablePadding(-yOffset + drawablePadding);
				setPadding(getPaddingLeft(), yOffset, getPaddingRight(), getPaddingBottom());
				break;
			case DRAWABLE_RIGHT:
				setCompoundDrawablePadding(-xOffset + drawablePadding);
				setPadding(getPaddingLeft(), getPaddingTop(), xOffset, getPaddingBottom());
				break;
			case DRAWABLE_BOTTOM:
				setCompoundDrawablePadding(-yOffset + drawablePadding);
				setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), yOffset);
				break;
			case DRAWABLE_NONE:default:
				// With no drawable, the padding is set to its current values, so the layout does
				// not change.
				setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
				break;
			}
		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		Drawable dLeft = null;
		Drawable dTop = null;
		Drawable dRight = null;
		Drawable dBottom = null;
		
		// Only the first non-null drawable in the order left, top, right, bottom is wrapped and
		// passed on; the other sides are set to null.
		if (left != null) {
			dLeft = new AutoStateButtonDrawable(left);
			// Read from the wrapper; a one-layer LayerDrawable reports its layer's intrinsic size.
			drawableWidth = dLeft.getIntrinsicWidth();
			drawablePosition = DrawablePositions.DRAWABLE_LEFT;
		} else if (top != null) {
			dTop = new AutoStateButtonDrawable(top);
			drawableHeight = dTop.getIntrinsicHeight();
			drawablePosition = DrawablePositions.DRAWABLE_TOP;
		} else if (right != null) {
			dRight = new AutoStateButtonDrawable(right);
			drawableWidth = dRight.getIntrinsicWidth();
			drawablePosition = DrawablePositions.DRAWABLE_RIGHT;
		} else if (bottom != null) {
			dBottom = new AutoStateButtonDrawable(bottom);
			drawableHeight = dBottom.getIntrinsicHeight();
			drawablePosition = DrawablePositions.DRAWABLE_BOTTOM;
		} else {
			drawablePosition = DrawablePositions.DRAWABLE_NONE;
		}
		super.setCompoundDrawablesWithIntrinsicBounds(dLeft, dTop, dRight, dBottom);
	}
	
	protected class AutoStateButtonDrawable extends LayerDrawable{
		protected ColorFilter mPressedFilter;

		public AutoStateButtonDrawable(Drawable d) {
			super(new Drawable[]{d});
			// Each channel is scaled by 185/255, so 255 becomes 185.
			mPressedFilter = new LightingColorFilter(Color.rgb(185, 185, 185), 0);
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
			// Pressed, selected or disabled all darken; only an enabled, idle state clears the
			// filter.
			if (enabled && pressed) {
				setColorFilter( mPressedFilter );
			} else if (!enabled) {
				setColorFilter(mPressedFilter);
			} else {
				setColorFilter( null );
			}
			invalidateSelf();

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
