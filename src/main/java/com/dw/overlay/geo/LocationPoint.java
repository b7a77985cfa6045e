/*
 * Plain result holder for a crossing point and two distance values, distance and corssDistance.
 */
package com.dw.overlay.geo;

public class LocationPoint {

	public Coordinate crossPoint = null;

	public double distance = 0;

	public double corssDistance = 0;

}
