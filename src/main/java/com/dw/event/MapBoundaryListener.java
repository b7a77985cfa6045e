/*
 * Callback given the new map envelope and level when the boundary changes.
 */
package com.dw.event;

import com.dw.overlay.geo.Envelope;

public interface MapBoundaryListener {
	public boolean changeBoundary(Envelope env, int level);
}
