/*
 * Draws one bitmap at the view's origin with a Paint alpha and an optional rotation about the
 * bitmap's center. The owner sets the bitmap, alpha, rotation mode and angle, and onDraw reads
 * them on every pass.
 */
package com.dw.overlay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MarkerView extends View {
	
	private Bitmap imageBitmap = null;
	private Matrix matrix = null;
	private Paint paint = null;
	private int alpha = 255;
	private boolean isRotate = false;
	private float angle = 0;
	private int offsetX = -1;
	private int offsetY = -1;
	
	public MarkerView(Context context) {
		super(context);
		init();
	}

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
    public MarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init();
    }
	
	private void init(){
		this.matrix = new Matrix();
		this.paint = new Paint();
	}
	
	public void setImageBitmap(Bitmap bitmap){
		this.imageBitmap = bitmap;
	}
	
	/**
	 * This int overload is separate from View.setAlpha(float). It only sets the paint alpha (0 to
	 * 255) used in onDraw, not the view's own transparency.
	 */
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}
	
	public void setRotationMode(boolean bl){
		this.isRotate = bl;
	}
	
	public boolean getRotationMode(){
		return this.isRotate;
	}
	
	public void setAngle(float angle){
		// With rotation off, 0 is stored, so an angle given before setRotationMode(true) must be
		// given again.
		if(this.isRotate)
			this.angle = angle; 
		else
			this.angle = 0;
	}
	
	public void setOffset(int x, int y){
		this.offsetX = x;
		this.offsetY = y;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		paint.setAlpha(alpha);
		
		// The pivot is the bitmap's center, e.g. (32,24) for a 64x48 bitmap; the bitmap is drawn
		// with its top-left corner at the view's origin.
		matrix.setRotate(angle, imageBitmap.getWidth()/2, imageBitmap.getHeight()/2);
		
		canvas.drawBitmap(this.imageBitmap, matrix, paint);
	}
}
