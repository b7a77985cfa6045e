/*
 * Contract for anything drawn on the map view: an id, a per-frame draw onto a canvas, a draw
 * order, visibility and a cleanup hook.
 */
package com.dw.overlay;

import android.graphics.Canvas;

import com.dw.view.MWMap;

public interface Overlay {
	public void setId(int id);
	public int getId();
	public void draw(MWMap mv,Canvas canvas);
	public void finallize();
	public int getDrawOrder();
	public void setDrawOrder(int drawOrder);
	public void setVisible(boolean visible);
	public boolean getVisible();
}
