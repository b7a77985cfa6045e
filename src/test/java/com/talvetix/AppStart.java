package com.talvetix;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.*;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
        device(app);
        shadowOf((Application) app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN", "android.permission.WAKE_LOCK", "android.permission.VIBRATE"); // TEMPORARY (point 1 is the other helper's): replaced at merge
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
            else if (action.startsWith("gps:")) gps(app, arg.split(","));
            else if (action.startsWith("beacon:")) beacon(arg.split(","));
            else if (action.startsWith("bluetooth:")) bluetooth(app, arg.equals("on"));
            else if (action.startsWith("submit:") || action.equals("cancel")) browse(a, arg, action.equals("cancel"));
            else if (action.equals("picture")) picture(a);
            else if (action.startsWith("widget")) widget(app, arg);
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
            Activity gone = screens.pop();
            changed = true;
            try { // TEMPORARY stand-in for point 2 (the other helper's), replaced at merge: the finished screen's result goes to the one below
                if (!screens.isEmpty()) shadowOf(screens.peek()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
            } catch (RuntimeException notStartedForResult) { /* nothing to return */ }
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
        WebView web = find(d != null ? d.getWindow().getDecorView() : root, WebView.class);
        if (web != null && shadowOf(web).getLastLoadedUrl() != null) texts.append("  -- web page ").append(shadowOf(web).getLastLoadedUrl()).append(page(web)).append('\n');
        for (int id : widgets) {
            View widget = shadowOf(AppWidgetManager.getInstance(a)).getViewFor(id);
            if (widget != null) texts(widget, texts.append("  -- home-screen widget ").append(id).append('\n'));
        }
        if (request != null) texts.append("  -- permission prompt ").append(Arrays.toString(request.requestedPermissions)).append(": allow / deny\n");
        System.out.println("== screen " + shot + ": " + a.getClass().getName() + "\n" + texts);
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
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
        Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
    }

    /** The player's reading of an audio file: its length, counted over its MP3 frames (MPEG-1/2 Layer III); none for what is no MP3. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        byte[] b;
        try { b = Files.readAllBytes(new File(Uri.parse(name).getScheme() == null ? name : Uri.parse(name).getPath()).toPath()); } catch (Exception notAFile) { return null; }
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

    /** gps:lat,lon — the GPS receiver gets a fix there. */
    private static void gps(Context app, String[] at) {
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
        WebView web = find(dialog() != null ? dialog().getWindow().getDecorView() : a.getWindow().getDecorView(), WebView.class);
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
    private static void picture(Activity a) throws Exception {
        ShadowActivity.IntentForResult request;
        do request = shadowOf(a).getNextStartedActivityForResult();
        while (request != null && !Intent.ACTION_PICK.equals(request.intent.getAction()) && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
        if (request == null) throw new IllegalStateException("no picture request on " + a.getClass().getName());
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

    /** widget — the launcher adds each of the app's home-screen widgets (binds it, then asks it to update); widget:<id name> taps that view on them. */
    private void widget(Context app, String idName) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        if (!idName.isEmpty()) {
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            for (int widget : widgets) {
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
