/*
 * Provides static and instance helpers that talk to a local HTTP service and read GeoJSON-style
 * JSON. callHttp sends a GET request with the request text in the query string and returns the
 * whole response body as one string, or null if anything fails. getFeatureCollection and getParse
 * walk the expected JSON fields; both return nothing built from that data.
 */
package com.dw.thread;

import com.dw.overlay.geo.Geometry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerInterface {
	public static String callHttp(String req) {
		HttpURLConnection con = null;
		BufferedReader in = null;
		try {
			// The request text is appended to the query string as given, with no encoding applied
			// here.
			String srUrl ="http://localhost:8081/MapAppServer/Service?req="+req;
			URL url = new URL(srUrl);
			con = (HttpURLConnection) url
					.openConnection();
			in = new BufferedReader(new InputStreamReader(con
					.getInputStream()));

			StringBuffer str = new StringBuffer();
			String tmp;
			while (true) {
				tmp = in.readLine();
				if (tmp == null) {
					break;
				}
				// readLine drops line terminators, so a two-line body "a\nb" comes back as "ab".
				str.append(tmp);
			}
			return str.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		// Reached only after an exception, so callers must treat null as a failed call.
		return null;
	}
	
	public static void getFeatureCollection(JSONObject jsonObject) throws Exception {
		String type = jsonObject.getString("type");
		
		
		// Read before the type check, so a missing "Features" key throws even when type is not
		// "FeatureCollection".
		JSONArray features = jsonObject.getJSONArray("Features");
		if (!type.equals("FeatureCollection")) {
			return;
		}
		for (int i = 0; i < features.length(); i++) {
			JSONObject feature = features.getJSONObject(i);
			
			String featureType = feature.getString("type");
			
			JSONObject geometry = feature.getJSONObject("geometry");
			JSONObject properties = feature.getJSONObject("properties");
			
		}
		return;
	}
	
	public Geometry getParse (JSONObject jsonObj) throws Exception {
		String type = jsonObj.getString("type");
		JSONArray coordinates = jsonObj.getJSONArray("coordinates");
		for(int i=0; i<coordinates.length(); i++) {
			// Each entry must be an array whose first two items read as doubles (x, y); otherwise
			// the cast or getDouble throws out of the method.
			JSONArray point = (JSONArray)coordinates.get(i);
			double x = point.getDouble(0);
			double y = point.getDouble(1);
		}
		if (type.equals("Point")||type.equals("MultiPoint")) {
			
		} else if (type.equals("LineString")||type.equals("MultiLineString")) {
			
		} else if (type.equals("Polygon")||type.equals("MultiPolygon")) {
			
		} else if (type.equals("GeometryCollection")){
			return null;
		}
		return null;
		
	}
}
