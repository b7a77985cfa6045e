package com.talvetix;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.graphics.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.*;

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
    private int shot, toasts;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w360dp-h640dp-xxhdpi"));
        Context app = RuntimeEnvironment.getApplication();
        install(app);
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
                if (resume) resume(below);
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

    /** The dialog showing over the screen, if any. */
    private static Dialog dialog(Activity a) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == a)) return d;
        }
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
    private static void back(Activity a) {
        Dialog d = dialog(a);
        if (d != null) d.onBackPressed();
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
        for (ShadowActivity.IntentForResult n; (n = shadowOf(a).peekNextStartedActivityForResult()) != null && REQUEST_PERMISSIONS.equals(n.intent.getAction()); ) {
            ask(shadowOf(a).getNextStartedActivityForResult().intent);
        }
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
        Dialog d = dialog(a);
        if (d != null) {
            texts.append("  -- dialog\n");
            texts(d.getWindow().getDecorView(), texts);
        }
        List<Toast> shown = shadowOf(a.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) texts.append("  -- toast: ").append(toastText(shown.get(toasts))).append('\n');
        if (prompt != null) texts.append("  -- permission prompt ").append(Arrays.toString(prompt.getStringArrayExtra(NAMES))).append(": allow / deny\n");
        System.out.println("== screen " + shot + ": " + a.getClass().getName() + "\n" + texts);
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
}
