package com.gis.protocol.freegis2;

/** A named file carried as Base64. */
public class File {
	private String name;
	private String binary;

	public String getName() { return name; }
	public String getBinary() { return binary; }
}
