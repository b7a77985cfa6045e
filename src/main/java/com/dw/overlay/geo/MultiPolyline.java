/*
 * Groups polylines under one envelope and draws each with this geometry's paint, created on first
 * draw, once the map is ready and this is visible.
 */
package com.dw.overlay.geo;

import android.graphics.Canvas;

import com.dw.view.MWMap;

public class MultiPolyline extends Geometry {
	
	Polyline [] plys=null;
	
	public MultiPolyline(Polyline [] plys) {
		this.plys=plys;
		
		if(env == null)
			env = new Envelope();
		
		for(Polyline p:plys)
		{
			env.expandToInclude(p.getEnv());
		}
	}

	@Override
	public void draw(MWMap map, Canvas canvas) {
		if(!map.isInitDraw()||!this.getVisible()) return;

		if(getPaint()==null)
			initPaint(); 
		
		for(Polyline p:plys)
		{
			p.setPaint(getPaint());
			p.draw(map, canvas);
		}
	}

	
}
