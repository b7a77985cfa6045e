/*
 * Runs a bound service that checks the device position against one client's list of target points.
 * A client binds, calls registGpsList with its package name and points, and may call
 * registerCallback. The registration work is posted to a Handler, which starts location updates
 * and stores copies of the points in mGpsList. On each fix the service measures the distance to
 * every point, splits the points into in-range and out-of-range lists, picks the nearest in-range
 * point, and reports through the single stored callback. Each point's inRange flag records whether
 * a lone nearby point was already announced.
 */
package com.talvetix.location.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;


public class TalveTixLocationService extends Service {
    
    /**
     * Service-owned copies of the registered points; each fix updates their distance and inRange
     * fields in place.
     */
    List<GpsPair> mGpsList;
    List<GpsPair> mInList;
    List<GpsPair> mOutList;
    IGpsCallback mGpsCallback;
    
    /**
     * Package whose list is active; a repeat registration from the same package is ignored.
     */
    String mPkgName;
    LocationManager mLocationManager = null;
    Criteria mCriteria = null;
    public void removeAllProximityAlert()
    {
        mPkgName = null;
    }

    /**
     * Handler bound to the looper that was current when the class was initialized; registration
     * work runs there rather than on the Binder thread that received the call.
     */
    private static Handler mLocationServiceHandler = new Handler();
    ITalveTixLocationService.Stub mBinder  = new ITalveTixLocationService.Stub() {
        
        @Override
        public void unregisterCallback() throws RemoteException {
            mGpsCallback = null;
        }
        
        @Override
        public void registerCallback(IGpsCallback cb) throws RemoteException {
            // Only one callback is held, and registering replaces any earlier one.
            mGpsCallback = cb;
        }
        
        @Override
        public void registGpsList(final String pkgName, final List<GpsPair> list) throws RemoteException {


            // Example: a first call with package A stores A and posts the work. A second call with
            // A returns at once and keeps the old list. A call with B clears A, stores B and posts
            // again.
            if(mPkgName != null)
            {
                if(pkgName.equals(mPkgName))
                    return;
                else
                    removeAllProximityAlert();
            }
            mPkgName = pkgName;
            mLocationServiceHandler.post(new Runnable(){
                @Override
                public void run() {
                    // Updates are requested on this handler's thread, so fixes are delivered to
                    // its looper and cannot be handled before mGpsList is filled below.
                    startLocationListener();
                    mGpsList = null; 
                    mInList = null;
                    mOutList = null;
                    final int listSize = list.size();
                    mGpsList = new ArrayList<GpsPair>(listSize); 
                    // Each point is copied so that later distance and inRange writes never touch
                    // the list object the caller passed in.
                    for(int i=0;i<listSize ;i++)
                    {
                        mGpsList.add(new GpsPair(list.get(i)));
                    }
                    
                }});
        }
    };
    
