/*
 * Places a WindowView that wraps a caller-supplied inner view on the map, either beside a parent
 * overlay item or at a map coordinate. The constructors and setInfoWindow only store the inner
 * view, its layout params, the colors and the arrow margin. The WindowView itself is built and
 * added to the map lazily, on the first draw after the map has drawn once. Each draw measures the
 * view and picks an anchor point, then offsets the box from that point according to direction.
 * setArrowMargin derives direction from the largest margin side, and draw overrides it when a
 * parent item is used; the final box is also stored as the view area.
 */
package com.dw.overlay.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.dw.overlay.geo.Coordinate;
import com.dw.projection.ScreenCoordUtil;
import com.dw.view.MWMap;

public class InfoWindow extends OverlayView
{
	/**
	 * 좌측방향 InfoWindow
	 **/
	private final int LEFT = 0;
	/**
	 * 상단방향 InfoWindow
	 **/
	private final int TOP = 1;
	/**
	 * 우측방향 InfoWindow
	 **/
	private final int RIGHT = 2;
	/**
	 * 하단방향 InfoWindow
	 **/
	private final int BOTTOM = 3;
	
	/**
	 * InfoWindow가 펼쳐지는 default 방향.
	 **/
	private int direction = LEFT;
	
	/**
	 * Fill color passed to the WindowView as its inner color; it is kept here so it can be applied
	 * once the view is created later.
	 */
	private int backGroundColor;
	private int backGroundLineColor;
	private View innerView;
	private ViewGroup.LayoutParams innerViewParam;

	/**
	 * Besides being passed to WindowView, this margin decides direction through setArrowMargin.
	 */
	private Rect arrowMargin = null;
	/**
	 * Read only in createView, so changing it after the window view exists takes effect only once
	 * setInfoWindow forces the view to be rebuilt.
	 */
	boolean tooltip = true;

	/**
	 * generate a InfoWindow object
	 * 
	 * @param id
	 * @param arrowMargin
	 *            외부 margin. top 아래 쪽으로 MARGIN을 주면 방향설정 멤버변수가 TOP으로 설정된다.
	 * @param infoView
	 *            보여지는 View
	 */
	public InfoWindow(int id, Rect arrowMargin, View infoView, ViewGroup.LayoutParams param)
	{
		super.setId(id);
		// A null margin falls back to a 15-pixel bottom side, which setArrowMargin turns into
		// direction BOTTOM, so the window sits above its anchor.
		if(arrowMargin != null)
			setArrowMargin(arrowMargin);
		else
			setArrowMargin(new Rect(5,5,5,15));
		initStyle();
		this.innerView = infoView;
		this.innerViewParam = param;
		
	}

	public InfoWindow(int id, Coordinate coord, Rect arrowMargin, View infoView, ViewGroup.LayoutParams param)
	{
		super.setId(id);
		setCoord(coord);
		if(arrowMargin != null)
			setArrowMargin(arrowMargin);
		else
			setArrowMargin(new Rect(5,5,5,15));
		initStyle();
		this.innerView = infoView;
		this.innerViewParam = param;
		
	}
	
	public InfoWindow(Rect arrowMargin, View infoView, ViewGroup.LayoutParams param)
	{
		// Without an id, the default bottom side is 30 instead of 15; the direction is still
		// BOTTOM.
		if(arrowMargin != null)
			setArrowMargin(arrowMargin);
		else
			setArrowMargin(new Rect(5,5,5,30));
		initStyle();
		this.innerView = infoView;
		this.innerViewParam = param;
	}
	
	public InfoWindow(Coordinate coord, Rect arrowMargin, View infoView, ViewGroup.LayoutParams param)
	{
		setCoord(coord);
		if(arrowMargin != null)
			setArrowMargin(arrowMargin);
		else
			setArrowMargin(new Rect(5,5,5,30));
		initStyle();
		this.innerView = infoView;
		this.innerViewParam = param;
	}
	
