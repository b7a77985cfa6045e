package com.gis.protocol.freegis2;

/** The map server's services, named in a request's header. */
public enum ServiceName {
	TILE_MAP_INFOS, INDOOR_MAP, EXTENSION_SEARCH
}
