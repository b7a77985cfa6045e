/*
 * Opens the arrival notice with spots from the shipped story data. One test checks the row count
 * and the title count, and that tapping a row starts the spot page for that spot and drops the
 * row, going from 2 rows to 1. The other checks on mdpi that no row reaches under the vertical
 * scroll bar.
 */
package com.talvetix.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.story.Activity_Story_Infomation;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The arrival notice lists the arrived spots and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class Activity_NotificationArriveTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The notice shown for the arrived spots. */
    private Activity_NotificationArrive notice(ArrayList<Item_Spot> arrived) {
        Intent intent = new Intent(context, Activity_NotificationArrive.class).putParcelableArrayListExtra("Items", arrived);
        return Robolectric.buildActivity(Activity_NotificationArrive.class, intent).setup().visible().get();
    }

    @Test
    public void listsArrivedSpotsAndOpensOne() throws Exception {
        // Copied into an ArrayList because the intent extra needs one, and subList returns only a
        // view.
        ArrayList<Item_Spot> arrived = new ArrayList<>(AppTesting.story(context).getItems_Layer().get(0).getItems_Spot().subList(0, 2));
        Activity_NotificationArrive notice = notice(arrived);
        ListView list = notice.findViewById(R.id.lv_dialog_arrive);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("You arrived at 2 story spot(s).", ((TextView) notice.findViewById(R.id.tv_dialog_title)).getText().toString());

        // The code name is read before the click, so it names the tapped spot whatever the click
        // does to the rows.
        String tapped = arrived.get(1).getCodeName();
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(notice).getNextStartedActivity();
        assertEquals(Activity_Story_Infomation.class.getName(), opened.getComponent().getClassName());
        assertEquals(tapped, ((Item_Spot) opened.getParcelableExtra("Item")).getCodeName());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void theScrollBarCoversNoRowOnASmallPhone() throws Exception {
        ListView list = notice(new ArrayList<>(AppTesting.story(context).getItems_Layer().get(1).getItems_Spot())).findViewById(R.id.lv_dialog_arrive);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++)
            assertTrue(list.getChildAt(i).getRight() + " of " + list.getWidth(), list.getChildAt(i).getRight() <= list.getWidth() - list.getVerticalScrollbarWidth());
    }
}
