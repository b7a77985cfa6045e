/*
 * Callback that reports a Bluetooth state change as an int plus an enabled flag.
 */
package com.jalledex.beacon.util;

public interface ListenerBluetoothState {
    void onBluetoothStateChanged(int changedState, boolean enabled);
}
