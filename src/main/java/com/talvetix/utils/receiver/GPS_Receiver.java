/*
 * Turns location provider change broadcasts into calls on one LocationstateChanged listener, which
 * is set through setOnLocationstateChanged. On each PROVIDERS_CHANGED_ACTION, onReceive asks
 * LocationManager whether the GPS provider is enabled now and calls stateOn or stateOff to match.
 */
package com.talvetix.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 *  GPS 변화 상태 값을 가져오는 리시버
 */

public class GPS_Receiver extends BroadcastReceiver {
    private static final String TAG = "GPS_Receiver";

    /**
     * 리시버 상태별 함수 핸들함수
     */
    public interface LocationstateChanged {
        // 켜짐, 꺼짐
        void stateOn();
        void stateOff();
    }

    private LocationstateChanged mLocationstateChanged;

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                // The GPS status is read from LocationManager instead of the intent. A change to
                // any provider therefore reports the current GPS state, and the same state can be
                // reported several times in a row.
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // GPS가 켜져 있는지 체크
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if(mLocationstateChanged != null){
                        mLocationstateChanged.stateOn();
                    }
                } else {
                    if(mLocationstateChanged != null){
                        mLocationstateChanged.stateOff();
                    }
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops all callbacks.
     */
    public void setOnLocationstateChanged(LocationstateChanged mLocationstateChanged) {
        this.mLocationstateChanged = mLocationstateChanged;
    }
}
