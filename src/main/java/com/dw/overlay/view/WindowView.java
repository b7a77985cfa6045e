/*
 * Frame layout that paints a speech-bubble shape: a rounded rectangle with a triangular arrow on
 * one side, with the content view placed inside its padding. setArrowMargin turns four margins
 * into the arrow side, which is the largest margin, and the arrow depth, which is that margin
 * minus the opposite one. The margins also become the padding, so content stays clear of the
 * arrow. onDraw fills the body and arrow with the inner colour and then outlines them with the
 * round colour. Content goes into a horizontal inner layout whose measured width is limited to
 * 280dp.
 */
package com.dw.overlay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class WindowView extends FrameLayout {
	private final int LEFT = 0;
	private final int TOP = 1;
	private final int RIGHT = 2;
	private final int BOTTOM = 3;

	private int arrowDirection = LEFT;
	private int roundColor = Color.DKGRAY;
	private int innerColor = Color.WHITE;
	private LinearLayout layout;
	
	/**
	 * Arrow side as an index 0..3 matching LEFT, TOP, RIGHT, BOTTOM; onDraw reads this field.
	 */
	public int direction = 0;
	/**
	 * Arrow depth in pixels, set from the margins.
	 */
	public int offset = 30;
	private int alpha = 200;

	public WindowView(Context context, Rect margins,int direction){//LEFT RIGHT....
		super(context);
		setArrowMargin(margins);
		// The inner layout wraps its content and sits at the top-left of the padded area.
		layout=new LimitLinearLayout(context);	
		layout.setVisibility(View.VISIBLE);	                                            
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		this.arrowDirection=direction;
		LayoutParams ll = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			ll.gravity=Gravity.NO_GRAVITY;
		addView(layout, ll);
	}
	protected void setupView(View view, ViewGroup.LayoutParams ll) {
		layout.addView(view, ll);
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		Paint pline = new Paint();
		pline.setStrokeWidth(2);
		pline.setStyle(Paint.Style.STROKE);
		pline.setStrokeJoin(Paint.Join.MITER);
		pline.setStrokeCap(Paint.Cap.ROUND);
		pline.setColor(getRoundColor());

		Paint pinner = new Paint();
		pinner.setStyle(Paint.Style.FILL);
		pinner.setColor(getInnerColor());
		pinner.setStrokeWidth(6);
		pline.setAntiAlias(true);
		// Body bounds are inset by one pixel at the top-left and two at the bottom-right, so the 2
		// px stroke is not clipped at the view edges.
		RectF bounds = new RectF();
		bounds.left = 1;
		bounds.top = 1;                              
		bounds.right = getMeasuredWidth() - 2 ;
		bounds.bottom = getMeasuredHeight() - 2;
		
		
		
		Path pathLine = new Path();
		Path pathInner = new Path();

		// Worked example: a measured size of 100 x 60 with offset 10 gives bounds (1, 1, 98, 48)
		// after the cut and centreX 49.5. The arrow base then runs from x 44.5 to 54.5 on y 48,
		// with the tip at (49.5, 57).
		if (direction == BOTTOM) {
			bounds.bottom -= offset;
			pathLine.moveTo(bounds.centerX() - offset / 2, bounds.height() + 1);
			pathLine.lineTo(bounds.centerX(), bounds.height() + offset);
			pathLine.lineTo(bounds.centerX() + offset / 2, bounds.height() + 1);
			// The fill triangle starts one pixel inside the body, so it covers the border drawn
			// under the arrow's base and joins the arrow to the bubble without a line.
			pathInner.moveTo(bounds.centerX() - offset / 2, bounds.height() - 1);
			pathInner.lineTo(bounds.centerX(), bounds.height() + offset);
			pathInner.lineTo(bounds.centerX() + offset / 2, bounds.height() - 1);
		} else if (direction == TOP) {
			bounds.top += offset;
			pathLine.moveTo(bounds.centerX() - offset / 2, bounds.top);
			pathLine.lineTo(bounds.centerX(), bounds.top - offset);
			pathLine.lineTo(bounds.centerX() + offset / 2, bounds.top);
			pathInner.moveTo(bounds.centerX() - offset / 2, bounds.top + 1);
			pathInner.lineTo(bounds.centerX(), bounds.top - offset);
			pathInner.lineTo(bounds.centerX() + offset / 2, bounds.top + 1);
		} else if (direction == LEFT) {
			bounds.left += offset;
			pathLine.moveTo(bounds.left, bounds.height() / 2 - offset / 2);
			// The tip sits at x 1, the left edge of the bounds before the cut.
			pathLine.lineTo(1, bounds.height() / 2);
			pathLine.lineTo(bounds.left, bounds.height() / 2 + offset / 2);
			pathInner.moveTo(bounds.left + 1, bounds.height() / 2 - offset / 2);
			pathInner.lineTo(1, bounds.height() / 2);
			pathInner.lineTo(bounds.left + 1, bounds.height() / 2 + offset / 2);
		} else if (direction == RIGHT) {
			bounds.right -= offset;
			pathLine.moveTo(bounds.right, bounds.height() / 2 - offset / 2);
			pathLine.lineTo(bounds.right + offset-1, bounds.height() / 2);
			pathLine.lineTo(bounds.right, bounds.height() / 2 + offset / 2);
			pathInner.moveTo(bounds.right - 1, bounds.height() / 2 - offset / 2);
			pathInner.lineTo(bounds.right + offset-1, bounds.height() / 2);
			pathInner.lineTo(bounds.right - 1, bounds.height() / 2 + offset / 2);
		}

		// Order matters: body fill, then body outline, then the arrow fill over that outline, then
		// the arrow's two outline sides.
		canvas.drawRoundRect(bounds, 10, 10, pinner);
		canvas.drawRoundRect(bounds, 10, 10, pline);
		canvas.drawPath(pathInner, pinner);
		canvas.drawPath(pathLine, pline);
		RectF innerRect = new RectF();
		innerRect.left = getPaddingLeft();
		innerRect.top = getPaddingTop();                                       
		innerRect.right = getMeasuredWidth() - getPaddingRight();
		innerRect.bottom = getMeasuredHeight() - getPaddingBottom();
	}

	public int getInnerColor() {
		return innerColor;
	}

	public void setInnerColor(int inner) {
		this.innerColor = inner;
	}

	public int getRoundColor() {
		return roundColor;
	}

	public void setRoundColor(int round) {
		this.roundColor = round;
	}

	public void setArrowMargin(Rect margin) {

		int[] args = new int[] { margin.left, margin.top, margin.right,
				margin.bottom };
		int max = Integer.MIN_VALUE;
		int index = 0;
		for (int i = 0; i < args.length; i++) {
			if (max < args[i]) {
				max = args[i];
				index = i;
			}
		}
		direction = index;
		if (index == LEFT) {
			// Depth is the largest margin minus the opposite one; Rect(5, 5, 30, 5) gives RIGHT
			// with offset 25, and Rect(5, 5, 5, 15) gives BOTTOM with offset 10.
			offset = args[index] - args[RIGHT];
		} else if (index == TOP) {
			offset = args[index] - args[BOTTOM];
		} else if (index == RIGHT) {
			offset = args[index] - args[LEFT];
		} else if (index == BOTTOM) {
			offset = args[index] - args[TOP];
		}

		// The margins double as padding, so the content is inset by the arrow's full margin on
		// that side.
		setPadding(margin.left, margin.top, margin.right, margin.bottom);
	}

	
	/**
	 * Inner content layout whose width is limited to 280dp, so long text wraps.
	 */
	private class LimitLinearLayout extends LinearLayout {
		final float SCALE;
		
		
		public LimitLinearLayout(Context context) {
			super(context);
			// Display density in pixels per dp, used to turn the 280dp limit into pixels.
			SCALE = getContext().getResources().getDisplayMetrics().density;
		}
		public LimitLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			SCALE = getContext().getResources().getDisplayMetrics().density;
		}
		private static final int MAX_WIDTH_DP =  280;
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width is capped at 280dp, rounded with + 0.5f; at density 2.0 that is 560 pixels.
			// The parent's measure mode is kept, except that an unspecified mode becomes at-most.
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				super.onMeasure(MeasureSpec.makeMeasureSpec((int) (MAX_WIDTH_DP * SCALE + 0.5f), MeasureSpec.AT_MOST), heightMeasureSpec);
				return;
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec), (int) (MAX_WIDTH_DP * SCALE + 0.5f)), MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
		}
		
		
	}
}
