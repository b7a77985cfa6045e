/*
 * Base class for map geometries that implements Overlay. It keeps an ordered coordinate list, an
 * envelope that is created lazily and grows as points are added, a draw order, visibility, a
 * paint, and attribute values indexed through a FeatureSchema. Subclasses draw from coords and
 * share the scratch coordinate cdtemp. setFeatureschema must run before addAttr, getAttrIdx or
 * getAttr by name, because it sets the schema and allocates the attribute array to match it.
 */
package com.dw.overlay.geo;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dw.layer.FeatureSchema;
import com.dw.overlay.Overlay;
import com.dw.projection.ScreenCoordUtil;

import java.util.ArrayList;
import java.util.List;

/**
  * 点线面抽象类
  */
public abstract class Geometry implements Overlay{
	Envelope env; 
	protected List<Coordinate> coords; 
	private Paint pt;
	/**
	 * Integer.MIN_VALUE is the default until setId is called.
	 */
	private int id=Integer.MIN_VALUE;
	private int drawOrder=-1;
	private boolean visible=true;
	private Object[] objs;
	private FeatureSchema fs;
	/**
	 * Scratch coordinate that subclass draw methods reuse for projections.
	 */
	Coordinate cdtemp=new Coordinate();
	public Geometry(){
		super();
		coords=new ArrayList<Coordinate>();
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void addCoordinate(Coordinate pt){
		coords.add(pt);
		// The envelope is created with the first point and then grows to include each new point.
		if(env==null){
			env=new Envelope();
		}
		env.expandToInclude(pt);
	}
	public void setEnv(){
		if(env==null){
			env=new Envelope();
		}
		for(Coordinate coord:coords){
			env.expandToInclude(coord);
		}
	}
	public Envelope getEnv(){
		if(env==null){
			env=new Envelope();
		}
		return env;
	}
	/**
      * 取得点位置的点 如果index大于点的个数，返回为null
      * @param index
      * @return Coordinate
     */
	public Coordinate getCoordinate(int index){
		// An index past the end returns null; a negative index still reaches List.get and throws.
		if(index<coords.size()){
			return coords.get(index);
		}
		return null;
	}
	/**
      * 获取点的个数，如为多个点为点的个数
      * @return int
     */
	public int getCoordinateCnt(){
		return coords.size();
	}
	/**
      * 判断item是否被点击
      * @param coord
      * @return boolean
     */
	public boolean intersects(final Coordinate coord){
		// Always reports no hit at this level.
		return false;
	}
	
	/**
      * 删除点
      * @param getCoordinate
      * @return boolean
     */
	public boolean removeCoordinate(int getCoordinate) {
		// Returns false for an index past the end and leaves the list unchanged.
		if(getCoordinate<coords.size()){
			coords.remove(getCoordinate);
			return true;
		}
		return false;
	}

	public void draw(ScreenCoordUtil su,Canvas canvas){

	}
	
	@Override
	public int getDrawOrder() {
		return drawOrder;
	}
	@Override
	public void setDrawOrder(int drawOrder) {
		this.drawOrder = drawOrder;
	}
	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	/**
	 * @return the visible
	 */
	public boolean getVisible() {
		return visible;
	}
	public Paint getPaint() {
		return pt;
	}
	public void setPaint(Paint pt) {
		this.pt = pt;
	}
	protected void initPaint() {
		this.pt = new Paint2();
		pt.setStyle(Paint.Style.STROKE);//设置空心
		pt.setStrokeWidth(4);//线宽
		// ARGB value with partial alpha and only the green channel set.
		pt.setColor(0x7600FF00);
		pt.setAntiAlias(true);
	}
	@Override
	public void finallize() {
		
	}
	public void addAttr(String attrName, Object attrValue){
		// A negative index from the schema leaves the attribute array unchanged.
		int idx=fs.getIdx(attrName);
		if(idx>-1){
			objs[idx]=attrValue;
		}
	}
	public int getAttrIdx(String attrName){
		return fs.getIdx(attrName);
	}
	public void setAttr(Object[] objs){
		this.objs=objs;
	}
	public Object getAttr(String attrName){
		int idx=this.fs.getIdx(attrName);
		if(idx>-1){
			return objs[idx];
		}else{
			return null;
		}
	}
	public Object getAttr(int idx){
		// Bounds-checked, so an out-of-range index gives null instead of throwing; objs must
		// already be allocated.
		if(idx>-1&&objs.length>idx){
			return objs[idx];
		}else{
			return null;
		}
	}
	public void setFeatureschema(FeatureSchema fs){
		this.fs=fs;
		// Replaces any earlier attribute values with an empty array sized to the new schema's
		// attribute count.
		objs=new Object[this.fs.getAttrCnt()];
	}
	public FeatureSchema getFeatureSchema(){
		return fs;
	}
	
	
	
	
	
}