	private void initStyle()
	{
		this.setBackGroundLineColor(Color.GRAY);
		this.setBackGroundColor(Color.WHITE);
	}
	
	public View getView()
	{
		return this.view;
	}
	
	private void createView(MWMap map)
	{
		if (this.view != null)
			view = null;
		
		view = new WindowView(map.getContext(), getArrowMargin(), 0);
		// In tooltip mode the WindowView's own background is cleared to transparent.
		if(tooltip)
			((WindowView)view).setBackgroundColor(Color.TRANSPARENT);
		
		((WindowView) view).setupView(innerView, innerViewParam);
		map.addView(this.view);
		// The color setters push to the WindowView only when view is non-null, so the stored
		// colors are re-applied here now that it exists.
		this.setBackGroundLineColor(backGroundLineColor);
		this.setBackGroundColor(backGroundColor);
		
		// Listeners are hooked up only if they were registered before the view is built.
		if(otel != null)
			view.setOnTouchListener(this);
		
		if(ocel != null)
			view.setOnClickListener(this);
	}

	public void setInfoWindow(Rect arrowMargin, View infoView, ViewGroup.LayoutParams param)
	{
		// Removing and nulling the view makes the next draw call createView with the new content.
		if(view != null)
			this.map.removeView(view);
		view = null;
		
		if(arrowMargin != null)
			setArrowMargin(arrowMargin);
		else
			setArrowMargin(new Rect(5,5,5,30));
		// Resets the colors to a gray line and a white fill, discarding earlier color choices.
		initStyle();
		innerView = infoView;
		innerViewParam = param;
	}
	
	/**
	 * tool tip을 사용하는 경우에는 무조건 TRUE속성이여야한다.
	 * <p>
	 * @param use [true : tool tip mode(default), false : info window mode ] 
	 */
	public void setTooltip(boolean use){
		this.tooltip = use;
	}
	
	@Override
	public void draw(MWMap map, Canvas canvas)
	{
		// 지도가 먼저 그려진 이후에만 그리기 위한 처리.
		// x, y 값을 계산하기 위한 정보가 있어야한다.
		if (!map.isInitDraw())
			return;
		
		super.draw(map, canvas);
		
		if(this.view == null)
			createView(map);
		
		// When hidden, the view area is set to -1 on every side.
		if(!this.getVisible())
		{
			this.view.setVisibility(View.INVISIBLE);
			this.getViewArea().set(-1, -1, -1, -1);
			return;
		}
		
		this.view.setVisibility(View.VISIBLE);
		this.view.bringToFront();
		
		ScreenCoordUtil scu = map.getScreenCoordUtil();
		
		// measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size.
		this.view.measure(0, 0);
		int width = this.view.getMeasuredWidth();
		int height = this.view.getMeasuredHeight();
		int x = 0;
		int y = 0;
		
		// 4 : 좌표 기준 위치
		if(getChildViewItemLocation() == 4)
		{
			// With a null coordinate, positioning is skipped for this frame. Otherwise cdtemp is
			// filled with the map coordinate and replaced by its screen-pixel conversion.
			if(getCoord() == null)
				return;
			
			cdtemp.setX(getCoord().getX());
			cdtemp.setY(getCoord().getY());
			cdtemp = scu.getMapToScr(cdtemp, true);
			x = (int)cdtemp.getX();
			y = (int)cdtemp.getY();
		}
		else 
		{
			// The anchor is the midpoint of the side of the parent's view area named by location,
			// and direction is set to the opposite side so the window extends away from the
			// parent. Example: parent area (100,200)-(140,240) with location TOP gives anchor
			// (120,200) and direction BOTTOM. Location values other than 0 to 3 leave the anchor
			// at (0,0) and the direction unchanged.
			RectF vitem = getParentViewItem().getViewArea();
			int location = getChildViewItemLocation();
			WindowView v =(WindowView)getView();
			
			if(location == LEFT){
				x = (int)vitem.left;
				y = (int)(vitem.top + vitem.bottom)/2;
				direction = RIGHT;
			}
			else if(location == TOP){
				x = (int)(vitem.left + vitem.right)/2;
				y = (int)vitem.top;
				direction = BOTTOM;
			}
			else if(location == RIGHT){
				x = (int)vitem.right;
				y = (int)(vitem.top + vitem.bottom)/2;
				direction = LEFT;
			}
			else if(location == BOTTOM){
				x = (int)(vitem.left + vitem.right)/2;
				y = (int)vitem.bottom;
				direction = TOP;
			}
		}
		
		int offsetX;
		int offsetY;
		//top
		if(direction == 3){
			offsetX = x - width/2 + getOffsetX();
			offsetY = y - height + getOffsetY();
		} // bottom
		else if(direction == 1){
			offsetX = x - width/2 + getOffsetX();
			offsetY = y + getOffsetY();
		} // left
		else if(direction == 2){
			offsetX = x - width + getOffsetX();
			offsetY = y - height/2 + getOffsetY();
		} // right default
		else{
			offsetX = x + getOffsetX();
			offsetY = y - height/2 + getOffsetY();
		}
			
		// The child is laid out directly in the map's pixel space, and the same box is recorded as
		// the view area.
		this.view.layout(offsetX, offsetY, offsetX + width, offsetY + height);
		
		this.getViewArea().set(offsetX, offsetY, offsetX + width, offsetY + height);
	}
	
