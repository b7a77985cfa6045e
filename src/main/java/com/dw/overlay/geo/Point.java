/*
 * A geometry holding a single coordinate, with or without an id; draw does nothing beyond creating
 * its paint when the map is ready and this is visible.
 */
package com.dw.overlay.geo;

import android.graphics.Canvas;

import com.dw.view.MWMap;

public class Point  extends Geometry{
	
	public Point(int id,Coordinate pt)
	{
		setId(id);
		addCoordinate(pt);
	}
	
	public Point(int id,double x,double y){
		setId(id);
		addCoordinate(new Coordinate(x,y));
	}
	
	public Point(Coordinate pt)
	{
		addCoordinate(pt);
	}
	
	public Point(double x,double y){
		addCoordinate(new Coordinate(x,y));
	}
	
	@Override
	public void draw(MWMap map,Canvas canvas)
	{
		if(!map.isInitDraw()||!this.getVisible()) return;		
		if(getPaint()==null) initPaint();
		
	}

	
	
}
