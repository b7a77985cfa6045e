/*
 * Shows a map marker built from two child views added to the map: a bitmap drawn by a MarkerView
 * and a separate TextView title. Both are created lazily on the first draw after the map has drawn
 * once. Each draw converts the coordinate to screen pixels and lays out both views around that
 * point. Text style is read only when the text view is built, while the alpha, symbol and angle
 * setters also reach an existing MarkerView. The text view has its own listener fields, set
 * alongside the superclass listeners.
 */
package com.dw.overlay.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.dw.event.OverlayClickEventListener;
import com.dw.event.OverlayTouchEventListener;
import com.dw.overlay.geo.Coordinate;
import com.dw.projection.ScreenCoordUtil;
import com.dw.view.MWMap;

public class Marker extends OverlayView
{
	private TextView txtView;
	private String title;
	private Bitmap symbol;
	
	/**
	 * Paint alpha from 0 to 255, handed to MarkerView.
	 */
	private int symbolAlpha = 255;
	private int textOffsetX = 0;
	private int textOffsetY = 0;
	private int textColor = Color.DKGRAY;
	/**
	 * Passed to TextView.setTextSize(float), which reads it as scaled pixels.
	 */
	private int textSize = 24;
	private int textBackgroundColor = Color.TRANSPARENT;
	private boolean textVisible = true;
	/**
	 * When true, draw switches rotation on in the MarkerView.
	 */
	private boolean isMarkerRotate = false;
	
	public Marker(int id, Coordinate coord, String title, Bitmap bitmap)
	{
		super.setId(id);
		setCoord(coord);
		this.title = title;
		
		// A null bitmap leaves symbol null and the offset untouched.
		if(bitmap != null)
		{
			setOffset(bitmap.getWidth()/2,bitmap.getHeight()/2);
			this.symbol = bitmap;
		}
	}
	
	public Marker(Coordinate coord, String title, Bitmap bitmap)
	{
		setCoord(coord);
		this.title = title;
		
		if(bitmap != null)
		{
			setOffset(bitmap.getWidth()/2,bitmap.getHeight()/2);
			this.symbol = bitmap;
		}
	}
	
	/**
	 * -1 means no fade. Both values must be zero or more when the image view is created for the
	 * fade to start, so setAlphaAnimation must be called before the first draw.
	 */
	int aniRepeat = -1;
	int duration = -1;
	public void setAlphaAnimation(int repeat, int duration){
		aniRepeat = repeat;
		this.duration = duration;
	}
	
	public void setTextOffset(int x, int y){
		this.setTextOffsetX(x);
		this.setTextOffsetY(y);
	}
	
	private void createTextView(MWMap map)
	{
		if (txtView != null)
			txtView = null;
			
		txtView = new TextView(map.getContext());
		txtView.setText(title);
		// Text, colors and size are read once here; the later text setters change only the fields,
		// not an existing txtView.
		txtView.setTextColor(this.getTextColor());
		txtView.setTextSize(this.getTextSize());
		txtView.setBackgroundColor(this.getTextBackgroundColor());
		// Listeners are attached only if they were registered before the text view is built.
		if(textEvent != null)
			txtView.setOnTouchListener(this);
		
		if(textClickEvent != null)
			txtView.setOnClickListener(this);
	
		map.addView(txtView);
	}
	
	private void createImageView(MWMap map)
	{
		// The old image view is removed from the map before it is replaced.
		if (this.view != null)
		{
			map.removeView(view);
			this.view = null;
		}
			
		MarkerView view = new MarkerView(map.getContext());
		view.setImageBitmap(symbol);
		this.view = view;
		// Re-applies the stored alpha to the new view.
		this.setSymbolAlpha(this.symbolAlpha);
		
		if(otel != null)
			this.view.setOnTouchListener(this);
		if(ocel != null)
			this.view.setOnClickListener(this);
			
		map.addView(this.view);
		
		// Fades from transparent to opaque and repeats aniRepeat extra times; setFillAfter keeps
		// the final opacity after the animation ends.
		if(aniRepeat > -1 && duration > -1){
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setDuration(duration);
			anim.setRepeatCount(aniRepeat);
			anim.setFillAfter(true);
			
			view.startAnimation(anim);
		}
	}
	
