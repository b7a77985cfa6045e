/*
 * Shows one indicator view per ViewPager page in a LinearLayout and lights the one for the
 * selected page. setPager inflates indicator_resource once per page, and on each page change sets
 * image level 1 on the matching indicator and 0 on the rest. Every pager callback is forwarded to
 * the listener given through setOnPageChangeListener. The size and resource setters, and for the
 * three-argument setPager also setItemSize and setCurrentItem, must be called before setPager,
 * which reads them while building the children. Each inflated root must be an ImageView, since
 * levels are set through a cast.
 */
package com.talvetix.utils.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * ViewPager와 함께 사용되는 Indicator
 * 
 */
public class CircleIndicator extends LinearLayout {
	
	/**
	 * Read when each callback fires, so it may be set before or after setPager.
	 */
	private ViewPager.OnPageChangeListener listener = null;
	/**
	 * -2 is LayoutParams.WRAP_CONTENT, so indicators wrap their content until setCircleSize is
	 * called.
	 */
	int circleHeight = -2, circleWidth = -2;
	
	ViewPager mPager = null;
	PagerAdapter mAdapter = null;
	int mChildCount = 0;
	int indicator_resource = 0;
	int mItemSize, mCurrentItem;
	
	public CircleIndicator(Context context) {
		super(context);
		// Only this constructor sets vertical; the XML constructor keeps whatever orientation the
		// attributes or the default give.
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCircleSize(int circleWidth, int circleHeight) {
		this.circleWidth = circleWidth;
		this.circleHeight = circleHeight;
	}
	
	/**
	 *  indicator 디자인
	 * @param resId
	 */
	public void setIndicatorRes(int resId) {
		indicator_resource = resId;
	}
	
	/**
	 * ViewPager와 view를 연결
	 * @param view
	 */
	public void setPager(ViewPager view, PagerAdapter adapter) {
		
		mPager = view;
		mAdapter = adapter;
		
		//해당 ViewPager에 PagerAdapter를 설정해주지 않은 경우
		if(adapter == null) return;
		
		// Read once; a later change in the adapter's count shows only after setPager is called
		// again.
		mChildCount = adapter.getCount();
		
		// Old indicators are removed so a repeated setPager does not append a second set.
		if (getChildCount() > 0)
			removeAllViews();

		LayoutParams params = new LayoutParams(circleWidth, circleHeight);
		for (int i = 0; i < mChildCount; i++) {
			View item = View.inflate(getContext(), indicator_resource, null);
			addView(item, params);
		}
		
		// Now we can update the layout.
		if (mChildCount > 0)
			((ImageView)getChildAt( mPager.getCurrentItem() )).setImageLevel(1);		
		
        // This replaces any listener set on the pager itself, which is why every callback is
        // forwarded to listener.
        mPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener(){
        	@Override 
        	public void onPageSelected(int position) { 
                for (int i = 0; i < mChildCount; i++) 
                { 
                	final ImageView item = (ImageView)getChildAt( i );
                    // Lights exactly one indicator when position is below mChildCount; a higher
                    // position leaves all unlit.
                    if (position == i) { 
                    	item.setImageLevel(1);
                    } else {
                    	item.setImageLevel(0);
                    } 
                } 
                
                invalidate(); 
                
                if(listener != null) listener.onPageSelected(position); 
        	}

    		@Override
    		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    			if(listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    		}

    		@Override
    		public void onPageScrollStateChanged(int state) {
    			if(listener != null) listener.onPageScrollStateChanged(state);
    		} 
        } ); 
	}

	public void setItemSize(int mItemSize) {
		this.mItemSize = mItemSize;
	}

	public void setCurrentItem(int mCurrentItem) {
		this.mCurrentItem = mCurrentItem;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * ViewPager와 view를 연결
	 * @param view
	 * @param isUsedItemSize : mItemSize or adapter.getCount()
	 */
	public void setPager(ViewPager view, PagerAdapter adapter, boolean isUsedItemSize) {
		
		mPager = view;
		mAdapter = adapter;
		
		//해당 ViewPager에 PagerAdapter를 설정해주지 않은 경우
		if(adapter == null) return;
		
		// True takes the indicator count from setItemSize, false from the adapter.
		if(isUsedItemSize)
			mChildCount = mItemSize;
		else
			mChildCount = adapter.getCount();
		
		if (getChildCount() > 0)
			removeAllViews();

		// The indicator lit after building is mCurrentItem taken as is, without the modulo used
		// below, so it must be below mChildCount.
		LayoutParams params = new LayoutParams(circleWidth, circleHeight);
		for (int i = 0; i < mChildCount; i++) {
			View item = View.inflate(getContext(), indicator_resource, null);
			addView(item, params);
		}
		
		// Now we can update the layout.
		if (mChildCount > 0)
			((ImageView)getChildAt( getCurrentItem() )).setImageLevel(1);		
		
        mPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener(){
        	@Override 
        	public void onPageSelected(int position) { 
                // With mChildCount at 0 the loop body never runs, so the modulo by zero is never
                // evaluated.
                for (int i = 0; i < mChildCount; i++) 
                { 
                	final ImageView item = (ImageView)getChildAt( i );
                    // Maps a looping position back to a dot: 5 dots and position 12 light dot 2.
                    if (position%mChildCount == i) { 
                    	item.setImageLevel(1);
                    } else {
                    	item.setImageLevel(0);
                    } 
                } 
                
                invalidate(); 
                
                if(listener != null) listener.onPageSelected(position); 
        	}

    		@Override
    		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    			if(listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    		}

    		@Override
    		public void onPageScrollStateChanged(int state) {
    			if(listener != null) listener.onPageScrollStateChanged(state);
    		} 
        } ); 
	}
	
	/**
	 * pager에 listener를 추가한다.
	 * @param onPageChangeListener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) { 
        // Only stored; the pager listener installed by setPager reads it.
        listener = onPageChangeListener; 
    } 
}
