/*
 * Callback receiving a touch event with its map coordinate.
 */
package com.dw.event;

import android.view.MotionEvent;

import com.dw.overlay.geo.Coordinate;

public interface TouchEventListener {
	public boolean onTouchEvent(MotionEvent event, Coordinate coord);
}
