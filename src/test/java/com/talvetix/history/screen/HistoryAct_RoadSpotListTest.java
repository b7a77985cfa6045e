package com.talvetix.history.screen;

import static com.talvetix.history.screen.HistorySteps.next;
import static com.talvetix.history.screen.HistorySteps.openHistory;
import static com.talvetix.history.screen.HistorySteps.row;
import static com.talvetix.history.screen.HistorySteps.started;
import static com.talvetix.history.screen.HistorySteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvetix.AppDirector;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.story.Activity_Story_Infomation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import com.talvetix.story.AppTesting;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class HistoryAct_RoadSpotListTest {
    /** Where the audio of section 2 is saved for English: the path Activity_Base plays from. */
    private static final File AUDIO = new File("data/data/com.talvetix.story/contents/0_Road_02/Road_02_en.mp3");

    @Before
    public void setUp() throws Exception {
        HistorySteps.prepare();
    }

    @After
    public void removeAudio() throws IOException {
        File top = new File("data");
        if (top.exists()) {
            // Reverse order of the walked paths puts each file before the folders that hold it,
            // because File.delete fails on a folder that is not empty.
            Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /**
     * The section screen only exists as an intent until next builds it. Waiting for row 0 to be
     * bound means the spot adapter has loaded before any assertion runs. Position 1 is the
     * Jeongdong Diplomatic Street section in every test here.
     */
    private static HistoryAct_RoadSpotList openSection(int position) {
        HistoryAct_Main main = openHistory();
        row(main, R.id.history_act_main_recycler, position).performClick();
        HistoryAct_RoadSpotList list = next(main, HistoryAct_RoadSpotList.class);
        row(list, R.id.history_act_list_recycler_view, 0);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(HistoryAct_RoadSpotList list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void sectionShowsItsSpotsIntroAndPlaysItsAudio() {
        // The title bar colour and the count of two spots come from the section's entry in
        // road.json.
        HistoryAct_RoadSpotList list = openSection(1);
        assertEquals("Jeongdong Diplomatic Street", text(list, R.id.spot_title));
        assertEquals(Color.parseColor("#bd81b7"), ((ColorDrawable) list.findViewById(R.id.layout_titlebar).getBackground()).getColor());
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.history_act_list_recycler_view)).getAdapter().getItemCount());
        assertEquals("Old Russian Legation", text(row(list, R.id.history_act_list_recycler_view, 0), R.id.tv_listview_title));
        // This clicks the detail button of the second spot, so the intent's Item must be the spot
        // whose code name is Road_0202.
        row(list, R.id.history_act_list_recycler_view, 1).findViewById(R.id.btn_listview_detail).performClick();
        Intent detail = started(list, Activity_Story_Infomation.class);
        assertEquals("Road_0202", ((Item_Spot) detail.getParcelableExtra("Item")).getCodeName());

        list.findViewById(R.id.ar_btn).performClick(); // the AR screen shows the section
        assertEquals("Jeongdong Diplomatic Street", ((TextView) next(list, HistoryAct_AR.class).findViewById(R.id.tv_title)).getText().toString());

        // first visit of the theme: the audio plays by itself, so the download question is up
        waitFor(list::isDialogShowing);
        // Passes only if the screen stored false under key "1", because a missing key would read
        // as the default true.
        assertFalse(list.getSharedPreferences("talvetix_history", Context.MODE_PRIVATE).getBoolean("1", true));
        // The audio button opens the section intro. getDialog returns that dialog even though the
        // download question was already up, and close dismisses it before the play step.
        list.findViewById(R.id.audio_btn).performClick();
        assertEquals("Jeongdong Diplomatic Street", ((TextView) list.getDialog().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) list.getDialog().findViewById(R.id.tv_content)).getText().toString().startsWith("Jeongdong Diplomatic Street is"));
        list.getDialog().findViewById(R.id.btn_close).performClick();

        list.findViewById(R.id.btn_audio_play).performClick();
        // Play with no audio on disk asks the download question again, and yes starts the download
        // behind a loading dialog.
        list.getDialog().findViewById(R.id.btn_dialog_yes).performClick();
        // The loading dialog is captured right after yes. Waiting for it to hide is the only
        // signal that the download has ended.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertTrue(AUDIO.exists());

        // the downloaded audio starts by itself; play pauses and resumes it
        MediaPlayer player = AppDirector.shared().getAppObject().getMediaPlayer();
        waitFor(player::isPlaying);
        View play = list.findViewById(R.id.btn_audio_play);
        // The content description follows the player's state, reading Pause while it plays and
        // Play once paused.
        assertEquals("Pause", play.getContentDescription());
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", play.getContentDescription());

        // a drag while paused is where the next play starts
        SeekBar seekBar = list.findViewById(R.id.seekbar_audio);
        // setProgress by itself never calls the tracking callbacks, so the screen's own listener
        // is called around it to act as a user drag.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Progress is in milliseconds: 30000 shows as 00:30 and stays within the 60 s length set
        // in prepare.
        seekBar.setProgress(30000);
        drag.onStopTrackingTouch(seekBar);
        assertEquals("00:30", text(list, R.id.tv_audio_time));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the seek completes; positions move on with the clock
        // The 200 ms tolerance allows for time the clock moves on while the looper idles.
        assertEquals(30000, player.getCurrentPosition(), 200);
        // each skip moves 10 s from where the player is at that moment
        int at = player.getCurrentPosition();
        list.findViewById(R.id.btn_audio_fw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at + 10000, player.getCurrentPosition(), 200);
        at = player.getCurrentPosition();
        list.findViewById(R.id.btn_audio_rw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.btn_audio_rw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each rewind subtracts 10000 from the current position. From a position of 40000, the two
        // clicks lead to 20000.
        assertEquals(at - 20000, player.getCurrentPosition(), 200);
        list.findViewById(R.id.btn_back).performClick(); // stops the audio and its seek bar poller
        assertFalse(player.isPlaying());
        // the Detail's spot page shows what the road data gives it
        Activity_Story_Infomation page = Robolectric.buildActivity(Activity_Story_Infomation.class, detail).setup().get();
        // The spot page is built from the same detail intent, so its address comes from the Item
        // passed in it.
        assertEquals("Jeong-dong, Jung-gu", ((TextView) page.findViewById(R.id.tv_infomation_address)).getText().toString());
    }

    /**
     * The section is kept as a controller so that it can be paused, stopped and destroyed while
     * its player is live. The last step has no assertion: the test passes if opening the spot page
     * after that teardown raises nothing.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void audioPausedForArPlaysOnAndTheSpotPageOpensAfterTheSectionCloses() {
        HistoryAct_Main main = openHistory();
        row(main, R.id.history_act_main_recycler, 1).performClick();
        ActivityController<HistoryAct_RoadSpotList> screen =
                Robolectric.buildActivity(HistoryAct_RoadSpotList.class, started(main, HistoryAct_RoadSpotList.class)).setup();
        HistoryAct_RoadSpotList list = screen.get();
        // On the first visit the download question opens by itself, so no play click is needed
        // before yes.
        waitFor(list::isDialogShowing);
        list.getDialog().findViewById(R.id.btn_dialog_yes).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        MediaPlayer player = AppDirector.shared().getAppObject().getMediaPlayer();
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
        waitFor(player::isPlaying);
        // Opening AR pauses the audio, and the play click afterwards must resume it.
        list.findViewById(R.id.ar_btn).performClick();
        started(list, HistoryAct_AR.class);
        list.findViewById(R.id.btn_audio_play).performClick(); // back from AR: play goes on
        assertTrue(player.isPlaying());
        row(list, R.id.history_act_list_recycler_view, 0).findViewById(R.id.btn_listview_detail).performClick();
        Intent detail = started(list, Activity_Story_Infomation.class);
        // Full teardown of the section happens before the spot page exists, so the page meets the
        // player in whatever state the section left it.
        screen.pause().stop().destroy();
        // the spot page pauses the app's player as it opens
        Robolectric.buildActivity(Activity_Story_Infomation.class, detail).setup();
    }

    @Test
    public void failedAudioDownloadClosesTheLoadingDialogAndLeavesNoFile() throws IOException {
        // The audio URL in road.json is rewritten to another server path, so the download fails.
        HistorySteps.writeRoadJson(HistorySteps.roadJson().replace("/content/audio/Road_02_en.mp3", "/content/none/Road_02_en.mp3"));
        HistoryAct_RoadSpotList list = openSection(1);
        waitFor(list::isDialogShowing);
        list.getDialog().findViewById(R.id.btn_dialog_yes).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(AUDIO.exists());
        // Neither the finished file nor a partial .part file may be left behind after the failure.
        assertFalse(new File(AUDIO.getPath() + ".part").exists());
        list.findViewById(R.id.btn_audio_play).performClick(); // no player yet: asks again
        assertTrue(list.isDialogShowing());
    }
    /**
     * Native graphics at xxhdpi measure text with real fonts, so a line break that cuts a word
     * shows up in the TextView layouts.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelsReadWholeOnAPhone() {
        AppTesting.assertWordsWhole(openSection(1).getWindow().getDecorView());
    }

}
