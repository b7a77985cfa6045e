/*
 * Draws a line of map coordinates, either stroked plainly or, in arrow mode, as a blue band with
 * white arrowheads plus a gray band over the part already travelled. getNearest snaps a position
 * to the nearest segment and stores that segment's index and point in passedIdx and passCoord,
 * which the next draw uses to end the travelled part. getPathTracker resamples the line through
 * PathTracker.
 */
package com.dw.overlay.geo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;

import com.dw.projection.ScreenCoordUtil;
import com.dw.utils.mgr.DwLogger;
import com.dw.view.MWMap;

import java.util.List;
import java.util.Vector;

/**
 * 路径
 */
public class Polyline extends Geometry
{

	/**
	 * Effect cache filled by makeEffects; draw uses slots 1 and 5.
	 */
	private PathEffect[] mEffects = new PathEffect[6];
	
	public Polyline(int id) {
		setId(id);
	}
	
	public Polyline() {
	}
	
	/**
	 * Appends to the inherited list rather than keeping the caller's list.
	 */
	public Polyline(List<Coordinate> pts) {
		coords.addAll(pts);
	}
	
	public Polyline(int id,List<Coordinate> pts) {
		setId(id);
		coords.addAll(pts);
	}
		
	boolean isArrow=false; 
	public void setArrow(boolean a){
		this.isArrow=a;
	}
	
	/**
	 * Width for the arrow passes: -1 until setPaint runs, then the paint's stroke width, or 0 for
	 * a null paint.
	 */
	float lineWidth=-1;
	@Override
	public void setPaint(Paint p){
		super.setPaint(p);
		if(p!=null){
			lineWidth=p.getStrokeWidth();
		}else{
			lineWidth=0;
		}
		
	}
		
	@Override
	public void draw(MWMap map,Canvas canvas)
	{		
		if(!map.isInitDraw()||!this.getVisible()) return;		
		
		ScreenCoordUtil screenCoordUtil= map.getScreenCoordUtil();
		
		draw(screenCoordUtil, canvas);
	}
	
