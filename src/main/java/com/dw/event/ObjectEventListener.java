/*
 * Callback receiving the object that was clicked.
 */
package com.dw.event;

public interface ObjectEventListener {
	public boolean onObjectClickEvent(Object obj);
}
