package com.dw.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dw.layer.POI;
import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.view.Marker;
import com.dw.projection.Projection;
import com.dw.view.MWMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The example activity's jobs, on the stand-in map server (indoor vector map "1022"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewSDKActivity_ktnetTest {
    private MapViewSDKActivity_ktnet activity;
    private MWMap map;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        MapViewSDKActivity_ktnet.map = null;
        activity = Robolectric.buildActivity(MapViewSDKActivity_ktnet.class).setup().get();
        map = MapViewSDKActivity_ktnet.map;
        waitFor(() -> map.getShapeLayer("time_network") != null && map.isInitDraw());
        map.setMapCenter(961094, 1945855, 13, -1f);
        settle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private void menu(String title) throws InterruptedException {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
        }
        render();
    }

    /** The map drawn as on screen (the overlays lay out their views while drawing). */
    private Bitmap render() throws InterruptedException {
        settle();
        Bitmap bmp = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bmp));
        settle();
        return bmp;
    }

    private float[] screen(double x, double y) {
        Coordinate c = map.getScreenCoordUtil().getMapToScr(new Coordinate(x, y), true);
        return new float[] {(float) c.getX(), (float) c.getY()};
    }

    private void tap(float[] p) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        settle();
    }

    /** Equal colours within the 565 bitmap's rounding. */
    static void assertNear(int expected, int actual) {
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(actual), d <= 8);
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
            if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE)
                for (int j = 0; j < ((android.view.ViewGroup) v).getChildCount(); j++)
                    if (((android.view.ViewGroup) v).getChildAt(j) instanceof TextView) out.add(((TextView) ((android.view.ViewGroup) v).getChildAt(j)).getText().toString());
        }
        return out;
    }

    @Test
    public void indoorVectorMapShowsFloorsShopsAndPois() throws Exception {
        assertTrue(map.isIndoorVectorMode());
        assertEquals(2, map.getShapeLayer("DAWUL_bg_expansion_shop_a1").size());
        float[] shop = screen(961044, 1945825);
        int pixel = render().getPixel((int) shop[0], (int) shop[1]);
        assertNear(Color.rgb(255, 200, 120), pixel);
        assertTrue(map.getPointLayer().getAllPOI().keySet().containsAll(java.util.Arrays.asList(-1f, 1f)));

        map.setMapCenter(961094, 1945855, 13, 1f);
        settle();
        assertEquals(4, map.getShapeLayer("DAWUL_bg_expansion_shop_a1").size());
        List<String> names = new ArrayList<>();
        for (POI p : activity.getSelectedPoi()) names.add(p.name_full);
        assertEquals(java.util.Arrays.asList("Cafe B001", "Flower Shop B002"), names);
    }
}
