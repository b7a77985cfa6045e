/*
 * Exercises BeaconScanSQLiteManager queries on scans inserted one at a time. Every query takes a
 * minimum RSSI and an optional array of name prefixes. The cases check the averaged, latest,
 * all-rows and moving-average lists, and deletion by age.
 */
package com.jalledex.beacon.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;

import com.jalledex.beacon.scan.BeaconScanManagerTest;
import com.jalledex.beacon.scan.ItemDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanSQLiteManagerTest {
    /**
     * Built with the application context and the id "id"; each test first initialises the tables
     * it reads.
     */
    private final BeaconScanSQLiteManager manager = new BeaconScanSQLiteManager(RuntimeEnvironment.getApplication(), "id");

    private void insert(String mac, int rssi, String name) {
        ArrayList<ItemDevice> list = new ArrayList<>();
        // Each insert is a one-device list whose advertising record carries major 1, minor 2 and
        // the given name.
        list.add(new ItemDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), rssi, BeaconScanManagerTest.record(1, 2, name)));
        assertTrue(manager.InsertScanData(list));
    }

    private static String macs(ArrayList<ContentValues> list) {
        StringBuilder out = new StringBuilder();
        // MAC and RSSI are joined with no separator, so the expected strings read like
        // 00:00:00:00:00:01-70.
        for (ContentValues values : list) out.append(values.getAsString("MAC_ADDRESS")).append(values.getAsInteger("RSSI_POWER")).append(' ');
        return out.toString().trim();
    }

    @Test
    public void namePrefixAndMinimumRssiFilterEveryMethod() {
        assertTrue(manager.InitializePastTable() && manager.InitializeScanTable());
        insert("00:00:00:00:00:01", -60, "BCN");
        insert("00:00:00:00:00:01", -80, "BCN");
        insert("00:00:00:00:00:02", -50, "XYZ");
        String[] prefix = {"BC"};
        // Prefix BC keeps only the BCN device, whose readings -60 and -80 average to -70.
        assertEquals("00:00:00:00:00:01-70", macs(manager.getAverageList(-100, prefix)));
        // The latest reading of that device is the second insert, -80.
        assertEquals("00:00:00:00:00:01-80", macs(manager.getLatestList(-100, prefix)));
        assertEquals(2, manager.getAllScanList(-100, prefix).size());
        // With no prefix and a minimum of -65, the -70 average drops out and only device 02 at -50
        // remains.
        assertEquals("00:00:00:00:00:02-50", macs(manager.getAverageList(-65, null)));
        // A minimum of -75 drops device 01's latest -80.
        assertEquals("00:00:00:00:00:02-50", macs(manager.getLatestList(-75, null)));
        // moving average: each turn stores the filtered averages and reports the earlier kept turns
        assertEquals("", macs(manager.getMovingAverageList(-65, 1, 3, null)));
        // This reports the first turn's store, which held only device 02 at -65; the BC prefix
        // passed now does not remove it.
        assertEquals("00:00:00:00:00:02-50", macs(manager.getMovingAverageList(-100, 2, 3, prefix)));
        // This reports the second turn's store, which kept device 01's -70 average under minimum
        // -100 and prefix BC.
        assertEquals("00:00:00:00:00:01-70", macs(manager.getMovingAverageList(-100, 3, 1, null)));
    }

    @Test
    public void deleteOldDataKeepsRecentScansOrClearsAll() {
        assertTrue(manager.InitializeScanTable());
        insert("00:00:00:00:00:01", -60, "BCN");
        // With 60 the row just inserted is kept; with 0 every row goes, so the average list
        // empties too.
        assertTrue(manager.DeleteOldData(60));
        assertEquals(1, manager.getAllScanList(-100, null).size());
        assertTrue(manager.DeleteOldData(0));
        assertEquals(0, manager.getAllScanList(-100, null).size());
        assertEquals(0, manager.getAverageList(-100, null).size());
    }
}
