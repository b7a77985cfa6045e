package com.gis.protocol.freegis2;

import java.util.ArrayList;
import java.util.List;

/** The symbol images of a style set. */
public class Resource {
	private List<File> symbols;

	public List<File> getSymbols() {
		if (symbols == null) symbols = new ArrayList<File>();
		return symbols;
	}
}
