/*
 * Two-page pager adapter. instantiateItem builds a page through initPager, adds it to the
 * ViewPager at index 0, applies the application typeface and returns the view as its key.
 * destroyItem later removes that same view.
 */
package com.talvetix.story.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.talvetix.story.R;

public class Adapter_Help extends Adapter_Base {

	public static final int TAB_INFOMATION = 0;
	public static final int TAB_TOURBUS = 1;
	public static final int PAGE_COUNT = 2;

	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			}
		}
	};
	
	
	/*
	 * ---------------------------------------------
	 * Oackage
	 * - Constructor
	 * ---------------------------------------------
	 */
	public Adapter_Help(Context context) {
		super(context);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	
	@Override
	public Object instantiateItem(View container, int position){
		// Positions other than 0 and 1 would give a null view here, but getCount keeps the pager
		// to those two.
		View view = initPager(position);
		((ViewPager)container).addView(view, 0);
		mApp.setTypeFace((ViewGroup) view);
		return view;
	}

	private View initPager(int position){
		View view = null;
		// Position values match the TAB_ constants, so each constant selects one layout and its
		// own init step.
		switch(position){
		case TAB_INFOMATION:
			view = View.inflate(mContext, R.layout.layout_viewpager_help_infomation, null);
			initInfomation(view);
			break;
		case TAB_TOURBUS:
			view = View.inflate(mContext, R.layout.layout_viewpager_help_tourbus, null);
			initTourBus(view);
			break;
		}
		return view;
	}
	
	
	private void initInfomation(View view){
	}
	
	private void initTourBus(View view){
	}

}
