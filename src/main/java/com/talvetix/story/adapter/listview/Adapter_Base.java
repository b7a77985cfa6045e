package com.talvetix.story.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.base.Activity_Base;

/**
 * Base of the app's listview adapters: the twin of the pager Adapter_Base, as a BaseAdapter with an
 * inflater for the rows.
 */
public abstract class Adapter_Base extends BaseAdapter {
	protected Context mContext;
	protected Activity_Base mActivity;
	protected Application_TalveTix mApp;
	protected LayoutInflater mLayoutInflater;

	public Adapter_Base(Context context) {
		this.mContext = context;
		mApp = (Application_TalveTix) mContext.getApplicationContext();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (mContext instanceof Activity_Base)
			mActivity = (Activity_Base) mContext;
	}
}
