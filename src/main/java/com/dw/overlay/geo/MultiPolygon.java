/*
 * Groups polygons under one envelope covering all members, draws each with this geometry's paint
 * once the map is ready and this is visible, and reports a point as inside if any member contains
 * it.
 */
package com.dw.overlay.geo;

import android.graphics.Canvas;

import com.dw.view.MWMap;

public class MultiPolygon extends Geometry {

	Polygon [] plys=null;
	
	public MultiPolygon(Polygon [] plys)
	{
		this.plys=plys;
		
		// Widens env by each member's envelope; a null array fails here.
		if(env == null)
			env = new Envelope();
		for(Polygon p:plys)
		{
			env.expandToInclude(p.getEnv());
		}
	}

	@Override
	public void draw(MWMap map, Canvas canvas) {
		if(!map.isInitDraw()||!this.getVisible()) return;

		if(getPaint()==null)
			initPaint(); 
		
		for(Polygon p:plys)
		{
			p.setPaint(getPaint());
			p.draw(map, canvas);
		}
	}

	@Override
	public boolean intersects(Coordinate pt) {
		if(plys==null||plys.length==0)
		{
			return false;
		}
		
		for(int i=0;i<plys.length;i++)
		{
			if(plys[i].intersects(pt)){
				return true;
			}
			
		}
		
		return false;
	}

}
