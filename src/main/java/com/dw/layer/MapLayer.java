/*
 * Builds the styled shape layers of an indoor map. setMap stores the map, parses its "r/g/b"
 * background color and turns its named styles into a shared name-to-Paint2 table. loadLayer then
 * creates one ShapeLayer per distinct layer name, reads its geometries through the map's file
 * storage, adds the non-empty ones to the map view and sorts them by draw priority. setMap must
 * run before loadLayer, which reads im and paints. The local sls list is kept apart from this and
 * changes only through addShapeLayer and removeShapeLayer.
 */
package com.dw.layer;

import android.graphics.Color;
import android.graphics.Paint;

import com.dw.overlay.geo.Paint2;
import com.dw.view.MWMap;
import com.gis.protocol.freegis2.FillStyle;
import com.gis.protocol.freegis2.IndoorMap;
import com.gis.protocol.freegis2.LayerInfo;
import com.gis.protocol.freegis2.LevelConfig;
import com.gis.protocol.freegis2.LineStyle;
import com.gis.protocol.freegis2.PointStyle;
import com.gis.protocol.freegis2.PolygonStyle;
import com.gis.protocol.freegis2.PolylineStyle;
import com.gis.protocol.freegis2.Styles;
import com.gis.protocol.freegis2.VectorLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MapLayer {
	List<ShapeLayer> sls = null;
	HashMap<String, Paint2> paints = null;
	/**
	 * Holds Integer.MAX_VALUE until setMap finds a background color or setBackgroundColor is
	 * called.
	 */
	int backgroundColor = Integer.MAX_VALUE;
	IndoorMap im = null;
	MWMap map = null;
	
	public MapLayer(MWMap map){
		this.sls = new ArrayList<ShapeLayer>();
		paints = null;
		backgroundColor = Integer.MAX_VALUE;
		im = null;
		this.map = map;
	}
	
	/**
	 * Names match case-sensitively; a layer whose name is already present is not added, and false
	 * is returned.
	 */
	public boolean addShapeLayer(ShapeLayer sl){
		boolean ret = false;
		
		Iterator<ShapeLayer> it = sls.iterator();
		while(it.hasNext()){
			ShapeLayer tmpsl = it.next();
			if(tmpsl.getName().equals(sl.getName()))
				ret = true;
		}
		
		if(ret == false){
			sls.add(sl);
			return true;
		}
		
		return false;
	}
	
	public boolean isContain(String name){
		Iterator<ShapeLayer> it = sls.iterator();
		while(it.hasNext()){
			ShapeLayer tmpsl = it.next();
			if(tmpsl.getName().equals(name))
				return true;
		}
		
		return false;
	}
	
	public void setBackgroundColor(int color){
		this.backgroundColor = color;
	}
	
	public int getBackgroundColor(){
		return backgroundColor;
	}
	
	public boolean removeShapeLayer(String name){
		Iterator<ShapeLayer> it = sls.iterator();
		while(it.hasNext()){
			ShapeLayer tmpsl = it.next();
			if(tmpsl.getName().equals(name)){
				// Returning right after the remove means the iterator is never advanced over the
				// changed list.
				sls.remove(tmpsl);
				return true;
			}
		}
		return false;
	}
	
	public void setMap(IndoorMap im){
		this.im = im;
		
		String bc = this.im.getMapInfo().getBackgroundColor();
		if(bc != null && bc.length() > 0){
			// Expects decimal "r/g/b" parts, e.g. "200/180/160" gives Color.rgb(200,180,160);
			// fewer than three parts or a non-number throws.
			String[] rgb = bc.split("/");
			int red = new Integer(rgb[0]);
			int g = new Integer(rgb[1]);
			int b = new Integer(rgb[2]);
			
			this.backgroundColor = Color.rgb(red, g, b);
		}
		
		setStyle(this.im.getStyles());
	}
	
	public void loadLayer(){
		List<LevelConfig> lcs = im.getMapInfo().getLevelConfigs().getLevelConfig();
		Iterator<LevelConfig> itlc = lcs.iterator();
		HashMap<String,String> hmlayers = new HashMap<String, String>();
		
		while(itlc.hasNext()){
			LevelConfig lc = itlc.next();
			List<LayerInfo> liV = lc.getLayerInfo();
			
			for (LayerInfo li : liV) {
				String name = li.getLayerName();
				// A layer named in several level configs is built once, with the draw order and
				// style name of its first occurrence.
				if(hmlayers.containsKey(name))
					continue;
				hmlayers.put(name, name);
				ShapeLayer sl = new ShapeLayer(li.getLayerName(), li.getDrawOrder(),map);
				sl.setStyleName(li.getSelectStyleName());
				// Every layer holds the same paints table, so later setStyle calls are seen by
				// layers already built.
				sl.setStyles(paints);
				// A read failure is only printed; the layer then stays empty and is not added to
				// the map.
				try {
					map.getFileStorage().readLayer(this.im.getId(), sl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(sl.size() > 0)
					map.addShapeLayer(sl);
			}
		}
		
		// Vector layers not already on the map get priority -1 and no style table, so
		// ShapeLayer.draw(Canvas, ScreenCoordUtil) logs and skips them.
		List<VectorLayer> vlV = im.getLayer();
		for (VectorLayer vl : vlV) {
			boolean isfind = false;
			
			for (ShapeLayer sl : map.getShapeLayer()) {
				if(vl.getName().equals(sl.getName()))
					isfind = true;
			}
			
			if(isfind == false){
				ShapeLayer sl = new ShapeLayer(vl.getName(), -1,map);
				try {
					map.getFileStorage().readLayer(this.im.getId(), sl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(sl.size() > 0)
					map.addShapeLayer(sl);
			}
		}
		// ShapeLayer's natural order puts higher priority first, so the reversed sort is
		// ascending: priorities 5, -1, 3 become -1, 3, 5.
		Collections.sort(map.getShapeLayer(), Collections.reverseOrder());
	}
	
	public void setStyle(Styles ss){
		// All style kinds share one key space; a polygon style replaces a point style of the same
		// name, and a polyline style replaces both.
		HashMap<String, Object> hm = new HashMap<String,Object>();
		
		List<PointStyle> pss = ss.getPointStyle();
		for (PointStyle ps : pss) {
			hm.put(ps.getName(), ps);
		}
		
		List<PolygonStyle> pgss = ss.getPolygonStyle();
		for (PolygonStyle pgs : pgss) {
			hm.put(pgs.getName(), pgs);
		}
		
		List<PolylineStyle> plss = ss.getPolylineStyle();
		for (PolylineStyle pls : plss) {
			hm.put(pls.getName(), pls);
		}
		
		// The table is created once and never cleared, so repeated calls add or replace entries
		// but keep the old ones.
		if(paints == null)
			paints = new HashMap<String, Paint2>();
		
		for(Object key : hm.keySet()){
			Object o = hm.get(key);
			
			Paint2 p = null;
			if(o instanceof PolygonStyle){
				PolygonStyle ps = (PolygonStyle)o;
				FillStyle fs = ps.getFillStyle();
				if(fs != null){
					p = new Paint2();
					p.setAntiAlias(true);
					p.setStyle(Paint.Style.FILL);
					setFillStyle(fs,p);
				}
				
				LineStyle ls = ps.getLineStyle();
				if(ls != null){
					Paint lp = new Paint();
					lp.setAntiAlias(true);
					lp.setStyle(Paint.Style.STROKE);
					setLineStyle(ls,lp);
					
					// A polygon with only an outline still gets a fill-style Paint2 with no color
					// set, which carries the stroke paint.
					if(p == null){
						p = new Paint2();
						p.setAntiAlias(true);
						p.setStyle(Paint.Style.FILL);
					}
					p.setLinePaint(lp);
				}
			}else if(o instanceof PolylineStyle){
				PolylineStyle ps = (PolylineStyle)o;
				LineStyle ls = ps.getLineStyle();
				if(ls != null){
					p = new Paint2();
					p.setAntiAlias(true);
					p.setStyle(Paint.Style.STROKE);
					setLineStyle(ls,p);
				}
			}else if(o instanceof PointStyle){
				PointStyle ps = (PointStyle)o;
			}
			
			if(p != null)
				paints.put((String)key,p);
		}
	}
	
	private void setFillStyle(FillStyle fs, Paint p){
		String color = fs.getColor();
		if(color != null && color.length() > 0){
			String[] rgb = color.split("/");
			int red = new Integer(rgb[0]);
			int g = new Integer(rgb[1]);
			int b = new Integer(rgb[2]);
			
			fs.getTransparency();
			
			p.setColor(Color.rgb(red, g, b));
		}
		
	}
	
	private void setLineStyle(LineStyle ls, Paint p){
		// A width of zero or less leaves the paint's default stroke width.
		int w = ls.getWidth();
		if(w > 0)
			p.setStrokeWidth(w);
		
		String color = ls.getColor();
		if(color != null && color.length() > 0){
			String[] rgb = color.split("/");
			int red = new Integer(rgb[0]);
			int g = new Integer(rgb[1]);
			int b = new Integer(rgb[2]);
			
			ls.getTransparency();
			
			p.setColor(Color.rgb(red, g, b));
		}
	}
}
