/*
 * Lets the database worker pull buffered raw scans and push query results or errors back to the
 * manager.
 */
package com.jalledex.beacon.scan;

import android.content.ContentValues;

import java.util.ArrayList;

public interface ListenerDBControl {
    public void onDeviceScanned(ArrayList<ContentValues> mArray);
    public void onDeviceScanError(Exception e);
    public ArrayList<ItemDevice> getScannedDevice();
}
