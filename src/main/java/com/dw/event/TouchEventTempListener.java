/*
 * Callback receiving a raw touch event with no map coordinate.
 */
package com.dw.event;

import android.view.MotionEvent;

public interface TouchEventTempListener {
	public boolean onTouchEventTemp(MotionEvent event);
}