	/**
	 * path covers every drawn vertex; passedPath follows it up to vertex passedIdx and then on to
	 * passCoord, so it ends at the snapped position inside that segment. With passedIdx 2,
	 * vertices 1 and 2 extend it, then passCoord does; later vertices are skipped.
	 */
	@Override
	public void draw(ScreenCoordUtil screenCoordUtil,Canvas canvas){
		
		if(getCoordinateCnt()<1)
			return;
		
		if(getPaint()==null) initPaint(); 
		
		Path path =new Path();	
		Path  passedPath = new Path();
		ScreenCoordUtil mapHelper = screenCoordUtil;
		
		int first=0;
		int last0=getCoordinateCnt()-1;
		
		if(!isArrow){
			
			cdtemp.setX(getCoordinate(0).getX());
			cdtemp.setY(getCoordinate(0).getY());
			cdtemp = mapHelper.getMapToScr(cdtemp,true);
			
			path.moveTo((float) cdtemp.getX(), (float) cdtemp.getY());	
			passedPath.moveTo((float) cdtemp.getX(), (float) cdtemp.getY());
			
			for (int i = 1; i < getCoordinateCnt(); i++) {
				cdtemp.setX(getCoordinate(i).getX());
				cdtemp.setY(getCoordinate(i).getY());
				
				cdtemp = mapHelper.getMapToScr(cdtemp,true);
				path.lineTo((float) cdtemp.getX(), (float) cdtemp.getY());
							
				if(passedIdx!=-1){
					if(i<passedIdx){
						passedPath.lineTo((float) cdtemp.getX(), (float) cdtemp.getY());
					}else if(i == passedIdx){
						passedPath.lineTo((float) cdtemp.getX(), (float) cdtemp.getY());	
						
						cdtemp.setX(passCoord.getX());
						cdtemp.setY(passCoord.getY());
						
						cdtemp = mapHelper.getMapToScr(cdtemp,true);
						passedPath.lineTo((float) cdtemp.getX(), (float) cdtemp.getY());
					}
				}
			}
			
			
		}else{
			// Arrow mode keeps only the vertices near the view, using the map's visible rectangle
			// widened by a third of its width and height.
			Envelope env0=new Envelope();
			env0.init(screenCoordUtil.getMapMBR());		
			
			// 扩大搜索
			env0.expandBy(env0.getWidth()/3,env0.getHeight()/3);
	
			first = -1;
			last0 = -1;
	
			// first is the first vertex inside, stepped back one so the segment entering the area
			// stays; last0 is the last vertex inside, stepped forward one. With 10 vertices and 3
			// to 6 inside, vertices 2 to 7 are drawn; with none inside, nothing is drawn.
			for (int i = 0; i < coords.size(); i++) {
				if (env0.intersects(getCoordinate(i))) {
					first = i;
					if(first !=0 ){
						first--;
					}
					break;
				} 
			}
	
			for (int i = coords.size() - 1; i > -1; i--) {
				if (env0.intersects(getCoordinate(i))) {
					last0 = i;
					if(last0 != coords.size() -1 ){
						last0 ++;
					}
					break;
				} 
			}
			
			if(first<0||last0<0)
				return;
			
			cdtemp.setX(getCoordinate(first).getX());
			cdtemp.setY(getCoordinate(first).getY());
			cdtemp = mapHelper.getMapToScr(cdtemp,true);
			
			path.moveTo((float) cdtemp.getX(), (float) cdtemp.getY());	
			if(passedIdx!=-1)
			{
				passedPath.moveTo((float) cdtemp.getX(), (float) cdtemp.getY());
			}

			for (int i = first+1; i < last0+1; i++) {
				cdtemp.setX(getCoordinate(i).getX());
				cdtemp.setY(getCoordinate(i).getY());
				
				cdtemp = mapHelper.getMapToScr(cdtemp,true);
				path.lineTo((float) cdtemp.getX(), (float) cdtemp.getY());
			
				if(passedIdx!=-1){
					if(i<passedIdx){
						passedPath.lineTo((float) cdtemp.getX(), (float) cdtemp.getY());
					}else if(i == passedIdx){
						passedPath.lineTo((float) cdtemp.getX(), (float) cdtemp.getY());	
						
						cdtemp.setX(passCoord.getX());
						cdtemp.setY(passCoord.getY());
						
						cdtemp = mapHelper.getMapToScr(cdtemp,true);
						passedPath.lineTo((float) cdtemp.getX(), (float) cdtemp.getY());
					}
				}
			}
			
		}		
		
		if(this.isArrow){
			Paint p=new Paint(getPaint());
			// Built once, so the stroke width at the first arrow draw fixes the arrowhead size.
			if ( mEffects[1] == null || mEffects[5] == null) {
		        makeEffects(mEffects, 1, getPaint().getStrokeWidth());
		    }
	
			// These settings go on a copy, so a paint shared with other lines keeps its own. Alpha
			// 160 holds for the blue pass; the later colours set it back to opaque.
			p.setColor(Color.BLUE);
			p.setPathEffect(mEffects[1]);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(lineWidth);
			p.setAlpha(160);
			canvas.drawPath(path, p);
			
			p.setColor(Color.WHITE);
			p.setPathEffect(mEffects[5]);
			canvas.drawPath(path, p);
			
			if(passedIdx!=-1)
			{
				p.setColor(Color.GRAY);
				p.setPathEffect(mEffects[1]);
				p.setStrokeCap(Paint.Cap.ROUND);
				p.setStrokeWidth(lineWidth);
				canvas.drawPath(passedPath, p);
			}
			
		}else{
			canvas.drawPath(path, getPaint());
		}

	}
	
	/**
	 * Copies the vertices into coordinate arrays and returns points moveDistance apart with their
	 * segment headings; needs at least one vertex.
	 */
	public Vector<TrackPoint> getPathTracker(double moveDistance)
	{
			
		int size=coords.size();
		
		double [] nodex=new double [size];
		double [] nodey=new double [size];
		
		for(int i=0;i<size;i++)
		{
			nodex[i]=coords.get(i).getX();
			nodey[i]=coords.get(i).getY();
		}
		
		PathTracker pathTracker=new PathTracker(moveDistance);
		pathTracker.setPathInfo(nodex, nodey);
		
		return pathTracker.play();		
	}
	
