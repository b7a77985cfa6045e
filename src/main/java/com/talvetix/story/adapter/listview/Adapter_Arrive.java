/*
 * Binds a list of Item_Spot entries to rows of layout_listview_arrive, showing each spot's title,
 * introduction, distance and thumbnail. The adapter keeps the caller's list by reference, so
 * addItem, clearItems and edits made through getItems all act on that same list. None of them
 * calls notifyDataSetChanged, so the caller must refresh the list view afterwards. getView reuses
 * a row only when its tag is a ViewHolder, then fills that holder from the item at the row's
 * position.
 */
package com.talvetix.story.adapter.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.utils.gps.GpsUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Adapter_Arrive extends Adapter_Base {

	/**
	 * The constructor's setItems call replaces this empty list, so the list passed in becomes the
	 * one the adapter reads and edits.
	 */
	private ArrayList<Item_Spot> mItems = new ArrayList<Item_Spot>();

	public Adapter_Arrive(Context context, ArrayList<Item_Spot> items) {
		super(context);
		setItems(items);
	}

	public void addItem(Item_Spot item){
		mItems.add(item);
	}

	public void setItems(ArrayList<Item_Spot> items){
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

	public ArrayList<Item_Spot> getItems(){
		return mItems;
	}

	public void clearItems(){
		mItems.clear();
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A recycled view whose tag is not a ViewHolder is treated like no view, and a fresh row
		// is inflated with a new holder stored as its tag.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mLayoutInflater.inflate(R.layout.layout_listview_arrive, parent, false);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Title and introduction are arrays indexed by the language index from mApp, so every item
		// needs an entry at that index.
		holder.setTitle(getItem(position).getTitle()[mApp.getLanguage()]);
		holder.setIntroduce(getItem(position).getIntroduceText()[mApp.getLanguage()]);
		// The distance string is computed again from the item's latitude and longitude each time
		// the row is bound.
		holder.setDistance(GpsUtils.getDistanceMeter(getItem(position).getLatitude(), getItem(position).getLongitude()));
		holder.setThumbnail(getItem(position).getThumbnail());

		return convertView;
	}

	public class ViewHolder{

		private RelativeLayout layout_root;
		private Context mContext;

		private ImageView iv_thumbnail;

		private TextView tv_title;
		private TextView tv_introduce;
		private TextView tv_distance;

		public ViewHolder (Context context, View view){
			this.mContext = context;
			this.layout_root = (RelativeLayout)view.findViewById(R.id.layout_root);
			this.iv_thumbnail = (ImageView)view.findViewById(R.id.iv_listview_thumbnail);
			this.tv_title = (TextView)view.findViewById(R.id.tv_listview_title);
			this.tv_introduce = (TextView)view.findViewById(R.id.tv_listview_introduce);
			this.tv_distance = (TextView)view.findViewById(R.id.tv_listview_distance);

			mApp.setTypeFace(this.layout_root);
		}

		public void setTitle(String title){
			tv_title.setText(title);
		}

		public void setIntroduce(String introduce){
			tv_introduce.setText(introduce);
		}

		public void setDistance(String distance){
			tv_distance.setText(distance);
		}

		public void setThumbnail(String url){
			// A request for null is made before the request for the item's URL, in that order, on
			// the same view each time a row is bound.
			mActivity.getImageLoader().displayImage(null, iv_thumbnail);
			mActivity.getImageLoader().displayImage(url, iv_thumbnail);
		}
	}
}
