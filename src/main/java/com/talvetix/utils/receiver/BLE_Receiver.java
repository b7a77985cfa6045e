/*
 * Turns Bluetooth adapter state broadcasts into calls on one BluetoothStateChanged listener, which
 * is set through setOnBluetoothStateChanged. onReceive acts only on ACTION_STATE_CHANGED: it reads
 * the new state and calls stateOn or stateOff. If no listener has been set, the broadcast is
 * dropped.
 */
package com.talvetix.utils.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 블루투스 상태 값을 받는 리시버
 */
public class BLE_Receiver extends BroadcastReceiver {
    private static final String TAG = "BLE_Receiver";

    /**
     * 리시버 상태별 함수 핸들함수
     */
    public interface BluetoothStateChanged {
        // 켜짐, 꺼짐
        void stateOn();
        void stateOff();
    }

    private BluetoothStateChanged mBluetoothStateChanged;

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // If the intent has no EXTRA_STATE, the default STATE_OFF is used, so that
                // broadcast is reported through stateOff.
                final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                // Transitional states such as STATE_TURNING_ON and STATE_TURNING_OFF match neither
                // case, so they produce no callback.
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        if(mBluetoothStateChanged != null){
                            mBluetoothStateChanged.stateOn();
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if(mBluetoothStateChanged != null){
                            mBluetoothStateChanged.stateOff();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops all callbacks.
     */
    public void setOnBluetoothStateChanged(BluetoothStateChanged mBluetoothStateChanged) {
        this.mBluetoothStateChanged = mBluetoothStateChanged;
    }
}
