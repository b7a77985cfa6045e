/*
 * Opens the tour screen with no intent extras after starting the menu test server, and checks that
 * its back button finishes it.
 */
package com.talvetix.story.menu.tour;

import static org.junit.Assert.assertTrue;

import com.talvetix.story.R;
import com.talvetix.story.menu.MenusTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_TourTest {
    @Test
    public void tourOpensWithoutExtrasAndBackCloses() throws Exception {
        // Started inside the test because this class has no setup methods.
        MenusTestSupport.startServer();
        Activity_Tour tour = Robolectric.buildActivity(Activity_Tour.class).setup().get();
        tour.findViewById(R.id.btn_back).performClick();
        assertTrue(tour.isFinishing());
    }
}
