/*
 * Keeps a bounded map of loaded tiles keyed by tile name, each wrapped with a stamp used to choose
 * which tile to evict. Adding a new name when the map is full first evicts the entry with the
 * oldest stamp that the current on-screen TilesImage does not hold with an image, so
 * setNowTilesImage must be called before the store fills. Queries scan every entry under a lock on
 * the map and return the tiles whose envelopes intersect a given area.
 */
package com.dw.data;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.dw.overlay.geo.Envelope;
import com.dw.view.MWMap;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TileStorage implements ImageLoader.ImageCache{
	private Hashtable<String, TileGrid> tileStorage = new Hashtable<String, TileGrid>();
	private int maxSize = 20;
	private TilesImage ti=null;
	Envelope temp = new Envelope();

	public TileStorage(int maxCount) {
		super();
		this.maxSize = maxCount;
	}
	public Hashtable<String, TileGrid> getTileStorage() {
		return tileStorage;
	}
	public void setNowTilesImage(TilesImage ti){
		this.ti=ti;
	}
	public boolean put(Tile t) {

		// A name already present is ignored, so the existing tile and its stamp are kept.
		if(!tileStorage.containsKey( t.getTileName() )){
			checkMaxSize();
			synchronized (tileStorage) {
				tileStorage.put(t.getTileName(), new TileGrid(t));
			}
		}

		return false;
	}
	public Tile get(String tileName){

		if(tileStorage.containsKey( tileName)){
			return tileStorage.get(tileName).getTile();
		}

		return null;
	}

	/**
	 * Picks the entry with the largest age nowTime - cnt: with stamps 1000 and 1005 at time 2000
	 * the ages are 1000 and 995, so the first entry goes. Tiles the current grid holds with an
	 * image are skipped, and if every entry is skipped nothing is removed.
	 */
	public void checkMaxSize(){

		if(tileStorage.size() >= maxSize){

			synchronized (tileStorage) {
				Iterator<String> iter = tileStorage.keySet().iterator();

				long nowTime = System.currentTimeMillis();
				long maxValue = Long.MIN_VALUE;
				String maxKey = null;
				while(iter.hasNext()){
					String key = iter.next();
					TileGrid tg = tileStorage.get(key);
					long k = nowTime - tg.cnt;
					if(k > maxValue&&(ti.getTile(tg.tile.getTileName())==null)){
						maxKey = key;
						maxValue = k;
					}

				}
				if(maxKey == null) return;
				// The evicted tile's bitmaps are recycled so their pixel memory is released.
				TileGrid tg = tileStorage.remove(maxKey);
				if(tg.tile.getImg()!=null)
					tg.tile.getImg().recycle();
				tg.tile.setImg(null);
				if(tg.tile.getOverlayImg()!=null){
					tg.tile.getOverlayImg().recycle();
				}
				
			}
		}


	}

	public void clear() throws Exception{

		synchronized (tileStorage) {
			Iterator<String> iter = tileStorage.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				TileGrid tg = tileStorage.get(key);
				if(tg.tile != null && tg.tile.getImg() != null){
					tg.tile.getImg().recycle();
					tg.tile.setImg(null);
				}
				if(tg.tile.getOverlayImg() != null){
					tg.tile.getOverlayImg().recycle();
					tg.tile.setOverLayImg(null);
				}
			}
			tileStorage.clear();
		}

	}

	public Vector getTile(int level, Envelope env){
		Vector rstVec = new Vector();

		synchronized (tileStorage) {
			Iterator<String> iter = tileStorage.keySet().iterator();

			while(iter.hasNext()){
				String key = iter.next();

				// The text before the first underscore of the key is parsed as the level; a
				// non-numeric prefix throws NumberFormatException.
				int l = Integer.parseInt( key.split("_")[0] );
				Tile t = tileStorage.get(key).tile;

				if(l == level && env.intersects(t.getEnv())){
					rstVec.add(t);
				}
			}

		}
		return rstVec;
	}

	public void drawTile(MWMap mapView){
		synchronized (tileStorage) {
			Iterator<String> iter = tileStorage.keySet().iterator();

			while(iter.hasNext()){
				String key = iter.next();
				TileGrid tg = tileStorage.get(key);

				if(mapView.getNowMBR().intersects( tg.tile.getEnv())){
					mapView.drawTile(tg.tile );
				}
			}
		}
	}

	/**
	 * Tag 2 returns stored tiles of a higher level that overlap the given tile, tag 1 returns any
	 * overlapping tile, and other tags return an empty vector; each visited entry's stamp goes up
	 * by one.
	 */
	public Vector<Tile> getTile(int tag,Tile tile){
		Vector<Tile> rstVec = new Vector<Tile>();

		synchronized (tileStorage) {
			Iterator<String> iter = tileStorage.keySet().iterator();

			while(iter.hasNext()){
				String key = iter.next();

				Tile t = tileStorage.get(key).getTile();

				if(tag == 2){
					// tiles of a deeper level overlapping the given tile
					if(tile.getEnv().intersects(t.getEnv())&&t.getLevel()>tile.getLevel()){
						rstVec.add(t);
					}
				}else if(tag == 1){
					if(t.getEnv().intersects(tile.getEnv())){
						rstVec.add(t);
					}
				}
			}
		}
		return rstVec;
	}


	public class TileGrid{
		Tile tile;
		/**
		 * Starts as the creation time in milliseconds and rises by one on each getTile call;
		 * eviction removes the smallest value.
		 */
		long cnt;
		public TileGrid(Tile t) {
			this.tile = t;
			this.cnt = System.currentTimeMillis();
		}
		public Tile getTile(){
			cnt++;
			return tile;
		}
	}
	@Override
	public Bitmap getBitmap(String url) {
		return null;
	}
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
	}

}
