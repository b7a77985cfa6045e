/*
 * Built with setters and written by Gson as the body of an INDOOR_MAP request. Each update string
 * names the version of that part the client already holds.
 */
package com.gis.protocol.freegis2;

import java.util.ArrayList;
import java.util.List;

/** Body of an INDOOR_MAP request: the building, the versions held, the language and the layers held. */
public class IndoorMapReq {
	private String indoorMapId;
	private String mapInfoUpdate;
	private String styleUpdate;
	private String tileMapInfoUpdate;
	private Lang resLang;
	private List<VectorLayerInfo> vectorLayer;
	private String networkUpdate;
	/**
	 * floor is a primitive, so it is written as 0 when never set; strings left unset stay null,
	 * and Gson by default omits them.
	 */
	private int floor;

	public void setIndoorMapId(String indoorMapId) { this.indoorMapId = indoorMapId; }
	public void setMapInfoUpdate(String mapInfoUpdate) { this.mapInfoUpdate = mapInfoUpdate; }
	public void setStyleUpdate(String styleUpdate) { this.styleUpdate = styleUpdate; }
	public void setTileMapInfoUpdate(String tileMapInfoUpdate) { this.tileMapInfoUpdate = tileMapInfoUpdate; }
	public void setResLang(Lang resLang) { this.resLang = resLang; }
	public void setNetworkUpdate(String networkUpdate) { this.networkUpdate = networkUpdate; }
	public void setFloor(int floor) { this.floor = floor; }

	public List<VectorLayerInfo> getVectorLayer() {
		// Created on first use so callers can add the layers they hold straight to the returned
		// list.
		if (vectorLayer == null) vectorLayer = new ArrayList<VectorLayerInfo>();
		return vectorLayer;
	}
}
