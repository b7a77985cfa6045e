/*
 * Loads indoor points of interest per floor from a remote search service, caches them by a numeric
 * floor key, and draws their symbols and labels onto an Android Canvas with simple overlap
 * culling. setMap, or a draw call that finds no data, triggers getIndoorPOI, which sends a JSON
 * request whose reply arrives in onResponse. That method parses each feature into a POI, resolves
 * its symbol bitmap, sorts the floor's list and stores it in poifloors, swapping it into pois when
 * it matches the current floor. The two drawPoi variants walk pois front to back, so earlier
 * entries claim screen space first and later ones whose boxes hit an accepted box are skipped. The
 * boxes recorded while drawing are then used by intersects for hit tests, while nearest searches
 * the same list by coordinate distance.
 */
package com.dw.layer;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Envelope;
import com.dw.overlay.geo.Polygon;
import com.dw.projection.ScreenCoordUtil;
import com.dw.utils.mgr.DwLogger;
import com.dw.utils.mgr.LanguageManager;
import com.dw.view.MWMap;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as both the success and the error listener of the request made in getIndoorPOI.
 * Callers set a floor through setMap and call drawPoi from the map's draw pass. Data may also be
 * loaded directly through addPOI followed by addEnd.
 */
public class PointLayer implements Response.Listener, Response.ErrorListener{

	/**
	 * Drawn by drawPoi and searched by intersects and nearest. It is replaced by reference with an
	 * entry of poifloors, not copied, so a change to one shows in the other.
	 */
	Vector<POI> pois = new Vector<POI>(); //화면에 표시할 포인트 정보(리스트)
	/**
	 * Keyed by signed floor number. A floor string starting with b or B gives a negative key and
	 * any other first letter a positive one, so B2 maps to -2.0 and F3 to 3.0.
	 */
	HashMap<Float,Vector<POI>> poifloors = new HashMap<Float,Vector<POI>>();//전체 원천 포인트 정보
	MWMap map=null;
	String mapId="";
	/**
	 * Float.MIN_VALUE is the smallest positive float, not a negative one. It therefore differs
	 * from every whole floor number, and the first setMap call with a floor always counts as a
	 * change.
	 */
	float floor=Float.MIN_VALUE;
	
	//symbol리스트(한번 다운 받으면 리스트에 넣어서 이미지 중복 다운 피하게함)
	public HashMap<String,Bitmap> symbols = new HashMap<String,Bitmap>(); //심볼 이미지 리스트
	Paint textPaint= new Paint();
	/**
	 * White stroke paint drawn under textPaint with the same string, giving each label a 5 px
	 * outline. Its text bounds also size the label boxes used in overlap tests.
	 */
	Paint strokePaint = new Paint();
	Paint imgPaint= new Paint();
	Paint tempPaint = new Paint();
	Paint centerPaint = new Paint();
	
	/**
	 * Reused across draw calls and rebuilt at the start of each one. A POI is considered only if
	 * its map coordinate falls inside it.
	 */
	Envelope env = null;
	
	// 회전 정보
	private Matrix mMatrix = new Matrix();
	
	
	/**
	 * Scale applied to already accepted boxes before overlap tests. Only the offset drawPoi
	 * assigns it, 2.0 at levels 12 and 13 and 1.0 otherwise; the canvas-only drawPoi reads
	 * whatever value the last offset call left.
	 */
	double intersectRatio = 1.0d;
	/**
	 * Base sizes in pixels at a DPI ratio of 1. The constructor scales them once.
	 */
	int textSize = 40;
	int symbolSize = 45;

	// 심볼, 텍스트 회전 처리를 위한 매트릭스
	Matrix symMtx = new Matrix();
	Matrix txtMtx = new Matrix();

	/**
	 * Monitor taken by addPOI, addEnd, intersects and nearest.
	 */
	Object poiLock = new Object();
	
	
	/**
	 * Scales text and symbol sizes by the map's DPI ratio, truncating toward zero: a ratio of 1.5
	 * gives 60 px text and a 67 px symbol, not 67.5. The ratio is read only here.
	 */
	public PointLayer(MWMap map){
		this.map = map;
		textSize= (int) (textSize*this.map.getDpiRatio());
		symbolSize = (int) (symbolSize*this.map.getDpiRatio());
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);
		
		//temp paint
		tempPaint.setColor(Color.GREEN);
		centerPaint.setColor(Color.RED);
		
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(textSize);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(5);
		
