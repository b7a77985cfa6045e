package com.talvetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: its name matches no surefire pattern; README runs it by name).
 * Starts the stand-in server, runs the app under Robolectric from the manifest's launcher activity
 * or from -Dstart.activity (with -Dstart.extras="key=value;..."), follows the activities that get
 * started, prints each screen's class and visible texts, writes target/screen-N-Class.png, and
 * takes the actions of -Dstart.actions in order: click:id, type:id=text, menu:title, back, wait:seconds,
 * allow / deny (the answer to the permission prompt). Clicks and typing reach a showing dialog first.
 * -Dstart.qualifiers sets the device (default w360dp-h640dp-xxhdpi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Deque<Activity> screens = new ArrayDeque<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    private int shot;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w360dp-h640dp-xxhdpi"));
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        open(intent);
        for (String action : System.getProperty("start.actions", "").split(";")) {
            if (action.isEmpty()) continue;
            Activity a = screens.peek();
            String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
            System.out.println("> " + action);
            if (action.startsWith("click:")) view(a, arg).performClick();
            else if (action.startsWith("type:")) ((TextView) view(a, arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
            else if (action.startsWith("menu:")) menu(a, arg);
            else if (action.equals("back")) a.onBackPressed();
            else if (action.startsWith("wait:")) settle(Double.parseDouble(arg));
            else if (action.equals("allow") || action.equals("deny")) answer(a, action.equals("allow"));
            else throw new IllegalArgumentException("unknown action " + action);
            settle(0.5);
            if (!follow()) show(screens.peek());
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(cls, intent).setup().get());
        settle(1);
        show(screens.peek());
        follow();
    }

    /** Opens the activities the current one started and drops finished ones; true when the screen changed. */
    private boolean follow() throws Exception {
        boolean changed = false;
        Intent next = screens.isEmpty() ? null : shadowOf(screens.peek()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
            changed = true;
        }
        while (!screens.isEmpty() && screens.peek().isFinishing()) {
            screens.pop();
            changed = true;
            if (!screens.isEmpty()) show(screens.peek());
            else System.out.println("== app closed");
        }
        return changed;
    }

    /** The permission prompt the screen is waiting on, if any. */
    private ShadowActivity.PermissionsRequest prompt(Activity a) {
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request;
    }

    /** Answers the prompt as a user tapping Allow or Deny. */
    private void answer(Activity a, boolean allow) {
        ShadowActivity.PermissionsRequest request = prompt(a);
        if (request == null) throw new IllegalStateException("no permission prompt on " + a.getClass().getName());
        answered.add(request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static View view(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        Dialog d = dialog();
        View v = id == 0 ? null : d != null && d.findViewById(id) != null ? d.findViewById(id) : a.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName + " on " + a.getClass().getName());
        return v;
    }

    private static void menu(Activity a, String title) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    /** Runs the main looper for the given time while the app's own threads work. */
    static void settle(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity a) throws Exception {
        if (a == null) return;
        View root = a.getWindow().getDecorView();
        shot++;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screen-" + shot + "-" + a.getClass().getSimpleName() + ".png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        Dialog d = dialog();
        if (d != null) {
            texts.append("  -- dialog\n");
            texts(d.getWindow().getDecorView(), texts);
        }
        ShadowActivity.PermissionsRequest request = prompt(a);
        if (request != null) texts.append("  -- permission prompt ").append(Arrays.toString(request.requestedPermissions)).append(": allow / deny\n");
        System.out.println("== screen " + shot + ": " + a.getClass().getName() + "\n" + texts);
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