	@Override
	public void draw(MWMap map, Canvas canvas)
	{
		// 지도가 먼저 그려진 이후에만 그리기 위한 처리.
		// x, y 값을 계산하기 위한 정보가 있어야한다.
		if (!map.isInitDraw())
			return;
		
		// The child overlay is drawn before this marker's own views are positioned.
		if(this.getChildViewItem() != null)
			this.getChildViewItem().draw(map, canvas);
		
		super.draw(map, canvas);
		
		if(txtView == null)
			createTextView(map);
		if(this.view == null)
			createImageView(map);
		
		if(getVisible())
		{
			// A recycled symbol hides the view instead of laying it out; a null symbol leaves the
			// view's visibility unchanged.
			if(symbol != null && !symbol.isRecycled())
			{
				if(view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE)
					view.setVisibility(View.VISIBLE);
				
				ScreenCoordUtil scu = map.getScreenCoordUtil();
				
				int width = symbol.getWidth();
				int height = symbol.getHeight();
				
				cdtemp.setX(getCoord().getX());
				cdtemp.setY(getCoord().getY());
				cdtemp = scu.getMapToScr(cdtemp, true);
				
				// The box is centered on the screen point, then shifted by the offsets: a 40x40
				// symbol at screen point (100,100) starts at (80+offsetX, 80+offsetY).
				int x = (int)cdtemp.getX() - width/2 + getOffsetX();
				int y = (int)cdtemp.getY() - height/2 + getOffsetY();
				
				view.layout(x, y, x + width, y + height);
				
				getViewArea().set(x, y, x + width, y + height);
				((MarkerView)view).setOffset(getOffsetX(), getOffsetY()*-1);
				this.setRotate();
			}
			else if(symbol != null)
			{
				view.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// When hidden, the view area is set to -1 on every side.
			view.setVisibility(View.INVISIBLE);
			getViewArea().set(-1, -1, -1, -1);
		}

		// The text is placed regardless of the marker's visibility, centered on the same screen
		// point and shifted by the text offsets.
		if(isTextVisible())
		{
			txtView.setVisibility(View.VISIBLE);
			
			txtView.measure(0, 0);
			ScreenCoordUtil scu = map.getScreenCoordUtil();
			
			cdtemp.setX(getCoord().getX());
			cdtemp.setY(getCoord().getY());
			cdtemp = scu.getMapToScr(cdtemp, true);
			
			int x = (int)cdtemp.getX() - txtView.getMeasuredWidth()/2 + this.getTextOffsetX();
			int y = (int)cdtemp.getY() - txtView.getMeasuredHeight()/2 + this.getTextOffsetY();
			
			txtView.layout(x, y, x + txtView.getMeasuredWidth(), y + txtView.getMeasuredHeight());
		}
		else
		{
			txtView.setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean isTextVisible() {
		return textVisible;
	}

	public void setTextVisible(boolean textVisible) {
		this.textVisible = textVisible;
	}

	public int getTextBackgroundColor() {
		return textBackgroundColor;
	}

	public void setTextBackgroundColor(int textBackgroundColor) {
		this.textBackgroundColor = textBackgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}


	public int getTextOffsetX() {
		return textOffsetX;
	}

	public void setTextOffsetX(int textOffsetX) {
		this.textOffsetX = textOffsetX;
	}

	public int getTextOffsetY() {
		return textOffsetY;
	}

	public void setTextOffsetY(int textOffsetY) {
		this.textOffsetY = textOffsetY;
	}
	
	public int getTextSize()
	{
		return textSize;
	}
	
	public void setTextSize(int textSize)
	{
		this.textSize = textSize;
	}
	
	@Override
	public void setOverlayTouchEventListener(OverlayTouchEventListener element){
		super.setOverlayTouchEventListener(element);
		// An existing text view's touch listener is cleared when element is null. textEvent also
		// decides whether a text view built later gets one.
		if(txtView != null)
			txtView.setOnTouchListener(element != null ? this : null);
		this.textEvent = element;
	}
	
	OverlayTouchEventListener textEvent;
	
	@Override
	public void setOverlayClickEventListener(OverlayClickEventListener element){
		super.setOverlayClickEventListener(element);
		// Unlike the touch variant, an existing text view gets this as its click listener even
		// when element is null.
		if(txtView != null)
			txtView.setOnClickListener(this);
		
		this.textClickEvent = element;
	}
	
	OverlayClickEventListener textClickEvent;
	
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
		
		// After the superclass cleanup, removes the text view this class added to the map itself.
		// An exception from the superclass is printed and does not stop this removal.
		if(map != null && txtView != null)
			map.removeView(txtView);
	}
	
	public int getSymbolAlpha() {
		return symbolAlpha;
	}

	public void setSymbolAlpha(int symbolAlpha) {
		this.symbolAlpha = symbolAlpha;
		
		// The new alpha is also pushed to an existing MarkerView, which applies it on its next
		// onDraw.
		if(this.view != null)
			((MarkerView)view).setAlpha(symbolAlpha);
	}

	public void setSymbol(Bitmap symbol){
		if(symbol != null){
			// The previous bitmap is recycled unless it is the same object or already recycled, so
			// callers must not draw it afterwards. A null argument changes nothing.
			if(this.symbol != null && this.symbol != symbol && !this.symbol.isRecycled())
				this.symbol.recycle();
			
			// Resets the offset to half the new bitmap's size, overriding any earlier setOffset.
			setOffset(symbol.getWidth()/2,symbol.getHeight()/2);
			this.symbol = symbol;
			
			if(this.view != null)
				((MarkerView)view).setImageBitmap(this.symbol);
		}
	}
	
	public void setMarkerRotate(boolean bl){
		this.isMarkerRotate = bl;
	}
	
	private void setRotate(){
		// This only switches the mode on; passing false to setMarkerRotate does not turn it off in
		// a view that already has it.
		if(this.view != null && isMarkerRotate)
			((MarkerView)view).setRotationMode(isMarkerRotate);
	}
	
	public boolean getMarkerRotate(){
		// Reports the view's mode, so this returns false before the first draw even after
		// setMarkerRotate(true).
		if(this.view != null)
			return ((MarkerView)view).getRotationMode();
		else
			return false;
	}
	
	public void setMarkerAngle(float angle)
	{
		// MarkerView keeps the angle only once its rotation mode is on, which happens in draw;
		// calls before that store 0.
		if(this.view != null){			
			((MarkerView)view).setAngle(angle);
			((MarkerView)view).invalidate();
		}
	}
	
}
