/*
 * Draws a text bubble on the map: a TextView inside a WindowView, which paints the rounded frame
 * and an arrow on the side chosen by the arrow margins. The view is built lazily on the first draw
 * after the map has initialised drawing. Each draw then measures the view, picks an anchor point
 * and lays the view out so the arrow tip sits on that point. The anchor is the overlay's own
 * coordinate converted to screen pixels or, for a child overlay, the midpoint of one edge of the
 * parent's last viewArea. Style setters store their values and also apply them to the view once it
 * exists.
 */
package com.dw.overlay.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.overlay.geo.Coordinate;
import com.dw.projection.ScreenCoordUtil;
import com.dw.view.MWMap;

public class Tooltip extends OverlayView {
	private int backGroundColor;
	private int backGroundLineColor;
	private int textColor;
	private int textSize;
	private String content;
	private final int LEFT = 0;
	private final int TOP = 1;
	private final int RIGHT = 2;
	private final int BOTTOM = 3;
	/**
	 * Side of the bubble that carries the arrow, in the same 0..3 order as Rect's left, top,
	 * right, bottom; it decides how the bubble is placed around its anchor.
	 */
	private int direction = LEFT;
	/**
	 * direction is derived from this rectangle's largest side.
	 */
	private Rect arrowMargin = null;
	TextView textView;
	private MWMap map = null;

	public Tooltip(int id, Coordinate coord, String content, Rect arrowMargin) {
		setId(id);
		setCoord(coord);
		setContent(content);
		if (arrowMargin != null)
			setArrowMargin(arrowMargin);
		else{
			// With Rect(5, 5, 5, 15) the bottom side is largest, so the arrow points down and the
			// bubble sits above its anchor.
			setArrowMargin(new Rect(5, 5, 5, 15));
		}
		initStyle();
	}
	
	public Tooltip(int id, String content, Rect arrowMargin) {
		setId(id);
		setContent(content);
		if (arrowMargin != null)
			setArrowMargin(arrowMargin);
		else{
			setArrowMargin(new Rect(5, 5, 5, 15));
		}
		initStyle();
	}

	public Tooltip(Coordinate coord, String content) {
		
		setCoord(coord);
		setContent(content);
		// arrowMargin is still null at this point, so the default margin below is what gets
		// applied.
		if (arrowMargin != null)
			setArrowMargin(arrowMargin);
		else {
			setArrowMargin(new Rect(5, 5, 5, 20));
		}
		initStyle();
	}

	public Tooltip(String content) {
		setContent(content);
		if (arrowMargin != null)
			setArrowMargin(arrowMargin);
		else {
			setArrowMargin(new Rect(5, 5, 5, 30));
		}
		initStyle();
	}
	
	private void initStyle() {
		setBackGroundLineColor(Color.DKGRAY);
		setBackGroundColor(Color.WHITE);
		setTextColor(Color.DKGRAY);
		setTextSize(20);
		
	}

	public View getView(){
		return view;
	}

