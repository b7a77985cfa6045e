/*
 * Runs a Bluetooth LE scan and turns its results into periodic reports for a ListenerBeaconScan.
 * onLeScan buffers each accepted advertisement in mArray. A ThreadDBControl worker empties that
 * buffer through getScannedDevice each cycle, stores the scans in SQLite and sends back query
 * results. A Handler built in start() carries those results, any errors and a one-second restart
 * tick back to the thread that called start(). Settings changed while scanning are passed on to
 * the worker, except the MAC filter, positive-RSSI handling and continuous flag, which this class
 * applies itself; stop() tears everything down and may be called more than once.
 */
package com.jalledex.beacon.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalledex.beacon.util.BeaconBluetoothStateReceiver;
import com.jalledex.beacon.util.ListenerBluetoothState;
import com.jalledex.beacon.util.MyLogger;
import com.jalledex.beacon.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconScanManager  implements BluetoothAdapter.LeScanCallback, Handler.Callback, ListenerDBControl, ListenerBluetoothState {
    
    private static final String SDK_VERSION = "1.4";
    
    /**
     * Message codes for mHandler: results from the worker, an error to report after stopping, and
     * the one-second scan restart tick.
     */
    private static final int HANDLER_SCANNED = 100;
    private static final int HANDLER_ERROR = 200;
    private static final int HANDLER_NOT_CONTINUOUS = 300;
    
    private Context mContext = null;
    private BluetoothAdapter blueAdapter = null;
    private ThreadDBControl threadBeaconScan = null;
    private BeaconBluetoothStateReceiver bluetoothStateReceiver = null;
    private ListenerBeaconScan listenerBeaconScan = null;
    private Handler mHandler = null;
    
    /**
     * RSSI threshold passed to the worker's queries, clamped to -120..-1 by setRSSILevel.
     */
    private int nRSSILevel = -120;
    /**
     * Milliseconds the worker waits between database passes, clamped to 500..10000.
     */
    private int nSearchTime = 2000;
    /**
     * Passed each cycle to the worker's DeleteOldData, clamped to 1..10.
     */
    private int nCheckTime = 3;
    /**
     * Selects the worker's query: 0 average, 1 latest, 2 moving average using nParam, 3 all scans.
     */
    private int nGetMethod = 0;
    private int nParam = 0;
    private boolean isContinuous = true;
    /**
     * 0 keeps positive RSSI readings, 1 drops them, and any other value replaces them.
     */
    private int replacePositiveRSSI = -120;
    
    /**
     * Allowed MAC addresses held as JSON keys; null means every device is accepted.
     */
    private JSONObject jsonMacAddress = null;
    private String[] namePrefixes = null;
    
    /**
     * Filled on the scan callback thread and emptied by the worker; adding, copying and clearing
     * happen under mArrayLock.
     */
    private ArrayList<ItemDevice> mArray = null;
    private final Object mArrayLock = new Object();
    
    /**
     * Throws IllegalStateException when the device lacks BLE; the field defaults stay in effect.
     */
    public BeaconScanManager(Context context, ListenerBeaconScan listener) throws IllegalStateException {
        this.mContext = context;
        this.listenerBeaconScan = listener;
        
        Init();
    }
    
    /**
     * The setters run before Init, so each value is clamped; nothing is forwarded because no
     * worker exists yet.
     */
    public BeaconScanManager(Context context, ListenerBeaconScan listener, int nRSSI, int nSearchTime, int nCheckTime, String[] arrMacAddress, String[] arrNamePrefixes) 
            throws IllegalStateException {
        this.mContext = context;
        this.listenerBeaconScan = listener;
        
        setRSSILevel(nRSSI);
        setSearchTime(nSearchTime);
        setCheckTime(nCheckTime);
        setMacAddress(arrMacAddress);
        setNamePrefixes(arrNamePrefixes);
        
        Init();
    }
    
    private void Init() throws IllegalStateException {
        // Only feature support is checked here; whether Bluetooth is switched on is checked in
        // start().
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new IllegalStateException("Device is not supported BLE");
        }
    }
    
    public int getRSSILevel() {
        return nRSSILevel;
    }
    
    public void setRSSILevel(int level) {
        // Example: 10 becomes -1, -150 becomes -120 and -70 stays; the clamped value also reaches
        // a running worker.
        if (level > -1) nRSSILevel = -1;
        else if (level < -120) nRSSILevel = -120;
        else nRSSILevel = level;
        
        if (threadBeaconScan != null) threadBeaconScan.setRSSILevel(nRSSILevel);
    }
    
    public int getSearchTime() {
        return nSearchTime;
    }
    
    public void setSearchTime(int time) {
        // Example: 200 becomes 500 ms and 20000 becomes 10000 ms.
        if (time < 500) nSearchTime = 500;
        else if (time > 10000) nSearchTime = 10000;
        else nSearchTime = time;
        
        if (threadBeaconScan != null) threadBeaconScan.setSearchTime(nSearchTime);
    }
    
    public int getCheckTime() {
        return nCheckTime;
    }
    
    public void setCheckTime(int time) {
        if (time < 1) nCheckTime = 1;
        else if (time > 10) nCheckTime = 10;
        else nCheckTime = time;
        
        if (threadBeaconScan != null) threadBeaconScan.setCheckTime(nCheckTime);
    }
    
    /**
     * Returns the keys stored by setMacAddress, in JSONObject key order, or null when no filter is
     * set or reading fails.
     */
    public String[] getMacAddress() {
        String[] arrMacAddress = null;
        
        if (jsonMacAddress != null) {
            try {
                JSONArray jsonArray = jsonMacAddress.names();
                
                arrMacAddress = new String[jsonArray.length()];
                for (int i=0 ; i<jsonArray.length() ; i++) {
                    arrMacAddress[i] = jsonArray.getString(i);
                }
            } catch (Exception e) {
                MyLogger.print(e);
            }
        }
        
        return arrMacAddress;
    }
    
    public void setMacAddress(String[] arrMacAddress) {
        try {
            // Clearing first means a null or empty array removes the filter.
            if (jsonMacAddress != null) jsonMacAddress = null;
            
            if (arrMacAddress != null && arrMacAddress.length > 0) {
                jsonMacAddress = new JSONObject();
                
                for (String MacAddress : arrMacAddress) {
                    // Each address is stored in the form returned by Util.getMacAddress and later
                    // matched against BluetoothDevice.getAddress(); duplicates collapse into one
                    // key, and if a put throws, the keys added so far stay.
                    jsonMacAddress.put(Util.getMacAddress(MacAddress), true);
                }
            }
        } catch (Exception e) {
            MyLogger.print(e);
        }
    }
    
    public String[] getNamePrefixes() {
        return namePrefixes;
    }
    
    public void setNamePrefixes(String[] prefixes) {
        // Stored by reference and shared with the worker.
        namePrefixes = prefixes;
        if (threadBeaconScan != null) threadBeaconScan.setNamePrefixes(namePrefixes);
    }
    
    public int getGetMethod() {
        return nGetMethod;
    }
    
    public void setGetMethod(int nGetMethod, int nParam) {
        this.nGetMethod = nGetMethod;
        this.nParam = nParam;
        
        // Mode 2 forces nParam to at least 3, so (2, 1) stores 3; an unknown mode falls back to 0
        // and keeps nParam unchanged.
        switch (this.nGetMethod) {
            case 0 :
            case 1 :
            case 3 :
                break;
                
            case 2 :
                if (this.nParam < 3) this.nParam = 3;
                break;
                
            default :
                this.nGetMethod = 0;
        }
        
        if (threadBeaconScan != null) {
            threadBeaconScan.setGetMethod(this.nGetMethod);
            threadBeaconScan.setParameter(this.nParam);
        }
    }
    
    public int getParameter() {
        return nParam;
    }
    
    public boolean getContinuous() {
        return isContinuous;
    }
    
    public void setContinuous(boolean continuous) {
        // Not forwarded: the next HANDLER_NOT_CONTINUOUS tick reads it, so a change takes effect
        // within about a second.
        isContinuous = continuous;
    }
    
    // 0 keeps positive RSSI values, 1 drops them, anything else is the replacement value
    public void setPositiveRSSI(int nRSSI) {
        // Example: 5 becomes -1, -200 becomes -120 and -80 stays -80.
        if (nRSSI == 1 || nRSSI == 0) replacePositiveRSSI = nRSSI;
        else {
            if (nRSSI > -1) {
                replacePositiveRSSI = -1;
            } else if (nRSSI < -120) {
                replacePositiveRSSI = -120;
            } else {
                replacePositiveRSSI = nRSSI;
            }
        }
    }
    
    /**
     * True if the adapter is already on, or if isForce is set and enable() accepts the request;
     * any exception, such as a missing Bluetooth service, yields false.
     */
    public static boolean isEnabled(Context context, boolean isForce) {
        boolean isEnabled = false;
        
        try {
            BluetoothAdapter blueAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (blueAdapter.isEnabled()) {
                isEnabled = true;
            } else {
                if (isForce && blueAdapter.enable()) {
                    isEnabled = true;
                }
            }
        } catch (Exception e) {
            MyLogger.print(e);
        }
        
        return isEnabled;
    }
    
    /**
     * Mirror of isEnabled: true if already off, or if isForce is set and disable() accepts the
     * request.
     */
    public static boolean isDisabled(Context context, boolean isForce) {
        boolean isDisabled = false;
        
        try {
            BluetoothAdapter blueAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (!blueAdapter.isEnabled()) {
                isDisabled = true;
            } else {
                if (isForce && blueAdapter.disable()) {
                    isDisabled = true;
                }
            }
        } catch (Exception e) {
            MyLogger.print(e);
        }
        
        return isDisabled;
    }
    
    public boolean start() {
        boolean flag = false;
        
        // The do/while(false) block lets any failed step break out to the single cleanup below.
        do {
            if (!isEnabled(mContext, false)) break;
            
            // Kept in a field so stop() and the restart tick can stop and restart this scan.
            blueAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (!blueAdapter.isEnabled() || !blueAdapter.startLeScan(this)) break;
            
            // The handler binds to the calling thread's Looper, so start() needs a thread that has
            // one, and every listener callback arrives on it.
            mHandler = new Handler(this);
            // First restart tick; handleMessage reschedules it every second until stop() removes
            // it.
            mHandler.sendEmptyMessageDelayed(HANDLER_NOT_CONTINUOUS, 1000);
            
            // Created after the scan starts; onLeScan ignores callbacks while this is still null.
            mArray = new ArrayList<ItemDevice>();
            bluetoothStateReceiver = new BeaconBluetoothStateReceiver(mContext, this, nGetMethod);
            // The worker gets a snapshot of the current settings; later setter calls reach it
            // through threadBeaconScan.
            threadBeaconScan = new ThreadDBControl(mContext, this, nRSSILevel, nSearchTime, nCheckTime, namePrefixes, nGetMethod, nParam);
            threadBeaconScan.StartThread();
            
            flag = true;
        } while (false);
        
        // Undoes whatever part of start() succeeded before the failing step.
        if (!flag) stop();
        return flag;
    }
    
    public boolean isScanning() {
        // True from a successful start() until stop(), even while the worker is still setting up
        // its database.
        return (threadBeaconScan != null);
    }
    
    public void stop() {
        MyLogger.printLog(null, "[BeaconScanManager][stop]");
        
        // Teardown order: unregister the state receiver, stop the worker, stop the radio scan,
        // drop queued messages, then empty the buffer; each step is null-guarded, so repeated
        // calls do nothing.
        if (bluetoothStateReceiver != null) {
            bluetoothStateReceiver.unregister();
            bluetoothStateReceiver = null;
        }
        
        if (threadBeaconScan != null) {
            threadBeaconScan.StopThread();
            threadBeaconScan = null;
        }
        
        if (blueAdapter != null) {
            try{
                blueAdapter.stopLeScan(this);
            } catch (Exception e) {
                MyLogger.print(e);
            }
            
            blueAdapter = null;
        }
        
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_SCANNED);
            mHandler.removeMessages(HANDLER_ERROR);
            mHandler.removeMessages(HANDLER_NOT_CONTINUOUS);
            // With mHandler null, any late result or error from the worker is dropped.
            mHandler = null;
        }
        
        // Locked because onLeScan may still be adding on the scan callback thread.
        synchronized (mArrayLock) {
            if (mArray != null) {
                mArray.clear();
                mArray = null;
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice scandevice, int rssi, byte[] scanRecord) {
        MyLogger.printLog(null, "[BeaconScanManager][onLeScan] device.getAddress()[" + scandevice.getAddress() + "] rssi[" + rssi + "]");
        // Quick check without the lock; the add below checks again under mArrayLock because stop()
        // may null the buffer in between.
        if (mArray != null) {
            try {
                // With a filter set, an address not among its keys is dropped; a failing lookup is
                // logged and the device is kept.
                if (jsonMacAddress != null && jsonMacAddress.length() > 0 && !jsonMacAddress.has(scandevice.getAddress())) return;
            } catch (Exception e) {
                MyLogger.print(e);
            }
            
            // Example with replacePositiveRSSI -120: a reading of 3 is stored as -120; with 1 it
            // is dropped, and with 0 it stays 3.
            if (rssi > 0) {
                if (replacePositiveRSSI != 0) {
                    if (replacePositiveRSSI == 1) {
                        return;
                    } else {
                        rssi = replacePositiveRSSI;
                    }
                }
            }
            
            synchronized (mArrayLock) {
                if (mArray != null) mArray.add(new ItemDevice(scandevice, rssi, scanRecord));
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        
        try {
            switch (msg.what) {
                case HANDLER_SCANNED :
                    if (listenerBeaconScan != null) {
                        ArrayList<ContentValues> listScan = msg.peekData().getParcelableArrayList(getSdkVersion());
                        // A true return from the listener ends scanning.
                        if (listenerBeaconScan.onBeaconScanned(listScan)) {
                            stop();
                        }
                    }
                    break;

                case HANDLER_ERROR :
                    // Stopping comes first, so no further results are delivered after the error is
                    // reported.
                    stop();
                    
                    if (listenerBeaconScan != null) {
                        Exception error = (Exception) msg.obj;
                        listenerBeaconScan.onBeaconScanError(error);
                    }
                    break;
                    
                case HANDLER_NOT_CONTINUOUS :
                    if (mHandler != null) {
                        // Removes any duplicate tick so only one stays scheduled.
                        mHandler.removeMessages(HANDLER_NOT_CONTINUOUS);
                        
                        // in non-continuous mode the LE scan is restarted every second
                        if (!isContinuous && blueAdapter != null) {
                            blueAdapter.stopLeScan(this);
                            if (!blueAdapter.startLeScan(this)) {
                                throw new Exception("Restarting scan is failed");
                            }
                        }
                        // Also reached in continuous mode, where the tick only reschedules itself.
                        mHandler.sendEmptyMessageDelayed(HANDLER_NOT_CONTINUOUS, 1000);
                    }
                    break;
            }
            
            result = false;
        } catch (Exception e) {
            MyLogger.print(e);
            stop();
            
            if (listenerBeaconScan != null) {
                listenerBeaconScan.onBeaconScanError(e);
            }
        }
        
        return result;
    }

    @Override
    public void onDeviceScanned(ArrayList<ContentValues> mArrayScan) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(getSdkVersion(), mArrayScan);
            
            Message msg = mHandler.obtainMessage(HANDLER_SCANNED);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onDeviceScanError(Exception e) {
        MyLogger.printLog(null, "[BeaconScanManager][onDeviceScanError] error[" + e.getLocalizedMessage() + "]");
        if (mHandler != null) {
            mHandler.obtainMessage(HANDLER_ERROR, e).sendToTarget();
        }
    }

    @Override
    public ArrayList<ItemDevice> getScannedDevice() {
        ArrayList<ItemDevice> mArrayReturn = null;
        
        synchronized (mArrayLock) {
            if (mArray != null && !mArray.isEmpty()) {
                mArrayReturn = new ArrayList<ItemDevice>(mArray);
                mArray.clear();
            }
        }
        
        return mArrayReturn;
    }

    @Override
    public void onBluetoothStateChanged(int state, boolean isRewriting) {
        MyLogger.printLog(null, "[BeaconScanManager][onBluetoothStateChanged] RequestNum[" + state + "]");
        if (mHandler != null && !isRewriting) {
            mHandler.obtainMessage(HANDLER_ERROR, new IllegalAccessException("Bluetooth is disabled")).sendToTarget();
        }
    }
    
    /**
     * The returned string also serves as the Bundle key for scan results.
     */
    public static final String getSdkVersion() {
        return SDK_VERSION;
    }

}
