/*
 * Displays a single location on the app-wide sub map, or lets the user choose one, and returns
 * coordinates to the caller through Intent extras. onCreate reads the extras, binds views by mode,
 * centres the shared map, pins the point in VIEW mode and attaches listeners. In any other mode,
 * save reads the map centre, converts it through mProjection and returns MapLat/MapLon, while back
 * returns mMapY/mMapX unchanged. Location updates run from onResume to onPause. The initial setup,
 * the location listener and saveMap all reuse mProjection and mCoordinate, so each one sets the
 * projection types before it converts.
 */
package com.talvetix.story.menu.mymenu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.gps.GpsUtils;

import java.util.Vector;

// 관람후기 위치 설정

public class Activity_MyMenu_PostScriptMap extends Activity_Base {

    private TextView tv_title;
    private Button btn_back, btn_save, btn_delete;
    private Button btn_map_zoomin, btn_map_zoomout;

    private LinearLayout layout_map_preview;
    private FrameLayout layout_mapview;
    private Projection mProjection;
    /**
     * Shared working coordinate: it is overwritten by initMap, initMarker, the location listener
     * and saveMap, and after a conversion it holds the projected value.
     */
    private Coordinate mCoordinate;
    private Marker mMarker;
    private Intent mIntent;

    /**
     * The "VIEW" default does not survive, because init replaces it with the "Mode" extra, which
     * the caller must supply since mMode.equals is called without a null check.
     */
    private String mTitle, mMode = "VIEW";
    /**
     * mMapX holds the longitude and mMapY the latitude, matching the getDefaultMapX/getDefaultMapY
     * pairing and the MapLon/MapLat result keys.
     */
    private double mMapX, mMapY;
    /**
     * True only when both extras are non-zero, so 0.0 on either axis means no stored location; for
     * example MapX=127.0 with MapY=0.0 falls back to the defaults.
     */
    private boolean isMap;
    private boolean isSeoul;

    private Bitmap mBitmapMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this thread do disk and network work without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        sendScreenName("관람후기 위치정보");

