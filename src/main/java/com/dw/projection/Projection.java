/*
 * Converts one coordinate at a time between WGS84 degrees and the UTM-K grid, using series forms
 * of the transverse Mercator equations. SetSrcType and SetDstType come before Conv. Conv picks
 * toGrid for type 0 to 7 and toGeo for 7 to 0, and otherwise returns a copy of the input. Both
 * directions use arc, the meridian distance, and the shared ellipsoid constants.
 */
package com.dw.projection;

import com.dw.overlay.geo.Coordinate;

/**
 * Converts coordinates between two types, each given as (group, type): (1,0) is WGS84 longitude /
 * latitude in degrees (x = lon, y = lat), (1,7) the Korean UTM-K grid in metres (transverse
 * Mercator on GRS80: lon0 127.5, lat0 38, k0 0.9996, false easting 1 000 000, northing 2 000 000).
 * Other types are not known here and pass through unchanged.
 */
public class Projection {
	private static final double A = 6378137.0, F = 1 / 298.257222101, E2 = F * (2 - F), EP2 = E2 / (1 - E2);
	private static final double LON0 = Math.toRadians(127.5), LAT0 = Math.toRadians(38), K0 = 0.9996, FE = 1000000, FN = 2000000;
	/**
	 * Only the type numbers are kept and the setters ignore the group argument. Both fields start
	 * at 0, so Conv without setters copies its input.
	 */
	private int srcType;
	private int dstType;

	public void SetSrcType(int group, int type) {
		srcType = type;
	}

	public void SetDstType(int group, int type) {
		dstType = type;
	}

	public Coordinate Conv(Coordinate c) {
		if (srcType == 0 && dstType == 7) return toGrid(c.getX(), c.getY());
		if (srcType == 7 && dstType == 0) return toGeo(c.getX(), c.getY());
		return new Coordinate(c.getX(), c.getY());
	}

	/** Meridian arc length from the equator to latitude phi. */
	private static double arc(double phi) {
		double e4 = E2 * E2, e6 = e4 * E2;
		return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi) - (35 * e6 / 3072) * Math.sin(6 * phi));
	}

	private static Coordinate toGrid(double lonDeg, double latDeg) {
		double phi = Math.toRadians(latDeg), sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = A / Math.sqrt(1 - E2 * sin * sin), t = tan * tan, c = EP2 * cos * cos;
		// a is the longitude offset from the central meridian times cos(lat). At lon 127.5, lat 38
		// it is 0, so x is 0 and y is K0 * (arc(38) - arc(38)) = 0, giving (1 000 000, 2 000 000).
		double a = (Math.toRadians(lonDeg) - LON0) * cos;
		double x = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6 + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120);
		double y = K0 * (arc(phi) - arc(LAT0) + n * tan * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
		return new Coordinate(FE + x, FN + y);
	}

	private static Coordinate toGeo(double x, double y) {
		// m is the point's meridian distance: the northing without its false value, divided by k0,
		// plus the arc at the origin latitude. The e1 series turns it into the footpoint latitude
		// phi1, which the later terms correct.
		double m = arc(LAT0) + (y - FN) / K0;
		double mu = m / (A * (1 - E2 / 4 - 3 * E2 * E2 / 64 - 5 * Math.pow(E2, 3) / 256));
		double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu) + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu) + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
		double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
		double c = EP2 * cos * cos, t = tan * tan, n = A / Math.sqrt(1 - E2 * sin * sin);
		double r = A * (1 - E2) / Math.pow(1 - E2 * sin * sin, 1.5), d = (x - FE) / (n * K0);
		double lat = phi1 - (n * tan / r) * (d * d / 2 - (5 + 3 * t + 10 * c - 4 * c * c - 9 * EP2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t + 298 * c + 45 * t * t - 252 * EP2 - 3 * c * c) * Math.pow(d, 6) / 720);
		double lon = LON0 + (d - (1 + 2 * t + c) * Math.pow(d, 3) / 6 + (5 - 2 * c + 28 * t - 3 * c * c + 8 * EP2 + 24 * t * t) * Math.pow(d, 5) / 120) / cos;
		return new Coordinate(Math.toDegrees(lon), Math.toDegrees(lat));
	}
}
