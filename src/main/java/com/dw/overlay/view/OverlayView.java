/*
 * Base for map overlays that are backed by an Android view. It holds the anchor coordinate, id,
 * visibility, draw order and pixel offsets, and it forwards touches and clicks on its view to the
 * registered overlay listeners. The map reference is captured on the first draw call, so view
 * removal does nothing before then. An overlay can carry a child overlay placed beside it; the
 * child gets a back link to this parent and a location code, and it reads the parent's viewArea to
 * position itself.
 */
package com.dw.overlay.view;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.dw.event.OverlayClickEventListener;
import com.dw.event.OverlayTouchEventListener;
import com.dw.overlay.Overlay;
import com.dw.overlay.geo.Coordinate;
import com.dw.utils.mgr.DwLogger;
import com.dw.view.MWMap;

abstract public class OverlayView implements Overlay, View.OnTouchListener, View.OnClickListener {
	public static final int ATTACH_LEFT = 0;
	public static final int ATTACH_TOP = 1;
	public static final int ATTACH_RIGHT = 2;
	public static final int ATTACH_BOTTOM = 3;
	public static final int ATTACH_PARRENT = 4;
	
	MWMap map;
	View view;
	private Coordinate coord;
	/**
	 * Scratch coordinate that subclasses fill with the anchor before converting it to screen
	 * space.
	 */
	Coordinate cdtemp = new Coordinate();
	/**
	 * Starts at Integer.MIN_VALUE until setId is called.
	 */
	private int id=Integer.MIN_VALUE;
	private boolean visible = true;
	private int drawOrder = -1;
	private int offsetX, offsetY;
	private OverlayView childViewItem;
	private OverlayView parentViewItem;
	OverlayTouchEventListener otel;
	OverlayClickEventListener ocel;
	/**
	 * One of the ATTACH_ codes; ATTACH_PARRENT means the overlay is placed by its own coordinate
	 * rather than beside a parent.
	 */
	protected int childViewItemLocation = ATTACH_PARRENT;
	
	/**
	 * Screen rectangle of the last layout, written by subclasses during draw and read by a child
	 * overlay to find where to attach.
	 */
	private RectF viewArea = new RectF(); 
	
	@Override
	public int getId() {
		return id;
	}
	
	public RectF getViewArea() {
		return viewArea;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public void setVisible(boolean visible) {
		
		this.visible = visible;
	}

	@Override
	public boolean getVisible() {
		return visible;
	}

	
	public Coordinate getCoord() {
		return coord;
	}

	public void setCoord(Coordinate c) {
		// A null coordinate is only logged with the id, and the previous coordinate stays in
		// place.
		if (c == null){
			DwLogger.i("id="+getId());
		}else{
			coord = c;
		}
	}
	
	public int getOffsetX() {
		return offsetX;
	}
	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	public int getOffsetY() {
		return offsetY;
	}
	
	
	@Override
	public int getDrawOrder() {
		return drawOrder ;
	}
	@Override
	public void setDrawOrder(int drawOrder) {
		this.drawOrder = drawOrder;
	}

	public OverlayView getChildViewItem() {
		return childViewItem;
	}
	
	
	/**
	 * 设置附属的OverlayViewItem
	 * 主要是因为OverlayViewItem在地图上的位置固定
	 * 而显示的view会和地图位置一起拖动，与本身view的分派事件功能相冲突
	 * 此功能是为解决这个问题而设ChildViewItem的。
	 * @param childViewItem
	 */
	public void setChildViewItem(OverlayView childViewItem, int location) {
		// Clearing the child first removes the current child's view from the map.
		if (childViewItem == null)
			if (getChildViewItem() != null)
				map.removeView(getChildViewItem().view);
		
		this.childViewItem = childViewItem;
		if (childViewItem == null)
			return;
		// The location is pushed to the child, whose override may restyle it; a Tooltip, for
		// example, moves its arrow toward the parent.
		this.childViewItem.setParentViewItem(this);
		this.childViewItem.setChildViewItemLocation(location);
	}

	
	public void setOverlayTouchEventListener(OverlayTouchEventListener l) {
		// This object becomes the touch listener only when a listener is given, and passing null
		// unhooks it. If the view does not exist yet, the subclass must hook it when it creates
		// the view.
		if (view != null)
			view.setOnTouchListener(l != null ? this : null);
		otel = l;
	}
	
	public void setOverlayClickEventListener(OverlayClickEventListener l) {
		if (view != null)
			view.setOnClickListener(this);
		ocel = l;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch is not consumed and the view's click handling still runs.
		otel.onOverlayTouchEvent(event, this);
		return false;
	}
	
	@Override
	public void onClick(View v) {
		ocel.onOverlayClickEvent(this);
	}
	
	public OverlayView getParentViewItem() {
		return parentViewItem;
	}

	
	/**
	 * 仅仅是便于取出
	 * @param parentViewItem
	 */
	private void setParentViewItem(OverlayView parentViewItem) {
		this.parentViewItem = parentViewItem;
	}
	
	@Override
	public void finallize(){
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Views are removed only if draw has already supplied the map, and the child's view is
		// removed along with this one.
		if (map != null){
			map.removeView(view);
			if (getChildViewItem() != null)
				map.removeView(getChildViewItem().view);
		}
	}
	
	@Override
	public void draw(MWMap map, Canvas canvas) {
		// Keeps the first map passed in; later calls with another map do not replace it.
		if (this.map == null)
			this.map=map;
	}
	public int getChildViewItemLocation() {
		return childViewItemLocation ;
	}
	protected void setChildViewItemLocation(int childViewItemLocation) {
		this.childViewItemLocation = childViewItemLocation;
	}
	
	
	
	
}
