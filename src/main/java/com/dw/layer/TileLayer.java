/*
 * Holds one tiled map layer's extent, tile server URL, origin, per-level scales (map units per
 * pixel) and tile pixel width. It turns map coordinates into tile indices, tile extents and tile
 * URL paths. getTiles converts an envelope to a range of tile indices, builds each tile's path
 * with getTileUrlPath and keeps only the tiles whose extent intersects the layer's own mbr. getURL
 * adds a floor segment once setFloor has stored a floor. levelInfos must be set, by a constructor
 * or setLevelInfos, before getTileMbr or getTiles are called.
 */
package com.dw.layer;

import com.dw.overlay.geo.Envelope;
import com.dw.utils.mgr.DwLogger;

import java.util.HashMap;
import java.util.Vector;

public class TileLayer {
     
	/**
	 * Maps a level code to map units per pixel; stays null with the first two constructors until
	 * setLevelInfos is called.
	 */
	private HashMap<Integer,Double> levelInfos = null;
	
	/**
	 * A value of -1 selects the flat path scheme in getTileUrlPath, and any other value selects
	 * the 1000-bucketed scheme; the name-only constructor leaves it at -1.
	 */
	private int id = -1;
	private Envelope mbr = null;
	private int minLevel ; // 最小缩放比
	private int maxLevel ;
	private String url = "";
	private String subUrl = "";
	private int subUrlAlpha =0;
	private boolean overlayVisible=false;
	private int imageWidth = 400;
	private String name;
	private double originX;
	private double originY;
	/**
	 * Float.MIN_VALUE is the default, and getURL treats it as "no floor"; any other stored value
	 * adds a floor folder to the URL.
	 */
	private float floor=Float.MIN_VALUE;
	
	public TileLayer(int id,Envelope envelope, String url) {
		this.id = id;
		this.mbr = envelope;
		this.url = url;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
	}
	
	/**
	 * Sets up a layer with a second tile source: the sub URL and its alpha are stored, and
	 * overlayVisible starts true.
	 */
	public TileLayer(int id,Envelope envelope, String url, String subUrl, int alpha) {
		this.id = id;
		this.mbr = envelope;
		this.url = url;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		this.subUrl = subUrl;
		this.subUrlAlpha = alpha;
		this.overlayVisible=true;
	}
	/**
	  * 构造函数
	  * @param id 地图层ID
	  * @param name 地图名称
	  * @param mbr 地图范围
	  * @param url 瓦片加载url
	  * @param originX 地图的原点X坐标
	  * @param originY 地图的原点Y坐标
	  * @param levelInfos 缩放比
	  * @param imageWidth 
	  */
	public TileLayer(int id, String name, Envelope mbr, String url, double originX, double originY,
			HashMap<Integer,Double> levelInfos, int imageWidth) {
		super();
		this.id = id;
		this.mbr = mbr;
		this.url = url;
		this.name = name;
		this.originX = originX;
		this.originY = originY;
		this.levelInfos = levelInfos;
		this.imageWidth = imageWidth;
	}

	public TileLayer(String name, Envelope mbr, String url, double originX, double originY,
			HashMap<Integer,Double> levelInfos, int imageWidth) {
		super();
		this.mbr = mbr;
		this.url = url;
		this.name = name;
		this.originX = originX;
		this.originY = originY;
		this.levelInfos = levelInfos;
		this.imageWidth = imageWidth;
	}

	/**
	 * 设置瓦片加载路径
	  * @param url
	 */
	public void setUrl(String url){
		this.url = url;
	}
	/**
	 * @param floor the floor to set
	 */
	public void setFloor(float floor) {
		this.floor = floor;
	}

	/**
	 * @return the floor
	 */
	public float getFloor() {
		return floor;
	}

	/**
	 * 设置多级指数
	 */
	public void setLevelInfos(HashMap<Integer,Double> levelInfos) {
		this.levelInfos = levelInfos;
	}

	/**
	 * @return the levelInfos
	 */
	public HashMap<Integer,Double> getLevelInfos() {
		return levelInfos;
	}

	/**
	 * 获取层ID
	  * @return int
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * @return the url
	 */
	public String  getURL() {
		if(floor!=Float.MIN_VALUE){
			// Whole floors print without a decimal part and fractional floors keep it: 3.0f gives
			// url + "/3/", and 2.5f gives url + "/2.5/".
			String float_str=((floor-(int)floor)!=0)?floor+"":(int)floor+"";
			return url+"/"+float_str+"/";
		}else{
			return url;
		}
	}
	/**
	  * 用于叠加地图，获取子链接
	  * 可以获取另一个地图分片文件进行加载
	  * @return String
	 */
	public String getSubURL(){
		return subUrl;
	}
	/**
	 * 设置此图层是否被叠加
	 */
	public void setOverlayVisible(boolean visable){
		this.overlayVisible=visable;
	}
	/**
	 * 此图层是否被叠加
	  * @return boolean
	 */
	public boolean isOverlayVisible(){
		return overlayVisible;
	}
	/**
	 * @return 返回levelIdScale
	 */
	public HashMap<Integer,Double> getScales() {
		return levelInfos;
	}

	/**
	 * 获取地图名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取地图原点X坐标
	 */
	public double getOriginX() {
		return originX;
	}

	/**
	 * 获取地图原点Y坐标
	 */
	public double getOriginY() {
		return originY;
	}

	/**
	 * 设置原点X坐标
	 */
	public void setOriginX(double ox) {
		originX = ox;
	}

	/**
	 * 设置原点Y坐标
	 */
	public void setOriginY(double oy) {
		originY = oy;
	}

