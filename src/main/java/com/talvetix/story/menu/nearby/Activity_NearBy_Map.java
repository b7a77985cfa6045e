/*
 * Shows one item's location on a map view owned by the application object (mApp.getMap()), with
 * zoom buttons and double-tap zoom. initView reads the Item parcelable, converts its MapX/MapY
 * from projection type (1,0) to (1,7), centers the shared map at level 4, attaches it to
 * layout_mapview and adds a single marker. initEvent must follow initView, because it binds the
 * buttons found there and registers listeners on the shared map. onDestroy removes three of those
 * map listeners, detaches the map view and resets the story-activity flag that initView set.
 */
package com.talvetix.story.menu.nearby;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_NearBy;

import java.util.Vector;

public class Activity_NearBy_Map extends Activity_Base {

	// Layout
	private Button btn_back, btn_map_zoomin, btn_map_zoomout;
	private FrameLayout layout_mapview;
	private TextView tv_title;
	
	// MapView
	private Item_NearBy mItem = null;
	private Projection mProjection = null;
	private Coordinate mCoordinate = null;
	
	private Marker mMarker = null;
	private Bitmap mBitmapMarker = null;

	private long mLastTouchUp;

	@Override
	protected int setContentView() {
		return R.layout.activity_nearby_map;
	}

	@Override
	protected int setBottomView() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turns off every StrictMode thread check; the policy belongs to the UI thread, so it
		// outlasts this screen.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Screen Name
		sendScreenName("\uc8fc\ubcc0\uad00\uad11\uc815\ubcf4 \uc704\uce58");
		
