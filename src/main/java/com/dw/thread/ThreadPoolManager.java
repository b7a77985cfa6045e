/*
 * Lazily created singleton pool that adds tile-specific queries over the busy workers in the
 * usedPool list it inherits. Each query locks usedPool for its whole scan, so it does not
 * interleave with other code that also synchronizes on that list.
 */
package com.dw.thread;

import com.dw.overlay.geo.Envelope;
import com.dw.utils.mgr.DwLogger;

public class ThreadPoolManager extends PoolManager {

	private static volatile ThreadPoolManager aServerThreadPoolManager = null;

	private ThreadPoolManager() throws NotCreateException {
	}

	/**
	 * Returns the shared instance.
	 * @return ThreadPoolManager
	 */
	public static ThreadPoolManager getInstance() throws NotCreateException {
		// Double-checked locking; the volatile field makes the fully built instance visible to
		// threads that skip the synchronized block.
		if (aServerThreadPoolManager == null) {
			synchronized (ThreadPoolManager.class) {
				if (aServerThreadPoolManager == null) {
					aServerThreadPoolManager = new ThreadPoolManager();
				}
			}
		}
		return aServerThreadPoolManager;
	}
	
	public void cancelTileDownLoad(Envelope env,int level) {
		synchronized (usedPool) {
			for (int i = 0; i < usedPool.size(); i++) {
				TileDownThread tt = usedPool.get(i);
				// Workers are kept only if their tile intersects env and is on the same level;
				// every other busy worker is told to stop.
				if(!env.intersects(tt.tile.getEnv())||tt.tile.getLevel()!=level)
				{
					DwLogger.i("stop thread id = "+tt.id);
					// setStopMode closes the worker's streams and connection so its blocked read
					// fails and the download aborts.
					if(!tt.setStopMode(true))
						tt.closeConnect();
				}
			}	
		}
	}
	
	
	public boolean isTileDownLoad(String fileName)
	{
		synchronized (usedPool) {
			for (int i = 0; i < usedPool.size(); i++) {
				TileDownThread tt = usedPool.get(i);
				if(tt.tile.getTileName().equals(fileName))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isTileDownLoad(String fileName,boolean isOverLayDown)
	{
		synchronized (usedPool) {
			for (int i = 0; i < usedPool.size(); i++) {
				TileDownThread tt = usedPool.get(i);
				// Also matching the overlay flag lets a base download and an overlay download of
				// the same tile name be told apart.
				if(tt.tile.getTileName().equals(fileName)&&tt.isOverlayTile==isOverLayDown)
				{
					return true;
				}
			}
		}
		return false;
	}
	
}
