package com.dw.view;

import java.util.HashMap;

/**
 * The map's zoom levels: level to scale (map units per pixel), the current level and its scale
 * (pixelPerMeter). A higher level shows more detail. adjustRatio divides every original scale by
 * the tile ratio (tiles drawn at 400 * ratio pixels).
 */
public class Scale implements Cloneable {
	public int level;
	public int minLevel = Integer.MAX_VALUE;
	public int maxLevel = Integer.MIN_VALUE;
	public double pixelPerMeter;
	public HashMap<Integer, Double> scales = new HashMap<Integer, Double>();
	private HashMap<Integer, Double> originScales = new HashMap<Integer, Double>();

	public void addScale2(Integer level, Double scale) {
		originScales.put(level, scale);
		scales.put(level, scale);
		minLevel = Math.min(minLevel, level);
		maxLevel = Math.max(maxLevel, level);
	}

	public void adjustRatio(double ratio) {
		for (Integer l : originScales.keySet()) {
			scales.put(l, originScales.get(l) / ratio);
		}
		if (scales.containsKey(level)) pixelPerMeter = scales.get(level);
	}

	public boolean isMaxLevel() {
		return level >= maxLevel;
	}

	public boolean isMinLevel() {
		return level <= minLevel;
	}

	public void zoomIn() {
		if (!isMaxLevel()) pixelPerMeter = scales.get(++level);
	}

	public void zoomOut() {
		if (!isMinLevel()) pixelPerMeter = scales.get(--level);
	}

	/** The scale of a level, or -1 when the level is absent. */
	public double getScaleRatio(int level) {
		Double s = scales.get(level);
		return s == null ? -1 : s;
	}

	@Override
	public Scale clone() {
		try {
			Scale s = (Scale) super.clone();
			s.scales = new HashMap<Integer, Double>(scales);
			s.originScales = new HashMap<Integer, Double>(originScales);
			return s;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
