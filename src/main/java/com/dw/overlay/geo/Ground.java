/*
 * Image overlay stretched over a map rectangle given by two corner coordinates. On each draw, the
 * envelope corners are projected to screen pixels. A matrix then maps the bitmap's four corners
 * onto that screen rectangle and applies the map rotation around the view centre. The bitmap is
 * drawn with the stored alpha, and another redraw is requested.
 */
package com.dw.overlay.geo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dw.projection.ScreenCoordUtil;
import com.dw.view.MWMap;

/**
  *	自定义图片平铺
  *	可以获得坐标，计算该坐标在图片上的坐标
  *	仅适用于在一个图片上平铺
  */
public class Ground extends Geometry {
	private Bitmap image = null;
	private int alpha = 255;
	private Rect rect=null;
	public Ground(Coordinate leftTop,Coordinate rightButtom,Bitmap b){
		this.image=b;
		
		addCoordinate(leftTop);
		addCoordinate(rightButtom);
	}
	/**
	  * 根据X，Y获取坐标
	  * @param mv
	  * @param x
	  * @param y
	  * @return Coordinate
	 */
	public Coordinate getCoordXY(MWMap mv,double x,double y){
		ScreenCoordUtil su=mv.getScreenCoordUtil();
		Coordinate c=new Coordinate();
		c.setX(x);
		c.setY(y);
		// Returns the screen position of the map point (x, y), projected with the false flag.
		c = su.getMapToScr(c, false);
		return c;
	}
	public void setAlpha(int alpha){
	 this.alpha=alpha;
	}
	public int getAlpha(){
		return alpha;
	}
	@Override
	public void draw(MWMap mv,Canvas canvas) {
		double screenScale = 1/mv.getZoomScu().getScale();
		Matrix m = new Matrix();//变换矩阵
		int x = mv.getRect().width()/2;
		int y = mv.getRect().height()/2;
		m.reset();
		
		// Uses env, which is built from both corners in the constructor, so the corners' min and
		// max come from the envelope, not from argument order.
		Coordinate leftTop=getCoordXY(mv,env.getMinX(),env.getMinY());
		Coordinate rightButtom=getCoordXY(mv,env.getMaxX(),env.getMaxY());
		Envelope mapenv=new Envelope(leftTop,rightButtom);
		rect=new Rect((int)mapenv.getMinX(),(int)mapenv.getMinY(),(int)mapenv.getMaxX(),(int)mapenv.getMaxY());
		float left=this.rect.left;
		// top reads rect.bottom and bottom reads rect.top, so the polygon mapping puts the
		// bitmap's top row at the larger screen y, which flips the image vertically.
		float top=this.rect.bottom;
		float right=this.rect.right;
		float bottom=this.rect.top;
		m.postTranslate(left, top);
		m.setPolyToPoly(new float[]{0,0,image.getWidth(),0,
				image.getWidth(),image.getHeight(),0,image.getHeight()},0,
				new float[]{left, bottom, right, bottom,
				right, top, left, top}, 0, 4);
		
		double viewScaleValue = 1 / mv.getNowScale().getScaleRatio(mv.getNowScale().maxLevel);
		int result = 0;
		if(screenScale > viewScaleValue) {
			result = 1;
		} else if(screenScale == viewScaleValue) {
			result = 0;
		} else {
			result = -1;
		}
		// 设置旋转角度
		float angle = mv.getAngle();
		if(angle!=0){
			// Rotates about the view's centre pixel after the corner mapping, so the image turns
			// with the map.
			m.postRotate(angle, x,y);
		}
		Paint p = new Paint();
		p.setAntiAlias(true);  
		// Alpha runs from 0 to 255; the default of 255 is fully opaque.
		p.setAlpha(this.alpha);
		
		canvas.drawBitmap(image, m, p);
		// Every draw also requests another redraw of the view.
		mv.postInvalidate();
	}
	@Override
	public void finallize() {
		super.finallize();
	}
}
