/*
 * Centers a TextView's text together with one compound drawable inside the view.
 * setCompoundDrawablesWithIntrinsicBounds records the side of the first non-null drawable and its
 * intrinsic size. On the first layout only, onLayout measures the text, adds that size and the
 * padding on that side, sets that side's padding to half the leftover space, and offsets the
 * drawable padding by the negative of it. A drawable must be set through that method before the
 * first layout, since onLayout switches on the recorded position.
 */
package com.talvetix.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("NewApi")
public class CTextViewDrawable extends TextView {
	
	protected Context mContext;
	/**
	 * Set on first layout so the adjustment runs once; the new padding requests another layout,
	 * which would otherwise recompute from already changed padding.
	 */
	protected boolean isInit = false;
	
	protected Rect bounds;
	protected DrawablePositions drawablePosition;
	/**
	 * Only the size along the drawable's side is written, width for left or right and height for
	 * top or bottom; the other keeps its earlier value, zero at first.
	 */
	protected int drawableHeight, drawableWidth;
	
	///////////////////////////////////////////////////////////////////////////
	// Enum
	///////////////////////////////////////////////////////////////////////////
	
	public enum DrawablePositions {
	    DRAWABLE_NONE,
	    DRAWABLE_LEFT,
	    DRAWABLE_TOP,
	    DRAWABLE_RIGHT,
	    DRAWABLE_BOTTOM
	};
	
	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////

	public CTextViewDrawable(Context context) {
		super(context);
		
		mContext = context;
		
		bounds = new Rect();
	}
	
	public CTextViewDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		bounds = new Rect();
	}
	
	public CTextViewDrawable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
			
		mContext = context;
		
		bounds = new Rect();
	 }
	
	///////////////////////////////////////////////////////////////////////////
	// Override
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if(isInit == false) {
			isInit = true;
			
			final Paint mPaint = getPaint();
			
			final String[] strs = getText().toString().split("\n");
			
			String itemString = "";
			// Longest line by character count, not by drawn width.
			for(String s : strs) {
				if(itemString.length() < s.length()) itemString = s;
			}
			
			mPaint.getTextBounds(itemString, 0, itemString.length(), bounds);
			int padding = getCompoundDrawablePadding();
			
			int textWidth = bounds.width();
			// Height assumes every line is as tall as the longest: bounds 20 high with 3 lines
			// gives 60.
			int textHeight = bounds.height() * strs.length;
			
			// For DRAWABLE_LEFT: text 100 wide, drawable 40 and left padding 10 give 150; in a
			// view 300 wide paddX is 75, the left padding becomes 75, and a drawable padding of 8
			// becomes -67.
			int width = textWidth + drawableWidth;
			int height = textHeight + drawableHeight;
			
			switch(drawablePosition) {
				case DRAWABLE_LEFT:
					width += getPaddingLeft();
					break;
				case DRAWABLE_TOP:
					height += getPaddingTop();
					break;
				case DRAWABLE_RIGHT:
					width += getPaddingRight();
					break;
				case DRAWABLE_BOTTOM:
					height += getPaddingBottom();
					break;

				default:
					break;
			}
			
			// Integer division; content wider than the view makes these negative.
			int paddX = (getWidth() - width) / 2;
			int panddY = (getHeight() - height) / 2;
			
			switch(drawablePosition) {
				case DRAWABLE_LEFT:
					setCompoundDrawablePadding(-paddX + padding);
					setPadding(paddX, getPaddingTop(), getPaddingRight(), getPaddingBottom());
					break;
				case DRAWABLE_TOP:
					setCompoundDrawablePadding(-panddY + padding);
					setPadding(getPaddingLeft(), panddY, getPaddingRight(), getPaddingBottom());
					break;
				case DRAWABLE_RIGHT:
					setCompoundDrawablePadding(-paddX + padding);
					setPadding(getPaddingLeft(), getPaddingTop(), paddX, getPaddingBottom());
					break;
				case DRAWABLE_BOTTOM:
					setCompoundDrawablePadding(-panddY + padding);
					setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), panddY);
					break;

				default:
					// No drawable recorded: the padding is set to its current values, leaving it
					// unchanged.
					setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
					break;
			}
			
		}
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {

		// Checked in order left, top, right, bottom; only the first non-null drawable is recorded,
		// though all four still go to super.
		if(left != null) {
			drawableWidth = left.getIntrinsicWidth();
			drawablePosition = DrawablePositions.DRAWABLE_LEFT;
		}
		else if(top != null) {
			drawableHeight = top.getIntrinsicHeight();
			drawablePosition = DrawablePositions.DRAWABLE_TOP;
		}
		else if(right != null) {
			drawableWidth = right.getIntrinsicWidth();
			drawablePosition = DrawablePositions.DRAWABLE_RIGHT;
		}
		else if(bottom != null) {
			drawableHeight = bottom.getIntrinsicHeight();
			drawablePosition = DrawablePositions.DRAWABLE_BOTTOM;
		}
		else {
			drawablePosition = DrawablePositions.DRAWABLE_NONE;
		}
		
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

}