		imgPaint.setAntiAlias(true);
	}
	
	/**
	 * Returns the live list, not a copy, which onResponse or setMap may later replace.
	 */
	public Vector<POI> getNowFloorPOI()
	{
		return pois;
	}
	
	public HashMap<Float,Vector<POI>> getAllPOI()
	{
		return poifloors;
	}
	
	/**
	 * Empties the live list and the cache in place. Because pois is often the same object as a
	 * cache entry, clearing either can empty the other.
	 */
	public void clear()
	{
		pois.clear();
		poifloors.clear();
	}
	
	/**
	 * In indoor vector mode only the id and floor are recorded and nothing is loaded. Otherwise
	 * nothing happens when both are unchanged. A new map id empties the cache first; then a cached
	 * floor is swapped in at once, and an uncached one is requested while pois keeps the previous
	 * list until the reply arrives. For example, moving from floor 1 to -1 of the same map reuses
	 * the -1 list if it was loaded before.
	 */
	public void setMap(String mapId, float floor){
		if(mapId==null) return;
		if(map.isIndoorVectorMode())
		{
			this.mapId=mapId;
			this.floor=floor;
			return;
		}
		if(!this.mapId.equals(mapId) || this.floor!=floor ){
			if(!mapId.equals(this.mapId)){
				poifloors.clear();
			}
			if(poifloors.containsKey(floor)){
				this.pois=poifloors.get(floor);
			}
			else{
				getIndoorPOI(mapId, floor);
			}
			this.mapId=mapId;
			this.floor= floor;
		}
	}
	
	/**
	 * Draws the current floor with no offset. Unlike the offset variant, it shapes the view box
	 * from the view's own width and height rather than from device orientation. It applies no
	 * map-rotation matrix to symbols and never changes intersectRatio or the text size.
	 */
	public void drawPoi(Canvas c)
	{
		// mapMode 3: 받아둔 층별 POI 사용, 그 외: 현재 층 POI가 없으면 요청
		if(map.mapMode == 3)
		{
			// In this mode nothing is requested. The floor's entry may be absent, leaving pois
			// null, which the check before the loop handles.
			if(poifloors.size() <=0) 
				return;
			
			pois= poifloors.get(floor);
		}
		else if(pois.size() == 0 || poifloors.get(floor)==null || poifloors.get(floor).size() == 0)
		{
			// An empty list or a missing or empty floor entry means the data is not ready, so a
			// request is sent and nothing is drawn. This repeats on each call until the reply
			// fills the floor.
			getIndoorPOI(mapId, floor);
			return;
		}
		
		// Boxes of symbols and labels already placed in this pass, in screen pixels. Later POIs
		// are tested against them, so earlier list entries win.
		Vector<Envelope> acceptedEnvelopes = new Vector<Envelope>();
		
		// 화면에 뿌릴 POI(관심시설) 리스트
		if(env==null ){
			env = new Envelope();
		}
		
		double tminx=0, tminy=0, tmaxx=0, tmaxy=0;

		//현재 BoundingBox 확인 및 여분 설정 
		Envelope nenv = map.getNowMBR();
		
		//지도 height값이 width값보다 큼 -> 세로 모드
		if(nenv.getHeight() >nenv.getWidth())
		{
			tminx = nenv.getMinX();
		   	tminy = nenv.getMinY();
		   	tmaxx = nenv.getMaxX();
		   	tmaxy  = nenv.getMaxY();
		   	double x = tminx + (tmaxx - tminx)/2;
		   	// Widens the box into a square whose side equals the view height, centred on the
		   	// view's horizontal centre: x 0 to 100 and y 0 to 300 becomes x -100 to 200.
		   	env.init(x-nenv.getHeight()/2, x+nenv.getHeight()/2, tminy, tmaxy);
		}
		//지도 width값이 height값보다 큼  -> 가로 모드
		else
		{
			tminx = nenv.getMinX();
		   	tminy = nenv.getMinY();
		   	tmaxx = nenv.getMaxX();
		   	tmaxy  = nenv.getMaxY();
		   	
		   	double y = tminy + (tmaxy - tminy)/2;
		   	// The mirror case: a square whose side equals the view width, centred vertically.
		   	env.init(tminx,tmaxx, y-nenv.getWidth()/2, y+nenv.getWidth()/2);
		}
		
		// 심볼 그리는 위치 설정을 위한 변수
		ScreenCoordUtil scrUtil = map.getScreenCoordUtil();
		Coordinate coord = new Coordinate();
		
		if(pois!=null && pois.size()>0){

			for(int i = 0; i < pois.size(); i++)
			{
				   final POI poi = pois.get(i);
				   
				   // 각 포인트 화면 그리기 설정 초기화
				   poi.isDrawedSymbol = false;
				   poi.isDrawedText = false;
				   
				   // 각 포인트와 사용자 뷰 영역과의 intersect 
				   if(env.intersects(poi.coord)){
					   // 각 포인트를 화면 좌표로 변경 
					   coord.setX(poi.coord.getX());
 					   coord.setY(poi.coord.getY());
 					   // The rectangles below are built from coord after this call, so the call
 					   // must leave the screen position in coord.
 					   scrUtil.getMapToScr(coord, true);
					   
 					   if(poi.isvisible(map.getNowLevel())){
						   //초기 심볼/텍스트 그릴 수 있는 Flag 설정
						   poi.isDrawSymbol = false;
						   poi.isDrawText = false;
						   
						   boolean isRotatePOI = false; 	 //심볼 회전 체크 flag
						   boolean isRotateName = false; 	 //텍스트 회전 체크 flag
							
						   //회전정보가 있는 POI의 경우 isRotatePOI flag = true 처리
						   if(poi.dp_angle != 0)
						   {
							   isRotatePOI = true;
						   }
						   
						   /////////////////////////////  그리기 할 POI 이미지 설정 //////////////////////// 						   
						   Bitmap icon = null;
						   String name = "";
						   
						   // A POI gets a symbol only once its bitmap is loaded. One whose
						   // download is still pending is drawn as a label only until a later
						   // pass.
						   if(poi.img != null)
						   {
							   poi.isDrawSymbol = true;
							   icon = poi.img;
						   }
						   
						   // Directory Name에 대한 명칭 설정
						   if(poi.name_dp_1 != null && poi.name_dp_1.length() >0)
						   {
							   poi.isDrawText = true;
							   name = poi.name_dp_1;
						   }
						   
						   // 엘리베이터, 계단, 에스컬레이터는 회전 처리
						   // Directory 없이 txtInfo만 있는 POI코드 - 450201
						   if(poi.dp_code.equals("450202") || poi.dp_code.equals("450203") || poi.dp_code.equals("133125"))
						   {
							   if(poi.name_dp != null && poi.name_dp.length() >0)
							   {
								   poi.isDrawText = true;
								   name = poi.name_dp;
								   isRotatePOI = true;
								   isRotateName = true;
							   }
						   }
						   else if(poi.dp_code.equals("450201") )
						   {
							   if(poi.name_dp != null && poi.name_dp.length() >0)
							   {
								   poi.isDrawText = true;
								   name = poi.name_dp;
								   isRotatePOI = true;
								   isRotateName = true;
							   }
						   }
						   
						   //문자열의 len()이 0인 POI는 표시하지 않는다.
						   if(name.trim().length()==0) poi.isDrawText = false;
						   
						   Envelope sEnv = new Envelope();
						   Envelope tempMon = new Envelope();
						   
						   boolean isIntersect = false;
						   
						   // 심볼/텍스트 rect 값을 담을 holder
						   RectF symbolRect = new RectF();
						   RectF textRect = new RectF();
						   
						   int symH = 0;
						   
						   // draw symbol check - drawedSymbol
						   if(poi.isDrawSymbol == true)
						   {
							   // For this ncode the symbol keeps the bitmap's own pixel size
							   // instead of the symbolSize square.
							   if("133125".equals(poi.ncode))
							   {
								   int width = icon.getWidth();
								   int height = icon.getHeight();
								   
								   symbolRect.left = ((int)coord.getX()) - width/2;
								   symbolRect.top = ((int)coord.getY()) - height/2;
								   
								   symbolRect.right = symbolRect.left + width;
								   symbolRect.bottom = symbolRect.top + height;
								   symH = height;
							   }
							   else
							   {
								   // Square centred on the point. With a 90 px symbol and a point
								   // at y 500, it spans 455 to 545.
								   int width = symbolSize;
								   int height = symbolSize;
								   
								   symbolRect.left = ((int)coord.getX()) - width/2;
								   symbolRect.top = ((int)coord.getY()) - height/2;
								   
								   symbolRect.right = symbolRect.left + width;
								   symbolRect.bottom = symbolRect.top + height;
								   symH = height;
							   }
						   }
						   
						   // draw text check(for draw text rect) - drawedText
						   if(poi.isDrawText == true)
						   {
							   Rect txtRect = new Rect();
							   // Measured with strokePaint, whose text size matches textPaint, so
							   // the box fits the drawn label.
							   strokePaint.getTextBounds(name, 0, name.length(), txtRect);

							   textRect.left = (float) coord.getX() - (txtRect.width()/2f);
							   textRect.right = textRect.left + txtRect.width();
							   
							   // A rotated name is centred on the point, over the symbol. An
							   // unrotated name hangs below the symbol with its top at the
							   // symbol's bottom edge: a point at y 500 with a 90 px symbol puts
							   // the top at 545. Without a symbol, the label is centred on the
							   // point.
							   if(poi.isDrawSymbol)
							   {
								   if(isRotateName)
								   {
									   textRect.top = (float) coord.getY() - (txtRect.height()/2f);
									   textRect.bottom = textRect.top + txtRect.height();
								   }
								   else
								   {
									   textRect.top = ((float) coord.getY()) + (symH/2f);
									   textRect.bottom = textRect.top + txtRect.height();
								   }
							   }
							   else
							   {
								   textRect.top = ((int) coord.getY()) - (txtRect.height()/2f);
								   textRect.bottom = textRect.top + txtRect.height();
							   }
						   }
						   
						   /**************************************************************************
						    *  sEnv값과 tempMon 값을 이용한 Overlap 비교
						    *   - 각 지점별 BoundingBox 값에 expand 값주어 커진 상태에서 비교한다.
						    **************************************************************************/
						   if(poi.isDrawText == true || poi.isDrawSymbol==true)
						   {
							   for(int k = 0; k < acceptedEnvelopes.size(); k++)
							   {
								   
								   final Envelope nowEnv = acceptedEnvelopes.get(k);
								   
								   // 각 BoundingBox를 intersectRatio 배로 키운다.
								   tempMon.init(nowEnv);
								   tempMon.expandBy(nowEnv.getWidth()*intersectRatio - nowEnv.getWidth(), nowEnv.getHeight()*intersectRatio - nowEnv.getHeight());
								   
								   // 회전 정보가 있는 POI는 충돌 체크하지 않는다.
								   if(poi.dp_angle != 0)
								   {
									   break;
								   }
								   
								   // 그리기를 해야할 심볼 환경 설정
								   sEnv.init(symbolRect.left, symbolRect.right, symbolRect.bottom, symbolRect.top);
								   
								   // The symbol is tested before the label, and a hit on either
								   // clears both flags, so a POI shows whole or not at all.
								   if(tempMon.intersects(sEnv) && poi.isDrawSymbol)
								   {
									   poi.isDrawSymbol = false;
									   poi.isDrawText = false;
									   isIntersect = true;
									   break;
								   }
								   else
								   {
									   // 현재 심볼 그리기 예정 + 사용자에 의해 텍스트가 그려질 예정인 영역 사이의 overlap 체크
									   sEnv.init(textRect.left, textRect.right, textRect.bottom, textRect.top);
									   
									   if(tempMon.intersects(sEnv) && poi.isDrawText)
									   {
										   poi.isDrawText = false;
										   poi.isDrawSymbol = false;
										   isIntersect = true;
										   break;
									   }
								   }
							   }
						   }
						   			
							/**************************************************************************
							 * 회전이 아닐 경우(정상적 Drawing)
							 ***************************************************************************/
							imgPaint.setAlpha(255);
							strokePaint.setAlpha(255);
							textPaint.setAlpha(255);
							// Only unrotated POIs that passed the test are recorded, both as
							// blockers for the rest of this pass and in symbolEnv and txtEnv for
							// intersects. Rotated POIs leave those boxes as they were.
							if(!isRotatePOI)
							{
								if(!isIntersect)
								{
									imgPaint.setAlpha(255);
									
									strokePaint.setAlpha(255);
									textPaint.setAlpha(255);
									
									if(poi.isDrawSymbol == true)
									{
										float px = symbolRect.centerX();
										float py = symbolRect.centerY();

										float sx = symbolRect.width();
										float sy = symbolRect.height();
										
										// Rebuilt from the rectangle's centre and size, which
										// gives the same edges as the rectangle.
										poi.symbolEnv.init(px - sx/2.0, px + sx/2.0, py - sy/2.0, py + sy/2.0);
										acceptedEnvelopes.add(poi.symbolEnv);
									}
									
									if(poi.isDrawText == true)
									{
										float px = textRect.centerX();
										float py = textRect.centerY();

										float sx = textRect.width();
										float sy = textRect.height();
										
										poi.txtEnv.init(px - sx/2.0, px + sx/2.0, py - sy/2.0, py + sy/2.0);
										acceptedEnvelopes.add(poi.txtEnv);
									}
								}
								else
								{
									imgPaint.setAlpha(50);
									strokePaint.setAlpha(50);
									textPaint.setAlpha(50);
									// Both flags are cleared, so intersects will not hit this POI
									// until a later pass draws it.
									poi.isDrawSymbol = false;
									poi.isDrawText = false;
								}
							}
							
							
							
							// 심볼 그리기
							if(poi.isDrawSymbol && !isIntersect)
							{
								// The source rectangle covers the whole bitmap, so the bitmap is
								// scaled to fill symbolRect.
								Rect dst = new Rect();;
								dst.right = icon.getWidth();
								dst.bottom = icon.getHeight();
								
								c.drawBitmap(icon, dst, symbolRect, imgPaint);
								
								poi.isDrawedSymbol = true;
							}
							

							
							//텍스트 그리기 
							if(poi.isDrawText && !isIntersect)
							{
								if(poi.dp_angle != 0)
								{
									// The rotation is the POI angle plus the map angle about the
									// label centre. save and restore confine it to this label.
									c.save();
									
									mMatrix.reset();
									mMatrix.setRotate(poi.dp_angle + scrUtil.getAngle(), (textRect.left + textRect.right)/2f, (textRect.top + textRect.bottom)/2f);
									c.concat(mMatrix);
								}
								
								// The white outline is drawn first and the black fill on top. y is
								// the baseline, taken as the box bottom.
								c.drawText(name, textRect.left, textRect.bottom, strokePaint);
								c.drawText(name, textRect.left, textRect.bottom, textPaint);
								poi.isDrawedText = true;
								
								if(poi.dp_angle != 0)
								{
									c.restore();
								}
							}
					   }
				   }
			}
		}
	}
	
	
	/**
	 * 지점명 정보 뿌리기(GL)
	 * @param c
	 * @param offX
	 * @param offY
	 */
	public void drawPoi(Canvas c, int offX, int offY){
		// mapMode 3: 받아둔 층별 POI 사용, 그 외: 현재 층 POI가 없으면 요청
		if(map.mapMode == 3)
		{
			// Unlike the canvas-only variant, mode 3 reads the floor from map.getFloor(), and the
			// other modes request data only when pois is empty.
			if(poifloors.size() <=0) return;
			pois= poifloors.get(map.getFloor());
		}
		else if(pois.size() ==0)
		{
			getIndoorPOI(mapId, floor);
			return;
		}
		
		// 현재 인접 줌 개수 설정
		if(map.getNowLevel()==12) intersectRatio = 2.0d;
		else if(map.getNowLevel()==13) intersectRatio = 2.0d;
		else intersectRatio = 1.0d;
		
		Vector<Envelope> acceptedEnvelopes = new Vector<Envelope>();

		if(env==null ){
			env = new Envelope();
		}

		/////////////////// 화면에 뿌릴 POI 필터링 ////////////////////////////
		
		//현재 BoundingBox 확인 및 여분 설정
		Envelope nenv = map.getNowMBR();
		
		env.init(nenv);
		env.expandBy(nenv.getWidth(), nenv.getHeight());

		double tminx=0, tminy=0, tmaxx=0, tmaxy=0;
		double x=0,y=0;
		
		// The box shape follows device orientation. Portrait always squares it on the view height.
		// Landscape picks between height and width as the canvas-only variant does, and any other
		// orientation falls back to the portrait rule.
		Configuration cFig = map.getResources().getConfiguration();

		/////////////////// 가로/세로 모드에 따른 BoundingBox 설정
		if( cFig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			tminx = nenv.getMinX();
		   	tminy = nenv.getMinY();
		   	tmaxx = nenv.getMaxX();
		   	tmaxy  = nenv.getMaxY();
		   	
		   	
		   	x = tminx + (tmaxx - tminx)/2;
		   	
		   	env.init(x-nenv.getHeight()/2, x+nenv.getHeight()/2, tminy, tmaxy);
		   	
		}
		else if(cFig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(nenv.getHeight() >nenv.getWidth())
			{
				tminx = nenv.getMinX();
			   	tminy = nenv.getMinY();
			   	tmaxx = nenv.getMaxX();
			   	tmaxy  = nenv.getMaxY();
			   	
			   	x = tminx + (tmaxx - tminx)/2;
			   	
			   	env.init(x-nenv.getHeight()/2, x+nenv.getHeight()/2, tminy, tmaxy);
			}
			else
			{
				tminx = nenv.getMinX();
			   	tminy = nenv.getMinY();
			   	tmaxx = nenv.getMaxX();
			   	tmaxy  = nenv.getMaxY();
			   	
			   	y = tminy + (tmaxy - tminy)/2;
			   	env.init(tminx,tmaxx, y-nenv.getWidth()/2, y+nenv.getWidth()/2);
			}
		}
		else
		{
		tminx = nenv.getMinX();
	   	tminy = nenv.getMinY();
	   	tmaxx = nenv.getMaxX();
	   	tmaxy  = nenv.getMaxY();
	   	x = tminx + (tmaxx - tminx)/2;
	   	env.init(x-nenv.getHeight()/2, x+nenv.getHeight()/2, tminy, tmaxy);
		}

		// 회전 매트릭스가 적용된 심볼/텍스트 rect - 충돌 체크 용
		RectF mappedSymbolRect = new RectF();
		RectF mappedTextRect = new RectF();
		
		// 심볼 그리는 위치 설정을 위한 변수
		ScreenCoordUtil scrUtil = map.getScreenCoordUtil();
		Coordinate coord = new Coordinate();
		
		if(pois!=null && pois.size()>0){
			
			for(int i = 0; i < pois.size(); i++)
			{
				   final POI poi = pois.get(i);
				   
				   // 각 포인트 화면 그리기 설정 초기화
				   poi.isDrawedSymbol = false;
				   poi.isDrawedText = false;
				   
				   // 각 포인트와 사용자 뷰 영역과의 intersect
				   if(env.intersects(poi.coord))
				   {
					   // 각 포인트를 화면 좌표로 변경 
					   coord.setX(poi.coord.getX());
					   coord.setY(poi.coord.getY());
					   Coordinate scrCoord = scrUtil.getMapToScr(coord, false);
					   scrCoord.setX(scrCoord.getX()+offX);
					   scrCoord.setY(scrCoord.getY()+offY);
					   
					   // This ncode gets labels 1.2 times the base size, so 60 px becomes 72.
					   // Every other POI resets both paints to the base size so the larger size
					   // does not carry over. Both paints change together so the measured bounds
					   // match the drawn text.
					   if(poi.ncode.equals("450405"))
					   {
						   textPaint.setTextSize((float) (textSize * 1.2));
						   strokePaint.setTextSize((float) (textSize * 1.2));
					   }
					   else
					   {
						   textPaint.setTextSize(textSize);
						   strokePaint.setTextSize(textSize);
					   }
 					  
					   if(poi.isvisible(map.getNowLevel()))
					   {
						   poi.isDrawSymbol = false;
						   poi.isDrawText = false;
						   
						   boolean isRotate = false;
						   boolean isRotateName = false; 	 //텍스트 회전 체크 flag
						   
						   if(poi.dp_angle != 0)
						   {
							   isRotate = true;
						   }
						   
						   /////////////////////////////  그리기 할 POI 이미지 설정 //////////////////////// 
						   Bitmap icon = null;
						   String name = "";
						   
						   //아이콘 설정 - isDrawImage
						   if(poi.img != null)
						   {
							   poi.isDrawSymbol = true;
							   icon = poi.img;
						   }
						   
						   // 텍스트 그리기 설정 - isDrawText
						   // Directory name에 대한 명칭 설정
						   if(poi.name_dp_1 != null && poi.name_dp_1.length() >0)
						   {
							   poi.isDrawText = true;
							   name = poi.name_dp_1;
						   }
						   
						   // 엘리베이터, 계단, 에스컬레이터 등은 회전 처리
						   if(poi.dp_code.equals("450201") || poi.dp_code.equals("450202") || poi.dp_code.equals("450203"))
						   {
							   if(poi.name_dp != null && poi.name_dp.length() >0)
							   {
								   poi.isDrawText = true;
								   name = poi.name_dp;
								   isRotate = true;
								   isRotateName = true;
							   }
						   }
						   
						   //문자열의 len()이 0인 POI는 표시하지 않는다.
						   if(name.trim().length()==0) poi.isDrawText = false;
						   
						   Envelope sEnv = new Envelope();
						   Envelope tempMon = new Envelope();
						   
						   boolean isIntersect = false;
						   
						   // 심볼/텍스트 rect 값을 담을 holder - symbol, text checking 용
						   RectF symbolRect = new RectF();
						   RectF textRect = new RectF();
						   
						   int symH = 0;
						   
						   // draw symbol check - drawedSymbol - 초기 각 심볼이 그려지는 예정 rect 값(이미지 좌상 좌표 ~ 이미지 너비로 생성한다. 회전 처리 하지 않음)
						   if(poi.isDrawSymbol == true)
						   {
							   // Always a symbolSize square centred on the point, unlike the
							   // native-size case in the other variant.
							   int width = symbolSize;
							   int height = symbolSize;
							   
							   symbolRect.left = ((int)coord.getX()) - width/2;
							   symbolRect.top = ((int)coord.getY()) - height/2;
							   
							   symbolRect.right = symbolRect.left + width;
							   symbolRect.bottom = symbolRect.top + height;
							   symH = height;
							   
							   symMtx.reset();
							   // Rotates by the negative map angle about the symbol centre. The
							   // matrix is applied to the canvas only when that angle is nonzero.
							   symMtx.setRotate(-scrUtil.getAngle(), (symbolRect.left + symbolRect.right)/2, (symbolRect.top + symbolRect.bottom)/2);
						   }
						   
						   
						   // draw text check(for draw text rect) - drawedText - 초기 각 텍스트가 그려지는 예정 rect 값(텍스트 좌상 좌표 ~ 이미지 너비로 생성한다. 회전 처리 하지 않음)
						   //	심볼 그려지는 rect를 기준으로 텍스트 x,y값 세팅
						   
						   if(poi.isDrawText == true)
						   {
							   Rect txtRect = new Rect();
							   strokePaint.getTextBounds(name, 0, name.length(), txtRect);
							   
							   /* x - 텍스트 중심좌표로 세팅한다.
							    * y - 텍스트 좌상좌표에서 텍스트 rect의 정보를 고려하여 bottom값으로 변경 
							    */
							   textRect.left = (float) coord.getX() - (txtRect.width()/2f);
							   textRect.right = textRect.left + txtRect.width();
							   
							   if(poi.isDrawSymbol)
							   {
								   if(isRotateName)
								   {
									   textRect.top = (float) coord.getY() - (txtRect.height()/2f);
									   textRect.bottom = textRect.top + txtRect.height();
								   }
								   else
								   {
									   textRect.top = ((float) coord.getY()) + (symH/2f);
									   textRect.bottom = textRect.top + txtRect.height();
								   }
								   
							   }
							   // 텍스트가 symbol 없고 1개로 표시될 경우
							   else
							   {
								   textRect.top = ((int) coord.getY()) - (txtRect.height()/2f);
								   textRect.bottom = textRect.top + txtRect.height();
							   }
							   
							   // txtMtx is reset only for POIs with a label. A matrix left from
							   // another POI is never read, because mappedTextRect and the canvas
							   // concat are used only when isDrawText is set.
							   txtMtx.reset();
							   // 산출된 txtRect 에 최상위 rotate & 하위 심볼 rotate 처리
							   if(poi.dp_angle != 0)
							   {
								   // For a rotated POI, the combined angle decides a half-turn.
								   // Map angle 30 plus dp_angle 100 gives 130, which lies inside
								   // 90 to 270, so the label turns by 100 + 180 = 280 degrees.
								   // With dp_angle 30 the sum is 60 and the label turns by 30. The
								   // rotation itself uses only dp_angle plus that half-turn.
								   float angle = (scrUtil.getAngle() % 360) + poi.dp_angle;
								   
								   if(angle < 0)
								   {
									   angle = 360- angle;
								   }
								   
								   if(angle >= 360)
								   {
									   angle = angle % 360;
								   }
								   
								   float intAngle = 0.0f;
								   
								   if(angle > 90 && angle < 270)
								   {
									   intAngle = 180f;
								   }
								   
								   txtMtx.setRotate(poi.dp_angle + intAngle, (textRect.left + textRect.right)/2, (textRect.top + textRect.bottom)/2);
							   }
							   else
							   {
								   // An unrotated label turns by the negative map angle. It pivots
								   // on the symbol centre when there is a symbol, so label and
								   // symbol turn as one unit, and on its own centre otherwise.
								   if(scrUtil.getAngle() != 0)
								   {
									   float mx = (textRect.left + textRect.right)/2;
									   float my = (textRect.top + textRect.bottom)/2;
									   
									   if(poi.isDrawSymbol)
									   {
										   mx = (symbolRect.left + symbolRect.right)/2;
										   my = (symbolRect.top + symbolRect.bottom)/2;
									   }
									   
									   txtMtx.setRotate(-scrUtil.getAngle(), mx, my);
								   }
							   }
						   }
						   

						   
						   /**************************************************************************
						    *  sEnv값과 tempMon 값을 이용한 Overlap 비교
						    *   - 각 지점별 BoundingBox 값에 expand 값주어 커진 상태에서 비교한다.
						    **************************************************************************/
						   symMtx.mapRect(mappedSymbolRect, symbolRect);
						   txtMtx.mapRect(mappedTextRect, textRect);
						   if(poi.isDrawText == true || poi.isDrawSymbol == true)
						   {
							   // 저장되어있는 각 지점 BoundingBox가 필요
							   for(int k = 0; k < acceptedEnvelopes.size(); k++)
							   {
								   final Envelope nowEnv = acceptedEnvelopes.get(k);
								   
								   // 각 BoundingBox를 intersectRatio 배로 키운다.
								   tempMon.init(nowEnv);
								   tempMon.expandBy(nowEnv.getWidth()*intersectRatio - nowEnv.getWidth(), nowEnv.getHeight()*intersectRatio - nowEnv.getHeight());
								   
								   // 회전 정보가 있는 POI는 충돌 체크하지 않는다.
								   if(poi.dp_angle != 0)
								   {
									   break;
								   }
								   
								   // 회전 상태가 반영된 심볼 영역 설정
								   sEnv.init(mappedSymbolRect.left, mappedSymbolRect.right, mappedSymbolRect.bottom, mappedSymbolRect.top);
								   
								   if(poi.isDrawSymbol && tempMon.intersects(sEnv))
								   {
									   poi.isDrawSymbol = false;
									   poi.isDrawText = false;
									   isIntersect = true;
									   break;
								   }
								   else
								   {
									   // 현재 심볼 그리기 예정 + 사용자에 의해 텍스트가 그려질 예정인 영역 사이의 overlap 체크
									   sEnv.init(mappedTextRect.left, mappedTextRect.right, mappedTextRect.bottom, mappedTextRect.top);
									   
									   if(poi.isDrawText && tempMon.intersects(sEnv))
									   {
										   poi.isDrawText = false;
										   poi.isDrawSymbol = false;
										   
										   isIntersect = true;
										   break;
									   }
								   }
							   }
						   }
						   		
						   
						   
						   /**************************************************************************
							 * 회전이 아닐 경우(정상적 Drawing)
							 ***************************************************************************/
							imgPaint.setAlpha(255);
							strokePaint.setAlpha(255);
							textPaint.setAlpha(255);
							if(!isRotate)
							{
								// 현재 POI가 Rect에 따른 심볼 및 텍스트 표시 충돌이 없을경우 정상 처리
								if(!isIntersect)
								{
									imgPaint.setAlpha(255);
									strokePaint.setAlpha(255);
									textPaint.setAlpha(255);
									
									// 좌측 상단 좌표 등록
									if(poi.isDrawSymbol == true)
									{
										float px = mappedSymbolRect.centerX();
										float py = mappedSymbolRect.centerY();

										float sx = mappedSymbolRect.width();
										float sy = mappedSymbolRect.height();
										
										// The boxes accepted here are the rotated bounds, matching
										// what the test above compared.
										poi.symbolEnv.init(mappedSymbolRect.left, mappedSymbolRect.right, mappedSymbolRect.bottom, mappedSymbolRect.top);
										
										// At level 16 nothing is registered, so no POI can hide
										// another and every visible POI with a symbol or label is
										// drawn.
										if(map.getNowLevel()!= 16)
											acceptedEnvelopes.add(poi.symbolEnv);
									}
									
									if(poi.isDrawText == true)
									{
										poi.txtEnv.init(mappedTextRect.left, mappedTextRect.right, mappedTextRect.top, mappedTextRect.bottom);
										if(map.getNowLevel()!= 16)
											acceptedEnvelopes.add(poi.txtEnv);
									}
								}
								else
								{
									imgPaint.setAlpha(50);
									strokePaint.setAlpha(50);
									textPaint.setAlpha(50);
									poi.isDrawSymbol = false;
									poi.isDrawText = false;
								}
							}
							
							// 심볼 그리기
							if(poi.isDrawSymbol && !isIntersect)
							{
								
								// save and restore keep the counter-rotation to this one symbol.
								c.save();
								
								if(scrUtil.getAngle() != 0)
								{
									c.concat(symMtx);
								}
								
								Rect dst = new Rect();
								dst.right = icon.getWidth();
								dst.bottom = icon.getHeight();
								
								c.drawBitmap(icon, dst, symbolRect, imgPaint);
								
								poi.isDrawedSymbol = true;
								
								c.restore();
							}
							

							
							//텍스트 그리기 
							if(poi.isDrawText && !isIntersect)
							{
								//회전 처리
								c.save();
								
								// 각 심볼이 회전처리 된 객체이거나 지도 자체가 회전된 경우 실시
								if(poi.dp_angle != 0 || scrUtil.getAngle() != 0)
								{
									// txtMtx holds either the dp_angle turn or the map
									// counter-turn, chosen above.
									c.concat(txtMtx);
								}
								
								c.drawText(name, textRect.left, textRect.bottom, strokePaint);
								c.drawText(name, textRect.left, textRect.bottom, textPaint);
								poi.isDrawedText = true;
								
								c.restore();
								
							}
							
						}
				   }
			}
		}
	}
	
	/**
	 * Files a POI under its floor key, creating the floor list on first use. It sets drawPriority
	 * to 1 for the two listed codes, 2 for unrotated POIs and 3 for rotated ones. The list is not
	 * sorted here, so addEnd must run after a batch. A floor string that is empty, or whose tail
	 * is not a number, throws out of this method before the POI is stored.
	 */
	public void addPOI(POI poi)
	{
		
		synchronized (poiLock) {

			String fs = poi.floor.substring(0,1);
			String akeyString = poi.floor.substring(1,poi.floor.length());
			float akey = 0.0f;
			if(fs.equals("b") || fs.equals("B"))
				akey = Float.parseFloat(akeyString) * -1.0f;
			else
				akey = Float.parseFloat(akeyString);
			
			//먼저 해당 맵의 층이 해시맵에  있는지 검사한다.
			if(!poifloors.containsKey(akey)){
				//없으면 생성해 준다.
				Vector<POI> po = new Vector<POI>();
				po.add(poi);
				
				//새로 만든 포지션
				poifloors.put(akey, po);
			}
			else{
				poifloors.get(akey).add(poi);
			}
			
			
			if(poi.dp_code.equals("450100") || poi.dp_code.equals("450405"))
			{
				poi.drawPriority = 1;
			}
			else if(poi.dp_angle == 0)
			{
				poi.drawPriority = 2;
			}
			else
			{
				poi.drawPriority = 3;
			}
		}
	}
	
	/**
	 * Sorts each floor list in place into the reverse of POI's natural order. drawPoi walks lists
	 * front to back, so the first entries after sorting claim screen space first.
	 */
	public void addEnd()
	{
		synchronized (poiLock) {
			Iterator<Float> iter = poifloors.keySet().iterator();
			
			while(iter.hasNext())
			{
				float key = iter.next();
				Vector<POI> poifloorlist = poifloors.get(key);

				synchronized (poifloors) {
					Collections.sort(poifloorlist, Collections.reverseOrder());
				}
			}
		}
	}
	
	/**
	 * Builds the floor code from the number. Whole floors drop the decimal and fractional ones
	 * keep it, and the sign becomes the prefix: 2.0 gives F2, -1.0 gives B1 and 1.5 gives F1.5. 0
	 * gets the B prefix, because only values above zero take F.
	 */
	public void getIndoorPOI(String mapId, float floor){
		
		String afloor="";
		float tt = 0;
		tt=floor-(int)floor;
		if(tt!=0)
			afloor+=Math.abs(floor);
		else
			afloor+=(int)Math.abs(floor);
	
		try {
			if(floor>0)
				afloor="F"+afloor;
			else
				afloor="B"+afloor;
			String requstUrl="";
			// The request is a JSON object with a header and a body. The body asks for one content
			// by CONTENT_ID and floor, with the reply language taken from LanguageManager.
			JSONObject request = new JSONObject();
			JSONObject header = new JSONObject();
			header.put("format", "JSON");
			header.put("key", MWMap.key);
			header.put("serviceName", "EXTENSION_SEARCH");
			
			JSONObject body = new JSONObject();
			body.put("contentName", "indoor_annotation");
			JSONObject conditions = new JSONObject();
			JSONArray condition = new JSONArray();
			JSONObject field_id = new JSONObject();
			field_id.put("name", "CONTENT_ID");
			field_id.put("value", mapId);
			JSONObject field_floor = new JSONObject();
			field_floor.put("name", "floor");
			field_floor.put("value", afloor);
			
			condition.put(field_id);
			condition.put(field_floor);
			
			conditions.put("field", condition);
			body.put("conditions", conditions);
			//요청 frontPoi 언어 설정
			body.put("resLang", LanguageManager.getInstance(map.getContext()).getLanguage());
			
			request.put("header", header);
			request.put("body", body);
			
			// 서비스 키가 로그에 남지 않도록 body만 기록
			DwLogger.i("url = "+body.toString());
			
			// The whole JSON text is URL-encoded as UTF-8 and passed to the download manager, with
			// this object as both listeners. The reply therefore lands in onResponse or
			// onErrorResponse.
			requstUrl=URLEncoder.encode(request.toString(), "UTF-8");
			map.getDownloadManager().getURL(requstUrl, this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DwLogger.i(error);
	}

	@Override
	public void onResponse(Object response) {
		if(response instanceof JSONObject){
			JSONObject reult = (JSONObject) response;
			try {
				// Float.MAX_VALUE marks the key as unset. The key is taken from the first
				// feature's floor field only, so features of other floors in the same reply are
				// filed with it. An empty features array leaves the key unset and stores an empty
				// list under Float.MAX_VALUE.
				float key=Float.MAX_VALUE;
				Vector<POI> po = new Vector<POI>();
				
				JSONObject body = reult.getJSONObject("body");
				JSONObject geojson = null;
				if(body!=null)
					geojson=body.getJSONObject("geojson");
				JSONArray feat = geojson.getJSONArray("features");
				int ss = feat.length();
				
				HashMap<Float, Vector<POI>> po2 = new HashMap<Float,Vector<POI>>();
				
				for(int i=0; i<ss; i++){
					POI p = new POI();
					JSONObject index=(JSONObject) feat.get(i);
					JSONObject geo = index.getJSONObject("geometry");
					JSONArray Coors= geo.getJSONArray("coordinates");
					// Coordinates are read as ints, so fractional parts are dropped.
					p.coord.setX(Coors.getInt(0));
					p.coord.setY(Coors.getInt(1));
					JSONObject pro = index.getJSONObject("properties");
					String All = pro.getString("attr");
					// The attr field is pipe-separated and fields 0 to 14 are read
					// unconditionally. Trailing empty fields are kept by the split; an attr with
					// fewer than 15 fields throws an index exception that is caught below, and the
					// whole response is then discarded.
					String[] All2= All.split("\\|", -1);
					p.name_full=All2[0];
					p.name_dp=All2[1];
					p.name_dp_1=All2[2];
					p.name_dp_2=All2[3];
					String angle=All2[4];
					p.dp_code=All2[5];
					// Each per-level visibility flag is true only for the exact string 1.
					p.dp_lv12=All2[6].equals("1") ? true:false;
					p.dp_lv13=All2[7].equals("1") ? true:false;
					p.dp_lv14=All2[8].equals("1") ? true:false;
					p.dp_lv15=All2[9].equals("1") ? true:false;
					p.dp_lv16=All2[10].equals("1") ? true:false;
					p.content_id=All2[11];
					p.symbol=All2[12];
					p.floor=All2[13];
					
					if(key == Float.MAX_VALUE)
					{
						String fs = p.floor.substring(0,1);
						String akeyString =p.floor.substring(1,p.floor.length());
						// A .png suffix is stripped before parsing, so F3.png gives the key 3.0;
						// otherwise the rule is the same as in addPOI.
						if(akeyString.indexOf(".png") != -1) akeyString = akeyString.replace(".png", "");
						
						float akey = 0.0f;
						if(fs.equals("b") || fs.equals("B"))
							akey = Float.parseFloat(akeyString) * -1.0f;
						else
							akey = Float.parseFloat(akeyString);
						
						key = akey;
					}
					
					//none ados map은 gf 매칭을 위한 문자열이 필요
					p.ncode=All2[14];
					
					
					if(angle!=null && angle.length()>0){
						// The angle is parsed as a double, truncated and then negated, so "12.7"
						// becomes -12. A non-numeric value leaves the angle at 0.
						Double doublevalue = 0d;
						try {
							doublevalue = new Double(angle);
						} catch (NumberFormatException e) {
							DwLogger.i(e.toString());
						}
						
						p.dp_angle=doublevalue.intValue();
						
						if(p.dp_angle != 0) p.dp_angle = p.dp_angle * (-1);
					}
					
					// Fields past the fifteen required ones are optional and read only when
					// present. An attr with 17 fields sets ncodeName and zip and leaves the rest
					// untouched.
					if(All2.length >= 16)
						p.ncodeName = All2[15];
					if(All2.length >= 17)
						p.zip = All2[16];
					if(All2.length >= 18)
						p.pnuName = All2[17];
					if(All2.length >= 19)
						p.tel = All2[18];
					if(All2.length >= 20)
						p.fax = All2[19];
					if(All2.length >= 21)
						p.url = All2[20];
					if(All2.length >= 22)
						p.desc = All2[21];
					if(All2.length >= 23)
						p.mid = All2[22];

					// 아직 받지 않은 심볼은 저장소에서 읽거나 다운로드한다.
					if(p.symbol!=null&&p.symbol.length()>0&&!symbols.containsKey(p.symbol)){
						Bitmap img = map.getFileStorage().getSymbol(p.symbol);
						// A symbol missing from storage is fetched through the download manager.
						// Until its callback runs, this POI has no image and is drawn as a label
						// only. Other POIs in the reply that share the symbol also miss the cache
						// and request it, because the cache is filled only in the callback.
						if(img==null){
							map.getDownloadManager().getSymbol(p.symbol, new Response.Listener<Bitmap>() {

								@Override
								public void onResponse(Bitmap img) {
									// The callback sets the image on the captured POI and fills
									// both the memory cache and file storage, so later replies
									// find the symbol locally.
									p.img=img;
									symbols.put(p.symbol, p.img);		
									map.getFileStorage().saveSymbol(p.symbol, p.img);
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									DwLogger.i(error.toString());
								}
							});
						}
						else
						{
							symbols.put(p.symbol, img);
							p.img = img;
						}
					}else
						p.img=symbols.get(p.symbol);

					
					po.add(p);
					
					// Priority here singles out one code, whereas addPOI gives priority 1 to two
					// codes.
					if(p.dp_code.equals("450100"))
					{
						p.drawPriority = 1;
					}
					else if(p.dp_angle == 0)
					{
						p.drawPriority = 2;
					}
					else
					{
						p.drawPriority = 3;
					}
				}
				
				// Sorted before storing so the draw order matches the order addEnd produces.
				Collections.sort(po, Collections.reverseOrder());
				this.poifloors.put(key, po);

				// The live list is swapped only when the reply is for the floor currently
				// selected. A reply for another floor only fills the cache.
				if(floor==key){
					this.pois=poifloors.get(floor);
				}
				
				// Asks the map to redraw so the new data appears on the next pass.
				map.postInvalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(response instanceof Bitmap){
			
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	/////////////.// Contains, Nearest 구현을 위한 method
	///////////////////////////////////////////////////////////////////////////////////////
	
	public POI intersects(double x,double y)
	{
		// Hit-tests a screen point using a 50 by 50 px box, x and y plus or minus 25. The box is
		// checked against each POI's recorded symbol and label boxes in list order, and the first
		// hit is returned, or null. The flags and boxes are those drawPoi last set.
		synchronized (poiLock) {
			Envelope com = new Envelope();
			
			if(pois != null && pois.size() > 0)
			{
			    for(POI poi : pois)
			    {
			    	if(poi.isDrawSymbol)
					{
			    		com.init(x-25,x+25,y-25,y+25);
						
			    		if(poi.symbolEnv.intersects(com))
							return poi;
					}
					if(poi.isDrawText)
					{
						com.init(x-25,x+25,y-25,y+25);
						
						if(poi.txtEnv.intersects(com))
							return poi;
					}
		        }
			}
			return null;
		}
	}
	
	/**
	 * Returns the POI nearest to target by coordinate distance among those strictly closer than
	 * distance, or null. distance shrinks to each new best, so a tie keeps the earlier entry. POIs
	 * with no ncode, with either listed ncode, or with an empty name_dp are skipped.
	 */
	public POI nearest(Coordinate target,double distance)
	{
		synchronized (poiLock) {
			Envelope com = new Envelope();
			
			POI min = null;
			double dis = 0;
			
			if(pois != null && pois.size() > 0)
			{
			    for(POI poi : pois)
			    {
			    	//출입구(2), 단락(0)제외
			    	if(poi.ncode == null || poi.ncode.equals("450302") || poi.ncode.equals("450100"))
			    		continue;
			    	
			    	if(poi.name_dp.length()==0){
			    		continue;
			    	}
			    	
			    	dis = poi.coord.distance(target);
			    	
			    	if(distance > dis)
			    	{
			    		min = poi;
			    		distance = dis;
			    	}
		        }
			}
			
			return min;
		}
	}
	
	/**
	 * Transforms the four corners of src by m, adds them in order with the first repeated to close
	 * the ring, and returns the envelope that Polygon computes for that ring.
	 */
	public Envelope getRect(Matrix m, RectF src)
	{
		Polygon tPoly = new Polygon();
		Envelope env = new Envelope();
		
		float[] f = new float[2];
		float[] t = new float[2];

		f[0] = src.left;
		f[1] = src.bottom;

		m.mapPoints(t, f);
		
		tPoly.addCoordinate(new Coordinate(t[0],t[1]));
		
		f[0] = src.left;
		f[1] = src.top;

		m.mapPoints(t, f);
		
		tPoly.addCoordinate(new Coordinate(t[0],t[1]));
		
		f[0] = src.right;
		f[1] = src.top;

		m.mapPoints(t, f);
		
		tPoly.addCoordinate(new Coordinate(t[0],t[1]));
		
		f[0] = src.right;
		f[1] = src.bottom;
		
		m.mapPoints(t, f);
		
		tPoly.addCoordinate(new Coordinate(t[0],t[1]));
	
		tPoly.addCoordinate(new Coordinate(tPoly.getCoordinate(0).getX(),tPoly.getCoordinate(0).getY()));
		
		env = tPoly.getEnv();
		
		return env;
	}
}
