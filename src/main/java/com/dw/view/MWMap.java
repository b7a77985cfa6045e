/*
 * Shows a pannable, zoomable map as an Android view group in one of three modes: outdoor tiles,
 * indoor tiles for one building, or an indoor vector map drawn from shape layers. Tile-layer
 * settings come from a server, a cached JSON file or an indoor positioning manager and become
 * TileLayer objects; initMap turns the active layer's levels into a Scale. setMapCenter derives
 * nowEnv from a centre point, nowRect and the current units-per-pixel, then calls drawMap, which
 * fills a grid of tiles from tileStorage or requests them; drawTile(Tile, boolean) merges finished
 * tiles back into that grid and repaints. Touch handling, zoom and pan animations share
 * commandMode (0 normal, 1 zoom in, 2 zoom out, 3 pan), panCoord, zoomEnv and zoomScu, and onDraw
 * reads them to draw an intermediate frame until a gesture is committed through setMapCenter.
 * Nothing is laid out until onSizeChanged gives nowRect a size and the first onDraw sets initDraw;
 * before that, setMapCenter only records the requested centre.
 */
package com.dw.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dw.data.DownLoadManager;
import com.dw.data.FileStorage;
import com.dw.data.Tile;
import com.dw.data.TileStorage;
import com.dw.data.TilesImage;
import com.dw.event.LongTouchEventListener;
import com.dw.event.MapBoundaryListener;
import com.dw.event.MapLoadEventListener;
import com.dw.event.NearestPOIEventListener;
import com.dw.event.ObjectEventListener;
import com.dw.event.StatusEventListener;
import com.dw.event.TouchEventListener;
import com.dw.event.TouchEventTempListener;
import com.dw.event.TouchUpEventListener;
import com.dw.layer.OverlayLayer;
import com.dw.layer.POI;
import com.dw.layer.PointLayer;
import com.dw.layer.ShapeLayer;
import com.dw.layer.TileLayer;
import com.dw.overlay.Overlay;
import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Envelope;
import com.dw.overlay.geo.Geometry;
import com.dw.overlay.geo.PathTracker;
import com.dw.overlay.geo.Polygon;
import com.dw.overlay.geo.TrackPoint;
import com.dw.overlay.view.InfoWindow;
import com.dw.overlay.view.Tooltip;
import com.dw.projection.ScreenCoordUtil;
import com.dw.utils.mgr.DwLogger;
import com.dw.utils.mgr.IndoorPositioningManager;
import com.dw.utils.mgr.LanguageManager;
import com.gis.protocol.freegis2.GISProtocol;
import com.gis.protocol.freegis2.IndoorMap;
import com.gis.protocol.freegis2.LayerInfo;
import com.gis.protocol.freegis2.LevelConfig;
import com.gis.protocol.freegis2.LevelInfo;
import com.gis.protocol.freegis2.Mbr;
import com.gis.protocol.freegis2.TileMapInfo;
import com.gis.protocol.freegis2.TileMapInfos;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MWMap extends ViewGroup{	
	/**
	 * Selects the drawing and input path: drawMap, onDraw, tap handling and nearest-POI events all
	 * branch on it, and the setIndoorMap, setOutDoorMap and setMapUrl methods switch it.
	 */
	public int mapMode = OUTDOOR_MAP;
	public static final int OUTDOOR_MAP = 1; //야외 지도
	public static final int INDOOR_MAP = 2; //실내 지도
	public static final int INDOOR_VECTOR_MAP = 3; //실내 벡터 지도
	
	public static final int LOGO_TOP_LEFT = 0;
	public static final int LOGO_TOP_RIGHT = 1;
	public static final int LOGO_BOTTOM_LEFT = 2;
	public static final int LOGO_BOTTOM_RIGHT = 3;
	
	/**
	 * Status codes sent to StatusEventListener: measure end from endMeasure and endDistance, pan
	 * start and pan end from single-finger moves and the finger lift in onTouchEvent.
	 */
	public static int STATUS_MEASURE_END = 1;
	public static int STATUS_PAN_START = 2;
	public static int STATUS_PAN_END = 3;
	
	//	지도 중심 좌표 정보 
	private Envelope nowEnv = null; //화면에 들어가 있는 지도의 좌표 영역 
	/**
	 * Map rectangle shown while a pinch, pan or animation is in progress; zoomScu maps against it,
	 * and zoom() compares its scale with the next level's to decide when to commit.
	 */
	private Envelope zoomEnv = null; //이동 및 확대 축소 중의 지도 좌표 영역 
	/**
	 * When non-null, a pan or pan animation whose new centre falls outside this envelope does not
	 * move; null, set by setClearLimitMBR, means no limit.
	 */
	private Envelope limitEnv = null; //보여질수 있는 영역 범위  	
	
	//화면 비율 조정 
	private Rect nowRect = new Rect(); //실제 화면에 그려지는 영역 
	private Rect layoutRect = new Rect();
	private Rect zoomRect = new Rect();
	
	//좌표계 
	private ScreenCoordUtil screenCoordUtil = null;
	/**
	 * Screen/map mapping for zoomEnv; getScreenCoordUtil returns it instead of screenCoordUtil
	 * while commandMode is 1, 2 or 3.
	 */
	private ScreenCoordUtil zoomScu = null; //이동 및 확대 축소 중의 좌표계

	//Zoom 비율
	private Scale nowScale = null;  
	/**
	 * Display ratio between 1 and 2 set by setForceRatio; it enlarges tiles (IMG_SIZE) and adjusts
	 * nowScale.
	 */
	private double ratio = 1.0; //화면 비율 
	/**
	 * Tile side in pixels after the ratio, e.g. originIMG_SIZE 400 and ratio 2 give 800.
	 */
	private int IMG_SIZE = 400; //실제 조정될 타일 이미지 Size
	private int originIMG_SIZE = IMG_SIZE; //실제 원본 타일 이미지 Size	
	/**
	 * Unadjusted copy of the outdoor levels built by initMap; setOutDoorMap and setMapUrl clone it
	 * to restore outdoor scales after an indoor map replaced nowScale.
	 */
	private Scale originNowScale = null;
	
	private Rect imgSize = null;	
	/**
	 * The vector back image is this many times the view size, e.g. a 1080x1920 view gets a
	 * 2160x3840 backMap, and offsetX/offsetY centre the view inside it.
	 */
	private double mapCanvasRatio = 2;
	/**
	 * Allocated by createBackImage only in INDOOR_VECTOR_MAP mode; drawMap paints the shape layers
	 * into it and onDraw blits it.
	 */
	private Bitmap backMap = null; //실제 벡터 지도를 담는 BackImage 
	private Canvas backMapCanvas = null;
	private Bitmap backGroundImg = null;//배경 이미지 
	private Context context = null;
		
	private Vector downLoaders = new Vector();
	
	/**
	 * Half of the extra backMap size, (DEFAULT_WIDTH - w) / 2, e.g. w 1080 and DEFAULT_WIDTH 2160
	 * give 540; drawing the backMap at minus this offset puts its middle on screen.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
		
	// Pan 처리
	private int commandMode = 0; //0:normal, 1:zoomIn, 2:zoomOut, 3:pan	
	/**
	 * Holds the touch start point and current point; its offsets say how far the map has been
	 * dragged since the gesture began.
	 */
	private PanCoord panCoord =  new PanCoord();
	
	//초기화 여부 확인 
	private Object initCanvas = new Object();

	//EventListener	
	private Vector<MapBoundaryListener> mapBoundaryListeners = new Vector<MapBoundaryListener>();
	private Vector<TouchUpEventListener> touchUpEventListeners = new Vector<TouchUpEventListener>();
	private Vector<TouchEventListener> touchEventListeners = new Vector<TouchEventListener>();
	private Vector<TouchEventTempListener> touchEventTempListeners = new Vector<TouchEventTempListener>();
	private Vector<LongTouchEventListener> longTouchEventListeners = new Vector<LongTouchEventListener>();
	private Vector<StatusEventListener> statusEventListeners = new Vector<StatusEventListener>();
	private Vector<ObjectEventListener> objectEventListeners = new Vector<ObjectEventListener>();
	private Vector<NearestPOIEventListener> nearestPOIEventListeners = new Vector<NearestPOIEventListener>();
	
	//배경색 
	private int backGroundColor = Color.WHITE;
	private int gridCnt = 5;
	
	/***Tile 맵을 위한 변수 들 ***/
	private TileLayer tileLayer = null;  //현재 사용 타일 레이어 (실외, 실내 공용)
	private TileLayer indoorLayer = null;//실내 타일 레이어
	/**
	 * Tile grid built by DrawMapThread for the current view; drawTile(Tile, boolean) puts arriving
	 * tiles into it and onDraw draws it.
	 */
	private TilesImage nowTilesImage = null; //현재 화면에 그려질 타일 이미지들 
	protected Vector<ShapeLayer> sls = new Vector<ShapeLayer>(); //vector layer	 	
	private boolean initDraw = false;
	private float panXOffset = 0;
	private float panYOffset = 0;	
	RotationAnimation rotationAnimation = null;	
	Thread raThread = null;
	
	private View logs[] = new View[4];
	//20 장의 타일 이미지를 보관하는 타일 저장소 
	private TileStorage tileStorage = new TileStorage(20);
		
	// 모바일 단말기의 터치 감도
	private int touchSensitivity = 10;

	/**
	 * Maps a requested tile's envelope onto the 0..originIMG_SIZE square of zoomBitmap in
	 * drawTile(Tile).
	 */
	ScreenCoordUtil tileScu = new ScreenCoordUtil();
	Bitmap zoomBitmap = null;
	Canvas zoomBitmapCanvas = null;

	//타일 다운로드 매니저 및 파일 저장소	
	DownLoadManager downloadManager = null;
	FileStorage fileStorage = null;
	/**
	 * Reference density: dpiRatio = densityDpi / 480, so a 320 dpi screen gets 0.667 and a pan
	 * threshold of 10 * 0.667 = 6.67 pixels.
	 */
	private int standardDpi = 480;
	private int nowDpi = 0;
	private float dpiRatio = 0;   

	//2손가락 rotate 처리 여부 	
	private boolean twoTouchRotate = false;
	private LanguageManager langMgr = null;

	//실내 측위	
	private IndoorPositioningManager ipMgr = null;

	/**
	 * When true, zoom() keeps resizing zoomEnv at the last level instead of only following the pan
	 * offset, so the map visibly stretches past the limit before snapping back.
	 */
	private boolean isEndScaleBounce = false;
	/**
	 * Used by the two-argument setIndoorMap: adds an extra level 9 with scale 0.0 and removes the
	 * view limit instead of locking the view to the building.
	 */
	private boolean autoInOutChangeMode = false;
		
	/**
	 * Base URL for indoor tile layers; for some building ids the id is appended as a path segment.
	 */
	public String indoorTileUrl = "http://tiles.example:8090/04_indoor_x/v3_20140317/";
			
	/**
	 * POIs whose ncode is a key here are not reported to ObjectEventListener on vector-map taps.
	 */
	HashMap<String, String> excludeCate = new HashMap<String, String>();
	/**
	 * Set at the end of initMap and cleared by setNotConfirm; setOutDoorMap rebuilds the outdoor
	 * layer only when it is true.
	 */
	boolean initMap = false;
	boolean indoorInit = false;
	/**
	 * While true, onTouchEvent passes touches to the base view only; PanAnimation sets it for the
	 * length of an animated move.
	 */
	boolean panStopMode = false;
	/**
	 * Monitor that serializes the setIndoorMap variants, setOutDoorMap and the floor-aware
	 * setMapCenter, which all replace layers, scales and storage.
	 */
	Object testObj = new Object();
	/**
	 * Whether the building data was already stored locally, as reported by
	 * fileStorage.existBuildData; the setIndoorMap variants use it with isConfirm to choose their
	 * result.
	 */
	public boolean previousAuth = true;
	/**
	 * Envelope given to the three-argument setIndoorMap; a later two-argument call prefers it over
	 * its own argument.
	 */
	private Envelope userEnvelope = null;
	
	/**
	 * Order matters: context must be set before viewInfoPrint reads display metrics, and initMap
	 * must build nowScale before setForceRatio adjusts it. With autoRatio on a screen above 300
	 * dpi the map is drawn at ratio 2.
	 */
	public MWMap(Context context, boolean autoRatio) {
		super(context);
		this.managerInit(context);
		this.isConfirm = true;
		mHandler = new keyHandler();
		this.context = context;		
		viewInfoPrint();
		initMap();
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();		
		if(autoRatio && metrics.densityDpi > 300) {
			this.setForceRatio(2);
		}
	}
	
	/***
	 * <p><b>타일 다운로드 매니저 반환</b></p>	 
	 * 
	 * @return - DownLoadManager
	 */
	public DownLoadManager getDownloadManager() {
		// Returns the downloader created by initMap or by the service-name constructors; null if
		// neither ran.
		return downloadManager;
	}
	/***
	 * <p><b>지도 회전 시 두손가락 터치 허용</b></p>	 
	 * @param israngle true : 2손가락 터치 허용, false : 2손가락 터치 허용안함, defalut : false
	 */
	public void setTwoTouchRotate(boolean israngle) {
		// Only consulted during two-finger moves in onTouchEvent.
		this.twoTouchRotate = israngle;
	}
	/***
	 * <p><b>지도 파일 저장소 반환</b></p>	 
	 * 
	 * @return - FileStorage
	 */
	public FileStorage getFileStorage() {
		return fileStorage;
	}
	
	/**
	 * densityDpi / 480, computed in viewInfoPrint; zero until then.
	 */
	public float getDpiRatio() {
		return dpiRatio;
	}
	
	/**
	 * Besides logging the display metrics, derives dpiRatio and the pan threshold from them and
	 * creates the rotation animation with its thread, which is not started here.
	 */
	private void viewInfoPrint() {
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		DwLogger.i("density="+ metrics.density);
		DwLogger.i("densityDpi="+ metrics.densityDpi);	
		nowDpi = metrics.densityDpi;
		this.dpiRatio = (float)this.nowDpi/(float)this.standardDpi;
		
		DwLogger.i("scaledDensity="+ metrics.scaledDensity);	
		DwLogger.i("widthPixel="+ metrics.widthPixels);	
		DwLogger.i("heightPixel="+ metrics.heightPixels);
		DwLogger.i("xDpi="+ metrics.xdpi);	
		DwLogger.i("yDpi="+ metrics.ydpi);		
				
		this.panCoord.sensitivity = (float)this.touchSensitivity * this.dpiRatio;
		rotationAnimation = new RotationAnimation(this);
		raThread = new Thread(rotationAnimation);
	}

	/**
	 * Uses dawulAspServer as the server argument of the four-argument constructor.
	 */
	public MWMap(Context context,String key,String serviceName) {
		this(context, key, serviceName,dawulAspServer);		
	}
	
	/**
	 * Gets the shared LanguageManager whose language is sent with tile and building requests.
	 */
	private void managerInit(Context context) {
		this.langMgr = LanguageManager.getInstance(context);
	}
	/***
	 * 지도 재 읽기
	 */
	public void reflashMap() {		
		// Rebuilds the tile map while keeping overlay layers: finalize empties every layer in
		// overlayLayers, so the caller's layers are swapped out first and put back afterwards.
		// finalize also recycles the bitmaps and clears tileStorage before addTileMap reloads
		// layer settings.
		DwLogger.d("reflashMap()");
		Vector<OverlayLayer> keepLayers = this.overlayLayers;
		this.overlayLayers = new Vector<OverlayLayer>();
		try{
			this.finalize();		
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{			
			this.overlayLayers = keepLayers;
			this.addTileMap();		
			this.invalidate();
		}
	}
	
	/**
	 * Turns each TileMapInfo from readTileInfos into a TileLayer numbered 1, 2, 3 in order, then
	 * rebuilds scales with initMap. Nothing changes when no info is returned, and any exception is
	 * only printed.
	 */
	protected void addTileMap() {
		DwLogger.d("addTileMap()");
		try{
			TileMapInfos tileInfoJson = readTileInfos(); //타일서버 정보 읽기			
			if(tileInfoJson != null && tileInfoJson.getTileMapInfo() != null && tileInfoJson.getTileMapInfo().size() > 0 ) {
				int i= 1;
				for(TileMapInfo info : tileInfoJson.getTileMapInfo()) {
					Mbr mbr = info.getMbr();

					Envelope e = new Envelope(mbr.getMinx(), mbr.getMaxx(), mbr.getMiny(), mbr.getMaxy());
					// Every layer built here gets this fixed envelope as its bounds; initMap later
					// uses the active layer's envelope as the view limit.
					Envelope limitEnvelope = new Envelope(  254440	,	3531240, 1232737, 4509537);
					List<LevelInfo> levelinfos = info.getLevelInfos();
					HashMap<Integer, Double> scale= new HashMap<Integer, Double>();
					for(LevelInfo level:levelinfos)	{
						// Levels are shifted by one, so a LevelInfo with id 0 and scale 2048
						// becomes level 1 with scale 2048.
						scale.put(level.getLevelId()+1, level.getScale());
					}					
					
					TileLayer tileLayer = new TileLayer(info.getName(), limitEnvelope, info.getUrl(),info.getOriginX(),info.getOriginY(),scale,400);
					tileLayer.setLevelInfos(scale);	
					// addTileLayer rejects a repeated id other than -1, and the first layer added
					// becomes active when none is active yet.
					tileLayer.setId(i++);
					this.addTileLayer(tileLayer);					
				}	
				// Must run after the layers are added, as initMap reads its levels from the active
				// tile layer.
				this.initMap();							
				DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
				if(metrics.densityDpi > 300) {
					DwLogger.d("addTileMap() > setForceRatio");
					this.setForceRatio(2);
				}	
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private PointLayer plyr = null;	
	/***
	 * <p><b>POI 점정보관리 레이어 얻기</b></p>	 
	 * 
	 * @return - PointLayer
	 */
	public PointLayer getPointLayer() {
		// Created lazily, so the first call makes the POI layer that tap handling, nearest-POI
		// events and onDraw then use.
		if(plyr == null) {
			plyr = new PointLayer(this);
		}
		return plyr;
	}
	/***
	 * <p><b>해상도 자동조절</b></p>	 
	 * 
	 * @param autoResol : 자동조절 on/off (true : 조절, false : 조절 안함)
	 */
	public void setAutoResolution(boolean autoResol) {				
		// Ratio 2 only when asked and the screen is above 300 dpi; every other case resets ratio
		// 1, rebuilding tiles at the new size.
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();		
		if(autoResol && metrics.densityDpi > 300) {
			this.setForceRatio(2);
		} else {
			this.setForceRatio(1);
		}
	}
	
	/**
	 * <p><b> Pan Stop node 설정</b></p>	 
	 * Map의 이동을 고정 시키려고 할때 사용하는 method 
	 * @param panStopMode : panStop 사용 여부 (default : false)
	 * @return Boolean : true(panStop mode), false(panMode)  
	 */
	public boolean setPanStop(boolean panStopMode) {
		// Returns the value just set, never the previous one.
		this.panStopMode = panStopMode;
		return this.panStopMode;
	}
	
	/***
	 * <p><b> 실내 지도 서비스 준비 완료 상태</b></p>	 
	 * 
	 * @return - boolean
	 */	
	public boolean isIndoorMapReady() {
		// Without a listener from the three-argument setIndoorMap there is nothing to ask, so the
		// map reports not ready.
		if(this.mapLoadEventListener == null) {
			return false;
		}
		return this.mapLoadEventListener.isIndoorMapReady();
	}
	
	/**
	 * <p><b> 내/외부 지도 자동 변경 기능의 상태</b></p>	 
	 * 
	 * @return - boolean
	 */	
	public boolean isAutoInOutChangeMode() {
		return this.autoInOutChangeMode;
	}
	
	/**
	 * <p><b> 내/외부 지도 자동 변경 기능 설정</b></p>	 
	 * 
	 * @param autoInOutChangeMode : on/off (true : on, false : off)
	 */		
	public void setAutoInOutChangeMode(boolean autoInOutChangeMode) {
		this.autoInOutChangeMode = autoInOutChangeMode;
	}
	
	/***
	 * <p><b> Building 아이디를 이용한 실내 지도 로딩</b></p>	 
	 * 
	 * @param buildId
	 */
	public int setIndoorMap(String buildId, Envelope defaultEvlope, MapLoadEventListener l) {
		// Starts loading a building with a listener and stores defaultEvlope for the next
		// two-argument setIndoorMap call, which does the level and layer setup. Returns -1 for a
		// null id, or when confirmed and the building data was already stored; 0 otherwise.
		this.mapLoadEventListener = l;
		// Cleared before anything else so an envelope from an earlier building is never applied to
		// this one.
		this.userEnvelope = null;
		synchronized (testObj) {
			DwLogger.i("setIndoorMap() buildId = "+buildId);
			this.isConfirm = true;
			if(buildId == null)	return -1;
			mapMode = INDOOR_MAP;
			
			DwLogger.i("setIndoorMap id="+buildId+", minLevel="+-1);
			try{
				// Vector layers of the previous building are dropped before the new building's
				// layers are read.
				sls.removeAllElements();	
				indoorMap = new IndoorMap();
				indoorMap.setId(buildId);	
				indoorMap.setResLang(this.langMgr.getLanguage());
				// Records whether this building's data existed locally before the download
				// request.
				previousAuth = fileStorage.existBuildData(indoorMap);
				downloadManager.downBuild(indoorMap, l);
	
				//Shape Map Layer추가
				if(indoorMap.getMapInfo()!= null 
						&& indoorMap.getStyles() != null 
						&& indoorMap.getLayer() != null
						&& indoorMap.getLayer().size() >  0 ) {			
					// Shape layers are read only when map info, styles and at least one layer are
					// all present.
					fileStorage.readLayers(indoorMap);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(defaultEvlope != null) {
				this.userEnvelope = defaultEvlope;	
			}
			if(this.isConfirm && previousAuth) {
				return -1;
			} else {
				return 0;
			}
			
		}
	}
	
	/**
	 * Loads a building's indoor tile map and picks the levels at which it fits the screen. When
	 * confirmed and the building data exists, returns the coarsest level kept; returns 0 otherwise
	 * and -1 for a null id.
	 */
	public int setIndoorMap(String buildId, Envelope defaultEvlope) {
		synchronized (testObj) {
			DwLogger.i("setIndoorMap() buildId = "+buildId);
			this.isConfirm = true;
			int minLevel = -1;
			if(buildId == null)	return -1;
			mapMode = INDOOR_MAP;
			DwLogger.i("setIndoorMap id="+buildId+", minLevel=-1");
			try{
				// The same building id reuses the loaded IndoorMap; only a new id clears shape
				// layers and downloads again.
				if(indoorMap == null || !indoorMap.getId().equals(buildId)) {
					sls.removeAllElements();
					
					indoorMap = new IndoorMap();
					indoorMap.setId(buildId);			
					indoorMap.setResLang(this.langMgr.getLanguage());
					previousAuth = fileStorage.existBuildData(indoorMap);
					downloadManager.downBuild(indoorMap);
		
					//Shape Map Layer추가
					if(indoorMap.getMapInfo()!= null 
							&& indoorMap.getStyles() != null 
							&& indoorMap.getLayer() != null
							&& indoorMap.getLayer().size() >  0 ) {			
						fileStorage.readLayers(indoorMap);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}		
			
			if(this.isConfirm && previousAuth) {
				// Envelope precedence: the building's own bounds, replaced by the argument when
				// given, replaced again by userEnvelope when one was stored.
				Envelope defEnevlope = new Envelope();
				defEnevlope.init(indoorMap.getMbr().getMinx(), indoorMap.getMbr().getMaxx(), indoorMap.getMbr().getMiny(), indoorMap.getMbr().getMaxy());
				if(defaultEvlope != null) {
					defEnevlope.init(defaultEvlope);	
				}
				if(this.userEnvelope != null) {
					defEnevlope.init(this.userEnvelope);	
				}

				// POIs of the previous view are dropped so they do not show on the new building.
				if(plyr != null){
					plyr.getNowFloorPOI().clear(); //초기화					
				}
				
				try{
					// Cached tiles and pending downloads belong to the old layer, so both are
					// cleared before the indoor layer replaces it.
					tileStorage.clear();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				downloadManager.cancelTileAll();	
				HashMap<Integer, Double> scales= new HashMap<Integer, Double>();
				HashMap<Integer, Double> tileMapScales  = new HashMap<Integer, Double>();
				TileMapInfo tileInfo = indoorMap.getTileMapInfo();
				if(tileInfo != null) {
					List<LevelInfo> levelinfos = tileInfo.getLevelInfos();
					for(LevelInfo level:levelinfos)	{
						// Same one-level shift as outdoor layers: level id 0 becomes level 1.
						tileMapScales.put(level.getLevelId()+1, level.getScale());
					}	
					if(autoInOutChangeMode) {
						// With automatic indoor/outdoor switching an extra level 9 with scale 0.0
						// is added to the candidates.
						tileMapScales.put(9, 0.0);// 실내 9레벨에서 이동  
					}
					
					Iterator<Integer> it = tileMapScales.keySet().iterator();
					List<Integer> lvs = new ArrayList<Integer>();
			        while ( it.hasNext() ) {
			        	lvs.add(it.next());
			        }
			        // Levels are tried from the highest number down; the comment below says a
			        // level is used once the whole building fits on screen.
			        Collections.sort(lvs , Collections.reverseOrder());
			        //건물 영역이 화면에 모두 들어오는 레벨까지 사용
			        for(Integer level : lvs) {
			        	minLevel = level;         
						Double scale = tileMapScales.get(minLevel);
						// Only the screen's shorter side times the level scale is compared with
						// the building's longer side. Every level where it is still smaller is
						// kept and the search goes on; the first level where it fits is kept,
						// together with the next lower level if one exists, and the search stops.
						double sw = this.nowRect.width() * scale;
						double sh = this.nowRect.height() * scale;
						if(sw > sh) {
							sw = sh;
						}
						if(sw < (defEnevlope.getWidth() > defEnevlope.getHeight() ? defEnevlope.getWidth() : defEnevlope.getHeight())) {							
							scales.put(minLevel, scale);							
							continue;
						}
						scales.put(minLevel, scale);						
						if(tileMapScales.get(minLevel - 1) != null) {
							scales.put(minLevel - 1, tileMapScales.get(minLevel - 1));
							minLevel = minLevel - 1;
						}	
						break;
					}
					 
			        String url = this.indoorTileUrl;
			        HashMap<String, String> excludeCate = new HashMap<String, String>();
			        excludeCate.put("1017", "");
					excludeCate.put("1022", "");
					excludeCate.put("1023", "");
					excludeCate.put("6001", "");
					excludeCate.put("6003", "");
					excludeCate.put("6004", "");
					excludeCate.put("6005", "");
					excludeCate.put("6006", "");
					excludeCate.put("6008", "");
					excludeCate.put("6010", "");
					excludeCate.put("6019", "");
					excludeCate.put("6031", "");
					
					excludeCate.put("6007", "");
					excludeCate.put("6009", "");
					excludeCate.put("6012", "");
					excludeCate.put("6015", "");
					excludeCate.put("6020", "");
					excludeCate.put("6021", "");
					excludeCate.put("6022", "");
					excludeCate.put("6029", "");
					excludeCate.put("6030", "");
					excludeCate.put("6033", "");
					// For the listed building ids the id becomes an extra path segment of the tile
					// URL; other ids use indoorTileUrl as is.
					if(excludeCate.containsKey(buildId)) {
						url += buildId + "/";
					}
		        	// The layer receives only the levels kept above, so zooming is limited to
		        	// them.
		        	indoorLayer = new TileLayer(MWMap.INDOOR_MAP, buildId, defEnevlope, url ,894440, 1484737, scales , this.originIMG_SIZE);
		        	Double sw = scales.get(minLevel).doubleValue() * this.getRect().width() / 5 ; 
		        	final Envelope limitEnevlope = new Envelope();
		        	limitEnevlope.init(defEnevlope);		        	
		        	// Without automatic switching the view is held to the building envelope; with
		        	// it the limit is removed so the user can pan out of the building.
		        	if(!autoInOutChangeMode) {
		        		this.setLimitMBR(limitEnevlope);	
					} else {
						this.setClearLimitMBR();
					}
		        	
		        	HashMap<Integer, Double> layerScales = indoorLayer.getScales();
		        	// Builds a fresh Scale from the layer's levels and adjusts it to the display
		        	// ratio; setScales then starts the view at the lowest level number, the
		        	// coarsest one kept.
		        	Scale newScale = new Scale();
		        	Iterator<Integer> layerIt =layerScales.keySet().iterator();
			        while ( layerIt.hasNext() ) {
			        	Integer layerId = layerIt.next();
			        	Double layerscale = layerScales.get(layerId);
			        	newScale.addScale2(layerId, layerscale);
			        }
					newScale.adjustRatio(ratio);
					
					this.setScales(newScale);
					this.tileLayer = indoorLayer;
		        	// The origin from the building's tile info replaces the one passed to the
		        	// constructor, and setUrl then replaces the layer's URL with the building's
		        	// image URL.
		        	indoorLayer.setOriginX(tileInfo.getOriginX());
		        	indoorLayer.setOriginY(tileInfo.getOriginY());
		        	indoorLayer.setUrl(indoorMap.getImageUrl());
				} else {
					// Fallback levels 12 to 17, each halving the scale of the one before, for a
					// building without tile info.
					tileMapScales.put(12, 1d);
					tileMapScales.put(13, 0.5d);					
					tileMapScales.put(14, 0.25d);
					tileMapScales.put(15, 0.125d);
					tileMapScales.put(16, 0.0625d);
					tileMapScales.put(17, 0.03125d);
			        // Example with a 1000x2000 view and a building whose longer side is 600: level
			        // 17 gives min(31.25, 62.5) = 31.25 < 600, so it is kept and the loop
			        // continues; at level 12, 1000 >= 600, so level 12 is kept, and since there is
			        // no level 11 minLevel stays 12.
			        for(int level = 17; level >= 12; level--) {
			        	minLevel = level;
						Double scale = tileMapScales.get(level);
						double sw = this.nowRect.width() * scale;
						double sh = this.nowRect.height() * scale;
						if(sw > sh) {
							sw = sh;
						}
						if(sw < (defEnevlope.getWidth() > defEnevlope.getHeight() ? defEnevlope.getWidth() : defEnevlope.getHeight())) {							
							scales.put(level, scale);							
							continue;
						}
						scales.put(level, scale);						
						if(tileMapScales.get(level - 1) != null) {
							scales.put(level - 1, tileMapScales.get(level - 1));
							minLevel = level - 1;
						}	
						break;
					}
					 
			        String url = this.indoorTileUrl;
			        HashMap<String, String> excludeCate = new HashMap<String, String>();
			        excludeCate.put("1017", "");
					excludeCate.put("1022", "");
					excludeCate.put("1023", "");
					excludeCate.put("6001", "");
					excludeCate.put("6003", "");
					excludeCate.put("6004", "");
					excludeCate.put("6005", "");
					excludeCate.put("6006", "");
					excludeCate.put("6008", "");
					excludeCate.put("6010", "");
					excludeCate.put("6019", "");
					excludeCate.put("6031", "");
					
					excludeCate.put("6007", "");
					excludeCate.put("6009", "");
					excludeCate.put("6012", "");
					excludeCate.put("6015", "");
					excludeCate.put("6020", "");
					excludeCate.put("6021", "");
					excludeCate.put("6022", "");
					excludeCate.put("6029", "");
					excludeCate.put("6030", "");
					excludeCate.put("6033", "");
					if(excludeCate.containsKey(buildId)) {
						url += buildId + "/";
					}
		        	indoorLayer = new TileLayer(MWMap.INDOOR_MAP, buildId, defEnevlope, url, 894440, 1484737, scales , this.originIMG_SIZE);
		        	Double sw = scales.get(minLevel).doubleValue() * this.getRect().width() / 5 ; 
		        	final Envelope limitEnevlope = new Envelope();
		        	limitEnevlope.init(defEnevlope);		        	
		        	this.setLimitMBR(limitEnevlope);
		        	
		        	HashMap<Integer, Double> layerScales = indoorLayer.getScales();
		        	Scale newScale = new Scale();
		        	Iterator<Integer> layerIt =layerScales.keySet().iterator();
			        while ( layerIt.hasNext() ) {
			        	Integer layerId = layerIt.next();
			        	Double layerscale = layerScales.get(layerId);
			        	newScale.addScale2(layerId, layerscale);
			        }
					newScale.adjustRatio(ratio);
					// Unlike the branch above, the new scales are only installed when no Scale
					// exists yet.
					if(this.nowScale == null) {
						this.setScales(newScale);		
					}
					this.tileLayer = indoorLayer;
		        	indoorLayer.setUrl(indoorMap.getImageUrl());
				}
				// The listener hears about completion only after the layer and scales are in
				// place.
				if(mapLoadEventListener != null) {
					mapLoadEventListener.tileInfoSettingComplete();
				}
				return minLevel;
			}
			
			return 0;
		}
	}
	
	/**
	 * Sets up the indoor vector map of the loaded building with levels 11 to 16, choosing them
	 * with the same fit test as setIndoorMap. Returns early unless the map is in vector mode or a
	 * building is loaded.
	 */
	public void initIndoorMap() {
		if(! (mapMode == INDOOR_VECTOR_MAP || this.indoorMap != null)) {
			return;
		}
		Envelope defEnevlope = new Envelope();
		Mbr mbr = this.indoorMap.getMbr();
		defEnevlope.init(mbr.getMinx(), mbr.getMaxx(), mbr.getMiny(), mbr.getMaxy());
		
		// The building bounds are widened by half their width and height before level selection
		// and before they become the layer envelope.
		defEnevlope.expandBy(defEnevlope.getWidth() / 2d, defEnevlope.getHeight() / 2d);
		String buildId = indoorMap.getId();
		try{
			tileStorage.clear();				
		}catch(Exception ex){
			ex.printStackTrace();
		}
		downloadManager.cancelTileAll();	
		HashMap<Integer, Double> scales= new HashMap<Integer, Double>();
		HashMap<Integer, Double> tileMapScales  = new HashMap<Integer, Double>();
		
		tileMapScales.put(11, 2d);
		tileMapScales.put(12, 1d);
		tileMapScales.put(13, 0.5d);					
		tileMapScales.put(14, 0.25d);
		tileMapScales.put(15, 0.125d);
		tileMapScales.put(16, 0.0625d);
        int minLevel = -1;
        for(int level = 16; level >= 11; level--) {
        	minLevel = level;
			Double scale = tileMapScales.get(level);
			double sw = this.nowRect.width() * scale;
			double sh = this.nowRect.height() * scale;
			if(sw > sh) {
				sw = sh;
			}
			if(sw < (defEnevlope.getWidth() > defEnevlope.getHeight() ? defEnevlope.getWidth() : defEnevlope.getHeight())) {							
				scales.put(level, scale);							
				continue;
			}
			scales.put(level, scale);						
			if(tileMapScales.get(level - 1) != null) {
				scales.put(level - 1, tileMapScales.get(level - 1));
				minLevel = level - 1;
			}	
			break;
		}
		 
        String url = this.indoorTileUrl;
        HashMap<String, String> excludeCate = new HashMap<String, String>();
        excludeCate.put("1017", "");
		excludeCate.put("1022", "");
		excludeCate.put("1023", "");
		excludeCate.put("6001", "");
		excludeCate.put("6003", "");
		excludeCate.put("6004", "");
		excludeCate.put("6005", "");
		excludeCate.put("6006", "");
		excludeCate.put("6008", "");
		excludeCate.put("6010", "");
		excludeCate.put("6019", "");
		excludeCate.put("6031", "");
		
		excludeCate.put("6007", "");
		excludeCate.put("6009", "");
		excludeCate.put("6012", "");
		excludeCate.put("6015", "");
		excludeCate.put("6020", "");
		excludeCate.put("6021", "");
		excludeCate.put("6022", "");
		excludeCate.put("6029", "");
		excludeCate.put("6030", "");
		excludeCate.put("6033", "");
		if(excludeCate.containsKey(buildId)) {
			url += buildId + "/";
		}
    	indoorLayer = new TileLayer(MWMap.INDOOR_MAP, buildId, defEnevlope, url, 894440, 1484737, scales , this.originIMG_SIZE);
    	// Margin added around the limit: the coarsest kept level's scale times a fifth of the view
    	// width, e.g. scale 1 and width 1000 give 200 map units.
    	Double sw = scales.get(minLevel).doubleValue() * this.getRect().width() / 5 ; 
    	final Envelope limitEnevlope = new Envelope();
    	limitEnevlope.init(defEnevlope);		       
    	limitEnevlope.expandBy(sw.doubleValue());
    	this.setLimitMBR(limitEnevlope);
    	
    	HashMap<Integer, Double> layerScales = indoorLayer.getScales();
    	Scale newScale = new Scale();
    	Iterator<Integer> layerIt =layerScales.keySet().iterator();
        while ( layerIt.hasNext() ) {
        	Integer layerId = layerIt.next();
        	Double layerscale = layerScales.get(layerId);
        	newScale.addScale2(layerId, layerscale);
        }
		newScale.adjustRatio(ratio);
		this.setScales(newScale);
		this.tileLayer = indoorLayer;
		DwLogger.i("setIndoorMap id="+buildId+",mbr="+defEnevlope.toString()+", minLevel="+minLevel);
	}
	
	
	/***
	 * <p><b>실내 벡터 지도 설정하기</b></p>
	 * 
	 * @param buildId - 건물 아이디
	 */
	public void setIndoorMap(String buildId) {

		// Points FileStorage at an indoor_map folder on external storage unless its path is
		// currently "filePath", then switches to vector mode and loads the building. initIndoorMap
		// runs only when the building's map info, styles and layers are all present.
		String path = Environment.getExternalStorageDirectory() + "/indoor_map/";
		if(!FileStorage.STORAGE_PATH_FILE.equals("filePath")){
			FileStorage.STORAGE_PATH_FILE  = path; 					
			FileStorage.TILE  = path + "tile/";
			FileStorage.SYMBOL  = path + "symbol2/";
			FileStorage.VECTOR  = path + "vector2/";
			FileStorage.INFO  = path + "info/";
			FileStorage.MAP_INFO  = FileStorage.INFO + "mapInfo.json";
			FileStorage.STYLES  = FileStorage.INFO+ "style.json";		
			
			fileStorage.initPath();
		}
		// All POIs of the previous map are dropped before the new building loads.
		if(plyr != null && plyr.getAllPOI().size() > 0){
			plyr.getAllPOI().clear();
		}
		synchronized (testObj) {
			mapMode = INDOOR_VECTOR_MAP;
			// createBackImage allocates only in vector mode, so the mode must be switched first.
			createBackImage();
			try{
				// The IndoorMap object is reused for the same building id and replaced for a
				// different one.
				if(indoorMap == null || !indoorMap.getId().equals(buildId)) {
					indoorMap = new IndoorMap();
				}
				indoorMap.setId(buildId);			
				fileStorage.existBuildData(indoorMap);
				downloadManager.downBuild(indoorMap);
				if(indoorMap.getMapInfo()!= null 
						&& indoorMap.getStyles() != null 
						&& indoorMap.getLayer() != null
						&& indoorMap.getLayer().size() >  0 ) {			
					initIndoorMap();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Match is case-insensitive; null when no shape layer has that name.
	 */
	public ShapeLayer getShapeLayer(String layerName) {
		for(ShapeLayer shp : sls) {
			if(shp.getName().toLowerCase().equals(layerName.toLowerCase())) {
				return shp;
			}
		}
		return null;
	}

	/***
	 * <p><b>야외맵 설정하기</b></p>
	 * 
	 * @param mapId - 실외 타일 이름
	 */
	public void setOutDoorMap(String mapId ){
		// Same as the two-argument form with recentring on.
		this.setOutDoorMap(mapId,  true) ;
	}
	
	/***
	 * <p><b>실내맵에서 야외맵으로 전환</b></p>
	 * 
	 * @param mapId - 실외 타일 이름
	 * @param setMapCenterFlag - 야외맵으로 전환시 현재 중심으로 위치 셋팅여부
	 */
	public void setOutDoorMap(String mapId , boolean setMapCenterFlag){
		// When initMap has run: reloads the map if the original outdoor levels start above 1,
		// drops cached and pending tiles, activates the named layer, restores the outdoor scales
		// and optionally recentres. Before initMap it only stores the name as serviceName, which
		// getTileInfos uses to choose the active layer.
		DwLogger.i("setOutDoorMap(), mapId = "+mapId);
		synchronized (testObj) {
			if(this.initMap){	
				if(originNowScale.minLevel > 1){
					this.reflashMap();
				}
				DwLogger.i("setOutDoorMap step : 1");
				int level = nowScale.level;
				downloadManager.cancelTileAll();
				try{
					tileStorage.clear();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				DwLogger.i("setOutDoorMap step : 2");
				for(TileLayer tl:tileLayers) {
					if(tl.getName() != null && tl.getName().equals(mapId) ) {
						// Float.MIN_VALUE is the floor value given to a layer when it is used as
						// an outdoor map.
						tl.setFloor(Float.MIN_VALUE); //야외 타일 Setting
						tileLayer = tl;
					}
				}
				
				DwLogger.i("setOutDoorMap step : 3");				
				int svLevel = nowScale.level;
				setLimitMBR(tileLayer.getMbr());		
				Scale temp = originNowScale.clone();					
	
				// The level is capped at the outdoor maximum, e.g. a view at level 18 with an
				// outdoor maximum of 14 is recentred at 14.
				if( temp.maxLevel < nowScale.level ) {		
					svLevel = temp.maxLevel;
				}
				DwLogger.i("setOutDoorMap step : 4");
				temp.level = nowScale.level;
				temp.adjustRatio(ratio);
				// setScales resets the level to minLevel, so the previous level comes back only
				// through the recentring below.
				setScales(temp);
				
				DwLogger.d("changeScale.level is " + temp.level);
				DwLogger.d("setMapCenterFlag is " + setMapCenterFlag);
				if(setMapCenterFlag) {
					// setMapCenter(Coordinate, int) ignores the request while commandMode is 1, 2
					// or 3.
					setMapCenter(nowEnv.centre(), svLevel);
				}
			} else {
				serviceName = mapId;
			}
			mapMode = OUTDOOR_MAP; //야외 지도
			try{
				DwLogger.i("setOutDoorMap tileImgPath="+tileLayer.getURL());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/***
	 * <p><b>첫번째 타일 레이어의 url 바꾸기</b></p>
	 * 
	 * @param url - image 주소 url
	 */	
	public void setMapUrl(String url) {
		// Needs at least one tile layer, as it always takes the first one. Pending downloads and
		// cached tiles are dropped before the URL changes because they came from the old address.
		DwLogger.i("setMapUrl="+url);
		
		this.downloadManager.cancelTileAll();	
		try{
			tileStorage.clear();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		this.tileLayer = this.tileLayers.get(0);
		this.tileLayer.setUrl(url);
		this.setLimitMBR(tileLayer.getMbr());		
		Scale temp = this.originNowScale.clone();					
	
		temp.level = this.nowScale.level;
		temp.adjustRatio(ratio);
		
		this.setScales(temp);
		this.postInvalidate();
		
		this.mapMode =  MWMap.OUTDOOR_MAP;
	}
	/***
	 * <p><b>실내 벡터지도 여부 확인</b></p>
	 * 
	 * @return - true - 벡터 지도, false - 그 외
	 */
	public boolean isIndoorVectorMode() {
		return this.mapMode == MWMap.INDOOR_VECTOR_MAP;
	}
	
	/***
	 * <p><b>실내 타일 맵 여부 확인</b></p>
	 * 
	 * @return - true - 실내 타일 지도, false - 그 외
	 */
	public boolean isIndoorMode() {
		return this.mapMode == MWMap.INDOOR_MAP;
	}
	
	/***
	 * <p><b>지도 비율 확인</b></p>
	 * 
	 * @return - 현재 지도 비율 값
	 */
	public double getMapViewRatio(){
		return ratio;
	}
	
	
	/**
	 * 맵을 초기화함
	 */
	public void initMap() {
		
		// Creates the downloader and file storage once, sets up the background, falls back to two
		// default layers when no layer is active, then sets the view limit and scales. The view
		// ends at the lowest level number with the scale of that level.
		if(downloadManager == null){
			downloadManager = new DownLoadManager(context,this);
		}
		if(fileStorage == null){ 
			fileStorage = new FileStorage(this);
		}

		imgSize = new Rect(0,0,IMG_SIZE,IMG_SIZE); //canvasBitmap size					
		setMapBackGroundColor(Color.rgb(200, 200, 200));
		createBackGroundImg(null);

		// Default bounds, replaced by the active layer's envelope when a layer exists.
		Envelope limitEnvelope = new Envelope( 254440	,	3531240, 1232737, 4509537);
		if(tileLayer != null) {
			limitEnvelope = tileLayer.getMbr();
		} else {			
			// Default base and overlay layers, ids 1 and 2, share one level table: level 1 at 2048
			// down to level 14 at 0.25, halving at each level.
			TileLayer base = new TileLayer(1,limitEnvelope, TileUrl.baseUrl);
			
			base.setOriginX(254440);
			base.setOriginY(1232737);
			HashMap<Integer, Double> scale= new HashMap<Integer, Double>();
			scale.put(1, 2048d);
			scale.put(2, 1024d);
			scale.put(3, 512d);
			scale.put(4, 256d);
			scale.put(5, 128d);
			scale.put(6, 64d);	
			scale.put(7, 32d);   
			scale.put(8, 16d);	 
			scale.put(9, 8d);			
			scale.put(10, 4d);
			scale.put(11, 2d);
			scale.put(12, 1d);
			scale.put(13, 0.5d);
			scale.put(14, 0.25d);
			base.setLevelInfos(scale);
			this.addTileLayer(base);
			
			TileLayer sub = new TileLayer(2,limitEnvelope, TileUrl.overlayUrl1); 

			sub.setOriginX(254440);
			sub.setOriginY(1232737);
			
			sub.setLevelInfos(scale);
			this.addTileLayer(sub);
		}
		this.setLimitMBR(limitEnvelope);		
		HashMap<Integer, Double> scales= tileLayer.getLevelInfos(); 
		Scale scale= new Scale();
		
		Iterator<Integer> it = scales.keySet().iterator();
		List<Integer> lvs = new ArrayList<Integer>();
        while ( it.hasNext() ) {
        	lvs.add(it.next());
        }
        Collections.sort(lvs , Collections.reverseOrder());
        // A second Scale with the same levels but no ratio adjustment; it is what setOutDoorMap
        // and setMapUrl restore later.
        originNowScale = new Scale();		
		for(Integer level : scales.keySet()) {			         
			Double sc = scales.get(level);
			scale.addScale2(level, sc);
			originNowScale.addScale2(level, sc);
		}
				
		this.setScales(scale);
		this.setLogoVisible(true);
		initMap = true;
	}
	
	/***
	 * <p><b>야외지도에 대해 확대 축소의 비율을 얻기</b></p>
	 * 
	 * @return - 부동 실수 비율데이터
	 */
	public double getForceRatio() {
		// Same value as getMapViewRatio.
		return this.ratio;
	}
	/***
	 *<p><b>야외지도에 대해 확대 축소 비율에 따른 보정</b></p>
	 * ex) 480*800 해상도에 대해서 ratio(비율)값 2 : 960*1600 보여짐
	 * @param ratio - 보정될 비율 값 최소 1~ 최대 2
	 * @return  - false 제대로 된 ratio값이 입력 안됐을시, true - 적용이 정상 되 었음
	 */
	public boolean setForceRatio(double ratio) {
		// Values outside 1 to 2 are rejected with no change. Requires nowScale, so initMap must
		// have run. Tiles are rebuilt at originIMG_SIZE times the ratio, e.g. 400 * 1.5 = 600
		// pixels, and the view is recentred after the first draw so the grid is rebuilt at the new
		// size.
		DwLogger.d("setForceRatio(double ratio)");
		
		if(ratio < 1 || ratio > 2) {
			return false;
		}
		 
		this.ratio = ratio;
		IMG_SIZE = (int)(originIMG_SIZE * ratio);	
		
		nowScale.adjustRatio(ratio);
		imgSize = new Rect(0,0,IMG_SIZE,IMG_SIZE); //canvasBitmap size					
		setMapBackGroundColor(Color.rgb(200, 200, 200));
		createBackGroundImg(null);
		
		if(zoomBitmap == null) {
			// zoomBitmap always stays at the original tile size and is allocated only once.
			zoomBitmap = Bitmap.createBitmap(originIMG_SIZE, originIMG_SIZE, Bitmap.Config.RGB_565);
			zoomBitmapCanvas = new Canvas(zoomBitmap);
		}
		if(this.initDraw) {
			this.setMapCenter(nowEnv.centre(), nowScale.level);
		}	
			
		this.postInvalidate();
		return true;
	}
	
	/***
	 *<p><b>야외지도 배경 그림 얻기</b></p>
	 *
	 * @return Bitmap - 야외지도 배경 그림
	 */	
	public Bitmap getBackGroundImg(){
		return backGroundImg;
	}
	
	/***
	 * <p><b>배경 이미지 생성</b></p>	 
	 * 
	 */
	public void createBackGroundImg(Bitmap bitmap) {	
		// Replaces the background tile with an IMG_SIZE square: the given bitmap copied at the top
		// left, or with null a fill of backGroundColor plus a red notice text.
		int w = IMG_SIZE;
		int h = IMG_SIZE;
		if(backGroundImg != null){
			backGroundImg.recycle();
			backGroundImg = null;
		}
		backGroundImg = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas backCanvas = new Canvas(backGroundImg);
		if(bitmap !=  null) {
			backCanvas.drawBitmap(bitmap, 0, 0,null);
		} else {
			//Background image 생성 
			Paint mPaint = new Paint();
			mPaint.setColor(backGroundColor);
			backCanvas.drawRect(imgSize, mPaint);
			Paint pt = new Paint();
			pt.setColor(Color.RED);
			backCanvas.drawText("지도 서비스 영역이 아닙니다.", 10, 30, pt);		
		} 
	}
	
	/**
	 * <p><b> MWMap 초기화 값 확인</b></p>	 
	 * 
	 *@return - 초기 설정값 되 었으면 true
	 */
	public boolean isInitDraw() {
		return initDraw;
	}
	
	/**
	 * <p><b> command 설정</b></p>	
	 * command mode : 0(default) 	 
	 * @param mode - commandMode 
	 * @return - 전의 적용된 command값
	 */
	public int setCommand(int mode) {		
		// Returns the previous commandMode so a caller can restore it.
		int cmd = this.commandMode;
		this.commandMode = mode;
		return cmd;
	}
	 
	/**
	 *  <p><b> 지도가 보여질수 있는 최대 MBR 설정하기</b></p>
	 * 
	 * @param mbr - 지도의 최대 Envelope mbr 설정
	 */
	public void setLimitMBR(Envelope mbr) {
		// The first call creates the limit from mbr; later calls re-initialize the same limit
		// object from it.
		if(limitEnv == null) {
			this.limitEnv = null;
			limitEnv = new Envelope(mbr);
		} else {
			limitEnv.init(mbr);
		}
		
	}
	
	/**
	 * <p><b> 최대 MBR 설정 취소하기</b></p>
	 * 
	 */
	public void setClearLimitMBR() {
		// Removing the limit lets pans go anywhere.
		if(limitEnv != null) {
			this.limitEnv = null;
		}		
	}
	
	/**
	 *  <p><b> setLimitMBR적용시 최대 지도 범위 얻기</b></p>
	 * 
	 * @return- 지도가 보여질수 있는 최대 Envelope mbr
	 */
	public Envelope getLimitMBR() {
		return this.limitEnv;
	}
	
	/**
	 *  <p><b>현재 영역의 MBR을 얻어옴</b></p>
	 * 
	 * @return Envelop 현재 위치의 Mbr 정보
	 */	
	public Envelope getNowMBR(){
		return nowEnv;
	}
	
	/**
	 * <p><b>현재 영역의 Rect 정보 얻어 옴</b></p>
	 * 
	 * @return Rect 현재 View 크기만큼의 렉트정보
	 */
	public Rect getRect() {
		return this.nowRect;
	}
	/**
	 * <p><b>현재 View의 Level 정보</b></p>
	 * 
	 * @return int 현재 View Level
	 */
	public int getNowLevel() {
		return this.nowScale.level;
	}
	
	/**
	 * <p><b>지도 영역 확대 </b></p>	 
	 * 
	 */
	public void zoomIn() {
		// Starts an animated one-level zoom in on a new thread. It does nothing when not
		// confirmed, already at the highest level, or while another zoom animation runs. temp, one
		// level further in, is used only to report the expected bounds to boundary listeners once
		// the animation ends.
		if(!this.isConfirm) {
			return;
		}
		if(nowScale.isMaxLevel()) return;
		
		if(zoomAnimationTask != null && zoomAnimationTask.isRun()) {
			return;
		}
		Scale temp = nowScale.clone();
		
		temp.zoomIn();
	    zoomAnimationTask = new ZoomAnimation(this,1);
	    
	    zoomAnimationTask.addListener(new ZoomAnimationListener() {			
			@Override
			public void doComplete() {
				if((mapBoundaryListeners != null) && (mapBoundaryListeners.size() > 0)) {
					for(int i = 0; i < mapBoundaryListeners.size(); i++) {
						MapBoundaryListener obj = mapBoundaryListeners.elementAt(i);
						Envelope mbr = new Envelope();
						double cx = nowEnv.centre().getX();
						double cy =nowEnv.centre().getY();
						// Half-extent of the reported envelope, e.g. a 1000-pixel-wide view at 0.5
						// units per pixel gives 250 map units either side of the centre.
						double w  = nowRect.width()/2.0 * temp.pixelPerMeter;
						double h =  nowRect.height()/2.0  * temp.pixelPerMeter;
						
						DwLogger.d("tempScale.level : " +temp.level);		
						mbr.init(cx - w, cx+w, cy - h, cy+h);	
						obj.changeBoundary(mbr,temp.level);
					}
				}
			}
		});
	    new Thread(zoomAnimationTask).start();		
	}
	
	 /**
	  * <p><b>지도 영역 축소 </b></p>
	  */
	public void zoomOut() {
		// Mirror of zoomIn with mode 2: same guards, temp one level further out for the boundary
		// report.
		if(!this.isConfirm) {
			return;
		}
		if(nowScale.isMinLevel()) return;
		if(zoomAnimationTask != null && zoomAnimationTask.isRun()) {
			return;
		}
		 
		Scale temp = nowScale.clone();		
		temp.zoomOut();
		
	    zoomAnimationTask = new ZoomAnimation(this,2);	    
	    zoomAnimationTask.addListener(new ZoomAnimationListener() {			
			@Override
			public void doComplete() {
				if((mapBoundaryListeners != null) && (mapBoundaryListeners.size() > 0)) {
					for(int i = 0; i < mapBoundaryListeners.size(); i++) {
						MapBoundaryListener obj = mapBoundaryListeners.elementAt(i);
						Envelope mbr = new Envelope();
						double cx = nowEnv.centre().getX();
						double cy =nowEnv.centre().getY();
						double w  = nowRect.width()/2.0 * temp.pixelPerMeter;
						double h =  nowRect.height()/2.0  * temp.pixelPerMeter;
						
						DwLogger.d("tempScale.level : " +temp.level);		
						mbr.init(cx - w, cx+w, cy - h, cy+h);	
						obj.changeBoundary(mbr,temp.level);
					}
				}
			}
		});
		 new Thread(zoomAnimationTask).start();		
	}
	
	/**
	 * Latest zoom animation; its isRun blocks overlapping zooms and keeps setMapCenter from
	 * sending boundary events while it runs.
	 */
	ZoomAnimation zoomAnimationTask;
	
	/**
	 * Runs zoom() repeatedly on its own thread until zoom reports that the next level was reached
	 * and committed, then posts the listener to the UI thread. The step grows each round, by 3 for
	 * zoom in (1, 4, 7...) and by 5 for zoom out (1, 6, 11...), with a 2 ms pause between steps.
	 */
	protected class ZoomAnimation implements Runnable{
		 
		private Object lockObject = new Object();		
		boolean runMode = true;
		private ZoomAnimationListener listener = null;
		MWMap map;
		int mode; //1 : in, 2:out
		public ZoomAnimation(MWMap p,int mode){ 
			this.map = p;
			this.mode = mode;
		}
		
		public boolean isRun(){
			return runMode;
		}
		
		public void addListener(ZoomAnimationListener l) {
			this.listener = l;
		}
		
		@Override
		public void run() {
			while(runMode){		
				synchronized (lockObject) {					
					try{
						// Pan offsets are reset so zoom() keeps the view centre fixed instead of
						// shifting by a leftover drag.
						panCoord.setNow(0,0);
						panCoord.setStart(0,0);
						int speed = 1;
						if(mode == 1) {
							for(; MWMap.this.zoom(mode, speed); speed += 3) {
				                try {
									Thread.sleep(2);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						} else if(mode == 2) {
							for(; MWMap.this.zoom(mode, speed); speed += 5) {
				                try {
									Thread.sleep(2);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						// Cleared only after the commit inside zoom() has run, so that commit's
						// setMapCenter sends no boundary event; the listener sends it instead.
						this.runMode = false;
						if(listener != null) {
							final ZoomAnimationListener done = listener;
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									done.doComplete();
								}
							});
						}
					} catch(Exception ex){
						runMode = false;
						ex.printStackTrace();
					}
				}
			}
		}
		/**
		 * Object.wait needs the caller to hold lockObject's monitor.
		 */
		public void waitThread(){
			try {
				lockObject.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void notifyThread(){
			synchronized (lockObject) {
				lockObject.notify();
			}
		}
	}
	
	/**
	 * Called on the UI thread through uiHandler when a zoom animation ends.
	 */
	public interface ZoomAnimationListener {
		public void doComplete();
	}
	
	 /**
	  * <p><b>지정 위치 값으로 이동하며 1단계 확대</b></p>
	  * @param mouseX - 이동될 X값 
	  * @param mouseY - 이동될 Y값
	  */
	private void setZoomIn(double mouseX, double mouseY) {
		// Steps nowScale one level in, recentres on the given map point and clears the gesture
		// mode; nothing happens at the highest level.
		if(nowScale.isMaxLevel()) return; 
		
		this.nowScale.zoomIn();
		this.setMapCenter(mouseX, mouseY, nowScale.level);
		this.commandMode = 0;		
	}
	
	  /**
	   * <p><b>지정 위치 값으로 이동하며 1단계 축소</b></p>
	   * @param mouseX - 이동될 X값
	   * @param mouseY  - 이동될 Y값
	   */
	private void setZoomOut(double mouseX, double mouseY) {
		// Steps one level out and recentres on the given map point; nothing happens at the lowest
		// level.
		if(nowScale.isMinLevel()) return;
		
		this.nowScale.zoomOut();	
		DwLogger.d("setZoomOut > this.nowScale.level : " + this.nowScale.level);
		this.setMapCenter(mouseX, mouseY, this.nowScale.level);
		this.commandMode = 0;
	}
	 
	/**
	 * Moves zoomEnv one animation step: a negative mode shrinks it from nowEnv toward the next
	 * level, a positive mode grows it toward the previous level. The step's height is |mode| times
	 * pixelPerMeter, and its width follows the view's aspect ratio. It returns false once
	 * zoomScu's scale has passed the target level's scale.
	 */
	private boolean zoomAnimation(int mode){
		try {
			Thread.sleep(2); 
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
		if(mode < 0 ) {
	        commandMode = 1;            
	    	float angle = Math.abs(mode);    	
			double pixelPerMeter = this.nowScale.pixelPerMeter;
			
			double zoomScale = this.nowScale.getScaleRatio(nowScale.level+1);
			if(zoomScu.getScale()  > zoomScale) {
				
				double dy = angle * pixelPerMeter ; 
				// Example: step 10 at 0.5 units per pixel gives dy 5, and a 1000x2000 view gives
				// dx 5 * 0.5 = 2.5.
				double dx = (double)nowRect.width() /(double)nowRect.height() * dy; 
						zoomEnv.init(nowEnv.getMinX() + dx, 
								nowEnv.getMaxX() - dx, 
								nowEnv.getMinY() + dy, 
								nowEnv.getMaxY() - dy);
			
				zoomScu.setData(nowRect, zoomEnv);
					
				this.uiHandler.sendEmptyMessage(mode);
				return true;
			} else {
				return false;
			}
			
		}  else {
	    	commandMode = 2;
	    	float angle = mode;    	
	    	double pixelPerMeter = this.nowScale.pixelPerMeter;		
			
	    	double zoomScale = this.nowScale.getScaleRatio(this.nowScale.level-1);
	    	if(zoomScu.getScale()  < zoomScale) {
				double dx = angle * this.nowScale.pixelPerMeter * ((double)nowRect.width() /(double)nowRect.height()); 
				double dy = angle * this.nowScale.pixelPerMeter; 
				zoomEnv.init(nowEnv.getMinX() - dx, 
						nowEnv.getMaxX() + dx, 
						nowEnv.getMinY() - dy, 
						nowEnv.getMaxY() + dy);
				zoomScu.setData(nowRect, zoomEnv);
				
				this.uiHandler.sendEmptyMessage(mode);
				return true;				
	    	} else {	    		
	    		return false;	    		
	    	}	        
	    }
	}
	
	/**
	 * Installs s and places the view at its lowest level number with that level's scale, so s must
	 * contain its minLevel in scales.
	 */
	private void setScales(Scale s) {
		this.nowScale = s;
		Integer min = this.nowScale.minLevel;
		this.nowScale.level = min;
		this.nowScale.pixelPerMeter = this.nowScale.scales.get(this.nowScale.minLevel);
	}
	
	/**
	 * <p><b>현재 지도의 해상도 값 얻어 오기</b></p>	 
	 * 
	 * @return double - 현재 pixelPerMeter 값
	 */
	public double getPixelPerMeter(){
		return this.nowScale.pixelPerMeter;	
	}
		
	/**
	 *  <p><b>지도의 레벨을 설정함</b></p>
	 *  
	 * @param level - 지도의 레벨
	 */
	public void setScaleLevel(int level){		
		// Clamps the request to the scale's range, e.g. 20 with a maximum of 14 becomes 14, then
		// steps one level at a time so zoomIn and zoomOut update pixelPerMeter at each step. An
		// exception is only printed.
		try {			
			level = Math.max(this.nowScale.minLevel, Math.min(this.nowScale.maxLevel, level));
			if(this.nowScale.level == level) {
				return;
			}
			if(this.nowScale.maxLevel < level) {
				this.nowScale.level = this.nowScale.maxLevel;
				return;
			} else if(this.nowScale.minLevel > level) {
				this.nowScale.level = this.nowScale.minLevel;
				return;
			}
			if(this.nowScale.level < level) {
				do {
					// Ends only when the exact level is reached, e.g. from 10 to 12 takes two
					// zoomIn calls.
					this.nowScale.zoomIn();//pixelPerMeter 변환 되도록 
				} while(this.nowScale.level != level);
			}else {
				do {
					this.nowScale.zoomOut();	
				} while(this.nowScale.level != level);
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	//multitouch
	private static int ACTION_MASK = 0x000000ff;
	private static int ACTION_POINTER_DOWN = 0x00000005; 
	private static int ACTION_POINTER_UP = 0x00000006; 
	
	private float mPointerDownDistance;
	private static Method MotionEvent_getX;
	private static Method MotionEvent_getY;
	static {
		// A throwaway event is obtained only to pass to Field.getInt; for static fields the
		// instance argument is ignored.
		MotionEvent ev = MotionEvent.obtain(0L, 0L, 0, 0.0F, 0.0F, 0);	
		try {
			ACTION_MASK = MotionEvent.class.getField("ACTION_MASK").getInt(ev);
		} catch(Exception ex) {
		}
		try {
			ACTION_POINTER_DOWN = MotionEvent.class.getField("ACTION_POINTER_DOWN").getInt(ev);
		} catch(Exception ex) {
		}
		try {
			ACTION_POINTER_UP = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(ev);
		} catch(Exception ex) {
		}

		try {
			// getX(int) and getY(int) are looked up by reflection; if the lookup fails the methods
			// stay null and spreading falls back to 1.
			MotionEvent_getX = MotionEvent.class.getMethod("getX", new Class[] { int.class });
		} catch(Exception ex) {
		}
		try {
			MotionEvent_getY = MotionEvent.class.getMethod("getY", new Class[] { int.class });
		} catch(Exception ex) {
		}		
	}
	
	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	
	private static final int MULTI_NONE = 0x00;
	private static final int MULTI_ACTIVE = 0x01;
	private static final int MULTI_HANDLED = 0x02;	
	/**
	 * Message code that keyHandler handles; the long press is posted with it from ACTION_DOWN and
	 * removed on lift, second finger or pan.
	 */
	private static final int LONG_PRESS = 2; 
	private static final int TAP = 3;
	private static final int SHOW_PRESS = 1;
	
	/**
	 * Distance in pixels between pointers 0 and 1, e.g. (100, 0) and (400, 400) give 500. Any
	 * failure, including a lookup that left the methods null, yields 1.
	 */
	private float spreading(MotionEvent event){	
		try {
			float x = Float.valueOf(
					MotionEvent_getX.invoke(event, new Object[] { Integer.valueOf(0) }).toString()).floatValue() 
					- Float.valueOf(MotionEvent_getX.invoke(event, new Object[] { Integer.valueOf(1) }).toString()).floatValue();
			float y = Float.valueOf(
					MotionEvent_getY.invoke(event, new Object[] { Integer.valueOf(0) }).toString()).floatValue() 
					- Float.valueOf(MotionEvent_getY.invoke(event, new Object[] { Integer.valueOf(1) }).toString()).floatValue();
			return FloatMath.sqrt(x * x + y * y);
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return 1.0f;
	}	
	
	/**
	 * 점 (cx, cy)에서 P1, P2 방향으로 이루는 각도(도)
	 */
	public static double getAngle(double P1x, double P1y, double cx, double cy, double P2x, double P2y) {
		// Angle in degrees at (cx, cy) between the vectors to P1 and P2: the dot product over the
		// product of lengths, passed to acos, gives 0 to 180. Example: P1 (1, 0), centre (0, 0),
		// P2 (0, 1) gives 90. A zero-length vector divides 0 by 0 and gives NaN.
		final double vAx = P1x - cx;
		final double vAy = P1y - cy;
		final double vBx = P2x - cx;
		final double vBy = P2y - cy;

		final double dotProduct = vAx * vBx + vAy * vBy;
		return Math.toDegrees(Math.acos(dotProduct / Math.sqrt((vAx * vAx + vAy * vAy) * (vBx * vBx + vBy * vBy))));
	}


	Coordinate coord = new Coordinate();
	/**
	 * Gates touch input and the zoomIn/zoomOut buttons; the constructors set it true and
	 * setNotConfirm clears it.
	 */
	boolean isConfirm = false;
	boolean rotationStart = false;
	/**
	 * Finger positions recorded when the second finger lands; movePointer1/2 hold their positions
	 * at the latest move.
	 */
	PointF pointer1 = new PointF();
	PointF pointer2 = new PointF();
	PointF movePointer1 = new PointF();
	PointF movePointer2 = new PointF();
	
	/**
	 * onTouch이벤트에 대한 콜백 메소드 모든 이벤트들을 해당 메소드를 통해 처리
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dispatch order: unconfirmed maps and pan-stop mode only pass events to the base view,
		// temp listeners see every event once confirmed, and nothing else happens before the first
		// draw. Two-finger events drive pinch zoom and rotation; single-finger events drive pan,
		// long press and taps. It always returns true so the view keeps receiving the rest of the
		// gesture.
		try{
			if(!this.isConfirm) {
				super.onTouchEvent(event);
				return true;
			}			
			for(int i=0; i < this.touchEventTempListeners.size(); i++) {				
				this.touchEventTempListeners.elementAt(i).onTouchEventTemp(event);
			}
			if(!initDraw){
				return true;
			}
			if(panStopMode) {//panStop Mode
				super.onTouchEvent(event);
				return true;
			}
			
			// Masking removes the pointer index bits so the second finger's down and up match the
			// constants.
			int action = event.getAction() & ACTION_MASK;				
			if(action == ACTION_POINTER_DOWN) {//멀티터치 	
				// Baseline spread that later moves compare against to decide between zooming in
				// and out.
				mPointerDownDistance = spreading(event);					
				this.mMultiMode = MULTI_ACTIVE;
				// A second finger cancels a pending long press.
				mHandler.removeMessages(LONG_PRESS);
				
				thisAngle = 0;
				lastAngle = 0;
				pointer1.set(event.getX(0), event.getY(0));
				pointer2.set(event.getX(1), event.getY(1));
				// Angle of the line from the first to the second finger; y is negated because
				// screen y grows downward, so a second finger straight above the first gives 90.
				downAngle = (int)Math.toDegrees(Math.atan2(-(pointer2.y - pointer1.y), pointer2.x - pointer1.x));					
				rotationStart = false;
			} else if (action == ACTION_POINTER_UP) {
				rotationStart = false;
				if(this.commandMode != 0) { //직전 Zoom 진행 상태 처리 
					float mPointerUpDistance = spreading(event);
					float mRadius = (nowRect.width() / 2);
					
					// A pinch is committed as a whole level change only when three times the
					// change in spread exceeds half the view width, e.g. a 1000-pixel view needs
					// more than about 167 pixels of change; smaller pinches just recentre at the
					// dragged position.
					if( (Math.abs(mPointerDownDistance - mPointerUpDistance) * 3f) > mRadius && this.commandMode != 3 ){
						// Committed centre: view centre minus the drag offset measured with the
						// map's rotation undone, converted to map coordinates.
						double cX = this.screenCoordUtil.getScrXToMapX((float)(this.nowRect.right /2.0 - this.panCoord.getOffsetX(true))); 
						double cY = this.screenCoordUtil.getScrYToMapY((float)(this.nowRect.bottom /2.0 - this.panCoord.getOffsetY(true)));				
						if(commandMode == 2){
							this.setZoomOut(cX, cY);
						}else{
							this.setZoomIn(cX, cY);
						}
					}				
					else {
						double cX = this.screenCoordUtil.getScrXToMapX(this.nowRect.right /2f - this.panCoord.getOffsetX(true)); 
						double cY = this.screenCoordUtil.getScrYToMapY(this.nowRect.bottom /2f - this.panCoord.getOffsetY(true));
						this.setMapCenter(cX, cY, this.nowScale.level);
					}
					this.commandMode = 0;
					this.oneTouchDownMode = false;
				}
				else{							
					// With no gesture mode the plain offsets are used to recentre.
					double cX = this.screenCoordUtil.getScrXToMapX(this.nowRect.right /2f - this.panCoord.getOffsetX()); 
					double cY = this.screenCoordUtil.getScrYToMapY(this.nowRect.bottom /2f - this.panCoord.getOffsetY());
					this.setMapCenter(cX, cY, this.nowScale.level);
					this.commandMode = 0;
					this.oneTouchDownMode = false;
				}
				mMultiMode = MULTI_NONE;
			} else if (mMultiMode == MULTI_ACTIVE && action == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1) {
				float mDistanceNow = spreading(event);

				int mRadius = (nowRect.width() / 2);
				
				movePointer1.set(event.getX(0), event.getY(0));
				movePointer2.set(event.getX(1), event.getY(1));
				// deltaAngle is the turn since the previous move event; a lastAngle of 0 is
				// treated as unset so the first move adds no turn.
				thisAngle = (int)Math.toDegrees(Math.atan2(-(movePointer2.y - movePointer1.y), movePointer2.x - movePointer1.x));
				if(lastAngle == 0) {
					lastAngle = thisAngle;
				} 
				deltaAngle = thisAngle - lastAngle;
				lastAngle = thisAngle;
				
				// Spread changes of 2 pixels or less are ignored as jitter.
				if (Math.abs(mPointerDownDistance - mDistanceNow) > 2) {
					double a1 = MWMap.getAngle(pointer2.x, pointer2.y, pointer1.x, pointer1.y, movePointer1.x, movePointer1.y);
					double a2 = MWMap.getAngle(pointer1.x, pointer1.y, pointer2.x, pointer2.y, movePointer2.x, movePointer2.y);
					if(commandMode != 1 && commandMode != 2) {
						if(((65 < a1 && 115 > a1) || (65 < a2 && 115 > a2)) && this.twoTouchRotate) {
							rotationStart = true;
						}
					}
					rotationStart = true;
					// With two-finger rotation the delta is subtracted from both coordinate
					// mappings so the map follows the fingers.
					if(this.twoTouchRotate) {
						this.screenCoordUtil.setAngle(this.screenCoordUtil.getAngle() - deltaAngle);
						this.zoomScu.setAngle(this.screenCoordUtil.getAngle());
					}
					// A shrinking spread zooms out and a growing one zooms in, with the change in
					// spread as the step; zoom returns false after committing a level, and the
					// rest of the event is then skipped.
					if (mPointerDownDistance > mDistanceNow) {
						if(!zoom(2, Math.abs(mPointerDownDistance - mDistanceNow))){
							return true;
						}
					} else if (mPointerDownDistance < mDistanceNow) {
						if(!zoom(1, Math.abs(mPointerDownDistance - mDistanceNow))){
							return true;
						}
					}							
				}
			}
			// The unmasked action is compared directly; single-finger events carry no pointer
			// index bits.
			if(event.getPointerCount() == 1) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN: {
					float[] pntStart = new float[]{event.getX(), event.getY()};	
					float xDown = pntStart[0];
					float yDown = pntStart[1];							
					if(panCoord == null){
						panCoord = new PanCoord();
						panCoord.setStart(xDown, yDown);					
					}else{										
						panCoord.setStart(xDown, yDown);
					}
					
					this.oneTouchDownMode = true;
					if(this.longTouchEventListeners.size() > 0 && commandMode == 0) {
						mHandler.removeMessages(LONG_PRESS);
						// The long press fires 1000 ms after the finger went down; a copy of the
						// event is kept because the handler reads it after this call returns.
						mHandler.sendEmptyMessageAtTime(LONG_PRESS, event.getDownTime() + 1000L);
						this.currentEvent = MotionEvent.obtain(event);
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					mHandler.removeMessages(LONG_PRESS);
					float xOff =  panCoord.getOffsetX();
					float yOff =  panCoord.getOffsetY();												
					// A tap is a lift that moved less than touchSensitivity on both axes while no
					// zoom or pan was running.
					if(Math.abs(xOff) < this.touchSensitivity && Math.abs(yOff) < this.touchSensitivity
							&& this.commandMode != 3 && commandMode != 1 && commandMode != 2) {
						// While measuring, the tapped map point is added to the line; in area mode
						// a point that intersects the line is skipped.
						if(this.drawCommand != DRAWMODE_NONE && this.oneTouchDownMode) {
							Coordinate rotScrCd = new Coordinate(event.getX(),event.getY());										
							this.screenCoordUtil.getScrToMap(rotScrCd, this.rotateMode);
							final double x = rotScrCd.getX(); 
							final double y = rotScrCd.getY();
							//면적 측정시 선이 교차되는 점은 추가하지 않음
							if(this.drawCommand != DRAWMODE_AREA || !line.intersects(new Coordinate(x, y))) {
								line.addCoordinate(new Coordinate(x, y));
								this.postInvalidate();
							}
						}
						for(int i=0; i < this.touchUpEventListeners.size(); i++) {
							TouchUpEventListener obj = this.touchUpEventListeners.get(i);						
							Coordinate 	cd = new Coordinate(event.getX(),event.getY());
							cd = this.screenCoordUtil.getScrToMap(cd,this.rotateMode);
							obj.onTouchEvent(event, cd);
							// Touch-up listeners get both callbacks, the second also telling
							// whether an overlay view contains the tap.
							obj.onTouchEvent(event, cd,this.overlayLayer.containsView(event.getX(), event.getY()));
						}
						
						for(int i=0; i < this.touchEventListeners.size(); i++) {
							TouchEventListener obj = this.touchEventListeners.get(i);						
							Coordinate 	cd = new Coordinate(event.getX(),event.getY());
							obj.onTouchEvent(event, this.screenCoordUtil.getScrToMap(cd,this.rotateMode));
						}
						for(int i=0; i < this.objectEventListeners.size(); i++) {
							ObjectEventListener obj = this.objectEventListeners.get(i);						
							if(obj != null && this.plyr != null && this.plyr.getNowFloorPOI() != null && this.plyr.getNowFloorPOI().size() > 0) {
								// On tile maps the POI is hit-tested at the raw screen point, and
								// only drawn POIs outside the three listed ncodes are reported;
								// every other tap reports null.
								if(this.mapMode != MWMap.INDOOR_VECTOR_MAP) {
									POI poi = this.plyr.intersects(event.getX(), event.getY());
									if(poi!= null  && !poi.ncode.equals("450100") && !poi.ncode.equals("450405") && !poi.ncode.equals("133103") ) {
										if(poi.isDrawedSymbol || poi.isDrawedText){ //아이템을 그렸을 때만 정보를 준다.
											obj.onObjectClickEvent(poi);
										} else {
											obj.onObjectClickEvent(null);
										}
									} else {
										obj.onObjectClickEvent(null);
									}
								} else { //vector map 은 rotation 이 되므로, 먼저 처리 해준다 .
									// The vector map is drawn turned about the view centre, so the
									// tap is turned back by the map angle before the POI hit test.
									float[] orgObjScrCd = new float[]{event.getX(), event.getY()};
									float[] rotObjScrCd = new float[2];
									originMtx.reset();
									originMtx.postRotate(-this.screenCoordUtil.getAngle(), this.nowRect.width()/2, this.nowRect.height()/2);
									originMtx.mapPoints(rotObjScrCd,orgObjScrCd);
																					
									POI poi = this.plyr.intersects(rotObjScrCd[0], rotObjScrCd[1]);
									if(poi!= null && (poi.isDrawedSymbol || poi.isDrawedText) && !this.excludeCate.containsKey(poi.ncode) ) {
										obj.onObjectClickEvent(poi);
										// Leaves the listener loop at the first hit, so listeners
										// after this one get nothing for this tap.
										break;
									}
									obj.onObjectClickEvent(null);
								}
							}
						}
						this.commandMode = 0;
					}
					// End of a pan: the centre of zoomEnv, truncated to whole map units, becomes
					// the new centre before PAN_END is reported.
					if(this.commandMode == 3){	
						setMapCenter((int)this.zoomEnv.centre().getX(),(int) this.zoomEnv.centre().getY(), nowScale.level);
						this.commandMode = 0;
						for(int i=0; i < this.statusEventListeners.size(); i++) {
							this.statusEventListeners.elementAt(i).onStatusEvent(STATUS_PAN_END);
						}							
					}		
					this.oneTouchDownMode = false;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float offX = panCoord.nowX;
					float offY = panCoord.nowY;							
					float[] pntMove = new float[]{event.getX(), event.getY()};	
					float xDrag = pntMove[0];
					float yDrag = pntMove[1];	
					panCoord.setNow(xDrag, yDrag);
					// A pan starts only once the finger has moved past the sensitivity and was put
					// down as a single touch; PAN_START is reported once per pan.
					if(panCoord.getPanMode() && this.commandMode != 3 && oneTouchDownMode) {
						this.commandMode = 3;
						for(int i=0; i < this.statusEventListeners.size(); i++) {
							this.statusEventListeners.elementAt(i).onStatusEvent(STATUS_PAN_START);
						}
					}
					if(this.commandMode == 3){							
						mHandler.removeMessages(LONG_PRESS);
						float xOff =  panCoord.getOffsetX();
						float yOff =  panCoord.getOffsetY();		
						// New centre = view centre minus the finger offset, converted to map
						// coordinates; dragging right therefore moves the centre left in map
						// space.
						Coordinate screen1 = new Coordinate(this.nowRect.right /2.0 - xOff, this.nowRect.bottom /2.0 - yOff);
						screenCoordUtil.getScrToMap(screen1, true);						
						final double x = screen1.getX();
						final double y = screen1.getY();
						
						// A centre outside the limit snaps the finger position back to the
						// previous move, so the map stops at the boundary.
						if(this.limitEnv != null && !limitEnv.intersects(x, y)) {
							panCoord.setNow((int)offX, (int)offY);
						} else {
							zoomEnv.init(
									x - nowEnv.getWidth() /2, 
									x + nowEnv.getWidth() /2, 
									y - nowEnv.getHeight() /2, 
									y + nowEnv.getHeight() /2);
							zoomScu.setData(nowRect, zoomEnv);	
						}
						this.invalidate(nowRect);	
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			System.err.println("err : "+ e.toString());
		}
		super.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Two-finger turn state: downAngle at second-finger down, lastAngle and thisAngle per move,
	 * deltaAngle their difference.
	 */
	float deltaAngle;
	float thisAngle;
	float lastAngle;
	float downAngle;
	 
	/**
	 * Default aspServer argument of the three-argument constructor.
	 */
	static String dawulAspServer = "http://api.example:8000";	
	
	/**
	 * MULTI_ACTIVE from second-finger down until the pointer lifts or a zoom level is committed; a
	 * long press is ignored while it is set.
	 */
	private int mMultiMode = MULTI_NONE;		
	private boolean oneTouchDownMode = false;
	private MotionEvent currentEvent = null;
	private Handler mHandler;
	
	/**
	 * Handles only LONG_PRESS and throws on any other message. Each long-touch listener gets the
	 * saved event and its map point, unless two fingers are down.
	 */
	private class keyHandler extends Handler{		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case LONG_PRESS:
				if(longTouchEventListeners != null && longTouchEventListeners.size()> 0) {
					if(mMultiMode == MULTI_ACTIVE) {
						break;
					}
					for(int i=0; i < longTouchEventListeners.size(); i++) {
						LongTouchEventListener obj = longTouchEventListeners.elementAt(i);						
						float x = currentEvent.getX();
						float y = currentEvent.getY();
						// During a gesture this is zoomScu, so the point matches what is on
						// screen.
						ScreenCoordUtil scu = MWMap.this.getScreenCoordUtil();
						obj.onLongTouchEvent(currentEvent, scu.getScrToMap(new Coordinate(x, y), rotateMode));
					}
				}
            	break;
            default:
            	throw new RuntimeException("Unknown message " + msg);
            }
		}
	}
	
	/**
	 * Runs the task on the UI thread, which draws from the fields that it changes, and waits for
	 * it; the zoom buttons' animation reaches here from its own thread.
	 */
	private void onUiThread(Runnable task) throws Exception {
		// A task run through the handler has any exception rethrown by FutureTask.get, wrapped in
		// ExecutionException; a UI-thread caller runs the task directly, which avoids waiting on
		// its own queue.
		if(Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
			return;
		}
		FutureTask<Void> done = new FutureTask<Void>(task, null);
		uiHandler.post(done);
		done.get();
	}
	
	/**
	 * One zoom step. Mode 1 shrinks zoomEnv toward the next level, mode 2 grows it toward the
	 * previous one, each shifted by the rotation-undone pan offset. When zoomScu's scale reaches
	 * that level's scale, the level is committed on the UI thread and false is returned. Returns
	 * true while the step continues and false on any exception.
	 */
	boolean zoom(int mode, float speed){
		try{
			if(mode == 1) { //zoomIn
				this.commandMode = mode ; 
				double pixelPerMeter = this.nowScale.pixelPerMeter;
				
				double zoomScale = this.nowScale.getScaleRatio(nowScale.level+1);
				// When there is no next level, getScaleRatio returns -1 and half the current scale
				// is the target, e.g. 1.0 gives 0.5.
				if(zoomScale == -1) {
					zoomScale  = pixelPerMeter / 2; 
				}
				if(!(zoomScu.getScale()  > zoomScale)) {
					//다음 레벨에 도달하면 확대를 확정
					double cX = this.screenCoordUtil.getScrXToMapX((float)(this.nowRect.right /2.0 - this.panCoord.getOffsetX(true))); 
					double cY = this.screenCoordUtil.getScrYToMapY((float)(this.nowRect.bottom /2.0 - this.panCoord.getOffsetY(true)));
					// Gesture state is cleared before committing so later draws and touches see a
					// settled map.
					mMultiMode = MULTI_NONE;
					this.commandMode = 0;
					this.oneTouchDownMode = false;
					// setZoomIn changes nowScale and nowEnv, which onDraw reads, so it runs on the
					// UI thread and the caller waits for it.
					onUiThread(new Runnable() {
						@Override
						public void run() {
							setZoomIn(cX, cY);
						}
					});
					return false;
				}
				boolean nextLevelFlag = false;
				// At the highest level without bounce, zoomEnv only follows the pan offset and
				// keeps its size.
				if(this.isEndScaleBounce || !nowScale.isMaxLevel()) {
					nextLevelFlag = true;
				}
				// Step size keeps the aspect ratio: speed 4 at 0.5 units per pixel on a 1000x2000
				// view gives dy 2 and dx 4 * 0.5 * 0.5 = 1.
				double dx = speed * this.nowScale.pixelPerMeter * ((double)nowRect.width() /(double)nowRect.height()); 
				double dy = speed * this.nowScale.pixelPerMeter;
				if(nextLevelFlag) {
					// The pan offset is converted from pixels to map units with the scale captured
					// at the start of the step; x is subtracted and y added, matching how
					// onTouchEvent derives the dragged centre.
					zoomEnv.init(nowEnv.getMinX() + dx - this.panCoord.getOffsetX(true) * pixelPerMeter , 
							nowEnv.getMaxX() - dx - this.panCoord.getOffsetX(true) * pixelPerMeter, 
							nowEnv.getMinY() + dy + this.panCoord.getOffsetY(true) * pixelPerMeter, 
							nowEnv.getMaxY() - dy + this.panCoord.getOffsetY(true) * pixelPerMeter);
				} else {
					zoomEnv.init(nowEnv.getMinX() - this.panCoord.getOffsetX(true) * pixelPerMeter , 
							nowEnv.getMaxX() - this.panCoord.getOffsetX(true) * pixelPerMeter, 
							nowEnv.getMinY() + this.panCoord.getOffsetY(true) * pixelPerMeter, 
							nowEnv.getMaxY() + this.panCoord.getOffsetY(true) * pixelPerMeter);
				}
				zoomScu.setData(nowRect, zoomEnv);			    	
			    this.postInvalidate();
			}
			else if(mode == 2) { //zoomOut
				this.commandMode = 2;
				double pixelPerMeter = this.nowScale.pixelPerMeter;		
				
				// The zoom-out target is the previous level's scale, or twice the current one when
				// there is none.
				double zoomScale = this.nowScale.getScaleRatio(this.nowScale.level-1);
				if(zoomScale == -1) {
					zoomScale = pixelPerMeter * 2;
				}
				if(!(zoomScu.getScale()  < zoomScale)) {
					//다음 레벨에 도달하면 축소를 확정
					double cX = this.screenCoordUtil.getScrXToMapX((float)(this.nowRect.right /2.0 - this.panCoord.getOffsetX(true))); 
					double cY = this.screenCoordUtil.getScrYToMapY((float)(this.nowRect.bottom /2.0 - this.panCoord.getOffsetY(true)));
					mMultiMode = MULTI_NONE;
					this.commandMode = 0;
					this.oneTouchDownMode = false;
					onUiThread(new Runnable() {
						@Override
						public void run() {
							setZoomOut(cX, cY);
						}
					});
					return false;
				}
				boolean nextLevelFlag = false;
				if(this.isEndScaleBounce || !nowScale.isMinLevel()) {
					nextLevelFlag = true;
				}
				double dx = speed * this.nowScale.pixelPerMeter * ((double)nowRect.width() /(double)nowRect.height()); 
				double dy = speed * this.nowScale.pixelPerMeter; 
				if(nextLevelFlag) {
					zoomEnv.init(nowEnv.getMinX() - dx - this.panCoord.getOffsetX(true) * pixelPerMeter,
							nowEnv.getMaxX() + dx - this.panCoord.getOffsetX(true) * pixelPerMeter, 
							nowEnv.getMinY() - dy + this.panCoord.getOffsetY(true) * pixelPerMeter, 
							nowEnv.getMaxY() + dy + this.panCoord.getOffsetY(true) * pixelPerMeter);
				} else {
					zoomEnv.init(nowEnv.getMinX() - this.panCoord.getOffsetX(true) * pixelPerMeter,
							nowEnv.getMaxX() - this.panCoord.getOffsetX(true) * pixelPerMeter, 
							nowEnv.getMinY() + this.panCoord.getOffsetY(true) * pixelPerMeter, 
							nowEnv.getMaxY() + this.panCoord.getOffsetY(true) * pixelPerMeter);
				}
				zoomScu.setData(nowRect, zoomEnv);
			    this.postInvalidate();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Keeps the current map centre while the view size changes and rebuilds nowEnv,
	 * screenCoordUtil and zoomScu for the new size. Returns early when nowEnv or nowScale is
	 * missing. Example: centre (1000, 2000), a 1000x2000 view and 0.5 units per pixel give x 750
	 * to 1250 and y 1500 to 2500.
	 */
	public void changeViewSize(Rect size) {
		if(zoomEnv == null){
			zoomEnv = new Envelope();
		}
		if(nowEnv == null) return;
		double cX = nowEnv.centre().getX();
		double cY = nowEnv.centre().getY(); 
		
		nowRect.set(size); 	
			
		if(nowEnv == null){
			nowEnv = new Envelope();
		}
		if(nowScale == null) {
			return;
		}
		double left = cX - nowRect.width()/2 * nowScale.pixelPerMeter ;
		double right = cX + nowRect.width()/2 * nowScale.pixelPerMeter ;
		double top = cY - nowRect.height()/2 * nowScale.pixelPerMeter ;
		double bottom = cY + nowRect.height()/2 * nowScale.pixelPerMeter ;
		nowEnv.init(left, right, top, bottom);
		if(screenCoordUtil == null){
			screenCoordUtil = new ScreenCoordUtil(nowRect, nowEnv);
		}else{	
			screenCoordUtil.setData(nowRect, nowEnv);
		}
		if(zoomScu == null) {
			zoomScu = new ScreenCoordUtil(nowRect, nowEnv);
		} else {
			zoomScu.setData(nowRect, nowEnv);
		}
	}
	
	/**
	 *  <p><b>현재 지도의 중심 좌표를 이동 </b></p>
	 *  
	 * @param coord 이동 될 좌표 
	 * @param level 변경될 레벨
	 */
	public void setMapCenter(Coordinate coord,int level) {
		// Ignored during zoom or pan so a programmatic move cannot fight a gesture.
		if(this.commandMode == 1 || this.commandMode == 3 || this.commandMode == 2) {
			return;
		}
		DwLogger.d("setMapCenter(Coordinate coord, int level)");
		this.setMapCenter(coord.getX(),coord.getY(),level);
	}

	/**
	 * Last requested centre and level; readTileInfos reapplies tempLevel after it rebuilds the
	 * layers.
	 */
	public double tempX = 0;
	public double tempY = 0;
	public int tempLevel = -1;
	/**
	 * <p><b>지도 현재 위치 변경</b></p>
	 * 
	 * @param centerX - 중심 X좌표 
	 * @param centerY - 중심 Y좌표
	 * @param level - 레벨
	 */	 
	public void setMapCenter(double centerX, double centerY, int level){	
		// Cancels downloads for the old view, moves to the level, rebuilds nowEnv and the tile
		// grid, then tells boundary and nearest-POI listeners. Before the first draw nowRect may
		// still be empty, so only the centre is stored and the first onSizeChanged or onDraw
		// finishes the job.
		DwLogger.d("setMapCenter(double centerX, double centerY, int level)");
		this.tempX = centerX;
		this.tempY = centerY;
		this.tempLevel = level;
		//Map 이동 시 이전 좌표 다운로드 영역 Thread 종료 
		if(nowEnv != null && nowScale != null) {
			// The old view's envelope is rebuilt from its centre and size so the downloader can
			// drop requests for tiles now off screen at the old level.
			Envelope downloadEnv = new Envelope(nowEnv.centre().getX(),nowEnv.centre().getX(),nowEnv.centre().getY(),nowEnv.centre().getY());
			downloadEnv.expandBy(nowScale.pixelPerMeter  * this.nowRect.width()/2.0, nowScale.pixelPerMeter * this.nowRect.height()/2.0);
			DwLogger.i("setMapCenter x="+centerX+", y="+centerY+", level="+level);
			downloadManager.cancelTileDownLoad(downloadEnv, nowScale.level);
		}
		
		if(nowScale != null){ 
			this.setScaleLevel(level);
		}
		
		if(!this.initDraw) { 
			nowEnv = new Envelope();
			nowEnv.init(centerX, centerX, centerY, centerY);
			return;
		}
		
		// Example: centre (5000, 3000), a 1000x2000 view at 0.5 units per pixel give x 4750 to
		// 5250 and y 2500 to 3500.
		double left = centerX - ((double)this.nowRect.width()/2) * nowScale.pixelPerMeter ;
		double right = centerX + ((double)this.nowRect.width()/2) * nowScale.pixelPerMeter ;
		double top = centerY - ((double)this.nowRect.height()/2)* nowScale.pixelPerMeter ;
		double bottom = centerY + ((double)this.nowRect.height()/2)* nowScale.pixelPerMeter ;
		nowEnv.init(left, right, top, bottom);				
		
		if(zoomScu == null) {
			zoomScu = new ScreenCoordUtil();
			this.changeViewSize(this.nowRect);
		}
		zoomScu.setData(nowRect, nowEnv);
		drawMap();	
	
		//zoom 동작중에는 경계 변경 이벤트를 보내지 않음
		if(!(this.zoomAnimationTask != null && this.zoomAnimationTask.isRun())) {
			if((mapBoundaryListeners != null) && (mapBoundaryListeners.size() > 0)) {
				for(int i = 0; i < mapBoundaryListeners.size(); i++) {
					MapBoundaryListener obj = mapBoundaryListeners.elementAt(i);
					Envelope mbr = new Envelope();
					mbr.init(nowEnv.getMinX(), nowEnv.getMaxX(), nowEnv.getMinY(), nowEnv.getMaxY());
					obj.changeBoundary(nowEnv,nowScale.level);
					DwLogger.d("setMapCenter(double centerX, double centerY, int level) > this.nowScale.level : " + this.nowScale.level);					
				}
			}
			this.callEventNearestPoi(centerX, centerY);
		}
	}

	
	/**
	 *  <p><b>지도 현재 위치 변경</b></p>
	 * 
	 * @param centerX - 중심 X좌표
	 * @param centerY - 중심 Y좌표
	 * @param level - 레벨
	 * @param aniMode - animation 적용여부	  
	 */
	public void setMapCenter(double centerX, double centerY, int level,boolean aniMode){
		// Animates only when the target is already inside the view, no pan animation is committing
		// its end point, and animation is asked for; otherwise it jumps. 2.1474836E09F is the
		// floor value PanAnimation reads as no floor, so the two-argument-level setMapCenter is
		// used at the end.
		DwLogger.d("setMapCenter(double centerX, double centerY, int level, boolean aniMode)");
		if(!this.isConfirm) return;
		if(nowEnv.contains(centerX, centerY) && !this.panThread &&aniMode ) {
			setPanStop(true);
			// A running animation that is not waiting gets the new target through reload; a
			// waiting or finished one is replaced by a new animation thread.
			if(this.panAnimation == null || !this.panAnimation.runMode){
				this.panAnimation = new PanAnimation(this,centerX, centerY, level,2.1474836E09F); 
				new Thread(this.panAnimation).start();
			} else if(this.panAnimation.runMode) {
				if(this.panAnimation.isRun() && !this.panAnimation.isWait()) {     				
					this.panAnimation.reload(centerX, centerY, level,2.1474836E09F);
     				return;
				} else {
					this.panAnimation = new PanAnimation(this,centerX, centerY, level,2.1474836E09F); 
					new Thread(this.panAnimation).start();
				}
			} 
			
		} else {
			this.setMapCenter(centerX, centerY, level);
		}
	}
	
	/**
	 * <p><b>실내 지도 층 확인(float 타입)</b></p>
	 *  
	 * @return - float : 층 
	 */
	public float getFloor() {
		return floor;
	}
	
	/**
	 * Current floor of the indoor map; starts at Float.MAX_VALUE until a floor-aware setMapCenter
	 * call.
	 */
	float floor = Float.MAX_VALUE; 
	PanAnimation panAnimation = null;
	/**
	 * True while a PanAnimation commits its end point, so the animated setMapCenter overloads jump
	 * directly instead of starting another animation.
	 */
	boolean panThread = false;
	private int pntindoorMapLevel = 10;
	
	/**
	 *  <p><b> 실내 지도의 중심 좌표를 이동</b></p>
	 *
	 * @param centerX - 중심 X좌표
	 * @param centerY  - 중심 Y좌표
	 * @param level  - 레벨
	 * @param floor  - 현재 층수 
	 */
	public void setMapCenter(double centerX, double centerY, int level,float floor ){	
		// Floor-aware move for indoor maps: rereads shape layers when the floor changes, drops
		// tiles of another floor, loads the floor's POIs, then rebuilds nowEnv, informs listeners
		// and draws. Requires indoorMap to be set. Before the first draw only the centre is
		// stored.
		DwLogger.i("setMapCenter : x="+centerX+", y="+centerY+", level="+level+", floor="+floor);		
		this.tempX = centerX;
		this.tempY = centerY;
		this.tempLevel = level;		
		float preFloor = this.floor; 
		this.floor = floor;
		//층이 바뀌면 shape layer 다시 읽기
		if(indoorMap.getMapInfo()!= null 
				&& indoorMap.getStyles() != null 
				&& indoorMap.getLayer() != null
				&& indoorMap.getLayer().size() >  0 
				&& preFloor != 2.1474836E09F && this.floor != preFloor) {			
			try{
				this.sls.clear();
				fileStorage.readLayers(indoorMap);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		synchronized (testObj) {
			this.floor = floor;
			if(!initDraw) { //처음 셋팅시 
				nowEnv = new Envelope();
				nowEnv.init(centerX, centerX, centerY, centerY);
				return;
			}
			// Tiles depend on the floor, so a floor change drops cached tiles and pending
			// downloads.
			if(tileLayer.getFloor() != floor) {
				downloadManager.cancelTileAll();
				try{
					tileStorage.clear();						
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}		
			tileLayer.setFloor(this.floor);

			if(plyr == null){
				plyr = new PointLayer(this);
			}
			plyr.setMap(tileLayer.getName(),floor); //현재 층에 대한 POI 정보 얻음 
			
			this.setScaleLevel(level);
	
			// Download cancellation uses the view before the move, as in the outdoor setMapCenter.
			Envelope downloadEnv = new Envelope(nowEnv.centre().getX(),nowEnv.centre().getX(),nowEnv.centre().getY(),nowEnv.centre().getY());
			downloadEnv.expandBy(nowScale.pixelPerMeter  * this.nowRect.width()/2.0, nowScale.pixelPerMeter * this.nowRect.height()/2.0);		
			downloadManager.cancelTileDownLoad(downloadEnv, nowScale.level);
			
			double left = centerX - ((double)this.nowRect.width()/2) * nowScale.pixelPerMeter ;
			double right = centerX + ((double)this.nowRect.width()/2) * nowScale.pixelPerMeter ;
			double top = centerY - ((double)this.nowRect.height()/2)* nowScale.pixelPerMeter ;
			double bottom = centerY + ((double)this.nowRect.height()/2)* nowScale.pixelPerMeter ;
			nowEnv.init(left, right, top, bottom);				
			
			if(zoomScu == null) zoomScu = new ScreenCoordUtil();
			zoomScu.setData(nowRect, nowEnv);
			
			if((mapBoundaryListeners != null) && (mapBoundaryListeners.size() > 0)) {
				for(int i = 0; i < mapBoundaryListeners.size(); i++) {
					MapBoundaryListener obj = mapBoundaryListeners.elementAt(i);
					Envelope mbr = new Envelope();
					mbr.init(nowEnv.getMinX(), nowEnv.getMaxX(), nowEnv.getMinY(), nowEnv.getMaxY());
					obj.changeBoundary(nowEnv,nowScale.level);
					DwLogger.d("setMapCenter(double centerX, double centerY, int level, float _floor) > this.nowScale.level : " + this.nowScale.level);					
				}
			}
			drawMap();	
			this.callEventNearestPoi(centerX, centerY);
			postInvalidate();
		}
	}
	
	
	/**
	 *  <p><b> 실내 지도의 중심 좌표를 이동</b></p>
	 *
	 * @param centerX - 중심 X좌표
	 * @param centerY  - 중심 Y좌표
	 * @param level  - 레벨
	 * @param floor  - 현재 층수 
	 * @param animationMode - animation 사용 여부 
	 */
	public void setMapCenter(double centerX, double centerY, int level, float floor , boolean animationMode){
		
		// Animates only on the same floor with the target inside the current view; a floor change
		// or an off-screen target jumps at once.
		if(this.floor == floor && nowEnv.contains(centerX, centerY) && !this.panThread && animationMode) {
			setPanStop(true);
			if(this.panAnimation == null || !this.panAnimation.runMode){
				this.panAnimation = new PanAnimation(this,centerX, centerY, level,floor); 
			  	new Thread(this.panAnimation).start();
			} else if(this.panAnimation.runMode) {
				if(this.panAnimation.isRun() && !this.panAnimation.isWait()) { 
					this.panAnimation.reload(centerX, centerY, level,floor);
     				return;  				
				} else {
					this.panAnimation = new PanAnimation(this, centerX, centerY, level,floor);
					new Thread(this.panAnimation).start(); 
				}
			} 
			
		} else {
			this.setMapCenter(centerX, centerY, level,floor);
		}
	}
	
	/**
	 * Animated pan toward a map point. A PathTracker path in screen pixels is played one point
	 * every 100 ms by moving panCoord, and zoomEnv is recomputed at each point; at the end
	 * setMapCenter commits the target. reload swaps in a new target while the thread runs.
	 */
	protected class PanAnimation implements Runnable {
		private Object lockObject = new Object();
		boolean runMode = true;
		PathTracker pt = null;
		Coordinate nowCoord = null;
		boolean init = false;
		int level = Integer.MAX_VALUE;
		float floor = 2.1474836E09F;
		double cx = Double.MAX_VALUE;
		double cy = Double.MAX_VALUE;
		float offsetXTmp = Float.MAX_VALUE;
		float offsetYTmp = Float.MAX_VALUE;
		boolean waitMode = false;
		MWMap map;
		
		public PanAnimation(MWMap p, double cx, double cy, int level, float floor) {
			this.map = p;
			pt = new PathTracker(2.0);
			double[] xs = new double[2];
			double[] ys = new double[2];
			this.cx = cx;
			this.cy = cy;
			this.level = level;
			this.floor = floor;
			Coordinate target = new Coordinate(cx, cy);
			Coordinate targetScr = screenCoordUtil.getMapToScr(target, true);
			xs[0] = p.nowRect.centerX();
			// The path ends at the target mirrored through the view centre: with centre x 500 and
			// target x 700 the end is 300, an offset of -200, which puts map x at screen 700 into
			// the centre.
			xs[1] = p.nowRect.centerX() + (p.nowRect.centerX() - targetScr.getX());
			ys[0] = p.nowRect.centerY();
			// Same mirror on y, e.g. centre 1000 and target 1200 give an end of 800.
			ys[1] = p.nowRect.centerY() - (-p.nowRect.centerY() + targetScr.getY());
			pt.setPathInfo(xs, ys);
			// Offsets are measured from the view centre, the start of the path.
			panCoord.setStart(p.nowRect.centerX(), p.nowRect.centerY());
		}
		
		public boolean isRun() {
			return runMode;
		}
		
		public void reload(double cx, double cy, int level, float floor) {
			// Requests a wait at the loop's next point, rebuilds the path from the last drawn
			// point to the new target and wakes the waiting thread; notifyThread also clears
			// waitMode.
			pt = null;
			pt = new PathTracker(2.0);
			setWait(true);
			double[] xs = new double[2];
			double[] ys = new double[2];
			this.cx = cx;
			this.cy = cy;
			this.level = level;
			this.floor = floor;
			Coordinate target = new Coordinate(cx, cy);
			Coordinate targetScr = screenCoordUtil.getMapToScr(target, true);
			// Before any point was drawn the path starts at the view centre with no offset.
			if(nowCoord == null) {
				nowCoord = new Coordinate(nowRect.centerX(), nowRect.centerY());
				offsetXTmp = 0;
				offsetYTmp = 0;
			}
			// The target is shifted by the offset already reached before it becomes the path end.
			targetScr.setX(targetScr.getX() - offsetXTmp);
			targetScr.setY(targetScr.getY() - offsetYTmp);
			xs[0] = nowCoord.getX();
			xs[1] = targetScr.getX();
			ys[0] = nowCoord.getY();
			ys[1] = targetScr.getY();
			pt.setPathInfo(xs, ys);
			notifyThread();
		}
		
		@Override
		public void run() {
			// User touches are blocked and commandMode 3 makes onDraw and getScreenCoordUtil use
			// the moving zoomEnv for the whole animation.
			setPanStop(true);
			while(runMode) {
				try {
					commandMode = 3;
					Iterator<TrackPoint> it = pt.play().iterator();
					boolean waited = false;
					while(it.hasNext()) {
						TrackPoint point = it.next();
						synchronized (lockObject) {
							// A reload waits here while holding lockObject, as wait requires, and
							// then replays the new path from its start.
							if(waitMode) {
								//새 경로가 설정될 때까지 대기
								waitThread();
								waited = true;
								break;
							}
							// Each path point lasts 100 ms.
							Thread.sleep(100L);
							panCoord.setNow((float)point.coord.getX(), (float)point.coord.getY());
							offsetXTmp = panCoord.getOffsetX();
							offsetYTmp = panCoord.getOffsetY();
							Coordinate screen = new Coordinate(nowRect.right / 2.0 - offsetXTmp, nowRect.bottom / 2.0 - offsetYTmp);
							if(nowCoord == null) {
								nowCoord = new Coordinate();
							}
							nowCoord.setX(point.coord.getX());
							nowCoord.setY(point.coord.getY());
							screenCoordUtil.getScrToMap(screen, true);
							double x = screen.getX();
							double y = screen.getY();
							// Points whose centre falls outside the limit leave zoomEnv where it
							// was, though panCoord keeps advancing.
							if(limitEnv == null || limitEnv.intersects(x, y)) {
								zoomEnv.init(x - nowEnv.getWidth() / 2.0, 
										x + nowEnv.getWidth() / 2.0, 
										y - nowEnv.getHeight() / 2.0, 
										y + nowEnv.getHeight() / 2.0);
								zoomScu.setData(nowRect, zoomEnv);
							}
							postInvalidate();
							DwLogger.i("x=" + nowCoord.getX() + ", y=" + nowCoord.getY() + ", startx=" 
									+ panCoord.startX + ", endx=" + panCoord.startY);
						}
					}
					// Only a path played to its end commits the target; a path cut short by reload
					// leaves committing to the replayed path.
					if(!waited) {
						commandMode = 0;
						panThread = true;
						// The floor sentinel chooses between the floor-aware and the plain
						// setMapCenter.
						if(floor != 2.1474836E09F) {
							setMapCenter(cx, cy, level, floor);
						} else {
							setMapCenter(cx, cy, level);
						}
						panThread = false;
						runMode = false;
						setPanStop(false);
					}
				} catch(Exception ex) {
					// Any exception ends the animation and releases the touch block.
					runMode = false;
					setPanStop(false);
					ex.printStackTrace();
				}
			}
		}
		
		public boolean isWait() {
			return waitMode;
		}
		
		public void setWait(boolean wait) {
			waitMode = true;
		}
		
		public void waitThread() {
			try {
				lockObject.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void notifyThread() {
			synchronized (lockObject) {
				lockObject.notify();
				waitMode = false;
			}
		}
	}
	
	/**
	 * Start and current touch positions in screen pixels; offsets are current minus start,
	 * optionally measured with the map's rotation undone.
	 */
	private class PanCoord {
		public float centerX = 0;
		public float centerY = 0;
		public float startX = -1;
		public float startY = -1;
		public float nowX = -1;
		public float nowY = -1;
		public boolean panMode = false;
		public float sensitivity = 10;
		float[] src = new float[2];
		float[] dst = new float[2];
		
		/**
		 * Resets the current point to the start, so both offsets become 0.
		 */
		public void setStart(float startX, float startY) {
			this.startX = startX;
			this.startY = startY;
			nowX = startX;
			nowY = startY;
		}
		
		/**
		 * Marks that a move happened; getPanMode stays false until this is called.
		 */
		public void setNow(float nowX, float nowY) {
			panMode = true;
			this.nowX = nowX;
			this.nowY = nowY;
		}
		
		public float getOffsetX() {
			return nowX - startX;
		}
		
		public float getOffsetY() {
			return nowY - startY;
		}
		
		/** 지도 회전을 되돌린 좌표계에서의 X 이동량 */
		public float getOffsetX(boolean rotate) {
			// Both points are turned by minus the map angle about the view centre before
			// subtracting, so the offset is in the unrotated map's screen axes; at angle 0 it
			// equals getOffsetX().
			originMtx.reset();
			originMtx.setRotate(-screenCoordUtil.getAngle(), nowRect.centerX(), nowRect.centerY());
			src[0] = nowX;
			src[1] = nowY;
			originMtx.mapPoints(dst, src);
			float x = dst[0];
			src[0] = startX;
			src[1] = startY;
			originMtx.mapPoints(dst, src);
			return x - dst[0];
		}
		
		/** 지도 회전을 되돌린 좌표계에서의 Y 이동량 */
		public float getOffsetY(boolean rotate) {
			originMtx.reset();
			originMtx.setRotate(-screenCoordUtil.getAngle(), nowRect.centerX(), nowRect.centerY());
			src[0] = nowX;
			src[1] = nowY;
			originMtx.mapPoints(dst, src);
			float y = dst[1];
			src[0] = startX;
			src[1] = startY;
			originMtx.mapPoints(dst, src);
			return y - dst[1];
		}
		
		/**
		 * True once a move was recorded and either offset reaches sensitivity, e.g. sensitivity
		 * 6.67 and offsets (5, 7) give true.
		 */
		public boolean getPanMode() {
			if(!panMode) {
				return false;
			}
			return !(Math.abs(getOffsetX()) < sensitivity) || !(Math.abs(getOffsetY()) < sensitivity);
		}
		
		public void initPanMode() {
			startX = 0;
			startY = 0;
			nowX = 0;
			nowY = 0;
		}
	}
	
	/***
	 * <p><b>매개 변수 X, Y좌표를 기준으로 가장 가까운 POI정보를 가져와 이벤트를 일으킨다.</b></p>
	 * 
	 * @param  centerX - 중심 X좌표
	 * @param  centerY  - 중심 Y좌표	 
	 */
	public void callEventNearestPoi(double centerX, double centerY){
		// Only indoor modes with POIs on the current floor are searched; each listener gets the
		// nearest POI from the POI layer's search with 25 as its limit, plus its distance from the
		// given point.
		Coordinate coord =  new Coordinate(centerX, centerY);
		if((mapMode == MWMap.INDOOR_MAP || mapMode == MWMap.INDOOR_VECTOR_MAP) && this.plyr != null 
				&& this.plyr.getNowFloorPOI() != null
				&& this.plyr.getNowFloorPOI().size() > 0) {
			POI poi = this.plyr.nearest(coord, 25d); 
			if(poi != null) {
				for(int i = 0; i < this.nearestPOIEventListeners.size(); i++) {			
					NearestPOIEventListener l = this.nearestPOIEventListeners.elementAt(i);
					l.onNearestPOIEvent(poi, poi.coord.distance(coord));
				}
			} 							
		}
	}
	
	/**
	 * Lists tile names level_x_y.png covering screen, row by row. Each index is the offset from
	 * the layer origin divided by the level scale and the tile size, truncated, e.g. 1000 / 0.5 /
	 * 400 = 5.
	 */
	private Vector<String> getTileNames(Envelope screen, int level) {
		Vector<String> tileNameList = new Vector<String>();
		
		int startX = (int) ((screen.getMinX() - this.tileLayer.getOriginX()) / this.nowScale.getScaleRatio(level) / this.imgSize.width());
		int startY =  (int) ((screen.getMinY() - this.tileLayer.getOriginY()) / this.nowScale.getScaleRatio(level) / this.imgSize.height());
		int endX =  (int) ((screen.getMaxX() - this.tileLayer.getOriginX()) / this.nowScale.getScaleRatio(level) / this.imgSize.width());
		int endY =  (int) ((screen.getMaxY() - this.tileLayer.getOriginY()) / this.nowScale.getScaleRatio(level) / this.imgSize.height());
		
		int xLength = (endX - startX + 1);
		int yLength = (endY - startY + 1);			
		for (int y = startY; y < startY + yLength; y++) {
			for (int x = startX; x < startX + xLength; x++) {
				tileNameList.add( level + "_" + x + "_" + y + ".png");
			}
		}
		return tileNameList;
	}
		
	boolean drawNetwork = false;
	
	/***
	 * <p><b>타임 네트워크 보여주기(테스트용)</b></p>
	 * 
	 * @param drawNetwork 드로우 네트워크 여부 
	 */
	public void setDrawNetwork(boolean drawNetwork) {
		this.drawNetwork = drawNetwork;
	}
	
	DrawMapThread drawMapThread = null;
	private Vector<TileLayer> tileLayers = new Vector<TileLayer>();
	private Vector<OverlayLayer> overlayLayers = new Vector<OverlayLayer>();
	private OverlayLayer overlayLayer = new OverlayLayer(1);
	Matrix matrix = null;
	double zoomRatio = 1.0;
	
	/**
	 * Syncs screenCoordUtil with nowEnv, then rebuilds what onDraw shows. Tile modes run
	 * DrawMapThread's body on the calling thread; vector mode repaints backMap from the shape
	 * layers of the matching level config.
	 */
	private void drawMap() {
		if(this.screenCoordUtil == null) {
			this.screenCoordUtil = new ScreenCoordUtil();			
		}
		this.screenCoordUtil.setData(nowRect, nowEnv);
		if(drawMapThread != null) {
			drawMapThread.stopThread();
			drawMapThread = null;
		}
		if(mapMode != INDOOR_VECTOR_MAP) {
			drawMapThread = new DrawMapThread(this);
			drawMapThread.run(); //호출한 스레드에서 바로 실행
		} else if(mapMode == INDOOR_VECTOR_MAP) {
			Paint mPaint = new Paint();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(backGroundColor);
			
			Rect rect = new Rect();
			rect.left = 0;
			// backMap must already exist; createBackImage makes it only in vector mode once the
			// view has a size.
			rect.right = backMap.getWidth();
			rect.top = 0;
			rect.bottom = backMap.getHeight();
			backMapCanvas.drawRect(rect,mPaint);	
			
			if(indoorMap == null || indoorMap.getMapInfo()== null 
					|| indoorMap.getMapInfo().getLevelConfigs() == null
					|| indoorMap.getMapInfo().getLevelConfigs().getLevelConfig() == null) {
				return;
			}
			DwLogger.i("drawMap1");		
			LevelConfig selectLcs = null;
			List<LevelConfig> lcs = indoorMap.getMapInfo().getLevelConfigs().getLevelConfig();
			for(LevelConfig lc : lcs) {
				if(this.getNowLevel() == lc.getLevelId()) {
					selectLcs = lc;	
				}
			}
			// With no config for the current level, the one with the lowest level id is used, e.g.
			// ids 3, 1, 2 pick 1; max ends as that lowest id.
			int max = Integer.MAX_VALUE;
			if(selectLcs == null) {
				for(LevelConfig lc : lcs) {
					if(max > lc.getLevelId()) {
						max = lc.getLevelId();
						selectLcs = lc;	
					}
				}
			}
			DwLogger.i("drawMap2 "+max+" selectLcs="+selectLcs+", Shapelayr size="+this.sls.size());
			synchronized(drawSync) {
				if(selectLcs!=null) {			
					List<LayerInfo> lis = selectLcs.getLayerInfo();
					ScreenCoordUtil scu = new ScreenCoordUtil();
					// The mapping rectangle is shifted by offsetX/offsetY so nowEnv lands in the
					// middle of the larger backMap, which onDraw draws at minus those offsets.
					rect.set((int)(nowRect.left + offsetX) , (int)(nowRect.top + offsetY),(int)(nowRect.right + offsetX), nowRect.bottom + (int)offsetY);				
					scu.setData(rect, nowEnv);
					if(this.sls.size() > 0) {
						synchronized(this.sls) {				
							for(ShapeLayer sl: this.sls) {
								for(LayerInfo li: lis) {
									if(sl.getName().equals(li.getLayerName())) {
									    sl.setStyleName(li.getSelectStyleName());
									    sl.setDrawPriority(li.getDrawOrder());
									}								
								}							
							}
							// Style and priority are set from the level config first, then layers
							// are sorted in reverse of ShapeLayer's own ordering, and only layers
							// named in the config are drawn.
							Collections.sort(this.sls, Collections.reverseOrder());
							DwLogger.i("draw Map");
							for(ShapeLayer sl: this.sls) {							
								for(LayerInfo li: lis) {
									if(sl.getName().equals(li.getLayerName())) {
										sl.draw(backMapCanvas, scu);
									}								
								}	
							}
						}
					}
				}
			}
			// Test drawing of the time_network layer: links whose link_cate is 0 use the green
			// paint, any other value the red one.
			if(this.sls.size() > 0 && this.drawNetwork) {
				for(ShapeLayer sl: this.sls) {
					if(sl.getName().equals("time_network")) {
						Paint pt_black = new Paint();
						pt_black.setStyle(Paint.Style.STROKE);
						pt_black.setStrokeWidth(1);
						pt_black.setColor(Color.GREEN);
	
						Paint pt_red = new Paint();
						pt_red.setStyle(Paint.Style.STROKE);
						pt_red.setStrokeWidth(1);
						pt_red.setColor(Color.RED);
						
						ScreenCoordUtil scu = new ScreenCoordUtil();
						rect.set((int)(nowRect.left + offsetX) , (int)(nowRect.top + offsetY),(int)(nowRect.right + offsetX), nowRect.bottom + (int)offsetY);				
						scu.setData(rect, nowEnv);
						 
						for(Geometry g : sl.getGeometrys()) {
							int type = (Integer) g.getAttr("link_cate");
							if(type == 0) {
								g.setPaint(pt_black);
								g.draw(scu, backMapCanvas);
							} else {
								g.setPaint(pt_red);
								g.draw(scu, backMapCanvas);
							}
						}
					}
				}	
			}
		}
		
	}
	/**
	 * Computes the tile range that covers the view, builds a TilesImage grid, reuses stored tiles
	 * and creates the missing ones, then publishes the grid. The loop makes a single pass because
	 * isPlay is cleared at its end or on error.
	 */
	private class DrawMapThread extends Thread{
		
		private int i = 0;
		private boolean isPlay = true;
		MWMap map = null;
		
		public DrawMapThread(MWMap map) {			
			this.map = map;
		}	
		
		/**
		 * Flips isPlay; drawMap calls it before discarding the previous instance.
		 */
		public void stopThread() {
			this.isPlay = !this.isPlay;
		}
		
		@Override
		public void run() {			
			super.run();
			while(this.isPlay) {
				try {
					 Envelope tZoomEnv = new Envelope(); 	
					 double xOrigin = (nowEnv.getMinX() + nowEnv.getMaxX())/2; //중심
					 double yOrigin = (nowEnv.getMinY() + nowEnv.getMaxY())/2; //중심
					 // View size in map units at the current scale, centred on nowEnv's centre.
					 double newWidth = nowRect.width()  * nowScale.pixelPerMeter;
					 double newHeight = nowRect.height() * nowScale.pixelPerMeter;
					 tZoomEnv.init(xOrigin - newWidth/2,xOrigin + newWidth/2, yOrigin - newHeight/2 , yOrigin + newHeight/2);			
					 ScreenCoordUtil tempZoomScu = new ScreenCoordUtil();
					 tempZoomScu.setData(nowRect, tZoomEnv);	
					 // One tile's side in map units, e.g. 400 pixels at 0.5 units per pixel is
					 // 200.
					 double imgSize = IMG_SIZE * nowScale.pixelPerMeter; //타일 하나의 이미지가 실제 맵좌표 상의 사이즈
					 
					 double areaMinX = 0;
					 double areaMinY = 0;
					 double areaMaxX = 0;
					 double areaMaxY = 0;
					 if(map.getRotateMode()) {
						 //회전시에는 대각선 길이만큼의 영역을 사용
						double dia = new Coordinate(tZoomEnv.getMinX(), tZoomEnv.getMinY()).distance(new Coordinate(tZoomEnv.getMaxX(), tZoomEnv.getMaxY())) / 2d;
						areaMinX = xOrigin - dia;
						areaMinY = yOrigin - dia;
						areaMaxX = xOrigin + dia;
						areaMaxY = yOrigin + dia;
					 } else {
						areaMinX = tZoomEnv.getMinX();
						areaMinY = tZoomEnv.getMinY();
						areaMaxX = tZoomEnv.getMaxX();
						areaMaxY = tZoomEnv.getMaxY();
					 }
					 
					 // Tile index = offset from origin / units per pixel / tile pixels, cast to
					 // int, e.g. 4100 / 0.5 / 400 = 20.5 gives 20; the cast truncates toward zero,
					 // so -0.5 also gives 0.
					 int startX = (int) ((areaMinX - tileLayer.getOriginX()) / nowScale.pixelPerMeter / IMG_SIZE);
					 int startY = (int) ((areaMinY - tileLayer.getOriginY()) / nowScale.pixelPerMeter / IMG_SIZE);
					 int endX = (int) ((areaMaxX - tileLayer.getOriginX()) / nowScale.pixelPerMeter / IMG_SIZE);
					 int endY = (int) ((areaMaxY - tileLayer.getOriginY()) / nowScale.pixelPerMeter / IMG_SIZE);
					 // Inclusive counts: indices 20 to 23 make 4 tiles.
					 int xTileCnt = (endX - startX +1);
					 int yTileCnt = (endY - startY +1);
					 TilesImage ti = new  TilesImage(xTileCnt, yTileCnt, IMG_SIZE, map);	 				 
					 Coordinate backVieworigin = new Coordinate();
					// Map corner of the grid's first tile, converted to screen pixels without
					// rotation to give the grid's drawing start.
					backVieworigin.setX(tileLayer.getOriginX() + (startX * imgSize));
					backVieworigin.setY(tileLayer.getOriginY() + (startY * imgSize));
					Coordinate rotScrCd = tempZoomScu.getMapToScr(backVieworigin,false);					
					double cX = rotScrCd.getX(); 
					double cY = rotScrCd.getY();		  	
					
					ti.setStartX((int)cX);
					ti.setStartY((int)cY);
					 
					ScreenCoordUtil tsScu = new ScreenCoordUtil();				
					Rect rect = new Rect(0, 0, IMG_SIZE, IMG_SIZE);				
					Vector<Tile> ds = new Vector<Tile>();
					for (int yIndex = startY; yIndex < startY + yTileCnt; yIndex++) {
						for (int xIndex = startX; xIndex < startX + xTileCnt; xIndex++) {
							String imgName = nowScale.level + "_" + xIndex + "_" + yIndex + ".png";
							Tile ds1 = tileStorage.get(imgName);
							if(ds1 != null ) {					
								if(tileLayer.isOverlayVisible()) {
									if(ds1.getImg() ==  null || ds1.getOverlayImg() == null) {
										ds.add(ds1);
									}
								} else {			
									ds.add(ds1);
								}
								ti.put(xIndex - startX, yIndex - startY,ds1);
							} else {		
								ds1 = new Tile();
								ds1.setxIdx(xIndex);
								ds1.setyIdx(yIndex);
								ds1.setEnv(new Envelope());
								// Missing tiles get their map envelope from the index times the
								// tile size in map units.
								ds1.getEnv().init(tileLayer.getOriginX() + xIndex * imgSize, 
										tileLayer.getOriginX() + xIndex * imgSize + imgSize, 
										tileLayer.getOriginY() + yIndex * imgSize, 
										tileLayer.getOriginY() + yIndex * imgSize + imgSize);
								ds1.setLevel(nowScale.level);													
								ds1.setTileName(nowScale.level + "_" + xIndex + "_" + yIndex + ".png");
								// In vector mode the tile is painted by each shape layer, mapped
								// onto a 0..IMG_SIZE square; in positioning mode the positioning
								// manager provides it; otherwise the downloader is asked.
								if(map.mapMode == MWMap.INDOOR_VECTOR_MAP) {
									if(map.sls.size() > 0) {
										for(ShapeLayer sl: MWMap.this.sls) {
											tsScu.setData(rect, ds1.getEnv());
											sl.drawTile(ds1,tsScu);
										}
									}
								} else if(ipMgr != null && ipMgr.isIndoorPositioningMode()){
									ipMgr.getTileImage(ds1);						
								} else {
									downloadManager.getTileImage(ds1);	 
								}
								ti.put(xIndex - startX, yIndex - startY,ds1);
							}
						}
					}	
					// The grid is published whole, with missing tiles already placed, so drawTile
					// can fill them in later.
					nowTilesImage = ti;
					tileStorage.setNowTilesImage(nowTilesImage);
					isPlay = false;
				}catch(Exception ex){
					isPlay = false;
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Lock shared by drawMap's shape-layer painting and onDraw's map painting so the back image is
	 * not drawn while being repainted.
	 */
	Object drawSync = new Object();
	/**
	 * Rotation matrix reused by onDraw, vector-map taps and PanCoord's rotated offsets; each user
	 * resets it first.
	 */
	Matrix originMtx = new Matrix();
	
	public Rect getTileSize(){
		return imgSize;
	}
	Tooltip drawStartTooltip = null;
	InfoWindow drawEndInfoWindow = null;

	TextView endText = null;
	Bitmap xbox = null;
	
	/**
	 * rotate 가능 여부
	 */
	public boolean rotateMode = false;
	/**
	 * Paints the background, ensures the first drawMap has run, then draws the map for the current
	 * commandMode: the settled grid or backMap, a grid shifted and scaled during pan and zoom, or
	 * a scaled backMap while zooming a vector map. POIs, overlays, the measurement line with its
	 * labels, and the scale text follow.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		getBitmap("arrow.png");
		canvas.save();
		
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(backGroundColor);
		Rect rect = new Rect();
		rect.left = 0;
		rect.right = canvas.getWidth();
		rect.top = 0;
		rect.bottom = canvas.getHeight();
		
		synchronized (initCanvas) {
			// The first draw is the first point where nowRect is known, so the initial map is
			// built here.
			if (!this.initDraw) {
				this.initDraw = true;
				this.drawMap();
			}
			initCanvas.notify();
		}			
		
		originMtx.reset();
		
		synchronized(drawSync) {
			canvas.drawRect(rect,mPaint);
			if(this.rotateMode) {				
				if(this.nowTilesImage != null) {
					this.nowTilesImage.setAngle(this.screenCoordUtil.getAngle());
				}
			} else {
				if(this.nowTilesImage != null) {
					this.nowTilesImage.setAngle(0);
				}
				// With rotation off, both mappings are forced back to angle 0 on every frame.
				screenCoordUtil.setAngle(0);
				this.zoomScu.setAngle(0);
			}
			if(this.mapMode == MWMap.INDOOR_VECTOR_MAP) {
				if(screenCoordUtil.getAngle() != 0) {
					// Only the vector map is turned through the canvas, about the view centre;
					// tile grids are turned by TilesImage.setAngle.
					originMtx.postRotate(screenCoordUtil.getAngle(), this.nowRect.width()/2,this.nowRect.height()/2);	
				}
				canvas.concat(originMtx);
			}
			if(this.mapMode == MWMap.INDOOR_VECTOR_MAP) {
				// Vector mode always draws backMap, so the grid is discarded.
				nowTilesImage = null;
			}
			// backMap is already at screen resolution, so vector drawing uses ratio 1.
			double drawRatio = ratio;
			if(this.mapMode == MWMap.INDOOR_VECTOR_MAP) {
				drawRatio = 1;
			}
			if(commandMode == 3){ //pan				
				// Magnification of the moving view against the settled one, e.g. level scale 1 and
				// zoomScu scale 0.8 give 1.25; the drag offset is divided by it.
				this.zoomRatio = this.nowScale.getScaleRatio(this.getNowLevel()) / zoomScu.getScale();
				float moveX = (float)(this.panCoord.getOffsetX(true) / zoomRatio);
				float moveY = (float)(this.panCoord.getOffsetY(true) / zoomRatio);			
				if(nowTilesImage != null) {
					nowTilesImage.draw(canvas, moveX, moveY, zoomRatio,drawRatio);
				} else if(isIndoorVectorMode()) {
					canvas.drawBitmap(this.backMap, panCoord.getOffsetX(true) - offsetX,  panCoord.getOffsetY(true) - offsetY,null);
				}
			} else if(commandMode != 1 && commandMode != 2) { //normal
				if(nowTilesImage != null) {
					if(isIndoorVectorMode()) {
						this.zoomRatio = this.nowScale.getScaleRatio(this.getNowLevel()) / zoomScu.getScale();
						nowTilesImage.draw(canvas, 0f, 0f, zoomRatio, drawRatio);
					} else {
						nowTilesImage.draw(canvas, 0f, 0f, 1.0, this.ratio);
					}
				} else if(isIndoorVectorMode()) {
					canvas.drawBitmap(this.backMap, -offsetX, -offsetY, null);
				}
			} else if(nowTilesImage == null){
				if(commandMode == 1) {
					Rect ltRect = new Rect();
					// nowEnv height over zoomEnv height, e.g. 2000 / 1600 = 1.25, so backMap is
					// enlarged while zooming in.
					double changeRatio = this.nowEnv.getHeight() / zoomEnv.getHeight();
					int x = (int)panCoord.getOffsetX(true);
					int y = (int)panCoord.getOffsetY(true);
					canvas.save();
					Matrix matrix = new Matrix();
					matrix.setTranslate(-offsetX + x, -offsetY + y);
					// Translation by the drag comes first, then scaling about the view centre.
					matrix.postScale((float)changeRatio, (float)changeRatio,  nowRect.width()/2 , nowRect.height()/2);
					canvas.drawBitmap(this.backMap, matrix ,null);
					canvas.restore();
				}
				else {
					Rect ltRect = new Rect();
					int x = (int)panCoord.getOffsetX(true);
					int y = (int)panCoord.getOffsetY(true);		
					double a = this.nowEnv.getHeight() / this.zoomEnv.getHeight();
					canvas.save();
					Matrix matrix = new Matrix();
					matrix.setTranslate(-offsetX + x, -offsetY + y);
					matrix.postScale((float)a, (float)a, nowRect.width()/2 , nowRect.height()/2);
					canvas.drawBitmap(this.backMap, matrix ,null);
					canvas.restore();
		        } 
			} else if(commandMode == 1) {
				Coordinate nowCd = new Coordinate(panCoord.nowX, panCoord.nowY);
				screenCoordUtil.getScrToRotate(nowCd, true);
				Coordinate startCd = new Coordinate(panCoord.startX, panCoord.startY);
				screenCoordUtil.getScrToRotate(startCd, true);
				float moveX = (float)nowCd.getX() - (float)startCd.getX();
				float moveY = (float)nowCd.getY() - (float)startCd.getY();
				this.zoomRatio = this.nowScale.getScaleRatio(this.getNowLevel()) / zoomScu.getScale();
				if(nowTilesImage != null) {
					nowTilesImage.draw(canvas, moveX, moveY, zoomRatio, drawRatio);
				}
			} else {
				int marginX = Math.abs(DEFAULT_WIDTH - zoomRect.width()) / 2;
				Coordinate nowCd = new Coordinate(panCoord.nowX, panCoord.nowY);
				screenCoordUtil.getScrToRotate(nowCd, true);
				Coordinate startCd = new Coordinate(panCoord.startX, panCoord.startY);
				screenCoordUtil.getScrToRotate(startCd, true);
				float moveX = (float)nowCd.getX() - (float)startCd.getX();
				float moveY = (float)nowCd.getY() - (float)startCd.getY();
				this.zoomRatio = this.nowScale.getScaleRatio(this.getNowLevel()) / zoomScu.getScale();
				if(nowTilesImage != null) {
					nowTilesImage.draw(canvas, moveX, moveY, zoomRatio, drawRatio);
				}
			}
		}
		
		// POIs are drawn only on indoor maps; the vector map passes zero offsets.
		if(plyr != null  && (mapMode == MWMap.INDOOR_MAP || mapMode == MWMap.INDOOR_VECTOR_MAP) ) {
			if(mapMode == MWMap.INDOOR_MAP) {
				plyr.drawPoi(canvas);
			} else {
				plyr.drawPoi(canvas,0, 0);
			}
		}
			
		if(this.overlayLayer != null) {
			overlayLayer.draw(this, canvas);
		}
		for(int i = 0; i < this.overlayLayers.size(); i++) {
			OverlayLayer l = this.overlayLayers.get(i);
			l.draw(this, canvas);
		}
	
		if(this.drawCommand != DRAWMODE_NONE && this.line != null) {
			if(this.line.getCoordinateCnt() > 0) {
				Coordinate startCoord = this.line.getCoordinate(0);
				if(this.drawStartTooltip == null ) {
					this.drawStartTooltip = new Tooltip(1, startCoord, "시작점", null);
					this.drawStartTooltip.setTextSize(20);
				} 
				this.drawStartTooltip.draw(this, canvas);
			} 
			if(this.line.getCoordinateCnt() >  1) {
				Coordinate endCoord = this.line.getCoordinate(this.line.getCoordinateCnt()  -1);		
				if(this.drawEndInfoWindow == null) {
					LinearLayout view = new LinearLayout(this.context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					view.setOrientation(LinearLayout.HORIZONTAL);
					// The close box is 70 pixels at 480 dpi, scaled to the screen, e.g. 320 dpi
					// gives 46.
					int size = (this.nowDpi * 70 / this.standardDpi); 
					if(xbox == null) {
						xbox = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
						Canvas bCanvas = new Canvas(xbox);
						Paint p = new Paint();
						p.setStyle(Paint.Style.STROKE);
						p.setStrokeWidth(2);
						p.setColor(Color.GRAY);
						Paint p2 = new Paint();
						p2.setStyle(Paint.Style.FILL);
						p2.setColor(Color.WHITE);
						bCanvas.drawRect(0, 0, size, size, p2);
						bCanvas.drawRect(0, 0, size, size, p);
						bCanvas.drawLine(0, 0, size, size, p);
						bCanvas.drawLine(size, 0, 0, size, p);
					}
					ImageView imgView = new ImageView(this.context);
					imgView.setImageBitmap(xbox);
					imgView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the box ends the measurement.
							endDistance();
						}
					});
					if(this.endText == null) {
						this.endText = new TextView(this.context);
						this.endText.setText(" km");
						this.endText.setTextSize(20);
						this.endText.setTextColor(Color.BLACK);
					}
					view.addView(this.endText);
					view.addView(imgView);
					this.drawEndInfoWindow = new InfoWindow(1, endCoord, null, view, params);
				}
				if(this.drawCommand == DRAWMODE_DISTANCE) {
					double distance = this.line.distance();
					// Up to two decimals without grouping, e.g. 1234.5 shows as 1234.5 m.
					DecimalFormat newFormat = new DecimalFormat("####.##");
					this.endText.setText(newFormat.format(distance) + " m");
				} else if(this.drawCommand == DRAWMODE_AREA){
					double area = this.line.getArea();				
					DecimalFormat newFormat = new DecimalFormat("####.##");
					this.endText.setText( newFormat.format(area) + " ㎡");
				}
				this.drawEndInfoWindow.setCoord(endCoord);
				this.drawEndInfoWindow.draw(this, canvas);
			}
			//면적 측정시 시작점으로 닫아서 그린다
			if(this.line.getCoordinateCnt() > 2 && this.drawCommand == DRAWMODE_AREA) {
				this.line.addCoordinate(this.line.getCoordinate(0));
			}
			// The line's points are turned already: draw it without the indoor map's turn.
			Matrix unturn = new Matrix();
			originMtx.invert(unturn);
			canvas.save();
			canvas.concat(unturn);
			this.line.draw(this, canvas);
			canvas.restore();
			
			if(this.line.getCoordinateCnt() > 2 && this.drawCommand == DRAWMODE_AREA) {
				this.line.removeCoordinate(this.line.getCoordinateCnt() - 1);
			}
		}
		//화면 축척 표시
		if(this.privateLog != null){
			int value = 0;
			String unit = " m";
			// Scale label value: units per pixel times the label width in pixels, switched to km
			// above 999 and truncated, e.g. 2 * 600 = 1200 shows as 1 km.
			double ratio = this.nowScale.pixelPerMeter  * this.privateLog.getWidth();
			if((int)(ratio) > 999) {
				ratio = ratio / 1000;
				unit = " km";
			}
			value = (int)ratio;
			this.privateLog.setText(value + unit );
		}
		int mapRotateCenterX = nowRect.right / 2;
		int mapRotateCenterY =  nowRect.bottom / 2;
		Rect tools = new Rect();
		tools.left = nowRect.left + 2;
		tools.right = nowRect.right  - 2;
		tools.top = nowRect.top + 2;
		tools.bottom = nowRect.bottom  - 2;

		mPaint.setStrokeWidth(3);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.restore();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Zero sizes are ignored. DEFAULT_WIDTH and DEFAULT_HEIGHT are static, so every MWMap
		// instance shares the last size set here.
		if(w < 1 || h < 1) {
			return;
		}
		getTop();
		getLeft();
		this.initDraw = true;
		if(w > h) {
			DEFAULT_WIDTH = (int)(w * mapCanvasRatio);
			DEFAULT_HEIGHT = (int)(h * mapCanvasRatio);
		} else {
			DEFAULT_WIDTH = (int)(w * mapCanvasRatio);
			DEFAULT_HEIGHT = (int)(h * mapCanvasRatio);
		}
		nowRect.right = w;
		nowRect.bottom = h;
		DwLogger.d("MWMAP", "w =" + w + ", h=" + h + ",oldw=" + oldw + ", oldh=" + oldh + ",width=" + getWidth()
				+ ", height=" + getHeight());
		// The view size is applied first because the offsets, back image and recentring below all
		// depend on it.
		this.changeViewSize(nowRect);
		offsetX = (DEFAULT_WIDTH - w) / 2;
		offsetY = (DEFAULT_HEIGHT - h) / 2;
		// createBackImage reads the DEFAULT sizes set just above.
		createBackImage();
		if(nowEnv != null && nowScale != null) {
			this.setMapCenter(nowEnv.centre(), nowScale.level);
		}
		relocationLog();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void addNearestPOIEventListener(NearestPOIEventListener l) {
		// Each add method here ignores a listener that is already registered, and each remove
		// method ignores one that is absent.
		if(this.nearestPOIEventListeners.indexOf(l) >= 0) {
			return;
		}
		this.nearestPOIEventListeners.addElement(l);
	}
	
	public void removeNearestPOIEventListener(NearestPOIEventListener l) {
		this.nearestPOIEventListeners.removeElement(l);
	}
	
	public void addObjectEventListener(ObjectEventListener l) {
		if(this.objectEventListeners.indexOf(l) >= 0) {
			return;
		}
		this.objectEventListeners.addElement(l);
	}
	
	public void removeObjctEventListener(ObjectEventListener l) {
		this.objectEventListeners.removeElement(l);
	}
	
	public void addStatusEventListener(StatusEventListener l) {
		if(this.statusEventListeners.indexOf(l) >= 0) {
			return;
		}
		this.statusEventListeners.addElement(l);
	}
	
	public void removeStatusEventListener(StatusEventListener l) {
		this.statusEventListeners.removeElement(l);
	}
	
	public void addMapBoundaryListener(MapBoundaryListener l) {
		if(this.mapBoundaryListeners.indexOf(l) >= 0) {
			return;
		}
		this.mapBoundaryListeners.addElement(l);
	}
	
	public void removeMapBoundaryListener(MapBoundaryListener l) {
		this.mapBoundaryListeners.removeElement(l);
	}
	
	public void addTouchUpEventListener(TouchUpEventListener l) {
		if(this.touchUpEventListeners.indexOf(l) >= 0) {
			return;
		}
		this.touchUpEventListeners.addElement(l);
	}
	
	public void removeTouchUpEventListener(TouchUpEventListener l) {
		this.touchUpEventListeners.removeElement(l);
	}
	
	public void addTouchEventListener(TouchEventListener l) {
		if(this.touchEventListeners.indexOf(l) >= 0) {
			return;
		}
		this.touchEventListeners.addElement(l);
	}
	
	public void removeTouchEventListener(TouchEventListener l) {
		this.touchEventListeners.removeElement(l);
	}
	
	public void addTouchEventTempListener(TouchEventTempListener l) {
		if(this.touchEventTempListeners.indexOf(l) >= 0) {
			return;
		}
		this.touchEventTempListeners.addElement(l);
	}
	
	public void removeTouchEventTempListener(TouchEventTempListener l) {
		this.touchEventTempListeners.removeElement(l);
	}
	
	public void addLongTouchEventListener(LongTouchEventListener l) {
		if(this.longTouchEventListeners.indexOf(l) >= 0) {
			return;
		}
		this.longTouchEventListeners.addElement(l);
	}
	
	public void removeLongTouchEventListener(LongTouchEventListener l) {
		this.longTouchEventListeners.removeElement(l);
	}
	
	/**
	 * rotate 가능 여부 설정
	 * @param rotateMode
	 */
	public void setRotateMode(boolean rotateMode) {
		// Turning rotation off resets both mappings to angle 0 when it was on; turning it on
		// rebuilds the grid with the wider rotated coverage once the map has been drawn.
		boolean wasRotateMode = this.rotateMode;
		this.rotateMode = rotateMode;
		if(!rotateMode) {
			if(!wasRotateMode) {
				return;
			}
			this.setAngle(0);
			if(screenCoordUtil != null) {
				screenCoordUtil.setAngle(0);
			}
			if(zoomScu != null) {
				zoomScu.setAngle(0);
			}
		} else {
			if(!initDraw) {
				return;
			}
			drawMap();
		}
		this.postInvalidate();
	}
	
	public boolean getRotateMode() {
		return rotateMode;
	}
	
	/**
	 * Releases the back, background and zoom bitmaps, clears tileStorage and empties every overlay
	 * layer; reflashMap calls it directly to reset the map.
	 */
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if(backMap != null && !backMap.isRecycled()) {
			backMap.recycle();
			backMap = null;
		}
		if(backGroundImg != null && !backGroundImg.isRecycled()) {
			backGroundImg.recycle();
			backGroundImg = null;
		}
		if(zoomBitmap != null && !zoomBitmap.isRecycled()) {
			zoomBitmap.recycle();
			zoomBitmap = null;
		}
		try{
			tileStorage.clear();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		for(int i = 0; i < overlayLayers.size(); i++) {
			overlayLayers.get(i).removeAll();
		}
		overlayLayers.removeAllElements();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
	public Bitmap drawTile(Tile tile) {
		if(zoomBitmap == null) {
			zoomBitmap = Bitmap.createBitmap(originIMG_SIZE, originIMG_SIZE, Bitmap.Config.RGB_565);
			zoomBitmapCanvas = new Canvas(zoomBitmap);
		}
				
		Rect rect = new Rect();
		rect.right = originIMG_SIZE;
		rect.bottom = originIMG_SIZE;
	
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(backGroundColor);
		zoomBitmapCanvas.drawRect(rect, mPaint);	
		
		//현재 레벨에서 가까운 레벨 순으로 검색
		Vector<Integer> searchLevels = new Vector<Integer>();
		
		int upLevel = nowScale.level;
		int downLevel = nowScale.level;		
		// Search order alternates below and above, e.g. level 10 in 5 to 14 gives 9, 11, 8, 12, 7,
		// 13 and so on; the loop runs maxLevel - minLevel times so every distance is reached.
		for(int i = nowScale.minLevel; i < nowScale.maxLevel; i++){ 
			upLevel = upLevel + 1;
			downLevel = downLevel - 1;			
			if(downLevel >= nowScale.minLevel){
				searchLevels.add(downLevel);
			}			
			if(upLevel <= nowScale.maxLevel){
				searchLevels.add(upLevel);	
			}
		}
		Vector<Envelope> envs = new Vector<Envelope>(); 
		for(int i = 0; i < searchLevels.size(); i++){
			int level = searchLevels.get(i);
			Vector<Tile> ds = tileStorage.getTile(level,tile.getEnv()); 
			for(int j = 0; j < ds.size(); j++) {
				Tile sFile = ds.get(j);	
				if(sFile != null) {					
					Boolean insert = true;
					for(int e = 0; e< envs.size(); e++) {
						Envelope env = envs.get(e);						
						// Shrinking by 10 keeps tiles that only share an edge with a drawn one,
						// and the envelope is restored right after.
						sFile.getEnv().expandBy(-10);
						if(sFile.getEnv().intersects(env)) {
							insert = false;
						}
						sFile.getEnv().expandBy(10);						
					}
					if(insert) {
						// The requested tile's envelope is mapped onto the bitmap, so imgRect's
						// bottom comes from the source tile's minimum y and its top from its
						// maximum y.
						this.tileScu.setData(rect, tile.getEnv());	
						Rect imgRect = new Rect();
						Coordinate backVieworigin = new Coordinate();
						backVieworigin.setX(sFile.getEnv().getMinX());
						backVieworigin.setY(sFile.getEnv().getMinY());
						Coordinate rotScrCd = this.tileScu.getMapToScr(backVieworigin,false);					
						imgRect.left =  (int)rotScrCd.getX();
						imgRect.bottom =  (int)rotScrCd.getY();
						rotScrCd.setX(sFile.getEnv().getMaxX());
						rotScrCd.setY(sFile.getEnv().getMaxY());
						Coordinate rotScrCd2 = this.tileScu.getMapToScr(rotScrCd,false);					
						imgRect.right  =  (int)rotScrCd2.getX();
						imgRect.top = (int)rotScrCd2.getY();
						if(sFile.getImg() != null && !sFile.getImg().isRecycled()) {
							int w = sFile.getImg().getWidth();
							int h = sFile.getImg().getHeight();
							zoomBitmapCanvas.drawBitmap(sFile.getImg(),new Rect(0,0,w,h), imgRect, null);
						}
						envs.add(sFile.getEnv());
					}
				}
			}
		}
		return zoomBitmap;
	}
	
	/**
	 * 다운로드된 타일을 저장소에 넣고 현재 타일 이미지에 반영한다.
	 * @param tile 다운로드된 타일
	 * @param isOverlay 오버레이 이미지 여부
	 */
	public void drawTile(Tile tile, boolean isOverlay) throws Exception{
		// Without overlays the tile is simply stored. With overlays the base or overlay image is
		// merged into the stored tile of the same name, so one tile carries both. Before the first
		// draw nothing is put into the grid; after it, nowTilesImage must exist.
		if(!tileLayer.isOverlayVisible()) {
			tileStorage.put(tile);
		} else {
			Tile target = tileStorage.get(tile.getTileName());
			if(target != null) {
				if(isOverlay) {
					target.setOverLayImg(tile.getOverlayImg());
				} else {
					target.setImg(tile.getImg());
				}	
				tile = target;
			} else {
				tileStorage.put(tile);
			}
		}
		
		if(!this.initDraw) return;
		nowTilesImage.put(tile);			 
		this.postInvalidate();
	}
	
	/**
	 * Loads a bitmap from the class's resources; returns null when the resource is missing and
	 * always closes the stream.
	 */
	private Bitmap getBitmap(String path) {
        InputStream is = null;
        try {	            
        	is = getClass().getResourceAsStream(path);
        	if (is == null) {	
        		return null;
        	}
            return BitmapFactory.decodeStream(is);
        } finally {
            if (is != null) {
                try {
					is.close();
				} catch (IOException e) {
				}
            }
        }
	}
	
	public void drawOverlay(Overlay overlay, Paint paint) throws Exception{
		boolean isGeometry = overlay instanceof Geometry;
	}
	
	/**
	 * <p><b>지도 오버레이 추가</b></p>	 
	 * 
	 *@param overlay - 지도에 추가 될 오버레이 
	 *@return 추가 과정에서 오류 발생시 false 정상적인 동작시 - true
	 */
	public boolean addOverlay(Overlay overlay) {
		// Overlays go into the built-in overlay layer with id 1, which onDraw draws before the
		// layers in overlayLayers.
		return this.overlayLayer.addOverlay(overlay);
	}
	
	/**
	 *  <p><b>지도 오버레이 삭제</b></p>	 
	 * 
	 * @param overlay - 추가 된 Overlay
	 * @return  삭제 과정에서 오류 발생시 false 정상 동작 - true
	 */
	public boolean removeOverlay(Overlay overlay) {
		return this.overlayLayer.removeOverlay(overlay);
	}
	
	/**
	 * <p><b>지도 오버레이 얻기 </b></p>	
	 * 
	 * @param index 오버레이 고유 아이디
	 * @return Overlay - 해당 아이디의 오버레이 정보 
	 */
	public Overlay getOverlay(int index) {
		return this.overlayLayer.getOverlay(index);
	}
	
	/**
	 *  <p><b>지도 오버레이 전체 삭제</b></p>	 
	 * 
	 * @return 삭제 과정에서 오류 발생시 false 정상 동작 - true
	 */
	public boolean removeOverlayAll() {
		return this.overlayLayer.removeAll();
	}
	
	/**
	 * <p><b>타일 정보 전체 삭제</b></p>	 
	 * 새롭게 타일정보 리스트를 갱신할 때 사용 
	 */
	public void removeAllTileLayer() {
		// Leaves the active tileLayer reference untouched.
		this.tileLayers.removeAllElements();
	}
	/**
	 * <p><b>타일 서버 인증 실패값 셋팅 </b></p>	 
	 * 타일 서버가 인증받지 않은 상태로 사용할 시에 설정 하는 값
	 */
	public void setNotConfirm() {
		// Called when the tile server returns no layers: blocks gestures and zoom, drops all
		// layers and shows a notice.
		this.panStopMode = true;
		this.removeAllTileLayer();
		this.tileLayer = null;
		this.initMap = false;
		this.isConfirm = false;
		Toast.makeText(this.context, "지도 소프트웨어 인증키 또는 등록된 패키지가 아닙니다.", Toast.LENGTH_LONG).show();
	}
	/**
	 * <p><b>OverlayLayer 추가</b></p>	 
	 * 같은 id의 레이어가 이미 있으면 추가하지 않는다.
	 * @param layer - OverlayLayer
	 */
	public boolean addOverlayLayer(OverlayLayer layer) {
		// Layer ids must be unique; onDraw draws the layers in the order added.
		for(int i = 0; i < this.overlayLayers.size(); i++){
			OverlayLayer templayer = this.overlayLayers.get(i);
			if(templayer.getId() == layer.getId()){
				return false;
			}
		}
		
		this.overlayLayers.add(layer);
		return true;
	}
	
	/***
	 * <p><b>shape레이어 설정</b></p>
	 * @param shp -ShapeLayer 
	 * @return 같은 이름의 레이어가 있어 교체한 경우 false
	 */
	public boolean addShapeLayer(ShapeLayer shp) {
		// A layer with the same name is removed and the new one appended at the end; with several
		// matches the last one is replaced.
		boolean find = false;		
		int j = 0;
		int i = 0;
		for(ShapeLayer sl : this.sls) {
			if(sl.getName().equals(shp.getName())) {
				find = true;
				j = i;
			}
			i++;
		}
		if(!find) {
			this.sls.add(shp);
			return true;
		} else {
			this.sls.remove(j);
			this.sls.add(shp);
		}
		return false;
	}
	
	/***
	 * 레이어 Name을 통한 shape layer 확인
	 * 
	 * @param layerName - 레이어 이름 
	 * @return 레이어 이름이 존재 할 경우 true 
	 */
	public boolean isContain(String layerName) {
		for(ShapeLayer sl : this.sls) {
			if(sl.getName().equals(layerName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 *  <p><b>현재 설정된  shape layer 얻어 오기</b></p>	 
	 * 
	 * @return Vector<ShapeLayer> - 현재 등록된 shape layer
	 */
	public Vector<ShapeLayer> getShapeLayer() {
		return this.sls;
	}
	/**
	 * <p><b>지정 아이디에 대한 OverlayLayer를 얻기</b></p>	 
	 * 
	 * @param id - layer 고유 아이디 
	 * @return id에 해당 하는 OverlayLayer , 찾을 수 없을 시 null 
	 */
	public OverlayLayer getOverlayLayer(int id) {		
		OverlayLayer temp = null;
		for(int i = 0; i < this.overlayLayers.size(); i++){
			temp = this.overlayLayers.get(i);
			if(temp.getId() == id){
				return temp;
			}
		}
		return null;
	}
	/**
	 *  <p><b>아이디에 해당하는 TileLayer를 활성화한다.</b></p>	 
	 * 
	 * @param id - 타일 레이어 아이디
	 * @return 해당 레이어를 찾지 못하면 false
	 */
	public boolean setActiveTileLayer(int id) {
		// Switching layers clears cached tiles and recentres at the same place and level.
		TileLayer layer = null;
		for(int i = 0; i < this.tileLayers.size(); i++){
			layer = this.tileLayers.get(i);
			if(layer.getId() == id){
				this.setTileLayer(layer);
				return true;
			}
		}
		return false;
	}
	
	/**
	 *  <p><b>현재 설정된 TileLayer 아이디 정보 얻기</b></p>	 
	 * 
	 * @return - 현재 설정된 타일 레이어의 아이디 
	 */
	public int getActiveTileLayer() {
		return tileLayer.getId();
	}
	/**
	 * <p><b>TileLayer 추가</b></p>	 
	 * 
	 * @param layer 추가할 TileLayer
	 * @return - 같은 아이디가 이미 있으면 false, 정상 설정시 true
	 */
	public boolean addTileLayer(TileLayer layer) {
		// Ids must be unique except -1, which may repeat; the first layer added becomes active
		// when none is active.
		TileLayer temp = null;
		for(int i = 0; i < this.tileLayers.size(); i++){
			temp = this.tileLayers.get(i);
			if(layer.getId() != -1 && temp.getId() == layer.getId()){
				return false;
			}
		}
		
		this.tileLayers.add(layer);
		if(tileLayer == null) {
			this.tileLayer	= layer;
		}
		return true;
	}
	
	/**
	 * <p><b>아이디에 대한 TileLayer 객체 얻기</b></p>	 
	 * 
	 * @param id TileLayer 아이디
	 * @return - 해당 하는 TileLayer 객체, 없으면 null
	 */
	public TileLayer getTileLayer(int id) {
		TileLayer temp = null;
		for(int i = 0; i < this.tileLayers.size(); i++){
			temp = this.tileLayers.get(i);
			if(temp.getId() == id){
				return temp;
			}
		}
		return null;
	}
	
	/**
	 *  <p><b>아이디에 대한 TileLayer 삭제</b></p>	 
	 * 
	 * @param id 삭제할 TileLayer 아이디
	 * @return - 현재 사용중이거나 없으면 false, 삭제시 true
	 */
	public boolean delTileLayer(int id) {
		// The active layer cannot be deleted.
		TileLayer temp = null;
		
		if(this.tileLayer.getId() == id) {
			return false;
		}
		for(int i = 0; i < this.tileLayers.size(); i++){
			temp = tileLayers.get(i);
			if(temp.getId() == id){
				tileLayers.remove(i);
				return true;
			}
		}
		return false;
	}
	/**
	 * Requires nowEnv, since it recentres on the current view.
	 */
	private void setTileLayer(TileLayer layer) {		
		try{
			this.tileStorage.clear();	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		this.tileLayer = layer;
		this.setMapCenter(this.getNowMBR().centre().getX(), this.getNowMBR().centre().getY(), this.getNowLevel()); 
	}
	
	/**
	 *  <p><b>설정된 TileLayer 얻기</b></p>	 
	 * 
	 * @return - 설정된 TileLayer 객체 , 없을 경우 null
	 */
	public TileLayer getTileLayer() {
		return this.tileLayer;
	}
	
	/**
	 *  <p><b>배경 색상 설정</b></p>	 
	 * 
	 * @param color 배경 색상 설정 
	 */
	public void setMapBackGroundColor(int color) {	
		// The view's own background changes only outside vector mode; the background tile is
		// always regenerated.
		this.backGroundColor = color;		
		if(mapMode != INDOOR_VECTOR_MAP) {
			this.setBackgroundColor(color);
		}
		this.createBackGroundImg(null);			
	}
	
	/**
	 * Allocates backMap once, only in vector mode and only after the view has a size; returns
	 * false only while nowRect is empty.
	 */
	private boolean createBackImage(){
		if(this.nowRect.width() ==0 || this.nowRect.height() == 0){
			return false;
		}
		if(backMap == null && mapMode == INDOOR_VECTOR_MAP) {		
			backMap = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.RGB_565);
			backMapCanvas = new Canvas(backMap);
			clearBackMap();	
			return true;
		} else {
			return true; 
		}
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int index) {		
		return childCount - index;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	private void clearBackMap() {		

	}
	
	/**
	 * Rotation helper built in viewInfoPrint. setAngle picks the shorter turning direction to a
	 * target angle; run steps the map through every angle from 0 to 359 and then waits.
	 */
	protected class RotationAnimation implements Runnable{
		boolean runMode = false;
		MWMap map = null;
		
		public RotationAnimation(MWMap p){
			map = p;			
			lockObject = new Object();
		}
		
		public boolean isRun(){
			return runMode;
		}
		
		int callAngle = Integer.MIN_VALUE;
		int nowAngle = Integer.MIN_VALUE;		
		int call360 = 0;
		int now360 = 0;
		int forward = 0;
		int reverse = 0;
		int rotationAngle = 0;
		private Object lockObject;
		

		/**
		 * Both angles are brought into 0..360 before comparing. Example: now 350, target 10 gives
		 * forward 340 and reverse |10 + 360 - 350| = 20, so the reverse way wins with
		 * rotationAngle +20.
		 */
		public void setAngle(int angle) {			
			callAngle = angle;
		    nowAngle = (int)map.screenCoordUtil.getAngle();
	    	if(callAngle == nowAngle && this.isRun()) {
		    	this.waitThread();
		    }
	    	call360  = 0;
	    	now360 = 0;
	    	if(callAngle < 0) {
	    		call360  = callAngle + 360;
	    	} else {
	    		call360  = callAngle;
	    	}
	    	if(nowAngle < 0) {
	    		now360  = nowAngle + 360;
	    	} else {
	    		now360  = nowAngle;
	    	}
	    	forward  = Math.abs(call360  - now360);
	    	if( now360 < call360 ) {
		    	reverse = Math.abs(now360 + 360 - call360 );
	    	} else {
	    		reverse = Math.abs(call360 + 360 - now360);
	    	}
	    	//시계 방향 회전과 반시계 방향 회전 중 가까운 쪽 선택
	    	if(forward < reverse) {
	    		MWMap.this.setAngle2(rotationAngle);
	    		if( now360 < call360 ) {
		    		rotationAngle = forward;
		    	} else {
		    		rotationAngle = forward * -1;
		    	}
	    	} else {
	    		if(now360 > call360) {
	    			rotationAngle = reverse;
	    		} else {
	    			rotationAngle = reverse * -1;
	    		}
	    	}
		}
		
		@Override
		public void run() {		
			runMode = true;
			while(runMode){
				try{
					for(int i = 0; i < 360; i++) {						
					    synchronized(lockObject) {
							MWMap.this.setAngle2(i);
						}
					}
					waitThread();
				} catch(Exception ex){
					ex.printStackTrace();
				}				
			}
		}
		
		public void waitThread(){
			try {
				synchronized (lockObject) {
					lockObject.wait();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void notifyThread(){
			synchronized (lockObject) {
				lockObject.notify();
			}
		}
	}
	
	/**
	 * Default base and overlay tile addresses for initMap's fallback layers.
	 */
	public static class TileUrl {
		public static String baseUrl = "http://tiles.example:8090/01_jk/v11_re_20140730/";
		public static String overlayUrl1 = "http://tiles.example:8090/02_re/v12_re_20141001/";
		public static String overlayurl2 = "";
	}
	
	/**
	 * <p><b>지도 위 로고 설정</b></p>	 	  
	 * @param view - 지도 레이어에 설정될 로고 View
	 * @param pos - 로고가 위치할 Key값 (LOGO_TOP_LEFT ~ LOGO_BOTTOM_RIGHT)
	 * @return boolean - 기본 스케일 로고 위치일 경우 false, 정상입력시 true
	 */
	public boolean setLogo(View view, int pos) {
		// The slot holding the built-in scale label is refused; the view is removed first if
		// already a child so it is never added twice.
		if(this.privateLogIdx > -1 && this.privateLogIdx == pos) {
			return false;
		}
		this.logs[pos] = view;
		int child = this.getChildCount();
		for(int i = 0; i < child; i++){
			if(this.getChildAt(i).equals(view)){
				this.removeViewAt(i);
				break;
			}
		}
		this.addView(view);
		view.setVisibility(View.VISIBLE);
		this.relocationLog();
		return true;
	}	
	
	 /***
	 * 지도 위 로고 삭제
	 * 
	 * @param pos 로고가 삭제되어질 Key 값
	 * @return 기본 스케일 로고 위치일 경우 false 정상동작시는 true
	 */
	public boolean removeLog(int pos){
		// Removes the view stored in that slot, then empties the slot.
		if(this.privateLogIdx > -1 && this.privateLogIdx == pos) {
			return false;
		}
		int cnt = this.getChildCount();
		int i = 0;
		for(i = 0; i < cnt; i++){
			if(this.getChildAt(i).equals(logs[pos])){
				this.removeViewAt(i);
				break;
			}			
		}
		logs[pos] = null;
		return true;
	}
	
	/**
	 * Places every child at (x, y) in a 150x150 box.
	 */
	private void layerMove(int x,int y) {
		int cnt = this.getChildCount();
		for(int i = 0; i < cnt; i++) {
			this.getChildAt(i).layout(x, y, x+150, y+150);
		}
	}
	
	//기본 스케일 로고
	private TextView privateLog = null;
	private int privateLogIdx = -1;
	
	/**
	 * The scale label is installed in the top-right slot only when the arrow.png resource exists.
	 */
	private void setPrivateLog(){
		this.privateLog = new TextView(this.context);
		privateLog.setPadding(5, 5, 5, 30);
		privateLog.setTextSize(15);
		privateLog.setText("스케일");
		privateLog.setTextColor(Color.DKGRAY);		
		Bitmap popBg = this.getBitmap("arrow.png");
		if(popBg != null) {
			BitmapDrawable drawable = new BitmapDrawable(popBg);
		    privateLog.setBackgroundDrawable(drawable);
		    this.setLogo(this.privateLog, 1);
		    this.privateLogIdx = 1;
		}
	}
	
	/**
	 * Each visible slot's view is measured with an unspecified spec and placed in its corner of
	 * nowRect.
	 */
	private void relocationLog() {
		if(this.nowRect.width() == 0 || this.nowRect.height() == 0) {
			return;
		}
		if(this.logs[LOGO_TOP_LEFT] != null && this.logs[LOGO_TOP_LEFT].getVisibility() == View.VISIBLE) {
			this.logs[LOGO_TOP_LEFT].measure(0, 0);
			int width = this.logs[LOGO_TOP_LEFT].getMeasuredWidth();
			int height = this.logs[LOGO_TOP_LEFT].getMeasuredHeight();
			this.logs[LOGO_TOP_LEFT].layout(0, 0, width, height);
		}
		if(this.logs[LOGO_TOP_RIGHT] != null && this.logs[LOGO_TOP_RIGHT].getVisibility() == View.VISIBLE) {
			this.logs[LOGO_TOP_RIGHT].measure(0, 0);
			int width = this.logs[LOGO_TOP_RIGHT].getMeasuredWidth();
			int height = this.logs[LOGO_TOP_RIGHT].getMeasuredHeight();
			this.logs[LOGO_TOP_RIGHT].layout(this.nowRect.width() - width, 0, this.nowRect.width(), height);
		}
		if(this.logs[LOGO_BOTTOM_LEFT] != null && this.logs[LOGO_BOTTOM_LEFT].getVisibility() == View.VISIBLE) {
			this.logs[LOGO_BOTTOM_LEFT].measure(0, 0);
			int width = this.logs[LOGO_BOTTOM_LEFT].getMeasuredWidth();
			int height = this.logs[LOGO_BOTTOM_LEFT].getMeasuredHeight();
			this.logs[LOGO_BOTTOM_LEFT].layout(0, this.nowRect.height() - height, width, this.nowRect.height());
		}
		if(this.logs[LOGO_BOTTOM_RIGHT] != null && this.logs[LOGO_BOTTOM_RIGHT].getVisibility() == View.VISIBLE) {
			this.logs[LOGO_BOTTOM_RIGHT].measure(0, 0);
			int width = this.logs[LOGO_BOTTOM_RIGHT].getMeasuredWidth();
			int height = this.logs[LOGO_BOTTOM_RIGHT].getMeasuredHeight();
			this.logs[LOGO_BOTTOM_RIGHT].layout(this.nowRect.width() - width, this.nowRect.height() - height, this.nowRect.width(), this.nowRect.height());
		}
	}
	
	
	/**
	 * 기본 제공 스케일 로고 Show/Hide
	 * 
	 * @param visible - 가시성
	 */
	public void setLogoVisible(Boolean visible) {
		// Has effect only once the scale label exists.
		if(this.privateLog != null) {
			if(visible) {
				this.privateLog.setVisibility(View.VISIBLE);	
			} else {
				this.privateLog.setVisibility(View.INVISIBLE);
			}
			this.relocationLog();							
		}				
	}
	
	/**
	 *  <p><b>지도 좌표 관리 클래스 객체 얻기</b></p>	  
	 *  이동 및 확대 축소 중에는 진행중인 좌표계를 반환한다.
	 */
	public ScreenCoordUtil getScreenCoordUtil() {		
		// Mid-gesture callers get the moving mapping so coordinates match what is on screen.
		if(this.commandMode == 3 || commandMode == 1 || commandMode == 2){ //pan,zoom mode
			return zoomScu;
		} else {
			return screenCoordUtil;			
		}
	}
	
	private static final int DRAWMODE_NONE = 0;
	public static final int DRAWMODE_DISTANCE = 1;
	public static final int DRAWMODE_AREA = 2;
    private int drawCommand = 0;
    /**
     * Measurement points in map coordinates; tapping adds points and onDraw draws it with start
     * and end labels.
     */
    private Polygon line = new Polygon(1);
    private Paint linePt = null;
    boolean runAngle = false;
    String[] allowedTypes = {"image/png"};
    private float mRotationDegrees = 0;
    
	/**
	 *  <p><b>거리 측정 및 면적 측정 시작</b></p>
	 *  
	 * @param drawCommand DRAWMODE_DISTANCE - 거리 측정, DRAWMODE_AREA - 면적 측정
	 * @param linePt 선 Paint, null이면 기본값 사용
	 */
	public void startMeasure(int drawCommand, Paint linePt) {
		// Ends any measurement in progress, then starts a new one. A given paint is kept and
		// reused by later calls; without one a semi-transparent red paint is made or restyled,
		// stroke only for distance and fill plus stroke for area.
		endDistance();
		if(linePt != null) {
			this.linePt = linePt;
		} else if(this.linePt == null) {
			this.linePt = new Paint();
			if(drawCommand == DRAWMODE_DISTANCE) {
				this.linePt.setStyle(Paint.Style.STROKE);
				this.linePt.setStrokeWidth(4);
				this.linePt.setColor(0x76FF0000);
				this.linePt.setAntiAlias(true);
			} else {
				this.linePt.setStyle(Paint.Style.FILL_AND_STROKE);
				this.linePt.setStrokeWidth(4);
				this.linePt.setColor(0x76FF0000);
				this.linePt.setAntiAlias(true);
			}
		} else if(drawCommand == DRAWMODE_DISTANCE) {
			this.linePt.setStyle(Paint.Style.STROKE);
			this.linePt.setStrokeWidth(4);
			this.linePt.setColor(0x76FF0000);
			this.linePt.setAntiAlias(true);
		} else {
			this.linePt.setStyle(Paint.Style.FILL_AND_STROKE);
			this.linePt.setStrokeWidth(4);
			this.linePt.setColor(0x76FF0000);
			this.linePt.setAntiAlias(true);
		}
		this.line = new Polygon(1);
		this.line.setPaint(this.linePt);
		this.drawCommand = drawCommand;
	}
	
	/**
	 * <p><b>측정 종료</b></p>
	 */
	public void endMeasure() {
		// Clears the measurement and its labels, then reports STATUS_MEASURE_END to every status
		// listener.
		this.drawCommand = 0;
		this.line = null;
		if(this.drawStartTooltip != null && this.drawStartTooltip.getView() != null) {
			this.removeView(this.drawStartTooltip.getView());
		}
		if(this.drawEndInfoWindow != null && this.drawEndInfoWindow.getView() != null) {
			this.removeView(this.drawEndInfoWindow.getView());
		}
		this.drawStartTooltip = null;
		this.drawEndInfoWindow = null;
		this.endText = null;
		for(int i = 0; i < this.statusEventListeners.size(); i++) {
			this.statusEventListeners.get(i).onStatusEvent(STATUS_MEASURE_END);
		}
		this.postInvalidate();
	}
	
	/**
	 * Same behaviour as startMeasure.
	 */
	public void startDistance(int drawCommand, Paint linePt) {
		endDistance();
		if(linePt != null) {
			this.linePt = linePt;
		} else if(this.linePt == null) {
			this.linePt = new Paint();
			if(drawCommand == DRAWMODE_DISTANCE) {
				this.linePt.setStyle(Paint.Style.STROKE);
				this.linePt.setStrokeWidth(4);
				this.linePt.setColor(0x76FF0000);
				this.linePt.setAntiAlias(true);
			} else {
				this.linePt.setStyle(Paint.Style.FILL_AND_STROKE);
				this.linePt.setStrokeWidth(4);
				this.linePt.setColor(0x76FF0000);
				this.linePt.setAntiAlias(true);
			}
		} else if(drawCommand == DRAWMODE_DISTANCE) {
			this.linePt.setStyle(Paint.Style.STROKE);
			this.linePt.setStrokeWidth(4);
			this.linePt.setColor(0x76FF0000);
			this.linePt.setAntiAlias(true);
		} else {
			this.linePt.setStyle(Paint.Style.FILL_AND_STROKE);
			this.linePt.setStrokeWidth(4);
			this.linePt.setColor(0x76FF0000);
			this.linePt.setAntiAlias(true);
		}
		this.line = new Polygon(1);
		this.line.setPaint(this.linePt);
		this.drawCommand = drawCommand;
	}
	
	/**
	 * Same behaviour as endMeasure; startMeasure and the close box call this one.
	 */
	public void endDistance() {
		this.drawCommand = 0;
		this.line = null;
		if(this.drawStartTooltip != null && this.drawStartTooltip.getView() != null) {
			this.removeView(this.drawStartTooltip.getView());
		}
		if(this.drawEndInfoWindow != null && this.drawEndInfoWindow.getView() != null) {
			this.removeView(this.drawEndInfoWindow.getView());
		}
		this.drawStartTooltip = null;
		this.drawEndInfoWindow = null;
		this.endText = null;
		for(int i = 0; i < this.statusEventListeners.size(); i++) {
			this.statusEventListeners.get(i).onStatusEvent(STATUS_MEASURE_END);
		}
		this.postInvalidate();
	}
	
	/**
	 * Shared by all instances; sent with every tile-info request.
	 */
	public static String key = "";

	private static String appUrl = "http://maps.example/apps/mapsvr.do?cmd=";
	
	private void getTileInfos(String key) {
		try { 
			URL url = new URL("http://localhost:8081/MapAppServer/" );
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			BufferedReader bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer buff = new StringBuffer();
			String str;
			while((str = bf.readLine()) != null){
				buff.append(str);
			}		
		} catch(MalformedURLException ex) {		
			ex.printStackTrace();
		}  catch (IOException ex) {		
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the tile infos on a worker thread, as the platform refuses a network read on the main
	 * thread, and waits for them.
	 */
	private void getTileInfosAndWait() {
		// join blocks the constructor until the read ends; an interrupt while waiting only
		// restores the thread's interrupt flag.
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				getTileInfos();
			}
		});
		reader.start();
		try {
			reader.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	private boolean initServiceInfo = false;
	/**
	 * Fetches the map info for the key and makes a TileLayer for every tileMapInfo entry, routing
	 * its tile URL through the app server. The entry named serviceName becomes active and sets the
	 * tile size. initServiceInfo is set once the response is read, even if its JSON fails to
	 * parse.
	 */
	private void getTileInfos() {		
		HttpURLConnection conn = null;
		BufferedReader bf = null;
		try { 
			URL url = new URL(MWMap.appUrl + "getMapInfo&key=" + MWMap.key);
			conn = (HttpURLConnection)url.openConnection();
			bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer buff = new StringBuffer();
			String str;
			while((str = bf.readLine()) != null){
				buff.append(str);
			}
			
			try {
				JSONObject retData = new JSONObject(buff.toString());
				JSONObject tileMapInfos = retData.getJSONObject("tileMapInfos");
				JSONArray infos = tileMapInfos.getJSONArray("tileMapInfo"); 
			
				for(int idx = 0; idx < infos.length(); idx++) {			
					JSONObject tileMapInfo = infos.getJSONObject(idx);
					
					JSONObject mbr  = tileMapInfo.getJSONObject("mbr");
					int imageSize = tileMapInfo.getInt("imageSize");
					mbr.getDouble("minx");
					Envelope env = new Envelope(mbr.getDouble("minx"), mbr.getDouble("maxx"), mbr.getDouble("miny"), mbr.getDouble("maxy"));
					String tileUrl = MWMap.appUrl + "getTileMap&key=" + MWMap.key +"&URL=" + tileMapInfo.getString("url");					
					JSONArray levelInfos = tileMapInfo.getJSONArray("levelInfos");
					HashMap<Integer, Double> tileScale = new HashMap<Integer, Double>();
					for(int i = 0; i < levelInfos.length(); i++) {
						JSONObject levelInfo = levelInfos.getJSONObject(i);
						int level = levelInfo.getInt("levelId");
						double scale = levelInfo.getDouble("scale");
						// Level ids are kept as sent here, without the one-level shift used by
						// addTileMap and readTileInfos.
						tileScale.put(level, scale);
					}
					TileLayer tileLayer =  new TileLayer(tileMapInfo.getString("name"), env, tileUrl,tileMapInfo.getDouble("originX"),tileMapInfo.getDouble("originY"),tileScale,imageSize);
					tileLayer.setLevelInfos(tileScale);
					if(tileMapInfo.getString("name").equals(serviceName)) {
						this.tileLayer = tileLayer;
						IMG_SIZE = tileLayer.getImageWidth();
						this.originIMG_SIZE = IMG_SIZE;
					}
					this.addTileLayer(tileLayer);
				}
			} catch(JSONException ex) {
				ex.printStackTrace();
			}			
			this.initServiceInfo = true;
		} catch(MalformedURLException ex) {		
			ex.printStackTrace();
		}  catch (IOException ex) {		
			ex.printStackTrace();
		} finally {
			try {
				if(bf != null) bf.close();
			} catch(IOException ex) {
				ex.printStackTrace();
			}
			if(conn != null) conn.disconnect();
		}
	}
	
	/**
	 * Activates the first layer with that name; false when none matches.
	 */
	public boolean setMapService(String serviceName) {
		for(TileLayer tl : this.tileLayers) {
			if(tl.getName().equals(serviceName)) {
				this.setTileLayer(tl);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * appUrl is static, so this changes the server for every instance.
	 */
	public void setAppServer(String appUrl) {
		MWMap.appUrl = appUrl;
	}
	
	private String serviceName = "";

	/**
	 * The names normal, property and indoor use local download and storage: indoor builds the
	 * default layers through initMap, the others load layer settings through addTileMap. Any other
	 * name blocks on the server read and returns early with no layers, leaving initMap unrun.
	 */
	public MWMap(Context context, String key, String serviceName, String aspServer) {
		super(context);
		
		this.managerInit(context);
		currentPackageName = context.getPackageName();
		this.serviceName = serviceName;
		if(this.serviceName.equals("normal") || this.serviceName.equals("property") || this.serviceName.equals("indoor")) {
			mHandler = new keyHandler();
			this.context = context;		
			viewInfoPrint();		
			MWMap.key = key;					
			this.serviceName = serviceName;
			if(downloadManager == null){
				downloadManager = new DownLoadManager(this.context,this);
			}
			if(fileStorage == null){
				fileStorage = new FileStorage(this,currentPackageName);
			}
			if(this.serviceName.equals("indoor")) {
				this.initMap();	//실내 타일 불러오기
				DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();				
				if(metrics.densityDpi > 300) {
					this.setForceRatio(2);
				}
			} else {
				this.addTileMap(); //실외 타일 불러오기
			}
		} else {
			mHandler = new keyHandler();
			this.context = context;		
			viewInfoPrint();		
			this.isConfirm = true;
			MWMap.key = key;
			this.serviceName = serviceName;
			this.getTileInfosAndWait();		 //관리자 서버에 등록되어 있는 타일 정보 받기
			if(tileLayers == null || tileLayers.size() == 0) {
				return;
			}
			this.initMap();
			DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
			if(metrics.densityDpi > 300) {
				this.setForceRatio(2);
			}
		}
		DwLogger.i("Heap maxMemory Size = "+
		        Runtime.getRuntime().maxMemory()/(1024*1024)+" MB,total Memory="+
		        Runtime.getRuntime().totalMemory()/(1024*1024)+" MB");	
	}
	
	/**
	 * Same as the four-argument constructor, but the positioning manager is attached first so
	 * readTileInfos can take tile settings from it.
	 */
	public MWMap(Context context, String key, String serviceName, IndoorPositioningManager im) {
		super(context);
		
		this.ipMgr = im;
		this.ipMgr.setMap(this);		
		this.managerInit(context);
		currentPackageName = context.getPackageName();
		this.serviceName = serviceName;
		if(this.serviceName.equals("normal") || this.serviceName.equals("property") || this.serviceName.equals("indoor")) {
			mHandler = new keyHandler();
			this.context = context;		
			viewInfoPrint();		
			MWMap.key = key;					
			this.serviceName = serviceName;
			if(downloadManager == null){
				downloadManager = new DownLoadManager(this.context,this);
			}
			if(fileStorage == null){
				fileStorage = new FileStorage(this,currentPackageName);
			}
			if(this.serviceName.equals("indoor")) {
				this.initMap();
				DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();				
				if(metrics.densityDpi > 300) {
					this.setForceRatio(2);
				}
			} else {
				this.addTileMap();
			}
		} else {
			mHandler = new keyHandler();
			this.context = context;		
			viewInfoPrint();		
			this.isConfirm = true;
			MWMap.key = key;
			this.serviceName = serviceName;
			this.getTileInfosAndWait();		 //관리자 서버에 등록되어 있는 타일 정보 받기
			if(tileLayers == null || tileLayers.size() == 0) {
				return;
			}
			this.initMap();
			DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
			if(metrics.densityDpi > 300) {
				this.setForceRatio(2);
			}
		}
		DwLogger.i("Heap maxMemory Size = "+
		        Runtime.getRuntime().maxMemory()/(1024*1024)+" MB,total Memory="+
		        Runtime.getRuntime().totalMemory()/(1024*1024)+" MB");	
	}
	
	Object zoom = new Object();

	private static int DEFAULT_WIDTH = 480;
	private static int DEFAULT_HEIGHT = 800;
	
	/**
	 * Created with the default constructor, so it is bound to the looper of the thread that
	 * constructs the view; each message only triggers a repaint, and posted runnables run on that
	 * thread.
	 */
	private final Handler uiHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                postInvalidate();
        }
	};
	
	/**
	 * Minimal constructor: confirmed at once and set up with initMap's default layers.
	 */
	public MWMap(Context context){
		super(context);
		this.managerInit(context);
		isConfirm = true;
		mHandler = new keyHandler();
		this.context = context;		
		viewInfoPrint();
		initMap();
	}
	
	/**
	 * Ignored when rotation is off; an angle with the same whole-degree part as the current one is
	 * skipped, e.g. 10.9 against 10.2. Both mappings get the new angle.
	 */
	public void setAngle(float angle) {
		if(!this.rotateMode) {
			return;
		}
		if(this.runAngle) {
			return;
		}
		if(screenCoordUtil == null) {
			screenCoordUtil = new ScreenCoordUtil();
		}
		Math.abs(screenCoordUtil.getAngle() - angle);
		if((int)angle == (int)screenCoordUtil.getAngle()) {
			return;
		}
		this.runAngle = false;
		screenCoordUtil.setAngle(angle);
		if(zoomScu == null) {
			zoomScu = new ScreenCoordUtil();
		}
		zoomScu.setAngle(angle);
		this.postInvalidate();
	}
	
	public float getAngle() {
		if(screenCoordUtil == null) {
			screenCoordUtil = new ScreenCoordUtil();
		}
		return screenCoordUtil.getAngle();
	}
	
	/**
	 * Same as setAngle(float) but the repaint is optional.
	 */
	public void setAngle(float angle, boolean invalidate) {
		if(!this.rotateMode) {
			return;
		}
		if(this.runAngle) {
			return;
		}
		if(screenCoordUtil == null) {
			screenCoordUtil = new ScreenCoordUtil();
		}
		Math.abs(screenCoordUtil.getAngle() - angle);
		if((int)angle == (int)screenCoordUtil.getAngle()) {
			return;
		}
		this.runAngle = false;
		screenCoordUtil.setAngle(angle);
		if(zoomScu == null) {
			zoomScu = new ScreenCoordUtil();
		}
		zoomScu.setAngle(angle);
		if(invalidate) {
			this.postInvalidate();
		}
	}
	
	/**
	 * Angles 181 to 359 become -179 to -1, e.g. 270 gives 270 - 180 = 90, then 180 - 90 = 90, then
	 * -90; angles from 360 up lose 360. The 10 ms sleep paces RotationAnimation's steps, and
	 * zoomScu must exist.
	 */
	private void setAngle2(int angle) {
		//0~360 각도를 -180~180 범위로 변환
		if (angle > 180 && angle < 360) {
			angle -= 180;
			angle = (180 - angle);
			angle *= -1;
		}
		else if(angle >= 360) {
			angle -= 360;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
		screenCoordUtil.setAngle(angle);
    	zoomScu.setAngle(angle);
    	this.postInvalidate();
	}	
	
	/**
	 * Set by the service-name constructors and sent as pkName with tile-info requests.
	 */
	public static String currentPackageName = "";
	void getCurrentPackageInfo(){
		try{
			String pkName = this.context.getPackageName();
            int versionCode = this.context.getPackageManager().getPackageInfo(pkName, PackageManager.GET_ACTIVITIES).versionCode;
            String versionName = this.context.getPackageManager().getPackageInfo(pkName, PackageManager.GET_ACTIVITIES).versionName;
		}catch(PackageManager.NameNotFoundException e){
            DwLogger.i("");
        }
    }
	
	/**
	 * Set by the three-argument setIndoorMap and told when indoor tile setup is complete.
	 */
	private MapLoadEventListener mapLoadEventListener = null;

	IndoorMap indoorMap = null;
	/**
	 * In positioning mode the layers are rebuilt at once from the positioning manager. Otherwise
	 * the cached JSON for the current file language is returned straight away, possibly null,
	 * while a request for fresh settings runs in the background. Its reply rebuilds layers, scales
	 * and ratio and rewrites the cache; an empty reply deletes the cache and marks the map
	 * unconfirmed.
	 */
	public TileMapInfos readTileInfos() throws Exception{

		TileMapInfos tileInfo = null;
		if(ipMgr != null && ipMgr.isIndoorPositioningMode()) {
			this.isConfirm = true;
			this.tileLayer = null;
			this.tileLayers.clear();
			ipMgr.setTileMapInfos(ipMgr.getTileInfosJson());
			tileInfo = ipMgr.getTileMapInfos();
			if(tileInfo != null && tileInfo.getTileMapInfo().size() > 0) {
				this.isConfirm = true;
			}
			int i= 1;			
			for(TileMapInfo info : tileInfo.getTileMapInfo()) {
				Mbr mbr = info.getMbr();
				Envelope e = new Envelope(mbr.getMinx(), mbr.getMaxx(), mbr.getMiny(), mbr.getMaxy());
				Envelope limitEnvelope = new Envelope(  254440	,	3531240, 1232737, 4509537);
				List<LevelInfo> levelinfos = info.getLevelInfos();
				HashMap<Integer, Double> scale= new HashMap<Integer, Double>();
				for(LevelInfo level:levelinfos)	{
					scale.put(level.getLevelId()+1, level.getScale());
				}					
				
				TileLayer tileLayer = new TileLayer(info.getName(), limitEnvelope, info.getUrl(),info.getOriginX(),info.getOriginY(),scale, info.getImageSize());
				tileLayer.setLevelInfos(scale);	
				tileLayer.setId(i++);
				this.addTileLayer(tileLayer);					
			}				
			this.initMap();							
			// The level requested before the reload is applied again.
			if(tempLevel != -1) {
				this.setScaleLevel(tempLevel);
			}
			this.changeViewSize(this.getRect());
			DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
			if(metrics.densityDpi > 300) {
				this.setForceRatio(2);
			}
			return tileInfo;

		}
		tileInfo = (TileMapInfos)fileStorage.readJSON(FileStorage.TILE+"/tileInfos" + this.langMgr.getFileLang() + ".json", TileMapInfos.class);
		if(tileInfo != null && tileInfo.getTileMapInfo().size() > 0) {
			this.isConfirm = true;			
		}

		// Request shape: a header with format, key, service name and package name, and a body with
		// the language and a one-item name list containing normal.
		JSONObject param1 = new JSONObject();
		JSONObject param2 = new JSONObject();		
		param2.put("format", "JSON");		
		param2.put("key",  MWMap.key);
		param2.put("serviceName", "TILE_MAP_INFOS");		
		param2.put("pkName", MWMap.currentPackageName);
		JSONObject param3 = new JSONObject();
		param3.put("resLang", this.langMgr.getLanguage());
		JSONArray array = new JSONArray();
		array.put("normal");
		param3.put("tileMapInfoName", array);

		param1.put("header", param2);
		param1.put("body", param3);
		Log.i("LOG", "sender = "+param3.toString());
		this.getDownloadManager().getString(param1.toString(), 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(response != null) {
							GISProtocol gisPro = new GISProtocol();
							gisPro.setResponseJson(response);
							Object o = gisPro.getBody();
							if(o != null && o instanceof TileMapInfos) {
								
								List<TileMapInfo> infos = ((TileMapInfos) o).getTileMapInfo();
								if(infos == null || infos.size() == 0) {
									//인증 실패 : 저장된 타일 정보 삭제
									File f = new File(FileStorage.TILE+"/tileInfos" + langMgr.getFileLang() + ".json");
									if(f.exists()) {
										f.delete();
									}
									setNotConfirm();
									return;
								}
								isConfirm = true;
								int i= 1;
								for(TileMapInfo info : infos) {
									Mbr mbr = info.getMbr();
									Envelope e = new Envelope(mbr.getMinx(), mbr.getMaxx(), mbr.getMiny(), mbr.getMaxy());
									Envelope limitEnvelope = new Envelope(  254440	,	3531240, 1232737, 4509537);
									List<LevelInfo> levelinfos = info.getLevelInfos();
									HashMap<Integer, Double> scale= new HashMap<Integer, Double>();
									for(LevelInfo level:levelinfos)	{
										scale.put(level.getLevelId()+1, level.getScale());
									}									
									TileLayer tileLayer = new TileLayer(info.getName(), limitEnvelope, info.getUrl(),info.getOriginX(),info.getOriginY(),scale, info.getImageSize());
									tileLayer.setLevelInfos(scale);	
									tileLayer.setId(i++);
									addTileLayer(tileLayer);					
								}				
								initMap();							
								if(tempLevel != -1) {
									DwLogger.d("tempLevel : "+tempLevel);
									setScaleLevel(tempLevel);
								}
								changeViewSize(getRect());
								DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
								if(metrics.densityDpi > 300) {
									DwLogger.d("readTileInfos() > setForceRatio");
									setForceRatio(2);
								}
								try {								
									fileStorage.writeJSON(FileStorage.TILE+"/tileInfos" + langMgr.getFileLang() + ".json", o);
								} catch(Exception ex) {
									ex.printStackTrace();
								}
							} else {
								DwLogger.i("tile map info body is null ");
							}
						}							
                    }

				},
               new Response.ErrorListener(){
                   @Override
                   public void onErrorResponse(VolleyError error) {
                	   DwLogger.e("tile map info onResponse=" + error.toString() );
                   }
               });				
		// Returns the cached settings while the request is still running; addTileMap builds its
		// layers from this copy.
		return tileInfo;

	}
	
	public Scale getNowScale() {
		return this.nowScale;
	}
	
	public ScreenCoordUtil getZoomScu() {
		return this.zoomScu;
	}
	/**
	 * <p><b>지도의 중심점 가져오기</b></p>
	 * 
	 * @return 지도의 중심점
	 */
	public double[] getMapCenter() {
		// Needs nowEnv, which exists only after a setMapCenter or changeViewSize call.
		return new double[]{this.nowEnv.centre().getX(), this.nowEnv.centre().getY()};
	}
	
	/**
	 * <p><b>최대/최소 레벨에서의 확대 축소 바운스 적용 여부 반환</b></p>
	 * 
	 * @return true : 적용,  false : 미 적용
	 */
	public boolean isEndScaleBounce() {
		return this.isEndScaleBounce;
	}
	
	/**
	 * <p><b>최대/최소 레벨에서의 확대 축소 바운스 적용 여부 설정</b></p>
	 * 
	 * @param bundleVal true : 적용,  false : 미 적용
	 */
	public void setEndScaleBounce(boolean bundleVal) {
		// Read by zoom() when the highest or lowest level is reached.
		this.isEndScaleBounce = bundleVal;
	}
}
