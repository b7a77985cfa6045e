package com.dw.thread;

import java.util.ArrayList;
import java.util.List;

/** Base of the tile thread pool: the busy threads, and their release when a job ends. */
public class PoolManager {
	protected final List<TileDownThread> usedPool = new ArrayList<TileDownThread>();

	protected PoolManager() throws NotCreateException {
	}

	public void release(TileDownThread thread) {
		synchronized (usedPool) {
			usedPool.remove(thread);
		}
	}
}