	/**
	 * @return the mbr
	 */
	public Envelope getMbr() {
		return mbr;
	}
	/**
	 * 取得指定瓦片的MBR
	 * @param xNum
	 * @param yNum
	 * @param level
	 * @return
	 */
	public Envelope getTileMbr(int xNum, int yNum, int level) {
		Envelope rtnEnv;
		
		// A level that is missing from levelInfos yields null instead of an extent.
		Double levelScale = levelInfos.get(level);
		if (levelScale == null)
			return null;
		double scu = levelScale;

		rtnEnv = new Envelope();
		// Side of one square tile in map units. Example: scale 0.5 and width 400 give 200, so tile
		// (2,1) spans x origin+400..origin+600 and y origin+200..origin+400.
		double scalcu_weidth = scu * getImageWidth();
		rtnEnv.init(getOriginX()+xNum * scalcu_weidth, getOriginX()+xNum * scalcu_weidth + scalcu_weidth,
				getOriginY()+yNum * scalcu_weidth, getOriginY()+yNum * scalcu_weidth + scalcu_weidth);
		
		return rtnEnv;
	}
	/**
	  * 获取单个图片URL
	  * @param tileX
	  * @param tileY
	  * @param levelCode
	  * @param withServerUrl
	  * @return String
	 */
	public String getTileUrlPath(int tileX, int tileY, int levelCode,
			boolean withServerUrl) {
		String tile_url="";
		// With id != -1 the path is level-1 / x/1000 / x%1000 / y/1000 / file. Example: level 5, x
		// 1234, y 56 gives "4/1/234/0/4_1234_56.png". With id == -1 the path is level / x/50 /
		// y/50 / file, for example "5/24/1/1234_56.png".
		if (id!=-1) {
			tile_url= (withServerUrl == true ? getURL() : "")
					+ (levelCode - 1) + "/" + (tileX / 1000) + "/"
					+ (tileX % 1000) + "/" + (tileY / 1000) + "/"
					+ (levelCode - 1) + "_" + tileX + "_" + tileY + ".png";
		}else{
			tile_url= (withServerUrl == true ? getURL() : "")
					+levelCode +"/"+ (tileX / 50) + "/"+ (tileY / 50) + "/"+tileX
					+"_" + tileY + ".png";
		}
		return tile_url;
	}

	public String getTileUrlPathUseIPMode(String url, int tileX, int tileY,
			int level, boolean withServerUrl) {
		String tile_url = "";

		// Takes the prefix from the url argument and ignores withServerUrl and id; it always uses
		// the 1000-bucketed scheme.
		tile_url = (url) + (level - 1) + "/" + (tileX / 1000) + "/"
				+ (tileX % 1000) + "/" + (tileY / 1000) + "/" + (level - 1)
				+ "_" + tileX + "_" + tileY + ".png";

		return tile_url;
	}

	/**
	 * 获取瓦片信息
	 * @param mbr 加载的数据范围
	 * @param levelCode 缩放级别
	 * @return Vector(String路径)
	 */
	public Vector<String> getTiles(Envelope mbr, int levelCode) {
		Vector<String> rtnTiles = new Vector<String>();
		Double levelScale = levelInfos.get(levelCode);
		if (levelScale == null)
			return null;
		double scu = levelScale;

		scu = getImageWidth()*scu;
		
		double minX ,minY ,maxX ,maxY ;;

		minX = mbr.getMinX();
		minY = mbr.getMinY();

		maxX = mbr.getMaxX();
		maxY = mbr.getMaxY();

		
		// The tile index is the map offset divided by scale and pixel width, then cast to int.
		// Example: offset 450 with scale 0.5 and width 400 gives 2.25, which becomes 2.
		int xStartNum = (int) (((minX)-getOriginX())/levelScale / getImageWidth());
		int yStartNum = (int) (((minY)- getOriginY())/levelScale / getImageWidth());
		int xEndNum = (int) (((maxX)-getOriginX())/levelScale / getImageWidth());
		int yEndNum = (int) (((maxY) - getOriginY())/levelScale / getImageWidth());

		int ycnt = yEndNum - yStartNum + 1;
		int xcnt = xEndNum - xStartNum + 1;
		// A range of more than 30 tiles, such as 6x6 = 36, is logged and returns null instead of a
		// list.
		if(xcnt*ycnt>30){
			DwLogger.i("delete tile error xcnt = "+xcnt+", ycnt="+ycnt+", level="+levelCode+", scaleValue="+scu
					+", mapWidth="+mbr.getWidth()+", mapHeight="+mbr.getHeight());
			return null;
		}
		// One Envelope is re-initialised for each tile's extent test inside the loop.
		Envelope tempEnvelope=new Envelope();
		for (int i = yStartNum; i < yStartNum + ycnt; i++) {
			for (int j = xStartNum; j < xStartNum + xcnt; j++) {
				String tileName = getTileUrlPath(j, i, levelCode, true);
				// 计算文件是否在MBR范围内
				tempEnvelope.init(getOriginX()+j * scu, getOriginX()+j * scu
						+ scu, getOriginY()+i * scu, getOriginY()+i
						* scu + scu);
				// The test uses the layer's own mbr field, not the requested mbr parameter, so
				// tiles outside the layer's coverage are dropped.
				if (this.mbr.intersects(tempEnvelope)) {
					rtnTiles.add(tileName);
				}
			}
		}
		return rtnTiles;
	}

	/**
	 * @return the imageWidth
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Moving id to or from -1 switches getTileUrlPath between its two path schemes.
	 */
	public void setId(int id) {
		this.id = id;
	}
}
