/*
 * Read-only bounds filled by Gson; any field missing from the JSON reads as 0.0.
 */
package com.gis.protocol.freegis2;

/** A bounding rectangle in map coordinates. */
public class Mbr {
	private double minx;
	private double maxx;
	private double miny;
	private double maxy;

	public double getMinx() { return minx; }
	public double getMaxx() { return maxx; }
	public double getMiny() { return miny; }
	public double getMaxy() { return maxy; }
}
