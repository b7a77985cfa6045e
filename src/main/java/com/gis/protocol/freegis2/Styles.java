/*
 * Filled by Gson from an indoor map answer. Each style list missing from the JSON is created empty
 * on first access, and the getters return the stored lists themselves.
 */
package com.gis.protocol.freegis2;

import java.util.ArrayList;
import java.util.List;

/** The named styles of an indoor map and the symbol images they use. */
public class Styles {
	private String update;
	private List<PointStyle> pointStyle;
	private List<PolygonStyle> polygonStyle;
	private List<PolylineStyle> polylineStyle;
	/**
	 * Its symbols hold Base64 text in File.getBinary, which Base64Utils.decode turns into bytes.
	 */
	private Resource resource;

	public String getUpdate() { return update; }
	public Resource getResource() { return resource; }
	public void setResource(Resource resource) { this.resource = resource; }

	public List<PointStyle> getPointStyle() {
		if (pointStyle == null) pointStyle = new ArrayList<PointStyle>();
		return pointStyle;
	}

	public List<PolygonStyle> getPolygonStyle() {
		if (polygonStyle == null) polygonStyle = new ArrayList<PolygonStyle>();
		return polygonStyle;
	}

	public List<PolylineStyle> getPolylineStyle() {
		if (polylineStyle == null) polylineStyle = new ArrayList<PolylineStyle>();
		return polylineStyle;
	}
}
