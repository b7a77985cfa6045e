/*
 * Shows the detail screen for one culture spot passed in the launching Intent under "Item": a
 * title bar, an image pager, a tabbed body built from the spot's introduction text, a favourite
 * toggle, sharing, and a map tab with a pin. onCreate runs initView, then initMap, then initEvent.
 * initView reads the item and finds the views, initMap places the map obtained from mApp and adds
 * the pin, and initEvent then attaches listeners to both. The map object outlives this screen, so
 * onDestroy detaches this screen's map listeners and removes the map view from its container.
 */
package com.talvetix.story.menu.culture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.event.LongTouchEventListener;
import com.dw.event.MapBoundaryListener;
import com.dw.event.OverlayClickEventListener;
import com.dw.event.OverlayTouchEventListener;
import com.dw.event.TouchUpEventListener;
import com.dw.overlay.Overlay;
import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Envelope;
import com.dw.overlay.view.Marker;
import com.dw.projection.Projection;
import com.dw.view.MWMap;
import com.talvetix.story.R;
import com.talvetix.story.adapter.viewpager.Adapter_InfomationImage;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.dbhelper.DBHelper_Favorite;
import com.talvetix.utils.widget.CircleIndicator;
import com.talvetix.utils.widget.JustifyTextView;
import com.talvetix.utils.widget.ParallaxFadeScrollView;

