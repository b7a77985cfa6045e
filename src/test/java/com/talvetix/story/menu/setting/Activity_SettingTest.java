/*
 * Drives the settings screen under Robolectric against the menu test server. It toggles switches
 * and checks what lands in the config database, and follows the GPS switch into the system
 * location settings. It also checks the result code the screen returns on back. Each test calls
 * start, which puts the bundled story on the application before building the activity. clean then
 * passes the last activity started to MenusTestSupport.deleteContents. The download test waits for
 * files to appear under the app's contents folder rather than for a fixed time.
 */
package com.talvetix.story.menu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.story.menu.MenusTestSupport;
import com.talvetix.utils.dbhelper.DBHelper_Config;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import com.talvetix.story.AppTesting;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class Activity_SettingTest {
    private final Application_TalveTix app = (Application_TalveTix) RuntimeEnvironment.getApplication();
    private ActivityController<Activity_Setting> controller;
    private Activity_Setting setting;

    @BeforeClass
    public static void server() throws Exception {
        MenusTestSupport.startServer();
    }

    @After
    public void clean() {
        MenusTestSupport.deleteContents(setting);
    }

    /**
     * The story is set before setup because setup creates and resumes the activity at once.
     * Calling start a second time replaces controller and setting, so clean only sees the newest
     * activity.
     */
    private Activity_Setting start() throws Exception {
        app.setItem_Story(MenusTestSupport.story(app, "story.json"));
        controller = Robolectric.buildActivity(Activity_Setting.class).setup();
        setting = controller.get();
        return setting;
    }

    /**
     * Opens the config database for a single read and closes it again, so each assertion sees what
     * the activity has already stored.
     */
    private String config(String key) {
        DBHelper_Config config = new DBHelper_Config(app).openRead();
        String value = config.getConfig(key);
        config.closeRead();
        return value;
    }

    @Test
    public void switchesAreStoredAndALanguageChangeIsReported() throws Exception {
        start();
        // One click turns Notify off: the stored value becomes "false" and the label loses its
        // selected state.
        setting.findViewById(R.id.btn_config_notify).performClick();
        assertEquals("false", config("Notify"));
        assertFalse(setting.findViewById(R.id.tv_config_notify).isSelected());
        setting.findViewById(R.id.btn_config_gps).performClick();
        // The GPS switch stores nothing here. It starts the system location settings screen, whose
        // intent is read off the shadow.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());
        assertTrue(setting.findViewById(R.id.tv_config_gps).isSelected());
        // The provider is switched off only while the activity is stopped. A cleared label after
        // resume shows that the label follows the location manager's state, not the earlier click.
        controller.pause().stop();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.restart().resume();
        assertFalse(setting.findViewById(R.id.tv_config_gps).isSelected());

        // Switch changes alone give RESULT_CANCELED. Only after the language change below does
        // back return RESULT_OK.
        setting.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
        start();
        // Choosing Korean stores language index 1 both in the config table and on the application.
        setting.findViewById(R.id.rbtn_config_ko).performClick();
        assertEquals("1", config("Language"));
        assertEquals(1, app.getLanguage());
        setting.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }

    @Test
    public void contentAndImagesAreDownloaded() throws Exception {
        start();
        setting.findViewById(R.id.btn_config_download).performClick();
        // Each download asks for confirmation in a dialog before it starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        // The folder name is the language index 0, an underscore, then the layer's code name.
        File map = new File("data/data/com.talvetix.story/contents/0_Layer_Namsan/map_en.png");
        MenusTestSupport.idleUntil(map::exists);
        assertTrue(map.exists());
        setting.findViewById(R.id.btn_config_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        File images = new File("data/data/com.talvetix.story/contents/images");
        // list() is null while the folder does not exist, so it is checked before its length.
        MenusTestSupport.idleUntil(() -> images.list() != null && images.list().length > 0);
        assertTrue(images.list().length > 0);
        setting.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }

    @Test
    public void twitterLoginOpensTheSignIn() throws Exception {
        start();
        setting.findViewById(R.id.btn_config_twitter_login).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelsReadWholeOnAPhone() throws Exception {
        start();
        AppTesting.assertWordsWhole(setting.getWindow().getDecorView());
    }

}
