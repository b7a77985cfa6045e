package com.gis.protocol.freegis2;

/** A named point style. */
public class PointStyle {
	private String name;

	public String getName() { return name; }
}
