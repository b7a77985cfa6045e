/*
 * Grid adapter that shows spots with a title, an introduction and a thumbnail. getView reuses the
 * ViewHolder tagged on a recycled view when there is one, and otherwise inflates the hot-place
 * layout and tags a new holder. Text is picked from each spot's per-language arrays by the
 * application's current language index. The list is kept by reference, so addItem, setItems and
 * clearItems change what the grid shows once notifyDataSetChanged runs.
 */
package com.talvetix.story.adapter.gridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Adapter_HotPlace extends Adapter_Base {
	/**
	 * The constructor replaces this empty list with the caller's list without copying it, so
	 * clearItems also empties the caller's list; a null list makes getCount throw.
	 */
	private ArrayList<Item_Spot> mItems = new ArrayList<Item_Spot>();

	public Adapter_HotPlace(Context context, ArrayList<Item_Spot> items) {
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
		// The position is the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// The tag type check makes sure only views inflated by this adapter are reused.
		if(convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.layout_gridview_hotplace, parent, false);

			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		}
		
		// The language index must be within every spot's title and introduction arrays, or this
		// throws.
		holder.setTitle(getItem(position).getTitle()[mApp.getLanguage()]);
		holder.setIntroduce(getItem(position).getIntroduceTitle()[mApp.getLanguage()]);
		holder.setThumbnail(getItem(position).getThumbnail());
		
		return convertView;
	}

	public class ViewHolder {
		private Context mContext;
		
		private LinearLayout layout_root;
		private TextView tv_title;
		private TextView tv_introduce;
		private ImageView iv_thumbnail;
		
		public ViewHolder(Context context, View content) {
			mContext = context;
			
			layout_root = (LinearLayout) content.findViewById(R.id.layout_root);
			tv_title = (TextView) content.findViewById(R.id.tv_gridview_title);
			tv_introduce = (TextView) content.findViewById(R.id.tv_gridview_introduce);
			iv_thumbnail = (ImageView) content.findViewById(R.id.iv_gridview_thumbnail);
			
			// The typeface is applied once per inflated view, not on each bind.
			mApp.setTypeFace(layout_root);
		}
		
		public void setTitle(String value) {
			tv_title.setText(value);
		}
		
		public void setIntroduce(String value) {
			tv_introduce.setText(value);
		}
		
		public void setThumbnail(String url) {
			// The placeholder is set first so a recycled cell does not keep showing the previous
			// spot's image while the new one loads.
			iv_thumbnail.setImageResource(R.drawable.img_gridview_thumbnail_background);			
			mActivity.getImageLoader().displayImage(url, iv_thumbnail);
		}
	}

}
