package com.gis.protocol.freegis2;

/** Drawing rules of an indoor map: background colour "R/G/B" and the layers drawn at each level. */
public class MapInfo {
	private String update;
	private String backgroundColor;
	private LevelConfigs levelConfigs;

	public String getUpdate() { return update; }
	public String getBackgroundColor() { return backgroundColor; }
	public LevelConfigs getLevelConfigs() { return levelConfigs; }
}
