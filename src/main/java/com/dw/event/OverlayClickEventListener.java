/*
 * Callback receiving the overlay that was clicked.
 */
package com.dw.event;

import com.dw.overlay.Overlay;

public interface OverlayClickEventListener {
	public boolean onOverlayClickEvent(Overlay overlay);
}
