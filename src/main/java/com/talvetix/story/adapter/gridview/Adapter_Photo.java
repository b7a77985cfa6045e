/*
 * Grid adapter that shows only a thumbnail per spot, with the spot's title used as the image's
 * accessibility description. Views are recycled through a tagged ViewHolder, inflated from the
 * photo layout when no reusable one is given. The item list is kept by reference, so changes made
 * through addItem, setItems or clearItems appear after notifyDataSetChanged.
 */
package com.talvetix.story.adapter.gridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.utils.logger.WitchesLog;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Adapter_Photo extends Adapter_Base {
	/**
	 * Replaced by the caller's list in the constructor and shared with it, not copied.
	 */
	private ArrayList<Item_Spot> mItems = new ArrayList<Item_Spot>();

	public Adapter_Photo(Context context, ArrayList<Item_Spot> items) {
		super(context);
		setItems(items);
	}

	public void addItem(Item_Spot item) {
		mItems.add(item);
	}
	
	public void setItems(ArrayList<Item_Spot> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Item_Spot getItem(int position) {
		return mItems.get(position);
	}

	public ArrayList<Item_Spot> getItems() {
		return mItems;
	}
	
	public void clearItems() {
		mItems.clear();
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Only a view carrying this adapter's holder is reused; any other view is replaced by a
		// fresh inflation.
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.layout_gridview_photo, parent, false);

			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		}
		
		// The title in the current language is not shown as text; it only goes into the
		// description.
		holder.setDescription(getItem(position).getTitle()[mApp.getLanguage()]);
		holder.setThumbnail(getItem(position).getThumbnail());
		
		return convertView;
	}

	public class ViewHolder {
		private Context mContext;
		
		private ImageView iv_thumbnail;
		
		public ViewHolder(Context context, View content) {
			mContext = context;
			
			iv_thumbnail = (ImageView) content.findViewById(R.id.iv_gridview_thumbnail);
		}
		
		public void setDescription(String value) {
			// The title is put into the photo description format string, giving screen readers a
			// per-photo label.
			iv_thumbnail.setContentDescription(String.format(mContext.getString(R.string.str_description_photo), value));
		}
		
		public void setThumbnail(String url) {
			WitchesLog.E("Thumbnail == " + url);			
			// Resetting to the placeholder stops a recycled cell from showing the previous photo
			// while the new URL loads.
			iv_thumbnail.setImageResource(R.drawable.img_gridview_thumbnail_background);			
			mActivity.getImageLoader().displayImage(url, iv_thumbnail);
		}
	}

}
