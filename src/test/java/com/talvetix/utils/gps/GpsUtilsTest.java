package com.talvetix.utils.gps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distance texts of the widget, the story drawer and the arrival notice. */
@RunWith(RobolectricTestRunner.class)
public class GpsUtilsTest {

    @Test
    public void metresKeepTwoSignificantDigitsAndKilometresTwoDecimals() {
        assertEquals("260M", GpsUtils.getMeterString(255.7));
        assertEquals("1.23Km", GpsUtils.getMeterString(1234));
        assertEquals("-M", GpsUtils.getMeterString(Double.NaN));
    }
}
