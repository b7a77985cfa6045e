package com.talvetix;

import static com.talvetix.story.AppTesting.config;
import static com.talvetix.story.AppTesting.loopFor;
import static com.talvetix.story.AppTesting.loopUntil;
import static com.talvetix.story.AppTesting.setConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;


import com.talvetix.story.R;
import com.talvetix.story.menu.story.Activity_Story;
import com.talvetix.story.util.parser.JsonLoader;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The launcher: version check, data and road downloads, stored version, location, the hub. */
@RunWith(RobolectricTestRunner.class)
public class Activity_IntroTest {
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; every test's intro fetches from it.
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private String serverVersion() throws Exception {
        // The URL is built from the app's own string resources with device=A.
        URL url = new URL(app.getString(R.string.url_base) + app.getString(R.string.url_version_data) + "?device=A");
        return new JSONObject(JsonLoader.getInputString(url.openStream())).getString("version");
    }

    /** Starts the activity, answers a location request, and returns the one screen it opens. */
    private Intent run(Class<? extends Activity> intro) throws Exception {
        Activity activity = Robolectric.buildActivity(intro).setup().get();
        // Waits until the intro either finishes or asks for a permission.
        loopUntil(() -> activity.isFinishing() || shadowOf(activity).getLastRequestedPermission() != null);
        if (!activity.isFinishing()) {
            // The permission request must use request code 0.
            assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
            // Consumed here so that the getNextStartedActivity below returns the screen opened
            // after the answer.
            shadowOf(activity).getNextStartedActivity(); // the permission request itself
            // Both results are -1, PackageManager.PERMISSION_DENIED.
            activity.onRequestPermissionsResult(0, shadowOf(activity).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Keeps looping for 2000 so a second, late start would be caught by the null check.
        loopFor(2000);
        assertNull("opened only once", shadowOf(activity).getNextStartedActivity());
        return next;
    }

    private boolean saved(String name) {
        // A data file counts as saved when it exists as a regular file in the app's files
        // directory.
        return new File(app.getFilesDir(), name).isFile();
    }

    @Test
    public void firstStartDownloadsDataStoresVersionAndOpensHub() throws Exception {
        // Location is granted beforehand, so run expects the intro to finish without asking.
        grantLocation();
        Intent next = run(Activity_Intro.class);

        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        // All four data files named by the string resources must exist after a first start.
        for (int name : new int[]{R.string.file_story_data, R.string.file_photo_data, R.string.file_hotplace_data, R.string.file_history_data}) {
            assertTrue(app.getString(name), saved(app.getString(name)));
        }
        assertEquals(serverVersion(), config(app, "AppVersion"));
    }

    @Test
    public void unchangedVersionOnlyFetchesRoadKeepsVersionAndAsksForLocation() throws Exception {
        String version = serverVersion();
        // The stored version is preset to the server's, so the intro finds no new version.
        setConfig(app, "AppVersion", version);

        Intent next = run(Activity_Intro.class);

        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        // Story data is not written in this case, while the history data file still is.
        assertFalse(saved(app.getString(R.string.file_story_data)));
        assertTrue(saved(app.getString(R.string.file_history_data)));
        assertEquals(version, config(app, "AppVersion"));
    }

    @Test
    public void storyIntroStartedByNameOpensStoryHome() throws Exception {
        grantLocation();
        // The intro class in the story package opens Activity_Story instead of the hub.
        Intent next = run(com.talvetix.story.Activity_Intro.class);

        assertEquals(Activity_Story.class.getName(), next.getComponent().getClassName());
        assertTrue(saved(app.getString(R.string.file_story_data)));
        assertEquals(serverVersion(), config(app, "AppVersion"));
    }
}
