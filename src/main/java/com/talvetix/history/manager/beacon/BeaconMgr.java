/*
 * Wraps the device Bluetooth adapter to run a beacon scan. From API 18, startScan registers an LE
 * callback that parses each advertisement into a Beacon and keeps only those whose proximity UUID
 * matches and whose key has not been seen. It passes each new one to the registered callback
 * outside the lock. On older API levels it only registers a receiver that logs found devices.
 * isStart gates delivery, so scanPause and scanResume stop and restart reporting without touching
 * the radio, while stopScan unregisters and resets the seen keys. The callback must be set before
 * a matching beacon arrives.
 */
package com.talvetix.history.manager.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Scans for LE beacons and hands each beacon with TALVETIX_UUID to the callback once per major+minor
 * key, until stopScan clears the keys.
 */
public class BeaconMgr {

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private ScanSpotAlert beaconAlertView;
    private int SCAN_PERIOD = 1000 * 20;
    /**
     * Read on the scan callback thread and written by scanPause and scanResume without the lock,
     * so volatile is what makes those writes visible there.
     */
    private volatile boolean isStart = false;
    private ArrayList<Beacon> discoveredBeaconList = new ArrayList<>();
    private ReceiveBeaconCallBack receiveBeaconCallBack;
    /**
     * Static, so every BeaconMgr shares one set of seen keys. The key is major and minor as
     * decimal text, e.g. major 12, minor 3 gives "12:3". Only the key's presence is used.
     */
    public static HashMap<String, String> tmpScanSpotMap = new HashMap<>();

    private static final String TALVETIX_UUID = "2ACA4240-13EE-11E4-9416-0002A5D5C51B";

    private Context mContext;

    public BeaconMgr(Context context) {
        mContext = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Dismisses any alert still showing before replacing it, so at most one alert from this
     * manager is on screen. The new alert is not shown here.
     */
    public void createBeaconAlert(Context context) {
        if (beaconAlertView != null) {
            if (beaconAlertView.isShowing()) {
                beaconAlertView.dismiss();
            }
            beaconAlertView = null;
        }
        beaconAlertView = new ScanSpotAlert(context);
    }

    public ScanSpotAlert getBeaconAlert() {
        return beaconAlertView;
    }

    public void setReceiveBeaconCallBack(ReceiveBeaconCallBack callBack) {
        receiveBeaconCallBack = callBack;
    }

    public void init(Context context) {
        mContext = context;
        // BluetoothManager is only available from API 18, so older devices fall back to the
        // default adapter.
        if (Build.VERSION.SDK_INT >= 18) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    public void startScan() {
        isStart = true;
        discoveredBeaconList.clear();
        if (Build.VERSION.SDK_INT >= 18) {
            // stopScan must pass this same callback instance for the scan to stop.
            getBluetoothAdapter().startLeScan(leScanCallback);
        } else {
            IntentFilter Filter = new IntentFilter();
            Filter.addAction(BluetoothDevice.ACTION_FOUND);
            // A receiver registered here has to be unregistered by stopScan, and Android throws if
            // stopScan runs on this path without a prior registration.
            mContext.registerReceiver(scanReceiver, Filter);
        }

    }


    // A beacon is known once its major+minor key is in the scanned map
    private boolean duplicateCheck(Beacon beacon) {
        boolean isDuplicate = false;
        String findBeaconAddress = tmpScanSpotMap.get(beacon.getMajor() + ":" + beacon.getMinor());
        if (findBeaconAddress != null) {
            isDuplicate = true;
        }

        return isDuplicate;
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Beacon found = null;
            // Locks on the class rather than the instance because tmpScanSpotMap is static and
            // shared by every BeaconMgr.
            synchronized (BeaconMgr.class) {
                if (isStart) {
                    Beacon newBeacon = Beacon.fromScanData(scanRecord, rssi, device);

                    if (newBeacon != null) {
                        boolean isDuple = duplicateCheck(newBeacon);
                        // An empty map holds no keys, so on the first match this passes whatever
                        // isDuple says.
                        if (tmpScanSpotMap.size() == 0 || !isDuple) {
                            // The comparison is exact and case-sensitive. Keys are stored only for
                            // matching beacons, so other beacons are parsed again on every
                            // advertisement.
                            if(TALVETIX_UUID.equals(newBeacon.getProximityUuid())) {
                                String address = newBeacon.getBluetoothAddress().replace(":", "").toLowerCase(Locale.getDefault());
                                tmpScanSpotMap.put( newBeacon.getMajor() + ":" + newBeacon.getMinor(), newBeacon.getBluetoothAddress());
                                found = newBeacon;
                            }
                        }
                    }
                }
            }
            // The callback runs after the lock is released, so a slow receiver does not hold up
            // other scan results. found carries the beacon out of the locked block.
            if (found != null) {
                receiveBeaconCallBack.onBecaon(found);
            }
        }
    };

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // On this path, devices are only logged and never reach the callback.
                    Log.e("YJ", "Device name : " + device.getName());
                }
            }
        }
    };

    public boolean isStartScan() {
        return isStart;
    }

    public void stopScan() {
        if (Build.VERSION.SDK_INT >= 18) {
            getBluetoothAdapter().stopLeScan(leScanCallback);
        } else {
            mContext.unregisterReceiver(scanReceiver);
        }
        // After this, beacons seen earlier are reported again on the next scan, which onResume
        // starts afresh.
        synchronized (BeaconMgr.class) {
            // Clearing both under the lock means an onLeScan already inside the block finishes its
            // put first. Any later call sees isStart false and stores nothing.
            isStart = false;
            tmpScanSpotMap.clear();
        }
    }

    public boolean isBLE() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Only the flag changes: the radio keeps scanning and seen keys are kept, so beacons seen
     * before the pause stay suppressed after scanResume.
     */
    public void scanPause() {
        isStart = false;
    }

    public void scanResume() {
        isStart = true;
    }

    public BluetoothAdapter getBluetoothAdapter(){
        return bluetoothAdapter;
    }

}
