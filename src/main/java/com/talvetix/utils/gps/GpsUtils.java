/*
 * Tracks the device position and formats distances from it. loadGps picks an enabled fine-accuracy
 * provider and registers one shared GpsLocationListener, which stores each fix in the static
 * mLocation; removeGpsListener unregisters it. The distance methods measure from mLocation, or
 * from the last known network or GPS fix when no listener fix has arrived yet. getMeterString
 * turns metres into short text. loadGps or checkLocation must run first, because getLocation needs
 * mLocationManager to be set.
 */
package com.talvetix.utils.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class GpsUtils {

	public static LocationManager mLocationManager = null;
	public static String mBestProvider = null;
	public static String mProvider = null;
	
	public static Location mLocation = null; // location from the listener
	
	static Location mTempGpsLocation = null;
	static Location locationA = new Location("point A");
	static Location locationB = new Location("point B");
	/**
	 * Metres keep one or two significant digits, so 345.6 prints as "350" and 7.4 as "7.4".
	 */
	static MathContext mSignificantM = new MathContext(2, RoundingMode.HALF_EVEN);
	static DecimalFormat mDecimalFormatKM = new DecimalFormat("#,##0.00");
	
	public static GpsLocationListener mGpsLocationListener = null;
	
	static public class GpsLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Only this callback stores state; the provider callbacks ignore their events, so
			// mLocation keeps the last fix even after a provider is disabled.
			mLocation = location;
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	/**
	 * call this method right after onCreate in Activity.<br>
	 * do not all this method to whole screen(almost identical screen), such as loading screen.
	 * @param context
	 */
	public static void loadGps(Context context) {
		// Any exception thrown while choosing a provider or registering the listener is swallowed,
		// so loadGps fails silently.
		try {
			if (mLocationManager == null) {
				mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			}
			
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(true);
			// Passing true limits the choice to enabled providers, so null means none qualifies
			// and loadGps returns without registering anything.
			String bestProvider = mLocationManager.getBestProvider(criteria, true);
			
			if (bestProvider == null) return;

			if (mGpsLocationListener == null) mGpsLocationListener = new GpsLocationListener();

			mLocationManager.getLastKnownLocation(bestProvider);

			// Null already returned above, so the else branch runs only for an empty provider
			// name, and then registers the same listener on every enabled provider.
			if (bestProvider != null && bestProvider.length() > 0) {
				// NOTE : minTime과 minDistance를 적절하게 설정해야 한다. (location을 얻는 간격을 의미한다.)
				mLocationManager.requestLocationUpdates(bestProvider, 500, 0, mGpsLocationListener);
			} else {
				final List<String> providers = mLocationManager.getProviders(true);
				
				for (final String provider : providers) {
					// NOTE : minTime과 minDistance를 적절하게 설정해야 한다.
					mLocationManager.requestLocationUpdates(provider, 500, 0, mGpsLocationListener);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public static Location getLocation() {
		try {
			// A network fix is preferred and GPS is asked only when it has none; a null
			// mLocationManager throws here and the catch turns that into null.
			Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			return location;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static Location getLocationFromLocationListener() {
		return mLocation;
	}
	
	/**
	 * call this method in onDestory in Activity.
	 */
	public static void removeGpsListener() {
		if (mLocationManager != null && mGpsLocationListener != null) {
			mLocationManager.removeUpdates(mGpsLocationListener);
		}
		
		// Cleared even when nothing was registered, so the next loadGps builds a fresh listener.
		mGpsLocationListener = null;
	}

	public static boolean checkLocation(Context context) {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		// Reports only whether the GPS provider is enabled; the network provider is not checked.
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public static double getDistance(double latitude, double longitude) {
		Location locationB = new Location(LocationManager.GPS_PROVIDER);
		locationB.setLatitude(latitude);
		locationB.setLongitude(longitude);
		
		if (mLocation == null) {
			if (getLocation() == null) {
				// -1 marks that no position is known, apart from any real distance, which
				// distanceTo returns as non-negative metres.
				return -1;
			}
			return getLocation().distanceTo(locationB);
		}
		return mLocation.distanceTo(locationB);
	}
	
	public static double getDistance(double aLatitude, double aLongitude, double bLatitude, double bLongitude) {
		Location locationA = new Location("point A");
		locationA.setLatitude(aLatitude);
		locationA.setLongitude(aLongitude);
		
		Location locationB = new Location("point B");
		locationB.setLatitude(bLatitude);
		locationB.setLongitude(bLongitude);
		
		return locationA.distanceTo(locationB);
	}
	
	public static String getDistanceMeter(double latitude, double longitude) {
		Location locationB = new Location(LocationManager.GPS_PROVIDER);
		locationB.setLatitude(latitude);
		locationB.setLongitude(longitude);
		
		if (mLocation == null) {
			if (getLocation() == null) {
				// The same marker getMeterString returns for distances it cannot format.
				return "-M";
			}
			return getMeterString(getLocation().distanceTo(locationB));
		}
		return getMeterString(mLocation.distanceTo(locationB));
	}
	
	public static String getDistanceMeter(double aLatitude, double aLongitude, double bLatitude, double bLongitude) {
		// Reuses the static point fields instead of allocating, so each call overwrites their
		// coordinates.
		locationA.setLatitude(aLatitude);
		locationA.setLongitude(aLongitude);
		
		locationB.setLatitude(bLatitude);
		locationB.setLongitude(bLongitude);
		
		return getMeterString(locationA.distanceTo(locationB));
	}
	
	public static String getMeterString(double distance) {
		if (distance < 1000) {
			return new BigDecimal(distance).round(mSignificantM).stripTrailingZeros().toPlainString()+"M";
		} else {
			// For example, 2500 m becomes 2.5 and formats as "2.50Km".
			double distanceKM = distance / 1000;
			if (distanceKM < 1000) {
				return mDecimalFormatKM.format(distanceKM)+"Km";
			}
		}
		
		// Reached for 1000 km or more, and for NaN, since both comparisons are false for NaN.
		return "-M";
	}

}