import java.util.Vector;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Activity_Culture_Infomation extends Activity_Base {
	
	private LinearLayout layout_titlebar;
	private Button btn_back;
	private Button btn_favorite;
	private Button btn_share;
	private TextView tv_title;
	
	private ParallaxFadeScrollView layout_scrollView;
	private RelativeLayout layout_thumbnail;
	private FrameLayout layout_content;
	
	private Button btn_map_zoomin;
	private Button btn_map_zoomout;
	
	/**
	 * Opened and closed around each use: once in initView to pick the star icon, and again on
	 * every favourite click.
	 */
	private DBHelper_Favorite mDBHelper_Favorite;
	
	private TextView tv_story;
	
	private LinearLayout layout_btn_tab;
	/**
	 * One entry per child of layout_btn_tab. Index i pairs with panel i in layout_tab.
	 */
	private Button[] btn_tab;
	private FrameLayout layout_tab_content;
	private LinearLayout[] layout_tab;
	
	private ImageView iv_noimage;
	private ViewPager layout_viewpager;
	private CircleIndicator layout_indicator;
	private Adapter_InfomationImage mAdapter_InfomationImage;
	
	private LinearLayout layout_infomation_culture;
	private FrameLayout layout_mapview;
	private Projection mProjection;
	private Coordinate mCoordinate;
	
	private double mLatitude;
	private double mLongitude;
	
	private Item_Spot mItem;
	
	/**
	 * Replaced with a new drawable on every scroll callback. Its alpha follows the scroll offset.
	 */
	private ColorDrawable mTitleBackground;
	
	/**
	 * Released in onDestroy, which checks for null and for an already recycled bitmap.
	 */
	private Bitmap mBitmapMarker;
	private Marker mMarker;
	
	@Override
	protected int setContentView() {
		return R.layout.activity_culture_information;
	}	
	
	@Override
	protected int setBottomView() {
		return 0;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets disk and network work run on the main thread without StrictMode flagging it.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		sendScreenName("역사문화자원 상세정보");
		
		// The order matters: initMap reads mItem set here, and initEvent needs the buttons, the
		// tabs and the map set up by these two calls.
		initView();
		initMap();
		initEvent();
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		
		boolean isTranslucent = false; 
		setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, isTranslucent);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		
		// Real metrics include the system bar areas, so width is the full physical screen width
		// used to size the pager, indicator and placeholder image.
		display.getRealMetrics(outMetrics); 
		
		int width = outMetrics.widthPixels;
		
		mItem = (Item_Spot) getIntent().getParcelableExtra("Item");
		mDBHelper_Favorite = new DBHelper_Favorite(this);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		// Only the title is guarded; every later step dereferences mItem directly.
		if(mItem != null) {
			tv_title.setText(mItem.getTitle()[mApp.getLanguage()]);
		}
		
		layout_scrollView = (ParallaxFadeScrollView) findViewById(R.id.layout_scrollView);
		layout_titlebar = (LinearLayout) findViewById(R.id.layout_titlebar);
		layout_thumbnail = (RelativeLayout) findViewById(R.id.layout_thumbnail);
		layout_content = (FrameLayout) findViewById(R.id.layout_content);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_favorite = (Button) findViewById(R.id.btn_favorite);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_map_zoomin = (Button) findViewById(R.id.btn_map_zoomin);
		btn_map_zoomout = (Button) findViewById(R.id.btn_map_zoomout);
		
		mDBHelper_Favorite.openWrite();
		
		// The code name is the favourites key, so the icon shows "remove" when the spot is already
		// saved.
		if(mDBHelper_Favorite.isExist(mItem.getCodeName())) {
			btn_favorite.setBackgroundResource(R.drawable.btn_favorite_remove);
		}else{
			btn_favorite.setBackgroundResource(R.drawable.btn_favorite_add);
		}
		
		mDBHelper_Favorite.closeWrite();
		
		layout_scrollView.setVerticalScrollBarEnabled(false);
		layout_scrollView.setVerticalFadingEdgeEnabled(false);
		layout_scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		layout_scrollView.setParallaxView(layout_thumbnail);
		layout_scrollView.requestChildFocus(null, null);
		
		iv_noimage = (ImageView) findViewById(R.id.iv_noimage);
		layout_viewpager = (ViewPager) findViewById(R.id.layout_viewpager);
		layout_indicator = (CircleIndicator) findViewById(R.id.layout_indicator);
		
		if(mItem.getImages() != null && mItem.getImages().length > 0) {
			mAdapter_InfomationImage = new Adapter_InfomationImage(this, mItem.getImages(), mItem.getImagesFile(), mItem.getImagesCopyright());
			layout_viewpager.setAdapter(mAdapter_InfomationImage);
			layout_viewpager.setCurrentItem(mAdapter_InfomationImage.getPageCenter());
			layout_indicator.setItemSize(mAdapter_InfomationImage.getItemCount());
			layout_indicator.setIndicatorRes(R.layout.layout_indicator);
			layout_indicator.setPager(layout_viewpager, mAdapter_InfomationImage, true);
		}
		
		int wpx;
		int hpx;
		// Orders the sides so wpx is always the short side and hpx the long one, whatever the
		// orientation.
		if(mDisplayHeight > mDisplayWidth) {
			wpx = mDisplayWidth;
			hpx = mDisplayHeight;
		}else {
			wpx = mDisplayHeight;
			hpx = mDisplayWidth;
		}
		
		// thumbnail height in dp, scaled by the short/long side ratio of the display
		int hdp = (int) (158.0f / (wpx / (float) hpx));
		
		// Caps the value so the looked-up dimen never exceeds the "_280dp" name.
		if(hdp > 280) {
			hdp = 280;
		}
		
		// Builds a name such as "_252dp". A dimen with that exact name must exist for every hdp
		// the formula can produce, because getIdentifier returns 0 for an unknown name and
		// getDimensionPixelSize then throws.
		int thumnail_height_id = getResources().getIdentifier("_" + hdp + "dp", "dimen", getPackageName());
		int thumnail_height = getResources().getDimensionPixelSize(thumnail_height_id);
		
		ViewGroup.LayoutParams params = layout_thumbnail.getLayoutParams();
		params.height = thumnail_height;
		layout_thumbnail.setLayoutParams(params);
		
		ViewGroup.LayoutParams paramsNoImage = iv_noimage.getLayoutParams();
		paramsNoImage.width = width;
		iv_noimage.setLayoutParams(paramsNoImage);
		
		params = layout_viewpager.getLayoutParams();
		params.width = width;
		layout_viewpager.setLayoutParams(params);
		
		params = layout_indicator.getLayoutParams();
		params.width = width;
		layout_indicator.setLayoutParams(params);
		
		tv_story = (TextView) findViewById(R.id.tv_infomation_story);
		tv_address = (TextView) findViewById(R.id.tv_infomation_address);
		
		// The story link is shown only when the story name is non-blank and mApp holds a story
		// under that name, so the click handler always has something to open.
		if(mItem.getStoryName() == null || mItem.getStoryName().trim().isEmpty()) {
			tv_story.setVisibility(View.GONE);
		}else{
			if(mApp.getMaps_Story(mItem.getStoryName()) == null) {
				tv_story.setVisibility(View.GONE);
			}else{
				tv_story.setVisibility(View.VISIBLE);
			}
		}
		
		tv_address.setText(mItem.getAddress()[mApp.getLanguage()]);		
		
		layout_infomation_culture = (LinearLayout) findViewById(R.id.layout_infomation_culture);
		initCulture();
		
		layout_btn_tab = (LinearLayout) findViewById(R.id.layout_btn_tab);
		btn_tab = new Button[layout_btn_tab.getChildCount()];
		for(int i = 0; i < btn_tab.length; i++) {
			btn_tab[i] = (Button) layout_btn_tab.getChildAt(i);
		}
		
		layout_tab_content = (FrameLayout) findViewById(R.id.layout_tab_content);
		layout_tab = new LinearLayout[layout_tab_content.getChildCount()];
		// Fills panel slots by position, so the tab buttons and content panels must be laid out in
		// the same order.
		for(int i = 0; i < btn_tab.length; i++) {
			layout_tab[i] = (LinearLayout) layout_tab_content.getChildAt(i);
		}
		
		mApp.setTypeFace(layout_base);
		
		// 통계처리
		mStatisticStoryManager.processStatisticsData(mItem.getCodeName());
	}
	
	private void initMap() {		
		
		// A latitude of zero or below is treated as missing, and a fixed fallback position is used
		// instead.
		mLatitude = mItem.getLatitude() > 0 ? mItem.getLatitude() : 37.563759;
		mLongitude = mItem.getLatitude() > 0 ? mItem.getLongitude() : 126.997545;
		
		layout_mapview = (FrameLayout) findViewById(R.id.layout_mapview);
		
		mProjection = new Projection();
		// Sets the source and target coordinate systems for the conversion below. initMarker sets
		// the same pair again before converting.
		mProjection.SetSrcType(1, 0);
		mProjection.SetDstType(1, 7);
		
		mCoordinate = new Coordinate();
		mCoordinate.setXY(mLongitude, mLatitude);
		mCoordinate = mProjection.Conv(mCoordinate);
		
		// The map call can throw NullPointerException. The exception is caught and a message is
		// printed, so the screen still opens without a centred map.
		try {
			mApp.getSubMap().setMapCenter(mCoordinate, 5);
		}catch(NullPointerException e) {
			System.out.print("MapView Scale Null");
		}
		
		// The map view is shared through mApp. It is attached here and detached in onDestroy,
		// since a view can have only one parent at a time.
		layout_mapview.addView(mApp.getSubMap(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// By this point initView has already dereferenced mItem, so this check only decides
		// whether the pin is drawn.
		if(mItem != null) {
			initMarker();
		}
		
		// Runs once after the first layout pass, when measured heights are known.
		layout_mapview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {	
				
				// Unregisters first so the height change below does not trigger this callback
				// again. Older APIs only offer the deprecated method name.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout_mapview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					layout_mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				
				int content = layout_content.getMeasuredHeight();
				int etc = findViewById(R.id.layout_thumbnail).getMeasuredHeight()
						+ findViewById(R.id.layout_btn_tab).getMeasuredHeight()
						+ findViewById(R.id.layout_contents).getPaddingTop()
						+ findViewById(R.id.layout_contents).getPaddingBottom()
						+ findViewById(R.id.layout_tab_content).getPaddingTop();
				
				ViewGroup.LayoutParams params = layout_mapview.getLayoutParams();
				// The map fills whatever height of the content area is left after the thumbnail,
				// the tab bar and the listed paddings.
				params.height = content - etc;
				layout_mapview.setLayoutParams(params);
			}
		});
	}
	
	private void initCulture() {
		// Returns early, leaving the culture panel empty, when there is no text or fewer than five
		// language entries. This guarantees the language index below has an entry.
		if(mItem.getIntroduceText() == null || mItem.getIntroduceText().length < 5) {
			return;
		}
		
		TextView tv = null;
		
		// The text for the current language is split on "¿". Each piece becomes its own TextView
		// in order.
		String[] contents = mItem.getIntroduceText()[mApp.getLanguage()].split("¿");
		
		if(contents != null && contents.length > 0) {
			for(int i = 0; i < contents.length; i++) {
				// A piece starting with "○" after trimming becomes a heading. Only the first piece
				// gets style TitleA; any later heading gets TitleB.
				if(contents[i].trim().startsWith("○")) {
					tv = generateTextViewTitle(contents[i].trim(), i == 0 ? true : false);
				}else{
					tv = generateTextViewContent(contents[i]);
					
					// Body pieces keep their untrimmed text. Web URLs are turned into spans, and
					// LinkMovementMethod makes them respond to taps.
					tv.setText(CommonUtil.getLinkifySpannable(contents[i], Linkify.WEB_URLS), TextView.BufferType.SPANNABLE);
					tv.setLinksClickable(true);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
				}
				
				layout_infomation_culture.addView(tv);
			}
		}
	}	
	
	private void initMarker() {
		
		// Clears overlays left on the shared map by earlier screens, so only this spot's pin is
		// shown.
		mApp.getSubMap().removeOverlayAll();
		
		mBitmapMarker = getMarker(R.drawable.ic_pin_spot);
		
		mProjection.SetSrcType(1, 0);
		mProjection.SetDstType(1, 7);
		
		// Resets the coordinate to raw longitude and latitude before converting. Converting the
		// already projected value from initMap would project it twice.
		mCoordinate.setXY(mLongitude, mLatitude);
		mCoordinate = mProjection.Conv(mCoordinate);
		
		mMarker = new Marker(mCoordinate, null, mBitmapMarker);
		mApp.getSubMap().addOverlay(mMarker);
		// Shifts the pin up by half its bitmap height, for example by 24 pixels for a
		// 48-pixel-tall pin.
		mMarker.setOffset(0, -mBitmapMarker.getHeight() / 2);
		mMarker.setOverlayTouchEventListener(mOverlayTouchEventListener);
		mMarker.setOverlayClickEventListener(mOverlayClickEventListener);
	}
	
	private void initEvent() {
		
		btn_back.setOnClickListener(mClickListener);
		btn_favorite.setOnClickListener(mClickListener);
		btn_share.setOnClickListener(mClickListener);
		btn_map_zoomin.setOnClickListener(mClickListener);
		btn_map_zoomout.setOnClickListener(mClickListener);
		
		for(int i = 0; i < btn_tab.length; i++) {
			btn_tab[i].setOnClickListener(mBtnTabClickListener);
		}
		
		// The first tab starts selected. Its panel's visibility comes from the layout, because the
		// tab listener only runs on a click.
		btn_tab[0].setSelected(true);
		tv_story.setOnClickListener(mClickListener);
		
		layout_scrollView.setOnTranslateListener(mTranslateListener);
		layout_scrollView.setOnSwipeListener(mSwipeListener);
		
		mApp.getSubMap().addMapBoundaryListener(mMapBoundaryListener);
		mApp.getSubMap().addLongTouchEventListener(mLongTouchEventListener);
		mApp.getSubMap().addTouchUpEventListener(mTouchUpEventListener);
		// Uses the scroll-coordination touch listener defined below, so dragging the map is not
		// taken over by the scroll view.
		mApp.getSubMap().setOnTouchListener(mTouchListener);
	}
	
	/**
	 * Time in milliseconds of the last map tap not yet paired into a double tap. It is reset to 0
	 * once a pair zooms.
	 */
	private long mLastTouchUp;
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch(v.getId()) {
			case R.id.btn_back : 
				finish();
				break;			
				
			case R.id.btn_favorite : 
				// Toggles the favourite. The icon and toast change only when the database call
				// reports success, so a failed write leaves the button as it was.
				mDBHelper_Favorite.openWrite();
				
				// 삭제해야
				if(mDBHelper_Favorite.isExist(mItem.getCodeName())) {
					if(mDBHelper_Favorite.deleteFavorite(mItem.getCodeName())) {
						btn_favorite.setBackgroundResource(R.drawable.btn_favorite_add);
						CommonUtil.showToast(Activity_Culture_Infomation.this, (getString(R.string.str_culture_historical_infomation_favorite_remove)));
					}
				}
				// 추가해야
				else{
					// Saves a full copy of the item, so the favourite can be rebuilt later without
					// the original Intent.
					Bundle spotBundle = getSpotBundle();
					if(mDBHelper_Favorite.setFavorite(mItem.getCodeName(), spotBundle)) {
						btn_favorite.setBackgroundResource(R.drawable.btn_favorite_remove);
						CommonUtil.showToast(Activity_Culture_Infomation.this, (getString(R.string.str_culture_historical_infomation_favorite_add)));
					}
				}
				mDBHelper_Favorite.closeWrite();
				break;
				
			case R.id.btn_share : 
				String[] introduce = mItem.getIntroduceText();
				// Falls back to an empty body when there is no introduction text, or no entry for
				// the current language index.
				createDialogShare(mItem.getTitle()[mApp.getLanguage()], introduce != null && mApp.getLanguage() < introduce.length ? introduce[mApp.getLanguage()] : "");
				break;
				
			case R.id.btn_map_zoomin : 
				// Zooming is skipped while the map has no current scale.
				if(mApp.getSubMap().getNowScale() != null) {
					mApp.getSubMap().zoomIn();
				}
				break;
				
			case R.id.btn_map_zoomout : 
				if(mApp.getSubMap().getNowScale() != null) {
					mApp.getSubMap().zoomOut();
				}
				break;
				
			case R.id.tv_infomation_story :  
				Intent intent = new Intent(Activity_Culture_Infomation.this, Activity_Story_Infomation.class);
				// The visibility rule in initView ensures this lookup finds a story before the
				// link can be tapped.
				intent.putExtra("Item", mApp.getMaps_Story(mItem.getStoryName()));
				startActivity(intent);
				break;
			}
		}
	};
	
	private View.OnClickListener mBtnTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Tapping the tab that is already active does nothing, so the scroll position is kept.
			if(v.isSelected()) {
				return;
			}
			
			// Scrolls back to the top before switching panels, so the new tab opens from its
			// start.
			layout_scrollView.setScrollY(0);
			for(int i = 0; i < btn_tab.length; i++) {
				btn_tab[i].setSelected(v.getId() == btn_tab[i].getId());
				// Matches by view id. Exactly one panel stays visible when each button has a
				// distinct id.
				layout_tab[i].setVisibility(v.getId() == btn_tab[i].getId() ? View.VISIBLE : View.GONE);
			}
		}
	};	

	private ParallaxFadeScrollView.OnTranslateListener mTranslateListener = new ParallaxFadeScrollView.OnTranslateListener() {
		@Override
		public void onTranslate(int y) {
			
			int alphaWeight = 100;
			
			int translate_y = y;
			
			// Clamps the scroll offset to 0..100 before computing the alpha.
			if(translate_y < 0) { 
				translate_y = 0;
			}
			if(translate_y > alphaWeight) {
				translate_y = alphaWeight;
			}
			
			
			float s = (float) translate_y / (float) alphaWeight;			
			int alphaTitle = (int) (s * 255);
			
			float r = alphaWeight - translate_y;
			// Combined, alpha = 150 + 1.05 * t. At t=0 it is 150, at t=50 it is 127 + 75 = 202,
			// and at t=100 it is 255 + 0 = 255, so the bar darkens smoothly and stays within
			// 0..255.
			alphaTitle += (int) ((r * 150) / 100);
			
			mTitleBackground = new ColorDrawable(getResources().getColor(R.color.status_style_lollipop));
			mTitleBackground.setAlpha(alphaTitle);
			
			layout_titlebar.setBackgroundDrawable(mTitleBackground);
		}
	};
	
	/**
	 * Both callbacks are empty. The listener is registered but takes no action.
	 */
	private ParallaxFadeScrollView.OnSwipeListener mSwipeListener = new ParallaxFadeScrollView.OnSwipeListener() {
		@Override
		public void onSwiping(float diff) {
			
		}
		
		@Override
		public void onSwipeUp() {
			
		}
	};
	
	/**
	 * Returning false from this callback and from the other map and overlay callbacks below leaves
	 * the events unconsumed.
	 */
	private MapBoundaryListener mMapBoundaryListener = new MapBoundaryListener() {
		@Override
		public boolean changeBoundary(Envelope boundary, int scode) {
			return false;
		}
	};
	
	private LongTouchEventListener mLongTouchEventListener = new LongTouchEventListener() {
		@Override
		public boolean onLongTouchEvent(MotionEvent me, Coordinate coord) {
			return false;
		}
	};
	
	private TouchUpEventListener mTouchUpEventListener = new TouchUpEventListener() {
		@Override
		public boolean onTouchEvent(MotionEvent me, Coordinate coord) {
			
			// Two ACTION_UP events less than 300 ms apart zoom in once. Clearing the timestamp
			// means a third quick tap starts a new pair instead of zooming again.
			if (me.getAction() == MotionEvent.ACTION_UP) {				
				if(System.currentTimeMillis() - mLastTouchUp < 300) {	
					// 더블 클릭 메모리
					mLastTouchUp = 0;
					if(mApp.getSubMap().getNowScale() != null) {
						mApp.getSubMap().zoomIn();
					}
				}else{
					// 더블 클릭 메모리
					mLastTouchUp = System.currentTimeMillis();
				}
			}
			
			return false;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent me, Coordinate coord, Vector hitOverlays) {
			return false;
		}
	};
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			// While a finger is down on the map, the scroll view is told not to intercept, so the
			// map receives the drag. The block is lifted on ACTION_UP.
			case MotionEvent.ACTION_DOWN : 
				layout_scrollView.requestDisallowInterceptTouchEvent(true);
				break;
				
			case MotionEvent.ACTION_UP : 
				layout_scrollView.requestDisallowInterceptTouchEvent(false);
				break;
			}
			// Returns false so the map still handles the touch itself.
			return false;
		}
	};
	
	private OverlayClickEventListener mOverlayClickEventListener = new OverlayClickEventListener() {
		@Override
		public boolean onOverlayClickEvent(Overlay overlay) {
			return false;
		}
	};
	
	private OverlayTouchEventListener mOverlayTouchEventListener = new OverlayTouchEventListener() {
		@Override
		public boolean onOverlayTouchEvent(MotionEvent me, Overlay overlay) {
			return false;
		}
	};
	
	private TextView tv_address;
	
	private TextView generateTextViewTitle(String text, boolean isTitle) {
		// The theme wrapper applies the chosen style's attributes to the JustifyTextView at
		// construction.
		Context contextThemeWrapper = new ContextThemeWrapper(this, isTitle ? R.style.TextView_Story_Infomation_TitleA : R.style.TextView_Story_Infomation_TitleB);		
		TextView txt = new JustifyTextView(contextThemeWrapper);
		txt.setText(text);
		return txt;
	}
		
	private TextView generateTextViewContent(String text) {
		Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.TextView_Story_Infomation_Content);		
		TextView txt = new JustifyTextView(contextThemeWrapper);
		txt.setText(text);
		return txt;
	}
	
	/**
	 * Picks a map style name by language index 0 to 4. Any other index falls back to the same
	 * style as index 0.
	 */
	private MWMap getMap(int type) {		
		switch(mApp.getLanguage()) {
		case 0 : 
			return new MWMap(Activity_Culture_Infomation.this, mApp.getMapKey(), "emap_eng_normal");
			
		case 1 : 
			return new MWMap(Activity_Culture_Infomation.this, mApp.getMapKey(), "emap_kor_normal");
			
		case 2 : 
			return new MWMap(Activity_Culture_Infomation.this, mApp.getMapKey(), "emap_jan_normal");
			
		case 3 : 
			return new MWMap(Activity_Culture_Infomation.this, mApp.getMapKey(), "emap_chinag_normal");
			
		case 4 : 
			return new MWMap(Activity_Culture_Infomation.this, mApp.getMapKey(), "emap_chinab_normal");
			
		default : 
			return new MWMap(Activity_Culture_Infomation.this, mApp.getMapKey(), "emap_eng_normal");
		}
	}
	
	public Bitmap getMarker(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops alpha. The decoded bitmap then goes through
		// createResizedBitmap, and the result is returned.
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		return createResizedBitmap(BitmapFactory.decodeResource(getResources(), resId, options));
	}
	
	/**
	 * Copies the item's fields into a Bundle, each under a key matching its field name. This is
	 * the form passed to setFavorite.
	 */
	private Bundle getSpotBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("Index", mItem.getIndex());
		bundle.putString("Type", mItem.getType());
		bundle.putStringArray("Title", mItem.getTitle());
		bundle.putString("CodeName", mItem.getCodeName());
		bundle.putString("StoryName", mItem.getStoryName());
		bundle.putString("LayerName", mItem.getLayerName());
		bundle.putStringArray("Area", mItem.getArea());
		bundle.putStringArray("AreaSub", mItem.getAreaSub());
		bundle.putStringArray("Address", mItem.getAddress());
		bundle.putString("Thumbnail", mItem.getThumbnail());
		bundle.putString("ThumbnailSmall", mItem.getThumbnailSmall());
		bundle.putString("Image", mItem.getImage());
		bundle.putStringArray("Images", mItem.getImages());
		bundle.putStringArray("ImagesFile", mItem.getImagesFile());
		bundle.putString("ImageCopyright", mItem.getImageCopyright());
		bundle.putStringArray("ImagesCopyright", mItem.getImagesCopyright());
		bundle.putStringArray("AudioFile", mItem.getAudioFile());
		bundle.putStringArray("AudioUrl", mItem.getAudioUrl());
		bundle.putStringArray("AudioText", mItem.getAudioText());
		bundle.putStringArray("StorytellingTitle", mItem.getStorytellingTitle());
		bundle.putStringArray("StorytellingText", mItem.getStorytellingText());
		bundle.putStringArray("CultureText", mItem.getCultureText());
		bundle.putStringArray("IntroduceTitle", mItem.getIntroduceTitle());
		bundle.putStringArray("IntroduceText", mItem.getIntroduceText());
		bundle.putDouble("Latitude", mItem.getLatitude());
		bundle.putDouble("Longitude", mItem.getLongitude());
		bundle.putInt("Range", mItem.getRange());
		bundle.putStringArray("BeaconMac", mItem.getBeaconMac());
		bundle.putStringArray("BeaconMajorMinor", mItem.getBeaconMajorMinor());
		
		return bundle;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Recycles the pin bitmap only once, and clears the field so it cannot be reused.
		if(mBitmapMarker != null && !mBitmapMarker.isRecycled()) {
			mBitmapMarker.recycle();
			mBitmapMarker = null;
		}
		
		if(mAdapter_InfomationImage != null) {
			mAdapter_InfomationImage.recycleBitmap();
		}
		
		// The map object outlives this screen, so its listeners are detached here. The touch
		// listener and the pin overlay are left on the map.
		mApp.getSubMap().removeMapBoundaryListener(mMapBoundaryListener);
		mApp.getSubMap().removeLongTouchEventListener(mLongTouchEventListener);
		mApp.getSubMap().removeTouchUpEventListener(mTouchUpEventListener);
		// Detaches the shared map view from this screen's container, so a later screen can add it
		// to its own container.
		layout_mapview.removeAllViews();
	}
}
