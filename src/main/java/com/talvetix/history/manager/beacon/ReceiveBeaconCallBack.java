/*
 * Receives each new matching beacon that BeaconMgr reports from its scan callback.
 */
package com.talvetix.history.manager.beacon;

public interface ReceiveBeaconCallBack {
    void onBecaon(Beacon beacon);
}
