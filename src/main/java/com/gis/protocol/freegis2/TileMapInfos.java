package com.gis.protocol.freegis2;

import java.util.ArrayList;
import java.util.List;

/** The tile maps a key may use (an empty list: the key is refused). */
public class TileMapInfos {
	private List<TileMapInfo> tileMapInfo;

	public List<TileMapInfo> getTileMapInfo() {
		if (tileMapInfo == null) tileMapInfo = new ArrayList<TileMapInfo>();
		return tileMapInfo;
	}
}
