/*
 * Shows post script entries as rows with a title, a formatted date, a thumbnail read from local
 * storage and a location icon. getView reuses a ViewHolder kept in the row's tag and passes each
 * field of the item at that position to its setters. Images go through the shared ImageFetchUtil
 * returned by getInstance.
 */
package com.talvetix.story.adapter.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_PostScript;
import com.talvetix.utils.dateformat.WitchesDate;
import com.talvetix.utils.image.ImageFetchUtil;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Adapter_PostScript extends Adapter_Base {

	private ImageFetchUtil mFetch;
	
	/**
	 * setItems replaces this with the caller's list object, so clearItems and addItem change that
	 * same list.
	 */
	private ArrayList<Item_PostScript> mItems = new ArrayList<Item_PostScript>();

	public Adapter_PostScript(Context context, ArrayList<Item_PostScript> items) {
		super(context);
		
		mFetch = ImageFetchUtil.getInstance(context);
		
		setItems(items);
	}

	public void addItem(Item_PostScript item) {
		mItems.add(item);
	}

	public void setItems(ArrayList<Item_PostScript> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Item_PostScript getItem(int position) {
		return mItems.get(position);
	}

	public ArrayList<Item_PostScript> getItems() {
		return mItems;
	}

	public void clearItems() {
		mItems.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder vh = null;
		
		// A view without a ViewHolder tag is inflated fresh, so only holders built here are cast.
		if (v == null || !(v.getTag() instanceof ViewHolder)) {
			v = mLayoutInflater.inflate(R.layout.layout_listview_postscript, parent, false);
			vh = new ViewHolder(mContext, v);
			v.setTag(vh);
		} else {			
			vh = (ViewHolder)v.getTag();
		}
		
		vh.setTitle(getItem(position).getTitle());
		vh.setDate(getItem(position).getDate());
		vh.setThumbnail(getItem(position).getImage());
		vh.setLocation(getItem(position).getMapLat(), getItem(position).getMapLon());
		
		return v;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
		private Context mContext;
		
		private RelativeLayout layout_root;
		private TextView tv_title;
		private TextView tv_date;
		private ImageView iv_thumbnail;
		private ImageView iv_location;
		
		private boolean isMap;
		
		public ViewHolder(Context context, View convertView) {
			mContext = context;
			layout_root = (RelativeLayout)convertView.findViewById(R.id.layout_root);
			iv_thumbnail = (ImageView)convertView.findViewById(R.id.iv_listview_thumbnail);
			iv_location = (ImageView)convertView.findViewById(R.id.iv_listview_location);
			tv_title = (TextView)convertView.findViewById(R.id.tv_listview_title);
			tv_date = (TextView)convertView.findViewById(R.id.tv_listview_date);
			mApp.setTypeFace(layout_root);
		}
		
		/**
		 * Picks the drawable call by SDK level: Lollipop and later pass the context theme, Jelly
		 * Bean and later use setBackground, and older levels use setBackgroundDrawable.
		 */
		public void setLayoutBakcground(int drawableID) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				layout_root.setBackground(mContext.getResources().getDrawable(drawableID, mContext.getTheme()));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				layout_root.setBackground(mContext.getResources().getDrawable(drawableID));
			} else {
				layout_root.setBackgroundDrawable(mContext.getResources().getDrawable(drawableID));
			}
		}
		
		public void setTitle(String title) {
			tv_title.setText(title);
		}
		
		public void setDate(String date) {
			// Formats with the device configuration's locale and format code 1 from WitchesDate.
			tv_date.setText(WitchesDate.getSimpleDateFormatted(mContext.getResources().getConfiguration().locale, date, 1));
		}
		
		public void setThumbnail(String thumbnail) {
			// The recycled image view is first given a null load, then the item's file. That path
			// is the store location with the name appended, e.g. the location followed by a.jpg.
			mFetch.loadSDImageRepository(null, iv_thumbnail);
			mFetch.loadSDImageRepository(mApp.getPostScriptStoreLocation() + thumbnail, iv_thumbnail);
		}
		
		public void setLocation(double latitude, double longitude) {
			// Both coordinates must be non-zero; e.g. (37.5, 0) counts as no map, so the icon is
			// hidden.
			isMap = (latitude != 0 && longitude != 0) ? true:false; 
			iv_location.setVisibility(isMap ? View.VISIBLE:View.GONE);
		}
	}
}
