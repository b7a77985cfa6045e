/*
 * Sends one statistics hit per non-null call. The constructor points the application's statistics
 * parameter helper at the base URL plus the statistics path; processStatisticsData refills that
 * helper with an info id and device "A" and starts an asynchronous request to its URL.
 */
package com.talvetix.story;

import android.content.Context;

import com.talvetix.story.util.async.Async_Statistics;

public class StatisticsStoryManager {
	private Context mContext;
	private Application_TalveTix mApp;
	
	public StatisticsStoryManager(Context context, Application_TalveTix app) {
		mContext = context;
		mApp = app;
		
		mApp.initParams_Statistics(mContext.getString(R.string.url_base) + mContext.getString(R.string.url_statistics_data));
	}
	
	public void processStatisticsData(String data) {
		if (data == null) {
			return;
		}
		
		// Removes every "Culture_" occurrence, so "Culture_12" is sent as "12".
		String strData = data.replace("Culture_", "");
		String strDevice = "A"; // Android
		
		mApp.getParameterHelper_Statistics().clear();
		mApp.getParameterHelper_Statistics().setParameter("infoId", strData);
		mApp.getParameterHelper_Statistics().setParameter("device", strDevice);
		
		new Async_Statistics(mContext).executeAsync(mApp.getParameterHelper_Statistics().getURL());
	}
	
}
