package com.talvetix.utils.image.imagerepository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 한번 읽은 이미지를 myClearCache 전까지 보관하는 저장소. (Singleton)<br>
 * Bitmaps are kept by url or path with no eviction, so a stored image is shown again without
 * reading the web or the SD card; {@link #myClearCache()} empties it.
 */
public class ImageRepository {

	private static ImageRepository INSTANCE;

	private final Map<String, Bitmap> mRepository = new HashMap<String, Bitmap>();
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static ImageRepository getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ImageRepository();
		}
		return INSTANCE;
	}

	private ImageRepository() {
	}

	/**
	 * Downloads on a background thread and shows the bitmap on the main thread, unless the view
	 * was given another image meanwhile. A failed download leaves the view unchanged.
	 */
	public void setImageBitmap(final String url, final ImageView imageView) {
		if (show(url, imageView)) return;
		mRequests.put(imageView, url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
					connection.disconnect();
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) mRepository.put(url, result);
						if (!url.equals(mRequests.get(imageView))) return;
						mRequests.remove(imageView);
						if (result != null) imageView.setImageBitmap(result);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the file at once; a file that can't be decoded leaves the view unchanged.
	 */
	public void setImageBitmapSD(String path, ImageView imageView) {
		if (show(path, imageView)) return;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			mRepository.put(path, bitmap);
			show(path, imageView);
		}
	}

	public void myClearCache() {
		mRepository.clear();
	}

	private boolean show(String key, ImageView imageView) {
		Bitmap bitmap = mRepository.get(key);
		if (bitmap == null) return false;
		mRequests.remove(imageView);
		imageView.setImageBitmap(bitmap);
		return true;
	}
}
