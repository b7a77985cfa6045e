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
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5636);
        here.setLongitude(126.9976);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        loopUntil(() -> widget.findViewById(R.id.layout_story).getVisibility() == View.VISIBLE);

        String title = ((TextView) widget.findViewById(R.id.tv_widget_title)).getText().toString();
        Item_Spot shown = null;
        for (Item_Layer layer : AppTesting.story(app).getItems_Layer()) {
            for (Item_Spot spot : layer.getItems_Spot()) {
                if (spot.getTitle()[0].equals(title)) shown = spot;
            }
        }
        assertEquals(GpsUtils.getDistanceMeter(here.getLatitude(), here.getLongitude(), shown.getLatitude(), shown.getLongitude()),
                ((TextView) widget.findViewById(R.id.tv_widget_distance)).getText().toString());

        widget.findViewById(R.id.btn_widget_story).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Story_Infomation.class.getName(), opened.getComponent().getClassName());
        assertEquals(shown.getCodeName(), ((Item_Spot) opened.getParcelableExtra("Item")).getCodeName());
    }

    @Test
    public void eachWidgetOpensTheSpotItShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5636);
        here.setLongitude(126.9976);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        List<View> widgets = new ArrayList<>();
        Set<String> titles = new HashSet<>();
        while (titles.size() < 2 && widgets.size() < 20) {
            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(
                    shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_Story.class, R.layout.layout_widget));
            loopUntil(() -> widget.findViewById(R.id.layout_story).getVisibility() == View.VISIBLE);
            widgets.add(widget);
            titles.add(((TextView) widget.findViewById(R.id.tv_widget_title)).getText().toString());
        }
        for (View widget : widgets) {
            widget.findViewById(R.id.btn_widget_story).performClick();
            Item_Spot opened = shadowOf(app).getNextStartedActivity().getParcelableExtra("Item");
            assertEquals(((TextView) widget.findViewById(R.id.tv_widget_title)).getText().toString(), opened.getTitle()[0]);
        }
    }
}
