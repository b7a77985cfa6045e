package com.talvetix;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.*;

import com.dw.overlay.view.MarkerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: its name matches no surefire pattern; README runs it by name).
 * Starts the stand-in server, grants the manifest's install-time permissions, runs the app under
 * Robolectric from the manifest's launcher activity or from -Dstart.activity (with
 * -Dstart.extras="key=value;..."), keeps the task's activities with their lifecycle (opening a
 * screen pauses and stops the one below; finishing one resumes the one below and hands it the
 * result), prints each screen's class and what is on screen, writes target/screen-N-Class.png, and
 * takes the actions of -Dstart.actions in order (README lists them). -Dstart.qualifiers sets the
 * device (default w360dp-h640dp-xxhdpi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** An activity of the task: its controller, the intent that started it and the request code of a result. */
    private static final class Screen {
        final ActivityController<? extends Activity> c;
        final Intent intent;
        final int request;
        boolean paused, stopped;
        Screen(ActivityController<? extends Activity> c, Intent intent, int request) { this.c = c; this.intent = intent; this.request = request; }
    }

    private final Deque<Screen> screens = new ArrayDeque<>();
    private Intent prompt;
    /** The other app's screen that the app started for a result and that covers it, until it answers or Back. */
    private ShadowActivity.IntentForResult away;
    /** The other app's screen that the app opened without asking for a result and that is in front of it, until Back. */
    private Intent outside;
    private int shot, toasts;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w360dp-h640dp-xxhdpi"));
        Context app = RuntimeEnvironment.getApplication();
        install(app);
        device(app);
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        open(intent, intent.getComponent().getClassName(), -1);
        follow();
        for (String action : System.getProperty("start.actions", "").split(";")) {
            if (action.isEmpty()) continue;
            Activity a = top();
            String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
            String id = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.substring(id.length() + (arg.contains("=") ? 1 : 0));
            System.out.println("> " + action);
            if (outside != null && !action.matches("back|wait:.*|allow|deny|(gps|beacon|bluetooth):.*|widget.*"))
                throw new IllegalStateException("no view " + id + " on screen: outside the app: " + describe(outside));
            if (action.startsWith("click:")) view(a, id).performClick();
            else if (action.startsWith("type:")) ((TextView) view(a, id)).setText(value);
            else if (action.startsWith("menu:")) menu(a, arg);
            else if (action.startsWith("row:")) tapRow(view(a, id), Integer.parseInt(value));
            else if (action.startsWith("rowclick:")) Objects.requireNonNull(find(row(view(a, id), Integer.parseInt(value.split("/")[0])), value.split("/")[1]), "no such view in the row").performClick();
            else if (action.startsWith("swipe:")) swipe(view(a, id), value.equals("next"));
            else if (action.startsWith("tap:")) gesture(view(a, id), points(value), points(value), 50);
            else if (action.startsWith("longpress:")) gesture(view(a, id), points(value), points(value), 1500);
            else if (action.startsWith("drag:")) gesture(view(a, id), Arrays.copyOf(points(value), 2), Arrays.copyOfRange(points(value), 2, 4), 0);
            else if (action.startsWith("pinch:")) pinch(view(a, id), points(value));
            else if (action.startsWith("seek:")) seek((SeekBar) view(a, id), Integer.parseInt(value));
            else if (action.equals("back")) back(a);
            else if (action.startsWith("wait:")) settle(Double.parseDouble(arg));
            else if (action.equals("allow") || action.equals("deny")) answer(action.equals("allow"));
            else if (action.startsWith("gps:")) gps(app, arg.split(","));
            else if (action.startsWith("beacon:")) beacon(arg.split(","));
            else if (action.startsWith("bluetooth:")) bluetooth(app, arg.equals("on"));
            else if (action.startsWith("submit:") || action.equals("cancel")) browse(a, arg, action.equals("cancel"));
            else if (action.equals("picture")) picture(a);
            else if (action.startsWith("widget")) widget(app, arg);
            else throw new IllegalArgumentException("unknown action " + action);
            settle(0.5);
            if (!follow()) show();
        }
    }

    /** Grants the manifest's permissions that the platform's manifest declares for install time (not dangerous). */
    private static void install(Context app) throws Exception {
        Set<String> dangerous = new HashSet<>();
        XmlResourceParser x = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int e = x.next(); e != XmlResourceParser.END_DOCUMENT; e = x.next()) {
            if (e == XmlResourceParser.START_TAG && x.getName().equals("permission")
                    && (x.getAttributeIntValue(ANDROID, "protectionLevel", 0) & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                dangerous.add(x.getAttributeValue(ANDROID, "name"));
            }
        }
        List<String> granted = new ArrayList<>();
        for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!dangerous.contains(p)) granted.add(p);
        }
        shadowOf((Application) app).grantPermissions(granted.toArray(new String[0]));
    }

    private Activity top() {
        return screens.isEmpty() ? null : screens.peek().c.get();
    }

    private static void pause(Screen s) {
        if (!s.paused) s.c.pause();
        s.paused = true;
    }

    private static void stop(Screen s) {
        pause(s);
        if (!s.stopped) s.c.saveInstanceState(new Bundle()).stop();
        s.stopped = true;
    }

    private static void resume(Screen s) {
        if (s.stopped) s.c.restart();
        if (s.paused) s.c.resume();
        s.paused = s.stopped = false;
    }

    /** A translucent screen (a dialog-like activity) leaves the one below visible: paused, not stopped. */
    private static boolean translucent(Activity a) {
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = t.getBoolean(0, false);
        t.recycle();
        return translucent;
    }

    /** Starts an activity of the app over the task, as the activity manager does (CLEAR_TOP and SINGLE_TOP kept). */
    private void open(Intent intent, String name, int request) throws Exception {
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Screen below = screens.peek();
        outside = null;
        Screen same = null;
        for (Screen s : screens) if (s.c.get().getClass() == cls && !s.c.get().isFinishing() && same == null) same = s;
        boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && same != null;
        boolean single = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && same != null && (clear || same == below);
        if (below != null) pause(below);
        for (Screen s : screens) {
            if (!clear || s == same) break;
            s.c.get().finish();
        }
        if (single) {
            drop(false);
            same.c.newIntent(intent);
            resume(same);
            settle(1);
            show();
            return;
        }
        if (clear) same.c.get().finish();
        Screen s = new Screen(Robolectric.buildActivity(cls, intent), intent, request);
        screens.push(s);
        s.c.setup();
        if (below != null && !translucent(s.c.get())) stop(below);
        drop(false);
        settle(1);
        show();
    }

    /** Destroys the finished activities; a finished top one hands its result to the one below, which resumes first if asked. */
    private void drop(boolean resume) {
        for (Screen s : new ArrayList<>(screens)) {
            if (!s.c.get().isFinishing()) continue;
            boolean top = s == screens.peek();
            screens.remove(s);
            pause(s);
            Screen below = screens.peek();
            if (top && below != null && !below.c.get().isFinishing()) {
                ShadowActivity done = shadowOf(s.c.get());
                if (s.request >= 0) shadowOf(below.c.get()).receiveResult(s.intent, done.getResultCode(), done.getResultIntent());
                if (resume && outside == null) resume(below);
            }
            stop(s);
            s.c.destroy();
        }
    }

    /** Follows what the app started since the last step; true when another screen came up. */
    private boolean follow() throws Exception {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (!screens.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
                ask(intent);
                continue;
            }
            ResolveInfo r = top().getPackageManager().resolveActivity(intent, 0);
            String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : r != null ? r.activityInfo.packageName : null;
            if (top().getPackageName().equals(pkg)) {
                open(intent, intent.getComponent() != null ? intent.getComponent().getClassName() : r.activityInfo.name, next.requestCode);
                changed = true;
            } else {
                System.out.println("  -> leaves the app: " + describe(intent));
                if (next.requestCode >= 0) away = next;
                else outside = intent;
                stop(screens.peek());
            }
        }
        Activity before = top();
        drop(true);
        if (top() != before) {
            changed = true;
            if (screens.isEmpty()) System.out.println("== app closed");
            else {
                settle(0.5);
                show();
            }
        }
        return changed;
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) out.append(' ').append(intent.getData());
        if (intent.getType() != null) out.append(" type ").append(intent.getType());
        if (intent.getComponent() != null) out.append(" to ").append(intent.getComponent().flattenToShortString());
        else if (intent.getPackage() != null) out.append(" to ").append(intent.getPackage());
        Bundle extras = intent.getExtras();
        if (extras != null) for (String key : extras.keySet()) {
            Object v = extras.get(key);
            if (v instanceof CharSequence || v instanceof Intent) out.append("\n     ").append(key).append(" = ").append(v instanceof Intent ? describe((Intent) v) : v);
        }
        return out.toString();
    }

    /** The permission dialog comes up over the screen, which pauses. */
    private void ask(Intent request) {
        prompt = request;
        pause(screens.peek());
    }

    /** Answers the prompt as a user tapping Allow or Deny: the result comes back through Android's permission request. */
    private void answer(boolean allow) {
        if (prompt == null) throw new IllegalStateException("no permission prompt on " + top().getClass().getName());
        String[] names = prompt.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(top().getApplication()).grantPermissions(names);
        Intent request = prompt;
        prompt = null;
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        resume(screens.peek());
    }

    /** The dialog showing over the screen, if any: a dialog shows over the screen whose context made it, and a screen started above covers it. */
    private static Dialog dialog(Activity a) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (owner(d) == null || owner(d) == a)) return d;
        }
        return null;
    }

    /** The screen a dialog belongs to: its owner activity, else the activity its context wraps (none for the application's context). */
    private static Activity owner(Dialog d) {
        if (d.getOwnerActivity() != null) return d.getOwnerActivity();
        for (Context c = d.getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) if (c instanceof Activity) return (Activity) c;
        return null;
    }

    /** The view with the id name (or, for a view made in code without an id, the class name) that is on screen: in the showing dialog if there is one, as a dialog takes the touches. */
    private static View view(Activity a, String name) {
        Dialog d = dialog(a);
        View v = find(d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView(), name);
        if (v == null) throw new IllegalArgumentException("no view " + name + " on screen on " + a.getClass().getName() + (d != null ? " (a dialog is showing)" : ""));
        return v;
    }

    private static View find(View v, String name) {
        if (v == null || !onScreen(v)) return null;
        if (name.equals(name(v)) && !covered(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** True when a view drawn later (such as an open drawer) covers the middle of the view's visible part. */
    private static boolean covered(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
            ViewGroup g = (ViewGroup) c.getParent();
            for (int i = g.indexOfChild(c) + 1; i < g.getChildCount(); i++) if (covers(g.getChildAt(i), r.centerX(), r.centerY())) return true;
        }
        return false;
    }

    private static boolean covers(View w, int x, int y) {
        Rect r = new Rect();
        if (w.getVisibility() != View.VISIBLE || !w.getGlobalVisibleRect(r) || !r.contains(x, y)) return false;
        if (w.getBackground() != null && w.getBackground().getOpacity() != PixelFormat.TRANSPARENT) return true;
        if (w instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) w).getChildCount(); i++) if (covers(((ViewGroup) w).getChildAt(i), x, y)) return true;
        return false;
    }

    /** Row N of a list, grid or recycler view, scrolled into view as a user would. */
    private static View row(View list, int n) throws InterruptedException {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(n);
            settle(0.3);
            return rv.findViewHolderForAdapterPosition(n).itemView;
        }
        AdapterView<?> av = (AdapterView<?>) list;
        if (n < av.getFirstVisiblePosition() || n > av.getLastVisiblePosition()) {
            if (av instanceof AbsListView) ((AbsListView) av).smoothScrollToPosition(n);
            settle(1);
        }
        View row = av.getChildAt(n - av.getFirstVisiblePosition());
        if (row == null) throw new IllegalArgumentException("no row " + n);
        return row;
    }

    /** A tap on row N: the list view hands it to its item click listener. */
    private static void tapRow(View list, int n) throws InterruptedException {
        View row = row(list, n);
        if (list instanceof AdapterView) ((AdapterView<?>) list).performItemClick(row, n, ((AdapterView<?>) list).getItemIdAtPosition(n));
        else row.performClick();
    }

    private static float[] points(String value) {
        String[] parts = value.split(",");
        float[] p = new float[parts.length];
        for (int i = 0; i < parts.length; i++) p[i] = Float.parseFloat(parts[i]);
        return p;
    }

    /** A touch gesture in the view's pixels: pointers (x,y pairs) go down at from, are held, move to to in steps and go up. */
    private static void gesture(View v, float[] from, float[] to, long hold) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        int n = from.length / 2;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, from, at));
        if (n == 2) root.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from, at));
        clock(hold);
        int steps = Arrays.equals(from, to) ? 0 : 10;
        float[] p = from.clone();
        for (int s = 1; s <= steps; s++) {
            for (int i = 0; i < p.length; i++) p[i] = from[i] + (to[i] - from[i]) * s / steps;
            clock(16);
            root.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, n, p, at));
        }
        if (n == 2) root.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p, at));
        root.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, p, at));
    }

    private static MotionEvent event(long down, int action, int n, float[] p, int[] at) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + p[2 * i];
            coords[i].y = at[1] + p[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers 200 px apart around x,y move to 200 * factor px apart. */
    private static void pinch(View v, float[] p) throws InterruptedException {
        float d = 100, f = p[2];
        gesture(v, new float[] {p[0] - d, p[1], p[0] + d, p[1]}, new float[] {p[0] - d * f, p[1], p[0] + d * f, p[1]}, 0);
    }

    /** A finger swipes across the middle of a pager, to the left for the next page. */
    private static void swipe(View v, boolean next) throws InterruptedException {
        float y = v.getHeight() / 2f, l = v.getWidth() * 0.15f, r = v.getWidth() * 0.85f;
        gesture(v, new float[] {next ? r : l, y}, new float[] {next ? l : r, y}, 0);
    }

    /** A finger drags the seek bar's thumb to the given progress. */
    private static void seek(SeekBar s, int progress) throws InterruptedException {
        float w = s.getWidth() - s.getPaddingLeft() - s.getPaddingRight(), range = s.getMax() - s.getMin(), y = s.getHeight() / 2f;
        float from = s.getPaddingLeft() + w * (s.getProgress() - s.getMin()) / range, to = s.getPaddingLeft() + w * (progress - s.getMin()) / range;
        gesture(s, new float[] {from, y}, new float[] {to, y}, 0);
    }

    /** Back closes a showing dialog first, as a device's Back key does. */
    private void back(Activity a) {
        Dialog d = dialog(a);
        if (away != null) {
            shadowOf(a).receiveResult(away.intent, Activity.RESULT_CANCELED, null);
            away = null;
            resume(screens.peek());
        } else if (outside != null) {
            outside = null;
            resume(screens.peek());
        } else if (d != null) d.onBackPressed();
        else a.onBackPressed();
    }

    private static void menu(Activity a, String title) {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    /** Moves the app's clock by the given time, running what falls due. */
    private static void clock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the given time pass, for the app's clock and for its own threads. */
    static void settle(double seconds) throws InterruptedException {
        for (long left = (long) (seconds * 1000); left > 0; left -= 50) {
            clock(Math.min(50, left));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show() throws Exception {
        Activity a = top();
        if (a == null) return;
        // the activity manager lists the app's own task to it, its top screen in front, also while another app is in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        task.baseActivity = screens.peekLast().c.get().getComponentName();
        task.numActivities = screens.size();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        if (outside != null) {
            System.out.println("== outside the app: " + describe(outside) + "\n" + toasts(a));
            return;
        }
        for (ShadowActivity.IntentForResult n; (n = shadowOf(a).peekNextStartedActivityForResult()) != null && REQUEST_PERMISSIONS.equals(n.intent.getAction()); ) {
            ask(shadowOf(a).getNextStartedActivityForResult().intent);
        }
        View root = a.getWindow().getDecorView();
        Dialog d = dialog(a);
        shot++;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            if (d != null) over(canvas, d.getWindow());
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screen-" + shot + "-" + a.getClass().getSimpleName() + ".png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        if (d != null) {
            texts.append("  -- dialog\n");
            texts(d.getWindow().getDecorView(), texts);
        }
        texts.append(toasts(a));
        if (prompt != null) texts.append("  -- permission prompt ").append(Arrays.toString(prompt.getStringArrayExtra(NAMES))).append(": allow / deny\n");
        WebView web = find(d != null ? d.getWindow().getDecorView() : root, WebView.class);
        if (web != null && shadowOf(web).getLastLoadedUrl() != null) texts.append("  -- web page ").append(shadowOf(web).getLastLoadedUrl()).append(page(web)).append('\n');
        for (int id : widgets) {
            View widget = shadowOf(AppWidgetManager.getInstance(a)).getViewFor(id);
            if (widget != null) widgetTexts(widget, texts.append("  -- home-screen widget ").append(widgets.indexOf(id) + 1).append('\n'));
        }
        System.out.println("== screen " + shot + ": " + a.getClass().getName() + "\n" + texts);
    }

    /** The toasts shown since the last step, which show over any app's screen. */
    private String toasts(Activity a) {
        StringBuilder texts = new StringBuilder();
        List<Toast> shown = shadowOf(a.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) texts.append("  -- toast: ").append(toastText(shown.get(toasts))).append('\n');
        return texts.toString();
    }

    /** Draws a dialog's window over its screen as a device shows it: the screen dimmed if the window asks for it, the window placed by its gravity and offset. */
    private static void over(Canvas canvas, Window w) {
        WindowManager.LayoutParams lp = w.getAttributes();
        View v = w.getDecorView();
        if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(Math.round(255 * lp.dimAmount), 0, 0, 0));
        Rect at = new Rect();
        Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), lp.x, lp.y, at);
        canvas.translate(at.left, at.top);
        v.draw(canvas);
    }

    /** The shown texts of a home-screen widget, which the launcher draws outside the app's windows. */
    private static void widgetTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) widgetTexts(((ViewGroup) v).getChildAt(i), out);
    }

    private static String toastText(Toast t) {
        CharSequence text = ReflectionHelpers.getField(Shadow.extract(t), "text");
        if (text != null || t.getView() == null) return String.valueOf(text);
        StringBuilder out = new StringBuilder();
        texts(t.getView(), out);
        return out.toString().trim();
    }

    /** The texts, check and selected states and map markers of the views on screen. */
    private static void texts(View v, StringBuilder out) {
        if (!onScreen(v)) return;
        String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]")
                : v instanceof SeekBar ? " " + ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax() : "";
        if (v.isSelected() && !(v.getParent() instanceof View && ((View) v.getParent()).isSelected())) state += " (selected)";
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        // a text counts when most of its width is on screen (not the edge of a neighbouring pager page)
        boolean seen = !(v instanceof TextView || !state.isEmpty()) || !covered(v);
        CharSequence text = v instanceof TextView && seen && r.width() * 2 > v.getWidth() ? ((TextView) v).getText() : "";
        if (text.length() > 0) out.append("  ").append(text).append(state).append('\n');
        else if (!state.isEmpty() && seen) out.append("  <").append(name(v)).append('>').append(state).append('\n');
        if (v instanceof MarkerView) {
            View map = (View) v.getParent();
            out.append("  (marker at ").append(v.getLeft() + v.getWidth() / 2).append(',').append(v.getTop() + v.getHeight() / 2)
                    .append(" of ").append(name(map)).append(")\n");
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static String name(View v) {
        return v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
    }

    // ---- The device's part: GPS, Bluetooth LE, identity, the app's own bound service, audio, camera and gallery, browser, launcher.

    private final List<Integer> widgets = new ArrayList<>();
    /** The device as the app finds it: GPS on, Bluetooth present, on and LE-capable, an ANDROID_ID, its own services bindable, audio files playable, a media store. */
    private static void device(Context app) throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth(app, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e3a9f1c0b7d2486");
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent bind = new Intent().setClassName(app, service.name);
            IBinder binder = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), bind).create().get().onBind(bind);
            shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        }
        ShadowMediaPlayer.setMediaInfoProvider(AppStart::mediaInfo);
        // the display draws a frame when the clock reaches it; a redraw does not move the app's clock (a thread that redraws all the time would race it)
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
        // a device makes a new instance of a manifest receiver for each broadcast: once a broadcast has taken one, the next gets a new one
        Set<String> declared = new HashSet<>();
        for (ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) declared.add(r.name);
        for (ShadowApplication.Wrapper w : shadowOf((Application) app).getRegisteredReceivers()) {
            if (declared.contains(w.broadcastReceiver.getClass().getName())) w.scheduler = new Handler(Looper.getMainLooper()) {
                @Override public boolean sendMessageAtTime(Message m, long at) {
                    w.broadcastReceiver = ReflectionHelpers.callConstructor(w.broadcastReceiver.getClass());
                    return super.sendMessageAtTime(m, at);
                }
            };
        }
        // start.installed=<package>/<activity>,...: other apps, each with an activity that the launcher lists and that takes shared data (SEND)
        for (String other : System.getProperty("start.installed", "").split(",")) {
            if (other.isEmpty()) continue;
            ComponentName activity = ComponentName.unflattenFromString(other);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN), send = new IntentFilter(Intent.ACTION_SEND, "*/*");
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            send.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, launcher);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, send);
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(() -> System.out.println("  clipboard: " + clipboard.getPrimaryClip().getItemAt(0).coerceToText(app)));
    }

    /** The player's reading of an audio file: its length, counted over its MP3 frames (MPEG-1/2 Layer III); none for what is no MP3. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource"), path = Uri.parse(name).getScheme() == null ? name : Uri.parse(name).getPath();
        // the app writes its files under the relative data/data/<package>/, which is /data/data/<package>/ on a device (working directory /)
        if (path.startsWith("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/")) path = path.substring(1);
        byte[] b;
        try { b = Files.readAllBytes(new File(path).toPath()); } catch (Exception notAFile) { return null; }
        int[][] kbps = {{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}, {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}};
        int i = b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3' ? 10 + ((b[6] & 127) << 21 | (b[7] & 127) << 14 | (b[8] & 127) << 7 | (b[9] & 127)) : 0;
        double ms = 0;
        while (i + 4 <= b.length && (b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xE6) == 0xE2 && (b[i + 2] & 0xFF) >> 4 != 15 && (b[i + 2] >> 2 & 3) != 3) {
            int v1 = (b[i + 1] & 0x18) == 0x18 ? 1 : 0, samples = v1 == 1 ? 1152 : 576;
            int rate = new int[] {44100, 48000, 32000}[b[i + 2] >> 2 & 3] >> (v1 == 1 ? 0 : (b[i + 1] & 0x18) == 0x10 ? 1 : 2);
            int length = samples / 8 * kbps[v1][(b[i + 2] & 0xFF) >> 4] * 1000 / rate + (b[i + 2] >> 1 & 1);
            if (length <= 0) break;
            ms += samples * 1000.0 / rate;
            i += length;
        }
        return ms > 0 ? new ShadowMediaPlayer.MediaInfo((int) ms, 0) : null;
    }

    /** gps:lat,lon — the GPS receiver gets a fix there; gps:on|off — the user switches the GPS provider, which the system tells the apps (location settings, PROVIDERS_CHANGED, the listeners). */
    private static void gps(Context app, String[] at) {
        if (at[0].equals("on") || at[0].equals("off")) {
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, at[0].equals("on"));
            return;
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(at[0]));
        fix.setLongitude(Double.parseDouble(at[1]));
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** bluetooth:on|off — the user switches Bluetooth in the quick settings; the system tells the apps. */
    private static void bluetooth(Context app, boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int before = adapter.getState();
        shadowOf(adapter).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState())
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, before));
    }

    /** beacon:mac,uuid,major,minor,rssi — the radio hears that iBeacon advertisement and hands it to every LE scan the app started. */
    private static void beacon(String[] f) {
        byte[] record = new byte[62];
        System.arraycopy(new byte[] {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 0, record, 0, 9);
        String uuid = f[1].replace("-", "");
        for (int i = 0; i < 16; i++) record[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        int major = Integer.parseInt(f[2]), minor = Integer.parseInt(f[3]), rssi = Integer.parseInt(f[4]);
        record[25] = (byte) (major >> 8); record[26] = (byte) major; record[27] = (byte) (minor >> 8); record[28] = (byte) minor; record[29] = (byte) 0xC5;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(f[0]);
        Set<BluetoothAdapter.LeScanCallback> legacy = new HashSet<>(shadowOf(adapter).getLeScanCallbacks());
        Set<ScanCallback> scans = new HashSet<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        System.out.println("  radio: iBeacon " + f[1] + " " + major + "/" + minor + " from " + f[0] + " at " + rssi + " dBm to " + (legacy.size() + scans.size()) + " LE scan(s)");
        for (BluetoothAdapter.LeScanCallback scan : legacy) scan.onLeScan(device, rssi, record);
        for (ScanCallback scan : scans) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /**
     * submit:name=value&... / cancel — the WebView's part on the page it shows: fetches that page from its server, fills its
     * form's fields and presses its first button (or the cancel button), posts the form there and hands the redirect to the app's WebViewClient.
     */
    private static void browse(Activity a, String fields, boolean cancel) throws Exception {
        WebView web = find(dialog(a) != null ? dialog(a).getWindow().getDecorView() : a.getWindow().getDecorView(), WebView.class);
        if (web == null) throw new IllegalStateException("no web page on " + a.getClass().getName());
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        String html = new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher form = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
        if (!form.find()) throw new IllegalStateException("no form on " + page);
        Map<String, String> values = new LinkedHashMap<>();
        String pressed = null;
        for (Matcher input = Pattern.compile("<input([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(form.group(2)); input.find(); ) {
            String type = attr(input.group(1), "type"), name = attr(input.group(1), "name"), value = attr(input.group(1), "value");
            boolean button = "submit".equalsIgnoreCase(type);
            if (name.isEmpty() || button && (pressed != null || cancel != (name + value).toLowerCase(Locale.ROOT).contains("cancel"))) continue;
            if (button) pressed = name;
            values.put(name, value);
        }
        for (String field : fields.split("&")) if (field.contains("=")) values.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> v : values.entrySet()) body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(v.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v.getValue(), "UTF-8"));
        boolean post = "post".equalsIgnoreCase(attr(form.group(1), "method"));
        URL target = new URL(page, attr(form.group(1), "action") + (post ? "" : "?" + body));
        HttpURLConnection http = (HttpURLConnection) target.openConnection();
        http.setInstanceFollowRedirects(false);
        if (post) http.setDoOutput(true);
        if (post) http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        String location = http.getHeaderField("Location");
        System.out.println("  browser: " + (post ? "POST " : "GET ") + target + " " + values.keySet() + " -> " + http.getResponseCode() + (location == null ? "" : " " + location));
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (location != null && !location.matches("[A-Za-z][A-Za-z0-9+.-]*:.*")) location = new URL(target, location).toString();
        if (location != null && !client.shouldOverrideUrlLoading(web, location)) {
            client.onPageStarted(web, location, null);
            web.loadUrl(location);
            client.onPageFinished(web, location);
        }
    }

    /** What the shown page asks for: its heading and its form's fields and buttons. */
    private static String page(WebView web) {
        String fields = "";
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            for (Matcher m = Pattern.compile("<input([^>]*)>|<h\\d>([^<]*)<", Pattern.CASE_INSENSITIVE).matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8)); m.find(); )
                fields += m.group(2) != null ? "\n    " + m.group(2) : attr(m.group(1), "type").equals("hidden") ? "" : "\n    [" + attr(m.group(1), "name") + "] " + attr(m.group(1), "value");
        } catch (Exception e) { fields += "\n    (" + e + ")"; }
        return fields;
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** picture — the camera app (ACTION_IMAGE_CAPTURE) or the gallery (ACTION_PICK) answers the screen's request with a plain picture. */
    private void picture(Activity a) throws Exception {
        ShadowActivity.IntentForResult request = away;
        if (request == null || !Intent.ACTION_PICK.equals(request.intent.getAction()) && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()))
            throw new IllegalStateException("no picture request on " + a.getClass().getName());
        away = null;
        boolean camera = !Intent.ACTION_PICK.equals(request.intent.getAction());
        Bitmap shot = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF5B8DB8);
        Uri picture = camera ? request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)
                : MediaStore.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_" + (media.size() + 1) + ".jpg"));
        Intent data = new Intent().setData(camera ? null : picture);
        if (picture == null) data.putExtra("data", Bitmap.createScaledBitmap(shot, 160, 120, true));
        else try (OutputStream out = a.getContentResolver().openOutputStream(picture)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.out.println("  " + (camera ? "camera" : "gallery") + ": a 1280x960 picture" + (picture == null ? "" : " in " + picture + " " + MediaStore.file(picture)));
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
        resume(screens.peek());
    }

    private static final List<File> media = new ArrayList<>();
    /** The device's media store: the pictures it knows (content://media/external/images/media/N), their files, and the scan of a new file. */
    public static class MediaStore extends ContentProvider {
        static Uri add(File file) {
            media.add(file);
            return Uri.parse("content://media/external/images/media/" + media.size());
        }
        static File file(Uri uri) {
            if (!"content".equals(uri.getScheme())) return new File(uri.getPath());
            int n = Integer.parseInt(uri.getLastPathSegment());
            return n > 0 && n <= media.size() ? media.get(n - 1) : null;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            File file = file(uri);
            MatrixCursor cursor = new MatrixCursor(columns == null ? new String[] {"_id", "_data", "orientation", "mime_type"} : columns);
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = Map.of("_id", uri.getLastPathSegment(), "_data", String.valueOf(file), "orientation", "0", "mime_type", "image/jpeg").get(cursor.getColumnName(i));
            if (file != null) cursor.addRow(row);
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (file(uri) == null || !file(uri).getParentFile().mkdirs() && !file(uri).getParentFile().isDirectory()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if (android.provider.MediaStore.SCAN_FILE_CALL.equals(method)) out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }
        @Override public String getType(Uri uri) { return file(uri) == null ? null : "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** widget — the launcher adds each of the app's home-screen widgets (binds it, then asks it to update); widget:[<n>/]<id name> taps that view on widget n (counted in the order added), else on the first that shows it. */
    private void widget(Context app, String idName) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        if (!idName.isEmpty()) {
            int id = app.getResources().getIdentifier(idName.substring(idName.indexOf('/') + 1), "id", app.getPackageName());
            for (int widget : idName.contains("/") ? List.of(widgets.get(Integer.parseInt(idName.substring(0, idName.indexOf('/'))) - 1)) : widgets) {
                View root = shadowOf(manager).getViewFor(widget), v = id == 0 || root == null ? null : root.findViewById(id);
                for (View up = v; up != null && up != root; up = (View) up.getParent()) if (up.getVisibility() != View.VISIBLE) v = null;
                if (v != null) {
                    v.performClick();
                    return;
                }
            }
            throw new IllegalArgumentException("no shown view with id " + idName + " on the home-screen widgets");
        }
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        for (ResolveInfo provider : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
            int id = widgets.size() + 1;
            ComponentName name = new ComponentName(provider.activityInfo.packageName, provider.activityInfo.name);
            shadowOf(manager).bindAppWidgetId(id, name);
            widgets.add(id);
            System.out.println("  launcher: widget " + id + " is " + name.getClassName());
            app.sendBroadcast(new Intent(update).setComponent(name).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        }
    }
}
