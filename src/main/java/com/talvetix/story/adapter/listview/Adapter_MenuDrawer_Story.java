/*
 * Backs a list of spots in a drawer. It keeps three lists: the full list, the list the rows show,
 * and the code names of checked spots. setSortCheck narrows the shown list to checked spots or
 * restores all of them, then calls setSortDistance. That method recomputes each shown spot's
 * distance through GpsUtils and sorts by distance or by localized title. getView binds each shown
 * spot to a recycled ViewHolder, whose checkbox feeds addCheckedItems and removeCheckedItems.
 */
package com.talvetix.story.adapter.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.history.screen.HistoryAct_AR;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.utils.gps.GpsUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("NewApi")
public class Adapter_MenuDrawer_Story extends Adapter_Base{

	/** ComparatorSpot List - MenuDrawer Story 
	 * 사용시, Collections class 의 sort 를 사용.
	 * **/	
	private Comparator<Item_Spot> mAbcComparatorSpot = new Comparator<Item_Spot>() {
		private Collator collator = Collator.getInstance();
		@Override
		public int compare(Item_Spot object1,
				Item_Spot object2) {
			return collator.compare(object1.getTitle()[mApp.getLanguage()], object2.getTitle()[mApp.getLanguage()]);
		}
	};
	
	/**
	 * Sorts ascending by stored distance; e.g. spots at 120 and 45 compare to 1, so the 45 one
	 * comes first. The values are current only after checkDistance.
	 */
	private Comparator<Item_Spot> mDistanceComparatorSpot = new Comparator<Item_Spot>() {
		@Override
		public int compare(Item_Spot object1, Item_Spot object2) {
			return (object1.getDistance() < object2.getDistance()) ? -1 : (object1.getDistance() > object2.getDistance()) ? 1:0;
		}
	};
	
	private Context mContext;

	/**
	 * 1 selects the story row layout with a checkbox; any other value selects the history layout
	 * with an AR button. Rows inflated earlier keep their layout, since getView inflates only when
	 * no ViewHolder is tagged.
	 */
	private int viewType = 1;
	/**
	 * mItems is the full list; mItems_Sort is what the rows show, possibly filtered and sorted;
	 * mItems_Checked holds code names without duplicates.
	 */
	private ArrayList<Item_Spot> mItems = new ArrayList<Item_Spot>();
	private ArrayList<Item_Spot> mItems_Sort = new ArrayList<Item_Spot>();
	private ArrayList<String> mItems_Checked = new ArrayList<String>();
	/**
	 * isDistance remembers the sort mode that setSortCheck reapplies; isChecked hides the
	 * checkboxes while only checked spots are shown.
	 */
	private boolean isDistance = true;
	private boolean isChecked = false;

	public Adapter_MenuDrawer_Story(Context context, ArrayList<Item_Spot> items) {
		super(context);
		mContext = context;
		setItems(items);
	}
	
	public void addItem(Item_Spot item) {
		// Only the full list grows; the shown list picks the item up when setSortCheck(false)
		// rebuilds it.
		mItems.add(item);
	}
	
	public void setItems(ArrayList<Item_Spot> items) {
		// The caller's list object itself becomes mItems, and its contents are appended to the
		// shown list.
		mItems = items;
		mItems_Sort.addAll(mItems);
	}
	
	public void setViewType(int type) {
		viewType = type;
	}

	@Override
	public int getCount() {
		return mItems_Sort.size();
	}

	@Override
	public Item_Spot getItem(int position) {
		return mItems_Sort.get(position);
	}
	
	public ArrayList<Item_Spot> getItems() {
		return mItems_Sort;
	}
	
	public void clearItems() {
		mItems.clear();
		mItems_Sort.clear();
	}
	
	public void clearCheckedItems() {}
	
	public void addCheckedItems(String id) {
		if (!mItems_Checked.contains(id)) {
			mItems_Checked.add(id);
		}
		notifyDataSetChanged();
	}
	
	public void removeCheckedItems(String id) {
		if (mItems_Checked.contains(id)) {
			// indexOf gives an int, so remove(int) drops by position, not by value.
			int location = mItems_Checked.indexOf(id);
			if (location != -1) {
				mItems_Checked.remove(location);
			}
		}
		notifyDataSetChanged();
	}
	
	public ArrayList<String> getCheckedItems() {
		return mItems_Checked;
	}

	public String getCheckedItem(Integer position) {
		return mItems.get(position).getCodeName();
	}

	public void setSortDistance(boolean isDistance) {
		this.isDistance = isDistance;
		// Distances are refreshed before sorting, since the distance comparator reads the stored
		// values; both sorts work in place and return the same list.
		checkDistance();
		if (isDistance) {
			mItems_Sort = getDistanceItemsSpot(mItems_Sort);
		} else {
			mItems_Sort = getAbcItemsSpot(mItems_Sort);
		}
		notifyDataSetChanged();
	}
	
