/*
 * Holds the layers of one level in a MapInfo's levelConfigs; getLayerInfo never returns null and
 * creates an empty list on first use.
 */
package com.gis.protocol.freegis2;

import java.util.ArrayList;
import java.util.List;

/** The layers drawn at one map level. */
public class LevelConfig {
	private int levelId;
	private List<LayerInfo> layerInfo;

	public int getLevelId() { return levelId; }

	public List<LayerInfo> getLayerInfo() {
		if (layerInfo == null) layerInfo = new ArrayList<LayerInfo>();
		return layerInfo;
	}
}
