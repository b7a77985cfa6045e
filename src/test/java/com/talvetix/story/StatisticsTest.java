/*
 * Checks that the statistics managers report usage to the STATISTICS list kept by StandInServer. A
 * story view is sent once, with the culture prefix removed from its code name. Repeated sightings
 * of one talvetix beacon give a single report, and a beacon with another UUID gives none.
 */
package com.talvetix.story;

import static com.talvetix.story.AppTesting.loopFor;
import static com.talvetix.story.AppTesting.loopUntil;
import static org.junit.Assert.assertEquals;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContentPart;
import standin.StandInServer;

/** Usage statistics go to the content server: story views, and each talvetix beacon once. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static final String UUID = "2ACA4240-13EE-11E4-9416-0002A5D5C51B";
    private Application_TalveTix app;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = (Application_TalveTix) RuntimeEnvironment.getApplication();
        // STATISTICS is static and shared by every test, so it is emptied first; otherwise the
        // size checks would count reports left over from earlier tests.
        ContentPart.STATISTICS.clear();
    }

    @Test
    public void storyViewIsReportedWithoutCulturePrefix() throws Exception {
        new StatisticsStoryManager(app, app).processStatisticsData("Culture_spot7");

        loopUntil(() -> ContentPart.STATISTICS.size() == 1);
        assertEquals("story infoId=spot7 device=A", ContentPart.STATISTICS.get(0));
    }

    @Test
    public void eachTalvetixBeaconIsReportedOnce() throws Exception {
        StatisticsBeaconManager manager = new StatisticsBeaconManager(app, app);
        // The same MAC is seen first with the lower-case UUID and battery 90, then with the
        // upper-case UUID and battery 80. Only the first sighting is reported, so UUID case does
        // not matter, and the MAC goes out lower case without colons.
        manager.processBeaconData(UUID.toLowerCase(), "AA:BB:CC:DD:EE:01", "1", "2", "90");
        manager.processBeaconData(UUID, "AA:BB:CC:DD:EE:01", "1", "2", "80");
        manager.processBeaconData("00000000-0000-0000-0000-000000000000", "AA:BB:CC:DD:EE:02", "1", "3", "90");

        loopUntil(() -> ContentPart.STATISTICS.size() >= 1);
        // Once the first report has arrived, another 500 ms pass so that a late duplicate, or a
        // report for the other UUID, would be caught by the check.
        loopFor(500);
        assertEquals("[beacon mac=aabbccddee01 major=1 minor=2 battery=90 device=A]", ContentPart.STATISTICS.toString());
    }
}