	private static PathEffect makeDash(float phase) {
        return new DashPathEffect(new float[] { 15, 5, 8, 5 }, phase);
    }
	/**
	 * ComposePathEffect applies its second argument first, so e[5] rounds corners with radius 30
	 * and then stamps the arrowhead every strokeWidth*8 pixels, rotated along the path.
	 */
	private static void makeEffects(PathEffect[] e, float phase, float strokeWidth) {
        
        e[0] = null;    // no effect
        e[1] = new CornerPathEffect(30);
        e[2] = new DashPathEffect(new float[] { 10, 5, 5, 5 }, phase);
        e[3] = new PathDashPathEffect(makePathDash(strokeWidth), strokeWidth*8,
                                      phase, PathDashPathEffect.Style.ROTATE);
        e[4] = new ComposePathEffect(e[2], e[1]);
        e[5] = new ComposePathEffect(e[3], e[1]);
    }
	
	/**
	 * Arrowhead with its tip at the origin, pointing along +x: width 10 gives v 4 and corners
	 * (0,0), (-8,4), (-8,-4); widths under 3 give v 0, a shape with no area.
	 */
	private static Path makePathDash(float strokeWidth) {
		int v=(int) (((int)strokeWidth)*0.4);
        Path p = new Path();
        p.moveTo(0, 0);
        p.lineTo(-2*v, v);
        p.lineTo(-2*v, -v);
        return p;
    }
	
	/**
	 * Segment last chosen by getNearest, or -1 for none, in which case no travelled part is drawn.
	 */
	int passedIdx = -1;
	Coordinate passCoord=null;
	
	/**
	 * Keeps the first segment with the smallest distance and stores its snap point and index; a
	 * null position resets passedIdx. corssDistance then adds every earlier segment's length plus
	 * the distance from that segment's start to the snap point. Vertices (0,0),(10,0),(10,10) with
	 * point (12,5) snap to (10,5) on segment 1, giving 10 + 5 = 15.
	 */
	public LocationPoint getNearest(Coordinate currentPt){
		double distance ;
		double minDistance = Double.MAX_VALUE;

		if(currentPt ==null){
			passedIdx = -1;
			return new LocationPoint();
		}
		
		LocationPoint lp=new LocationPoint();
		
		for(int i=0;i<coords.size()-1;i++){
			distance = getVertexDistance(i,currentPt);
			if(distance <minDistance){
				getCrossNode(i,lp, currentPt);
				passedIdx = i;
				passCoord = lp.crossPoint;
				minDistance = distance;
			}
		}
		
		for(int i = 0; i <= passedIdx;i++){
			if(i != passedIdx){
				lp.corssDistance += coords.get(i).distance(coords.get(i + 1));
			}else{
				lp.corssDistance += coords.get(i).distance(lp.crossPoint);
			}
		}
		
		return lp;
	}
	
	/**
	 * Same search and sum as getNearest, but updates only passCoord and leaves passedIdx as it
	 * was.
	 */
	public LocationPoint getNearest2(Coordinate currentPt)
	{		
		double distance;
		double minDistance = Double.MAX_VALUE;
		
		LocationPoint lp=new LocationPoint();		
		int centerPoint=-1;
		
		for(int i=0;i<coords.size()-1;i++)
		{
			distance = getVertexDistance(i,currentPt);
			if(distance < minDistance)
			{
				getCrossNode(i,lp, currentPt);
				passCoord=lp.crossPoint;
			
				centerPoint = i;				
				minDistance = distance;
			}
		}

		for(int i = 0; i <= centerPoint;i++)
		{
			if(i != centerPoint){
				lp.corssDistance += coords.get(i).distance(coords.get(i + 1));
			}else{
				lp.corssDistance += coords.get(i).distance(lp.crossPoint);
			}
		}
		
		return lp;
	}
	
	
	/**计算流动点到线段上离它最近的点及其距离,结果写入lp
	 */
	private void getCrossNode(int idx, LocationPoint lp,Coordinate cp) {
		// 点到直线的距离

		if(this.coords.size() - 1 < idx){
			DwLogger.i("error getVertexDistance() idx");
			return;
		}
		
		double c_x = cp.getX();
		double c_y = cp.getY();		
		
		double p1_x=this.coords.get(idx).getX();
		double p1_y=this.coords.get(idx).getY();
		
		double p2_x=this.coords.get(idx+1).getX();
		double p2_y=this.coords.get(idx+1).getY();
		
		double x0 = 0, y0 = 0;

		// Foot of the perpendicular: k is the segment slope, b = -1/k the perpendicular slope, a
		// and c their intercepts, and x0 solves k*x + a = b*x + c. Segment (0,0)-(4,4) with point
		// (0,4) gives x0 = y0 = 2, at a distance of about 2.83.
		double a, b, c, k;
		if (p1_x != p2_x) {
			k = (p1_y - p2_y) / (p1_x - p2_x);
		} else {
			k = 0;
		}
		b = -1 / k;

		a = p1_y - k * p1_x;
		c = c_y - b * c_x;

		// Horizontal and vertical segments both arrive here with k 0: a horizontal one takes cp's
		// x and y0 = a, while a vertical one takes the segment's x and cp's y.
		if (k != 0) {
			x0 = (a - c) / (b - k);
		} else {
			x0 = p1_x != p2_x ? c_x : p1_x;
		}
		y0 = p1_x != p2_x ? k * x0 + a : c_y;

		double flag1 = 0, flag2 = 0;
		flag1 = Math.max(p1_x, p2_x);
		flag2 = Math.min(p1_x, p2_x);

		double flag3 = 0, flag4 = 0;
		flag3 = Math.max(p1_y, p2_y);
		flag4 = Math.min(p1_y, p2_y);

		// The foot counts only inside the segment's bounding box; otherwise the nearer endpoint
		// wins, with ties going to the second.
		if (flag2 <= x0 && flag1 >= x0 && flag4 <= y0 && flag3 >= y0) {
			lp.crossPoint=new Coordinate(x0, y0);
			lp.distance=Math.sqrt((x0 - c_x) * (x0 - c_x)
					+ (y0 - c_y) * (y0 - c_y));
		} else {
			double d1=Math.sqrt((p1_x - c_x) * (p1_x - c_x)
					+ (p1_y - c_y) * (p1_y - c_y));
			double d2=Math.sqrt((p2_x - c_x) * (p2_x - c_x)
					+ (p2_y - c_y) * (p2_y - c_y));
			if (d1 < d2) {
				lp.distance=d1;
				lp.crossPoint=new Coordinate(p1_x, p1_y);
			} else {
				lp.distance=d2;
				lp.crossPoint=new Coordinate(p2_x, p2_y);
			}
		}
	}

