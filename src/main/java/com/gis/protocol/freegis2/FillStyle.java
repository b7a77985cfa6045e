package com.gis.protocol.freegis2;

/** A fill: colour "R/G/B", texture symbol name and alpha (0-255). */
public class FillStyle {
	private String color;
	private String texturePattern;
	private int transparency;

	public String getColor() { return color; }
	public String getTexturePattern() { return texturePattern; }
	public int getTransparency() { return transparency; }
}
