package com.talvetix.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.talvetix.utils.R;
import com.talvetix.utils.image.imagefetcher.ImageCache;
import com.talvetix.utils.image.imagefetcher.ImageFetcher;
import com.talvetix.utils.image.imagerepository.ImageRepository;

import java.io.File;

/**
 * 
 * <pre>
 * 	 <b>Load HTTP images to APPs with cache method.</b>
 *   
 *   <font color='red'>Singleton Pattern</font>
 * </pre>
 * 
 */
public class ImageFetchUtil {

	private final String TAG = "ImageFetchUtil";
	
	/* // VALUES FROM ANDROID */
	private static ImageFetchUtil INSTANCE;
	private Context context = null;
	
	/* //HTTP-IMAGES CACHE */
	private ImageRepository mImageRepository = null;

	/*//RESOURCE-IMAGES CACHE*/
	private ImageFetcher mImageFetcher = null;
	private int mImageThumbSize = 0;
	private int mImageThumbSpacing = 0;
	private int mImageThumbSize_Width = 0;
	private int mImageThumbSize_Height = 0;
	
	/*//IMAGE CACHE DIRECTORY PATH WHEN USED RESOURCE_IMAGES*/
	private final String IMAGE_CACHE_DIR_FOR_IMAGE_FETCHER = "thumbs";

	/**
	 * <pre>
	 * Singleton pattern
	 * eg)
	 * x(activity) ImageFetchUtil.getInstance(this);
	 * o(fragment) ImageFetchUtil.getInstance(getActivity());
	 *      *capsulation.
	 * </pre>
	 * @param context
	 * @return
	 */
	public static ImageFetchUtil getInstance(final Context context) {
		// The first context is kept for the life of the instance; contexts passed on later calls
		// are ignored, so an activity passed first stays referenced.
		if (INSTANCE == null) {
			INSTANCE = new ImageFetchUtil(context);
		}
		return INSTANCE;
	}
	
	/******************** 생성자부분 ********************
	 **************************************************/
	/**
	 * Singleton pattern 때문에 Constructor는 private.
	 * @param context App context.
	 */
	private ImageFetchUtil(final Context context) {
		this.context = context;
		init();
	}
	
	/**
	 * init variables.
	 */
	private void init() {
		
		// 해당 경로에 이미지가 존재하면 웹에서 불러오지 않고 저장된 이미지를 출력한다.
		if (null==mImageRepository) {
			// Both null checks let init build only what is still missing. The repository serves
			// the two Repository loaders; the fetcher below serves the resource, HTTP and SD
			// Fetcher loaders.
			mImageRepository = ImageRepository.getInstance(context);
		}
		
		if (null==mImageFetcher) {
			// Square size and spacing are read here, but the fetcher is sized by the separate
			// width and height dimensions.
			mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.imagefetcher_image_thumbnail_size);
			mImageThumbSpacing = context.getResources().getDimensionPixelSize(R.dimen.imagefetcher_image_thumbnail_spacing);

			mImageThumbSize_Width = context.getResources().getDimensionPixelSize(R.dimen.imagefetcher_image_thumbnail_size_w);
			mImageThumbSize_Height = context.getResources().getDimensionPixelSize(R.dimen.imagefetcher_image_thumbnail_size_h);
			
			ImageCache.ImageCacheParams cacheParams =
	                new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR_FOR_IMAGE_FETCHER);

			// Set memory cache to 25% of mem class
			cacheParams.setMemCacheSizePercent(0.25f);

