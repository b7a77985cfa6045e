/*
 * Sticky-header grid adapter for stamps that marks which stamps have been collected.
 * notifyDataSetChanged reads the stamp database once for every item into a code-name map, and
 * getView reads only that map, so the collected state shown is the one from the last notify. Items
 * sharing a header index fall under one header whose text is the item's per-language header.
 * Connecting lines between cells depend on each item's index modulo 5 and whether it is the last
 * item.
 */
package com.talvetix.story.adapter.gridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Stamp;
import com.talvetix.utils.dbhelper.DBHelper_Stamp;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_Stamp extends Adapter_Base implements StickyGridHeadersSimpleAdapter {
	private ArrayList<Item_Stamp> mItems = new ArrayList<Item_Stamp>();
	private DBHelper_Stamp mDBHelper_Stamp;
	/**
	 * Filled only by notifyDataSetChanged; a code name missing from it is shown as not collected.
	 */
	private HashMap<String, Boolean> mStampMap = new HashMap<String, Boolean>();
	
	public Adapter_Stamp(Context context, ArrayList<Item_Stamp> items) {
		super(context);
		setItems(items);
		
		// Used only inside notifyDataSetChanged to fill mStampMap.
		mDBHelper_Stamp = new DBHelper_Stamp(context);
	}

	public void addItem(Item_Stamp item) {
		mItems.add(item);
	}
	
	public void setItems(ArrayList<Item_Stamp> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Item_Stamp getItem(int position) {
		return mItems.get(position);
	}

	public ArrayList<Item_Stamp> getItems() {
		return mItems;
	}
	
	public void clearItems() {
		mItems.clear();
	}
	
	@Override
	public long getHeaderId(int position) {
		// The grid groups positions by this id, so items with equal header indexes share one
		// header.
		return getItem(position).getHeaderIndex();
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		
		if(convertView != null && convertView.getTag() instanceof HeaderViewHolder) {
			holder = (HeaderViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.layout_gridview_stamp_header, parent, false);

			holder = new HeaderViewHolder(mContext, convertView);
			convertView.setTag(holder);
		}
		
		// The same per-language header string serves as both the accessibility description and the
		// visible text.
		holder.setDescription(getItem(position).getHeader()[mApp.getLanguage()]);
		holder.setHeader(getItem(position).getHeader()[mApp.getLanguage()]);
		
		return convertView;
	}	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.layout_gridview_stamp, parent, false);

			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		}
		
		boolean bStamp = false;
		// Checking for null first avoids unboxing a missing entry, which would throw; items added
		// after the last notify therefore count as not collected.
		if(mStampMap.get(getItem(position).getCodeName()) != null)
			bStamp = mStampMap.get(getItem(position).getCodeName());
		
		holder.setDescription(getItem(position).getTitle()[mApp.getLanguage()], bStamp);
		holder.setThumbnail(getItem(position).getThumbnail());
		holder.setStamp(bStamp);
		// Index 0, 5 or 10 gets no left line and index 4 or 9 no right line; index 7 (7 % 5 = 2)
		// gets both unless it is the last item, which never gets a right line.
		holder.setLineLeft(getItem(position).getIndex() % 5 != 0);
		holder.setLineRight(getItem(position).getIndex() % 5 != 4 && !getItem(position).isLast());
		
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	protected class HeaderViewHolder {
		private Context mContext;
		
		private LinearLayout layout_root;
		private TextView tv_header;
		
		public HeaderViewHolder(Context context, View content) {
			mContext = context;
			
			layout_root = (LinearLayout) content.findViewById(R.id.layout_root);
			tv_header = (TextView) content.findViewById(R.id.tv_gridview_header_title);
			
			mApp.setTypeFace(layout_root);			
		}
	
		public void setDescription(String value) {
			layout_root.setContentDescription(value);
		}
	
		public void setHeader(String value) {
			tv_header.setText(value);
		}
	}

	protected class ViewHolder {
		private Context mContext;
		
		private RelativeLayout layout_root;		
		private ImageView iv_thumbnail;
		private ImageView iv_mask;
		private ImageView iv_line_left;
		private ImageView iv_line_right;
		
		public ViewHolder(Context context, View content) {
			mContext = context;
			
			layout_root = (RelativeLayout) content.findViewById(R.id.layout_root);
			iv_thumbnail = (ImageView) content.findViewById(R.id.iv_gridview_thumbnail);
			iv_mask = (ImageView) content.findViewById(R.id.iv_gridview_mask);
			iv_line_left = (ImageView) content.findViewById(R.id.iv_gridview_line_left);
			iv_line_right = (ImageView) content.findViewById(R.id.iv_gridview_line_right);
			
			mApp.setTypeFace(layout_root);
		}
		
		public void setDescription(String title, boolean stamp) {
			// The collected or not-collected description format is chosen by the stamp flag and
			// filled with the title.
			layout_root.setContentDescription(String.format(mContext.getString(stamp ? R.string.str_description_stamp_on : R.string.str_description_stamp_off), title));
		}
		
		public void setThumbnail(String url) {
			// The placeholder image covers the cell while the thumbnail loads and keeps a recycled
			// cell from showing the old stamp.
			iv_thumbnail.setImageResource(R.drawable.ic_btn_main_menu);			
			mActivity.getImageLoader().displayImage(url, iv_thumbnail);
		}
		
		public void setStamp(boolean stamp) {
			// The mask covers stamps not yet collected and is hidden, not removed, once collected,
			// so the layout keeps its size.
			iv_mask.setVisibility(stamp ? View.INVISIBLE : View.VISIBLE);			
		}
		
		public void setLineLeft(boolean stamp) {
			// INVISIBLE rather than GONE keeps cell widths equal whether or not a line shows.
			iv_line_left.setVisibility(stamp ? View.VISIBLE : View.INVISIBLE);			
		}
		
		public void setLineRight(boolean stamp) {
			iv_line_right.setVisibility(stamp ? View.VISIBLE : View.INVISIBLE);			
		}		
	}

	@Override
	public void notifyDataSetChanged() {
		// With a null or empty list the database is not read and the old map entries stay, but the
		// grid is still notified below.
		if(mItems != null && mItems.size() > 0) {
			mStampMap.clear();
			
			// One read session covers the whole loop instead of opening the database per item.
			mDBHelper_Stamp.openRead();			
			for(Item_Stamp item : mItems) {
				boolean bStamp = mDBHelper_Stamp.isExist(item.getCodeName());
				// A false entry is stored too, so every current item has an explicit value in the
				// map.
				mStampMap.put(item.getCodeName(), bStamp);
			}
			mDBHelper_Stamp.closeRead();
		}
		
		super.notifyDataSetChanged();
	}
}
