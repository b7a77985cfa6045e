package com.talvetix.history.manager.beacon;

import android.bluetooth.BluetoothDevice;

import com.jalledex.beacon.parser.ADRecordParser;

import org.json.JSONObject;

/**
 * One iBeacon read from an LE scan record: proximity UUID, major, minor and the sender's address.
 */
public class Beacon {

    private String proximityUuid;
    private int major;
    private int minor;
    private String bluetoothAddress;

    /**
     * Returns null when the record holds no iBeacon (Apple company id, type 02) or cannot be read.
     */
    public static Beacon fromScanData(byte[] scanData, int rssi, BluetoothDevice device) {
        try {
            ADRecordParser parser = new ADRecordParser(device.getAddress());
            parser.structParser(scanData);
            JSONObject result = parser.mResultObject;
            if (!result.has("UUID") || !"02".equals(result.optString("BLE_TYPE"))) {
                return null;
            }
            Beacon beacon = new Beacon();
            beacon.proximityUuid = result.getString("UUID");
            beacon.major = result.getInt("MAJOR");
            beacon.minor = result.getInt("MINOR");
            beacon.bluetoothAddress = device.getAddress();
            return beacon;
        } catch (Exception e) {
            return null;
        }
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }
}