	public int getBackGroundLineColor(){
		return backGroundLineColor;
	}

	public void setBackGroundLineColor(int color){
		backGroundLineColor = color;
		
		// An existing view is updated at once; otherwise the value waits for createView.
		if(view != null)
			((WindowView)view).setRoundColor(backGroundLineColor);
	}
	
	public int getBackGroundColor(){
		return backGroundColor;
	}

	public void setBackGroundColor(int color){
		backGroundColor = color;
		
		if(view != null)
			((WindowView)view).setInnerColor(backGroundColor);
	}

	public Rect getArrowMargin()
	{
		return arrowMargin;
	}

	/**
	 * 좌:0 / 상:1 / 우:2 / 하:3
	 * 
	 * @param arrowMargin
	 *            외부 margin. top 아래 쪽으로 MARGIN을 주면 방향설정 멤버변수가 TOP으로 설정된다.
	 */
	public void setArrowMargin(Rect arrowMargin)
	{
		// Direction becomes the index of the largest side, in the order left, top, right, bottom.
		// Because the test is a strict <, ties keep the earlier side. Example: Rect(5,5,5,30)
		// gives 3 (BOTTOM), and Rect(10,10,10,10) gives 0 (LEFT).
		this.arrowMargin = arrowMargin;
		
		int[] buff = {
			arrowMargin.left,
			arrowMargin.top,
			arrowMargin.right,
			arrowMargin.bottom
			};
		
		int max = Integer.MIN_VALUE;
		int direction = LEFT;
		for(int i=0;i<buff.length;i++)
		{
			if(max < buff[i])
			{
				max = buff[i];
				direction = i;
			}
		}
		this.direction = direction;
	}
	
	@Override
	protected void setChildViewItemLocation(int location){
		// Chooses a margin whose 30-pixel side matches the direction draw uses for that location;
		// for example, LEFT gives a large right side, hence RIGHT. Other location values leave the
		// margin unchanged.
		super.setChildViewItemLocation(location);
		if(this.childViewItemLocation == LEFT)
		{
			this.setArrowMargin(new Rect(5,5,30,5));
		}
		else if(this.childViewItemLocation == TOP)
		{
			this.setArrowMargin(new Rect(5,5,5,30));
		}
		else if(this.childViewItemLocation == RIGHT)
		{
			this.setArrowMargin(new Rect(30,5,5,5));
		}
		else if(this.childViewItemLocation == BOTTOM)
		{
			this.setArrowMargin(new Rect(5,30,5,5));
		}
	}
}
