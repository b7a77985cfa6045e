/*
 * Marker interface with no methods, so implementers define nothing.
 */
package com.dw.event;

public interface RestFulAPIListener {
	
}
