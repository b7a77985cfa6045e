package com.gis.protocol.freegis2;

/** A vector layer the client holds: its name and version. */
public class VectorLayerInfo {
	private String name;
	private String update;

	public void setName(String name) { this.name = name; }
	public void setUpdate(String update) { this.update = update; }
}
