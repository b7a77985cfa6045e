/*
 * Holds one building's indoor map, which GISProtocol fills through Gson from an INDOOR_MAP answer
 * body; fields missing from the JSON stay null.
 */
package com.gis.protocol.freegis2;

import java.util.ArrayList;
import java.util.List;

/** A building's indoor map: extent, floors, tile url, drawing rules, styles and vector layers. */
public class IndoorMap {
	private String id;
	private String name;
	private String desc;
	private String imageUrl;
	private Mbr mbr;
	private String underfloor;
	private String upfloor;
	private MapInfo mapInfo;
	private Styles styles;
	/**
	 * getLayer returns this list itself, so layers added through it stay in the map; each
	 * VectorLayer carries its layer file as Base64.
	 */
	private List<VectorLayer> layer;
	private TileMapInfo tileMapInfo;
	/**
	 * Gson reads and writes this under its field name, resLang, whatever the getter and setter are
	 * called.
	 */
	private Lang resLang;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public Mbr getMbr() { return mbr; }
	public void setMbr(Mbr mbr) { this.mbr = mbr; }
	public String getUnderfloor() { return underfloor; }
	public void setUnderfloor(String underfloor) { this.underfloor = underfloor; }
	public String getUpfloor() { return upfloor; }
	public void setUpfloor(String upfloor) { this.upfloor = upfloor; }
	public MapInfo getMapInfo() { return mapInfo; }
	public void setMapInfo(MapInfo mapInfo) { this.mapInfo = mapInfo; }
	public Styles getStyles() { return styles; }
	public void setStyles(Styles styles) { this.styles = styles; }
	public TileMapInfo getTileMapInfo() { return tileMapInfo; }
	public void setTileMapInfo(TileMapInfo tileMapInfo) { this.tileMapInfo = tileMapInfo; }

	public List<VectorLayer> getLayer() {
		// Created on the first call when the answer had no layer array, so callers can loop over
		// the result without a null check.
		if (layer == null) layer = new ArrayList<VectorLayer>();
		return layer;
	}

	/** The language of the answer asked for; set and read under both names. */
	public void setResLang(Lang resLang) { this.resLang = resLang; }
	public Lang getReqLang() { return resLang; }
}
