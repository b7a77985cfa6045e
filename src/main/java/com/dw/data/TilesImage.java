/*
 * Holds the tiles shown on screen as a fixed xGridCnt by yGridCnt grid indexed [column][row],
 * placed from the pixel origin startX/startY with square cells of imgSize pixels. draw paints each
 * cell at its grid position shifted by a pan offset. When the tile also has an overlay image it is
 * drawn straight into a rectangle; otherwise it goes through a matrix that applies zoom and
 * rotation. Tiles can be swapped in by name, and a grid can take already-loaded tiles from another
 * grid so their images carry over.
 */
package com.dw.data;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dw.view.MWMap;

public class TilesImage {

	Tile[][] tiles = null;

	int startX;
	int startY;

	int width;
	int height;

	int xGridCnt;
	int yGridCnt;

	float imgSize;

	private float angle = 0;
	Paint imagePaint;
	
	MWMap map;
	
	public TilesImage(int xGridCnt, int yGridCnt, int imgSize, MWMap map) {
		super();
		tiles = new Tile[xGridCnt][yGridCnt];

		// Pixel size of the whole grid: 4 by 3 cells of 256 give 1024 by 768.
		this.width = xGridCnt * imgSize;
		this.height = yGridCnt * imgSize;

		this.xGridCnt = xGridCnt;
		this.yGridCnt = yGridCnt;

		this.imgSize = imgSize;
		this.map = map;
		imagePaint = new Paint();

		imagePaint.setAntiAlias(true);
		BlurMaskFilter bmf = new BlurMaskFilter(1.0f,BlurMaskFilter.Blur.SOLID);
		imagePaint.setMaskFilter(bmf);
	}
	public void clear(){
		for(int ix = 0; ix < yGridCnt; ix++){
			for(int i = 0; i < xGridCnt; i++){
				int nx = startX + (int)imgSize * i;
				int ny = startY + (int)imgSize * ix;
				Tile t = tiles[i][ix];

				if(t.getImg() != null)
					t.getImg().recycle();
			}
		}
	}
	public void setAngle(float angle) {
		this.angle = angle;
	}
	public void setStartX(int startX) {
		this.startX = startX;
	}
	public int getXGridCnt(){
		return this.xGridCnt;
	}
	public int getYGridCnt(){
		return this.yGridCnt;
	}
	public void setStartY(int startY) {
		this.startY = startY;
	}

	/**
	 * Out-of-range indices return false and leave the grid unchanged.
	 */
	public boolean put(int x, int y, Tile tile){

		if(!validateCheck(x, y))
			return false;

		tiles[x][y] = tile;

		return true;
	}
	/**
	 * Replaces every grid tile whose name matches the given tile.
	 */
	public boolean put(Tile t){

		for(int ix = 0; ix < yGridCnt; ix++){
			for(int i = 0; i < xGridCnt; i++){
				int nx = startX + (int)imgSize * i;
				int ny = startY + (int)imgSize * ix;


				if(tiles[i][ix] != null && tiles[i][ix].getTileName().equals(t.getTileName())){
					tiles[i][ix] = t;
				}
			}
		}

		return true;
	}
	public Tile get(int x, int y){

		if(!validateCheck(x, y))
			return null;

		return tiles[x][y];
	}
	/**
	 * Valid indices run from 0 to count minus one, so on a 3 by 3 grid (3, 0) fails.
	 */
	public boolean validateCheck(int cntX, int cntY){

		if(xGridCnt <= cntX || cntX < 0)
			return false;

		if(yGridCnt <= cntY || cntY < 0)
			return false;


		return true;
	}

	/**
	 * Reused across draw calls so no rectangles are allocated per tile.
	 */
	Rect imgRect = new Rect();
	RectF tileRect = new RectF();
	public void draw(Canvas gc, float ax, float ay,double scale,double scales){
		Matrix matrix = new Matrix();
		for(int ix = 0; ix < yGridCnt; ix++){
			for(int i = 0; i < xGridCnt; i++){
				float nx = startX + imgSize * i;
				// Rows grow upward from startY: with startY 512 and imgSize 256, row 0 has its top
				// at 256 and row 1 at 0.
				float ny = startY - imgSize * (ix + 1);

				Tile tile = tiles[i][ix];


				if (tile==null) continue;
				if(tile.getImg() !=null&&tile.getOverlayImg()!= null){
					
				imgRect.left = 0;
				imgRect.top = 0;
				imgRect.right = tile.getImg().getWidth();
				imgRect.bottom = tile.getImg().getHeight();


				tileRect.left = nx + ax;
				tileRect.top = ny + ay;
				tileRect.right = nx + ax + imgSize;
				tileRect.bottom = ny + ay + imgSize;
				gc.drawBitmap(tile.getImg(), imgRect, tileRect, null);
				gc.drawBitmap(tile.getOverlayImg(), imgRect, tileRect, null);		
				}else{
					if(tile.getOverlayImg()==null){
						
						// The matrix first moves the tile to its cell, then scales by scales about
						// the cell corner, then by scale and the angle about the view centre. A
						// tile without an image is rendered through map.drawTile.
						matrix.reset();
						int centerX=map.getRect().width()/2;
						int centerY=map.getRect().height()/2;
						matrix.postTranslate(nx+ax, ny+ay);
						if(scales!=1){
							matrix.postScale((float)scales, (float)scales, nx+ax, ny+ay);
						}
						if(scale!=1){
							matrix.postScale((float)scale, (float)scale, centerX, centerY);
						}
						if(this.angle!=0){
							matrix.postRotate(angle,centerX,centerY );
						}
						
						
						if(tile.getImg()!=null){
							gc.drawBitmap(tile.getImg(), matrix, null);
						}else{
							gc.drawBitmap(map.drawTile(tile), matrix, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies tiles that already have an image from this grid into the given one, matched by tile name.
	 */
	public void getTile(TilesImage ti){
		
		// Every cell of the target grid must hold a tile, since its name is read without a null
		// check.
		for(int ix = 0; ix < ti.yGridCnt; ix++){
			for(int i = 0; i < ti.xGridCnt; i++){
				
				Tile temp=getTile(ti.tiles[i][ix].getTileName());
				if(temp!=null){
					ti.tiles[i][ix]=temp;
				}
			}
		}
	}
	
	/**
	 * Returns the first cell, scanning row by row, whose name matches and whose image is loaded,
	 * or null.
	 */
	public Tile getTile(String curTile){
		

		for(int ix = 0; ix < yGridCnt; ix++){
			for(int i = 0; i < xGridCnt; i++){
				
				Tile temp=tiles[i][ix];
				if(temp!=null&&temp.getImg()!=null&&temp.getTileName().equals(curTile)){
					return temp;
				}
			}
		}
		
		return null;
	}

}
