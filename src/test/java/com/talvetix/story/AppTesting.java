package com.talvetix.story;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.data.Item_Story;
import com.talvetix.story.util.parser.JsonLoader;
import com.talvetix.utils.dbhelper.DBHelper_Config;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Test helper: drives the main looper while the app's AsyncTasks work, and reads the app's data. */
public final class AppTesting {
    private AppTesting() {
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void loopUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time. */
    public static void loopFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        loopUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Fails when a shown label under the view breaks a line inside a word (drawn text only). */
    public static void assertWordsWhole(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertWordsWhole(((ViewGroup) view).getChildAt(i));
        if (!(view instanceof TextView) || ((TextView) view).getLayout() == null) return;
        Layout layout = ((TextView) view).getLayout();
        CharSequence text = layout.getText();
        for (int line = 0; line < layout.getLineCount() - 1; line++) {
            int end = layout.getLineEnd(line);
            if (Character.isLetterOrDigit(text.charAt(end - 1)) && Character.isLetterOrDigit(text.charAt(end)))
                throw new AssertionError("cut mid-word: " + text.subSequence(0, end) + "/" + text.subSequence(end, text.length()));
        }
    }

    /** The story data the app ships as an asset. */
    public static Item_Story story(Context context) throws Exception {
        String name = context.getString(R.string.file_story_data);
        return JsonLoader.parseStoryData(new JSONObject(JsonLoader.getInputString(context.getAssets().open(name))));
    }

    public static Item_Spot firstSpot(Context context) throws Exception {
        return story(context).getItems_Layer().get(0).getItems_Spot().get(0);
    }

    public static String config(Context context, String key) {
        DBHelper_Config config = new DBHelper_Config(context);
        config.openRead();
        String value = config.getConfig(key);
        config.closeRead();
        return value;
    }

    public static void setConfig(Context context, String key, String value) {
        DBHelper_Config config = new DBHelper_Config(context);
        config.openWrite();
        config.setConfig(key, value);
        config.closeWrite();
    }
}
