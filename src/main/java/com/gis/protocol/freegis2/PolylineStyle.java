/*
 * Filled by Gson: a name, plus its colour, pattern, width and alpha.
 */
package com.gis.protocol.freegis2;

/** A named line style. */
public class PolylineStyle {
	private String name;
	private LineStyle lineStyle;

	public String getName() { return name; }
	public LineStyle getLineStyle() { return lineStyle; }
}
