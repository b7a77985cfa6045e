/*
 * Reports each sighting of a beacon with one fixed UUID to a statistics URL, at most once per MAC
 * address for the life of this instance. The constructor sets the application's beacon parameter
 * helper to the base URL plus the beacon path; processBeaconData filters and deduplicates
 * sightings, fills that shared helper, and starts an asynchronous request to the URL it builds.
 */
package com.talvetix.story;

import android.content.Context;

import com.talvetix.story.util.async.Async_Statistics;

import java.util.HashMap;

public class StatisticsBeaconManager {
	private Context mContext = null;
	private Application_TalveTix mApp = null;
	/**
	 * Keyed by the raw MAC with the battery value of the first sighting; only its keys are read,
	 * to skip repeat reports.
	 */
	private HashMap<String, String> mMpasBeacon = null;

	private static final String UUID = "2ACA4240-13EE-11E4-9416-0002A5D5C51B";
	
	public StatisticsBeaconManager(Context context, Application_TalveTix app) {
		mContext = context;
		mApp = app;
		
		mMpasBeacon = new HashMap<String, String>();
		// The helper must be initialised here before processBeaconData reads it.
		mApp.initParams_Beacon(mContext.getString(R.string.url_base) + mContext.getString(R.string.url_beacon_data));
	}
	
	public void processBeaconData(String uuid, String mac, String major, String minor, String battery) {
		boolean isTalvetixBeacon = false;
		
		if(uuid == null || mac == null || major == null || minor == null || battery == null)
			return;
		
		if(mMpasBeacon == null) {
			mMpasBeacon = new HashMap<String, String>();
		}
		
		
		// Surrounding spaces and letter case are ignored, so " 2aca4240-…" matches too.
		if (UUID.equalsIgnoreCase(uuid.trim())) {
			isTalvetixBeacon = true;
		}
		
		
		// Each beacon (by MAC) is reported only once
		if (isTalvetixBeacon && !mMpasBeacon.containsKey(mac)) {
			mMpasBeacon.put(mac, battery);
			// For example "AA:BB:CC:DD:EE:FF" is sent as "aabbccddeeff"; the map still keys on the
			// unchanged MAC.
			String strMacAddress = mac.replaceAll(":", "").toLowerCase();

			// The helper is shared through the application, so it is cleared before the five
			// parameters are set for this report.
			mApp.getParameterHelper_Beacon().clear();
			mApp.getParameterHelper_Beacon().setParameter("mac", strMacAddress);
			mApp.getParameterHelper_Beacon().setParameter("major", major);
			mApp.getParameterHelper_Beacon().setParameter("minor", minor);
			mApp.getParameterHelper_Beacon().setParameter("battery", battery);
			mApp.getParameterHelper_Beacon().setParameter("device", "A");
			
			new Async_Statistics(mContext).executeAsync(mApp.getParameterHelper_Beacon().getURL());
		}
	}
}
