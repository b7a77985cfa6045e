/*
 * Groups points; when the map is ready and this is visible, draw creates a paint once and gives
 * that paint to every point.
 */
package com.dw.overlay.geo;

import android.graphics.Canvas;

import com.dw.view.MWMap;

public class MultiPoint extends Geometry{
	
	Point [] pts;
	public MultiPoint(Point[] pts){
		this.pts = pts;
	}
	
	@Override
	public void draw(MWMap map,Canvas canvas)
	{
		if(!map.isInitDraw()||!this.getVisible()) return;
		
		if(getPaint()==null)
		{
			initPaint(); 
			for(Point p:pts)
			{
				p.setPaint(getPaint());
			}
		}
	}

	
	

}
