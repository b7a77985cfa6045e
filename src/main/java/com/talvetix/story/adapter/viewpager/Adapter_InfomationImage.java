package com.talvetix.story.adapter.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetix.story.R;

import java.io.File;

public class Adapter_InfomationImage extends Adapter_Base {

	// 항목 수에 곱해 페이저가 반복되는 것처럼 보이게 하는 값
	private static final int PAGER_COUNT = 2000;
	private String[] mImages;
	private String[] mImagesFile;
	private String[] mImagesCopyright;
	private Bitmap[] mImagesBitmap;
	private String mFilePath;
	
	
	

	/*
	 * ---------------------------------------------
	 * Oackage
	 * - Constructor
	 * ---------------------------------------------
	 */
	public Adapter_InfomationImage(Context context, String[] image, String[] imageFile, String[] imageCopyright) {
		super(context);
		mImages = image;
		mImagesFile = imageFile;
		mImagesCopyright = imageCopyright;
		// Without file names no bitmap array is built, and instantiateItem then loads every page
		// through the image loader.
		if(mImagesFile != null && mImagesFile.length > 0){
			mFilePath = "data/data/"+mContext.getPackageName()+"/contents/images/";

			mImagesBitmap = new Bitmap[mImagesFile.length];
			
			for(int i=0; i < mImagesFile.length; i++){
				// Blank names and missing files leave a null slot at that index, which later falls
				// back to the image loader.
				if(mImagesFile[i] == null || mImagesFile[i].trim().isEmpty()) continue;
				File file = new File(mFilePath + mImagesFile[i]);
				if (file.exists()){
					mImagesBitmap[i] = BitmapFactory.decodeFile(file.getAbsolutePath());
				}
			}
		}
	}

	/*
	 * ---------------------------------------------
	 * Override
	 * - 기본 오버라이드
	 * ---------------------------------------------
	 */

	@Override
	public int getCount() {
		return getItemCount() * PAGER_COUNT;
	}

	public int getItemCount() {
		return mImages.length;
	}

	/*
	 * ---------------------------------------------
	 * GETTER
	 * 실제 페이저에 들어갈 항목의 번호반환
	 * - param page = 페이저 페이지 번호
	 * - return = 실제항목위 아이템 번호
	 * ---------------------------------------------
	 */
	public int getPage(int page) {
		return page % getItemCount();
	}

	/*
	 * ---------------------------------------------
	 * GETTER
	 * 정중앙 값 구하기
	 * - return = 전체 항목을 가지고 중앙으로 온 값
	 * ---------------------------------------------
	 */
	public int getPageCenter() {
		if (getItemCount() > 0) {
			// This always lands on a multiple of the image count, so the middle page shows image
			// 0. With 4 images: 8000 / 2 = 4000, 4000 % 4 = 0, result 4000.
			return getCount() / 2 - getCount() / 2 % getItemCount();
		} else
			return 0;
	}


	/*
	 * ---------------------------------------------
	 * GETTER
	 * 아이템 반환
	 * ---------------------------------------------
	 */
	public String getImage(int position){
		return mImages[position];
	}
	
	public String getCopyright(int position){
		if(mImagesCopyright.length > position){
			return mImagesCopyright[position];
		}else{
			return "";
		}
	}

	

	/*
	 * ---------------------------------------------
	 * Override
	 * - 페이저 기본 오버라이딩
	 * ---------------------------------------------
	 */	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}


	@Override
	public Object instantiateItem(View container, int position) {

		position = getPage(position);
		View view = View.inflate(mContext, R.layout.layout_viewpager_infomation_image, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.iv_viewpager_image);
		TextView tvCopyright = (TextView) view.findViewById(R.id.tv_image_copyright);
		
		// The bitmap array follows the file-name array, so it can be null or shorter than mImages;
		// both checks guard the lookup before the URL fallback.
		if(mImagesBitmap != null && mImagesBitmap.length > position){
			if(mImagesBitmap[position] != null){
				imgView.setImageBitmap(mImagesBitmap[position]);
			}else{
				mActivity.getImageLoader().displayImage(getImage(position), imgView);
			}
		}else{
			mActivity.getImageLoader().displayImage(getImage(position), imgView);
		}
		
		

		if(mApp.getLanguage() == 1){
			if(getCopyright(position) != null && !getCopyright(position).trim().isEmpty()){
				tvCopyright.setText(getCopyright(position));
				tvCopyright.setVisibility(View.VISIBLE);
			}else{
				tvCopyright.setVisibility(View.GONE);
			}
		}else{
			tvCopyright.setVisibility(View.GONE);
		}
		
		((ViewPager) container).addView(view, 0);
		
		return view;
	}

	
	public void recycleBitmap(){
		if(mImagesBitmap == null || mImagesBitmap.length <= 0){
			return ;
		}else{
			for(Bitmap bitmap : mImagesBitmap){
				// Null slots left by skipped or missing files are passed over.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
	
	
	
	
}
