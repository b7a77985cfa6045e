/*
 * Builds iBeacon scan records byte by byte and checks that Beacon.fromScanData reads UUID, major,
 * minor and device address from them, and returns null for an Eddystone frame or a record with a
 * changed maker byte. The iBeacon helper is public static because HistoryAct_MainTest reuses it to
 * feed scan callbacks.
 */
package com.talvetix.history.manager.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    /** An iBeacon advertisement: flags, then Apple data 02 15, UUID, major, minor, power; zero padding. */
    public static byte[] iBeacon(String uuid, int major, int minor) {
        // Only bytes 0 to 29 are written, so the rest of the 62 bytes stay zero as padding.
        byte[] record = new byte[62];
        byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        // Each pair of hex digits becomes one UUID byte at offsets 9 to 24; for the test UUID,
        // record[9] is 0x2A and record[10] is 0xCA.
        for (int i = 0; i < 16; i++) record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // Major and minor are stored big-endian: major 300 gives record[25] = 1 and record[26] =
        // 44, since 300 = 256 + 44.
        record[25] = (byte) (major >> 8); record[26] = (byte) major;
        record[27] = (byte) (minor >> 8); record[28] = (byte) minor;
        record[29] = (byte) 0xC5;
        return record;
    }

    /**
     * The fixed MAC is what readsTheIBeaconOfAScanRecord expects back from getBluetoothAddress.
     */
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:01:02:03");

    @Test
    public void readsTheIBeaconOfAScanRecord() {
        Beacon beacon = Beacon.fromScanData(iBeacon("2ACA4240-13EE-11E4-9416-0002A5D5C51B", 300, 7), -60, device);
        assertEquals("2ACA4240-13EE-11E4-9416-0002A5D5C51B", beacon.getProximityUuid());
        assertEquals(300, beacon.getMajor());
        assertEquals(7, beacon.getMinor());
        assertEquals("AA:BB:CC:01:02:03", beacon.getBluetoothAddress());
    }

    @Test
    public void otherAdvertisementsAreNoBeacon() {
        byte[] eddystone = {2, 1, 6, 3, 3, (byte) 0xAA, (byte) 0xFE, 4, 0x16, (byte) 0xAA, (byte) 0xFE, 0x10};
        assertNull(Beacon.fromScanData(eddystone, -60, device));
        byte[] otherMaker = iBeacon("2ACA4240-13EE-11E4-9416-0002A5D5C51B", 1, 1);
        // Overwrites the first byte after the 0xFF type byte, the maker code the parser checks, so
        // the otherwise valid record must be rejected.
        otherMaker[5] = 0x59;
        assertNull(Beacon.fromScanData(otherMaker, -60, device));
    }
}
