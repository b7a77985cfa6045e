/*
 * Converts points with Projection after setting the source and destination types, then checks a
 * point that maps exactly to round grid values, a sample point, and that grid values converted
 * back return the starting longitude and latitude.
 */
package com.dw.projection;

import com.dw.overlay.geo.Coordinate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** WGS84 (1,0) to and from the UTM-K grid (1,7). */
public class ProjectionTest {
    /**
     * Each call builds a fresh Projection, so no type setting carries over between conversions.
     */
    private static Coordinate conv(int src, int dst, double x, double y) {
        Projection p = new Projection();
        p.SetSrcType(1, src);
        p.SetDstType(1, dst);
        return p.Conv(new Coordinate(x, y));
    }

    @Test
    public void convertsBothWays() {
        // Longitude 127.5, latitude 38 lands exactly on 1,000,000 and 2,000,000.
        Coordinate origin = conv(0, 7, 127.5, 38);
        assertEquals(1000000, origin.getX(), 1e-6);
        assertEquals(2000000, origin.getY(), 1e-6);
        Coordinate grid = conv(0, 7, 127.0582, 37.51139);
        assertEquals(960955, grid.getX(), 1);
        assertEquals(1945882, grid.getY(), 1);
        Coordinate back = conv(7, 0, grid.getX(), grid.getY());
        assertEquals(127.0582, back.getX(), 1e-8);
        assertEquals(37.51139, back.getY(), 1e-8);
        // A point far from 127.5, 38 must also survive the round trip, to within 1e-7 degrees.
        Coordinate far = conv(7, 0, conv(0, 7, 124.6, 33.2).getX(), conv(0, 7, 124.6, 33.2).getY());
        assertEquals(124.6, far.getX(), 1e-7);
        assertEquals(33.2, far.getY(), 1e-7);
    }
}
