/*
 * Demonstrates a map view library on one Android screen. It builds or reattaches a map widget,
 * adds two test buttons and an options menu, and each menu entry runs a demo that replaces the
 * map's overlays with markers, tooltips, info windows, shapes or a measuring mode. The map is held
 * in a static field, so it outlives activity recreation: mapInit wires it to the current activity,
 * and onDestroy detaches views and listeners so the next activity can reuse it. GPS fixes recenter
 * the map, orientation readings rotate it, and touches snap a shared marker onto the nearest
 * network link through mapMatch. The fields centerX and centerY anchor every overlay demo, and
 * setMarker rewrites them.
 */
package com.dw.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.R;
import com.dw.event.DownLoadListener;
import com.dw.event.LongTouchEventListener;
import com.dw.event.MapBoundaryListener;
import com.dw.event.ObjectEventListener;
import com.dw.event.OverlayClickEventListener;
import com.dw.event.OverlayTouchEventListener;
import com.dw.event.TouchEventTempListener;
import com.dw.event.TouchUpEventListener;
import com.dw.layer.FeatureSchema;
import com.dw.layer.POI;
import com.dw.layer.ShapeLayer;
import com.dw.overlay.Overlay;
import com.dw.overlay.geo.Circle;
import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Envelope;
import com.dw.overlay.geo.Geometry;
import com.dw.overlay.geo.LocationPoint;
import com.dw.overlay.geo.Polygon;
import com.dw.overlay.geo.Polyline;
import com.dw.overlay.view.InfoWindow;
import com.dw.overlay.view.Marker;
import com.dw.overlay.view.OverlayView;
import com.dw.overlay.view.Tooltip;
import com.dw.projection.Projection;
import com.dw.utils.mgr.DwLogger;
import com.dw.view.MWMap;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
	
public class MapViewSDKActivity_ktnet extends Activity  implements MapBoundaryListener, LocationListener, LongTouchEventListener, TouchUpEventListener, OverlayTouchEventListener, OverlayClickEventListener, SensorEventListener, ObjectEventListener, DownLoadListener, TouchEventTempListener {
	/**
	 * Item ids for the options menu; onMenuItemSelected dispatches on these, and any other id
	 * falls through to the superclass.
	 */
	private static final int  MENU_ID_TEST1   = Menu.FIRST + 1;
	private static final int  MENU_ID_TEST2   = Menu.FIRST + 2;
	private static final int  MENU_ID_TEST3   = Menu.FIRST + 3;
	private static final int  MENU_ID_TEST5   = Menu.FIRST + 5;
	private static final int  MENU_ID_TEST6   = Menu.FIRST + 6;
	private static final int  MENU_ID_TEST8   = Menu.FIRST + 8;
	private static final int  MENU_ID_TEST9   = Menu.FIRST + 9;
	private static final int  MENU_ID_TEST10  = Menu.FIRST + 10;
	private static final int  MENU_ID_TEST11  = Menu.FIRST + 11;
	private static final int  MENU_ID_TEST12  = Menu.FIRST + 12;
	private static final int  MENU_ID_TEST13  = Menu.FIRST + 13;
	private static final int  MENU_ID_TEST14  = Menu.FIRST + 14;
	
	/**
	 * Static so one map widget is shared by all activity instances; mapInit creates it only while
	 * it is null.
	 */
	static MWMap map;
	static Spinner sp;
	private SensorManager sensorMgr;
	private List<Sensor> sensors;
	private Sensor sensorOrientation;
	protected float fAngle;                         // 방향 센서로 측정된 회전값을 저장
	Geocoder geoCoder;
	private LocationManager locManager;
	private Location myLocation = null;
	
	/**
	 * One converter serves several callers, so each caller sets the source and destination types
	 * right before converting.
	 */
	Projection conv = new Projection();
	RelativeLayout rl;
	/**
	 * Per instance, unlike map: it is false in each new activity, so the first mapInit call
	 * attaches the existing map, and later calls in the same activity only clear overlays.
	 */
	boolean initMode = false;
	
	/**
	 * Starting map center and the anchor that every overlay demo offsets its coordinates from;
	 * setMarker replaces it with a converted point.
	 */
	double centerX = 961094.0;
	double centerY = 1945855.0;
	
	/**
	 * Gates onLocationChanged, so fixes that arrive after gpsStop are ignored.
	 */
	boolean nowLocationMode = false;
	
