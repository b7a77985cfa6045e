/*
 * Stores and loads indoor-map data on external storage under a root folder, dawul/ plus an
 * optional package subfolder, split into tile, symbol, vector and info directories. saveBuild
 * unpacks a downloaded building: it writes map info and styles as JSON, Base64-decoded symbol
 * images as files, and each vector layer as a binary .bin file, then writes a building JSON that
 * holds only metadata. existBuildData or readBuild later restore that building, and readLayers
 * turns its styles into paints and its layer files into ShapeLayers and POIs on the MWMap. The
 * path fields are static and shared by every instance, and initPath rebuilds them, so reads and
 * writes use the folders set by the most recent constructor. A separate keyed blob store appends
 * length-prefixed byte arrays to a RandomAccessFile while holding the instance lock.
 */
package com.dw.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Environment;
import android.util.Log;

import com.dw.layer.FeatureSchema;
import com.dw.layer.POI;
import com.dw.layer.ShapeLayer;
import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Geometry;
import com.dw.overlay.geo.MultiPoint;
import com.dw.overlay.geo.MultiPolygon;
import com.dw.overlay.geo.MultiPolyline;
import com.dw.overlay.geo.Paint2;
import com.dw.overlay.geo.Point;
import com.dw.overlay.geo.Polygon;
import com.dw.overlay.geo.Polyline;
import com.dw.utils.mgr.DwLogger;
import com.dw.view.MWMap;
import com.gis.protocol.freegis2.FillStyle;
import com.gis.protocol.freegis2.GISProtocol;
import com.gis.protocol.freegis2.IndoorMap;
import com.gis.protocol.freegis2.LayerInfo;
import com.gis.protocol.freegis2.LevelConfig;
import com.gis.protocol.freegis2.LineStyle;
import com.gis.protocol.freegis2.MapInfo;
import com.gis.protocol.freegis2.PointStyle;
import com.gis.protocol.freegis2.PolygonStyle;
import com.gis.protocol.freegis2.PolylineStyle;
import com.gis.protocol.freegis2.Resource;
import com.gis.protocol.freegis2.Styles;
import com.gis.protocol.freegis2.VectorLayer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FileStorage 
{
	/**
	 * Root folder for all storage. initPath appends the package name to it at most once, and every
	 * other path below is derived from it.
	 */
	public static String STORAGE_PATH_FILE = Environment.getExternalStorageDirectory()+"/dawul/";

	/**
	 * These initial values are replaced by initPath, which uses symbol/ and vector/ instead of the
	 * symbol2/ and vector2/ given here.
	 */
	public static String TILE=STORAGE_PATH_FILE+"tile/";
	public static String SYMBOL=STORAGE_PATH_FILE+"symbol2/";
	public static String VECTOR=STORAGE_PATH_FILE+"vector2/";	
	public static String INFO=STORAGE_PATH_FILE+"info/";
	public static String MAP_INFO=INFO+"mapInfo.json";
	public static String STYLES=INFO+"style.json";
	
	/**
	 * Directory handles that initPath creates; mkdirs failures are only logged.
	 */
	File storagePath = null;
	File tilePath = null;
	File symbolPath = null;
	File vectorPath = null;
	File infoPath = null;
	
	/**
	 * Cache of decoded symbol bitmaps keyed by symbol name, filled by readLayer so each symbol
	 * file is decoded once per instance.
	 */
	public HashMap<String, Bitmap> symbols = new HashMap<String, Bitmap>(); 
	
	
	
	MWMap map = null;
	/**
	 * Index of the blob store that maps each key to the Long file offset where its length prefix
	 * starts.
	 */
	HashMap fileKeys = new HashMap();	
	RandomAccessFile raf = null;
	File file = null;
	String pkgName="";
    
	boolean poiDown=false;
	int mid = 0;
	
    /**
     * Leaves pkgName empty, so the storage root stays at dawul/ with no package subfolder.
     */
    public FileStorage(MWMap map)
	{
    	this.map = map;
    	initPath();
	}
    
    /**
     * The package name must be set before initPath, because initPath uses it to extend the static
     * root.
     */
    public FileStorage(MWMap map, String pkgName)
	{
    	this.pkgName = pkgName;
    	this.map = map;
    	initPath();
	}
    
    /**
     * Overwrites the shared static TILE for all instances, but the next initPath call resets it to
     * the default under the root.
     */
    public void setTilePath(String path){
    	TILE=path;
    }
    
    /**
     * The local strings shadow the static fields, so this deletes the tile, symbol2, vector2 and
     * info folders under the current root, not the symbol and vector folders that initPath sets.
     * The deletion goes at most two levels deep: files, then one layer of subfolders inside
     * vector2.
     */
    public void deletePrevious(){    
        	
    	String TILE=STORAGE_PATH_FILE+"tile/";
    	String SYMBOL=STORAGE_PATH_FILE+"symbol2/";
    	String VECTOR=STORAGE_PATH_FILE+"vector2/";
    	String INFO=STORAGE_PATH_FILE+"info/";
    	
    	File p = new File(TILE);
    	if(p.exists()){
    		File[] fp = p.listFiles();
    		for(File f : fp){
    			f.delete();
    		}
    		p.delete();
    	}
    	
    	p = new File(SYMBOL);
    	if(p.exists()){
    		File[] fp =p.listFiles();
    		for(File f : fp){
    			f.delete();
    		}
    		p.delete();
    	}
    	
    	
    	 p = new File(VECTOR);
    	if(p.exists()){
    		File[] fp =p.listFiles();
    		for(File f : fp){
    			// Building data lives in one subfolder per building id, so each subfolder is
    			// emptied before it is removed.
    			if(f.isDirectory()){
    				File[] ppp = f.listFiles();
    				for(File ff :ppp){
    					ff.delete();
    				}
    				f.delete();
    			}else  f.delete();
    		}
    		p.delete();
    	}
    	
    	 p = new File(INFO);
    	if(p.exists()){
    		File[] fp =p.listFiles();
    		for(File f : fp){
    			f.delete();
    		}
    		p.delete();
    	}
    	
    }
    
    /**
     * Recomputes every static path from STORAGE_PATH_FILE and creates any directory that does not
     * exist yet.
     */
    public void initPath(){
    	boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    	if(sdCardExist)
  		{
  			File sdDir = null;
  			sdDir = Environment.getExternalStorageDirectory();
  			String path = sdDir.getAbsolutePath();
  		}
    	// The indexOf check keeps repeated construction from nesting the folder. With pkgName
    	// "app", the first call gives dawul/app/, and a later call finds "app" already present and
    	// leaves the root as it is.
    	if(pkgName.length() != 0 && STORAGE_PATH_FILE.indexOf(pkgName) == -1) STORAGE_PATH_FILE += pkgName +"/";
    	TILE=STORAGE_PATH_FILE+"tile/";
    	SYMBOL=STORAGE_PATH_FILE+"symbol/";
    	VECTOR=STORAGE_PATH_FILE+"vector/";
    	INFO=STORAGE_PATH_FILE+"info/";
    	MAP_INFO=INFO+"mapInfo.json";
    	STYLES=INFO+"style.json";
    	
    	storagePath = new File(STORAGE_PATH_FILE);
    	if(!storagePath.exists())
    	{
    		if(!storagePath.mkdirs()) Log.d("error","storagePath.mkdirs");
    	}
    	
    	tilePath = new File(TILE);
    	if(!tilePath.exists())
    	{
    		if(!tilePath.mkdirs()) Log.d("error","tilePath.mkdirs");
    	}
    	
    	symbolPath  = new File(SYMBOL);
    	if(!symbolPath.exists())
    	{
    		if(!symbolPath.mkdirs()) Log.d("error","symbolPath.mkdirs");
    	}
    	
    	vectorPath = new File(VECTOR);
    	if(!vectorPath.exists())
    	{
    		if(!vectorPath.mkdirs()) Log.d("error","vectorPath.mkdirs");
    	}
    	
    	infoPath = new File(INFO);
    	if(!infoPath.exists())
    	{
    		if(!infoPath.mkdirs()) Log.d("error","infoPath.mkdirs");
    	}
    }
    
    /**
     * Resets the blob store. It deletes the backing file, reopens it for read and write, and
     * clears the key index, so all earlier readData offsets become invalid.
     */
    public void init()
    {
    	synchronized (this) 
    	{
    		if(file.exists())
    		{
    			file.delete();
    		}
    		try 
        	{
    			this.raf = new RandomAccessFile(file, "rw");
    		} 
        	catch (FileNotFoundException e) 
        	{
    			e.printStackTrace();
    		} 
        	// The index is cleared even if opening failed, which leaves no keys pointing into a
        	// file that was not reopened.
        	this.fileKeys.clear();
		}
    }
    
    /**
     * Writes the bitmap as PNG to SYMBOL plus key and returns false when any exception is thrown.
     */
    public  boolean  saveSymbol(String key,Bitmap bm)
    {
    	try
    	{
			FileOutputStream fos = new FileOutputStream(SYMBOL + key); 
			bm.compress(Bitmap.CompressFormat.PNG, 10, fos);			
			fos.flush();
			fos.close();
			return true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		return false;
    }
    
    public Bitmap getSymbol(String key) 
    {
    	try 
    	{
    		// resolveInside rejects keys that would escape the symbol folder. That case and an
    		// undecodable file both give null: the first through the catch, the second from
    		// BitmapFactory.
    		return BitmapFactory.decodeFile(resolveInside(SYMBOL, key).getPath());
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Looks up the stored offset, reads the 4-byte length written by writeData, and returns that
     * many bytes. Gives null for an unknown key, a length of zero or less, or an IOException.
     */
    public Object  readData(String key)
    {
    	synchronized (this) {
    	synchronized (this) 
    	{
			// Lookup uses the trimmed key.
			Long longPos = (Long)this.fileKeys.get(key.trim());
			if(longPos != null)
			{
				try 
				{
					this.raf.seek(longPos.longValue());
					int  size=this.raf.readInt();
					
					if(size ==0 || size < 0)
					{
						return null;
					}
					if(size > 100000)
					{
						this.raf.seek(longPos.longValue());
						size=this.raf.readInt();
					}
					byte[] data = new byte[size]; 
					this.raf.read(data);
					return data;
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
    	}
		return null;
    }
    
    /**
     * Appends a record at the current end of the file as a big-endian int length followed by the
     * bytes, and indexes its start offset. For example, a first 10-byte record goes at offset 0
     * and fills 14 bytes, so the next one starts at 14. Returns false only when the trimmed key is
     * already indexed, and true otherwise, even after an IOException.
     */
    public boolean writeData(String key,Object  data)
    {
    	synchronized (this) {
    	synchronized (this) 
    	{
    		if(this.fileKeys.containsKey(key.trim()))
    		{
    			return false;
    		}
    		
    		long p=file.length();
    		try 
    		{
    			// data must be a byte array; any other type throws ClassCastException, which the
    			// IOException handler does not catch.
    			byte[] seriList = (byte[])data;    			
    			this.raf.seek(p);
    			this.raf.writeInt(seriList.length);
				this.raf.write((byte[])data);
				this.fileKeys.put(key, new Long(p));
			} 
    		catch (IOException e) 
    		{
				e.printStackTrace();
			}
		}
    	}
    	return true;
    }
    
    /**
     * Clears the key index and closes the RandomAccessFile when the object is finalized.
     */
    public void finalize()
    {
    	try 
    	{
			super.finalize();
		} 
    	catch (Throwable e) 
    	{
			e.printStackTrace();
		}
		if(this.fileKeys !=null)
		{
			this.fileKeys.clear();
			this.fileKeys = null;
		}
		if(this.raf != null)
		{
			try {
				this.raf.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			this.raf = null;
		}
    }
    
    /**
     * Canonicalizes both paths, which resolves ".." and symbolic links, and accepts the target
     * only when it lies strictly below base. For example, "a/../../x" resolves outside the folder
     * and throws IOException.
     */
    private static File resolveInside(String base, String name) throws IOException
    {
    	File dir = new File(base).getCanonicalFile();
    	File target = new File(dir, name).getCanonicalFile();
    	// Adding the separator also rejects a sibling folder whose name merely starts with the
    	// base name, such as vector2 against vector.
    	if(!target.getPath().startsWith(dir.getPath() + File.separator))
    	{
    		throw new IOException("invalid file name: " + name);
    	}
    	return target;
    }
    
    /**
     * Serializes with Gson to UTF-8. serializeSpecialFloatingPointValues allows NaN and Infinity
     * values to be written instead of causing an exception.
     */
    public void writeJSON(String path, Object json) throws Exception{
    	FileOutputStream fos =new FileOutputStream(path);
    	OutputStreamWriter osw=new OutputStreamWriter(fos,"utf-8");
    	BufferedWriter bw = new BufferedWriter(osw);
    	
    	Gson gson=new GsonBuilder().serializeSpecialFloatingPointValues().create();
    	gson.toJson(json, bw);
    	bw.close();
    	osw.close();
    	fos.close();
    }
    
    public void writeString(String path, String json) throws Exception{
    	FileOutputStream fos =new FileOutputStream(path);
    	OutputStreamWriter osw=new OutputStreamWriter(fos,"utf-8");
    	BufferedWriter bw = new BufferedWriter(osw);    	    	
    	bw.write(json);
    	bw.close();
    	osw.close();
    	fos.close();
    }
    
    /**
     * Returns null when the file does not exist; otherwise it parses UTF-8 JSON into an instance
     * of cls with the same Gson settings used for writing.
     */
    public Object readJSON(String path, Class cls) throws Exception{
    	File f = new File(path);
		if(!f.exists()){
			return null;
		}
    	
    	FileInputStream fis =new FileInputStream(path);
    	InputStreamReader osw=new InputStreamReader(fis,"utf-8");

    	BufferedReader br = new BufferedReader(osw);
    		
    	Gson gson=new GsonBuilder().serializeSpecialFloatingPointValues().create();
    	Object object =  gson.fromJson(br, cls);
    	
    	br.close();
    	osw.close();
    	fis.close();
    	return object;
    }
    

    /**
     * Removes any existing file first, then writes the whole array through a buffered stream.
     */
    public void writeByte(String path, byte[] data) throws Exception
    {
    	File f = new File(path);
		if(f.exists()){
			f.delete();
		}
		
    	FileOutputStream f2=new FileOutputStream(path);
    	BufferedOutputStream bos = new  BufferedOutputStream(f2);
    	bos.write(data);
    	bos.flush();
    	bos.close();
    	f2.close();    	
    }
    
    /**
     * Fills build from what is on disk: stored fields and layers from vector/<id>/<id>.json, plus
     * the shared map info and styles. Each part is applied when its file is present, but the
     * result is true only when all three files exist. Any exception gives false.
     */
    public boolean existBuildData(IndoorMap build)
    {
    	try
    	{
	    	boolean result = true;
	    	File file = new File(VECTOR+build.getId()+"/"+build.getId()+".json");
			if(file.exists())
			{
				IndoorMap indoorMap = (IndoorMap) readJSON(file.getAbsolutePath(),IndoorMap.class);
				build.setDesc(indoorMap.getDesc());
				build.setUnderfloor(indoorMap.getUnderfloor());
				build.setImageUrl(indoorMap.getImageUrl());
				build.setMbr(indoorMap.getMbr());
				build.setName(indoorMap.getName());
				build.setUpfloor(indoorMap.getUpfloor());
				// Stored layers are appended to the layers build already has, without checking for
				// duplicate names.
				List<VectorLayer> bLayerList = build.getLayer();
				for(VectorLayer vl : indoorMap.getLayer())
				{
					bLayerList.add(vl);
				}				
			}
			else
			{
				result = false;
			}
			
			file = new File(MAP_INFO);
			if(!file.exists())
			{
				result = false;
			}
			else
			{
				MapInfo mi = (MapInfo) readJSON(MAP_INFO,MapInfo.class);
				build.setMapInfo(mi);
			}
			
			file = new File(STYLES);
			if(!file.exists())
			{
				result = false;
			}
			else
			{
				Styles styles = (Styles)readJSON(STYLES,Styles.class);
				build.setStyles(styles);
			}
			
			return result;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * Unlike existBuildData, this checks no file. readJSON gives null for a missing building JSON,
     * so setMapInfo then throws.
     */
    public IndoorMap readBuild(String buildId) throws Exception
    {
    	IndoorMap ib = (IndoorMap) readJSON(VECTOR+buildId+"/"+buildId+".json",IndoorMap.class);
		MapInfo mi = (MapInfo) readJSON(MAP_INFO,MapInfo.class);
		Styles styles = (Styles)readJSON(STYLES,Styles.class);
		ib.setMapInfo(mi);
		ib.setStyles(styles);
		return ib;
    }
    
    /**
     * Creates ShapeLayers for a loaded building on the map's current floor and adds them to the
     * map. It returns early, adding nothing, when map info or styles are missing.
     */
    public void readLayers(IndoorMap iBuild) throws Exception
    {
    	DwLogger.i("readLayers(), map.getFloor()="+map.getFloor());
    	MapInfo mi = iBuild.getMapInfo();
    	if(mi == null) return;
    	
    	String bColor = mi.getBackgroundColor();
    	Styles styles = iBuild.getStyles();
    	
    	if(styles == null) return;
    	
    	// Point, polygon and polyline styles share one name space; when names clash, the later
    	// list wins (polyline over polygon over point).
    	HashMap<String,Object> styleHash = new HashMap<String,Object>();    	
    	 List<PointStyle> psList = styles.getPointStyle();
    	for(PointStyle ps: psList)
    	{
    		styleHash.put(ps.getName(), ps);
    	}
    	    	
    	List<PolygonStyle> psList2 = styles.getPolygonStyle();
    	for(PolygonStyle ps: psList2) 
		{
			styleHash.put(ps.getName(), ps);
		}
    	    	    	
    	List<PolylineStyle> psList3 = styles.getPolylineStyle();
    	for(PolylineStyle ps: psList3)
		{
			styleHash.put(ps.getName(), ps);    						
		}
    	
    	HashMap<String,Paint2> paintHash = getPaints(styleHash);
    	    	    	
    	List<LayerInfo> li;
    	HashMap usedLayerNames = new HashMap();    	
    	
    	List<LevelConfig> lcList = mi.getLevelConfigs().getLevelConfig();    	
    	
    	// The first pass follows the level configs, so each layer gets its configured draw order
    	// and selection style name.
    	for(LevelConfig levelConfig: lcList)
    	{
    		li = levelConfig.getLayerInfo();
    		for(LayerInfo layerInfo : li)
    		{
    			String lName = layerInfo.getLayerName();
    			// A layer name that appears in several levels is handled only at its first
    			// appearance.
    			if(!usedLayerNames.containsKey(lName))
    			{
    				usedLayerNames.put(lName, lName);
	    			if(!this.map.isContain(lName))
					{
	    				ShapeLayer shapeLayer = new ShapeLayer(lName, layerInfo.getDrawOrder() , map);
	    				String selectStyleName = layerInfo.getSelectStyleName();
	    				shapeLayer.setStyleName(selectStyleName);
	    				if(paintHash != null)
	    				{
	    					shapeLayer.setStyles(paintHash);
	    				}else{
	    					shapeLayer.setStyles(null);
	    				}
	    				// Annotation data becomes POIs in the map's point layer. It is read only
	    				// when that layer is still empty, so POIs already loaded, for example by
	    				// saveBuild, are not added twice.
	    				if(shapeLayer.getName().equals("indoor_annotation")){
	    					if(map.getPointLayer().getAllPOI().size() == 0){
	    						readLayer(iBuild.getId() , shapeLayer);
	    					}
	    				}else{
	    					readLayer(iBuild.getId() , shapeLayer);
	    				}
	    				DwLogger.i("read layer name = "+lName +", size="+shapeLayer.size()+",map.getFloor()="+map.getFloor());
	    				// A layer with no features on the current floor, including one whose file
	    				// is missing or has no block for the floor, is left off the map.
	    				if(shapeLayer.size() > 0){
	    					this.map.addShapeLayer(shapeLayer);
	    				}
					}
    			}
    		}
    	}
    			
    	// The second pass picks up building layers that no level config mentions. They get draw
    	// order -1 and no styles, and layers already on the map are skipped by name.
    	for(VectorLayer vl : iBuild.getLayer())
    	{
    		boolean isSameName=false;
    		for(ShapeLayer shl : map.getShapeLayer()){
    			if(vl.getName().equals(shl.getName())){
    				isSameName=true;
    			}
    		}
    		
    		if(!isSameName){
    			ShapeLayer shapeLayer = new ShapeLayer(vl.getName(), -1 , map);
    			if(shapeLayer.getName().equals("indoor_annotation")){
    				if(map.getPointLayer().getAllPOI().size() == 0){
    					readLayer(iBuild.getId() , shapeLayer);
    				}
    			}else{
    				readLayer(iBuild.getId() , shapeLayer);
    			}
    			if(shapeLayer.size() > 0){
    				this.map.addShapeLayer(shapeLayer);
    			}
    		}
    	}
    	
		// The layers are sorted in the reverse of ShapeLayer's natural ordering.
		Collections.sort(this.map.getShapeLayer(), Collections.reverseOrder());
    }
    
    /**
     * Builds one Paint2 for each style name. A polygon style gives a fill paint, with a stroke
     * paint attached when it has a line style. A polyline style gives a stroke paint. Point
     * styles, and styles whose fill and line are both absent, get no entry.
     */
    public HashMap<String,Paint2> getPaints(HashMap<String,Object> sList)
    {
    	HashMap<String,Paint2> pList = new HashMap<String,Paint2>();
    	FillStyle fillStyle;
    	LineStyle lineStyle;
    	for(String sName : sList.keySet()) 
    	{
			Object s = sList.get(sName);
			
			Paint2 mpnt= null;
			if(s instanceof PolygonStyle)
			{
				PolygonStyle polygonStyle = (PolygonStyle)s;	
				
				fillStyle = polygonStyle.getFillStyle();
				
				if(fillStyle != null)
				{
					mpnt = new Paint2();
					mpnt.setAntiAlias(true);
					mpnt.setStyle(Paint.Style.FILL);
					setFillStyle(fillStyle,mpnt);						
				}
				
				lineStyle = polygonStyle.getLineStyle();
				if(lineStyle != null)
				{
					// the outline is drawn with a separate stroke paint
					Paint linePaint = new Paint();
					linePaint.setAntiAlias(true);
					linePaint.setStyle(Paint.Style.STROKE);
					setLineStyle(lineStyle, linePaint);
					// A polygon with only an outline still needs a Paint2 to carry the line paint,
					// so a fill paint with default color is created for it.
					if(mpnt == null) {
						mpnt = new Paint2();
						mpnt.setAntiAlias(true);
						mpnt.setStyle(Paint.Style.FILL);
					}
					mpnt.setLinePaint(linePaint);
				}
				
			}
			else if(s instanceof PolylineStyle)
			{
				PolylineStyle polylineStyle = (PolylineStyle)s;			
				lineStyle = polylineStyle.getLineStyle();	
				if(lineStyle != null)
				{
					mpnt = new Paint2();
					mpnt.setAntiAlias(true);
					mpnt.setStyle(Paint.Style.STROKE);
					setLineStyle(lineStyle,mpnt);						
				}
			}
			else if(s instanceof PointStyle)
			{
				PointStyle pointStyle = (PointStyle)s;						
			}
			
			if(mpnt != null)
			{
				pList.put(sName, mpnt);
			}
		}
    	return pList;
    }
    
    /**
     * A non-blank texture pattern takes precedence: the symbol bitmap is tiled in both directions
     * as a shader. Otherwise the color is parsed from "r/g/b" text; for example, "255/128/0" gives
     * Color.rgb(255, 128, 0).
     */
    public void setFillStyle(FillStyle fillStyle,Paint paint)
    {
    	BitmapShader bs;
    	if(fillStyle.getTexturePattern() != null && fillStyle.getTexturePattern().trim().length() > 0)
    	{
    		Bitmap bitmap = getSymbol(fillStyle.getTexturePattern());
    		bs = new BitmapShader(bitmap,Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
    		paint.setShader(bs);		
    		int tran = fillStyle.getTransparency();
    		// Color.rgb produces an opaque color and setColor replaces the alpha, so transparency
    		// is applied afterwards. A value of 0 or less leaves the paint opaque.
    		if(tran > 0)
    		{
    			paint.setAlpha(tran);
    		}
    	}
    	else
    	{	
    		String color = fillStyle.getColor();
    		if(color != null && color.length() > 0)
    		{
    			String[] rgb = color.split("/");
    			int tran = fillStyle.getTransparency();
    			paint.setColor(Color.rgb(new Integer(rgb[0]), new Integer(rgb[1]), new Integer(rgb[2])));
    			if(tran > 0)
    			{
    				paint.setAlpha(tran);
    			}
    		}
    	}
    }
    
    /**
     * Applies a dash pattern, width and "r/g/b" color from the line style. A width of 0 or less
     * keeps the paint's current stroke width.
     */
    public void setLineStyle(LineStyle lineStyle,Paint paint)
    {
    	if(lineStyle.getPattern() != null)
    	{
    		if(lineStyle.getPattern().equals("dash"))
    			{
    			// Dashes of 5 units drawn and 5 skipped, with a phase offset of 10.
    			DashPathEffect dpe = new DashPathEffect(new float[]{5,5},10);
    			paint.setPathEffect(dpe);        
    			}
    	}
		if(lineStyle.getWidth() > 0)
		{
			paint.setStrokeWidth(lineStyle.getWidth());
		}
		String color = lineStyle.getColor();
		if(color != null && color.length() > 0)
		{
			String[] rgb = color.split("/");
			int tran = lineStyle.getTransparency();
			paint.setColor(Color.rgb(new Integer(rgb[0]), new Integer(rgb[1]), new Integer(rgb[2])));
		}
    }
    
	/**
	 * Writes a downloaded building to disk and updates iBuild from it. Exceptions are logged and
	 * not rethrown. A body that is not an IndoorMap writes nothing.
	 */
	public boolean saveBuild(GISProtocol dPack,IndoorMap iBuild)
	{		
		// poiDown is only ever reset to false here.
		poiDown=false;
		
 		try
 	    {		 			 			 
 			if(dPack.getBody() instanceof IndoorMap)
 			{
 				IndoorMap ib = (IndoorMap)dPack.getBody();
 				iBuild.setDesc(ib.getDesc());
 				iBuild.setImageUrl(ib.getImageUrl());
 				iBuild.setMbr(ib.getMbr());
 				iBuild.setName(ib.getName());
 				iBuild.setUnderfloor(ib.getUnderfloor());
 				iBuild.setUpfloor(ib.getUpfloor());
 				
 				// Map info and styles go to the shared info folder, so saving one building
 				// replaces them for all buildings.
 				if(ib.getMapInfo() != null) 
 				{
 					writeJSON(MAP_INFO, ib.getMapInfo());
 					iBuild.setMapInfo(ib.getMapInfo());
 				}
 						
 				if(ib.getStyles() != null) 
 				{
 					Resource res = ib.getStyles().getResource();
 					if(res != null)
 					{
 						List<com.gis.protocol.freegis2.File> symList = res.getSymbols();
 	 					
 						for(com.gis.protocol.freegis2.File f : symList)
 						{
 							String symName=f.getName();//심볼의 이름
 							String binary=f.getBinary();
 							byte[] data = Base64Utils.decode(binary);//바이트코드-이미지 화일이다.
 							
 							File symPath = new File(SYMBOL);
 					    	if(!symPath.exists())
 					    	{
 					    		if(!symPath.mkdirs()) Log.d("DWMap","symbol path not make");
 					    	}
 							// resolveInside keeps each symbol name from writing outside the symbol
 							// folder.
 							writeByte(resolveInside(SYMBOL, symName).getPath(), data);
 						}
 					} 					
 					
 					// Symbol binaries are already written as files, so they are removed before
 					// style.json is written to keep that file small.
 					ib.getStyles().setResource(null); 					
 					writeJSON(STYLES, ib.getStyles());
 					iBuild.setStyles(ib.getStyles());
 				}
	 				
 				Vector<String> remLay = new Vector<String>();
 				if(ib.getLayer() != null && ib.getLayer().size() == 0){//아무 레이어도 안올 경우를 대비한 데이터를 추가한다.
 					VectorLayer vl = new VectorLayer();
 					vl.setGeojson("AAAAAA==");
 					vl.setUpdate("2015072821");
 					vl.setName("time_network");
 					ib.getLayer().add(vl);
 				}
 				
 				if(ib.getLayer() != null && ib.getLayer().size() > 0)
 				{
 					for(int i=0;i<ib.getLayer().size();i++)
 					{
 						VectorLayer vl = ib.getLayer().get(i);
 						// Each layer file lands at vector/<id>/<name>.bin, and both the id and the
 						// name are checked by resolveInside.
 						if(vl.getGeojson() != null)
 						{
 							byte[] data = Base64Utils.decode((String) vl.getGeojson());
 							String buildId = ib.getId();
 							File vecPath = resolveInside(VECTOR, ib.getId());
 					    	if(!vecPath.exists())
 					    	{
 					    		if(!vecPath.mkdirs()) Log.d("IO","vector path not make");
 					    	}
 							writeByte(resolveInside(vecPath.getPath(), vl.getName()+".bin").getPath(), data);
 							
 							// The annotation layer is parsed right away: the current-floor and
 							// all-POI lists are cleared and refilled from the file just written,
 							// which is why readLayers later skips it.
 							if(vl.getName().equals("indoor_annotation")){
 								ShapeLayer sl = new ShapeLayer(vl.getName(), 1 , map);
 	 							sl.setStyleName(vl.getName());
 	 							sl.setStyles(null);
 	 							map.getPointLayer().getNowFloorPOI().clear();
 	 							map.getPointLayer().getAllPOI().clear();
 	 							DwLogger.i("saveBuild() poi read size = "+map.getPointLayer().getAllPOI().size());
 	 							readLayer(buildId , sl);
 	 							DwLogger.i("saveBuild() poi read");
 	 						}
 						}
 						else
 						{
 							// Layers that arrive without data are collected here and not written.
 							remLay.add(vl.getName());
 						}
 					}
 				}
 				
 				for(String name : remLay)
 				{
 					iBuild.getLayer().remove(name); 					
 				}
 				// Map info, styles and layer data are stripped from ib before it is saved, so the
 				// building JSON holds only metadata and the layer list.
 				ib.setMapInfo(null);
 				ib.setStyles(null);
 				
 				List<VectorLayer> vlList = ib.getLayer();
 				for(VectorLayer vl : vlList)
 				{
 					vl.setGeojson(null);
 				}
 				
 				// When iBuild already has layers, their update values are refreshed by name and
 				// that list replaces ib's. Otherwise the downloaded list is copied into iBuild.
 				if(iBuild.getLayer().size() != 0){
 					for(VectorLayer vl : vlList)
 	 				{
 	 					for(VectorLayer iVl : iBuild.getLayer())
 	 					{
 	 						if(iVl.getName().equals(vl.getName()))
 	 						{
 	 							iVl.setUpdate(vl.getUpdate());
 	 						}
 	 					}
 	 				}
 	 				vlList.clear();
 	 				vlList.addAll(iBuild.getLayer());
 				}else{
 					iBuild.getLayer().addAll(vlList);
 				}
 				
 				if(ib.getTileMapInfo() != null)
 				{
 					iBuild.setTileMapInfo(ib.getTileMapInfo());
 				} 			
 				
 				writeJSON(resolveInside(resolveInside(VECTOR, ib.getId()).getPath(), ib.getId()+".json").getPath(),ib);
 				return true;
 			}
 	    } 		
 		catch (Exception e)
 		{
 			Log.d("FileStorage",e.toString());
		}
		return true; 
	}
	
	/**
	 * Reads the whole file into memory. Gives null for a file of length 0, and File.length also
	 * reports 0 for a missing file.
	 */
	public byte[] readByte(String path) throws Exception
    {
    	File f = new File(path);
    	long size = f.length();
    	if(size == 0)return null;
		
    	FileInputStream f2=new FileInputStream(path);
    	BufferedInputStream bis = new  BufferedInputStream(f2);
    	byte[] buff = new byte[(int)size];
    	bis.read(buff);
    	bis.close();
    	f2.close();
    	return buff;
    }	
	
	/**
	 * Does no work and always reports success.
	 */
	public boolean loadBuild(String id, String url){
		return true;
	}
	
	public String readString(DataInputStream dis) throws Exception{
		// the string is prefixed by a one-byte length
		int s=dis.readByte();
		// readByte gives a signed value, and readFully blocks until exactly that many bytes are
		// read or throws EOFException.
		byte[] hangul =new byte[s];
		dis.readFully(hangul);
		
		// Bytes are decoded with the platform default charset.
		return new String(hangul);
	}
	
	
	
	/**
	 * Reads an int vertex count followed by that many x,y pairs of big-endian doubles. A count of
	 * 2 uses 4 + 32 = 36 bytes.
	 */
	public Polyline readPolyline(DataInputStream dis) throws Exception{
		Polyline aLineString =new Polyline();
		int nc2=dis.readInt();
		for(int j=0;j<nc2;j++){
			Coordinate coord =new Coordinate();
			
			
			coord.setX(dis.readDouble());
			coord.setY(dis.readDouble());	
			
			
			aLineString.addCoordinate(coord);
		}
		return aLineString;
	}
	
	/**
	 * Reads an int ring total, then the outer ring as a count plus x,y doubles, then total - 1
	 * hole rings in the same format. A total of 1 gives no holes, and the outer ring is read even
	 * when the total is 0.
	 */
	public Polygon readPolygon(DataInputStream dis) throws Exception{
		int total=dis.readInt();	
		List<Coordinate> v = new ArrayList<Coordinate>();
		int nc = dis.readInt();
			for(int j=0;j<nc;j++){
				Coordinate coord =new Coordinate();
				
				coord.setX(dis.readDouble());
				coord.setY(dis.readDouble());	
				v.add(coord);
			}
		// remaining rings are holes
		List<List<Coordinate>> h = new ArrayList<List<Coordinate>>();
		for(int i=0;i < total -1;i++){
			
			List<Coordinate> vv = new ArrayList<Coordinate>();
			int nc2 = dis.readInt();
			
			for(int j=0;j<nc2;j++){
				Coordinate coord =new Coordinate();
				
				coord.setX(dis.readDouble());
				coord.setY(dis.readDouble());
				vv.add(coord);
			}
			
			h.add(vv);
		}
		Polygon p = new Polygon(v,h);
		
		p.setEnv();
		
		return p;
	}

	
	
	/**
	 * Loads one building layer file into layer for the map's current floor. A missing or empty
	 * file, or a floor with no block, adds nothing.
	 */
	public void readLayer(String buildId, ShapeLayer layer) throws Exception
	{
		String layerName = layer.getName();
		byte []data = readByte(resolveInside(resolveInside(VECTOR, buildId).getPath(), layerName+".bin").getPath());
		
		if(data == null)
		{
			return;

		}
		
		ByteArrayInputStream bis =new ByteArrayInputStream(data);		
		BufferedInputStream bufis= new BufferedInputStream(bis);

		DataInputStream dis=new DataInputStream(bufis);
		
		// Float.MAX_VALUE marks an unset floor, which is searched as -1.
		float ft = -1f;
		if(map.getFloor() != Float.MAX_VALUE){
			ft = map.getFloor();
		}
		
		// header: floor block count followed by (floor, offset) pairs
		final int FLOOR_BLOCK_COUNT = dis.readInt();
		int floorOffset = -1;
		// Every index pair must be consumed so the stream is positioned at the first block. When a
		// floor repeats, the last offset wins. The float floor is compared with the int key, so
		// 2.0 matches 2 but 2.5 matches nothing.
		for (int i = 0; i < FLOOR_BLOCK_COUNT; i++){
			int FLOOR = dis.readInt();
			int OFFSET = dis.readInt();
			if(ft == FLOOR){
				floorOffset = OFFSET;
			}
		}
		if(floorOffset < 0){
			return;
		}
		mid =0;
		// The annotation layer reads every floor's block in sequence and ignores the offset, so
		// POIs for all floors reach the point layer.
		if(layer.getName().equals("indoor_annotation"))
		{
			
			for (int i = 0; i < FLOOR_BLOCK_COUNT; i++)
			{
				readLayer(layer, dis);
			}
			
			
		}
		else 
		{
			// Offsets count from the end of the index. For example, with a header of 2 and pairs
			// (1, 0) and (2, 500), floor 2 skips 500 bytes past the 20-byte header.
			if(floorOffset > 0){
				dis.skipBytes(floorOffset);
			}
			readLayer(layer, dis);
		}
		
 		
		dis.close();
		bufis.close();
		bis.close();
	}

	/**
	 * Parses one block: a signed-byte attribute count with name and type strings, then an int
	 * feature count. Each feature is a geometry type string, its coordinates, and then its
	 * attribute values in schema order. All geometries in the block share one FeatureSchema.
	 */
	public synchronized void readLayer(ShapeLayer layer , DataInputStream dis)
			throws Exception {
		
		
		Object[] attr = null;
		FeatureSchema fs = new FeatureSchema();
		
		
		byte attrInfo=dis.readByte();
		for (int i = 0; i < attrInfo; i++) {
			String attrName = readString(dis);
			String dataType = readString(dis);
			fs.addAttrInfo(attrName, dataType);
		}
		final int featureCount = dis.readInt();
		for (int i = 0; i < featureCount; i++) {
			String geomType = readString(dis);
			POI aPoi = null;
			Geometry aGeom = null;
			// A Point becomes a POI for the point layer rather than a geometry in layer. An
			// unknown type reads no coordinates but still has its attributes read.
			if (geomType.equals("Point")) {
				aPoi = new POI();
				Coordinate coord = new Coordinate();
				coord.setX(dis.readDouble());
				coord.setY(dis.readDouble());
				aPoi.coord = coord;
			} else if (geomType.equals("MultiPoint")) {
				Point[] points;
				final int nPoints = dis.readInt();
				points = new Point[nPoints];
				for (int k = 0; k < nPoints; k++) {
					Coordinate coord = new Coordinate();
					coord.setX(dis.readDouble());
					coord.setY(dis.readDouble());
					points[k] = new Point(coord);
				}
				aGeom = new MultiPoint(points);
			} else if (geomType.equals("LineString")) {
				aGeom = readPolyline(dis);
			} else if (geomType.equals("MultiLineString")) {
				Polyline[] lines;
				final int nLines = dis.readInt();
				lines = new Polyline[nLines];
				for (int k = 0; k < nLines; k++) {
					lines[k] = readPolyline(dis);
				}
				aGeom = new MultiPolyline(lines);
			} else if (geomType.equals("Polygon")) {
				aGeom = readPolygon(dis);
			} else if (geomType.equals("MultiPolygon")) {
				Polygon[] polygons;
				final int nPolygons = dis.readInt();
				polygons = new Polygon[nPolygons];
				for (int k = 0; k < nPolygons; k++) {
					polygons[k] = readPolygon(dis);
				}
				aGeom = new MultiPolygon(polygons);
			}
			if (aGeom != null) {
				aGeom.setFeatureschema(fs);
			}
			if (attrInfo > 0) {
				attr = new Object[attrInfo];
			}
			// Only STRING, DOUBLE, INTEGER and SHORT consume bytes. Any other type leaves its slot
			// null and reads nothing, so the stream must not hold data for it.
			for (int k = 0; k < attrInfo; k++) {

				String type = fs.getType(k);
				if(type.equals("STRING")){
					attr[k] = readString(dis);
				}else if(type.equals("DOUBLE")){
					attr[k] = dis.readDouble();
				}else if(type.equals("INTEGER")){
					attr[k] = dis.readInt();
				}else if(type.equals("SHORT")){
					attr[k] = dis.readShort();
				}
			}

			// POI fields are looked up by attribute name. The fields from mid through dp_angle are
			// read without checking that the schema has them, while subCode, shop_no and
			// sub_shop_no are optional.
			if (aPoi != null) {
			
				aPoi.mid = "" +  ((Integer) attr[fs.getIdx("mid")]);
				aPoi.name_full = (String) attr[fs.getIdx("name_full")];
				aPoi.name_dp = (String) attr[fs.getIdx("name_dp")];
				aPoi.name_dp_1 = (String) attr[fs.getIdx("name_dp_1")];
				aPoi.name_dp_2 = (String) attr[fs.getIdx("name_dp_2")];
				aPoi.dp_code = (String) attr[fs.getIdx("dp_code")];

				// The display-level flags are true only for the value 1.
				aPoi.dp_lv12 = ((Integer) attr[fs.getIdx("dp_lv12")]) == 1 ? true : false;
				aPoi.dp_lv13 = ((Integer) attr[fs.getIdx("dp_lv13")]) == 1 ? true : false;
				aPoi.dp_lv14 = ((Integer) attr[fs.getIdx("dp_lv14")]) == 1 ? true : false;
				aPoi.dp_lv15 = ((Integer) attr[fs.getIdx("dp_lv15")]) == 1 ? true : false;
				aPoi.dp_lv16 = ((Integer) attr[fs.getIdx("dp_lv16")]) == 1 ? true : false;
				aPoi.symbol = (String) attr[fs.getIdx("symbol")];
				aPoi.floor = (String) attr[fs.getIdx("floor")];
				aPoi.ncode = (String) attr[fs.getIdx("ncode")];
				// The angle is negated and then truncated toward zero, so 30.7 becomes -30.
				aPoi.dp_angle = (int) ((Double) attr[fs.getIdx("dp_angle")] * -1);
				
				if(fs.getIdx("subCode") > -1)
				{
					aPoi.subCode = (String) attr[fs.getIdx("subCode")];
				}
				
				if(fs.getIdx("shop_no") > -1)
				{
					aPoi.shopNo  = (String) attr[fs.getIdx("shop_no")];
				}
				
				
				if(fs.getIdx("sub_shop_no") > -1)
				{
					aPoi.subShopNo  = (String) attr[fs.getIdx("sub_shop_no")];
				}
				
				try {
					
					if(aPoi.symbol !=null && aPoi.symbol.length()>0)
					{									
						// Only symbols that decode are cached, so a missing symbol file is looked
						// up again for each POI that names it.
						if(!symbols.containsKey(aPoi.symbol))
						{
							Bitmap sym = map.getFileStorage().getSymbol(aPoi.symbol);
							if(sym != null){
								symbols.put(aPoi.symbol, sym);
								aPoi.img = sym;
							}
						}
						else
						{
							aPoi.img = symbols.get(aPoi.symbol);
						}	
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				map.getPointLayer().addPOI((aPoi));
				
			} 
			
			// attr stays null when the schema has no attributes, so geometries are added to the
			// layer only when they carry attribute values.
			if (attr != null) {
				if (aGeom != null) {
					
					aGeom.setAttr(attr);
					layer.add(aGeom);
				}
			}
			
		}
		// Called once after all features of the block have been added.
		map.getPointLayer().addEnd();
		
		
	}
    
}
