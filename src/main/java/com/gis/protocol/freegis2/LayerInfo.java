package com.gis.protocol.freegis2;

/** One layer at a level: its name, draw order and style name. */
public class LayerInfo {
	private String layerName;
	private int drawOrder;
	private String selectStyleName;

	public String getLayerName() { return layerName; }
	public int getDrawOrder() { return drawOrder; }
	public String getSelectStyleName() { return selectStyleName; }
}
