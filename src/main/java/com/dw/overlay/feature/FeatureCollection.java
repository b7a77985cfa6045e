/*
 * Named list of features; the list stays null until it is assigned directly.
 */
package com.dw.overlay.feature;

import java.util.ArrayList;

public class FeatureCollection {
	public ArrayList<Feature> features;

	public String name;

	public void setName(String name) {
		this.name = name;
	}

	

}
