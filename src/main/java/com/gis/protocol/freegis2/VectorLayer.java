package com.gis.protocol.freegis2;

/** A vector layer of a building: name, version and the Base64 of its binary layer file. */
public class VectorLayer {
	private String name;
	private String update;
	private String geojson;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUpdate() { return update; }
	public void setUpdate(String update) { this.update = update; }
	public Object getGeojson() { return geojson; }
	public void setGeojson(String geojson) { this.geojson = geojson; }
}
