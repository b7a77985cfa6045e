/*
 * Callback receiving an integer status code.
 */
package com.dw.event;

public interface StatusEventListener {
	public boolean onStatusEvent(int s);
}