	/**计算流动点到线段的最近距离
	 */
	private double getVertexDistance(int idx, Coordinate cp) {
		// 点到直线的距离

		if(this.coords.size() - 1 < idx){
			DwLogger.i("error getVertexDistance() idx");
			return -1;
		}
		
		double p1_x=this.coords.get(idx).getX();
		double p1_y=this.coords.get(idx).getY();
		
		double p2_x=this.coords.get(idx+1).getX();
		double p2_y=this.coords.get(idx+1).getY();
		
		double c_x = cp.getX();
		double c_y = cp.getY();
				
		double x0 = 0, y0 = 0;

		// Same computation as getCrossNode but returns only the distance; the two must stay in
		// step so that getNearest stores the point matching its minimum.
		double a, b, c, k;
		if (p1_x != p2_x) {
			k = (p1_y - p2_y) / (p1_x - p2_x);
		} else {
			k = 0;
		}
		b = -1 / k;

		a = p1_y - k * p1_x;
		c = c_y - b * c_x;

		if (k != 0) {
			x0 = (a - c) / (b - k);
		} else {
			x0 = p1_x != p2_x ? c_x : p1_x;
		}
		y0 = p1_x != p2_x ? k * x0 + a : c_y;

		double flag1 = 0, flag2 = 0;
		flag1 = Math.max(p1_x, p2_x);
		flag2 = Math.min(p1_x, p2_x);

		double flag3 = 0, flag4 = 0;
		flag3 = Math.max(p1_y, p2_y);
		flag4 = Math.min(p1_y, p2_y);

		if (flag2 <= x0 && flag1 >= x0 && flag4 <= y0 && flag3 >= y0) {
			return Math.sqrt((x0 - c_x) * (x0 - c_x)
					+ (y0 - c_y) * (y0 - c_y));
		}
		double d1=Math.sqrt((p1_x - c_x) * (p1_x - c_x)
				+ (p1_y - c_y) * (p1_y - c_y));
		double d2=Math.sqrt((p2_x - c_x) * (p2_x - c_x)
				+ (p2_y - c_y) * (p2_y - c_y));
		
		return d1 < d2 ? d1 : d2;
		
	}
	
	/**
	 * Sum of the segment lengths; 0 for fewer than two vertices.
	 */
	public double getDistance() {
		double l = 0;
		for (int i = 0; i < coords.size() - 1; i++) {			
			l += coords.get(i).distance(coords.get(i+1));
		}
		return l;
	}
}