	/**
	 * Overlays are cleared on every call before initMode is checked, so the menu's reset entry
	 * empties the map even when the layout already exists.
	 */
	public void mapInit(){
		if(map != null){			
			map.removeOverlayAll();
		}
		if(initMode){
			return;
		}
		
		
		// First activity in the process: create and configure the map, then place it in a fresh
		// layout with a 600-pixel top margin and a 200-pixel bottom margin.
		if(initMode == false && map == null){
			map = new MWMap(this, true);
			
			map.getDownloadManager().setServerInfo("http://mapserver.example:5555");
			map.getDownloadManager().addDownLoadListener(this);
			map.setIndoorMap("1022");
			map.setRotateMode(true);
			map.setTwoTouchRotate(true);
			map.setAngle(113f);
			map.setMapCenter(centerX, centerY, 0, -1.0f);
			map.addObjectEventListener(this);

			map.addTouchUpEventListener(this);
			map.addTouchEventTempListener(this);
			
			rl = new RelativeLayout(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(0, 600, 0, 200);
			
			
			rl.addView(map, lp);
		}else{
			// The static map outlives an activity: this one takes over the events.
			map.getDownloadManager().addDownLoadListener(this);
			map.addObjectEventListener(this);
			map.addTouchUpEventListener(this);
			map.addTouchEventTempListener(this);
			rl = new RelativeLayout(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(0, 600, 0, 200);
			
			rl.addView(map, lp);
		}
		
		
		
		TextView  tvZoomIn = new TextView(this);
		tvZoomIn.setText("확대");
		tvZoomIn.setBackgroundColor(Color.GREEN);
		tvZoomIn.setTextSize(40);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		rl.addView(tvZoomIn, lp4);
		
		TextView  tvZoomOut = new TextView(this);
		tvZoomOut.setText("축소");
		tvZoomOut.setBackgroundColor(Color.GREEN);
		tvZoomOut.setTextSize(40);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		rl.addView(tvZoomOut, lp5);
		
		// logs, for each shop number below, the POIs that carry it or that none matched
		tvZoomIn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Vector<String> shopNos = new Vector<String>();
				// Each code is trimmed of its surrounding tabs before it is stored, so the list
				// holds bare codes such as "A109".
				shopNos.add("\tA109\t".trim());
				shopNos.add("\tA110\t".trim());
				shopNos.add("\tB003\t".trim());
				shopNos.add("\tC102\t".trim());
				shopNos.add("\tD101A\t".trim());
				shopNos.add("\tD102\t".trim());
				shopNos.add("\tD107\t".trim());
				shopNos.add("\tD111\t".trim());
				shopNos.add("\tD112\t".trim());
				shopNos.add("\tE104\t".trim());
				shopNos.add("\tE120\t".trim());
				shopNos.add("\tG104\t".trim());
				shopNos.add("\tG106\t".trim());
				shopNos.add("\tG108\t".trim());
				shopNos.add("\tG109\t".trim());
				shopNos.add("\tH101\t".trim());
				shopNos.add("\tI110\t".trim());
				shopNos.add("\tJ112\t".trim());
				shopNos.add("\tJ101A\t".trim());
				shopNos.add("\tK108\t".trim());
				shopNos.add("\tK201\t".trim());
				shopNos.add("\tK205\t".trim());
				shopNos.add("\tK209\t".trim());
				shopNos.add("\tK210\t".trim());
				shopNos.add("\tK212\t".trim());
				shopNos.add("\tK213\t".trim());
				shopNos.add("\tM104\t".trim());
				shopNos.add("\tM105\t".trim());
				shopNos.add("\tM107\t".trim());
				shopNos.add("\tM108\t".trim());
				shopNos.add("\tN104\t".trim());
				shopNos.add("\tN109\t".trim());
				shopNos.add("\tN116\t".trim());
				shopNos.add("\tP101\t".trim());
				shopNos.add("\tP102\t".trim());
				// The whole POI table is fetched again for each number and every floor's list is
				// scanned. The comparison ignores case, so "a109" matches "A109", and a number
				// carried by several POIs logs one line per match.
				for(String shopNo : shopNos){
					HashMap<Float, Vector<POI>> allPOI = map.getPointLayer().getAllPOI();
					boolean matched = false;
					for(Float floor : allPOI.keySet()){
						for(POI poi : allPOI.get(floor)){
							if(poi.shopNo.toLowerCase().equals(shopNo.toLowerCase())){
								DwLogger.i(shopNo+","+poi.name_dp+","+poi.shopNo+","+poi.subShopNo);
								matched = true;
							}
						}
					}
					if(!matched){
						DwLogger.i(shopNo+",  not match");
					}
				}
			}
		});
		
