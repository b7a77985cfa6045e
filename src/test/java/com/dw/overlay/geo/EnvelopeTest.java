/*
 * Checks the rules of Envelope under Robolectric: an empty envelope contains nothing, intersects
 * nothing and has zero width. A polyline's envelope spans the points added to it. init sorts the
 * corners it is given, expandBy grows or shrinks each side, and expandToInclude extends the
 * envelope to cover another one.
 */
package com.dw.overlay.geo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Envelope rules: the null envelope, normalised corners, growing and shrinking. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {
    @Test
    public void nullEnvelopeHoldsNothingUntilAPointIsAdded() {
        Envelope e = new Envelope();
        assertFalse(e.contains(0, 0));
        assertFalse(e.intersects(new Envelope(-1, 1, -1, 1)));
        assertEquals(0, e.getWidth(), 0);
        Polyline line = new Polyline();
        line.addCoordinate(new Coordinate(10, 20));
        line.addCoordinate(new Coordinate(30, 5));
        assertEquals("Env[10.0 : 30.0, 5.0 : 20.0]", line.getEnv().toString());
        assertFalse(line.getEnv().contains(0, 0));
    }

    @Test
    public void cornersAreNormalisedAndSidesGrowAndShrink() {
        Envelope e = new Envelope();
        // The arguments 30, 10, 20, 5 come out as x from 10 to 30 and y from 5 to 20, so the
        // centre x is (10 + 30) / 2 = 20.
        e.init(30f, 10f, 20f, 5f);
        assertEquals("Env[10.0 : 30.0, 5.0 : 20.0]", e.toString());
        assertEquals(20, e.centre().getX(), 0);
        // Each x side moves out by 5 (10..30 becomes 5..35) and each y side moves in by 2 (5..20
        // becomes 7..18).
        e.expandBy(5, -2);
        assertEquals("Env[5.0 : 35.0, 7.0 : 18.0]", e.toString());
        // The other envelope only touches the corner 35,18, and that counts as intersecting.
        assertTrue(e.intersects(new Envelope(new Coordinate(35, 18), new Coordinate(40, 40))));
        e.expandToInclude(new Envelope(0, 1, 0, 1));
        assertEquals("Env[0.0 : 35.0, 0.0 : 18.0]", e.toString());
        // Moving every side in by 20 turns x 0..35 into 20..15 and y 0..18 into 20..-2, so both
        // spans invert; the envelope then contains no point and reports a height of 0.
        e.expandBy(-20);
        assertFalse(e.contains(17, 9));
        assertEquals(0, e.getHeight(), 0);
    }
}
