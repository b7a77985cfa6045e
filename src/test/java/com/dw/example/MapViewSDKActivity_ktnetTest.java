/*
 * Drives the example activity under Robolectric with native graphics on a 360×640 dp xxhdpi screen
 * against StandInServer. Each test checks one feature: building 1022's indoor map with floors,
 * shops and POIs, markers and info windows, measuring, shapes, map events, long press, POI taps,
 * GPS centring and snapping a tapped marker onto a link. The helpers run the main looper between
 * steps, pick menu items by title and draw the map into a bitmap. They also turn map coordinates
 * into view pixels for taps and pixel checks.
 */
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
import org.robolectric.shadows.ShadowToast;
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
        // The activity keeps its map in a static, so this clears it before setup and the test does
        // not start with the previous test's map.
        MapViewSDKActivity_ktnet.map = null;
        activity = Robolectric.buildActivity(MapViewSDKActivity_ktnet.class).setup().get();
        map = MapViewSDKActivity_ktnet.map;
        // Setup counts as done only when the network layer exists, the first draw has happened,
        // the scale's minimum level is at least 11 and no download is running.
        waitFor(() -> map.getShapeLayer("time_network") != null && map.isInitDraw() && map.getNowScale().minLevel >= 11 && !map.getDownloadManager().isDown);
        // Every test starts from this centre at level 13.
        map.setMapCenter(961094, 1945855, 13);
        settle();
    }

    /**
     * Up to 200 rounds, each running pending main-looper tasks and then sleeping 50 ms so work on
     * other threads can advance, about 10 s in all. If the condition is still false, the assertion
     * fails with "timed out".
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * A fixed six rounds of idling plus a 30 ms sleep, about 180 ms, for work that has no
     * condition to wait on.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /**
     * Lets the activity fill a fresh RoboMenu and selects every item whose title equals the given
     * text. It then renders so new overlays get laid out; a title with no match selects nothing.
     */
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
        // Same size as the map view, so pixels from screen() index the bitmap directly.
        Bitmap bmp = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bmp));
        settle();
        return bmp;
    }

    /**
     * Converts map coordinates to view pixels through the map's screen helper; tap and getPixel
     * take these pixels.
     */
    private float[] screen(double x, double y) {
        Coordinate c = map.getScreenCoordUtil().getMapToScr(new Coordinate(x, y), true);
        return new float[] {(float) c.getX(), (float) c.getY()};
    }

    private void tap(float[] p) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at one point, 50 ms apart with no movement.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        settle();
    }

    /** Equal colours within the 565 bitmap's rounding. */
    static void assertNear(int expected, int actual) {
        // The largest channel difference must be at most 8: expected (255, 200, 120) against (250,
        // 206, 118) differs by 6 and passes. Alpha is not compared.
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(actual), d <= 8);
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        texts(map, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        // A hidden view drops its whole subtree, so only text that is visible is collected, in
        // depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void indoorVectorMapShowsFloorsShopsAndPois() throws Exception {
        assertTrue(map.isIndoorVectorMode());
        assertEquals(2, map.getShapeLayer("DAWUL_bg_expansion_shop_a1").size());
        // Screen point on a shop polygon; the rendered pixel there must match the shop fill
        // colour.
        float[] shop = screen(961012, 1945838);
        int pixel = render().getPixel((int) shop[0], (int) shop[1]);
        assertNear(Color.rgb(255, 200, 120), pixel);
        // The POI map must hold keys -1 and 1 together.
        assertTrue(map.getPointLayer().getAllPOI().keySet().containsAll(java.util.Arrays.asList(-1f, 1f)));
        POI noodles = map.getPointLayer().getNowFloorPOI().get(0);
        // The POI's full name is the failure message.
        assertTrue(noodles.name_full, noodles.isDrawedText);

        // Same centre and level with the extra argument 1f. Afterwards the shop layer holds four
        // features, and the activity's selected POIs are exactly these two, in this order.
        map.setMapCenter(961094, 1945855, 13, 1f);
        settle();
        assertEquals(4, map.getShapeLayer("DAWUL_bg_expansion_shop_a1").size());
        List<String> names = new ArrayList<>();
        for (POI p : activity.getSelectedPoi()) names.add(p.name_full);
        assertEquals(java.util.Arrays.asList("Cafe B001", "Flower Shop B002"), names);
    }
    @Test
    public void recreatedExampleShowsTheSameMapAgain() throws Exception {
        android.view.ViewParent before = map.getParent();
        activity.recreate();
        settle();
        // The static map survives recreate: same instance, now under a different parent and
        // attached to the new window.
        assertTrue(map == MapViewSDKActivity_ktnet.map && map.getParent() != null && map.getParent() != before);
        assertTrue(map.isAttachedToWindow());
        // The recreated activity is reached through the context of the map's new parent, since the
        // test's activity field still holds the old one.
        MapViewSDKActivity_ktnet recreated = (MapViewSDKActivity_ktnet) ((View) map.getParent()).getContext();
        tap(screen(961091, 1945800)); // the new activity snaps its marker onto the link
        // The tap is at y 1945800 but x 961091, off the link; the marker must end within 0.5 of y
        // 1945800.
        assertEquals(1945800, recreated.mk.getCoord().getY(), 0.5);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void landscapeMapDrawsPoisNearItsSideEdges() throws Exception {
        // Angle 0 removes rotation, so the x offset below shifts the point straight across the
        // screen.
        map.setAngle(0f, false);
        // Centre x is the point's x plus (width/2 − 150) × getPixelPerMeter, which puts 961144,
        // 1945905 near the left edge; the next assertion requires it under 200 px.
        map.setMapCenter(961144 + (map.getWidth() / 2 - 150) * map.getPixelPerMeter(), 1945905, 13, -1f);
        render();
        assertTrue(screen(961144, 1945905)[0] < 200);
        POI book = null;
        for (POI p : map.getPointLayer().getNowFloorPOI()) if (p.name_full.equals("Book Shop A110")) book = p;
        // The POI near the side edge must still have its symbol drawn; without a POI of that name,
        // book stays null and the test fails.
        assertTrue(book.isDrawedSymbol);
    }

    @Test
    public void markerTooltipInfoWindowAndOverlayLinking() throws Exception {
        // Each menu step adds an overlay, whose label must then be among the visible texts.
        menu("마커");
        assertTrue(texts().contains("시작"));
        menu("툴팁");
        assertTrue(texts().toString(), texts().contains("첫줄\r\n 두번째 줄.\r\n 세번째 줄 \r\n 네번째 줄"));
        menu("인포박스");
        assertTrue(texts().contains("인포 박스 테스트"));

        menu("오버레이연결");
        Marker marker = null;
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof com.dw.overlay.view.MarkerView) {
                View v = map.getChildAt(i);
                long t = SystemClock.uptimeMillis();
                // Sends a DOWN at (1, 1), in its own coordinates, to the first MarkerView found,
                // then stops searching.
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                break;
            }
        }
        render();
        List<String> shown = texts();
        // The != works as exclusive or: exactly one of the two texts, the longer or the shorter,
        // must be visible after the touch.
        assertTrue(shown.toString(), shown.contains("시작 아이콘 입니다\r\n 길이테스트. \r\n 세줄 테스트") != shown.contains("시작 아이콘 입니다\r\n 길이테스트."));
    }

    @Test
    public void distanceAndAreaMeasuring() throws Exception {
        menu("거리재기");
        // The points are 30 apart in x and 40 in y, so the label must read 50 m.
        tap(screen(961000, 1945800));
        tap(screen(961030, 1945840));
        Bitmap bmp = render();
        assertTrue(texts().toString(), texts().contains("50 m"));
        // One fifth along the line, offset (6, 8), where the drawn line must be strongly red.
        float[] onLine = screen(961006, 1945808);
        int l = bmp.getPixel((int) onLine[0], (int) onLine[1]);
        assertTrue(Integer.toHexString(l), Color.red(l) > Color.green(l) + 100);

        menu("면적재기");
        // A right triangle with legs 40 and 30: 40 × 30 / 2 = 600 ㎡.
        tap(screen(961000, 1945800));
        tap(screen(961040, 1945800));
        tap(screen(961040, 1945830));
        bmp = render();
        assertTrue(texts().toString(), texts().contains("600 ㎡"));
        // A point inside the triangle, where the fill must be reddish.
        float[] inside = screen(961012, 1945803);
        int c = bmp.getPixel((int) inside[0], (int) inside[1]);
        assertTrue(Integer.toHexString(c), Color.red(c) > Color.green(c) + 100);
    }

    @Test
    public void shapesAreDrawn() throws Exception {
        menu("공간객체");
        Bitmap bmp = render();
        // 60 map units below the activity's centre in y, where the drawn circle must be reddish.
        float[] circle = screen(activity.centerX, activity.centerY - 60);
        int c = bmp.getPixel((int) circle[0], (int) circle[1]);
        assertTrue(Integer.toHexString(c), Color.red(c) > Color.green(c) + 20);
        // At this other centre and level 11, the pixel at the screen centre must have red and blue
        // both above green by 20.
        map.setMapCenter(198448, 448138, 11, -1f);
        bmp = render();
        int e = bmp.getPixel(map.getWidth() / 2, map.getHeight() / 2);
        assertTrue(Integer.toHexString(e), Color.red(e) > Color.green(e) + 20 && Color.blue(e) > Color.green(e) + 20);
    }

    @Test
    public void mapEventsOnAndOff() throws Exception {
        List<String> boundaries = new ArrayList<>();
        menu("맵이벤트");
        // Reads the private listener list by reflection; the events item must add exactly one
        // long-touch listener.
        assertEquals(1, countListeners());
        map.addMapBoundaryListener((env, level) -> boundaries.add(env.toString()));
        map.setMapCenter(961100, 1945860, 13, -1f);
        // Checked right after setMapCenter with no settling, so boundary listeners run during that
        // call.
        assertFalse(boundaries.isEmpty());
        menu("맵이벤트제거");
        // The removal item must empty the list again.
        assertEquals(0, countListeners());
    }

    @Test
    public void longPressReportsThePressedMapPoint() throws Exception {
        menu("맵이벤트");
        float[] p = screen(961050, 1945900);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Sent through the decor view, so the map's offset in the window is added to its view
        // coordinates.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0] + at[0], p[1] + at[1], 0));
        // Only a DOWN is sent; advancing the main looper by 1100 ms lets the long press fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // Strips the toast's fixed prefix and splits at ", y=" to read back map x and y, each of
        // which must be within 1 of the pressed point.
        String[] xy = ShadowToast.getTextOfLatestToast().replace("지도 뷰 롱터치, x=", "").split(", y=");
        assertEquals(961050, Double.parseDouble(xy[0]), 1);
        assertEquals(1945900, Double.parseDouble(xy[1]), 1);
    }

    @Test
    public void tapOnADrawnPoiHandsItToTheExample() throws Exception {
        render();
        List<POI> pois = map.getPointLayer().getNowFloorPOI();
        // Two POIs are on the current floor, and each must have its symbol drawn before it is
        // tapped.
        assertEquals(2, pois.size());
        for (POI poi : pois) {
            assertTrue(poi.name_full, poi.isDrawedSymbol);
            tap(screen(poi.coord.getX(), poi.coord.getY()));
            // A tap on a POI puts the marker on the POI's coordinate, within 0.01.
            assertEquals(poi.name_full, poi.coord.getX(), activity.mk.getCoord().getX(), 0.01);
            assertEquals(poi.name_full, poi.coord.getY(), activity.mk.getCoord().getY(), 0.01);
        }
        // Away from any POI, the marker snaps onto the link instead.
        tap(screen(961091, 1945800));
        assertEquals(1945800, activity.mk.getCoord().getY(), 0.5);
    }

    private int countListeners() throws Exception {
        // Reads a private Vector field by name, so renaming it in MWMap breaks this helper.
        java.lang.reflect.Field f = MWMap.class.getDeclaredField("longTouchEventListeners");
        f.setAccessible(true);
        return ((java.util.Vector<?>) f.get(map)).size();
    }

    @Test
    public void gpsPositionIsConvertedAndCentred() throws Exception {
        menu("현위치");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(127.0585);
        fix.setLatitude(37.5116);
        fix.setTime(System.currentTimeMillis());
        // Feeds a GPS fix through the shadow LocationManager; the settle after it lets the
        // activity handle the fix.
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
        // The expected centre is the same longitude and latitude converted by Projection from
        // source type (1, 0) to destination type (1, 7).
        Projection p = new Projection();
        p.SetSrcType(1, 0);
        p.SetDstType(1, 7);
        Coordinate expected = p.Conv(new Coordinate(127.0585, 37.5116));
        assertEquals(expected.getX(), map.getMapCenter()[0], 0.01);
        assertEquals(expected.getY(), map.getMapCenter()[1], 0.01);
        // After centring, getPixelPerMeter must equal the current scale's ratio for the current
        // level.
        assertEquals(map.getNowScale().getScaleRatio(map.getNowLevel()), map.getPixelPerMeter(), 1e-9);
    }

    @Test
    public void tapSnapsTheMarkerOntoTheNearestLink() throws Exception {
        // Tapped 3 units off the link in y; the marker keeps x 961050 and is pulled to y 1945855.
        tap(screen(961050, 1945858));
        render();
        assertTrue(texts().contains("시작"));
        assertEquals(961050, activity.mk.getCoord().getX(), 0.5);
        assertEquals(1945855, activity.mk.getCoord().getY(), 0.5);
        // Here the nearest link point lies 3 units away in x, so x moves to 961094 and y stays at
        // 1945800.
        tap(screen(961091, 1945800));
        assertEquals(961094, activity.mk.getCoord().getX(), 0.5);
        assertEquals(1945800, activity.mk.getCoord().getY(), 0.5);
    }
}
