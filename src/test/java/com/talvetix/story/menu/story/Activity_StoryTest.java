/*
 * Exercises the story home screen: its layer pages and indicator, the menu dialog that opens the
 * other screens, and the story and map drawers. It also covers layer content download and arrival
 * stamping driven by location updates through the bound location service. start builds the
 * activity, then runs the main looper for a fixed 600 ms so work posted during startup has
 * finished before any assertion. The same wait follows each drawer open. drawer and currentPage
 * are shared lookups, and clean passes the last activity to MenusTestSupport.deleteContents.
 */
package com.talvetix.story.menu.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvetix.location.service.TalveTixLocationService;
import com.talvetix.story.Activity_NotificationArrive;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.MenusTestSupport;
import com.talvetix.story.menu.culture.Activity_Culture;
import com.talvetix.story.menu.mymenu.Activity_MyMenu;
import com.talvetix.story.menu.nearby.Activity_NearBy;
import com.talvetix.story.menu.setting.Activity_Setting;
import com.talvetix.story.menu.tour.Activity_Tour;
import com.talvetix.utils.dbhelper.DBHelper_Stamp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.talvetix.story.AppTesting;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class Activity_StoryTest {
    private Activity_Story activity;

    @BeforeClass
    public static void server() throws Exception {
        MenusTestSupport.startServer();
    }

    @After
    public void clean() {
        MenusTestSupport.deleteContents(activity);
    }

    private Activity_Story start() throws Exception {
        activity = Robolectric.buildActivity(Activity_Story.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    /**
     * Searches from the window's decor view rather than the activity content, so views anywhere in
     * the window are found. The generic return type is cast to whatever the caller assigns.
     */
    private <T extends View> T drawer(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /**
     * The view tagged with the pager's current position is found, and its parent is taken as the
     * page. If no view carries that tag, this throws NullPointerException.
     */
    private View currentPage() {
        ViewPager pager = activity.findViewById(R.id.layout_viewPager);
        return (View) pager.findViewWithTag(pager.getCurrentItem()).getParent();
    }

    @Test
    public void homeShowsOnePageAndButtonPerLayerAndBackClosesTheDrawerFirst() throws Exception {
        start();
        LinearLayout indicator = activity.findViewById(R.id.layout_indicator);
        ViewPager pager = activity.findViewById(R.id.layout_viewPager);
        // Two indicator buttons match the two layers of the bundled story. The pager's page count
        // only has to be even.
        assertEquals(2, indicator.getChildCount());
        assertEquals(0, pager.getAdapter().getCount() % 2);
        LinearLayout spots = currentPage().findViewById(R.id.layout_viewpager_story);
        // The first page lists three spots, and the story drawer lists six in total.
        assertEquals(3, spots.getChildCount());
        ListView stories = drawer(R.id.lv_menudrawer_story);
        assertEquals(6, stories.getAdapter().getCount());

        int[] buttons = {R.id.btn_dialog_menu_tour, R.id.btn_dialog_menu_culture, R.id.btn_dialog_menu_nearby, R.id.btn_dialog_menu_mymenu, R.id.btn_dialog_menu_setting};
        Class<?>[] screens = {Activity_Tour.class, Activity_Culture.class, Activity_NearBy.class, Activity_MyMenu.class, Activity_Setting.class};
        // buttons and screens are paired by index. The menu dialog is reopened on every pass
        // because each click launches a screen, and the check consumes that started intent.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(R.id.btn_menu).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Opens the story drawer. The first back press must leave the activity running, and the
        // second must finish it.
        activity.findViewById(R.id.btn_story).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTruncatedDownloadedStoryFileFallsBackToTheBundledStory() throws Exception {
        // Leaves only an unterminated JSON prefix in the app's story.json, so that file cannot
        // parse. The two layers shown must then come from the bundled story.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("story.json", 0)) {
            out.write("{\"result\":true,\"layer_Data\":[".getBytes("UTF-8"));
        }
        start();
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.layout_indicator)).getChildCount());
    }

    @Test
    public void returnToTheHomeKeepsTheSpotRows() throws Exception {
        ActivityController<Activity_Story> home = Robolectric.buildActivity(Activity_Story.class).setup();
        activity = home.get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The same Button object is held across the lifecycle round trip. Its text and its
        // "Story_01" tag must be unchanged afterwards.
        Button detail = currentPage().findViewById(R.id.btn_listview_detail);
        String word = detail.getText().toString();
        home.pause().stop().restart().start().resume();
        assertEquals(word, detail.getText().toString());
        assertEquals("Story_01", detail.getTag());
    }

    @Test
    public void layerContentDownloadsThenMapDrawerShowsIt() throws Exception {
        start();
        Button download = currentPage().findViewById(R.id.btn_viewpager_download);
        Button map = currentPage().findViewById(R.id.btn_viewpager_map);
        assertEquals(View.VISIBLE, download.getVisibility());
        // Download asks for confirmation first. The test then waits for the map button to appear
        // instead of sleeping a fixed time, and the download button must be gone.
        download.performClick();
        activity.getDialog().findViewById(R.id.btn_dialog_yes).performClick();
        MenusTestSupport.idleUntil(() -> map.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, download.getVisibility());

        map.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        FrameLayout holder = drawer(R.id.layout_menudrawer_map);
        // The map drawer's first child carries the layer's map description.
        assertEquals("Map of Jeongdong Road", holder.getChildAt(0).getContentDescription());
    }

    @Test
    public void storyDrawerSortsByNameAndFiltersTheCheckedSpots() throws Exception {
        start();
        ListView stories = drawer(R.id.lv_menudrawer_story);
        // btn_story_abc orders the drawer list by title, so item 0 is the alphabetically first
        // spot.
        drawer(R.id.btn_story_abc).performClick();
        assertEquals("Chungdong First Methodist Church", ((Item_Spot) stories.getAdapter().getItem(0)).getTitle()[0]);
        // getView builds a row for position 1, and checking its box marks that spot for the
        // filter.
        View row = stories.getAdapter().getView(1, null, stories);
        ((CheckBox) row.findViewById(R.id.cb_listview_sort)).setChecked(true);
        Button sort = drawer(R.id.btn_story_sort);
        // With one spot checked, the sort button filters the list to it and its label becomes
        // "All". A second click brings back all six.
        sort.performClick();
        assertEquals("All", sort.getText().toString());
        assertEquals(1, stories.getAdapter().getCount());
        assertEquals("Deoksugung Palace", ((Item_Spot) stories.getAdapter().getItem(0)).getTitle()[0]);
        sort.performClick();
        assertEquals(6, stories.getAdapter().getCount());
    }

    @Test
    public void arrivalFromTheLocationServiceStampsTheSpot() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, TalveTixLocationService.class);
        // Robolectric hands this binder to bindService for the service's component, so the
        // activity binds to a real TalveTixLocationService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TalveTixLocationService.class),
                Robolectric.buildService(TalveTixLocationService.class, bind).create().get().onBind(bind));
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is enabled before the activity starts and binds.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        at.setLatitude(37.5658);
        at.setLongitude(126.9751);
        shadowOf(locations).simulateLocation(at);
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity
        // below still returns the arrival screen.
        MenusTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        DBHelper_Stamp stamps = new DBHelper_Stamp(app).openRead();
        // Only the spot at the simulated fix is stamped: Story_01 is recorded and Story_02 is not.
        assertTrue(stamps.isExist("Story_01"));
        assertFalse(stamps.isExist("Story_02"));
        stamps.closeRead();
        Intent arrived = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_NotificationArrive.class.getName(), arrived.getComponent().getClassName());
        // The arrival screen receives the arrived spots as the "Items" parcelable list, with
        // Story_01 first.
        assertEquals("Story_01", ((Item_Spot) arrived.getParcelableArrayListExtra("Items").get(0)).getCodeName());
    }
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelsReadWholeOnAPhoneAndTheDrawerCoversNoneInPart() throws Exception {
        start();
        activity.findViewById(R.id.btn_story).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppTesting.assertWordsWhole(activity.getWindow().getDecorView());
        View menu = activity.findViewById(R.id.btn_menu), drawer = drawer(R.id.lv_menudrawer_story);
        int[] at = new int[2], edge = new int[2];
        menu.getLocationInWindow(at);
        drawer.getLocationInWindow(edge);
        // right is the drawer's right edge in window coordinates: its left x plus its width.
        int right = edge[0] + drawer.getWidth();
        // The menu button passes only if it ends at or before the drawer's right edge, or starts
        // at or after it. With right at 300, a button at x 280 that is 48 wide ends at 328 and
        // fails; the message prints both numbers.
        assertTrue(at[0] + " " + right, at[0] + menu.getWidth() <= right || at[0] >= right);
    }

}
