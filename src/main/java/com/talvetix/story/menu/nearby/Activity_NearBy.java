/*
 * Shows a map of nearby places for one of four category tabs, and reloads the pins whenever the
 * tab or the search radius changes. The first three tabs fill request parameters and run
 * Async_NearBy; its completion listener turns each item in mApp into a marker. The Wi-Fi tab
 * fetches or reuses a cached list and keeps only points within the radius. Tapping a marker opens
 * a bottom dialog, and tapping that dialog on a non-Wi-Fi tab runs a detail request that then
 * starts Activity_NearBy_Detail. The map view belongs to mApp, so this activity adds it on create
 * and detaches it and its listeners on destroy.
 */
package com.talvetix.story.menu.nearby;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.dw.layer.OverlayLayer;
import com.dw.overlay.Overlay;
import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Envelope;
import com.dw.overlay.view.Marker;
import com.dw.projection.Projection;
import com.dw.view.MWMap;
import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_NearBy;
import com.talvetix.story.data.Item_Wifi;
import com.talvetix.story.util.async.Async_NearBy;
import com.talvetix.story.util.async.Async_NearByDetail;
import com.talvetix.story.util.async.Async_Wifi;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.gps.GpsUtils;
import com.talvetix.utils.listener.OnTaskCompletedListener;
import com.talvetix.utils.logger.WitchesLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

public class Activity_NearBy extends Activity_Base {

	/**
	 * Content-type codes, indexed first by tab (TAB_FOOD..TAB_WIFI) and then by the integer
	 * resource R.integer.language; the same lookup feeds the list request and the detail screen.
	 */
	public static final String[][] TYPE_SURRINGIND = {{"82", "39", "82", "82", "82"}, {"80", "32", "80", "80", "80"}, {"79", "38", "79", "79", "79"}, {"76",	"12", "76", "76", "76"}};
	public static final int TAB_FOOD = 0;
	public static final int TAB_LODGE = 1;
	public static final int TAB_SHOPPING = 2;
	public static final int TAB_WIFI = 3;

	/**
	 * Markers currently on the map for the active tab; removePOIOverlayItem empties it together
	 * with the map overlays.
	 */
	private ArrayList<Marker> mItems_Marker = new ArrayList<Marker>();

	protected LinearLayout layout_tab;

	protected View layout_footer;
	protected RelativeLayout layout_radius_open;
	protected LinearLayout layout_radius_select;
	protected LinearLayout layout_radius;
	protected LinearLayout layout_btn_radius;

	protected TextView tv_radius;
	protected TextView tv_radius_select;

	protected TextView[] btn_radius;
	protected Button[] btn_tab;
	protected Button btn_more;

	private Button btn_back;
	private Button btn_map_zoomin;
	private Button btn_map_zoomout;

	private FrameLayout layout_mapview;
	private OverlayLayer mOverlayLayer;
	private Bitmap[] mBitmapMarker;
	private Bitmap[] mBitmapMarkerSelect;

	private Async_NearBy mAsync_NearBy;
	private Async_NearByDetail mAsync_NearByDetail;
	private Async_Wifi mAsync_Wifi;

	/**
	 * Index of the active tab, 0 to 3, matching the TAB_* constants; it selects the marker bitmap
	 * and the content-type column.
	 */
	private int mTab;
	private String mRadius;
	/**
	 * Content id of the item whose dialog is open; the dialog click listener passes it to
	 * getNearByDetail.
	 */
	private String mDialogContentID;
	
	private boolean isMap;
	private Projection mProjection;
	private Coordinate mCoordinate;
	/**
	 * First location fix accepted by mLocationListener; while null, the default location is used
	 * for centering and as the search origin.
	 */
	private Location mMyLocation;
	private LocationManager mLocationManager;
	private Location mDefaultLocation;
	private double mLatitude;
	private double mLongitude;
	private boolean isSeoul;		//서울여부
	/**
	 * True between enableMyLocation and disableMyLocation; mLocationListener ignores fixes while
	 * it is false.
	 */
	private boolean isLocationMode;

	/**
	 * Starts true so onResume checks permissions; a denial sets it false and onResume then stops
	 * asking for the life of this instance.
	 */
	private boolean isPermission = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		sendScreenName("주변관광정보");
		
