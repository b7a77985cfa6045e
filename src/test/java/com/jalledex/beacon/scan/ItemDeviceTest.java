/*
 * Parses advertising records through ItemDevice. The full record from BeaconScanManagerTest gives
 * every beacon field in the info values, plus RSSI and distance in the scan values. A record with
 * only manufacturer data keeps the defaults, and a cut-short iBeacon record gives no info values
 * at all.
 */
package com.jalledex.beacon.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDeviceTest {
    /**
     * One fixed address for every case; it comes back as MAC_ADDRESS.
     */
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    @Test
    public void advertisingRecordGivesBeaconFields() {
        byte[] record = BeaconScanManagerTest.record(258, 7, "BCN");
        ItemDevice item = new ItemDevice(device, -79, record);
        ContentValues info = item.getInfoContentValues();
        assertEquals("00:11:22:33:44:55", info.getAsString("MAC_ADDRESS"));
        assertEquals(BeaconScanManagerTest.UUID, info.getAsString("UUID"));
        assertEquals(0x4C, (int) info.getAsInteger("COMPANY_ID"));
        // Written as the bytes 1 and 2, the major reads back as 1 * 256 + 2 = 258.
        assertEquals(258, (int) info.getAsInteger("MAJOR"));
        assertEquals(7, (int) info.getAsInteger("MINOR"));
        assertEquals(-59, (int) info.getAsInteger("RSSIAt1M"));
        assertEquals("BU200", info.getAsString("SERVICE_DATA_MODEL"));
        assertEquals("PROD1", info.getAsString("SERVICE_DATA_PRODUCT"));
        assertEquals(-12, (int) info.getAsInteger("TX_POWER_LEVEL"));
        assertEquals(10000, (int) info.getAsInteger("ADVERTISING_PERIOD"));
        assertEquals(0x55, (int) info.getAsInteger("SERVICE_DATA_BATTERY"));
        assertEquals(1, (int) info.getAsInteger("DEVICE_STATUS"));
        assertEquals("BCN", info.getAsString("NAME"));
        assertArrayEquals(record, info.getAsByteArray("SCAN_RECORD"));
        // The argument is the reference power -59; a reading of -79, 20 dB below it, gives a
        // distance of 10.
        ContentValues scan = item.getScanContentValues(-59);
        assertEquals(-79, (int) scan.getAsInteger("RSSI_POWER"));
        assertEquals(10f, scan.getAsFloat("DISTANCE"), 0.01f);
    }

    @Test
    public void recordsWithoutIBeaconDataKeepDefaultsOrAreRejected() {
        // byte-swapped Apple id: manufacturer data only, no beacon fields
        ContentValues alt = new ItemDevice(device, -70, new byte[] {0x05, (byte) 0xFF, 0x00, 0x4C, 0x01, 0x02}).getInfoContentValues();
        assertEquals(0x4C, (int) alt.getAsInteger("COMPANY_ID"));
        // With no beacon fields, MAJOR keeps -1 and neither UUID nor a name is set.
        assertEquals(-1, (int) alt.getAsInteger("MAJOR"));
        assertFalse(alt.containsKey("UUID"));
        assertNull(alt.get("NAME"));
        // an iBeacon header whose payload is cut short
        assertNull(new ItemDevice(device, -70, new byte[] {0x06, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x01}).getInfoContentValues());
        // An empty record still yields scan values; with reference power 0, DISTANCE comes out -1.
        assertEquals(-1, (int) new ItemDevice(device, -70, new byte[0]).getScanContentValues(0).getAsInteger("DISTANCE"));
    }
}
