package com.dw.event;

import com.dw.utils.mgr.DwLogger;

/**
 * Waits for two signals, data download and tile info setting, in either order, and calls
 * doComplete once both have arrived.
 */
public abstract class MapLoadEventListener {

	/**
	 * 当前地图tile是否加载完毕
	 */
	private boolean isDataDownloadComplete = false;

	/**
	 * 当前地图渲染是否结束
	 */
	private boolean isTileInfoSettingComplete = false;

	/**
	 * 标记　地图渲染 地图数据下载完成
	 */
	private boolean indoorMapReady = false;

	public void dataDownloadComplete() {
		isDataDownloadComplete = true;
		checkAllComplete();
	}
	public void tileInfoSettingComplete() {
		isTileInfoSettingComplete = true;
		checkAllComplete();
	}
	private void checkAllComplete(){
		DwLogger.d("MapLoadEvent", "isDataDownloadComplete is " + isDataDownloadComplete);
		DwLogger.d("MapLoadEvent", "isTileInfoSettingComplete is " + isTileInfoSettingComplete);
		// The flags are never reset, so any further signal after both are set calls doComplete
		// again.
		if (isDataDownloadComplete && isTileInfoSettingComplete) {
			indoorMapReady = true;
				doComplete();
		}

	}

	public boolean isIndoorMapReady() {
		return indoorMapReady;
	}

	public abstract void doComplete();

}
