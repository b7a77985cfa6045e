/*
 * Callback receiving an object and its distance for a nearest-POI event.
 */
package com.dw.event;

public interface NearestPOIEventListener {
	public boolean onNearestPOIEvent(Object obj, double distance);
}
