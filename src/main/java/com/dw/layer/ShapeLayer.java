/*
 * Holds the geometries of one named map layer, together with a draw priority and a shared style
 * table. draw(Canvas, ScreenCoordUtil) skips geometries outside an enlarged view box, picks each
 * remaining one's paint from the style table and draws it. drawTile renders into a tile bitmap,
 * and intersect hit-tests polygons. compareTo orders layers by priority, highest first.
 */
package com.dw.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dw.data.Tile;
import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Envelope;
import com.dw.overlay.geo.Geometry;
import com.dw.overlay.geo.MultiPolygon;
import com.dw.overlay.geo.Paint2;
import com.dw.overlay.geo.Polygon;
import com.dw.projection.ScreenCoordUtil;
import com.dw.utils.mgr.DwLogger;
import com.dw.view.MWMap;

import java.util.HashMap;
import java.util.Vector;

public class ShapeLayer implements Comparable{
	Vector<Geometry> objs = new Vector<Geometry>();
	/**
	 * Shared name-to-paint table set by setStyles; while it is null, drawTile and draw(Canvas,
	 * ScreenCoordUtil) only log and return.
	 */
	HashMap<String, Paint2> pts;
	String name = null;
	String styleName;
	int drawPriority = -1;
	MWMap map = null;
	
	public ShapeLayer(String name,int drawPriority,MWMap map ){
		this.name = name;
		this.drawPriority = drawPriority;
		this.map = map;
		styleName = null;
	}
	
	public Vector<Geometry> getGeometrys(){
		return objs;
	}
	
	public void setStyles(HashMap<String, Paint2> pts){
		this.pts = pts;
	}
	
	public void setStyleName(String styleName){
		this.styleName = styleName;
	}
	
	public String getStyleName(){
		return this.styleName;
	}
	
	public void add(Geometry g){
		objs.add(g);
	}
	
	public String getName(){
		return this.name;
	}
	
	public int getDrawPriority(){
		return drawPriority;
	}
	
	public void setDrawPriority(int drawPriority){
		this.drawPriority = drawPriority;
	}
	
	public int size(){
		return objs.size();
	}
	
	public int compareTo(Object o) {
		if(o == null)
			return 0;
		ShapeLayer sl = (ShapeLayer)o;
		
		if(sl.drawPriority > this.drawPriority)
			return 1;
		else if(sl.drawPriority < this.drawPriority)
			return -1;
		else
			return 0;
	}
	
	public void draw(MWMap map,Canvas canvas){
		// Only the first map passed is stored; geometries are drawn with the map argument, with no
		// styling or culling.
		if(this.map == null)
			this.map = map;
		
		for (int i = 0; i < objs.size(); i++) {
			Geometry g = objs.get(i);
			
			g.draw(map, canvas);
		}
	}
	
	public Geometry intersect(Coordinate c){
		// Returns the first Polygon or MultiPolygon that intersects c, in insertion order; other
		// geometry types are skipped, and null means no hit.
		for (Geometry g : objs) {
			if(g instanceof Polygon ){
				Polygon p = (Polygon)g;
				if(p.intersects(c))
					return p;
			}else if(g instanceof MultiPolygon ){
				MultiPolygon mpg = (MultiPolygon)g;
				if(mpg.intersects(c))
					return mpg;
			}
		}
		
		return null;
	}
	
	public void drawTile(Tile t,ScreenCoordUtil scu){
		if(this.pts == null){
			DwLogger.i("ShapeLayer name="+name+", style is null");
			return;
		}
		
		for (int i = 0; i < objs.size(); i++) {
			Geometry g = objs.get(i);
			
			// The screen-sized RGB_565 bitmap is made once per tile and then reused; with no
			// geometries, none is made.
			if(t.getImg() == null){
				Bitmap bmp = Bitmap.createBitmap(scu.getScreenDimension().width(), scu.getScreenDimension().height(), Bitmap.Config.RGB_565);
				t.setImg(bmp);
			}
			
			Canvas c = new Canvas(t.getImg());
			g.draw(scu, c);
		}
	}
	
	public void draw(Canvas canvas,ScreenCoordUtil scu){
		if(this.pts == null){
			DwLogger.i("ShapeLayer name="+name+", style is null");
			return;
		}
		String key="";
		String styleFullName = "";
		
		for (int i = 0; i < objs.size(); i++) {
			Geometry g = objs.get(i);
			
			Envelope vao = scu.getMapMBR();
			Envelope ao = new Envelope();
			ao.init(vao);
			// The map MBR is grown via expandBy by a third of its width and height, each cut to
			// int, so geometries just off screen are still drawn.
			ao.expandBy((int)vao.getWidth() / 3, (int)vao.getHeight()/3);
			
			if(g.getEnv().intersects(ao)){
				// Clearing first drops any paint left over from an earlier pass.
				g.setPaint(null);
				
				key = (String)g.getAttr("dp_code");
				if(g.getAttr("dp_code") != null){
					// Example: style "room" and dp_code "A1" look up "roomA1"; a null styleName
					// gives "nullA1".
					styleFullName = styleName + key;
					Paint p = pts.get(styleFullName);
					if(p != null)
						g.setPaint(p);
				}
				
				// Without a dp_code match, the plain styleName entry is used; with neither, the
				// geometry stays unpainted and is not drawn.
				if(g.getPaint() == null){
					Paint p = pts.get(styleName);
					if(p != null)
						g.setPaint(p);
					else
						g.setPaint(null);
				}

				if(g.getPaint() != null){
					g.draw(scu, canvas);
				}
			}
		}
	}
	
	public Coordinate normal(Coordinate c){
		return null;
	}
}
