/*
 * Circle overlay whose only stored coordinate is its centre, with the radius in map units; draw
 * projects both the centre and the radius into screen pixels.
 */
package com.dw.overlay.geo;

import android.graphics.Canvas;

import com.dw.projection.ScreenCoordUtil;
import com.dw.view.MWMap;

public class Circle extends Geometry {
	private int radius;

	public Circle(int id, Coordinate center, int radius) {
		super();
		setId(id);
		addCoordinate(center);
		setRadius(radius);
	}

	public Circle(Coordinate center, int radius) {
		super();
		addCoordinate(center);
		setRadius(radius);
	}

	@Override
	public void draw(MWMap mv, Canvas canvas) {
		if(!mv.isInitDraw() || !getVisible()){
			return;
		}
		if(this.getPaint()==null){
			this.initPaint();
		}
		
		// The shared scratch coordinate cdtemp is reloaded before each projection, because each
		// call's result replaces it.
		ScreenCoordUtil su=mv.getScreenCoordUtil();
		Coordinate o=this.getCoordinate(0);
		cdtemp.setX(o.getX());
		cdtemp.setY(o.getY());
		cdtemp = su.getMapToScr(cdtemp, true);
		float x = (float) cdtemp.getX();
		float y= (float) cdtemp.getY();
		cdtemp.setX(o.getX());
		cdtemp.setY(o.getY());
		cdtemp = su.getMapToScr(cdtemp, false);
		// The pixel radius is the difference in screen x between the centre and a point radius map
		// units to its east, both projected with the false flag. The drawn position uses the true
		// projection.
		double w=cdtemp.getX();
		cdtemp.setX(o.getX()+radius);
		cdtemp.setY(o.getY());
		cdtemp = su.getMapToScr(cdtemp, false);
		double r=cdtemp.getX()-w;
		canvas.drawCircle(x, y, (float)r, this.getPaint());
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Clears all coordinates before adding the new one, so the centre stays the only point.
	 */
	public void setCenter(Coordinate coord) {
		coords.clear();
		addCoordinate(coord);
	}
}
