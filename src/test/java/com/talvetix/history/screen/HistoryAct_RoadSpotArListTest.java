/*
 * Covers the AR spot list and route-finding screens reached from the HistoryAct_Main menu. The
 * first test sorts the AR list by distance and by name and opens the AR view. The second checks
 * that location fixes arriving after the AR view closes still reorder the list. The third checks
 * the map pins shown for route finding. Location reaches the list in two ways: straight through
 * GpsUtils' static listener, or through the shadowed system LocationManager.
 */
package com.talvetix.history.screen;

import static com.talvetix.history.screen.HistorySteps.next;
import static com.talvetix.history.screen.HistorySteps.openHistory;
import static com.talvetix.history.screen.HistorySteps.row;
import static com.talvetix.history.screen.HistorySteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dw.overlay.view.Marker;
import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.utils.gps.GpsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryAct_RoadSpotArListTest {

    @Before
    public void setUp() throws Exception {
        HistorySteps.prepare();
        // GpsUtils keeps its location manager in a static field, which would otherwise carry over
        // from an earlier test.
        GpsUtils.mLocationManager = null; // as in a new process, not an earlier test's manager
    }

    /**
     * Opens the menu and presses the button; main is returned so the call can wrap openHistory()
     * and feed next().
     */
    private static HistoryAct_Main openMenu(int button, HistoryAct_Main main) {
        main.findViewById(R.id.btn_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return main;
    }

    /**
     * Reads the titles of the first three rows; the list must have at least three rows bound.
     */
    private static String[] titles(HistoryAct_RoadSpotArList list) {
        String[] titles = new String[3];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) row(list, R.id.ar_recycler_view, i).findViewById(R.id.tv_listview_title)).getText().toString();
        }
        return titles;
    }

    @Test
    public void arSpotsSortByDistanceOrNameAndOpenTheArScreen() {
        HistoryAct_Main main = openMenu(R.id.btn_dialog_menu_ar, openHistory());
        HistoryAct_RoadSpotArList list = next(main, HistoryAct_RoadSpotArList.class);
        // Before any fix, the order is alphabetical for this data.
        assertEquals(Arrays.asList("Hwangudan Altar", "Royal Road of King Gojong", "Old Russian Legation"), Arrays.asList(titles(list)));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5681);
        here.setLongitude(126.9713);
        // Feeds the fix straight to GpsUtils' listener, skipping the system location manager.
        GpsUtils.mGpsLocationListener.onLocationChanged(here);
        list.findViewById(R.id.btn_sort_distance).performClick();
        // From this fix Old Russian Legation is nearest and Hwangudan Altar is farthest.
        assertEquals(Arrays.asList("Old Russian Legation", "Royal Road of King Gojong", "Hwangudan Altar"), Arrays.asList(titles(list)));
        list.findViewById(R.id.btn_sort_abc).performClick();
        assertEquals(Arrays.asList("Hwangudan Altar", "Old Russian Legation", "Royal Road of King Gojong"), Arrays.asList(titles(list)));
        // The active sort button is marked selected.
        assertTrue(list.findViewById(R.id.btn_sort_abc).isSelected());

        // After the name sort, row 1 is Old Russian Legation, so the AR screen must open with that
        // title.
        row(list, R.id.ar_recycler_view, 1).findViewById(R.id.btn_listview_ar).performClick();
        HistoryAct_AR ar = next(list, HistoryAct_AR.class);
        assertEquals("Old Russian Legation", ((TextView) ar.findViewById(R.id.tv_title)).getText().toString());
    }

    /** A fix from the device's location manager, as the GPS gives it. */
    private static void fix(HistoryAct_RoadSpotArList list, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Unlike the first test, the fix goes through the system LocationManager, so it only
        // arrives if the list is registered for updates.
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Runs the queued delivery on the main looper before the list is sorted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void distancesFollowTheFixesThatComeAfterTheArScreenCloses() {
        HistoryAct_Main main = openMenu(R.id.btn_dialog_menu_ar, openHistory());
        ActivityController<HistoryAct_RoadSpotArList> screen = Robolectric.buildActivity(HistoryAct_RoadSpotArList.class, started(main, HistoryAct_RoadSpotArList.class)).setup();
        HistoryAct_RoadSpotArList list = screen.get();
        fix(list, 37.5646, 126.9797);
        list.findViewById(R.id.btn_sort_distance).performClick();
        // The first fix puts Hwangudan Altar nearest.
        assertEquals("Hwangudan Altar", titles(list)[0]);

        row(list, R.id.ar_recycler_view, 0).findViewById(R.id.btn_listview_ar).performClick();
        screen.pause().stop().restart().resume(); // the AR screen covers the list, then closes
        // This fix arrives after the restart, so the list must still receive updates once the AR
        // screen has closed.
        fix(list, 37.5681, 126.9713);
        list.findViewById(R.id.btn_sort_distance).performClick();
        assertEquals("Old Russian Legation", titles(list)[0]);
    }

    @Test
    @Config(qualifiers = "xhdpi") // pins are scaled by the screen width: a 720 px wide phone
    public void routeFindingShowsTheFindingWaySpotsOnTheMap() {
        HistoryAct_Main main = openMenu(R.id.btn_dialog_menu_find_road, openHistory());
        HistoryAct_Roadfinding roadfinding = next(main, HistoryAct_Roadfinding.class);
        Application_TalveTix app = (Application_TalveTix) roadfinding.getApplication();
        // The map view held by the application is the first child of the map frame.
        assertEquals(app.getMap(), ((FrameLayout) roadfinding.findViewById(R.id.layout_mapview)).getChildAt(0));
        for (int i = 0; i < 4; i++) { // a pin for each spot with spot_viewList 1
            assertTrue(app.getMap().getOverlay(i) instanceof Marker);
        }
        // Overlay index 4 throws, so exactly four pins are shown.
        assertThrows(NullPointerException.class, () -> app.getMap().getOverlay(4));
    }
}
