/*
 * Presents each story layer as a page of a ViewPager that repeats the layer list many times, so
 * swiping looks endless, and getPageCenter gives a start position that maps to the first layer.
 * instantiateItem builds each page. It compares the stored content version and checks for the map
 * image file to choose between a map button and a download button. It then formats time and
 * distance with highlighted numbers and adds one row per spot. A global layout listener records
 * each layer's measured height, raised to a minimum taken from the hosting activity's scroll view,
 * and the first height recorded sizes the pager. Spot rows open an information screen, and a
 * finished download reveals the map button.
 */
package com.talvetix.story.adapter.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.story.Activity_Story;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.story.util.async.Async_FileDownloader;
import com.talvetix.utils.dbhelper.DBHelper_Config;
import com.talvetix.utils.listener.OnTaskCompletedListener;
import com.talvetix.utils.widget.WrapContentHeightViewPager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

@SuppressLint("NewApi")
public class Adapter_Story extends Adapter_Base {
	/**
	 * Multiplier for the number of virtual positions: with 3 layers, getCount reports 6000 pages
	 * that cycle through the same 3 layers.
	 */
	private static final int PAGER_COUNT = 2000;
	/**
	 * Computed once, on the first layout pass that has an activity; it stays 0 while mActivity is
	 * null.
	 */
	private int mMinHeight;
	private Activity_Story mActivity;
	/**
	 * Makes only the first page that finishes layout set the pager height.
	 */
	private boolean isInit = false;
	private DBHelper_Config mDBHelper_Config;
	private WrapContentHeightViewPager layout_viewPager;
	/**
	 * Keyed by layer index from getPage, not by virtual position, so all copies of one layer share
	 * one height.
	 */
	private HashMap<Integer, Integer> mMapsViewHeight = new HashMap<Integer, Integer>();
	/**
	 * mActivity is set only when the context is an Activity_Story and stays null for any other
	 * context.
	 */
	public Adapter_Story(Context context, WrapContentHeightViewPager pager) {
		super(context);
		if (context instanceof Activity_Story) {
			mActivity = (Activity_Story) context;
		}
		layout_viewPager = pager;
		mDBHelper_Config = new DBHelper_Config(context);
	}

	/**
	 * Returns 0 for a layer that has not been measured yet; callers pass a layer index.
	 */
	public int getViewHight(int position) {
		if(mMapsViewHeight.get(position) == null)
			return 0;
		return mMapsViewHeight.get(position);
	}

	@Override
	public int getCount() {
		return getItemCount() * Adapter_Story.PAGER_COUNT;
	}

	public int getItemCount() {
		return mApp.getItem_Story().getItems_Layer().size();
	}

	public Item_Layer getItem(int position) {
		// Maps a virtual pager position to its layer before reading from the layer list.
		return mApp.getItem_Story().getItems_Layer().get(getPage(position));
	}

	public int getPage(int position) {
		// For example, with 3 layers position 3001 gives 3001 % 3 = 1, which is the second layer.
		return (position) % (getItemCount());
	}

