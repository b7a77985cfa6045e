/*
 * Wraps a receiver for Bluetooth state broadcasts that is active from construction until
 * unregister(). It passes each ACTION_STATE_CHANGED to the listener as the raw state and an on
 * flag.
 */
package com.jalledex.beacon.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers itself for Bluetooth state changes on construction and tells the listener whether
 * Bluetooth is on, until unregister().
 */
public class BeaconBluetoothStateReceiver extends BroadcastReceiver {

    private Context mContext = null;
    private ListenerBluetoothState listener = null;
    private int nRequestNum = 0;

    public BeaconBluetoothStateReceiver(Context context, ListenerBluetoothState listener, int nRequestNum) {
        this.mContext = context;
        this.listener = listener;
        this.nRequestNum = nRequestNum;
        // Registration happens here, so onReceive can run as soon as the object exists; only
        // unregister() stops it.
        mContext.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregister() {
        try {
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            MyLogger.print(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as STATE_OFF; TURNING_ON and TURNING_OFF also arrive, with the
        // flag false.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        MyLogger.printLog(null, "[BeaconBluetoothStateReceiver][onReceive] RequestNum[" + nRequestNum + "] state[" + state + "]");
        listener.onBluetoothStateChanged(state, state == BluetoothAdapter.STATE_ON);
    }
}
