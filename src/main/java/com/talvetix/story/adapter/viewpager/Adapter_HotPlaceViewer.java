/*
 * Pager over a list of Item_Spot places that seems to wrap around endlessly. getCount multiplies
 * the item count by PAGER_COUNT, and getPage folds each pager position back onto an item by
 * modulo. initPager fills each page in the app's current language and adds one tappable TextView
 * per sub-spot. A tap reads the sub-spot's code-name tag, finds it with getItem(String) and opens
 * Activity_Culture_Infomation with it.
 */
package com.talvetix.story.adapter.viewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.culture.Activity_Culture_Infomation;
import com.talvetix.utils.logger.WitchesLog;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class Adapter_HotPlaceViewer extends Adapter_Base {

	// 항목 수에 곱해 페이저가 반복되는 것처럼 보이게 하는 값
	private static final int PAGER_COUNT = 2000;
	private ArrayList<Item_Spot> mItems;
	
	
	private View.OnClickListener mHistoricalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the sub-spot code name set in generateTextView, so the lookup searches
			// nested sub-spots, not the top-level items.
			String codeName = v.getTag().toString();
			Intent intent = new Intent(mContext, Activity_Culture_Infomation.class);
			intent.putExtra("Item", getItem(codeName));
			mContext.startActivity(intent);
		}
	};

	
	
	/*
	 * ---------------------------------------------
	 * Oackage
	 * - Constructor
	 * ---------------------------------------------
	 */
	public Adapter_HotPlaceViewer(Context context, ArrayList<Item_Spot> items) {
		super(context);
		mItems = items;
	}

	/*
	 * ---------------------------------------------
	 * Override
	 * - 기본 오버라이드
	 * ---------------------------------------------
	 */

	@Override
	public int getCount() {
		// With 3 items this reports 6000 pages; with none it reports 0.
		return getItemCount() * PAGER_COUNT;
	}

	public int getItemCount() {
		return mItems.size();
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
		// Example: with 3 items, page 3001 gives 3001 % 3 = 2, the third item.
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
			// The subtraction rounds half the page count down to a multiple of the item count, so
			// the center page shows item 0. With 3 items: 6000 / 2 = 3000, 3000 % 3 = 0, result
			// 3000, and getPage(3000) = 0.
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
	public Item_Spot getItem(int position){
		return mItems.get(position);
	}
	
	
	/**
	 * Searches only the sub-spot lists of each item, skipping items that have none. Returns the
	 * first sub-spot whose code name equals the argument, or null when none matches.
	 */
	public Item_Spot getItem(String codeName){
		Item_Spot ItemReturn = null;
		for(Item_Spot item : mItems){
			if(item.getItems_Spot() == null) continue;
			for(Item_Spot item_sub : item.getItems_Spot()){
				if(item_sub.getCodeName().equals(codeName)){
					ItemReturn = item_sub;
					break;
				}
			}
			if(ItemReturn != null) break;
		}
		return ItemReturn;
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

		// The pager position is reduced to an item index first, so many pager pages share each
		// item's content.
		View view = initPager(getPage(position));
		((ViewPager) container).addView(view, 0);
		mApp.setTypeFace((ViewGroup) view);
		return view;
	}

	private View initPager(int position) {
		View view = View.inflate(mContext, R.layout.layout_viewpger_hotplace_viewer, null);
		LinearLayout layoutCulutre = (LinearLayout) view.findViewById(R.id.layout_viewpager_culture);
		LinearLayout layoutHistorical = (LinearLayout) view.findViewById(R.id.layout_viewpgaer_historical);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_viewpager_title);
		TextView tvIntroduce = (TextView) view.findViewById(R.id.tv_viewpager_introduce);
		ImageView imgPhoto = (ImageView) view.findViewById(R.id.iv_viewpager_photo);
		TextView tvCopyright = (TextView) view.findViewById(R.id.tv_image_copyright);

		// getLanguage() indexes the per-language title and introduction arrays, so each array must
		// hold an entry at the current language index.
		WitchesLog.E("ViewPager == " + getItem(position).getTitle()[mApp.getLanguage()]);
		tvTitle.setText(getItem(position).getTitle()[mApp.getLanguage()]);
		tvIntroduce.setText(getItem(position).getIntroduceText()[mApp.getLanguage()]);
		
		// mActivity is null unless the context is an Activity_Base, so this adapter depends on
		// being created from one.
		mActivity.getImageLoader().displayImage(getItem(position).getImage(), imgPhoto);
		// Sub-spots are listed with a divider view between each pair; with none, the whole culture
		// section is hidden instead.
		if(getItem(position).getItems_Spot() != null && getItem(position).getItems_Spot().size() > 0){
			for(int i = 0 ; i < getItem(position).getItems_Spot().size(); i++){
				if(i > 0 ){
					layoutHistorical.addView(generateTextViewDivider());
				}
				layoutHistorical.addView(generateTextView(getItem(position).getItems_Spot().get(i)));
			}
		}else{
			layoutCulutre.setVisibility(View.GONE);
		}
		
		if(mApp.getLanguage() == 1){
			if(getItem(position).getImageCopyright() != null && !getItem(position).getImageCopyright().trim().isEmpty() ){
				tvCopyright.setText(getItem(position).getImageCopyright());
				tvCopyright.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}

	

	
	/*
	 * -----------------------------------------------------------
	 * Object 생성 메소드
	 * -----------------------------------------------------------
	 */
	private TextView generateTextView(Item_Spot item){
		ContextThemeWrapper  thems = new ContextThemeWrapper(mContext, R.style.TextView_HotPlace_Historical);
		TextView textView = new TextView(thems);
		
		
		WitchesLog.E("TextView == " + item.getTitle()[mApp.getLanguage()]);
		textView.setText(item.getTitle()[mApp.getLanguage()]);
		textView.setTag(item.getCodeName());
		textView.setOnClickListener(mHistoricalClickListener);
		return textView;
		
	}
	
	private TextView generateTextViewDivider(){
		ContextThemeWrapper  thems = new ContextThemeWrapper(mContext, R.style.TextView_HotPlace_Historical_Divider);
		TextView textView = new TextView(thems);
		return textView;
	}

	
	
	
	
}
