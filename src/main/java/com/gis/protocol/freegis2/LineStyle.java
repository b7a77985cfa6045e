package com.gis.protocol.freegis2;

/** A line: colour "R/G/B", pattern ("dash" or solid), width and alpha (0-255). */
public class LineStyle {
	private String color;
	private String pattern;
	private int width;
	private int transparency;

	public String getColor() { return color; }
	public String getPattern() { return pattern; }
	public int getWidth() { return width; }
	public int getTransparency() { return transparency; }
}
