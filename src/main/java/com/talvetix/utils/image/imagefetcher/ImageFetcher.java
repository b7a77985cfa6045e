package com.talvetix.utils.image.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 리소스, HTTP, SD카드 이미지를 요청한 크기로 줄여서 백그라운드에서 읽고 ImageView에 표시한다.<br>
 * Decodes resource ids, http urls (downloaded once into the disk cache directory) and Files,
 * sampled down to about the requested width and height. Results are kept in the memory cache
 * set by {@link #addImageCacheA}; the last request for a view wins.
 */
public class ImageFetcher {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	private final Context mContext;
	private final int mImageWidth;
	private final int mImageHeight;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
	private ImageCache mImageCache = null;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public void addImageCacheA(ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/**
	 * @param data http url (String) or File.
	 */
	public void loadImage(Object data, ImageView imageView) {
		load(data, true, imageView);
	}

	/**
	 * @param reuseBitmap true : the bitmap is taken from and kept in the memory cache.
	 */
	public void loadBitmap(int resId, boolean reuseBitmap, ImageView imageView) {
		load(resId, reuseBitmap, imageView);
	}

	public void clearCache() {
		if (mImageCache != null) mImageCache.clearCache();
	}

	private void load(final Object data, final boolean useCache, final ImageView imageView) {
		final String key = String.valueOf(data);
		Bitmap bitmap = useCache && mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;
		if (bitmap != null) {
			mRequests.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		mRequests.put(imageView, key);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = decode(data);
				if (result != null && useCache && mImageCache != null) mImageCache.addBitmapToCache(key, result);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(mRequests.get(imageView))) return;
						mRequests.remove(imageView);
						if (result != null) imageView.setImageBitmap(result);
					}
				});
			}
		});
	}

	private Bitmap decode(Object data) {
		try {
			if (data instanceof Integer) {
				int resId = (Integer) data;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(mContext.getResources(), resId, options);
				setSampleSize(options);
				return BitmapFactory.decodeResource(mContext.getResources(), resId, options);
			}
			File file = data instanceof File ? (File) data : download(String.valueOf(data));
			if (file == null) return null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			setSampleSize(options);
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			return null;
		}
	}

	private void setSampleSize(BitmapFactory.Options options) {
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= mImageWidth && options.outHeight / (sampleSize * 2) >= mImageHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
	}

	/**
	 * 디스크 캐쉬에 파일이 있으면 다시 받지 않는다.
	 */
	private File download(String url) throws Exception {
		File dir = mImageCache != null ? mImageCache.mDiskCacheDir : mContext.getCacheDir();
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		if (file.exists()) return file;
		dir.mkdirs();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		File temp = null;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			temp = File.createTempFile(file.getName() + ".tmp", null, dir);
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return temp.renameTo(file) ? file : null;
		} finally {
			// After a successful rename the temp file is gone; after a failure this removes it.
			if (temp != null) temp.delete();
			connection.disconnect();
		}
	}
}
