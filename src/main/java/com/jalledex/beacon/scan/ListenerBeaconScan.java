/*
 * Receives scan results on the handler's thread; returning true from onBeaconScanned stops
 * scanning.
 */
package com.jalledex.beacon.scan;

import android.content.ContentValues;

import java.util.ArrayList;

public interface ListenerBeaconScan {
    
    public boolean onBeaconScanned(ArrayList<ContentValues> mArray);
    public void onBeaconScanError(Exception e);
    
}
