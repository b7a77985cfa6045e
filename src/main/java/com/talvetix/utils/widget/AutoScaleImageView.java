/*
 * Image view that sizes itself to keep its drawable's aspect ratio. onMeasure reads the measure
 * specs to choose a mode. When the width is bounded, it fits the width and derives the height.
 * Otherwise it fits the height and derives the width. The image setters tell an optional listener
 * whether the new image is null, and scaleToWidth carries the last chosen mode from one measure
 * pass to the next.
 */
package com.talvetix.utils.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AutoScaleImageView extends ImageView {
	public interface ImageChangeListener {
		public void changed(boolean isDrawableNull);
	}

	private ImageChangeListener imageChangeListener;

	/**
	 * Kept between measure passes: when neither spec is EXACTLY or AT_MOST, the mode chosen last
	 * time is reused, starting from false.
	 */
	private boolean scaleToWidth = false;

	public int mWidth = 0;
	public int mHeight = 0;

	public AutoScaleImageView(Context context) {
		super(context);
		init();
	}

	public AutoScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		if (imageChangeListener != null) {
			// The listener is called after the image is already set and learns only whether it is
			// null.
			imageChangeListener.changed(bm == null);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		if (imageChangeListener != null) {
			imageChangeListener.changed(drawable == null);
		}
	}

	@Override
	public void setImageResource(int resourceId) {
		super.setImageResource(resourceId);
	}

	public ImageChangeListener getImageChangeListener() {
		return imageChangeListener;
	}

	public void setImageChangeListener(ImageChangeListener imageChangeListener) {
		this.imageChangeListener = imageChangeListener;
	}

	/**
	 * Stores the given size in the public fields and asks for a redraw.
	 */
	public void setWidthHeight(int width, int height) {
		mWidth = width;
		mHeight = height;

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY
				|| widthMode == MeasureSpec.AT_MOST) {
			scaleToWidth = true;
		} else if (heightMode == MeasureSpec.EXACTLY
				|| heightMode == MeasureSpec.AT_MOST) {
			scaleToWidth = false;
		}
		// Without a drawable, or with an intrinsic width of 0, no ratio can be computed (it would
		// divide by zero), so the default ImageView measuring applies.
		if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			if (scaleToWidth) {
				int drawableWidth = getDrawable().getIntrinsicWidth();
				int drawableHeight = getDrawable().getIntrinsicHeight();

				int width = parentWidth;
				// Integer math truncates: a 200x100 drawable in a 300 px wide parent gives a
				// height of 300*100/200 = 150.
				int height = width * drawableHeight / drawableWidth;

				if (parentHeight > 0) {
					// A height that overflows a known parent height is clamped and the width
					// recomputed: with a parent height of 120, the height becomes 120 and the
					// width 120*200/100 = 240.
					if (height > parentHeight) {
						height = parentHeight;

						width = height * drawableWidth / drawableHeight;
					}
				}

				// Replaces init's CENTER_INSIDE with CENTER_CROP, and the view keeps it for later
				// passes and draws.
				setScaleType(ScaleType.CENTER_CROP);
				setMeasuredDimension(width, height);
			} else {
				int drawableWidth = getDrawable().getIntrinsicWidth();
				int drawableHeight = getDrawable().getIntrinsicHeight();

				int height = parentHeight;
				// Height-first: a 200x100 drawable with a parent height of 100 gets a width of
				// 100*200/100 = 200.
				int width = height * drawableWidth / drawableHeight;

				int paddingOffsetH = 0;

				// Subtract the vertical padding of the grandparent layout, if it is a RelativeLayout
				if (getParent() != null && getParent().getParent() != null) {
					// If the grandparent is not a RelativeLayout, the first cast throws
					// ClassCastException, which is swallowed, so the offset stays 0.
					try {
						paddingOffsetH += ((RelativeLayout) getParent()
								.getParent()).getPaddingTop();
						paddingOffsetH += ((RelativeLayout) getParent()
								.getParent()).getPaddingBottom();
					} catch (Exception e) {
					}
				}
				
				// Only the height is reduced by the padding; the width stays derived from the
				// unreduced height.
				setMeasuredDimension(width, height - paddingOffsetH);
			}
		}
	}
}
