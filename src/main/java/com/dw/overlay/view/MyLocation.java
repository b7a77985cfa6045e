/*
 * Draws a location symbol bitmap straight onto the map canvas at a coordinate, with an alpha and
 * an optional rotation, instead of adding a child view. Each draw converts the coordinate to
 * screen pixels, builds a fresh Paint and Matrix, and then asks the map to redraw.
 */
package com.dw.overlay.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.dw.overlay.geo.Coordinate;
import com.dw.projection.ScreenCoordUtil;
import com.dw.view.MWMap;

public class MyLocation extends OverlayView {
	
	private Bitmap symbol;
	private int symbolAlpha = 255;
	
	private boolean isMarkerRotate = false;
	/**
	 * Used only when isMarkerRotate is true.
	 */
	private float angle = 0;

	public MyLocation(Coordinate coord,Bitmap bitmap) {
		setCoord(coord);
		if(bitmap != null){
			setOffset(bitmap.getWidth()/2,bitmap.getHeight()/2);
			this.symbol = bitmap;
		}
	}
	
	@Override
	public void draw(MWMap map, Canvas canvas)
	{
		// 지도가 먼저 그려진 이후에만 그리기 위한 처리.
		// x, y 값을 계산하기 위한 정보가 있어야한다.
		if (!map.isInitDraw())
			return;
		
		if(this.getChildViewItem() != null)
			this.getChildViewItem().draw(map, canvas);
		
		super.draw(map, canvas);

		// Nothing is drawn without a usable symbol, and in that case no further redraw is
		// requested.
		if(symbol == null || symbol.isRecycled())
			return;
		
		ScreenCoordUtil scu = map.getScreenCoordUtil();
		
		int width = symbol.getWidth();
		int height = symbol.getHeight();
		
		cdtemp.setX(getCoord().getX());
		cdtemp.setY(getCoord().getY());
		cdtemp = scu.getMapToScr(cdtemp, true);
		
		// Top-left corner: the screen point minus half the symbol size, plus the offsets.
		int x = (int)cdtemp.getX() - width/2 + getOffsetX();
		int y = (int)cdtemp.getY() - height/2 + getOffsetY();
		
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(symbolAlpha);
        
        Matrix matrix = new Matrix();
        // The rotation is applied in bitmap space before the translation. With a 40x40 symbol the
        // pivot is (20, 20), the bitmap center.
        if(isMarkerRotate){
        	matrix.postRotate(angle, width/2, height/2);
        }
        Log.i("LOG","this.getOffsetY() : " + this.getOffsetY());
        // The translation comes after the rotation, so the rotated bitmap is moved as a whole to
        // (x, y).
        matrix.postTranslate(x, y);
        
        canvas.drawBitmap(symbol, matrix, paint);
        
        // Requests another map redraw after each draw, so drawing repeats as long as this overlay
        // keeps being drawn.
        map.postInvalidate();
	}
	@Override
	public void finallize()
	{
		try
		{
			super.finallize();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	public int getSymbolAlpha() {
		return symbolAlpha;
	}

	public void setSymbolAlpha(int symbolAlpha) {
		this.symbolAlpha = symbolAlpha;
	}

	public void setSymbol(Bitmap symbol){
		if(symbol != null){
			// The previous bitmap is recycled unless it is the same object or already recycled; a
			// null argument is ignored.
			if(this.symbol != null && this.symbol != symbol && !this.symbol.isRecycled())
				this.symbol.recycle();
			
			setOffset(symbol.getWidth()/2,symbol.getHeight()/2);
			this.symbol = symbol;
		}
	}
	
	public void setMarkerRotate(boolean bl){
		this.isMarkerRotate = bl;
	}
	
	public boolean getMarkerRotate(){
		return isMarkerRotate;
	}
	
	public void setMarkerAngle(float angle)
	{
			// Takes effect at the next draw, and only while rotation is on.
			this.angle = angle;
	}
	
}
