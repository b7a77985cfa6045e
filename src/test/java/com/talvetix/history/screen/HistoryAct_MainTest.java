/*
 * Drives HistoryAct_Main under Robolectric: the section grid loaded from a data folder, the menu
 * dialog's navigation, and the beacon alert raised while the screen's scan runs. Sections come
 * from the folder named by the "standin.data" property, which two tests point at their own folders
 * and clear in finally. Beacon advertisements are pushed straight into the LE scan callbacks
 * registered on the BeaconMgr's adapter. Tests then check the alert dialog, its list of spots and
 * the screen it belongs to.
 */
package com.talvetix.history.screen;

import static com.talvetix.history.screen.HistorySteps.next;
import static com.talvetix.history.screen.HistorySteps.openHistory;
import static com.talvetix.history.screen.HistorySteps.row;
import static com.talvetix.history.screen.HistorySteps.started;
import static com.talvetix.history.screen.HistorySteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetix.AppDirector;
import com.talvetix.history.manager.beacon.BeaconMgr;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.mymenu.Activity_MyMenu;
import com.talvetix.story.menu.setting.Activity_Setting;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.story.menu.tour.Activity_Tour;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HistoryAct_MainTest {
    private static final String UUID = "2ACA4240-13EE-11E4-9416-0002A5D5C51B";

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from the same prepared data and app state.
        HistorySteps.prepare();
    }

    /** Sends an advertisement to the running beacon scan. */
    private static void advertise(String mac, String uuid, int major, int minor) {
        // Uses the adapter BeaconMgr itself scans with, so the callbacks found below are the ones
        // the app registered.
        BluetoothAdapter adapter = AppDirector.shared().getAppObject().getBeaconMgr().getBluetoothAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // Iterates over a copy, so a callback that starts or stops the scan while handling the
        // advertisement does not change the list being walked.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // The record is built with BeaconTest's iBeacon format at signal strength -60, the
            // same shape Beacon.fromScanData parses.
            callback.onLeScan(device, -60, com.talvetix.history.manager.beacon.BeaconTest.iBeacon(uuid, major, minor));
        }
    }

    @Test
    public void hubOpensTheSectionGridFromTheServer() {
        HistoryAct_Main main = openHistory();
        // After openHistory returns, the latest dialog is the loading one and it must already be
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.history_act_main_recycler)).getAdapter().getItemCount());
        assertEquals("Jeongdong Diplomatic Street",
                ((TextView) row(main, R.id.history_act_main_recycler, 1).findViewById(R.id.layout_recycler_history_item_title_tv)).getText().toString());

        row(main, R.id.history_act_main_recycler, 1).performClick();
        Intent intent = started(main, HistoryAct_RoadSpotList.class);
        // Clicking row 1 must pass layer_index 2 and theme_style 1 to the spot list.
        assertEquals(2, intent.getIntExtra("layer_index", 0));
        assertEquals(1, intent.getIntExtra("theme_style", 0));
        // Row 2 is a filler cell, so clicking it must start nothing.
        row(main, R.id.history_act_main_recycler, 2).performClick(); // the empty cell
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sectionsPastTheTenthShowAndOpenWithTheCycledTheme() throws Exception {
        File content = new File("target/many-sections/content");
        assertTrue(content.isDirectory() || content.mkdirs());
        StringBuilder json = new StringBuilder("[");
        // Builds a 12-element array such as {"index":"1","name":["Road 1"]}, with the index as a
        // string and the name as a one-element array.
        for (int i = 1; i <= 12; i++) json.append(i > 1 ? "," : "").append("{\"index\":\"").append(i).append("\",\"name\":[\"Road ").append(i).append("\"]}");
        Files.writeString(new File(content, "sections.json").toPath(), json.append("]").toString());
        // Points the screen at the 12-section folder; cleared in finally so later tests see the
        // default data again.
        System.setProperty("standin.data", "target/many-sections");
        try {
            HistoryAct_Main main = Robolectric.buildActivity(HistoryAct_Main.class).setup().get();
            RecyclerView grid = main.findViewById(R.id.history_act_main_recycler);
            // Sections arrive asynchronously, so the test waits until all 12 are bound.
            waitFor(() -> grid.getAdapter().getItemCount() == 12);
            // Scrolls so that row 11 is laid out before row() looks it up.
            grid.scrollToPosition(11);
            row(main, R.id.history_act_main_recycler, 11).performClick();
            // The twelfth section gets theme_style 1, the same as row 1 in the hub test, so themes
            // repeat after the tenth.
            assertEquals(1, started(main, HistoryAct_RoadSpotList.class).getIntExtra("theme_style", -1));
        } finally {
            System.clearProperty("standin.data");
        }
    }

    @Test
    public void failedSectionRequestClosesTheLoadingDialog() {
        // The folder has no sections file, so the request fails.
        System.setProperty("standin.data", "target/no-data");
        try {
            ActivityController<HistoryAct_Main> controller = Robolectric.buildActivity(HistoryAct_Main.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            // Even on failure the loading dialog must close, and the grid must stay empty.
            waitFor(() -> !loading.isShowing());
            assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.history_act_main_recycler)).getAdapter().getItemCount());
        } finally {
            System.clearProperty("standin.data");
        }
    }

    @Test
    public void menuOpensEachHistoryScreen() {
        HistoryAct_Main main = openHistory();
        // buttons and screens are paired by index, five each.
        int[] buttons = {R.id.btn_dialog_menu_ar, R.id.btn_dialog_menu_bookmark, R.id.btn_dialog_menu_find_road,
                R.id.btn_dialog_menu_culture, R.id.btn_dialog_menu_setting};
        Class<?>[] screens = {HistoryAct_RoadSpotArList.class, Activity_MyMenu.class, HistoryAct_Roadfinding.class,
                Activity_Tour.class, Activity_Setting.class};
        for (int i = 0; i < buttons.length; i++) {
            // The menu is opened again on each pass, so getLatestDialog returns a fresh menu
            // dialog.
            main.findViewById(R.id.btn_menu).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            started(main, screens[i]);
        }
        // "history road" is this screen: nothing opens and the scan goes on
        main.findViewById(R.id.btn_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_menu_history_road).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Any advertisement must still raise the alert, which shows the scan was not stopped by
        // the menu.
        advertise("AA:BB:CC:01:01:01", UUID, 1, 1);
        assertTrue(AppDirector.shared().getAppObject().getBeaconMgr().getBeaconAlert().isShowing());
    }

    @Test
    public void beaconAtASpotShowsTheArrivalAndOpensTheSpot() {
        HistoryAct_Main main = openHistory();
        advertise("AA:BB:CC:01:01:01", UUID, 1, 1);
        Dialog alert = AppDirector.shared().getAppObject().getBeaconMgr().getBeaconAlert();
        assertTrue(alert.isShowing());
        // The title wraps the number 1 between the two arrive strings; this beacon's major and
        // minor are both 1.
        assertEquals(main.getString(R.string.str_story_arrive_front) + 1 + main.getString(R.string.str_story_arrive_rear),
                ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());

        ListView list = alert.findViewById(R.id.listView);
        // Robolectric does not lay out list rows by itself; populating them makes getChildAt(0)
        // non-null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Item_Spot spot = started(main, Activity_Story_Infomation.class).getParcelableExtra("Item");
        // The first listed spot for the beacon at AA:BB:CC:01:01:01 is Road_0101.
        assertEquals("Road_0101", spot.getCodeName());
    }

    @Test
    public void onlyNewTalvetixBeaconsAtKnownSpotsAreListed() {
        openHistory();
        BeaconMgr beaconMgr = AppDirector.shared().getAppObject().getBeaconMgr();
        // A foreign UUID must be ignored even though the MAC belongs to a known spot.
        advertise("AA:BB:CC:01:01:02", "11111111-2222-3333-4444-555555555555", 1, 2); // another UUID
        assertFalse(beaconMgr.getBeaconAlert().isShowing());
        // A Talvetix UUID from a MAC no spot lists must also be ignored.
        advertise("AA:BB:CC:09:09:09", UUID, 9, 9); // no spot has this MAC
        assertFalse(beaconMgr.getBeaconAlert().isShowing());
        advertise("AA:BB:CC:01:01:02", UUID, 1, 23);
        // If major and minor were joined as text, 12, 3 and 1, 23 would both give "123"; the two
        // beacons must stay separate.
        advertise("AA:BB:CC:01:01:01", UUID, 12, 3); // major and minor read apart from 1, 23
        advertise("AA:BB:CC:01:01:01", UUID, 12, 3); // seen already
        ListView list = beaconMgr.getBeaconAlert().findViewById(R.id.listView);
        // Two distinct beacons are listed; the repeated advertisement adds no row.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void spotWithoutBeaconMacsIsSkipped() throws Exception {
        // Removes the spot_BeaconMac key from the one spot that lists aabbcc010101 (lowercase, no
        // colons) and replaces it with an unrelated field.
        HistorySteps.writeRoadJson(HistorySteps.roadJson().replace("\"spot_BeaconMac\":[\"aabbcc010101\"]", "\"spot_Dummy\":0"));
        openHistory();
        advertise("AA:BB:CC:01:01:02", UUID, 1, 2);
        // The spot without MACs must not stop the match for AA:BB:CC:01:01:02.
        assertTrue(AppDirector.shared().getAppObject().getBeaconMgr().getBeaconAlert().isShowing());
    }

    @Test
    public void stoppedScanStartsAgainOnResume() {
        ActivityController<HistoryAct_Main> screen = HistorySteps.openHistoryScreen();
        BeaconMgr beaconMgr = AppDirector.shared().getAppObject().getBeaconMgr();
        screen.pause();
        beaconMgr.stopScan(); // as the hub does when it closes
        // stopScan must unregister every LE callback, so the following advertisement can only
        // arrive if onResume registers again.
        assertTrue(shadowOf(beaconMgr.getBluetoothAdapter()).getLeScanCallbacks().isEmpty());
        screen.resume();
        advertise("AA:BB:CC:01:01:01", UUID, 1, 1);
        assertTrue(beaconMgr.getBeaconAlert().isShowing());
    }

    @Test
    public void alertReturnsToThisScreenAfterASpotList() {
        ActivityController<HistoryAct_Main> screen = HistorySteps.openHistoryScreen();
        HistoryAct_Main main = screen.get();
        row(main, R.id.history_act_main_recycler, 0).performClick();
        screen.pause();
        // Launches the spot list from the intent the row click produced, then destroys it to
        // return to this screen.
        ActivityController<HistoryAct_RoadSpotList> list = Robolectric.buildActivity(HistoryAct_RoadSpotList.class,
                started(main, HistoryAct_RoadSpotList.class)).setup();
        list.pause().stop().destroy();
        screen.resume();
        advertise("AA:BB:CC:01:01:01", UUID, 1, 1);
        Dialog alert = AppDirector.shared().getAppObject().getBeaconMgr().getBeaconAlert();
        assertTrue(alert.isShowing());
        // Dialog wraps its context, so the base context shows the alert was built on this screen
        // and not on the destroyed spot list.
        assertSame(main, ((ContextWrapper) alert.getContext()).getBaseContext());
    }
}
