/*
 * Abstract base for an information screen: a scroll view moves a thumbnail header with parallax
 * while the title bar's background opacity follows the scroll, and back and menu buttons sit on
 * top. onCreate calls super.onCreate, then initView, then initEvent. initView must run first
 * because it fills the view fields that initEvent then attaches listeners to. The translate
 * listener rebuilds the title bar background on each callback from a clamped translation value.
 */
package com.talvetix.story.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetix.story.R;
import com.talvetix.utils.widget.ParallaxFadeScrollView;

@TargetApi(11)
@SuppressLint("NewApi")
public abstract class Activity_Infomation_Base extends Activity_Base{

	/**
	 * Fields are set in initView. They stay null until onCreate has run.
	 */
	private ParallaxFadeScrollView layout_scrollView;
	private LinearLayout layout_titlebar;
	private RelativeLayout layout_thumbnail;
	private FrameLayout layout_content;
	private ImageView iv_infomation_thumbnail;
	private Button btn_back, btn_menu;
	private ColorDrawable mTitleBackground;
	
	/**
	 * Shared by both buttons. It branches on the clicked view's id, so any other view given this
	 * listener does nothing.
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_menu:
				createDialogArrive();
				break;
			}
		}
	};
		
	/**
	 * Maps translation 0..100 linearly onto an alpha of 130..255, so the title bar is never fully
	 * transparent.
	 */
	private ParallaxFadeScrollView.OnTranslateListener mTranslateListener = new ParallaxFadeScrollView.OnTranslateListener() {
		
		@Override
		public void onTranslate(int translationY) {
			// Values are clamped, so a translation past 100 or below 0 still gives a valid alpha.
			if(translationY < 0) translationY = 0;
			if(translationY > 100) translationY = 100;
			// The int cast applies only to the first term. For example, t=50 gives (int)127.5=127
			// plus 50*130/100=65, so alpha is 192. t=0 gives 130 and t=100 gives 255.
			int mTitleAlpha =(int) (((float) translationY / 100.0f) * (float) 255)
					+ (100 - translationY) * 130 / 100;
			// A new drawable is built on every callback, so the stored field only ever holds the
			// latest one.
			mTitleBackground = new ColorDrawable(getResources().getColor(R.color.status_style_lollipop));
			mTitleBackground.setAlpha(mTitleAlpha);
			layout_titlebar.setBackgroundDrawable(mTitleBackground);
		}
	};
	
	private ParallaxFadeScrollView.OnSwipeListener mSwipeListener = new ParallaxFadeScrollView.OnSwipeListener() {
		
		@Override
		public void onSwipeUp() {
		}
		
		@Override
		public void onSwiping(float swipeOffset) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initEvent();
	}

	private void initView(){
		setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);
		//Dispay의 Metrics를 이용하여 얻어옴 기기 화면 너비를 구함
		Display display = getWindowManager().getDefaultDisplay();  
		DisplayMetrics outMetrics = new DisplayMetrics ();
		// getRealMetrics reports the full display size, including areas that system bars occupy.
		display.getRealMetrics (outMetrics);
		int mWinWidth = outMetrics.widthPixels;
		
		layout_scrollView = (ParallaxFadeScrollView)findViewById(R.id.layout_scrollView);
		layout_titlebar = (LinearLayout)findViewById(R.id.layout_titlebar);
		layout_thumbnail = (RelativeLayout)findViewById(R.id.layout_thumbnail);
		layout_content = (FrameLayout)findViewById(R.id.layout_content);
		iv_infomation_thumbnail = (ImageView)findViewById(R.id.iv_infomation_thumbnail);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_menu = (Button)findViewById(R.id.btn_menu);
		
		layout_scrollView.setVerticalScrollBarEnabled(false);
		layout_scrollView.setVerticalFadingEdgeEnabled(false);
		layout_scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The thumbnail container is the view that moves with parallax as the content scrolls.
		layout_scrollView.setParallaxView(layout_thumbnail);
		layout_scrollView.requestChildFocus(null,null);
		
		ViewGroup.LayoutParams layoutParams = iv_infomation_thumbnail.getLayoutParams();
		// Forces the thumbnail width to the real screen width measured above.
		layoutParams.width = mWinWidth;
		iv_infomation_thumbnail.setLayoutParams(layoutParams);
	}
	
	private void initEvent(){
		btn_back.setOnClickListener(mBtnClickListener);
		btn_menu.setOnClickListener(mBtnClickListener);
		layout_scrollView.setOnTranslateListener(mTranslateListener);
		layout_scrollView.setOnSwipeListener(mSwipeListener);
	}
	
	@Override
	protected int setContentView() {
		// Returns the layout resource that supplies every view id looked up in initView.
		return R.layout.activity_story_information;
	}

	@Override
	protected int setBottomView() {
		return 0;
	}
}
