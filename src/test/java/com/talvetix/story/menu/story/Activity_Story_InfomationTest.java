/*
 * Tests the spot detail screen, which receives its spot as the "Item" extra: its title, favourite
 * toggle, tabs, share dialog and audio player. The audio tests register a 30000 ms media entry
 * with ShadowMediaPlayer for the spot's audio path so the player can prepare it. One audio test
 * lets the screen download the missing file after confirmation. The other creates an empty file
 * first and checks that playback begins only while the screen is shown.
 */
package com.talvetix.story.menu.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.MenusTestSupport;
import com.talvetix.utils.dbhelper.DBHelper_Favorite;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class Activity_Story_InfomationTest {
    private Activity_Story_Infomation activity;

    @BeforeClass
    public static void server() throws Exception {
        MenusTestSupport.startServer();
    }

    @After
    public void clean() {
        MenusTestSupport.deleteContents(activity);
    }

    /**
     * Idles the main looper once so work posted during setup has run before any assertion.
     */
    private Activity_Story_Infomation start(Item_Spot spot) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Story_Infomation.class).putExtra("Item", spot);
        activity = Robolectric.buildActivity(Activity_Story_Infomation.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void spotPageShowsTheSpotTogglesFavouriteAndSwitchesTabs() throws Exception {
        Item_Spot spot = MenusTestSupport.firstSpot(RuntimeEnvironment.getApplication());
        start(spot);
        assertEquals("Deoksugung Palace", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        DBHelper_Favorite favorites = new DBHelper_Favorite(activity);
        // Closes the screen's dialog before the favourite clicks.
        activity.dialogDismiss();
        activity.findViewById(R.id.btn_favorite).performClick();
        // The favourites helper is opened once here and kept open for both checks until closeRead.
        // The first click adds Story_01 and the second removes it.
        assertTrue(favorites.openRead().isExist("Story_01"));
        activity.findViewById(R.id.btn_favorite).performClick();
        assertFalse(favorites.isExist("Story_01"));
        favorites.closeRead();

        LinearLayout tabs = activity.findViewById(R.id.layout_btn_tab);
        // The storytelling layout's parent is the page container that the second tab must make
        // visible.
        LinearLayout pages = (LinearLayout) ((View) activity.findViewById(R.id.layout_infomation_storytelling).getParent());
        tabs.getChildAt(1).performClick();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertTrue(((LinearLayout) activity.findViewById(R.id.layout_infomation_storytelling)).getChildCount() > 0);

        activity.findViewById(R.id.btn_share).performClick();
        assertNotNull(activity.getDialog().findViewById(R.id.btn_dialog_twitter));
    }

    @Test
    public void missingAudioIsDownloadedThenPlaysPausesAndSeeks() throws Exception {
        Item_Spot spot = MenusTestSupport.firstSpot(RuntimeEnvironment.getApplication());
        ((Application_TalveTix) RuntimeEnvironment.getApplication()).setMaps_Story(MenusTestSupport.story(RuntimeEnvironment.getApplication(), "story.json"));
        // The path is the contents folder, then language index 0 with the layer name, then the
        // first audio file name.
        String path = "data/data/com.talvetix.story/contents/0_" + spot.getLayerName() + "/" + spot.getAudioFile()[0];
        // A 30000 ms duration, which the time label below shows as "00：30".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));
        start(spot);
        View play = activity.findViewById(R.id.btn_audio_play);
        // Play stays disabled while the audio file is missing. Confirming the dialog starts the
        // download, and play is enabled once it completes.
        assertFalse(play.isEnabled());
        activity.getDialog().findViewById(R.id.btn_dialog_yes).performClick();
        MenusTestSupport.idleUntil(() -> play.isEnabled());
        assertTrue(new File(path).length() > 0);
        TextView time = activity.findViewById(R.id.tv_audio_time);
        assertEquals("00：30", time.getText().toString());
        // After 1100 ms the player has started by itself, so the button offers pause. Each click
        // then flips between play and pause, ending on playing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(activity.getString(R.string.str_description_pause), play.getContentDescription());
        play.performClick();
        assertEquals(activity.getString(R.string.str_description_play), play.getContentDescription());
        play.performClick();
        activity.findViewById(R.id.btn_audio_fw).performClick();
        SeekBar seek = activity.findViewById(R.id.seekbar_audio);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // Fast forward is pressed while playing, and 200 ms later the seek bar must be at 10000 ms
        // or more.
        assertTrue(seek.getProgress() >= 10000);
    }

    @Test
    public void leavingBeforeTheAudioStartsKeepsItSilentUntilTheReturn() throws Exception {
        Item_Spot spot = MenusTestSupport.firstSpot(RuntimeEnvironment.getApplication());
        File audio = new File("data/data/com.talvetix.story/contents/0_" + spot.getLayerName() + "/" + spot.getAudioFile()[0]);
        audio.getParentFile().mkdirs();
        // Creates an empty file where the spot's audio is expected, so the screen finds the audio
        // present.
        new java.io.FileOutputStream(audio).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Story_Infomation.class).putExtra("Item", spot);
        org.robolectric.android.controller.ActivityController<Activity_Story_Infomation> page = Robolectric.buildActivity(Activity_Story_Infomation.class, intent).setup();
        activity = page.get();
        View play = activity.findViewById(R.id.btn_audio_play);
        // The screen is paused and stopped before 1100 ms have passed, so the button still reads
        // play. Only after the return does it read pause.
        page.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(activity.getString(R.string.str_description_play), play.getContentDescription());
        page.restart().start().resume();
        assertEquals(activity.getString(R.string.str_description_pause), play.getContentDescription());
    }
}
