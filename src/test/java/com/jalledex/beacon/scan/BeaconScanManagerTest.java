/*
 * Drives BeaconScanManager end to end under Robolectric with BLE declared, Bluetooth on and an
 * ANDROID_ID set. Advertisements are fed straight into the LE callback the manager registered. The
 * main looper is idled until the listener reports a list or an error. The tests check the values
 * reported for each of the three get methods, the rows left in the database file, and that
 * switching Bluetooth off, a disabled adapter, a missing BLE feature and an unopenable database
 * are each reported.
 */
package com.jalledex.beacon.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.jalledex.beacon.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanManagerTest {
    public static final String UUID = "2ACA4240-13EE-11E4-9416-0002A5D5C51B";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Every list the listener received, in order, including empty or null ones, which awaitScan
     * skips.
     */
    private final ArrayList<ArrayList<ContentValues>> scans = new ArrayList<>();
    /**
     * Errors passed to onBeaconScanError; the failure tests expect exactly one.
     */
    private final ArrayList<Exception> errors = new ArrayList<>();
    /**
     * Shadow of the system adapter, used to switch Bluetooth and to reach the manager's LE
     * callback.
     */
    private ShadowBluetoothAdapter adapter;

    private final ListenerBeaconScan listener = new ListenerBeaconScan() {
        @Override
        public boolean onBeaconScanned(ArrayList<ContentValues> list) {
            scans.add(list);
            return false;
        }

        @Override
        public void onBeaconScanError(Exception e) {
            errors.add(e);
        }
    };

    /** Flags, iBeacon manufacturer data, service data (model BU200, product, tx, period, battery, status), name. */
    public static byte[] record(int major, int minor, String name) {
        // The UUID's 32 hex digits, with the dashes removed, become its 16 bytes.
        byte[] uuid = Util.getHexToByteArray(UUID.replace("-", ""));
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        // Major and minor are written high byte first, so 258 becomes 1 then 2.
        byte[] tail = {(byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, (byte) 0xC5,
                0x0E, 0x16, 0x0F, 0x18, 0x01, 'P', 'R', 'O', 'D', '1', (byte) 0xF4, 0x10, 0x27, 0x55, 0x01,
                (byte) (name.length() + 1), 0x09};
        // The record is 9 head bytes, 16 UUID bytes, 22 tail bytes and the name: 50 bytes for BCN.
        byte[] out = new byte[head.length + 16 + tail.length + name.length()];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(uuid, 0, out, head.length, 16);
        System.arraycopy(tail, 0, out, head.length + 16, tail.length);
        System.arraycopy(name.getBytes(), 0, out, head.length + 16 + tail.length, name.length());
        return out;
    }

    @Before
    public void setUp() {
        // BLE must be declared before any manager is built, since the constructor checks for it.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // a device always has an ANDROID_ID (the database key comes from it); Robolectric has none
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        adapter = shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        adapter.setEnabled(true);
    }

    private BeaconScanManager start(int method) {
        BeaconScanManager manager = new BeaconScanManager(context, listener, -100, 500, 5, null, null);
        // Selects the get method, 0 to 2 in the loop below.
        manager.setGetMethod(method, 0);
        assertTrue(manager.start());
        return manager;
    }

    private void scan(String mac, int rssi, int major, String name) {
        BluetoothAdapter real = BluetoothAdapter.getDefaultAdapter();
        // Feeds the result straight into the single legacy LE callback the manager registered,
        // with minor always 7.
        adapter.getSingleLeScanCallback().onLeScan(real.getRemoteDevice(mac), rssi, record(major, 7, name));
    }

    /** Drives the main looper until a non-empty list has arrived, or an error. */
    private ArrayList<ContentValues> awaitScan() throws InterruptedException {
        // Up to 200 rounds with a 25 ms sleep, about 5 s, stopping early if an error arrives;
        // idling the main looper runs any posted work between checks.
        for (int i = 0; i < 200 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ArrayList<ContentValues> list : scans) if (list != null && !list.isEmpty()) return list;
            Thread.sleep(25);
        }
        // Reached on timeout or error; the message includes the errors collected.
        throw new AssertionError("no scan result, errors " + errors);
    }

    @Test
    public void scanIsStoredAndReportedForEachGetMethod() throws Exception {
        // Readings -60 then -70 of one beacon: methods 0 and 2 report -65, their mean, and method
        // 1 reports -70, the last reading.
        int[] expected = {-65, -70, -65};
        for (int method = 0; method < 3; method++) {
            // Clears earlier lists so awaitScan sees only this round's result.
            scans.clear();
            BeaconScanManager manager = start(method);
            scan("00:11:22:33:44:55", -60, 258, "BCN");
            scan("00:11:22:33:44:55", -70, 258, "BCN");
            ContentValues beacon = awaitScan().get(0);
            // Each round stops its manager before the next one starts.
            manager.stop();
            assertFalse(manager.isScanning());
            assertEquals("method " + method, expected[method], (int) beacon.getAsInteger("RSSI_POWER"));
            assertEquals(UUID, beacon.getAsString("UUID"));
            assertEquals(258, (int) beacon.getAsInteger("MAJOR"));
            assertEquals(-59, (int) beacon.getAsInteger("RSSIAt1M"));
            assertEquals(0x55, (int) beacon.getAsInteger("SERVICE_DATA_BATTERY"));
            assertEquals("BCN", beacon.getAsString("NAME"));
        }
        // After three rounds of two readings each, the shared database file holds one row in
        // BEACON_INFO and two in BEACON_SCAN.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("BeaconCollect.sqlite").getPath(), null, 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "BEACON_INFO"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "BEACON_SCAN"));
        db.close();
    }

    @Test
    public void bluetoothTurnedOffReachesScanError() {
        BeaconScanManager manager = start(0);
        // Only the broadcast announces STATE_OFF; the shadow adapter's state is left as it was,
        // yet the manager reports one error and stops scanning.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Idling delivers the broadcast to the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
        assertFalse(manager.isScanning());
    }

    @Test
    public void startRefusesWithoutBluetoothAndConstructorWithoutBle() {
        // With the adapter disabled, the two-argument constructor still succeeds but start returns
        // false.
        adapter.setEnabled(false);
        BeaconScanManager manager = new BeaconScanManager(context, listener);
        assertFalse(manager.start());
        assertFalse(manager.isScanning());
        // Removing the BLE feature makes the constructor itself throw IllegalStateException, with
        // a message.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        try {
            new BeaconScanManager(context, listener);
            throw new AssertionError("no BLE feature accepted");
        } catch (IllegalStateException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    @Test
    public void databaseFailureReachesScanError() throws Exception {
        // a directory where the database file belongs cannot be opened, nor deleted
        assertTrue(new java.io.File(context.getDatabasePath("BeaconCollect.sqlite"), "x").mkdirs());
        // start still returns true; the database failure shows up only later, as an error.
        BeaconScanManager manager = start(0);
        // The same polling as awaitScan, about 5 s at most, waiting for the error instead of a
        // list.
        for (int i = 0; i < 200 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, errors.size());
        assertFalse(manager.isScanning());
    }
}
