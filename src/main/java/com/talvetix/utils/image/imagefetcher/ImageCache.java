package com.talvetix.utils.image.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * ImageFetcher의 캐쉬.<br>
 * Decoded bitmaps are kept in a memory LRU cache; downloaded files stay in the disk cache
 * directory named by {@link ImageCacheParams}.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> mMemoryCache;
	final File mDiskCacheDir;

	ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		// Sized in kilobytes.
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	void clearCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * 캐쉬 설정값: the disk cache directory below the app's cache dir and the memory cache size.
	 */
	public static class ImageCacheParams {
		int memCacheSize = 5 * 1024;
		final File diskCacheDir;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		/**
		 * @param percent share of the app's maximum memory, e.g. 0.25f for a quarter.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
