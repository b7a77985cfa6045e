package com.gis.protocol.freegis2;

/** Languages of the map server's answers. */
public enum Lang {
	KOR, ENG, JAN, CHINAG, CHINAB;

	public String value() {
		return name();
	}
}