	public void setSortCheck(boolean isChecked) {
		this.isChecked = isChecked;
		if (isChecked) {
			ArrayList<Item_Spot> checkedItems = new ArrayList<Item_Spot>();
			
			for(int i=0; i<mItems_Sort.size(); i++){
				if(mItems_Checked.contains(mItems_Sort.get(i).getCodeName())){
					checkedItems.add(mItems_Sort.get(i));
				}
			}
			
			mItems_Sort.clear();
			mItems_Sort.addAll(checkedItems);			
		} else {
			// Restores every spot from the full list; the sort below then sets the order.
			mItems_Sort.clear();
			mItems_Sort.addAll(mItems);
		}
		
		// Reapplies the last sort mode to the new shown list and refreshes the rows.
		setSortDistance(isDistance);
		clearCheckedItems();
	}
	
	private void checkDistance() {
		for (Item_Spot item : mItems_Sort) {
			item.setDistance(GpsUtils.getDistance(item.getLatitude(),
					item.getLongitude()));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder vh = null;
		
		// A recycled view whose tag is not a ViewHolder is inflated anew rather than cast.
		if (v == null || !(v.getTag() instanceof ViewHolder)) {
			int layoutID = viewType == 1 ? R.layout.layout_listview_menudrawer_story : R.layout.layout_listview_menudrawer_history;
			
			v = mLayoutInflater.inflate(layoutID, parent, false);
			vh = new ViewHolder(mContext, v);
			v.setTag(vh);
		} else {			
			vh = (ViewHolder)v.getTag();
		}
		
		vh.setTitle(getItem(position).getTitle()[mApp.getLanguage()]);
		vh.setIntroduce(getItem(position).getIntroduceText()[mApp.getLanguage()]);
		try {
			// If getDistanceMeter throws NullPointerException, the row's distance text is cleared.
			vh.setDistance(GpsUtils.getDistanceMeter(getItem(position).getLatitude(), getItem(position).getLongitude()));	
		} catch (NullPointerException e) {
			e.getLocalizedMessage();
			vh.setDistance("");
		}
		vh.setThumbnail(getItem(position).getThumbnail());
		if (viewType == 1) {
			vh.setCheckBox(position);
		} else {
			// The listener is set on each bind, replacing the one from the row's previous spot.
			vh.getBtn_ar().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
Intent intent = new Intent(mContext, HistoryAct_AR.class);
					
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing HistoryAct_AR in the task and
					// closes the activities above it, instead of stacking another one.
					intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}
			});
		}
		
		return v;
	}
	
	public ArrayList<Item_Spot> getAbcItemsSpot(ArrayList<Item_Spot> items) {
		Collections.sort(items, this.mAbcComparatorSpot);
		return items;
	}
	
	public ArrayList<Item_Spot> getDistanceItemsSpot(ArrayList<Item_Spot> items) {
		Collections.sort(items, this.mDistanceComparatorSpot);
		return items;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
		private Context mContext;
		
		private RelativeLayout layout_root;
		private TextView tv_title;
		private TextView tv_introduce;
		private TextView tv_distance;
		private ImageView iv_thumbnail;
		private ImageButton btn_ar;
		private CheckBox cb_sort;

		private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The tag is the spot code name set by setCheckBox.
				String tag = buttonView.getTag().toString();
				if (isChecked) {
					addCheckedItems(tag);
				} else {
					removeCheckedItems(tag);
				}
			}
		};

		public ViewHolder(Context context, View convertView) {
			mContext = context;
			layout_root = (RelativeLayout)convertView.findViewById(R.id.layout_root);
			iv_thumbnail = (ImageView)convertView.findViewById(R.id.iv_listview_thumbnail);
			tv_title = (TextView)convertView.findViewById(R.id.tv_listview_title); 
			tv_introduce = (TextView)convertView.findViewById(R.id.tv_listview_introduce);
			tv_distance = (TextView)convertView.findViewById(R.id.tv_listview_distance);
			btn_ar = (ImageButton)convertView.findViewById(R.id.btn_listview_ar);
			
			// cb_sort is looked up only for viewType 1, so setCheckBox is reached only for that
			// type.
			if (viewType == 1) {
				cb_sort = (CheckBox)convertView.findViewById(R.id.cb_listview_sort);
				cb_sort.setOnCheckedChangeListener(mCheckedChangeListener);
			} else {
				btn_ar = (ImageButton)convertView.findViewById(R.id.btn_listview_ar);
			}
			
			mApp.setTypeFace(layout_root);
		}
		
		public ImageButton getBtn_ar() {
			return btn_ar;
		}
		
		public void setTitle(String title) {
			tv_title.setText(title);
		}
		
		public void setIntroduce(String introduce) {
			tv_introduce.setText(introduce);
		}
		
		public void setDistance(String distance) {
			tv_distance.setText(distance);
		}
		
		public void setThumbnail(String url) {
			// The recycled image view is first given a null load, then the row's own url.
			mActivity.getImageLoader().displayImage(null, iv_thumbnail);
			mActivity.getImageLoader().displayImage(url, iv_thumbnail);
		}
		
		public void setCheckBox(int position) {
			cb_sort.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			// The tag is set before setChecked, so any listener call it fires reads this row's
			// code name. The state passed matches mItems_Checked, so that call leaves the list
			// unchanged.
			cb_sort.setTag(getItem(position).getCodeName());
			cb_sort.setChecked(mItems_Checked.contains(getItem(position).getCodeName()));
		}
		
	}

}
