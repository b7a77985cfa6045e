package com.gis.protocol.freegis2;

/** A named polygon style: its fill and outline. */
public class PolygonStyle {
	private String name;
	private FillStyle fillStyle;
	private LineStyle lineStyle;

	public String getName() { return name; }
	public FillStyle getFillStyle() { return fillStyle; }
	public LineStyle getLineStyle() { return lineStyle; }
}
