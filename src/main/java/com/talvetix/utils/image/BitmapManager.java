package com.talvetix.utils.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Set;

/**
 * 비트맵 이미지를 관리하는데 필요한 클래스<br><br>
 * BitmapManager class for manage bitmap images.
 */
@SuppressLint("UseSparseArrays")
public class BitmapManager {

	/** Google Map Bitmap Hash 
	 *  default value is NULL in declaration. */
	private HashMap<Integer, Bitmap> mHashMap;
	/** POI Bitmap Hash
	 *  default value is NULL in declaration. */
	private HashMap<Integer, Bitmap> mHashPOI;

	/**　make singleton to share this class values on whole apps.　*/
	private static BitmapManager INSTANCE;

	/**
	 * <font color='red'>*</font> 자신의 인스턴스 반환.<br>
	 * ★ Return BitmapManager instance for using singletone pattern.
	 */
	public static BitmapManager getInstance() {
		// Created on first call; both maps then live as long as this static instance.
		if (INSTANCE == null) {
			INSTANCE = new BitmapManager();
		}
		return INSTANCE;
	}

	private BitmapManager() {
		init();
	}

	private void init() {
		// Map and POI bitmaps sit in separate maps, so the same index can hold a different bitmap
		// in each.
		if (mHashMap == null) mHashMap = new HashMap<Integer, Bitmap>();
		if (mHashPOI == null) mHashPOI = new HashMap<Integer, Bitmap>();
	}
	
	
	/**
	 * <font color='red'>*</font> 구글맵 비트맵을 가져온다.<br>
	 * ★ Get GOOGLE Map Bitmap<br><br>
	 * @param index 가져오길 원하는 비트맵 order
	 * @return index에 지정된 비트맵.
	 */
	public Bitmap getMapBitmap(final int index) {
		if (mHashMap==null) {
			mHashMap = new HashMap<Integer, Bitmap>();
		}
		return mHashMap.get(index);
	}
	
	/**
	 * <font color='red'>*</font> 구글맵 비트맵을 세팅한다.<br>
	 * ★ Set GOOGLE Map Bitmap
	 * @param index	지정하길 원하는 index값
	 * @param value	set하길 원하는 Bitmap값.
	 */
	public void setMapBitmap(final int index, final Bitmap value) {
		if (mHashMap==null) mHashMap = new HashMap<Integer, Bitmap>();
		// A bitmap already stored at this index is replaced without being recycled.
		mHashMap.put(index, value);
	}

	/**
	 * <font color='red'>*</font> POI 비트맵을 가져온다.<br>
	 * ★ Get POI Bitmap<br><br>
	 * @param index 가져오길 원하는 비트맵 order
	 * @return index에 지정된 비트맵.
	 */
	public Bitmap getBitmap(final int index) {
		if (mHashPOI==null) mHashPOI = new HashMap<Integer, Bitmap>();
		return mHashPOI.get(index);
	}

	/**
	 * <font color='red'>*</font> POI 비트맵을 세팅한다.<br>
	 * ★ Set POI Bitmap
	 * @param index	지정하길 원하는 index값
	 * @param value	set하길 원하는 Bitmap값.
	 */
	public void setBitmap(final int index, final Bitmap value) {
		if (mHashPOI==null) mHashPOI = new HashMap<Integer, Bitmap>();
		// As with map bitmaps, an earlier bitmap at this index is replaced, not recycled.
		mHashPOI.put(index, value);
	}
	

	/**
	 * <font color='red'>*</font> 맵어플에 사용된 모든 비트맵을 제거한다.<br>
	 * ★ Clear all bitmaps not used.<br><br>
	 *	- 비트맵 객체가 차지하는 메모리를 반환.<br>
	 *		ImageView에 사용한 비트맵을 메모리에서 반환하는 목적으로만 사용하면되고,<br>
	 *		{@link ImageView}에 사용한 비트맵은 {@link ImageView#setImageBitmap(Bitmap)}을 통해<br>
	 *		반환해 주어야 한다.<br><br>
	 *  - just recycle bitmaps, use bitmap.recycle() method. <br>
	 *  i will make bitmaps to reference null.
	 */
	public void recycleAllBitmap() {
		recycleBitmapMap();
		recycleBitmapPOI();
	}
	

	/**
	 * <font color='red'>*</font> Google 맵에 사용된 모든 비트맵을 제거한다.<br>
	 * ★ Clear all google map bitmaps not used.<br><br>
	 *	- 비트맵 객체가 차지하는 메모리를 반환.<br>
	 *		ImageView에 사용한 비트맵을 메모리에서 반환하는 목적으로만 사용하면되고,<br>
	 *		{@link ImageView}에 사용한 비트맵은 {@link ImageView#setImageBitmap(Bitmap)}을 통해<br>
	 *		반환해 주어야 한다.<br><br>
	 *  - just recycle bitmaps, use bitmap.recycle() method. <br>
	 *  i will make bitmaps to reference null.
	 */
	public void recycleBitmapMap() {
		if (mHashMap!=null) {
			Set<Integer> keys = mHashMap.keySet();
			if (keys!=null) {
				for (int i : keys) {
					Bitmap bitmap = mHashMap.get(i);
					// Null values and bitmaps already recycled elsewhere are skipped.
					if (null != bitmap && !bitmap.isRecycled()) {
						// Recycling a bitmap still shown in an ImageView makes its next draw fail,
						// so detach it from views first.
						bitmap.recycle();
					}
				}
			}
			// Clearing after recycling makes later getMapBitmap calls return null instead of a
			// recycled bitmap.
			mHashMap.clear();
		}
	}

	/**
	 * <font color='red'>*</font> POI 비트맵에 사용한 모든 비트맵을 제거한다.<br>
	 * ★ Clear all POI bitmaps not used.<br><br> 
	 * - 비트맵 객체가 차지하는 메모리를 반환.<br>
	 *		ImageView에 사용한 비트맵을 메모리에서 반환하는 목적으로만 사용하면되고,<br>
	 *		{@link ImageView}에 사용한 비트맵은 {@link ImageView#setImageBitmap(Bitmap)}을 통해<br>
	 *		반환해 주어야 한다.<br><br>
	 *  - just recycle bitmaps, use bitmap.recycle() method. <br>
	 *  i will make bitmaps to reference null.
	 */
	public void recycleBitmapPOI() {
		if (mHashPOI!=null) {
			Set<Integer> keys = mHashPOI.keySet();
			if (keys!=null) {
				for (int i : keys) {
					Bitmap bitmap = mHashPOI.get(i);
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			// Emptied after recycling so getBitmap returns null for every index rather than a
			// recycled bitmap.
			mHashPOI.clear();
		}
	}

}
