package com.gis.protocol.freegis2;

/** Format of a request's answer. */
public enum FormatType {
	JSON
}
