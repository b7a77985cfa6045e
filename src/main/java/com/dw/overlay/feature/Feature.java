/*
 * Plain holder that pairs a geometry with an id and an untyped attribute map.
 */
package com.dw.overlay.feature;

import com.dw.overlay.geo.Geometry;

import java.util.HashMap;

public class Feature {
	public HashMap attrs;

	public Geometry geo;

	public String id;
}