	public int getPageCenter() {
		// With 3 layers, getCount is 6000 and half is 3000, and 3000 % 3 is 0, so paging starts at
		// 3000, which getPage maps to layer 0; with no layers it returns 0.
		if(getItemCount() > 0)
			return getCount() / 2 - (getCount() / 2) % getItemCount();
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object Object) {
		// Each page object is the inflated view itself, so identity comparison is enough.
		return view == ((View) Object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager discard and rebuild every page on a data change, which
		// refreshes the download state shown on each page.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View pager, final int position) {
		View view = View.inflate(mContext, R.layout.layout_viewpger_story, null);
		
		RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.layout_viewpager_root);
		final LinearLayout layout_viewpager_item = (LinearLayout) view.findViewById(R.id.layout_viewpager_item);
		LinearLayout layout_viewpager_mask = (LinearLayout) view.findViewById(R.id.layout_viewpager_mask);
		TextView tv_story_title = (TextView) view.findViewById(R.id.tv_story_title);
		TextView tv_story_info = (TextView) view.findViewById(R.id.tv_story_info);
		LinearLayout layout_viewpager_story = (LinearLayout) view.findViewById(R.id.layout_viewpager_story);
		final Button btn_viewpager_map = (Button) view.findViewById(R.id.btn_viewpager_map);
		final Button btn_viewpager_download = (Button) view.findViewById(R.id.btn_viewpager_download);

		// Stores the virtual position, not the layer index, on the mask view.
		layout_viewpager_mask.setTag(position);

		mDBHelper_Config.openRead();
		// Reads the key "Data_" plus language plus layer code name; a missing key yields
		// Double.MIN_VALUE, so the page shows the download button unless the content version
		// equals that value.
		double version = (mDBHelper_Config.getConfig("Data_" + mApp.getLanguage() + "_" + getItem(position).getCodeName()) != null ? Double.parseDouble(mDBHelper_Config.getConfig("Data_" + mApp.getLanguage() + "_" + getItem(position).getCodeName())) : Double.MIN_VALUE);
		mDBHelper_Config.closeRead();

		// Exact double equality: any difference between the stored and current content version
		// sends the page to the download branch.
		if (version == getItem(position).getContentVersion()) {
			String savePath = "data/data/" + mContext.getPackageName() + "/contents/" + mApp.getLanguage() + "_" + getItem(position).getCodeName() + "/";
			// The map image name is picked from an array indexed by the current language.
			File file = new File(savePath + getItem(position).getMapImage()[mApp.getLanguage()]);
			if (file.exists()) {
				btn_viewpager_map.setVisibility(View.VISIBLE);
				btn_viewpager_download.setVisibility(View.GONE);
			} else {
				// The version matches but the map image is gone, so a leftover zip is deleted and
				// both the Data_ and Down_ keys are reset, making the download branch apply from
				// now on.
				final File zip = new File(savePath + mApp.getLanguage() + "_contents.zip");
				if (zip.exists())
					zip.delete();
				mDBHelper_Config.openWrite();
				mDBHelper_Config.setConfig("Data_" + mApp.getLanguage() + "_" + getItem(position).getCodeName(),Double.toString(Double.MIN_VALUE));
				mDBHelper_Config.setConfig("Down_" + mApp.getLanguage() + "_" + getItem(position).getCodeName(),Double.toString(Double.MIN_VALUE));
				mDBHelper_Config.closeWrite();
				
				btn_viewpager_map.setVisibility(View.GONE);
				btn_viewpager_download.setVisibility(View.VISIBLE);
			}
		} else {
			btn_viewpager_map.setVisibility(View.GONE);
			btn_viewpager_download.setVisibility(View.VISIBLE);
		}

		DecimalFormat decimalFormat1 = new DecimalFormat("#,##0");
		DecimalFormat decimalFormat2 = new DecimalFormat("#,##0.00");

		String str_story_view_time = mContext.getString(R.string.str_story_time);
		String str_story_view_distance = mContext.getString(R.string.str_story_distance);
		String str_story_view_meter = mContext.getString(R.string.str_story_meter);
		String str_story_view_kilometer = mContext.getString(R.string.str_story_kilometer);
		
		// Time is shown with thousands grouping, for example 1500 becomes "1,500".
		String str_time = decimalFormat1.format(getItem(position).getTime());
		// Distance is converted to kilometres with two decimals, for example 2500 becomes "2.50".
		String str_distance = decimalFormat2.format(getItem(position).getDistance() / 1000f);
		
		String str_text = str_story_view_time + str_time + str_story_view_distance + str_distance + str_story_view_kilometer;
		SpannableStringBuilder spanText = new SpannableStringBuilder(str_text);
		
		// Span offsets follow the concatenation order of str_text: with a 5-character time label
		// and "1,500", the first highlight covers characters 5 to 10. Reordering str_text requires
		// updating these offsets.
		int startIndex_0 = str_story_view_time.length();
		int endIndex_0 = str_story_view_time.length() + str_time.length();
		spanText.setSpan(new ForegroundColorSpan(Color.rgb(238, 99, 38)), startIndex_0, endIndex_0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		int startIndex_1 = str_story_view_time.length() + str_time.length() + str_story_view_distance.length();
		int endIndex_1 = str_story_view_time.length() + str_time.length() + str_story_view_distance.length() + str_distance.length();
		spanText.setSpan(new ForegroundColorSpan(Color.rgb(238, 99, 38)), startIndex_1, endIndex_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_story_title.setText(getItem(position).getTitle()[mApp.getLanguage()]);
		tv_story_info.setText(spanText);

		// Adds one inflated row per spot to the page's story container, numbered from 1.
		for (int i = 0; i < getItem(position).getItems_Spot().size(); i++) {
			Item_Spot item = getItem(position).getItems_Spot().get(i);
			View story_view = View.inflate(mContext, R.layout.layout_listview_story, null);

			LinearLayout layout_listview_root = (LinearLayout) story_view.findViewById(R.id.layout_listview_root);
			TextView tv_listview_index = (TextView) story_view.findViewById(R.id.tv_listview_index);
			TextView tv_listview_title = (TextView) story_view.findViewById(R.id.tv_listview_title);
			ImageView iv_listview_index = (ImageView) story_view.findViewById(R.id.iv_listview_index);
			ImageView iv_listview_story = (ImageView) story_view.findViewById(R.id.iv_listview_story);
			final Button btn_listview_detail = (Button) story_view.findViewById(R.id.btn_listview_detail);

			tv_listview_index.setText(Integer.toString(i + 1));
			tv_listview_title.setText(getItem(position).getItems_Spot().get(i).getTitle()[mApp.getLanguage()]);
			// The last spot gets the end drawable of the index line, and every earlier spot gets
			// the middle drawable.
			iv_listview_index.setBackgroundResource((i < getItem(position).getItems_Spot().size() - 1 ? R.drawable.img_main_type_b_viewpager_item_index_line_middle : R.drawable.img_main_type_b_viewpager_item_index_line_end));
			btn_listview_detail.setContentDescription(String.format(mContext.getString(R.string.str_description_story), getItem(position).getItems_Spot().get(i).getTitle()[mApp.getLanguage()]));
			// The spot code name stored here is what mClickListener reads to look up the story.
			btn_listview_detail.setTag(getItem(position).getItems_Spot().get(i).getCodeName());
			btn_listview_detail.setOnClickListener(mClickListener);
			mActivity.getImageLoader().displayImage(item.getThumbnail(), iv_listview_story);
			layout_viewpager_story.addView(story_view);
		}

		// Download asks for confirmation first. Only the yes button starts Async_FileDownloader
		// for this layer, and the dialog is dismissed for any button.
		btn_viewpager_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.createDialogDownloadStory(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.dialogDismiss();
						switch (v.getId()){
						case R.id.btn_dialog_yes:
							Async_FileDownloader asyncDownload = new Async_FileDownloader((Activity_Story) mContext);
							asyncDownload.executeAsync(getItem(position).getCodeName());

							asyncDownload.setOnTaskCompletedListener(new OnTaskCompletedListener() {
								@Override
								public void onTaskSucceeded(String result) {
									super.onTaskSucceeded(result);
									// On success, the same path as in the version check is tested
									// again, and the buttons switch only if the map image now
									// exists.
									String savePath = "data/data/" + mContext.getPackageName() + "/contents/" + mApp.getLanguage() + "_" + getItem(position).getCodeName() + "/";
									File file = new File(savePath + getItem(position).getMapImage()[mApp.getLanguage()]);
									if (file.exists()) {
										btn_viewpager_map.setVisibility(View.VISIBLE);
										btn_viewpager_download.setVisibility(View.GONE);
									}
								}
							});
							break;
						}
					}
				});
			}
		});

		btn_viewpager_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity_Story) mContext).menuDrawerMapOpen();
			}
		});

		// Page height is known only after layout, so a one-time global layout listener measures
		// the item container.
		layout_viewpager_item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				// The listener removes itself first so it runs once per page view, using the API
				// method available on the running SDK level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					layout_viewpager_item.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					layout_viewpager_item.getViewTreeObserver().removeGlobalOnLayoutListener(this);


				int dimen_viewpager_bottom = mContext.getResources().getDimensionPixelSize(R.dimen._30dp);
				if(mActivity != null && mMinHeight <= 0) {
					int titlebar_height = mContext.getResources().getDimensionPixelSize(R.dimen._52dp);
					int map_height = mContext.getResources().getDimensionPixelSize(R.dimen._130dp);
					// Minimum height is the scroll view height minus the status bar, the 52dp
					// title bar, the 130dp map area and the 30dp bottom margin.
					mMinHeight = mActivity.getScrollViewHeight() - getStatusBarHeight() - titlebar_height - map_height - dimen_viewpager_bottom;
				}
				
				
				int height = layout_viewpager_item.getMeasuredHeight();

				// The first measured view of a layer fixes its height, raised to mMinHeight if
				// smaller; later copies of that layer keep the stored value.
				if (mMapsViewHeight.get(getPage(position)) == null) {
					if(height < mMinHeight){
						height = mMinHeight;
					}
					mMapsViewHeight.put(getPage(position), height);
				}
				// Only the first page laid out resizes the pager, adding the bottom margin to the
				// stored height; a height of 0 leaves the pager unchanged.
				if (!isInit) {
					isInit = true;
					int hight = getViewHight(getPage(position));
					if (hight > 0) {
						layout_viewPager.setHeight(hight + dimen_viewpager_bottom);
					}
				}
			}
		});


		((ViewPager) pager).addView(view, 0);
		// The typeface is applied to the whole page tree after the page has been added to the
		// pager.
		mApp.setTypeFace((ViewGroup) view);
		return view;
	}

	/**
	 * Shared by all spot rows: it opens the information screen with the story found from the code
	 * name in the clicked view's tag.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String location_alias = v.getTag().toString();
			Intent intent = new Intent(mContext, Activity_Story_Infomation.class);
			intent.putExtra("Item", mApp.get_Story(location_alias));
			mContext.startActivity(intent);
		}
	};
	
	
	/**
	 * 상태바의 높이를 가져온다.
	 */
	private int getStatusBarHeight() {
		// Stays 0, and the method returns 0, when the platform has no status_bar_height dimension.
		int result = 0;
		Resources resources = mContext.getResources();
		if (isTablet()) {
			result = resources.getIdentifier("status_bar_height", "dimen", "android");
		} else {
			result = resources.getIdentifier("status_bar_height", "dimen", "android");
		}
		if (result > 0)
			return resources.getDimensionPixelSize(result);
        return 0;
    }
	
	public boolean isTablet()
    {
        // True for the large and xlarge screen size buckets.
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
