/*
 * Drives the home-screen widget through Robolectric's AppWidgetManager shadow. Each test creates a
 * widget, simulates a GPS fix and loops until the widget's story layout becomes visible. The shown
 * title is matched back to a spot in the bundled story. Its distance text is then checked against
 * GpsUtils.getDistanceMeter, and its button is checked to open the detail screen with that spot.
 * Other tests cover a corrupt stored story file and several widgets showing different spots.
 */
package com.talvetix.story.widget;

import static com.talvetix.story.AppTesting.loopUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


import com.talvetix.story.AppTesting;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.utils.gps.GpsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen widget shows a spot with its distance and opens it. */
@RunWith(RobolectricTestRunner.class)
public class Widget_StoryTest {

    @Test
    public void showsSpotWithDistanceAndOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_Story.class, R.layout.layout_widget);
        Location here = fixAt(app, 37.5636, 126.9976);
        View widget = shownWidget(app, id);

        String title = ((TextView) widget.findViewById(R.id.tv_widget_title)).getText().toString();
        Item_Spot shown = null;
        for (Item_Layer layer : AppTesting.story(app).getItems_Layer()) {
            for (Item_Spot spot : layer.getItems_Spot()) {
                // Matches on the first title entry. If no spot matches, shown stays null and the
                // assertions below throw.
                if (spot.getTitle()[0].equals(title)) shown = spot;
            }
        }
        // The label must equal the string GpsUtils.getDistanceMeter returns for the simulated fix
        // and the spot.
        assertEquals(GpsUtils.getDistanceMeter(here.getLatitude(), here.getLongitude(), shown.getLatitude(), shown.getLongitude()),
                ((TextView) widget.findViewById(R.id.tv_widget_distance)).getText().toString());

        widget.findViewById(R.id.btn_widget_story).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Story_Infomation.class.getName(), opened.getComponent().getClassName());
        // The opened detail screen receives the shown spot as the "Item" extra.
        assertEquals(shown.getCodeName(), ((Item_Spot) opened.getParcelableExtra("Item")).getCodeName());
    }

    @Test
    public void corruptStoredStoryFallsBackToTheBundledOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A lone "{" in the stored story file cannot parse. The test passes only if the widget
        // still becomes visible.
        Files.write(new File(app.getFilesDir(), app.getString(R.string.file_story_data)).toPath(), "{".getBytes());
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_Story.class, R.layout.layout_widget);
        fixAt(app, 37.5636, 126.9976);
        shownWidget(app, id);
    }

    /**
     * Sends the fix through the shadow LocationManager and returns it for distance checks.
     */
    private static Location fixAt(Application app, double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return here;
    }

    /** The widget's view once it shows a spot. */
    private static View shownWidget(Application app, int id) throws Exception {
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // Loops until the story layout is visible instead of waiting a fixed time.
        loopUntil(() -> widget.findViewById(R.id.layout_story).getVisibility() == View.VISIBLE);
        return widget;
    }

    @Test
    public void eachWidgetOpensTheSpotItShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        fixAt(app, 37.5636, 126.9976);
        List<View> widgets = new ArrayList<>();
        Set<String> titles = new HashSet<>();
        // Keeps adding widgets until two different titles have appeared. The cap of 20 widgets
        // ends the loop even if every widget shows the same spot.
        while (titles.size() < 2 && widgets.size() < 20) {
            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(
                    shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_Story.class, R.layout.layout_widget));
            loopUntil(() -> widget.findViewById(R.id.layout_story).getVisibility() == View.VISIBLE);
            widgets.add(widget);
            titles.add(((TextView) widget.findViewById(R.id.tv_widget_title)).getText().toString());
        }
        for (View widget : widgets) {
            widget.findViewById(R.id.btn_widget_story).performClick();
            // Started intents are consumed in the order the clicks started them, so each one pairs
            // with its own widget.
            Item_Spot opened = shadowOf(app).getNextStartedActivity().getParcelableExtra("Item");
            assertEquals(((TextView) widget.findViewById(R.id.tv_widget_title)).getText().toString(), opened.getTitle()[0]);
        }
    }
}
