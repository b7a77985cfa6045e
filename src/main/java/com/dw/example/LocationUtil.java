package com.dw.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dw.R;

public class LocationUtil {
	private static final String TAG = "ANDROPTI";
	
	private static LocationUtil instance;
	
	private Activity mainActivity;

	// helper to represent if we have a location listener to the wifi/cellid or to the GPS
	private boolean networkLocationActivated = false;
	private boolean gpsLocationActivated = false;
	
	private Location lastLocation = null;

	private LocationManager locationManager = null;
	
	protected LocationListener mLocationReceiver;
    
	protected LocationListenerAdaptor mNetworkLocationListener;
	protected LocationListenerAdaptor mGpsLocationListener;

	// private constructor
	private LocationUtil(Activity a) {
		this.mainActivity = a;
		locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The first Activity passed is kept; later arguments are ignored.
	 */
	public static LocationUtil getInstance(Activity a) {
		if (instance == null) {
			instance = new LocationUtil(a);			
		}
		return instance;
	}

	/**
	 * Method to check whether GPS location provider is available in the device or not 
	 * @return true if GPS is available
	 */
	public boolean isGPSAvailable() {		
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Method used to check whether wifi based location provider is available in the device or not 
	 * @return true if WifiOrCellID location provider is available
	 */
	public boolean isWifiOrCellIDLocationAvailable() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Method called to start requesting location updates 
	 */
	public synchronized void start() {
		Log.v(TAG, "Location util start()");
		
        // The activation flags stop a repeated start() from registering a second listener. A
        // provider disabled at this moment gets no listener until start() runs again.
        if(!networkLocationActivated && isWifiOrCellIDLocationAvailable()){
        	// we have access to a location provider  : WifiOrCellID 
        	networkLocationActivated = true;    	
        	// Creates a location listener for wifi/cell id
        	mNetworkLocationListener = new LocationListenerAdaptor();
        	
        	// Everytime a wifi/cellid based position is available we receive an update
        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * 60 * 1000, 0, mNetworkLocationListener);
        }

        if(!gpsLocationActivated && isGPSAvailable()){
        	// we have access to a location provider : GPS
        	gpsLocationActivated = true;        	
        	// Creates a location listener for gps
        	mGpsLocationListener = new LocationListenerAdaptor();
        	
        	// Everytime a gps based position is available we receive an update
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2 * 60 * 1000, 0, mGpsLocationListener);
        }
        
        // We read last location
        try{
        	// Get a first location from the best provider
        	lastLocation = locationManager.getLastKnownLocation(bestProvider());
        }catch(Exception e){
        	Log.e(TAG, "Error getting the first location");
        }
        
        // if GPS was not activated we warn the user 
        if(!gpsLocationActivated){
        	if(!networkLocationActivated){
        		// If no location providers at all
	        	AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
	        	builder.setCancelable(true);
	        	builder.setMessage(R.string.location_services_disabled)
	        		   .setCancelable(false)
	        		   .setPositiveButton(R.string.yesButton, new DialogInterface.OnClickListener() {
	        		       public void onClick(final DialogInterface dialog, final int id) {
	        		    	   // A dismiss failure is ignored so the settings screen still opens.
	        		    	   try {
								dialog.dismiss();
	        		    	   }catch (IllegalArgumentException e){}
	        		    	   mainActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	        		       }
	        		   })
					   .setNegativeButton(R.string.noButton, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}});
	        	AlertDialog alert = builder.create();
	        	alert.show();    		
        	}else{
    			// If wifi/cellid only : toast to indicate that GPS is disabled
        		Toast.makeText(mainActivity, R.string.gps_disabled, Toast.LENGTH_LONG).show();
        	}
        }else if(!networkLocationActivated){
			// If GPS : toast to indicate that we are waiting for a GPS fix
			Toast.makeText(mainActivity, R.string.getting_gps_fix, Toast.LENGTH_LONG).show();			
		}		
	}		

	public synchronized void stop() {
		Log.v(TAG, "LocationHandler Stop");
		// Each removal has its own try so a failure on one provider still lets the other be
		// removed; a flag is reset only when its removal succeeds.
		try{			
			locationManager.removeUpdates(mGpsLocationListener);
			gpsLocationActivated = false;
			mGpsLocationListener = null;
		}catch(IllegalArgumentException e){
			Log.d(TAG, "Ignoring: " + e);
		}
		try{			
			locationManager.removeUpdates(mNetworkLocationListener);
			networkLocationActivated = false;
			mNetworkLocationListener = null;
		} catch(IllegalArgumentException e) {
			Log.v(TAG, "Ignoring: " + e);
		}
	}	
	
	/**
	 * Method that helps to choose the best location provider between WifiOrCellID and GPS
	 * Returns null if both are disabled.
	 * 
	 * @return best location provider or null 
	 */
	protected String bestProvider() {
		// Network wins only while it is active and its last fix passes isBestProvider; otherwise
		// GPS is used if active, and null is returned when neither listener is registered.
		return (networkLocationActivated && isBestProvider(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)) ? LocationManager.NETWORK_PROVIDER : 
				(gpsLocationActivated ? LocationManager.GPS_PROVIDER : null));		
	}	
	
	/**
	 * Method that verifies if the candidate location provider should be set as the best location provider 
	 * 
	 * @param candidate location whose provider is evaluated
	 * @return true if must be set as best provider
	 */
	private boolean isBestProvider(Location candidate) {
		if(candidate == null){
			return false;			
		}
		// The match ignores case; a candidate from any other provider sets both flags false, so
		// the method returns false.
		boolean isNewGpsLocation = candidate.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER);
		boolean isNewWifiOrCellIDLocation = candidate.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER);		
		
		// Without a GPS fix these defaults make any finite network accuracy better and the 30
		// second test compare against time 0.
		long gpsTime = 0;
		float previousGpsAccuracy = Float.MAX_VALUE;
		
		if(gpsLocationActivated){			
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location != null){
				previousGpsAccuracy = location.getAccuracy();
				gpsTime = location.getTime();
			}else{
				previousGpsAccuracy = Float.MAX_VALUE;
			}
		}
		
		float wifiAccuracy = Float.MAX_VALUE;
		
		if(networkLocationActivated){
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(location != null){
				wifiAccuracy = location.getAccuracy();
			}else{
				wifiAccuracy = Float.MAX_VALUE;
			}
		}
		
		float newAccuracy = candidate.getAccuracy();
		long newTime = candidate.getTime();
		
		// new location is gps : we have wifi disabled and gps enabled
		boolean updateGpsWifiFlag = isNewGpsLocation  && !isNewWifiOrCellIDLocation && !networkLocationActivated; 
		
		// new location is gps : gps accuracy is better than wifi 
		boolean updateGpsAccuracyFlag = isNewGpsLocation && networkLocationActivated && (newAccuracy < wifiAccuracy);

		// new location is wifi : we have gps disabled and wifi enabled
		boolean updateWifiGpsFlag = isNewWifiOrCellIDLocation && !gpsLocationActivated;		
		
		// new location is wifi : wifi accuracy is better or gps fix is older than 30 seconds
	    boolean updateWifiOlderGpsFlag = isNewWifiOrCellIDLocation && gpsLocationActivated && ((newAccuracy < previousGpsAccuracy) ||  
	    		(newTime > gpsTime + 1000 * 30));	    	
		
	    return updateGpsWifiFlag || updateGpsAccuracyFlag || updateWifiGpsFlag || updateWifiOlderGpsFlag; 

	}	
	
	public Location getLastLocation() {
		return lastLocation;
	}	
	
	/**
	 * One adaptor class serves both the network and the GPS registrations.
	 */
	private class LocationListenerAdaptor implements LocationListener {

		@Override
		public void onLocationChanged(final Location location) {
			lastLocation = location;
			float accuracy = lastLocation.getAccuracy();
			double latitude = lastLocation.getLatitude();
			double longitude = lastLocation.getLongitude();
			Toast.makeText(mainActivity, "onLocationChanged=" + accuracy + "," + latitude + "," + longitude, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onProviderDisabled(final String provider) {}

		@Override
		public void onProviderEnabled(final String provider) {}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
			// If the status change concerns the best provider
			if(provider.equals(bestProvider())){
				// we set the last known location from best provider
				Location location = locationManager.getLastKnownLocation(provider);
				if(location == null){
					return;
				}
				lastLocation = location;
				float accuracy = lastLocation.getAccuracy();
				double latitude = lastLocation.getLatitude();
				double longitude = lastLocation.getLongitude();
				Toast.makeText(mainActivity, "onStatusChanged=" + accuracy + "," + latitude + "," + longitude, Toast.LENGTH_LONG).show();
			}
		}		
	};
}
