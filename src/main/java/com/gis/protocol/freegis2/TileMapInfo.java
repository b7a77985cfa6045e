/*
 * Describes one tile map from a TileMapInfos answer or an IndoorMap, filled by Gson; levelInfos is
 * created empty on first access when absent.
 */
package com.gis.protocol.freegis2;

import java.util.ArrayList;
import java.util.List;

/** One tile map: name, tile url, grid origin, tile size in pixels, extent and levels. */
public class TileMapInfo {
	private String name;
	private String url;
	/**
	 * Grid origin in map coordinates; imageSize is the edge of one tile image in pixels.
	 */
	private double originX;
	private double originY;
	private int imageSize;
	private Mbr mbr;
	private List<LevelInfo> levelInfos;
	private String update;

	public String getName() { return name; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public double getOriginX() { return originX; }
	public double getOriginY() { return originY; }
	public int getImageSize() { return imageSize; }
	public Mbr getMbr() { return mbr; }
	public String getUpdate() { return update; }

	public List<LevelInfo> getLevelInfos() {
		if (levelInfos == null) levelInfos = new ArrayList<LevelInfo>();
		return levelInfos;
	}
}