		// functions
		initView();
		initEvent();
	}

	private void initView() {
		mApp.setStoryActivity(true);
		
		// With no Item extra, the title stays unset and no marker is added.
		mItem = getIntent().getParcelableExtra("Item");
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		if (mItem != null) {
			tv_title.setText(mItem.getTitle());
		}
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_map_zoomin = (Button)findViewById(R.id.btn_map_zoomin);
		btn_map_zoomout = (Button)findViewById(R.id.btn_map_zoomout);
		layout_mapview = (FrameLayout)findViewById(R.id.layout_mapview);
		
		// Projection
		mProjection = new Projection();
		mProjection.SetSrcType(1, 0);
		mProjection.SetDstType(1, 7);

		mCoordinate = new Coordinate();
		// Without an Item extra the coordinate is left as is; MapX and MapY must parse as numbers.
		// The raw x/y are converted by the projection before use.
		if (mItem != null) {
			mCoordinate.setXY(Double.parseDouble(mItem.getMapX()), Double.parseDouble(mItem.getMapY()));
			mCoordinate = mProjection.Conv(mCoordinate);
		}

		// A NullPointerException from centering is printed and ignored, so the map is still
		// attached below.
		try {
			mApp.getMap().setMapCenter(mCoordinate, 4);
		} catch (NullPointerException e) {
			System.out.print("MapView Scale Null");
		}
		// The map view belongs to the application, so it must be removed from this layout (done in
		// onDestroy) before it can be added to another parent.
		layout_mapview.addView(mApp.getMap(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		if (mItem != null) {
			initMarker();
		}

		mApp.setTypeFace(layout_base);
	}
	
	/**
	 * Clears every overlay on the shared map so markers from earlier screens disappear. The
	 * coordinate is re-parsed from the raw item values, not taken from the one initView already
	 * converted, so it is converted only once.
	 */
	private void initMarker() {
		// Remove Overlay
		mApp.getMap().removeOverlayAll();

		mBitmapMarker = getMarker(R.drawable.ic_pin_spot);
		
		mProjection.SetSrcType(1, 0);
		mProjection.SetDstType(1, 7);
		
		mCoordinate.setXY(Double.parseDouble(mItem.getMapX()), Double.parseDouble(mItem.getMapY()));
		mCoordinate = mProjection.Conv(mCoordinate);
		
		mMarker = new Marker(mCoordinate, null, mBitmapMarker);
		mApp.getMap().addOverlay(mMarker);
		
		// Shifts the marker up by half its bitmap height; a 40 px pin moves 20 px.
		mMarker.setOffset(0, -(mBitmapMarker.getHeight() / 2));
		mMarker.setOverlayTouchEventListener(mOverlayTouchEventListener);
		mMarker.setOverlayClickEventListener(mOverlayClickEventListener);
	}

	private void initEvent() {
		// View
		btn_back.setOnClickListener(mClickListener);
		btn_map_zoomin.setOnClickListener(mClickListener);
		btn_map_zoomout.setOnClickListener(mClickListener);
		
		// Map
		mApp.getMap().addMapBoundaryListener(mMapBoundaryListener);
		mApp.getMap().addLongTouchEventListener(mLongTouchEventListener);
		mApp.getMap().addTouchUpEventListener(mTouchUpEventListener);
	}

	/**
	 * The type argument is ignored, and the app language index picks the map style. Any index
	 * other than 0 to 4 falls back to the English style.
	 */
	@SuppressWarnings("unused")
	private MWMap getMap(int type) { // 맵 타입은 앱 언어 설정으로 결정
		switch(mApp.getLanguage()) {
		case 0: // English
			return new MWMap(this, mApp.getMapKey(), "emap_eng_normal");
		case 1: // 한국어
			return new MWMap(this, mApp.getMapKey(), "emap_kor_normal");
		case 2: // 日本語
			return new MWMap(this, mApp.getMapKey(), "emap_jan_normal");
		case 3: // 中文(简单字)
			return new MWMap(this, mApp.getMapKey(), "emap_chinag_normal");
		case 4: // 中文 (繁體字)
			return new MWMap(this, mApp.getMapKey(), "emap_chinab_normal");
		}
		
		return new MWMap(this, mApp.getMapKey(), "emap_eng_normal"); // Default
	}
	
	private MapBoundaryListener mMapBoundaryListener = new MapBoundaryListener() {
		@Override
		public boolean changeBoundary(Envelope boundary, int level) {
			return false;
		}
	};
	
	private LongTouchEventListener mLongTouchEventListener = new LongTouchEventListener() {
		@Override
		public boolean onLongTouchEvent(MotionEvent e, Coordinate coordinate) {
			return false;
		}
	};
	
	private TouchUpEventListener mTouchUpEventListener = new TouchUpEventListener() {
		@Override
		public boolean onTouchEvent(MotionEvent e, Coordinate coordinate, Vector pressure) { return false; }
		
		@Override
		public boolean onTouchEvent(MotionEvent e, Coordinate coordinate) {
			// double tap zooms in
			if (e.getAction() == MotionEvent.ACTION_UP) {
				// Two ACTION_UP events less than 300 ms apart count as a double tap. Resetting to
				// 0 makes a third tap start a new pair: ups at 1000 and 1200 ms zoom in, and an up
				// at 1400 ms is only recorded.
				if(System.currentTimeMillis() - mLastTouchUp < 300){
					mLastTouchUp = 0;
					// Zooming is skipped while the map reports no current scale; the zoom buttons
					// use the same guard.
					if (mApp.getMap().getNowScale() != null) {
						mApp.getMap().zoomIn();
					}
				} else mLastTouchUp = System.currentTimeMillis();
			}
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
		public boolean onOverlayTouchEvent(MotionEvent e, Overlay overlay) {
			return false;
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_map_zoomin:
				if (mApp.getMap().getNowScale() != null) {
					mApp.getMap().zoomIn();
				}
				break;
			case R.id.btn_map_zoomout:
				if (mApp.getMap().getNowScale() != null) {
					mApp.getMap().zoomOut();
				}
				break;
			}
		}
	};

	/**
	 * Decodes the resource as RGB_565 (two bytes per pixel, no alpha) and then resizes it with
	 * createResizedBitmap.
	 */
	public Bitmap getMarker(int resID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return createResizedBitmap(BitmapFactory.decodeResource(getResources(), resID, options));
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

		mApp.setStoryActivity(false);
		
		// The null and isRecycled checks keep the marker bitmap from being recycled twice.
		if (mBitmapMarker != null && !mBitmapMarker.isRecycled()) {
			mBitmapMarker.recycle();
			mBitmapMarker = null;
		}

		// The marker's own touch and click listeners are not removed here; the marker stays on the
		// shared map until the next initMarker clears all overlays.
		mApp.getMap().removeMapBoundaryListener(mMapBoundaryListener);
		mApp.getMap().removeLongTouchEventListener(mLongTouchEventListener);
		mApp.getMap().removeTouchUpEventListener(mTouchUpEventListener);
		layout_mapview.removeAllViews();
	}
}
