package com.talvetix.history.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talvetix.Activity_Main;
import com.talvetix.history.manager.beacon.BeaconMgr;
import com.talvetix.story.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Steps the history tests share: the stand-in server, road.json as the intro saves it, waiting. */
final class HistorySteps {

    /** The stand-in server, road.json in the files directory, storage granted, a BLE radio. */
    static void prepare() throws IOException {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        writeRoadJson(roadJson());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BeaconMgr.tmpScanSpotMap.clear();
    }

    /** The road.json the app ships. */
    static String roadJson() throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("road.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void writeRoadJson(String json) throws IOException {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("road.json", 0)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until done holds, while the server and background threads answer. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The history screen as the hub's history button opens it, its sections shown. */
    static ActivityController<HistoryAct_Main> openHistoryScreen() {
        Activity_Main hub = Robolectric.buildActivity(Activity_Main.class).setup().get();
        hub.findViewById(R.id.res_main_history_btn).performClick();
        ActivityController<HistoryAct_Main> main = Robolectric.buildActivity(HistoryAct_Main.class, started(hub, HistoryAct_Main.class)).setup();
        RecyclerView grid = main.get().findViewById(R.id.history_act_main_recycler);
        waitFor(() -> grid.getChildCount() > 0);
        return main;
    }

    static HistoryAct_Main openHistory() {
        return openHistoryScreen().get();
    }

    /** The row or cell at a position of a shown list. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Creates and shows the activity that the given one started last, which must be of that type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
