package com.talvetix.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.talvetix.utils.R;

/**
 * ScrollView whose parallax view (a view inside it, attribute parallaxView) scrolls slower than
 * the content by scrollFactor, and whose background view (a view behind it, attribute
 * backgroundView) moves up by scrollFactor × parallexOffset of the scroll.
 */
public class ParallaxScrollView extends ScrollView {
	private final int mParallaxViewId, mBackgroundViewId;
	private final float mScrollFactor, mParallaxOffset;

	public ParallaxScrollView(Context context) {
		this(context, null);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScrollView);
		mBackgroundViewId = a.getResourceId(R.styleable.ParallaxScrollView_backgroundView, NO_ID);
		mParallaxViewId = a.getResourceId(R.styleable.ParallaxScrollView_parallaxView, NO_ID);
		mParallaxOffset = a.getFloat(R.styleable.ParallaxScrollView_parallexOffset, 1f);
		mScrollFactor = a.getFloat(R.styleable.ParallaxScrollView_scrollFactor, 0.25f);
		a.recycle();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View parallax = mParallaxViewId == NO_ID ? null : findViewById(mParallaxViewId);
		if (parallax != null) parallax.setTranslationY(t * mScrollFactor);
		View background = mBackgroundViewId == NO_ID ? null : getRootView().findViewById(mBackgroundViewId);
		if (background != null) background.setTranslationY(-t * mScrollFactor * mParallaxOffset);
	}
}
