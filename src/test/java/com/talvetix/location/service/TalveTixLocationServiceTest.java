/*
 * Tests TalveTixLocationService through its AIDL binder: a registered IGpsCallback appends each
 * call as a short string to calls, and each test compares that sequence. The fix helper advances
 * the main looper 600 ms, delivers a GPS location through the shadow LocationManager, then idles
 * so the service's callbacks run. Stamps A and B overlap, so one point can be inside both, while C
 * is never reached. The tests cover the order of position and proximity reports, one alert per
 * entry, no calls after unregistering, listener removal on destroy, and the toast shown when no
 * provider is on.
 */
package com.talvetix.location.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalveTixLocationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * The position line records only the latitude as Java prints the double, so 37.5700 shows as
     * 37.57 and 37.5660 as 37.566.
     */
    private final IGpsCallback callback = new IGpsCallback.Stub() {
        @Override
        public void proximityAlertIn(int index, String name) {
            calls.add("in " + index + " " + name);
        }

        @Override
        public void proximityAlertInMulti(List<GpsPair> multi) {
            StringBuilder names = new StringBuilder("multi");
            // Names are appended in the order of the list the service passes.
            for (GpsPair pair : multi) names.append(' ').append(pair.getStampName());
            calls.add(names.toString());
        }

        @Override
        public void positionChanged(double latitude, double longitude) {
            calls.add("at " + latitude);
        }

        @Override
        public void proximityAlertNone() {
            calls.add("none");
        }
    };
    private ShadowLocationManager locations;
    private ServiceController<TalveTixLocationService> controller;
    private ITalveTixLocationService service;

    @Before
    public void setUp() throws Exception {
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        controller = Robolectric.buildService(TalveTixLocationService.class).create();
        // onBind returns the service's binder in the same process, so asInterface hands back the
        // service object and calls run directly on it.
        service = ITalveTixLocationService.Stub.asInterface(
                controller.get().onBind(new Intent(context, TalveTixLocationService.class)));
    }

    /** Stamps A and B are 56 m apart with 40 m ranges; C is far away. */
    private void register() throws Exception {
        service.registerCallback(callback);
        service.registGpsList(context.getPackageName(), Arrays.asList(
                new GpsPair(1, "A", 37.5660, 126.9780, 40),
                new GpsPair(2, "B", 37.5665, 126.9780, 40),
                new GpsPair(3, "C", 37.6000, 126.9000, 40)));
        // Idling runs whatever the registration posted to the main looper before the first fix
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double latitude) {
        // fixes come 600 ms apart, past the service's 500 ms interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(latitude);
        location.setLongitude(126.9780);
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boundClientGetsPositionThenProximityPerFix() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        register();
        fix(37.5659);
        fix(37.56625);
        fix(37.5700);
        // One degree of latitude is about 111 km. 37.5659 is 11 m from A and 67 m from B, giving
        // in 1 A. 37.56625 is 28 m from both, giving multi A B. 37.57 is 389 m from B, giving
        // none.
        assertEquals(Arrays.asList("at 37.5659", "in 1 A", "at 37.56625", "multi A B", "at 37.57", "none"), calls);
    }

    @Test
    public void singleStampAlertsOnceUntilItIsLeftAndNothingAfterUnregister() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        register();
        fix(37.5659);
        fix(37.5660);
        fix(37.5700);
        fix(37.5660);
        service.unregisterCallback();
        fix(37.5700);
        // The second fix at A adds only a position, with no new alert. Leaving gives none, and
        // coming back alerts A again. After unregistering, the last fix adds nothing.
        assertEquals(Arrays.asList("at 37.5659", "in 1 A", "at 37.566", "at 37.57", "none", "at 37.566", "in 1 A"), calls);
        controller.destroy();
        // Destroying the service must remove every location listener it requested.
        assertEquals(0, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void noProviderShowsToastAndRequestsNoUpdates() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        register();
        // With GPS, network and passive providers all off, registering shows this toast and
        // requests no updates.
        assertEquals("GPS이용불가능, GPS설정을 확인하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, locations.getLocationUpdateListeners().size());
    }
}
