/*
 * Drives the nearby screens. Results are searched around a default point while no location fix
 * exists, the radius and the Wi-Fi tab are switched, and a place dialog opens a detail whose
 * favourite toggles and whose map shows the place. Results are read through the application's
 * nearby and Wi-Fi lists and its sub-map overlays, which the screen fills in the background.
 */
package com.talvetix.story.menu.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_NearBy;
import com.talvetix.story.menu.MenusTestSupport;
import com.talvetix.utils.dbhelper.DBHelper_Config;
import com.talvetix.utils.dbhelper.DBHelper_NearBy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class NearByScreensTest {
    private final Application_TalveTix app = (Application_TalveTix) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        MenusTestSupport.startServer();
    }

    /**
     * Location permissions are granted before the screen is built so it does not stop to ask. The
     * helper returns only after the first search has put items into the application's nearby list.
     */
    private Activity_NearBy start() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity_NearBy nearby = Robolectric.buildActivity(Activity_NearBy.class).setup().get();
        MenusTestSupport.idleUntil(() -> app.getItems_NearBy().size() > 0);
        return nearby;
    }

    @Test
    public void tabsAndRadiusSearchAroundTheDefaultPointWithoutALocation() throws Exception {
        Activity_NearBy nearby = start();
        // no fix yet: the search is made around the default point
        assertEquals("126.997545", app.mHelper_NearBy_Info.getParameter("mapX"));
        assertEquals("82", app.mHelper_NearBy_Info.getParameter("contentTypeId"));
        assertEquals(3, app.getItems_NearBy().size());
        // Each result is drawn as an overlay on the sub-map keyed by its content id, 2001 here.
        assertNotNull(app.getSubMap().getOverlay(2001));

        // Opening the radius panel and choosing btn_radius_00 sets 500 m. The search is repeated,
        // the label updates, and "500" is stored as the Radius config.
        nearby.findViewById(R.id.layout_radius).performClick();
        nearby.findViewById(R.id.btn_radius_00).performClick();
        MenusTestSupport.idleUntil(() -> app.getItems_NearBy().size() == 1);
        assertEquals("Pildong Myeonok", app.getItems_NearBy().get(0).getTitle());
        assertEquals("500 m", ((TextView) nearby.findViewById(R.id.tv_radius)).getText().toString());
        DBHelper_Config config = new DBHelper_Config(app).openRead();
        assertEquals("500", config.getConfig("Radius"));
        config.closeRead();

        // Switching to the third tab loads Wi-Fi hotspots, and the tab button becomes selected.
        nearby.findViewById(R.id.btn_tab_03).performClick();
        MenusTestSupport.idleUntil(() -> !app.getItems_Wifi().isEmpty());
        assertTrue(nearby.findViewById(R.id.btn_tab_03).isSelected());
        // the hotspot 410 m away lies within the 500 m radius
        assertNotNull(app.getSubMap().getOverlay(3));
    }

    @Test
    public void placeDialogOpensTheDetailWhoseFavouriteAndMapWork() throws Exception {
        Activity_NearBy nearby = start();
        nearby.createDialogNearBy("2002");
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog).performClick();
        // The detail starts asynchronously; peek waits without taking the intent off the queue, so
        // the next line can still read it.
        MenusTestSupport.idleUntil(() -> shadowOf(nearby).peekNextStartedActivity() != null);
        Intent detailIntent = shadowOf(nearby).getNextStartedActivity();
        assertEquals("82", detailIntent.getStringExtra("Type"));
        assertEquals("2002", detailIntent.getStringExtra("ContentID"));

        Activity_NearBy_Detail detail = Robolectric.buildActivity(Activity_NearBy_Detail.class, detailIntent).setup().get();
        assertEquals("Pildong Myeonok", ((TextView) detail.findViewById(R.id.tv_nearby_title)).getText().toString());
        DBHelper_NearBy favorites = new DBHelper_NearBy(app);
        detail.findViewById(R.id.btn_nearby_favorite).performClick();
        // isFavorite returns a count: above zero after the first click and zero after the second.
        assertTrue(favorites.isFavorite("2002") > 0);
        assertTrue(detail.findViewById(R.id.btn_nearby_favorite).isSelected());
        detail.findViewById(R.id.btn_nearby_favorite).performClick();
        assertEquals(0, favorites.isFavorite("2002"));

        detail.findViewById(R.id.btn_nearby_map).performClick();
        Intent mapIntent = shadowOf(detail).getNextStartedActivity();
        // The map intent carries the whole place as its "Item" extra, identified here by content
        // id 2002.
        assertEquals("2002", ((Item_NearBy) mapIntent.getParcelableExtra("Item")).getContentID());
        Activity_NearBy_Map map = Robolectric.buildActivity(Activity_NearBy_Map.class, mapIntent).setup().get();
        assertEquals("Pildong Myeonok", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
    }
}
