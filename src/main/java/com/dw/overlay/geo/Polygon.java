/*
 * Fills or strokes a ring of map coordinates on screen and answers point-in-polygon, perimeter and
 * area queries. Drawing projects each vertex to the screen and only happens when a main paint or
 * the extra paint is set.
 */
package com.dw.overlay.geo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dw.projection.ScreenCoordUtil;
import com.dw.view.MWMap;

import java.util.List;

/**
 * 多边形
 */
public class Polygon extends Geometry {
	
	public List<List<Coordinate>> holes;
	
	public Polygon(int id) {
		setId(id);		
	}
	/**
	 * Keeps the caller's list itself, which intersects briefly appends to.
	 */
	public Polygon(int id, List<Coordinate> pts) {
		setId(id);
		coords = pts;
	}
	public Polygon(int id, List<Coordinate> pts, List<List<Coordinate>> holes) {
		setId(id);
		coords = pts;
		this.holes = holes;
	}
	
	public Polygon(List<Coordinate> pts, List<List<Coordinate>> holes) {
		coords = pts;
		this.holes = holes;
	}
		
	public Polygon() {
	}
		
	public Polygon(List<Coordinate> pts) {
		coords = pts;
	}
	
	public void draw(MWMap map,Canvas canvas){
        
		if(!map.isInitDraw()||!this.getVisible()) return;
		
		ScreenCoordUtil screenCoordUtil = map.getScreenCoordUtil();
		
		draw(screenCoordUtil,canvas);
	}
	
	/**
	 * Draws the path with the main paint, then with a Paint2's line paint, then with fillPaint,
	 * each one over the previous.
	 */
	public void draw(ScreenCoordUtil screenCoordUtil, Canvas canvas) {
		if(getCoordinateCnt()<1)
			return;

		if(getPaint()==null && fillPaint==null) 
		{
			return ; //面默认不要填充
		}

		Path path =new Path();	
		
		cdtemp.setX(getCoordinate(0).getX());
		cdtemp.setY(getCoordinate(0).getY());
		cdtemp = screenCoordUtil.getMapToScr(cdtemp,true);
		
		path.moveTo((float) cdtemp.getX(), (float) cdtemp.getY());		
		
		for (int i = 1; i < getCoordinateCnt(); i++) 
		{
			cdtemp.setX(getCoordinate(i).getX());
			cdtemp.setY(getCoordinate(i).getY());
			
			cdtemp = screenCoordUtil.getMapToScr(cdtemp,true);
			
			path.lineTo((float) cdtemp.getX(), (float) cdtemp.getY());  				
		}
		
		if(getPaint()!=null)
			canvas.drawPath(path, getPaint());
		
		if(getPaint() instanceof Paint2)
		{
			Paint2 paint2=(Paint2) getPaint();
			if(paint2.getLinePaint()!=null)
				canvas.drawPath(path, paint2.getLinePaint());
		}
		
		if(fillPaint!=null)
			canvas.drawPath(path, fillPaint);
		
	}
	
	/**
	 * Set by setLinePaint and drawn last; it is enough by itself to make draw proceed.
	 */
	Paint fillPaint=null;
	public void setLinePaint(Paint paint)
	{
		this.fillPaint=paint;
	}

		
	/**
	 * Exact match of the first and last vertex; needs at least one vertex.
	 */
	public boolean isClose() {
		
		if (getCoordinate(0).getX() == getCoordinate(getCoordinateCnt() - 1).getX()
					&& getCoordinate(0).getY() == getCoordinate(getCoordinateCnt()- 1)
							.getY()) {
				return true;
		}
		
		return false;
	}
	
	
	/**
	 * Ray test: counts the edges crossed by a ray from the point toward +x and returns true on an
	 * odd count. An open ring gets its first vertex appended for the call, and that vertex is
	 * removed before returning.
	 */
	public boolean intersects(Coordinate putx_mapout) {
		if(coords.size()<3)
			return false;
		
		int counter = 0;
		boolean isClose=isClose();
		
		if(!isClose)
		{
			addCoordinate(getCoordinate(0)); 
		}
		 double c=0; 
		 double pColX=putx_mapout.getX();
		double pColY=putx_mapout.getY();
		for (int i = 0; i < getCoordinateCnt()-2; i++) {
			
			 double x1 = getCoordinate(i).getX(); 
			 double y1 = getCoordinate(i).getY(); 
			 double x2 = getCoordinate(i + 1).getX(); 
			 double y2 = getCoordinate(i + 1).getY();
			 double x3 = getCoordinate(i + 2).getX(); 
			 double y3 = getCoordinate(i + 2).getY();
			 
			 // c is the edge's x at the point's y; a horizontal edge divides by zero here but then
			 // fails the strict straddle test.
			 c=((x2 - x1) * pColY - x2 * y1 + x1 * y2) / (y2 - y1); 
			 if (c > pColX &&
			 ( pColY - y1) * (pColY - y2) < 0
			 ) {
				counter++; 
			 } 
			 
			// 电处在线上 
			 if(pColY==y2&&(( (y1-pColY)*(y3-pColY)<0)||( pColY!=y1&&y2 == y3)))
			 { 		  
				counter++;
			 }	
		}
		 // Closing edge back to vertex 0, with vertex 1 as its neighbour, which the loop does not
		 // reach.
		 double x1 = getCoordinate(getCoordinateCnt()-2).getX(); 
		 double y1 = getCoordinate(getCoordinateCnt()-2).getY(); 
		 double x2 = getCoordinate(0).getX(); 
		 double y2 = getCoordinate(0).getY();
		 double x3 = getCoordinate(1).getX(); 
		 double y3 = getCoordinate(1).getY();
		 
		 c=((x2 - x1) * pColY - x2 * y1 + x1 * y2) / (y2 - y1); 
		 if (c > pColX &&  
		 ( pColY - y1) * (pColY - y2) < 0
		 ) {
			counter++; 
		 } 		 
		// 电处在线上 
		 if(pColY==y2&&(( (y1-pColY)*(y3-pColY)<0)||( pColY!=y1&&y2 == y3)))
		 { 		  
			counter++;
		 }	
		 
		 if(!isClose)
		 {
			 removeCoordinate(getCoordinateCnt()-1);
		 }
		
		// Odd test: a count of 3 gives 1, which differs from 1.5.
		if (counter / 2 != counter / 2.0)
			return true;

		return false;
	}
	
	/**
	 * The closing edge counts only when the last vertex repeats the first.
	 */
	public double distance(){
		double d=0;
		for(int i=0;i<getCoordinateCnt()-1;i++)
		{
			d+=getCoordinate(i).distance(getCoordinate(i+1));
		}
		return d;
	}	
	
	/**
	 * Shoelace fan from vertex 0, halved and made positive: the square (0,0),(2,0),(2,2),(0,2)
	 * gives (4+4)/2 = 4.
	 */
	public double getArea(){
		double area = 0;
		double x0, y0, x1, y1, x2, y2;
		x0 = getCoordinate(0).getX();
		y0 = getCoordinate(0).getY();
		for (int i = 1; i < getCoordinateCnt() - 1; i++){
			x1 = getCoordinate(i).getX();
			y1 = getCoordinate(i).getY();
			x2 = getCoordinate(i + 1).getX();
			y2 = getCoordinate(i + 1).getY();
			area += (x1 - x0) * (y2 - y0) - (x2 - x0) * (y1 - y0);
		}
		area /= 2;
		return Math.abs(area);
	}
	
}
