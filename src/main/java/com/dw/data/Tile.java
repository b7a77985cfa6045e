/*
 * Stores one map tile's grid position, zoom level, extent, name and its base and overlay bitmaps;
 * it only keeps what callers set, so every field stays null or 0 until set.
 */
package com.dw.data;

import android.graphics.Bitmap;

import com.dw.overlay.geo.Envelope;

/** One map tile: its grid index, level, map extent, name ("level_x_y.png") and images. */
public class Tile {
	/**
	 * The setter keeps the given Envelope itself, so a caller who changes that envelope later also
	 * changes this tile's extent.
	 */
	private Envelope env;
	private Bitmap img;
	private Bitmap overlayImg;
	private int level;
	private String tileName;
	private int xIdx;
	private int yIdx;

	public Envelope getEnv() { return env; }
	public void setEnv(Envelope env) { this.env = env; }
	public Bitmap getImg() { return img; }
	public void setImg(Bitmap img) { this.img = img; }
	public Bitmap getOverlayImg() { return overlayImg; }
	public void setOverLayImg(Bitmap overlayImg) { this.overlayImg = overlayImg; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public String getTileName() { return tileName; }
	public void setTileName(String tileName) { this.tileName = tileName; }
	public int getxIdx() { return xIdx; }
	public void setxIdx(int xIdx) { this.xIdx = xIdx; }
	public int getyIdx() { return yIdx; }
	public void setyIdx(int yIdx) { this.yIdx = yIdx; }
}
