package com.gis.protocol.freegis2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

/**
 * One map server message, {"header":{...},"body":{...}}, carried as JSON. An answer's body is read
 * as the type its header's service names (TILE_MAP_INFOS: TileMapInfos, INDOOR_MAP: IndoorMap);
 * an answer that cannot be read leaves the body null.
 */
public class GISProtocol {
	private static final Gson GSON = new Gson();
	private Header header;
	private Object body;

	public void setHeader(Header header) { this.header = header; }
	public void setBody(Object body) { this.body = body; }
	public Object getBody() { return body; }

	public String getJson() {
		return GSON.toJson(this);
	}

	public void setResponseJson(String json) {
		setResponseJson(new JsonReader(new java.io.StringReader(json)));
	}

	public void setResponseJson(JsonReader reader) {
		body = null;
		try {
			JsonObject message = JsonParser.parseReader(reader).getAsJsonObject();
			header = GSON.fromJson(message.get("header"), Header.class);
			JsonElement content = message.get("body");
			if (header == null || content == null || !content.isJsonObject()) return;
			if (header.getServiceName() == ServiceName.TILE_MAP_INFOS) body = GSON.fromJson(content, TileMapInfos.class);
			else if (header.getServiceName() == ServiceName.INDOOR_MAP) body = GSON.fromJson(content, IndoorMap.class);
		} catch (RuntimeException e) {
			body = null;
		}
	}
}
