package com.dw.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dw.example.MapViewSDKActivity_ktnetTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The outdoor tiled map: tile infos from the map server (TILE_MAP_INFOS), tiles, pan and zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MWMapTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Started before any map is built, because every map here loads from it.
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A map shown in the activity, centred before its first draw, with its tiles loaded. */
    public static MWMap show(Activity activity, MWMap map, double x, double y, int level) throws Exception {
        map.setMapCenter(x, y, level);
        // The tile layer appears only after background loading, so the helper polls for it before
        // attaching the view.
        MapViewSDKActivity_ktnetTest.waitFor(() -> map.getTileLayer() != null);
        activity.setContentView(map);
        // isInitDraw alone is not enough, so the helper also renders the map and requires tile
        // colours at the centre.
        MapViewSDKActivity_ktnetTest.waitFor(() -> map.isInitDraw() && isTiled(render(map)));
        return map;
    }

    static Bitmap render(MWMap map) {
        // Math.max(1, ...) keeps createBitmap from rejecting a zero width or height when the view
        // has not been laid out yet.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bmp));
        return bmp;
    }

    /** Tiles are drawn: the centre shows a light tile colour, not the grey (200) backdrop. */
    static boolean isTiled(Bitmap bmp) {
        // Samples one pixel 3 px right of and 3 px below the centre.
        int c = bmp.getPixel(bmp.getWidth() / 2 + 3, bmp.getHeight() / 2 + 3);
        // A channel above 230 rules out the 200 grey backdrop, and pure white is excluded as well,
        // so a blank white canvas does not pass.
        return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) > 230 && c != Color.WHITE;
    }

    @Test
    public void tiledMapShowsPansAndZooms() throws Exception {
        MWMap map = show(activity, new MWMap(activity, "key1", "normal"), 961094, 1945855, 10);
        assertEquals("normal", map.getTileLayer().getName());
        assertEquals(10, map.getNowLevel());
        // The value 4 at level 10 is the factor the pan check below uses to turn pixels into map
        // units.
        assertEquals(4, map.getPixelPerMeter(), 0);

        long t = SystemClock.uptimeMillis();
        // A 100 px drag to the right in two 50 px moves, 20 ms apart, all from one down time.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 100, 0));
        MapViewSDKActivity_ktnetTest.settle();
        // Dragging right by 100 px lowers the centre x by 100 * 4 = 400 units, within 8, while y
        // stays within 4.
        assertEquals(961094 - 100 * 4, map.getMapCenter()[0], 8);
        assertEquals(1945855, map.getMapCenter()[1], 4);

        Thread[] told = new Thread[1];
        // Records the thread the boundary listener is called on; the one-slot array lets the
        // lambda write it.
        map.addMapBoundaryListener((env, level) -> {
            told[0] = Thread.currentThread();
            return false;
        });
        map.zoomIn();
        // Waits for all three at once: level 11, tiles drawn at that level, and the listener
        // having been called.
        MapViewSDKActivity_ktnetTest.waitFor(() -> map.getNowLevel() == 11 && isTiled(render(map)) && told[0] != null);
        // One level in halves the value, from 4 to 2.
        assertEquals(2, map.getPixelPerMeter(), 0);
        assertEquals(Looper.getMainLooper().getThread(), told[0]); // the zoom is applied and told on the UI thread
    }

    @Test
    public void indoorTileMapShowsFloorTilesAndPois() throws Exception {
        MWMap map = new MWMap(activity, true);
        map.setMapCenter(961094, 1945855, 13);
        activity.setContentView(map);
        // The indoor map is set only after the view is attached, and the wait then requires both
        // indoor mode and a tile layer named 1022.
        map.setIndoorMap("1022", null);
        MapViewSDKActivity_ktnetTest.waitFor(() -> map.isIndoorMode() && "1022".equals(map.getTileLayer().getName()));
        // The second centring, at level 14 with the extra 1f argument, leads to the state the next
        // wait needs: three POIs on the current floor and tiles on screen.
        map.setMapCenter(961094, 1945855, 14, 1f);
        MapViewSDKActivity_ktnetTest.waitFor(() -> map.getPointLayer().getNowFloorPOI().size() == 3 && isTiled(render(map)));
        assertTrue(map.getTileLayer().getURL().endsWith("/1022/1/"));
        // The POI nearest to 961040,1945800 within 25 must be the one named Cafe B001.
        assertEquals("Cafe B001", map.getPointLayer().nearest(new com.dw.overlay.geo.Coordinate(961040, 1945800), 25).name_full);
    }

    /** The key refused after the tiles loaded (no tile layer left): centring the map returns, not hangs. */
    @Test
    public void keyRefusedAfterLoadingLeavesTheMapCentrable() throws Exception {
        MWMap map = show(activity, new MWMap(activity, "key1", "normal"), 961094, 1945855, 10);
        map.setNotConfirm();
        // Centring runs on its own daemon thread, so a hang makes the 10 s join return and the
        // assertion fail instead of blocking the run, and a stuck thread does not keep the JVM
        // alive.
        Thread centring = new Thread(() -> map.setMapCenter(961000, 1945800, 10));
        centring.setDaemon(true);
        centring.start();
        centring.join(10000);
        assertFalse("centring hangs", centring.isAlive());
    }

    @Test
    public void refusedKeyLocksTheMap() throws Exception {
        // An empty key is given to the map.
        MWMap map = new MWMap(activity, "", "normal");
        // Settles, sleeps 500 ms for background work, and settles again so anything that work
        // posted runs before the checks.
        MapViewSDKActivity_ktnetTest.settle();
        Thread.sleep(500);
        MapViewSDKActivity_ktnetTest.settle();
        assertEquals(null, map.getTileLayer());
        assertFalse(map.isConfirm);
    }
}
