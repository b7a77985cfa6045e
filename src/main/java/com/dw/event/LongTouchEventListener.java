/*
 * Callback for a long touch, given the event and its map coordinate.
 */
package com.dw.event;

import android.view.MotionEvent;

import com.dw.overlay.geo.Coordinate;

public interface LongTouchEventListener {
	public boolean onLongTouchEvent(MotionEvent event, Coordinate coord);
}
