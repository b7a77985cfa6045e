/*
 * Drives ScrollableView with synthetic MotionEvents over a 400 x 200 map inside a 100 x 100 view.
 * The tests check the zoom limits, the mapping from screen to map points, taps on scale objects
 * and panning. setUp fits the map, caps the zoom at 2, lays the view out and records each click as
 * text in clicks, so each test reads its outcome from that list or from toMapPoint. The map is
 * added first, and the two pins added later are addressed as ids 1 and 2.
 */
package com.talvetix.utils.widget.scrollableview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollableViewTest {
    private ScrollableView view;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        view = new ScrollableView(RuntimeEnvironment.getApplication());
        view.setMaxZoom(2f);
        // The fit zoom is 100 / 400 = 0.25, since the map's width limits it.
        view.startWithFitMode(0);
        view.addScaleObject(Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565));
        view.layout(0, 0, 100, 100);
        view.setClickListener(new ScrollableView.OnClickObjectListener() {
            @Override
            public void onClick(int id, ScrollInfo info, MotionEvent e) {
                clicks.add(id + ":" + info.getStampName());
            }

            @Override
            public void onClickMulti(ArrayList<DataObjMultiClick> data, MotionEvent e) {
                StringBuilder text = new StringBuilder("multi");
                for (DataObjMultiClick d : data) text.append(" ").append(d.getQindex()).append(":").append(d.getQinfo().getStampName());
                clicks.add(text.toString());
            }
        });
    }

    /**
     * Sends a single-pointer event at the given point.
     */
    private void touch(int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Sends a two-pointer event with pointer ids 0 and 1 at x0 and x1 on the same y.
     */
    private void touch(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0; at[1].x = x1; at[0].y = at[1].y = y;
        view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A tap is a down and an up at the same point with no move in between.
     */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void zoomStaysBetweenFitAndMaximumAndCentreStaysOnTheMap() {
        // The 400 x 200 map fits the 100 px view at 0.25, centred vertically.
        assertEquals(0.25f, view.getCurrentZoom(), 0.001f);
        // At 0.25 the map is 100 x 50 on screen, so its top sits at (100 - 50) / 2 = 25, and
        // screen (0, 25) is map (0, 0).
        assertArrayEquals(new float[]{0, 0}, view.toMapPoint(0, 25), 0.01f);
        // A zoom of 10 is clamped to the maximum of 2.
        view.setCurrentZoom(10f);
        assertEquals(2f, view.getCurrentZoom(), 0.001f);
        view.moveToCenter(300, 100);
        // moveToCenter puts the given map point at the view's centre, (50, 50).
        assertArrayEquals(new float[]{300, 100}, view.toMapPoint(50, 50), 0.01f);
        // At zoom 2 the view shows 50 x 50 map units, so the centre is held at (25, 25) or more,
        // and map (0, 0) lands on the view's corner.
        view.moveToCenter(0, 0);
        assertArrayEquals(new float[]{0, 0}, view.toMapPoint(0, 0), 0.01f);
        // A zoom of 0 is raised to the fit zoom of 0.25.
        view.setCurrentZoom(0f);
        assertEquals(0.25f, view.getCurrentZoom(), 0.001f);
    }

    @Test
    public void tapReportsTheClickableVisibleObjectsUnderIt() {
        Bitmap pin = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.addScaleObject(pin, 290, 80, false);
        view.setClickable(1, true);
        view.setStampName(1, "spot");
        // Only the stamp name appears in the click report; the tag does not.
        view.setTag(1, "Spot title");
        view.addScaleObject(pin, 290, 80, false);
        view.setClickable(2, true);
        // Pin 2 lies on top of pin 1 but is hidden, so the first tap reports only pin 1.
        view.setVisible(2, false);
        view.setStampName(2, "Balloon_spot");
        view.setCurrentZoom(2f);
        view.moveToCenter(300, 100);
        // The pin keeps its size and stands with its bottom centre on (300, 100): screen 40..60 x 30..50.
        tap(50, 45);
        // A tap that hits no pin reports id -1 with an info whose stamp name is null.
        tap(10, 10);
        view.setVisible(2, true);
        // Once both pins are visible, one tap reports both through onClickMulti, pin 2 before pin
        // 1.
        tap(50, 45);
        assertEquals("[1:spot, -1:null, multi 2:Balloon_spot 1:spot]", clicks.toString());
    }

    @Test
    public void dragPansTheMapWithoutATap() {
        view.setCurrentZoom(2f);
        view.moveToCenter(300, 100);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 30, 50);
        touch(MotionEvent.ACTION_UP, 30, 50);
        // Dragging 20 px left at zoom 2 moves the centre 20 / 2 = 10 map units right, from 300 to
        // 310.
        assertArrayEquals(new float[]{310, 100}, view.toMapPoint(50, 50), 0.01f);
        // A drag reports no click.
        assertEquals(0, clicks.size());
        // A new ScrollInfo has a null stamp name, which matches the "-1:null" seen for a missed
        // tap.
        assertNull(new ScrollInfo().getStampName());
    }

    @Test
    public void liftingTheFirstOfTwoFingersDoesNotMoveTheMap() {
        view.setCurrentZoom(2f);
        view.moveToCenter(300, 100);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The second finger's pointer index of 1 is packed into the action through
        // ACTION_POINTER_INDEX_SHIFT.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 80, 50);
        touch(MotionEvent.ACTION_MOVE, 50, 80, 50);
        // No index bits means pointer 0, the first finger, is lifted, leaving the finger at x 80.
        touch(MotionEvent.ACTION_POINTER_UP, 50, 80, 50);
        touch(MotionEvent.ACTION_MOVE, 80, 50);
        // The move at 80 must not be taken as a 30 px drag from where the lifted finger was, so
        // the centre stays at (300, 100).
        assertArrayEquals(new float[]{300, 100}, view.toMapPoint(50, 50), 0.01f);
    }
}