    LocationListener locListener = new LocationListener() {
        public void onLocationChanged(Location argLocation) {
            if(argLocation == null)
                return;
            Location tmpLocation = new Location(LocationManager.GPS_PROVIDER);
            mInList = new ArrayList<GpsPair>(20);
            mOutList = new ArrayList<GpsPair>(20);
            // Example: a point with range 100 and a measured distance of 100.0 metres goes into
            // mInList, because the test is <=; at 100.5 metres it goes into mOutList.
            for(GpsPair iter : mGpsList)
            {
                tmpLocation.setLatitude(iter.mLatitude);
                tmpLocation.setLongitude(iter.mLongitude);
                iter.distance = argLocation.distanceTo(tmpLocation);
                if(iter.distance <= iter.mRange)
                    mInList.add(iter);
                else
                    mOutList.add(iter);
                    
            }
            // Points now out of range lose their announced flag, so entering one again can raise a
            // new alert.
            for(GpsPair iter : mOutList)
            {
                iter.inRange = false;
            }
            GpsPair mostClosePos = null;
            // On a tie the earlier point is kept, since only a strictly smaller distance replaces
            // it.
            for(GpsPair iter : mInList)
            {
                if(mostClosePos == null || iter.distance < mostClosePos.distance)
                    mostClosePos = iter;
            }
            // The local copy keeps one callback for this whole fix, even if another thread
            // replaces or clears the field in the meantime.
            final IGpsCallback cb = mGpsCallback;
            if(cb != null)
            {
                try {
                    // The position is sent on every fix, before any proximity event.
                    cb.positionChanged(argLocation.getLatitude(), argLocation.getLongitude());
                    if(mInList.size() > 0)
                    {
                        // With several points in range, the whole in-range list is sent on every
                        // fix and inRange is not checked.
                        if(mInList.size() > 1)
                        {
                            cb.proximityAlertInMulti(mInList);
                        }
                        else
                        {
                            // A lone point is announced once: it is flagged and all others are
                            // cleared, so later fixes inside it send nothing until it is left.
                            if(mostClosePos != null && mostClosePos.inRange == false)
                            {
                                cb.proximityAlertIn(mostClosePos.Index, mostClosePos.mStampName);
                                mostClosePos.inRange = true;
                                setAlloutRangeWitout(mostClosePos);
                            }
                        }
                    }
                    else
                    {
                        // With nothing in range, this event is sent on every fix.
                        cb.proximityAlertNone();
                    }
                    // No point in range, so every flag is cleared; comparing against null matches
                    // no element.
                    if(mostClosePos == null)
                        setAlloutRangeWitout(null);
                } catch (RemoteException e) {
                    System.out.println("RemoteException");
                    // Drops the callback only when its process is gone and no newer callback was
                    // registered during the call.
                    if(e instanceof DeadObjectException && mGpsCallback == cb)
                        mGpsCallback = null;
                }
            }
            else
            {
                // Without a callback, the nearest point is marked announced only while the home
                // screen is on top; otherwise it stays unflagged so that a later fix can mark it.
                if(mostClosePos != null && mostClosePos.inRange == false)
                {
                    if(isHome())
                    {
                        mostClosePos.inRange = true;
                        setAlloutRangeWitout(mostClosePos);
                    }
                }
                if(mostClosePos == null)
                    setAlloutRangeWitout(null);
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Called when the provider status changes. This method is called when a provider is unable to fetch a location or if the 
            // provider has recently become available after a period of unavailability.
            // status: OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE, AVAILABLE
            // extras: an optional Bundle which will contain provider specific status variables.
            switch(status)
            {
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                //네트워크 연결 불안정상태
                break;
            case LocationProvider.OUT_OF_SERVICE:
                //네트워크 장애
                break;
            case LocationProvider.AVAILABLE:
                break;
            }
            
        }
    };

    /**
     * 홈 화면이 최상위 액티비티인지 판단
     */
    private boolean isHome() {
        Intent intent = new Intent(); 
        intent.setAction(Intent.ACTION_MAIN); 
        intent.addCategory(Intent.CATEGORY_HOME); 
        // Lists every activity that can act as a home screen.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        ActivityManager am = ( ActivityManager ) getSystemService( ACTIVITY_SERVICE );
        // Class name of the top activity of the most recent running task; the result is true when
        // any home activity has that name.
        String currentName = am.getRunningTasks(1).get(0).topActivity.getClassName();              

        boolean result = false;
        for(ResolveInfo ri : list) {
            if (ri.activityInfo.name.equals( currentName )) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Clears inRange on every stored point except the given one, compared by identity; passing
     * null clears them all.
     */
    private void setAlloutRangeWitout(GpsPair gpsPair) {
        for(GpsPair iter : mGpsList)
        {
            if(iter == gpsPair)
                continue;
            iter.inRange = false;
        }
    }

    private void startLocationListener()
    {
        //위치 데이터를 얻어오기 위한 LocationManager 객체를 얻어옵니다
        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // 위치정보를 얻어올 방법을 pick
        mCriteria = new Criteria();
        // Asks for a fine-accuracy provider that reports speed and may cost money; altitude and
        // bearing are not needed.
        mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        mCriteria.setAltitudeRequired(false);  // 고도
        mCriteria.setBearingRequired(false);  // 베어링
        mCriteria.setSpeedRequired(true);
        mCriteria.setCostAllowed(true);
        
        // Only enabled providers are considered; null means none fits, so a toast is shown and no
        // updates are requested.
        String provider = mLocationManager.getBestProvider(mCriteria, true);
        
        if (provider == null) {
            Toast.makeText(TalveTixLocationService.this, "GPS이용불가능, GPS설정을 확인하세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        mLocationManager.getLastKnownLocation(provider);

        if(provider != null && provider.length() > 0) {
            // Updates arrive at most every 500 ms, with no minimum distance, all to the same
            // listener.
            mLocationManager.requestLocationUpdates(provider, 500, 0, locListener);
        } else {
            // 사용 가능한 모든 provider로 요청
            List<String> providers = mLocationManager.getProviders(true);
            for(int i = 0; i< providers.size(); i++) {
                String provider1 = providers.get(i);
                mLocationManager.requestLocationUpdates(provider1, 500, 0, locListener);
            }
        }
        

    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    private void startAlertActivity(GpsPair gpsPair) {
        
    }
    

    public void onDestroy() {
        // mLocationManager is set only once startLocationListener has run, so a service whose
        // registration never ran skips the removal.
        if (mLocationManager != null){
            mLocationManager.removeUpdates(locListener);
        }
        mGpsCallback = null;
        super.onDestroy();
    }
}
