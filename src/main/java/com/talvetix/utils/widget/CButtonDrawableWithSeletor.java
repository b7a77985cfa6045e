/*
 * Button that centers its text and one compound drawable the same way as CButtonDrawable, but
 * leaves the drawables unwrapped so that state-list (selector) drawables supply their own pressed
 * look. setCompoundDrawablesWithIntrinsicBounds records the side and intrinsic size of the first
 * non-null drawable. onLayout uses them once, on the first layout, to rewrite the padding on that
 * side and the compound drawable padding. The background is passed through as given.
 */
package com.talvetix.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * CompoundDrawable를 포함한 버튼을 일정한 값만큼 이동시켜
 * 정중앙에 위치할 수 있게 한다.
 * Seletor을 이용해서 Button View를 그릴 때 이용한다.
 */
@SuppressLint("NewApi")
public class CButtonDrawableWithSeletor extends Button {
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
	 * Set on the first layout; centering is not redone afterwards, even if the text or size
	 * changes.
	 */
	protected boolean isInit = false;
	
	public CButtonDrawableWithSeletor(Context context) {
		super(context);
		mContext = context;
		bounds = new Rect();
	}
	public CButtonDrawableWithSeletor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		bounds = new Rect();
	}
	public CButtonDrawableWithSeletor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		bounds = new Rect();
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
			// The line with the most characters is measured as the widest; for "OK\nCancel" that
			// is "Cancel".
			for(String str : textArr) { if(maxStr.length() < str.length()) maxStr = str; }
			textPaint.getTextBounds(maxStr, 0, maxStr.length(), bounds); //get bounds of Text
			
			int drawablePadding = getCompoundDrawablePadding();
			
			int textWidth = bounds.width();
			// One line height per text line: three lines of 20 px give 60.
			int textHeight = textArr.length * bounds.height();
			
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
			
			// Worked example: height 200, text height 40, top drawable height 60 and top padding
			// 10 give contentHeight 110 and yOffset (200-110)/2 = 45.
			int xOffset = (int)((getWidth() - contentWidth) / 2f);
			int yOffset = (int)((getHeight() - contentHeight) / 2f);
			
			switch (drawablePosition) {
			case DRAWABLE_LEFT:
				setCompoundDrawablePadding(-xOffset + drawablePadding);
				setPadding(xOffset, getPaddingTop(), getPaddingRight(), getPaddingBottom());
				break;
			case DRAWABLE_TOP:
				// Continuing that example with a drawable padding of 8, the compound padding
				// becomes -45+8 = -37 and the top padding becomes 45.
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
				setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
				break;
			}
		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// All four drawables reach super unchanged, but only the first non-null one in the order
		// left, top, right, bottom drives the centering.
		if (left != null) {
			drawableWidth = left.getIntrinsicWidth();
			drawablePosition = DrawablePositions.DRAWABLE_LEFT;
		} else if (top != null) {
			drawableHeight = top.getIntrinsicHeight();
			drawablePosition = DrawablePositions.DRAWABLE_TOP;
		} else if (right != null) {
			drawableWidth = right.getIntrinsicWidth();
			drawablePosition = DrawablePositions.DRAWABLE_RIGHT;
		} else if (bottom != null) {
			drawableHeight = bottom.getIntrinsicHeight();
			drawablePosition = DrawablePositions.DRAWABLE_BOTTOM;
		} else {
			drawablePosition = DrawablePositions.DRAWABLE_NONE;
		}
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}
}
