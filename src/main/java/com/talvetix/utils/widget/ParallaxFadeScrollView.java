package com.talvetix.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView with a header (the parallax view) that scrolls at half speed. It reports how far
 * the header is scrolled away, in percent of its height (may pass 100), and a downward pull at
 * the top (swiping) or an upward swipe.
 */
public class ParallaxFadeScrollView extends ScrollView {

	public interface OnTranslateListener {
		void onTranslate(int percent);
	}

	public interface OnSwipeListener {
		void onSwipeUp();

		void onSwiping(float offset);
	}

	private static final float PARALLAX_RATE = 0.5f;
	private View mParallaxView;
	private OnTranslateListener mTranslateListener;
	private OnSwipeListener mSwipeListener;
	private float mDownY;

	public ParallaxFadeScrollView(Context context) {
		super(context);
	}

	public ParallaxFadeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxView(View view) {
		mParallaxView = view;
	}

	public void setOnTranslateListener(OnTranslateListener listener) {
		mTranslateListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mSwipeListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mParallaxView == null) return;
		mParallaxView.setTranslationY(t * PARALLAX_RATE);
		if (mTranslateListener != null && mParallaxView.getHeight() > 0)
			mTranslateListener.onTranslate(t * 100 / mParallaxView.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mSwipeListener != null && getScrollY() == 0 && ev.getY() > mDownY)
					mSwipeListener.onSwiping(ev.getY() - mDownY);
				break;
			case MotionEvent.ACTION_UP:
				if (mSwipeListener != null && ev.getY() < mDownY) mSwipeListener.onSwipeUp();
				break;
		}
		return super.onTouchEvent(ev);
	}
}
