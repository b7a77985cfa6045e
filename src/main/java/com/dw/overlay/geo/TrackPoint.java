/*
 * One sampled position from PathTracker.play with its segment heading in degrees.
 */
package com.dw.overlay.geo;

public class TrackPoint {

	public Coordinate coord;
	public double angle;
}