	private void createView(MWMap map) {
		if (view != null)
			view = null;

		WindowView windowView = new WindowView(map.getContext(),
				getArrowMargin(),0);
		// Giving the frame a background, even a transparent one, lets the FrameLayout run its
		// onDraw, which paints the bubble.
		windowView.setBackgroundColor(Color.TRANSPARENT);
		textView = new TextView(map.getContext());
		textView.setText(getContent());
		textView.setTextColor(getTextColor());
		textView.setTextSize(getTextSize());
		textView.setPadding(0, 0, 0, 0);
		LinearLayout linearLayout = new LinearLayout(map.getContext());
		linearLayout.addView(textView);
		windowView
				.setupView(linearLayout, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		map.addView(windowView);
		view = windowView;
		// Reapplies the stored frame colour, which was set before the view existed; the fill
		// colour is pushed on every draw instead.
		setBackGroundLineColor(backGroundLineColor);
		// Listeners registered before the view existed could not be hooked then, so they are
		// attached here.
		if (otel != null)
			view.setOnTouchListener(this);
		if (ocel != null)
			view.setOnClickListener(this);
	}

	@Override
	public void draw(MWMap map, Canvas canvas) {
		// Nothing is drawn until the map reports that its first draw has been initialised.
		if (map.isInitDraw() == false)
			return;
		super.draw(map, canvas);
		
		
		if (view == null)
			createView(map);
		

		if (getVisible() == false){
			view.setVisibility(View.INVISIBLE);
			// A hidden tooltip reports its area as all -1 values.
			getViewArea().set(-1, -1,-1, -1);				
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
		ScreenCoordUtil scu = map.getScreenCoordUtil();
		// Measured without constraints; the LimitLinearLayout inside still caps the content width.
		view.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();

		// 绘画位置
		int vx = 0, vy = 0;
		if (getChildViewItemLocation() == ATTACH_PARRENT) {
			// 地图处理对象
			if (getCoord() == null)
				return;
			cdtemp.setX(getCoord().getX());
			cdtemp.setY(getCoord().getY());
			cdtemp = scu.getMapToScr(cdtemp, true);
			vx = (int) cdtemp.getX();
			vy = (int) cdtemp.getY();
		} else{
			// The parent's area comes from its most recent draw, so the parent should be drawn
			// before the child for the two to line up in the same frame.
			RectF parentRect = getParentViewItem().getViewArea();
			int position = getChildViewItemLocation();
			WindowView windowView = (WindowView) getView();
			
			
			// Each attach side anchors on the middle of the matching parent edge and turns the
			// arrow back toward the parent; ATTACH_LEFT, for example, places the bubble left of
			// the parent with its arrow on the right.
			if (position == ATTACH_LEFT) {
				vx = (int) parentRect.left;
				vy = (int) ((parentRect.top + parentRect.bottom) / 2);
				direction = RIGHT;
			}else if (position == ATTACH_TOP) {
				vx = (int) ((parentRect.left + parentRect.right) / 2);
				vy = (int) parentRect.top;
				direction = BOTTOM;                                  
			}else if (position == ATTACH_RIGHT) {
				vx = (int) parentRect.right;
				vy = (int) ((parentRect.top + parentRect.bottom) / 2);
				direction = LEFT;
				
			}else if (position == ATTACH_BOTTOM) {
				vx = (int) ((parentRect.left + parentRect.right) / 2);
				vy = (int) parentRect.bottom;
				direction = TOP;
				
			}
		}
		int x, y;
		// Worked example: direction BOTTOM, anchor (100, 200), measured size 80 x 40 and zero
		// offsets give x = 60 and y = 160. The view then spans (60, 160)-(140, 200), and the arrow
		// tip at its bottom centre lands on the anchor.
		if (direction == BOTTOM) {
			x = vx - width / 2 + getOffsetX();
			y = vy - height + getOffsetY();
		} else if (direction == TOP) {
			x = vx - width / 2 + getOffsetX();
			y = vy + getOffsetY();
		} else if (direction == RIGHT) {
			x = vx - width + getOffsetX();
			y = vy - height / 2 + getOffsetY();
		} else { // Default LEFT                                         
			// LEFT places the bubble to the right of the anchor, vertically centred, with the
			// arrow on its left edge.
			x = getOffsetX()+vx;
			y = vy - height / 2 + getOffsetY();
		}
		
		view.layout(x, y, x + width, y + height);
		getViewArea().set(x, y, x + width, y + height);
		// Pushes the fill colour into the view on each frame, because initStyle ran before the
		// view was created.
		setBackGroundColor(backGroundColor);

	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int color) {
		this.textColor = color;
		if (textView != null)
			textView.setTextColor(color);
	}

	public int getBackGroundLineColor() {
		return backGroundLineColor;
	}

	public void setBackGroundLineColor(int color) {
		this.backGroundLineColor = color;
		if (view != null)
			((WindowView) view).setRoundColor(color);
	}

	public int getBackGroundColor() {
		return backGroundColor;
	}

	public void setBackGroundColor(int color) {
		this.backGroundColor = color;
		if (view != null)
			((WindowView) view).setInnerColor(color);
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int size) {
		this.textSize = size;
		if (textView != null)
			textView.setTextSize(size);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		if (textView != null)
			textView.setText(content);
	}

	public Rect getArrowMargin() {
		return arrowMargin;
	}

	public void setArrowMargin(Rect margin) {
		arrowMargin = margin;

		// Ties go to the earliest side, because only a strictly larger value replaces max.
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
	}

	@Override
	protected void setChildViewItemLocation(int direction) {
		super.setChildViewItemLocation(direction);
		if (direction == ATTACH_LEFT)
			setArrowMargin(new Rect(5, 5, 30, 5));
		else if (direction == ATTACH_TOP)
			setArrowMargin(new Rect(5, 5, 5, 30));
		else if (direction == ATTACH_RIGHT)
			setArrowMargin(new Rect(30, 5, 5, 5));
		else if (direction == ATTACH_BOTTOM)
			setArrowMargin(new Rect(5, 30, 5, 5));
	}

}
