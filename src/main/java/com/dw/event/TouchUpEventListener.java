/*
 * Callbacks for a touch release with its map coordinate; the second overload also receives a
 * vector of overlays.
 */
package com.dw.event;

import android.view.MotionEvent;

import com.dw.overlay.geo.Coordinate;

import java.util.Vector;

public interface TouchUpEventListener {
	
	public boolean onTouchEvent(MotionEvent event, Coordinate coord);
	public boolean onTouchEvent(MotionEvent event, Coordinate coord, Vector overlays);
	
}
