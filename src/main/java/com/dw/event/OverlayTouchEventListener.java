/*
 * Callback receiving a touch event together with the overlay it touched.
 */
package com.dw.event;

import android.view.MotionEvent;

import com.dw.overlay.Overlay;

public interface OverlayTouchEventListener {
	public boolean onOverlayTouchEvent(MotionEvent event, Overlay overlay);
}
