package com.talvetix.story.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.data.Item_Story;
import com.talvetix.story.util.parser.JsonLoader;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Starts the stand-in server, reads the bundled story data and waits for the app's background tasks. */
public final class MenusTestSupport {
    private MenusTestSupport() {}

    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Item_Story story(Context context, String file) throws Exception {
        return JsonLoader.parseStoryData(new JSONObject(JsonLoader.getInputString(context.getAssets().open(file))));
    }

    public static Item_Spot firstSpot(Context context) throws Exception {
        return story(context, "story.json").getItems_Layer().get(0).getItems_Spot().get(0);
    }

    /** The downloads go to the relative path data/data/<package>/contents, under the working directory. */
    public static void deleteContents(Activity activity) {
        delete(new File("data"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
