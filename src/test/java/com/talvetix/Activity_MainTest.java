/*
 * Builds the hub activity, checks a flag it stores in its preferences, and clicks each of its two
 * buttons, reading the started activity from the shadow after each click.
 */
package com.talvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.talvetix.history.screen.HistoryAct_Main;
import com.talvetix.story.R;
import com.talvetix.story.menu.story.Activity_Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hub: its two buttons open the story home and the history home. */
@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {

    @Test
    public void buttonsOpenStoryAndHistoryHomes() {
        Activity_Main hub = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // The default is false, so key "9" in talvetix_history must have been written as true
        // while the hub was set up.
        assertTrue(hub.getSharedPreferences("talvetix_history", Context.MODE_PRIVATE).getBoolean("9", false));

        hub.findViewById(R.id.res_main_story_btn).performClick();
        // getNextStartedActivity consumes the intent, so the next check sees only what the history
        // button started.
        assertEquals(Activity_Story.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        hub.findViewById(R.id.res_main_history_btn).performClick();
        assertEquals(HistoryAct_Main.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