        // Order matters: init fills mMode and the coordinates, which initView and initMap read,
        // and initMarker needs mProjection and mCoordinate from initMap.
        init();
        initView();
        initMap();
        initMarker();
        initEvent();
    }

    private void init(){
        mTitle = getIntent().getStringExtra("Title");
        mMode = getIntent().getStringExtra("Mode");
        mMapX = getIntent().getDoubleExtra("MapX", 0.0);
        mMapY = getIntent().getDoubleExtra("MapY", 0.0);
        isMap = (mMapX != 0.0 && mMapY != 0.0);
    }

    private void initView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        if(!mMode.equals("VIEW")){
            tv_title.setText(getString(R.string.str_mymenu_postscript_map_setting));
        }else{
            tv_title.setText(getString(R.string.str_mymenu_postscript_map_location));
        }
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_delete = (Button) findViewById(R.id.btn_delete);

        btn_map_zoomin  = (Button) findViewById(R.id.btn_map_zoomin);
        btn_map_zoomout = (Button) findViewById(R.id.btn_map_zoomout);

        layout_map_preview = (LinearLayout) findViewById(R.id.layout_map_preview);

        btn_delete.setVisibility(mMode.equals("VIEW") ? View.INVISIBLE : View.VISIBLE);
        btn_save.setVisibility(!mMode.equals("VIEW") ? View.VISIBLE : View.INVISIBLE);
        layout_map_preview.setVisibility(mMode.equals("VIEW") ? View.GONE : View.VISIBLE);
    }

    private void initMap(){
        layout_mapview = (FrameLayout) findViewById(R.id.layout_mapview);
        mProjection = new Projection();
        mProjection.SetSrcType(1, 0);
        mProjection.SetDstType(1, 7);
        mCoordinate = new Coordinate();
        // The stored point is used if present, otherwise the last GPS fix or the reference point;
        // when it lies outside the isSeoul range, the map is centred on the reference point
        // instead.
        isSeoul = isSeoul(isMap ? mMapY : getDefaultMapY(), isMap ? mMapX : getDefaultMapX(), 37.563759, 126.997545);
        if(isSeoul){
            mCoordinate.setXY(isMap ? mMapX : getDefaultMapX(), isMap ? mMapY : getDefaultMapY());
        }else{
            mCoordinate.setXY(126.997545, 37.563759);
        }
        // Conv returns a new coordinate in the destination system set just above, and setMapCenter
        // is given this projected value.
        mCoordinate = mProjection.Conv(mCoordinate);
        try{
            mApp.getSubMap().setMapCenter(mCoordinate, 6);
        }catch(NullPointerException e){
            System.out.print("MapView Scale Null");
        }
        // The sub map is a single view held by mApp, so onDestroy must remove it from this layout
        // before another screen can add it to a parent.
        layout_mapview.addView(mApp.getSubMap(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initMarker(){
        // Clears overlays left on the shared map by earlier screens, so only this screen's pin is
        // shown.
        mApp.getSubMap().removeOverlayAll();

        if(mMode.equals("VIEW")){
            mBitmapMarker = getMarker(R.drawable.ic_pin_spot_mymenu);
            // The types are set again because the location listener may have switched the
            // destination type since initMap.
            mProjection.SetSrcType(1, 0);
            mProjection.SetDstType(1, 7);
            isSeoul = isSeoul(isMap ? mMapY : getDefaultMapY(), isMap ? mMapX : getDefaultMapX(), 37.563759, 126.997545);
            if(isSeoul){
                mCoordinate.setXY(isMap ? mMapX : getDefaultMapX(), isMap ? mMapY : getDefaultMapY());
            }else{
                mCoordinate.setXY(126.997545, 37.563759);
            }
            mCoordinate = mProjection.Conv(mCoordinate);
            mMarker = new Marker(mCoordinate, null, mBitmapMarker);
            mApp.getSubMap().addOverlay(mMarker);
            // Offsets the symbol by minus half the bitmap's height on the y axis.
            mMarker.setOffset(0, -(mBitmapMarker.getHeight()/2));
            mMarker.setTextSize(getResources().getDimensionPixelSize(R.dimen._12dp));
            mMarker.setTextOffset(0, mMarker.getTextSize()/2);
            mMarker.setTextColor(Color.BLUE);
            mMarker.setSymbolAlpha(255);
            mMarker.setOverlayTouchEventListener(mOverlayTouchEventListener);
            mMarker.setOverlayClickEventListener(mOverlayClickEventListener);
        }
    }
    /**
     * Map listeners are added to the shared map and must be removed in onDestroy, or the map keeps
     * references to this finished activity.
     */
    private void initEvent(){
        btn_back.setOnClickListener(mClickListener);
        btn_save.setOnClickListener(mClickListener);
        btn_delete.setOnClickListener(mClickListener);
        btn_map_zoomin.setOnClickListener(mClickListener);
        btn_map_zoomout.setOnClickListener(mClickListener);

        mApp.getSubMap().addMapBoundaryListener(mMapBoundaryListener);
        mApp.getSubMap().addLongTouchEventListener(mLongTouchEventListener);
        mApp.getSubMap().addTouchUpEventListener(mTouchUpEventListener);
    }

    private long mLastTouchUp;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_map_zoomin:
                    // Zooming is skipped while getNowScale is null, the same state initMap guards
                    // against when setting the centre.
                    if(mApp.getSubMap().getNowScale() != null){
                        mApp.getSubMap().zoomIn();
                    }
                    break;
                case R.id.btn_map_zoomout:
                    if(mApp.getSubMap().getNowScale() != null){
                        mApp.getSubMap().zoomOut();
                    }
                    break;
                case R.id.btn_delete:
                    deleteMap();
                    break;
                case R.id.btn_save:
                    saveMap();
                    break;
            }
        }
    };

    private MapBoundaryListener mMapBoundaryListener = new MapBoundaryListener() {
        @Override
        public boolean changeBoundary(Envelope envelope, int i) {
            return false;
        }
    };

    private LongTouchEventListener mLongTouchEventListener = new LongTouchEventListener() {
        @Override
        public boolean onLongTouchEvent(MotionEvent motionEvent, Coordinate coordinate) {
            return false;
        }
    };

    private TouchUpEventListener mTouchUpEventListener = new TouchUpEventListener() {
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, Coordinate coordinate) {
            // two touch-ups within 300 ms zoom the map in
            switch(motionEvent.getAction()){
                case MotionEvent.ACTION_UP:
                    if(System.currentTimeMillis() - mLastTouchUp < 300){
                        // Resetting to 0 stops a third tap from pairing with the second: ups at
                        // 1000, 1200 and 1350 ms store 1000, zoom at 1200, then store 1350.
                        mLastTouchUp = 0;
                        if(mApp.getSubMap().getNowScale() != null){
                            mApp.getSubMap().zoomIn();
                        }
                    }else{
                        mLastTouchUp = System.currentTimeMillis();
                    }
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, Coordinate coordinate, Vector vector) {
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
        public boolean onOverlayTouchEvent(MotionEvent motionEvent, Overlay overlay) {
            return false;
        }
    };

    /**
     * Picks a map style name from mApp.getLanguage(): codes 0 to 4 each have their own name, and
     * any other code gets the same style as 0.
     */
    private MWMap getMap(int MapType) {
        switch (mApp.getLanguage()) {
            case 0x00:
                return new MWMap(this, mApp.getMapKey(), "emap_eng_normal");
            case 0x01:
                return new MWMap(this, mApp.getMapKey(), "emap_kor_normal");
            case 0x02:
                return new MWMap(this, mApp.getMapKey(), "emap_jan_normal");
            case 0x03:
                return new MWMap(this, mApp.getMapKey(), "emap_chinag_normal");
            case 0x04:
                return new MWMap(this, mApp.getMapKey(), "emap_chinab_normal");
            default:
                return new MWMap(this, mApp.getMapKey(), "emap_eng_normal");
        }
    }

    public Bitmap getMarker(int res){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel; the decoded bitmap is then
        // passed through createResizedBitmap before it is returned.
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), res, options);
        return createResizedBitmap(mBitmap);
    }

    /**
     * Returns true when GpsUtils.getDistance between the two lat/lon pairs is under 50000; callers
     * always pass the fixed reference point as the second pair.
     */
    private boolean isSeoul(double lat1, double lon1, double lat2, double lon2){
        double distance = 0.0;
        distance = GpsUtils.getDistance(lat1, lon1, lat2, lon2);
        return distance < 50000.0;
    }

    private void saveMap(){
        if(!mMode.equals("VIEW")){
            // The centre comes back in the map's projected system, so the types are reversed (7 to
            // 0) before converting; setXY receives centre[0] as X and centre[1] as Y.
            double[] mOrigin = mApp.getSubMap().getMapCenter();
            mMapY = mOrigin[0];
            mMapX = mOrigin[1];
            mProjection.SetSrcType(1, 7);
            mProjection.SetDstType(1, 0);
            mCoordinate = new Coordinate();
            mCoordinate.setXY(mMapY, mMapX);
            mCoordinate = mProjection.Conv(mCoordinate);
            mIntent = new Intent();
            mIntent.putExtra("MapLat", mCoordinate.getY());
            mIntent.putExtra("MapLon", mCoordinate.getX());
            // In VIEW mode no result is set here, so finish alone decides what the caller
            // receives.
            setResult(Activity.RESULT_OK, mIntent);
        }
        finish();
    }

    /**
     * Only zeroes the fields and leaves the screen open; a following back press then returns
     * 0.0/0.0, which the next launch treats as no location through isMap.
     */
    private void deleteMap(){
        if(!mMode.equals("VIEW")){
            mMapY = 0.0;
            mMapX = 0.0;
        }
    }

    private LocationManager mLocationManager;
    private Location mMyLocation;
    private boolean isLocationMode;
    private boolean isPermission = true;

    public void enableMyLocation() {
        // The null check keeps repeated onResume calls from registering the listener twice, and
        // disableMyLocation nulls the manager so the next resume registers again.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // A minimum time and distance of 0 request every update the provider produces.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            }
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            }

            GpsUtils.loadGps(this);
        }

        isLocationMode = true;
    }
    public void disableMyLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
            GpsUtils.removeGpsListener();
        }
        isLocationMode = false;
    }
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) return;
            // Updates that arrive after disableMyLocation, or that fall outside the isSeoul range,
            // are ignored.
            if (!isLocationMode) return;

            if (isSeoul(location.getLatitude(), location.getLongitude(), 37.563759, 126.997545)) {
                // Only the first in-range fix in WRITE mode is converted into mCoordinate, with
                // destination type 2; later fixes just replace mMyLocation.
                if (mMode.equals("WRITE") && mMyLocation == null) {
                    mMyLocation = location;
                    mProjection.SetSrcType(1, 0);
                    mProjection.SetDstType(1, 2);
                    isSeoul = isSeoul(location.getLatitude(), location.getLongitude(), 37.563759, 126.997545);
                    mCoordinate.setXY(location.getLongitude(), location.getLatitude());
                    mCoordinate = mProjection.Conv(mCoordinate);
                }else{
                    mMyLocation = location;
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    private double getDefaultMapX(){
        // Falls back to the reference longitude when GpsUtils has no fix; getDefaultMapY does the
        // same for latitude.
        return GpsUtils.getLocation() != null ? GpsUtils.getLocation().getLongitude() : 126.997545;
    }
    private double getDefaultMapY(){
        return GpsUtils.getLocation() != null ? GpsUtils.getLocation().getLatitude() : 37.563759;
    }


    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();

        // isPermission turns false after a denial, so returning from the permission dialog does
        // not trigger another request on every resume.
        if (isPermission) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                enableMyLocation();
            }else{
                // Request code 0 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        // Stops GPS and network updates whenever the screen leaves the foreground; onResume starts
        // them again.
        disableMyLocation();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        // The bitmap is recycled only after the screen is destroyed; recycling it earlier would
        // free pixels the pin still draws.
        if(mBitmapMarker != null && !mBitmapMarker.isRecycled()){
            mBitmapMarker.recycle();
            mBitmapMarker = null;
        }
        mApp.getSubMap().removeMapBoundaryListener(mMapBoundaryListener);
        mApp.getSubMap().removeLongTouchEventListener(mLongTouchEventListener);
        mApp.getSubMap().removeTouchUpEventListener(mTouchUpEventListener);
        // Detaches the shared map view so it can be given a new parent later.
        layout_mapview.removeAllViews();
    }

    @Override
    public void onBackPressed() {
        // Returns the fields as they stand, which are the unprojected input values or the zeros
        // set by deleteMap, and not the map centre that saveMap computes.
        mIntent = new Intent();
        mIntent.putExtra("MapLat", mMapY);
        mIntent.putExtra("MapLon", mMapX);
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {
            // Only the first result, for fine location, is checked before location updates start.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isPermission = true;
                enableMyLocation();
            } else {
                isPermission = false;
                CommonUtil.showToast(getApplicationContext(), "위치정보 사용을 승인해 주세요.");
            }
        }
    }

    @Override
    protected int setContentView() {
        // The layout must contain every id that initView and initMap look up, or findViewById
        // returns null and the setup calls fail.
        return R.layout.activity_mymenu_postscript_map;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }
}
