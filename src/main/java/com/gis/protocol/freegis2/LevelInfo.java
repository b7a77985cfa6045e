package com.gis.protocol.freegis2;

/** One tile level: its id (0-based) and scale in map units per pixel. */
public class LevelInfo {
	private int levelId;
	private double scale;

	public int getLevelId() { return levelId; }
	public double getScale() { return scale; }
}
