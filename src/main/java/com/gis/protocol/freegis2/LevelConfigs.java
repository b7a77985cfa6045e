package com.gis.protocol.freegis2;

import java.util.ArrayList;
import java.util.List;

/** The list of level configurations of a MapInfo. */
public class LevelConfigs {
	private List<LevelConfig> levelConfig;

	public List<LevelConfig> getLevelConfig() {
		if (levelConfig == null) levelConfig = new ArrayList<LevelConfig>();
		return levelConfig;
	}
}