			// ImageFetcher 인스턴스를 생성한다.
	        mImageFetcher = new ImageFetcher(context, mImageThumbSize_Width, mImageThumbSize_Height);
	        // The cache parameters, with the "thumbs" directory name and a quarter of the memory
	        // class, are attached right after construction, before any load.
	        mImageFetcher.addImageCacheA(cacheParams);
		}
		
	}
	// ==================================================
	// ============== 생성자부분(constructor) 끝 =========
	// ==================================================

	/******************** HTTP URL loader for Repository - begin *****************
	 *****************************************************************************/
	/**
	 * <pre>
	 *  <font color='red'>*</font> Load image from server with cache method.<br>
	 *   - This method may have problems when used with <code>ViewPager</code>.
	 *  - <font color='red'>PROBLEMS</font><br>
	 *      if you used this method with <code>ViewPager</code>, you may have problems.<br>
	 *      bitmaps in memory will be disappered when <code>ImageView</code>'s position is so far.<br><br>
	 *  ★ primary : repository
	 *  </pre>
	 * @param	url	http url path.
	 * @param 	imageview	target <code>ImageView</code>
	 */
	public void loadHttpImageRepository(final String url, final ImageView imageview) {
		// A null view is ignored. A null url leaves the view unchanged, but an empty url, unlike
		// the other loaders, still reaches the repository.
		if (null==imageview) return;
		if (null!=url) {
			mImageRepository.setImageBitmap(url, imageview);
		}
	}

	/**
	 * <pre>
	 *  <font color='red'>*</font> Load image from SDCARD path with the repository cache.<br>
	 *  ★ primary : repository
	 *  </pre>
	 * @param	path	sdcard file path.
	 * @param 	imageview	target <code>ImageView</code>
	 */
	public void loadSDImageRepository(final String path, final ImageView imageview) {
		if (null==imageview) return;
		// Blank or whitespace-only paths leave the view unchanged.
		if (path!=null && !path.trim().equals("")) {
			mImageRepository.setImageBitmapSD(path, imageview);
		}
	}

	/**
	 * 
	 * <pre>
	 * <font color='red'>*</font> ImageRepository 객체의 캐쉬를 비운다.<br>
	 * ★ primary : repository
	 * </pre>
	 * <pre>
	 * url Image(상호작용 가능) 이미지가 아닌 단순 background 이미지에 사용한다.<br>
	 * 이미지가 Repository ArrayList에 담기는데, 로딩된 이미지가 이 ArrayList에 담겨서 변화가 없으면<br>
	 * 애플리케이션이 시작하고부터 종료할때까지 계속 메모리에서 점유하고 있게 된다.<br>
	 * 그래서 단순하게 로딩되어야 하는 이미지들이 변경되면 이 메소드를 사용하여 불필요해진 이미지들의 캐쉬를 비운다.
	 * </pre>
	 */
	public void clearCacheImageRepository() {
		mImageRepository.myClearCache();
	}
	/******************** HTTP URL loader for Repository - end ********************
	 *****************************************************************************/
	

	/******************** DRAWABLE resources loader - begin ********************
	 ***************************************************************************/
	/**
	 * <pre>
	 * <font color='red'>*</font> Fetch this image from RESOURCES.<br>
	 *  - <font color='red'>PROBLEMS</font><br>
	 *  this method may have problems when used with <code>ViewPager</code>.<br>
	 *  bitmaps in memory will be disappered when <code>ImageView</code>'s position is so far.<br>
	 *  ★ primary : fetcher
	 * </pre>
	 * @param resId	image resource id
	 * @param bReuseBitmap	true : reuse bitmap, false : no-reuse bitmap
	 * @param imageview	target <code>ImageView</code>.
	 */
	public void loadResourseImageFetcher(final int resId, final boolean bReuseBitmap, final ImageView imageview) {
		if (null==imageview) return;
		// bReuseBitmap is passed straight to the fetcher; this class applies no rule of its own to
		// it.
		mImageFetcher.loadBitmap(resId, bReuseBitmap, imageview);
	}
	
	/**
	 * <pre>
	 * <font color='red'>*</font> Fetch bitmap cache method,<br>
	 * ★ Clearing the bitmaps added to Fetcher.
	 * </pre>
	 */
	public void clearCacheImageFetcher() {
		// Only the fetcher's cache is cleared; repository images stay until
		// clearCacheImageRepository.
		mImageFetcher.clearCache();
	}
	/******************** DRAWABLE resources loader - end ********************
	 *************************************************************************/
	

	/******************** HTTP URL loader for Fetcher - begin ********************
	 *****************************************************************************/
	/**
	 * <pre>
	 *  <font color='red'>*</font> Load image from server with cache method.<br>
	 *   - This method may have problems when used with <code>ViewPager</code>.
	 *  - <font color='red'>PROBLEMS</font><br>
	 *      if you used this method with <code>ViewPager</code>, you may have problems.<br>
	 *      bitmaps in memory will be disappered when <code>ImageView</code>'s position is so far.<br><br>
	 *  ★ primary : fetcher
	 *  </pre>
	 * @param	url	http url path.
	 * @param 	imageview	target <code>ImageView</code>
	 */
	public void loadHttpImageFetcher(final String url, final ImageView imageview) {
		if (null==imageview) return;
		// Null, empty or whitespace-only urls never reach the fetcher, and the view keeps what it
		// showed.
		if (url==null || url.trim().equals("")) return;
		
		// ImageView 에 위와 같이 설정된 이미지를 등록한다.
		mImageFetcher.loadImage(url, imageview);
	}
	/******************** HTTP URL loader for Fetcher - end ********************
	 *****************************************************************************/

	/******************** SDCADR URL loader for Fetcher - begin ********************
	 *****************************************************************************/
	/**
	 * <pre>
	 *  <font color='red'>*</font> Load image from SDCARD with cache method.<br>
	 *   - This method may have problems when used with <code>ViewPager</code>.
	 *  - <font color='red'>PROBLEMS</font><br>
	 *      if you used this method with <code>ViewPager</code>, you may have problems.<br>
	 *      bitmaps in memory will be disappered when <code>ImageView</code>'s position is so far.<br><br>
	 *  ★ primary : fetcher
	 *  </pre>
	 * @param	url	sdcard file path.
	 * @param 	imageview	target <code>ImageView</code>
	 */
	public void loadSDImageFetcher(final String url, final ImageView imageview) {
		if (null==imageview) return;
		if (url==null || url.trim().equals("")) return;

		// The value is treated as a local file path even though the parameter is called url.
		File file = new File(url);
		// A missing file is skipped without a placeholder, so the view keeps whatever it showed
		// before.
		if (file.exists()) {
			// ImageView 에 file이 적용된 이미지를 등록한다.
			mImageFetcher.loadImage(file, imageview);			
		}
	}
	/******************** SDCADR URL loader for Fetcher - end ********************
	 *****************************************************************************/
}