		initView();
		initMapView();
		initEvent();		
	}

	/**
	 * Binds views, builds the tab and radius button arrays, and restores the saved radius; it must
	 * run before initEvent, which reads all of these.
	 */
	private void initView() {
		setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);
		
		mTab = 0;
		
		btn_back = (Button) findViewById(R.id.btn_back);

		layout_tab = (LinearLayout) findViewById(R.id.layout_tab_nearby);

		layout_radius = (LinearLayout) findViewById(R.id.layout_radius);
		layout_btn_radius = (LinearLayout) findViewById(R.id.layout_btn_radius);

		layout_radius_select = (LinearLayout) findViewById(R.id.layout_radius_select);
		layout_radius_open = (RelativeLayout) findViewById(R.id.layout_radius_open);
		tv_radius = (TextView) findViewById(R.id.tv_radius);
		tv_radius_select = (TextView) findViewById(R.id.tv_radius_select);

		// Buttons are found by generated ids, so a tab layout with 4 children expects btn_tab_00
		// through btn_tab_03 to exist.
		btn_tab = new Button[layout_tab.getChildCount()];
		for(int i=0; i<btn_tab.length; i++) {
			int id = getResources().getIdentifier("btn_tab_" + String.format("%02d", i), "id", getPackageName());
			btn_tab[i] = (Button) findViewById(id);
		}

		btn_radius = new TextView[layout_btn_radius.getChildCount()];
		for(int i=0; i<btn_radius.length; i++) {
			int id = getResources().getIdentifier("btn_radius_" + String.format("%02d", i), "id", getPackageName());
			btn_radius[i] = (TextView) findViewById(id);
		}

		btn_map_zoomin = (Button) findViewById(R.id.btn_map_zoomin);
		btn_map_zoomout = (Button) findViewById(R.id.btn_map_zoomout);
		btn_more = (Button) findViewById(R.id.btn_more);

		// The stored "Radius" config wins; with none stored, the tag of the last radius button is
		// the default.
		mDBHelper_Config.openRead();
		if(mDBHelper_Config.isExist("Radius")) {
			mRadius = mDBHelper_Config.getConfig("Radius");
		} else {
			mRadius = btn_radius[btn_radius.length-1].getTag().toString();
		}
		mDBHelper_Config.closeRead();

		mApp.setTypeFace(layout_base);
	}

	/**
	 * Sets the default location, loads the marker bitmaps and centers the shared map before it is
	 * attached to layout_mapview.
	 */
	private void initMapView() {
		
		mLatitude = 37.563759;
		mLongitude = 126.997545;
		mDefaultLocation = new Location("DefaultLocation");
		mDefaultLocation.setLatitude(mLatitude);
		mDefaultLocation.setLongitude(mLongitude);
		
		// Both bitmap arrays are indexed by the TAB_* constants, so each tab has one normal and
		// one pressed pin image.
		mOverlayLayer = new OverlayLayer(0);

		mBitmapMarker = new Bitmap[4];
		mBitmapMarker[TAB_FOOD] = getMarker(R.drawable.ic_pin_food_n);
		mBitmapMarker[TAB_LODGE] = getMarker(R.drawable.ic_pin_lodge_n);
		mBitmapMarker[TAB_SHOPPING] = getMarker(R.drawable.ic_pin_shopping_n);
		mBitmapMarker[TAB_WIFI] = getMarker(R.drawable.ic_pin_wifi_n);

		mBitmapMarkerSelect = new Bitmap[4];
		mBitmapMarkerSelect[TAB_FOOD] = getMarker(R.drawable.ic_pin_food_p);
		mBitmapMarkerSelect[TAB_LODGE] = getMarker(R.drawable.ic_pin_lodge_p);
		mBitmapMarkerSelect[TAB_SHOPPING] = getMarker(R.drawable.ic_pin_shopping_p);
		mBitmapMarkerSelect[TAB_WIFI] = getMarker(R.drawable.ic_pin_wifi_p);

		layout_mapview = (FrameLayout) findViewById(R.id.layout_mapview);

		//중심찾기
		mProjection = new Projection();
		// mProjection and mCoordinate are shared by every method here, so each conversion sets its
		// source and destination types again before calling Conv.
		mProjection.SetSrcType(1, 0);		  //입력좌표타입
		mProjection.SetDstType(1, 7);		  //변환좌표타입
		mCoordinate = new Coordinate();

		// With no GPS fix the default-map getters return the default location itself, the distance
		// is 0 and the check passes; a fix 50000 or more away fails it.
		isSeoul = isSeoul(getDefaultMapY(), getDefaultMapX(), mDefaultLocation.getLatitude(), mDefaultLocation.getLongitude());
		// The default-map getters fall back to non-zero coordinates, so isMap is false only when
		// the GPS fix itself has a zero coordinate.
		isMap = getDefaultMapX() != 0 && getDefaultMapY() != 0;
		if(isSeoul) {
			mCoordinate.setXY((isMap ? getDefaultMapX() : mDefaultLocation.getLongitude()), (isMap ? getDefaultMapY() : mDefaultLocation.getLatitude()));
		} else {
			mCoordinate.setXY(mDefaultLocation.getLongitude(), mDefaultLocation.getLatitude());
		}
		// Conv returns the projected coordinate, and it replaces the shared mCoordinate that later
		// conversions reuse.
		mCoordinate = mProjection.Conv(mCoordinate);

		// setMapCenter can throw NullPointerException before the map has a scale; it is caught so
		// creation continues and the map is still attached.
		try {
			mApp.getSubMap().setMapCenter(mCoordinate, 4);
		} catch (NullPointerException e) {
			System.out.print("MapView Scale Null");
		}

		layout_mapview.addView(mApp.getSubMap(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Wires listeners, marks the radius button whose tag equals mRadius, then triggers the first
	 * load.
	 */
	private void initEvent() {
		btn_back.setOnClickListener(mClickListener);
		
		for(int i=0; i<btn_tab.length; i++) {
			btn_tab[i].setOnClickListener(mTabClickListener);
		}
		for(int i=0; i<btn_radius.length; i++) {
			String tag = btn_radius[i].getTag().toString();
			btn_radius[i].setOnClickListener(mRadiusClickListener);
			if(tag != null && tag.equals(mRadius)) {
				btn_radius[i].setSelected(true);
				tv_radius.setText(btn_radius[i].getText());
				tv_radius_select.setText(btn_radius[i].getText());
			} else {
				btn_radius[i].setSelected(false);
			}
		}
		
		layout_radius.setOnClickListener(mClickListener);
		layout_radius_select.setOnClickListener(mClickListener);
		layout_radius_open.setOnClickListener(mClickListener);
		btn_map_zoomin.setOnClickListener(mClickListener);
		btn_map_zoomout.setOnClickListener(mClickListener);
		btn_more.setOnClickListener(mClickListener);

		// The simulated click on tab 0 runs the tab listener, which loads the first set of pins;
		// it has to follow the listener setup above.
		btn_tab[mTab].performClick();
		
		// These listeners are added to the map owned by mApp, so onDestroy removes the same three.
		mApp.getSubMap().addMapBoundaryListener(mMapBoundaryListener);
		mApp.getSubMap().addLongTouchEventListener(mLongTouchEventListener);
		mApp.getSubMap().addTouchUpEventListener(mTouchUpEventListener);
	}
	
	private MWMap getMap(int index) {
		switch (mApp.getLanguage()) {
        	case 0 :
				return new MWMap(this, mApp.getMapKey(), "emap_eng_normal");	            	
    		case 1 :
				return new MWMap(this, mApp.getMapKey(), "emap_kor_normal");
    		case 2 :
				return new MWMap(this, mApp.getMapKey(), "emap_jan_normal");
    		case 3 :
				return new MWMap(this, mApp.getMapKey(), "emap_chinag_normal");
    		case 4 :
				return new MWMap(this, mApp.getMapKey(), "emap_chinab_normal");    		
    		default : 
				return new MWMap(this, mApp.getMapKey(), "emap_eng_normal");
	    }
	}

	/**
	 * Handles back, the radius panel toggle, zoom and the "more" button; zooming is skipped while
	 * the map has no scale.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.layout_radius:
					layout_radius_open.setVisibility(View.VISIBLE);
					break;
				case R.id.layout_radius_open:
					layout_radius_open.setVisibility(View.GONE);
					break;
				case R.id.layout_radius_select:
					layout_radius_open.setVisibility(View.GONE);
					break;
				case R.id.btn_map_zoomin:
					if(mApp.getSubMap().getNowScale() != null) {
						mApp.getSubMap().zoomIn();
					}
					break;
				case R.id.btn_map_zoomout:
					if(mApp.getSubMap().getNowScale() != null) {
						mApp.getSubMap().zoomOut();
					}
					break;
				case R.id.btn_more:
					// "More" repeats the list request with the helper's current URL and adds the
					// results to the pins already shown.
					getNearBy();
					break;
			}
		}
	};

	/**
	 * Switches tabs: reselecting the active tab does nothing, otherwise the pins are cleared and
	 * reloaded for the new category.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Relies on btn_tab_00..btn_tab_03 having consecutive ids, so the second tab gives 1,
			// and so on.
			mTab = v.getId() - R.id.btn_tab_00;			//0, 1, 2, 3
			if(((Button)v).isSelected()) {
				return ;
			}
			for(int i=0; i<btn_tab.length; i++) {
				btn_tab[i].setSelected(mTab == i);		//0, 1, 2, 3
			}
			layout_radius_open.setVisibility(View.GONE);
			// Wi-Fi data is fetched only when mApp has no cached list; otherwise the completion
			// listener is called directly, and its result string is not read.
			if(mTab != TAB_WIFI) {
				initParameter();
				getNearBy();
			} else {
				removePOIOverlayItem();
				if(mApp.getItems_Wifi() == null || mApp.getItems_Wifi().isEmpty()) {
					getWifi();
				} else {
					mTaskWifiCompletedListener.onTaskCompleted("");
				}
			}
		}
	};

	/**
	 * Picks a radius: the choice is stored in the "Radius" config, so initView restores it next
	 * time, and the current tab is reloaded with it.
	 */
	private View.OnClickListener mRadiusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    		TextView button = (TextView)v;
    		String tag = v.getTag().toString();

			// Tapping the radius that is already selected changes nothing and triggers no reload.
			if(tag != null && !v.isSelected()) {
				for(int i=0; i<btn_radius.length; i++) {
					btn_radius[i].setSelected(false);
				}
				button.setSelected(true);
				mRadius = tag;
				layout_radius_open.setVisibility(View.GONE);

				mDBHelper_Config.openWrite();
				mDBHelper_Config.setConfig("Radius", mRadius);
				mDBHelper_Config.closeWrite();

				tv_radius.setText(button.getText());
				tv_radius_select.setText(button.getText());

				if(mTab != TAB_WIFI) {
					initParameter();
					getNearBy();
				} else {
					removePOIOverlayItem();
					if(mApp.getItems_Wifi() == null || mApp.getItems_Wifi().isEmpty()) {
						getWifi();
					} else {
						mTaskWifiCompletedListener.onTaskCompleted("");
					}
				}
			}
		}
	};

    /**
     * Time of the last single tap in milliseconds, used to detect a double tap.
     */
    private long mLastTouchUp;
    /**
     * Boundary and long-touch events are received but not handled; returning false leaves them to
     * the map.
     */
    private MapBoundaryListener mMapBoundaryListener = new MapBoundaryListener() {
		@Override
		public boolean changeBoundary(Envelope envelope, int viewLevel) {
			return false;
		}
	};
    
    private LongTouchEventListener mLongTouchEventListener = new LongTouchEventListener() {
		@Override
		public boolean onLongTouchEvent(MotionEvent arg0, Coordinate coordinate) {
			return false;
		}
	};

	/**
	 * A second ACTION_UP within 300 ms of the first zooms in; resetting mLastTouchUp to 0 keeps a
	 * third quick tap from counting as another double tap.
	 */
	private TouchUpEventListener mTouchUpEventListener = new TouchUpEventListener() {
		@Override
		public boolean onTouchEvent(MotionEvent arg0, Coordinate coordinate) {
            if(arg0.getAction() == MotionEvent.ACTION_UP) {
                if(System.currentTimeMillis() - mLastTouchUp < 300) {
                    //double click
                    mLastTouchUp = 0;
                    if(mApp.getSubMap().getNowScale() != null) {
                    	mApp.getSubMap().zoomIn();
                    }
                } else {
                    //normal click
                    mLastTouchUp = System.currentTimeMillis();
                }
            }
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent arg0, Coordinate arg1, Vector arg2) {
			return false;
		}
	};

	/**
	 * Marker ids hold the content id on the list tabs and the Wi-Fi index on the Wi-Fi tab, so the
	 * active tab decides which dialog to build.
	 */
	private OverlayClickEventListener mOverlayClickEventListener = new OverlayClickEventListener () {
		@Override
		public boolean onOverlayClickEvent(Overlay overlay) {
			if(mTab != TAB_WIFI) {
				String contentID = Integer.toString(overlay.getId());
				createDialogNearBy(contentID);
			} else {
				createDialogWifi(overlay.getId());
			}
			return false;
		}
	};

	private OverlayTouchEventListener mOverlayTouchEventListener = new OverlayTouchEventListener()
	{
		@Override
		public boolean onOverlayTouchEvent(MotionEvent arg0, Overlay arg1) {
			return false;
		}
	};

	/**
	 * Keeps only fixes within 50000 of the default location, in GpsUtils.getDistance units; the
	 * projection work runs only for the first accepted fix.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
            if(location == null) {
                return;
            }
            if(isLocationMode) {
                if(isSeoul(location.getLatitude(), location.getLongitude(), mDefaultLocation.getLatitude(), mDefaultLocation.getLongitude())) {
            		if(mMyLocation == null) {
            			mMyLocation = location;
            			mProjection.SetSrcType(1, 0);		  //입력좌표타입
            			mProjection.SetDstType(1, 2);		  //변환좌표타입
            			mCoordinate.setXY(location.getLongitude(), location.getLatitude());
            			mCoordinate = mProjection.Conv(mCoordinate);
            		} else {
            			mMyLocation = location;
            		}
                }
            }
        }
		
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		
		public void onProviderEnabled(String provider) { }
		
		public void onProviderDisabled(String provider) { }
	};
	
	/**
	 * Adds one marker per loaded item, then shows "more" only while fewer items are loaded than
	 * the total the server reported.
	 */
	private OnTaskCompletedListener mTaskNearByCompletedListener = new OnTaskCompletedListener() {

		@Override
		public void onTaskCompleted(String result) {
			
			// The result string carries the total count; if it is not a number the total stays 0,
			// so any list size hides the "more" button.
			int totalCount = 0;
			try {
				totalCount = Integer.parseInt(result);
			} catch (NumberFormatException e) {
				
			}
			
			ArrayList<Item_NearBy> items_NearBy = mApp.getItems_NearBy();
			try {
				if(items_NearBy.size() > 0) {
					for(Item_NearBy data : items_NearBy) {
						// Items store mapX as longitude and mapY as latitude, which is the x, y
						// order setXY expects.
						double mapX = Double.valueOf(data.getMapX());
						double mapY = Double.valueOf(data.getMapY());
						String title = data.getTitle();
						String contentId = data.getContentID();

						mProjection.SetSrcType(1, 0);		  //입력좌표타입
						mProjection.SetDstType(1, 7);		  //변환좌표타입
						mCoordinate.setXY(mapX, mapY);
						mCoordinate = mProjection.Conv(mCoordinate);
					
						Marker marker = new Marker(new Coordinate(mCoordinate.getX(), mCoordinate.getY()), title, mBitmapMarker[mTab]);
    					// Shifts the pin up by half its height; a 60-pixel bitmap gets an offset
    					// of -30.
    					marker.setOffset(0, -(mBitmapMarker[mTab].getHeight()/2));	//center bottom
    					// A content id that is not an integer throws here, which ends the loop,
    					// but the markers added before it remain on the map.
    					marker.setId(Integer.parseInt(contentId));
    					marker.setTextVisible(false);	//TextVisible false
    					marker.setOverlayTouchEventListener(mOverlayTouchEventListener);
    					marker.setOverlayClickEventListener(mOverlayClickEventListener);

    					mItems_Marker.add(marker);
    					mApp.getSubMap().addOverlay(marker);
					}
				}
			} catch (NumberFormatException e) {
				System.out.print("NumberFormatException");
			}

			mApp.getSubMap().postInvalidate();

			// For example, 20 items loaded out of a total of 45 keeps "more" visible, and 45 of 45
			// hides it.
			if(items_NearBy.size() >= totalCount) {
				btn_more.setVisibility(View.GONE);
			} else {
				btn_more.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Runs after the detail request finishes; the detail activity gets the type code for the
	 * current tab and language and the content id the request was made with.
	 */
	private OnTaskCompletedListener mTaskNearByDetailCompletedListener = new OnTaskCompletedListener() {

		@Override
		public void onTaskCompleted(String result) {
			Intent intent = new Intent(Activity_NearBy.this, Activity_NearBy_Detail.class);
			String type = TYPE_SURRINGIND[mTab][getResources().getInteger(R.integer.language)];
			String contentID = mApp.mHelper_NearBy_Detail.getParameter("contentId");

			intent.putExtra("Type", type);
			intent.putExtra("ContentID", contentID);
			startActivity(intent);
		}
	};

	/**
	 * Centers the map on the user's fix, or else on the default location, then pins every Wi-Fi
	 * point within the chosen radius of that same origin.
	 */
	private OnTaskCompletedListener mTaskWifiCompletedListener = new OnTaskCompletedListener() {

		@Override
		public void onTaskCompleted(String result) {

			Location location;
			if(mMyLocation != null) {
				location = mMyLocation;
			} else {
				location = mDefaultLocation;
			}
			
			mProjection.SetSrcType(1, 0);		  //입력좌표타입
			mProjection.SetDstType(1, 7);			  //변환좌표타입
			mCoordinate.setXY(location.getLongitude(), location.getLatitude());
			mCoordinate = mProjection.Conv(mCoordinate);
			try {
				mApp.getSubMapNoService().setMapCenter(mCoordinate, 4);
			} catch (NullPointerException e) {
				System.out.print("MapView Scale Null");
			}
 
			WitchesLog.E(location.getLongitude() + ", " + location.getLatitude());
			
			ArrayList<Item_Wifi> items_Wifi = mApp.getItems_Wifi();

			// The radius comes from the selected button's tag; a tag that is not a number falls
			// back to 2000.
			int radius = 2000;
			try {
				radius = Integer.parseInt(mRadius);
			} catch (NumberFormatException e) { }
			
			try {
				if(items_Wifi.size() > 0) {
					for(Item_Wifi wifi : items_Wifi) {
						//반경 밖은 제외
						if(GpsUtils.getDistance(location.getLatitude(), location.getLongitude(), wifi.getLatitude(), wifi.getLongitude()) > radius)
							continue;
						
						double longitude = wifi.getLongitude();
						double latitude = wifi.getLatitude();
						String title = wifi.getTitle();

						mProjection.SetSrcType(1, 0);		//입력좌표타입
						mProjection.SetDstType(1, 7);			//변환좌표타입
						mCoordinate.setXY(longitude, latitude);
						mCoordinate = mProjection.Conv(mCoordinate);
						
						Marker marker = new Marker(new Coordinate(mCoordinate.getX(), mCoordinate.getY()), title, mBitmapMarker[mTab]);
    					marker.setOffset(0, -(mBitmapMarker[mTab].getHeight()/2));	//center bottom
    					// The Wi-Fi index becomes the marker id, and createDialogWifi looks the
    					// item up by it.
    					marker.setId(wifi.getIndex());
    					marker.setTextVisible(false);	//TextVisible false
    					marker.setOverlayTouchEventListener(mOverlayTouchEventListener);
    					marker.setOverlayClickEventListener(mOverlayClickEventListener);

    					mItems_Marker.add(marker);
    					mApp.getSubMap().addOverlay(marker);
					}
				}
			} catch (NumberFormatException e) {
				System.out.print("NumberFormatException");
			}

			mApp.getSubMap().postInvalidate();
			// The Wi-Fi list is never paged, so "more" is always hidden on this tab.
			btn_more.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Decodes a drawable as RGB_565 with purgeable memory and passes it through
	 * createResizedBitmap before it is used as a pin.
	 */
	public Bitmap getMarker(int resID) {
		BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
		bitmapOption.inPurgeable = true;
		bitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;
		return createResizedBitmap(BitmapFactory.decodeResource(this.getResources(), resID, bitmapOption));
	}
	
    /**
     * True when the two points are less than 50000 apart in GpsUtils.getDistance units; the first
     * pair is latitude, longitude like the second.
     */
    private boolean isSeoul(double mapY, double mapX, double latitude, double longitude) {
        double distance = GpsUtils.getDistance(mapY, mapX, latitude, longitude);

        return distance < 50000.0D;
    }

	/**
	 * Sends the list request built by initParameter; the result arrives in
	 * mTaskNearByCompletedListener.
	 */
	private void getNearBy() {
		mAsync_NearBy = new Async_NearBy(this);
		mAsync_NearBy.setVisibleErrorDialog(false);
		mAsync_NearBy.setOnTaskCompletedListener(mTaskNearByCompletedListener);
		mAsync_NearBy.executeAsync(mApp.mHelper_NearBy_Info.getURL());
	}

	/**
	 * Requests Wi-Fi points for a fixed district name, URL-encoded as UTF-8 and appended to the
	 * url_wifi string.
	 */
	private void getWifi() {
    	String gu = "중구";
		try {
			gu = URLEncoder.encode(gu, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.out.print("UnsupportedEncodingException");
		}

		mAsync_Wifi = new Async_Wifi(this);
		mAsync_Wifi.setVisibleErrorDialog(false);
		mAsync_Wifi.setOnTaskCompletedListener(mTaskWifiCompletedListener);
		mAsync_Wifi.executeAsync(getString(R.string.url_wifi) + gu);
	}
    
    /**
     * Clears the map overlays, the overlay layer and the marker list together, so pins from the
     * previous tab or radius do not remain.
     */
    private void removePOIOverlayItem()	{
		mApp.getSubMap().removeOverlayAll();
		mOverlayLayer.removeAll();
		mItems_Marker.clear();
	}

	/**
	 * Longitude of the last GPS fix known to GpsUtils, or the default longitude when there is
	 * none.
	 */
	private double getDefaultMapX() {
		if(GpsUtils.getLocation() != null)
			return GpsUtils.getLocation().getLongitude();
		else
			return 126.997545;
	}

	/**
	 * Latitude counterpart of getDefaultMapX, with the same fallback.
	 */
	private double getDefaultMapY() {
		if(GpsUtils.getLocation() != null)
			return GpsUtils.getLocation().getLatitude();
		else
			return 37.563759;	}
	
	/**
	 * Registers for GPS and network updates at most once per registration, since the manager stays
	 * non-null until disableMyLocation; a 0 time and 0 distance interval delivers every update.
	 */
	private void enableMyLocation() {
    	if(mLocationManager == null) {
    		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    		if(mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
    			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
    		if(mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
    			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
    	}
    	isLocationMode = true;
    }
    
    /**
     * Unregisters and nulls the manager so the next enableMyLocation, from onResume, registers
     * again.
     */
    private void disableMyLocation() {
    	if(mLocationManager != null) {
    		mLocationManager.removeUpdates(mLocationListener);
        	mLocationManager = null;
    	}
    	isLocationMode = false;
    }
    
    public Location getMyLocation() {
    	return mMyLocation;
    }
	
	/**
	 * Runs only once initParameter has set contentTypeId; food and lodging requests also ask for
	 * sub images.
	 */
	public void getNearByDetail(String contentID) {
		if(mApp.mHelper_NearBy_Info.getParameter("contentTypeId") != null) {
			mApp.initNearByDetailParams(this);

			if(mTab == TAB_FOOD || mTab == TAB_LODGE) {
				mApp.mHelper_NearBy_Detail.setParameter("contentId", contentID);
				mApp.mHelper_NearBy_Detail.setParameter("subImageYN", "Y");
			} else {
				mApp.mHelper_NearBy_Detail.setParameter("contentId", contentID);
			}
			mAsync_NearByDetail = new Async_NearByDetail(this);
			mAsync_NearByDetail.setVisibleErrorDialog(false);
			mAsync_NearByDetail.setOnTaskCompletedListener(mTaskNearByDetailCompletedListener);
			mAsync_NearByDetail.executeAsync(mApp.mHelper_NearBy_Detail.getURL());
		}
	}
	
	/**
	 * Resets the list request for the current tab and radius, and centers on the user's fix or the
	 * default location.
	 */
	private void initParameter() {
		removePOIOverlayItem();

		mApp.initNearByParams(this);

    	// Before the map has a scale, the map is not centred, but the item list, paging and
    	// location parameters are still set.
    	boolean hasScale = mApp.getSubMap().getNowScale() != null;

		mApp.initItems_NearBy();

		// pageNo is reset to 1 so a tab or radius change starts a new list rather than continuing
		// the old paging.
		mApp.mHelper_NearBy_Info.setParameter("contentTypeId", TYPE_SURRINGIND[mTab][getResources().getInteger(R.integer.language)]);
		mApp.mHelper_NearBy_Info.setParameter("pageNo", "1");
		mApp.mHelper_NearBy_Info.setParameter("radius", mRadius);

		if(mMyLocation == null) {
			mProjection.SetSrcType(1, 0);
			mProjection.SetDstType(1, 7);
			mCoordinate.setXY(mDefaultLocation.getLongitude(), mDefaultLocation.getLatitude());
			mCoordinate = mProjection.Conv(mCoordinate);
			try {
				if(hasScale) mApp.getSubMapNoService().setMapCenter(mCoordinate, 4);
			} catch (NullPointerException e) {
				System.out.print("MapView Scale Null");
			}
			// The request gets raw longitude and latitude, not the projected map coordinate used
			// for centering.
			mApp.mHelper_NearBy_Info.setParameter("mapX", String.valueOf(mDefaultLocation.getLongitude()));
			mApp.mHelper_NearBy_Info.setParameter("mapY", String.valueOf(mDefaultLocation.getLatitude()));

		} else {
			mProjection.SetSrcType(1, 0);
			mProjection.SetDstType(1, 7);
			mCoordinate.setXY(mMyLocation.getLongitude(), mMyLocation.getLatitude());
			mCoordinate = mProjection.Conv(mCoordinate);
			try {
				if(hasScale) mApp.getSubMapNoService().setMapCenter(mCoordinate, 4);
			} catch (NullPointerException e) {
				System.out.print("MapView Scale Null");
			}
			mApp.mHelper_NearBy_Info.setParameter("mapX", String.valueOf(mMyLocation.getLongitude()));
			mApp.mHelper_NearBy_Info.setParameter("mapY", String.valueOf(mMyLocation.getLatitude()));
		}

	}

	/**
	 * Any open dialog is closed first; if the content id is not in the loaded list, nothing is
	 * shown and mDialogContentID keeps its old value.
	 */
	public void createDialogNearBy(String contentID) {
		dialogDismiss();

		Item_NearBy data = mApp.getItem_NearBy(contentID);
		if(data == null) {
			return ;
		} else {
			mDialogContentID = contentID;
		}

		mDialog = new Dialog(this, R.style.Dialog_Bottom);
		mDialog.setContentView(R.layout.layout_dialog_nearby);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog);
		RelativeLayout layout_thumbnail = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_thumbnail);
		ImageView iv_thumbnail = (ImageView) mDialog.findViewById(R.id.iv_dialog_thumbnail);
		TextView tv_name = (TextView) mDialog.findViewById(R.id.tv_dialog_title);
		TextView tv_address = (TextView) mDialog.findViewById(R.id.tv_dialog_introduce);
		Button button_close = (Button) mDialog.findViewById(R.id.btn_dialog_close);

		tv_name.setText(data.getTitle());
		tv_address.setText(data.getAddress());

		// The thumbnail is loaded asynchronously by the image loader, so the dialog shows before
		// the image arrives.
		getImageLoader().displayImage(data.getImageURL(), iv_thumbnail);

		mApp.setTypeFace(layout);

		layout.setOnClickListener(mDialogClickListener);
		button_close.setOnClickListener(mDialogClickListener);

		mDialog.show();
	}

	/**
	 * Builds the Wi-Fi dialog from the item with the given index, or shows nothing when the index
	 * is unknown.
	 */
	public void createDialogWifi(int oderId) {
		dialogDismiss();
		
		Item_Wifi data = mApp.getItem_Wifi(oderId);
		if(data == null) {
			return ;
		}

		mDialog = new Dialog(this, R.style.Dialog_Bottom);
		mDialog.setContentView(R.layout.layout_dialog_wifi);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog);
		RelativeLayout layout_thumbnail = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_thumbnail);
		ImageView iv_thumbnail = (ImageView) mDialog.findViewById(R.id.iv_dialog_thumbnail);
		TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_dialog_title);
		TextView tv_detail = (TextView) mDialog.findViewById(R.id.tv_dialog_place);
		Button button_close = (Button) mDialog.findViewById(R.id.btn_dialog_close);

		tv_title.setText(data.getTitle());
		// Shows the category and division as "[category - division]".
		tv_detail.setText("[" + data.getCategory() + " - " + data.getDisivison() + "]");

		mApp.setTypeFace(layout);

		layout.setOnClickListener(mDialogClickListener);
		button_close.setOnClickListener(mDialogClickListener);

		mDialog.show();
	}

	/**
	 * Every click closes the dialog; only a tap on the body while a list tab is active goes on to
	 * the detail request.
	 */
	private View.OnClickListener mDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialogDismiss();
			if(v.getId() == R.id.layout_dialog && mTab != TAB_WIFI) {
				getNearByDetail(mDialogContentID);
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Location updates start only with both fine and coarse permission; otherwise request code
		// 0 asks for both.
		if(isPermission) {
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
		        	ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		    	enableMyLocation();
		    } else {
		    	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		    }
		}
	}

	/**
	 * Stops location updates while the activity is not in the foreground; onResume starts them
	 * again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		disableMyLocation();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Frees the marker bitmaps and detaches this activity's listeners from the map owned by mApp.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		for(Bitmap bmp : mBitmapMarker) {
			if(bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}

		for(Bitmap bmp : mBitmapMarkerSelect) {
			if(bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}

		mApp.getSubMap().removeMapBoundaryListener(mMapBoundaryListener);
		mApp.getSubMap().removeLongTouchEventListener(mLongTouchEventListener);
		mApp.getSubMap().removeTouchUpEventListener(mTouchUpEventListener);
		// Detaches the shared map view from this layout so that a later screen can add it to its
		// own parent.
		layout_mapview.removeAllViews();
	}

	/**
	 * Returns 0 to the base class for the bottom view.
	 */
	@Override
	protected int setBottomView() {
		return 0;
	}

	/**
	 * Layout the base class inflates for this screen.
	 */
	@Override
	protected int setContentView() {
		return R.layout.activity_nearby;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 0) {
			// Only the first result, for fine location, decides whether updates are enabled.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isPermission = true;
				enableMyLocation();
			} else {
				// A denial clears isPermission, so onResume does not ask again, and a toast asks
				// the user to allow location use.
				isPermission = false;
				CommonUtil.showToast(getApplicationContext(), "위치정보 사용을 승인해 주세요.");
			}
		}
	}
}
