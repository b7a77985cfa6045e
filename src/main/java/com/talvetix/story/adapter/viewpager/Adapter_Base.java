/*
 * Base pager adapter that holds the context, its package name and the application object for
 * subclasses. It also keeps the context as mActivity when it is an Activity_Base; otherwise
 * mActivity stays null.
 */
package com.talvetix.story.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.base.Activity_Base;

public class Adapter_Base extends PagerAdapter {
	protected Context mContext;
	protected Activity_Base mActivity;
	protected Application_TalveTix mApp;
	protected String mPkgName;

	public Adapter_Base(Context context) {
		this.mContext = context;
		mPkgName = mContext.getPackageName();
		// The application context must be an Application_TalveTix, or this cast throws.
		mApp = (Application_TalveTix) mContext.getApplicationContext();
		if (mContext instanceof Activity_Base)
			mActivity = (Activity_Base) mContext;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Page views serve as their own keys, so identity decides the match.
		return arg0 == (View) arg1;
	}

	@Override
	public int getCount() {
		return 0;
	};
	
	
	
	

}