		// moves one floor down, skipping floor 0 and not going below -4
		tvZoomOut.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Worked cases: floor 2 gives 1; floor 1 gives 0, which becomes -1; floor -4 gives
				// -5, which is clamped to -4. The map keeps the current view center and level and
				// changes only the floor.
				float floor = map.getFloor() - 1.0f;
				if(floor == 0.0f){
					floor = -1.0f;
				}
				float targetFloor = floor < -4.0f ? -4.0f : floor;
				map.setMapCenter(map.getNowMBR().centre().getX(), map.getNowMBR().centre().getY(), map.getNowLevel(), targetFloor);
			}
		});
		
	          // The layout becomes the content view only after both buttons have been added to it.
	          this.setContentView(rl);

		// From here on, repeated calls in this activity return right after clearing overlays and
		// build no layout.
		if(map != null){
			initMode = true;
		}
	}

	/**
	 * Toggles the display. Outdoor mode is shown at level 14 around the current view center;
	 * indoor mode returns to the fixed starting center on floor -1 with rotation on.
	 */
	public void setIndoorMode(){
		if(map.isIndoorVectorMode()){
			map.setOutDoorMap("normal");
			map.setMapCenter(map.getNowMBR().centre().getX(), map.getNowMBR().centre().getY(), 14);
		}else{
			map.setIndoorMap("1022");
			map.setRotateMode(true);
			map.setMapCenter(961094.0, 1945855.0, 0, -1.0f);
		}
	}
	
	 /**
	  * Toggles heading rotation. Turning it on starts the orientation sensor first; turning it off
	  * stops the sensor, so onSensorChanged no longer sets the angle.
	  */
	 private void setRotate()
	    {
		 	if (!map.rotateMode) {			 	         
		         initSensor();  
		         map.setRotateMode(true);
	        } else {
	            stopSensor();
	            map.setRotateMode(false);
	        }  	         
	    }
	 
	/**
	 * Takes the first orientation sensor and registers this activity for readings at normal rate.
	 * It returns true only when registration threw, after unregistering and dropping the manager
	 * if a sensor had been found.
	 */
	public  boolean initSensor()  {  
         boolean bResult = false;  
         try {  
             sensorMgr = ((SensorManager) (getSystemService(SENSOR_SERVICE)));  
             sensors = sensorMgr.getSensorList(Sensor.TYPE_ORIENTATION);  
             if (sensors.size() > 0) {  
                 sensorOrientation = sensors.get(0);  
             }  
             sensorMgr.registerListener(this,  
                     sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);  
         } catch (Exception e1) {  
             bResult = true;  
             if (sensorOrientation != null) {  
                 sensorMgr.unregisterListener(this, sensorOrientation);  
                 sensorMgr = null;             
             }
         }  
         return bResult;  
     } 
	     
    /**
     * Exceptions from unregistering are swallowed, so calling this when the sensor was never
     * started still clears the manager.
     */
    public void stopSensor() {  
         try
         {     		
            sensorMgr.unregisterListener(this, sensorOrientation);
         }catch(Exception e){}
         sensorMgr = null; 
     }
     
     /**
      * Registers for boundary, long-touch and touch-up events; removeMapEvent undoes exactly these
      * three registrations.
      */
     public void setMapEvent(){
    	 map.addMapBoundaryListener(this);
    	 map.addLongTouchEventListener(this);
 		 map.addTouchUpEventListener(this);

     }
     
     /**
      * onDestroy calls this too, so the map stops calling back into a finishing activity.
      */
     public void removeMapEvent(){
    	 map.removeMapBoundaryListener(this);
    	 map.removeLongTouchEventListener(this);
 		 map.removeTouchUpEventListener(this);
     }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content view is set, which mapInit
		// does next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mapInit();
	}



	/**
	 * The manager is created only once. GPS and network updates are both requested with zero
	 * minimum time and distance, so every fix from either provider reaches onLocationChanged.
	 * Calling this again while updates are running only sets the mode flag.
	 */
	public void gpsStart(){
		if(locManager == null){
			locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this );
			locManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, this);
			
			geoCoder = new Geocoder(this, Locale.KOREAN);	
		}
		
		nowLocationMode = true;
		
	}
	
	/**
	 * Removing updates and nulling the manager lets a later gpsStart register again.
	 */
	public void gpsStop(){
		if(locManager != null){ 
			locManager.removeUpdates(this); 
			locManager = null; 
		}
		
		nowLocationMode = false;
	}

	/**
	 * Logs each new visible envelope and zoom level.
	 */
	@Override
	public boolean changeBoundary(Envelope curEnv, int level) {
		DwLogger.i(curEnv.toString()+", level="+level);
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Detaching the views lets the static map be added to a later instance's layout; a view
		// that still has a parent cannot be added to another. Its listeners go too, so the map
		// holds no destroyed activity.
		rl.removeAllViews();
		removeMapEvent();
		map.getDownloadManager().removeDownLoadListener(this);
		map.removeObjctEventListener(this);
		map.removeTouchEventTempListener(this);
		// Location updates are stopped too, before the superclass teardown.
		gpsStop();
		super.onDestroy();	
	}

	@Override
	public void onLocationChanged(Location location) {
		if(!nowLocationMode)
			return;

		// The fix's longitude and latitude go through the shared converter, and the map is
		// centered on the result at level 8. The converter types are set on every call because
		// setMarker uses the same object.
		myLocation = location;  
		double lat = myLocation.getLatitude();
		double lon = myLocation.getLongitude();
		
		Toast.makeText(this, " x= "+lon + ", y = "+lat, Toast.LENGTH_SHORT).show();
		
		conv.SetSrcType(1, 0);
		conv.SetDstType(1, 7);
		Coordinate c = conv.Conv(new Coordinate(lon, lat));
		map.setMapCenter(c, 8);
	}

	@Override
	public boolean onObjectClickEvent(Object object) {
		// Reuses one marker field. The marker is created lazily at the starting center, then moved
		// to the clicked POI with the subway icon. onTouchEvent moves the same marker, so the
		// latest click or touch decides where it sits.
		if(object instanceof POI){
			if (mk == null) {	
				mk = new Marker(new Coordinate(centerX, centerY), "시작", null);
				map.addOverlay(mk);
			}
			POI poi = (POI) object;
			DwLogger.i("onObjectClickEvent poi name = "+poi.name_full);
			mk.setSymbol(getBitmap(R.drawable.poi_subway));
			mk.setCoord(poi.coord);
			mk.setOffset(0, -28);
			mk.setSymbolAlpha(100);
			mk.setOverlayClickEventListener(this);
			
			map.postInvalidate();
		}
		
		return false;
	}

	/**
	 * Shared demo markers. Other demos call removeOverlayAll but leave these fields set, so the
	 * click and touch handlers then move the existing mk object instead of creating a new one.
	 */
	Marker mk = null;
	Marker mk2 = null;
	/**
	 * Decodes a drawable at its stored pixel size, with no density scaling and no subsampling, so
	 * offsets computed from its height use the file's own size.
	 */
	public Bitmap getBitmap(int bitmap)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inSampleSize = 1;
        return BitmapFactory.decodeResource(this.getResources(),bitmap, options);		
	}
	/**
	 * Moves the shared center to a fixed coordinate converted the same way as GPS fixes, so later
	 * demos draw around it. It then adds a fading pin with blue text and a second subway marker
	 * 100 units up and to the right. Example: a 56-pixel-high pin gets offset -28, which lifts it
	 * by half its height, and text size 50 gives a text offset of 25.
	 */
	public void setMarker() { 
		
		map.removeOverlayAll();
		
		Bitmap bitmap = getBitmap(R.drawable.gpspin);
		conv.SetSrcType(1, 0);
		conv.SetDstType(1, 7);
		Coordinate c = conv.Conv(new Coordinate(127.0582, 37.51139));
		centerX = c.getX();
		centerY = c.getY();
		
		mk = new Marker(new Coordinate(centerX, centerY), "시작", null);
		mk.setAlphaAnimation(5, 1000);
		
		mk.setSymbol(bitmap);
		map.addOverlay(mk);
		mk.setOffset(0, -bitmap.getHeight()/2);
		
		mk.setTextSize(50);
		mk.setTextOffset(0, mk.getTextSize() / 2);
		mk.setTextColor(Color.BLUE);
		mk.setOverlayTouchEventListener(this);
		
		mk.setSymbolAlpha(200);
		
		mk2 = new Marker(new Coordinate(centerX+100, centerY+100), null, getBitmap(R.drawable.poi_subway));
		map.addOverlay(mk2);
		
		
		mk2.setOffset(0, -28);
		mk2.setSymbolAlpha(100);
		
		mk2.setOverlayClickEventListener(this);
	} 
	/**
	 * Adds two tooltips offset from the center. The first reports clicks to onOverlayClickEvent
	 * and the second reports touches to onOverlayTouchEvent, where a non-marker overlay only
	 * triggers a redraw.
	 */
	public void setTooltip() {
		
		map.removeOverlayAll();
		
		Tooltip tt = new Tooltip(new Coordinate(centerX+100, centerY+100), "첫줄\r\n 두번째 줄.\r\n 세번째 줄 \r\n 네번째 줄");
		tt.setTextColor(Color.BLUE);
		tt.setTextSize(15);
		tt.setOverlayClickEventListener(this);
		map.addOverlay(tt);
		
		tt = new Tooltip(new Coordinate(centerX+300, centerY+300), "시작 아이콘 입니다\r\n 길이테스트. \r\n 세줄 테스트");
		tt.setTextSize(20);
		tt.setOverlayTouchEventListener(this);
		map.addOverlay(tt);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_TEST1, 0, "초기화");
		menu.add(0, MENU_ID_TEST2, 0, "현위치");
		menu.add(0, MENU_ID_TEST3, 0, "현위치중지");
		menu.add(0, MENU_ID_TEST5, 0, "맵이벤트");
		menu.add(0, MENU_ID_TEST6, 0, "맵이벤트제거");
		menu.add(0, MENU_ID_TEST8, 0, "마커");
		menu.add(0, MENU_ID_TEST9, 0, "툴팁");
		menu.add(0, MENU_ID_TEST10, 0, "인포박스");
		menu.add(0, MENU_ID_TEST11, 0, "오버레이연결");
		menu.add(0, MENU_ID_TEST12, 0, "거리재기");
		menu.add(0, MENU_ID_TEST13, 0, "면적재기");
		menu.add(0, MENU_ID_TEST14, 0, "공간객체");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Each demo id runs one method, and the item is then reported as handled.
		switch (item.getItemId()) {
		case MENU_ID_TEST1:
			mapInit();
			break;
		case MENU_ID_TEST2:
			gpsStart();
			break;
		case MENU_ID_TEST3:
			gpsStop();
			break;
		case MENU_ID_TEST5:
			setMapEvent();
			break;
		case MENU_ID_TEST6:
			removeMapEvent();
			break;
		case MENU_ID_TEST8:
			setMarker();
			break;
		case MENU_ID_TEST9:
			setTooltip();
			break;
		case MENU_ID_TEST10:
			setInfobox();
			break;
		case MENU_ID_TEST11:
			setOverlayConnect();
			break; 
		case MENU_ID_TEST12:
			setStartDistance();
			break;
		case MENU_ID_TEST13:
			setStartArea();
			break;
		case MENU_ID_TEST14:
			setGeometry();
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	private void setAppUrl(String title) {
		map.setAppServer(title);
	}
	/**
	 * Draws four sample shapes around the center: a black polyline with an arrow, a translucent
	 * red circle of radius 100, a gray polygon whose last point repeats the first to close it, and
	 * a magenta envelope at fixed coordinates. Shapes are added to the map before their points, so
	 * the later addCoordinate calls change overlays the map already holds.
	 */
	private void setGeometry() {
		map.removeOverlayAll();
		
		Paint pl = new Paint();
        pl.setStyle(Paint.Style.STROKE);
        pl.setStrokeWidth(10);
        pl.setAntiAlias(true);
        pl.setColor(Color.BLACK);
        pl.setAlpha(150);
        Polyline poly = new Polyline();
        poly.setPaint(pl);
        poly.setArrow(true);
        map.addOverlay(poly);
        
        
		poly.addCoordinate(new Coordinate(centerX-50, centerY-50));	
		poly.addCoordinate(new Coordinate(centerX-110, centerY-120));
		poly.addCoordinate(new Coordinate(centerX-120, centerY-170));
		poly.addCoordinate(new Coordinate(centerX-170, centerY-180));
		poly.addCoordinate(new Coordinate(centerX-220, centerY-230));
		poly.addCoordinate(new Coordinate(centerX-170, centerY-230));
		poly.addCoordinate(new Coordinate(centerX-120, centerY-205));
		
		Paint pc = new Paint();
        pc.setStyle(Paint.Style.FILL_AND_STROKE);
        pc.setStrokeWidth(4);
        pc.setAntiAlias(true);
        pc.setColor(Color.RED);
        pc.setAlpha(50);
        Circle c = new Circle(new Coordinate(centerX, centerY), 100);
        
        c.setPaint(pc);
        map.addOverlay(c);
        
        Paint pg = new Paint();
        pg.setStyle(Paint.Style.FILL);
        pg.setStrokeWidth(4);
        pg.setAntiAlias(true);
        pg.setColor(Color.GRAY);
        pg.setAlpha(100);
        
        Polygon polyg = new Polygon();
        polyg.setPaint(pg);
        
        map.addOverlay(polyg);
        polyg.addCoordinate(new Coordinate(centerX, centerY));
		polyg.addCoordinate(new Coordinate(centerX+100, centerY+100));
		polyg.addCoordinate(new Coordinate(centerX+300, centerY+400));
		polyg.addCoordinate(new Coordinate(centerX+700, centerY+500));
		polyg.addCoordinate(new Coordinate(centerX+750, centerY+520));
		polyg.addCoordinate(new Coordinate(centerX+350, centerY+120));
		polyg.addCoordinate(new Coordinate(centerX-50, centerY-280));
		polyg.addCoordinate(new Coordinate(centerX, centerY));
		
		Paint env = new Paint();
		env.setStyle(Paint.Style.FILL);
		env.setStrokeWidth(4);
		env.setAntiAlias(true);
		env.setColor(Color.MAGENTA);
		env.setAlpha(100);
		
		Envelope envl = new Envelope(155467.0, 241430.0, 418809.0, 477468.0);
		envl.setPaint(env);
		map.addOverlay(envl);
		
		map.postInvalidate();
	}
	
	/**
	 * Same measuring call as setStartDistance, but with mode 2 instead of 1.
	 */
	private void setStartArea() {
		map.startDistance(2, null);
	}

	private void setStartDistance() {
		map.startDistance(1, null);
	}
	
	/**
	 * Builds three markers, each carrying a child view that onOverlayTouchEvent shows or hides
	 * when the marker is touched. The local mk shadows the field, so the click and touch handlers
	 * never move these markers. The last marker carries an info window made of a text line and two
	 * icons.
	 */
	public void setOverlayConnect() {
		map.removeOverlayAll();
		
		Tooltip tt = new Tooltip("시작 아이콘 입니다\r\n 길이테스트. \r\n 세줄 테스트");
		tt.setTextSize(15);
		tt.setOverlayClickEventListener(this);
		
		Marker mk = new Marker(new Coordinate(centerX, centerY), "시작", getBitmap(R.drawable.gpspin));
		map.addOverlay(mk);
		mk.setOffset(0, -49);
		mk.setTextSize(50);
		mk.setOverlayTouchEventListener(this);
		mk.setChildViewItem(tt, 2);
		
		tt = new Tooltip("시작 아이콘 입니다\r\n 길이테스트.");
		tt.setTextSize(15);
		tt.setOverlayClickEventListener(this);
		
		mk = new Marker(new Coordinate(centerX+100, centerY+100), null, getBitmap(R.drawable.poi_subway));
		map.addOverlay(mk);
		mk.setOffset(0, -28);
		mk.setOverlayTouchEventListener(this);
		mk.setChildViewItem(tt, 1);
		
		TextView  tv = new TextView(this);
		tv.setText("인포 박스 테스트");
		tv.setTextColor(Color.RED);
		tv.setTextSize(20);
		
		tv.setPadding(0, 0, 0, 0);
		Rect rect = new Rect(10,30,10,10);
		ImageView iconIv = new ImageView(this);
		iconIv.setImageResource(R.drawable.wifi_icon);
		ImageView iconIv2 = new ImageView(this);
		iconIv2.setImageResource(R.drawable.threegs_icon);
		
		LinearLayout llContent = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llContent.setOrientation(LinearLayout.VERTICAL);
		
		llContent.addView(tv);
		llContent.addView(iconIv);
		llContent.addView(iconIv2);
		InfoWindow ib = new InfoWindow(rect, llContent, lp);
		
		mk = new Marker(new Coordinate(centerX-200, centerY-200), null, getBitmap(R.drawable.poi_subway));
		mk.setOffset(0, -28);
		mk.setOverlayTouchEventListener(this);
		mk.setChildViewItem(ib, 0);
		
		map.addOverlay(mk);
	}
	
	/**
	 * Places a free-standing info window at the center, holding a red text line above two
	 * vertically stacked icons.
	 */
	public void setInfobox() {
		map.removeOverlayAll();
		
		TextView  tv = new TextView(this);
		tv.setText("인포 박스 테스트");
		tv.setTextColor(Color.RED);
		tv.setTextSize(20);
		
		tv.setPadding(0, 0, 0, 0);
		ImageView iconIv = new ImageView(this);
		iconIv.setImageResource(R.drawable.poi_food);
		ImageView iconIv2 = new ImageView(this);
		iconIv2.setImageResource(R.drawable.threegs_icon);
		
		LinearLayout llContent = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llContent.setOrientation(LinearLayout.VERTICAL);
		
		llContent.addView(tv);
		llContent.addView(iconIv);
		llContent.addView(iconIv2);
		InfoWindow ib = new InfoWindow(new Coordinate(centerX,centerY), null, llContent, lp);
		
		map.addOverlay(ib);
	}
	
	/**
	 * Recenters on the long-pressed point at the current level and floor, stopping panning for the
	 * duration of the call, then shows the map coordinate in a toast.
	 */
	@Override
	public boolean onLongTouchEvent(MotionEvent event, Coordinate coord) {
		int nx=(int)event.getX();
		int ny=(int)event.getY();
		
		map.setPanStop(true);
		map.setMapCenter(coord.getX(), coord.getY(), map.getNowLevel(), map.getFloor(), true);
		
		Toast.makeText(getApplicationContext(), "지도 뷰 롱터치, x=" + coord.getX() + ", y="+coord.getY(), Toast.LENGTH_SHORT).show();
		
		map.setPanStop(false);
		return false;
	}

	


	@Override
	public boolean onOverlayTouchEvent(MotionEvent motionEvent, Overlay over) {
		// Only a marker has a child view to toggle, but a redraw is requested for any touched
		// overlay.
		if(over instanceof Marker){
			OverlayView tools = ((Marker) over).getChildViewItem();
			if(tools != null){
				if(tools.getVisible()){
					tools.setVisible(false);
				}else{
					tools.setVisible(true);
				}
			}			
		}
		map.postInvalidate();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, Coordinate coord, Vector geo) {
		return false;
	}	
		
	/**
	 * Logs the screen position of each activity-level touch that reaches this method and leaves it
	 * unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DwLogger.i("event, x="+event.getX()+", y="+event.getY());
		return false;
	}


	@Override
	public boolean onOverlayClickEvent(Overlay overlay) {
		return false;
	}



	@Override
	public boolean onTouchEvent(MotionEvent event, Coordinate coord) {
		// snaps the touched point onto the nearest network link and moves the marker there
		LocationPoint lp = mapMatch(coord, 10, -1);
		// When no link lies within the window, the marker stays where it was.
		if(lp == null){
			return true;
		}
		if (mk == null) {	
			mk = new Marker(new Coordinate(centerX, centerY), "시작", null);
			map.addOverlay(mk);
		}
		mk.setSymbol(getBitmap(R.drawable.poi_subway));
		mk.setCoord(lp.crossPoint);
		mk.setOffset(0, -28);
		mk.setSymbolAlpha(100);
		mk.setOverlayClickEventListener(this);
		
		map.postInvalidate();
		return false;
	}

	
	@Override
	public boolean onTouchEventTemp(MotionEvent event) {
		return true;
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
	
	@Override
    public void onSensorChanged(SensorEvent event) {
       fAngle = event.values[0]; // 방향 센서는 values 중 0 번째를 사용
       // Turns an azimuth from 0 to 360 into the negated angle in [-180, 180): 270 becomes 90, 90
       // becomes -90, and 0 stays 0.
       if (fAngle > 180) {
            fAngle = 360 - fAngle;
        } else {
            fAngle = -fAngle;
        }
       map.setAngle(fAngle);
    }
	
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
    }

	/**
	 * Collects POIs on floor "F1" that fall inside the shop polygons B001 to B004 on that floor.
	 * Attribute indexes come from the first geometry's schema, so every geometry in the layer is
	 * read with it. An empty layer or a missing shop_no field gives an empty result, and a POI
	 * inside two matching polygons is added twice.
	 */
	public Vector<POI> getSelectedPoi(){
		Vector res = new Vector();
		
		Vector<Geometry> gz = map.getShapeLayer("DAWUL_bg_expansion_shop_a1").getGeometrys();
		
		if(gz.size() == 0){
			return res;
		}
		
		FeatureSchema fs = gz.get(0).getFeatureSchema();
		int idx_shop_no = fs.getIdx("shop_no");
		int idx_floor = fs.getIdx("floor");
		if(idx_shop_no == -1){
			return res;
		}
		
		Vector<Geometry> gzResult = new Vector();
		for(int i=0;i<gz.size();i++){
			Geometry g = gz.get(i);
			String shop_no = (String) g.getAttr(idx_shop_no);
			String floor = (String) g.getAttr(idx_floor);
			if(shop_no.equals("B001") || shop_no.equals("B002") || shop_no.equals("B003") || shop_no.equals("B004")){
				if(floor.equals("F1")){
					gzResult.add(g);
				}
			}
		}
		
		// The table is keyed by floor, yet only each POI's own floor string decides whether it is
		// kept.
		HashMap<Float, Vector<POI>> temp = map.getPointLayer().getAllPOI();
		if(temp.size() == 0){
			return res;
		}
		for(Float floor : temp.keySet()){
			Vector<POI> poisList = temp.get(floor);
			for(POI p : poisList){
				if(!p.floor.equals("F1")){
					continue;
				}
				// Each matched geometry is cast to Polygon for the point test, so the shop layer
				// must hold polygons.
				for(Geometry po : gzResult)
					if(((Polygon)po).intersects(p.coord)){
						res.add(p);
					}
			}
		}
		
		return res;
	}
	
	/**
	 * Logs download progress.
	 */
	@Override
	public boolean status(int totalSize,	int downSize) {
		Log.i("MWMap", "down totalSize="+totalSize+", downSize = "+downSize);
		
		return false;
	}
	
	/**
	 * Snaps pt to the nearest polyline in the layer "time_network" that lies within wSize and is
	 * on floor nowGroupLayer. It returns null when the layer is absent or no line qualifies.
	 */
	public LocationPoint mapMatch(Coordinate pt, int wSize, int nowGroupLayer){
		// A zero-size envelope at pt, grown by wSize on each axis, acts as a bounding-box filter
		// before the exact distance test.
		Envelope eSearch = new Envelope(pt.getX(), pt.getX(), pt.getY(), pt.getY());
		eSearch.expandBy(wSize, wSize);
		ShapeLayer sl = map.getShapeLayer("time_network");
		if(sl == null)
			return null;
		
		LocationPoint nearestLp = new LocationPoint();
		// Starting at wSize means a candidate must be strictly nearer than wSize. With wSize 10, a
		// link 4 away replaces the starting value, and a later link 6 away does not.
		nearestLp.distance = wSize;
		Vector<Geometry> cG = null;
		int floorI = -1;
		int dataTypeI = -1;
		cG = sl.getGeometrys();
		for(Geometry poly : cG){
			// Attribute indexes are looked up from the first geometry and then reused for all the
			// others. If link_cate is missing, every link counts as category 1, so none are
			// skipped as category 0.
			if(floorI == -1)
				floorI = poly.getAttrIdx("floor");
			if(dataTypeI == -1)
				dataTypeI = poly.getAttrIdx("link_cate");
			
			int floorVal = (Integer)poly.getAttr(floorI);
			int dataTypeVal = 1;
			if(dataTypeI > -1)
				dataTypeVal = (Integer)poly.getAttr(dataTypeI);
			if(dataTypeVal == 0)
				continue;
			
			if(floorVal != nowGroupLayer){
				continue;
			}
			
			if(eSearch.intersects(poly.getEnv())){
				if(poly instanceof Polyline){
					LocationPoint lp = ((Polyline)poly).getNearest(pt);
					if(lp.distance < nearestLp.distance){
						nearestLp = lp;
					}
				}
			}
		}

		// The best match is returned only when it has a cross point, and the input point, snapped
		// point and distance are logged first.
		if(nearestLp.crossPoint != null){
			Log.i("MWMap", "input x="+pt.getX()+", y="+pt.getY()+",out x="+nearestLp.crossPoint.getX()+", y="+nearestLp.crossPoint.getY()+", distance="+nearestLp.distance);
			return nearestLp;
		}else{
			return null;
		}
		
	}
	
}
