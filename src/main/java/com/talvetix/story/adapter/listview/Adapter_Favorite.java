/*
 * Lists favorite spots in layout_listview_favorite rows and adds a delete mode in which each row
 * shows a checkbox. Checked rows are tracked as list positions in mItems_Checked. A checkbox's
 * listener reads the position stored in its tag and calls addDeleteItems or removeDeleteItems.
 * Those methods, like setDelete and cancelDelete, call notifyDataSetChanged so every row is
 * rebound. Items whose type contains Culture are handled differently: their introduction may be
 * cut down, and their thumbnail comes from the images array instead of the thumbnail URL.
 */
package com.talvetix.story.adapter.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.utils.gps.GpsUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Adapter_Favorite extends Adapter_Base {

	private ArrayList<Item_Spot> mItems = new ArrayList<Item_Spot>();
	/**
	 * These are positions into mItems, not items, so they point at the right spots only while
	 * mItems keeps the same order; getDeleteItem depends on this.
	 */
	private ArrayList<Integer> mItems_Checked = new ArrayList<Integer>();
	private boolean isDelete = false;
	/**
	 * Once SetDeveloperViewlab sets this, nothing here clears it, and getView hides the type
	 * layout of every row.
	 */
	private boolean isDeveloperViewlab = false;

	public Adapter_Favorite(Context context, ArrayList<Item_Spot> items) {
		super(context);
		setItems(items);
	}

	public boolean isDelete(){
		return isDelete;
	}

	public void SetDeveloperViewlab(){
		isDeveloperViewlab = true;
	}

	public void setDelete(boolean isDelete){
		this.isDelete = isDelete;

		// Leaving delete mode drops all checked positions, while entering it keeps any that are
		// already recorded.
		if(!isDelete){
			clearDeleteItems();
		}

		notifyDataSetChanged();
	}

	public void cancelDelete(){
		isDelete = false;
		clearDeleteItems();
		notifyDataSetChanged();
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

	public void clearDeleteItems(){
		mItems_Checked.clear();
		notifyDataSetChanged();
	}

	public void addDeleteItems(Integer selected){
		// The contains check keeps each position at most once, so checking the same row twice adds
		// only one entry.
		if(!mItems_Checked.contains(selected))
			mItems_Checked.add(selected);
		notifyDataSetChanged();
	}

	public void removeDeleteItems(Integer selected){
		if(mItems_Checked.contains(selected)){

			// The entry is removed by its index in the list, which indexOf finds.
			int idx = mItems_Checked.indexOf(selected);

			if(idx != -1)
				mItems_Checked.remove(idx);
		}
		notifyDataSetChanged();
	}

	public ArrayList<Integer> getDeleteItems(){
		return mItems_Checked;
	}

	public String getDeleteItem(Integer selected){
		// Turns a checked position into that item's code name, so the position must still be
		// within mItems.
		return mItems.get(selected).getCodeName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mLayoutInflater.inflate(R.layout.layout_listview_favorite, parent, false);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setTitle(getItem(position).getTitle()[mApp.getLanguage()]);
		// The item's type is passed along because Culture introductions are trimmed differently.
		holder.setIntroduce(getItem(position).getType(), getItem(position).getIntroduceText()[mApp.getLanguage()]);
		holder.setDistance(GpsUtils.getDistanceMeter(getItem(position).getLatitude(), getItem(position).getLongitude()));
		holder.setType(getItem(position).getType());
		holder.setThumbnail(getItem(position).getType(), getItem(position).getThumbnail(), getItem(position).getImages());
		holder.setCheckBox(position);

		if(isDeveloperViewlab){
			// INVISIBLE keeps the type layout's space in the row, unlike GONE.
			holder.layout_type.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public class ViewHolder{

		private RelativeLayout layout_root;
		private Context mContext;

		private RelativeLayout layout_type;

		private CheckBox cb_delete;

		private ImageView iv_thumbnail;

		private TextView tv_title;
		private TextView tv_introduce;
		private TextView tv_distance;
		private TextView tv_culture;
		private TextView tv_story;

		public ViewHolder (Context context, View view){
			this.mContext = context;
			this.layout_root = (RelativeLayout)view.findViewById(R.id.layout_root);
			this.cb_delete = (CheckBox)view.findViewById(R.id.cb_listview_delete);
			this.iv_thumbnail = (ImageView)view.findViewById(R.id.iv_listview_thumbnail);
			this.tv_title = (TextView)view.findViewById(R.id.tv_listview_title);
			this.tv_introduce = (TextView)view.findViewById(R.id.tv_listview_introduce);
			this.tv_distance = (TextView)view.findViewById(R.id.tv_listview_distance);
			this.tv_culture = (TextView)view.findViewById(R.id.tv_listview_culture);
			this.tv_story = (TextView)view.findViewById(R.id.tv_listview_story);
			this.cb_delete.setOnCheckedChangeListener(this.mCheckedChangeListener);
			this.layout_type = (RelativeLayout)view.findViewById(R.id.layout_list_type);
			mApp.setTypeFace(this.layout_root);
		}

		public void setLayoutBakcground(int res){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				this.layout_root.setBackground(mContext.getResources().getDrawable(res, mContext.getTheme()));
			} else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				this.layout_root.setBackground(mContext.getResources().getDrawable(res));
			} else {
				this.layout_root.setBackgroundDrawable(mContext.getResources().getDrawable(res));
			}
		}

		public void setTitle(String title){
			tv_title.setText(title);
		}

		public void setIntroduce(String type, String introduce){

			// Only Culture introductions are split on the ¿ character, and the second part is
			// shown only when there are more than two parts. For example, a¿b¿c gives three parts
			// and shows b, while a¿b gives two parts and shows the whole text.
			if(type.contains("Culture")){
				String temp[] = introduce.split("¿");
				if(temp != null){
					if(temp.length > 2){
						tv_introduce.setText(temp[1]);
					} else {
						tv_introduce.setText(introduce);
					}
				} else {
					tv_introduce.setText(introduce);
				}
			} else {
				tv_introduce.setText(introduce);
			}
		}

		public void setDistance(String distance){
			tv_distance.setText(distance);
		}

		public void setType(String type){
			// Each label has its own substring check, so a type containing both words shows both
			// labels and a type containing neither hides both.
			tv_culture.setVisibility(type.contains("Culture")?View.VISIBLE:View.GONE);
			tv_story.setVisibility(type.contains("Story")?View.VISIBLE:View.GONE);
		}

		public void setThumbnail(String type, String url, String images[]){
			// The null request comes first on every bind, before the image chosen below.
			mActivity.getImageLoader().displayImage(null, iv_thumbnail);
			// Culture rows ignore url and request images[0] when the array has an entry.
			// Otherwise only the null request is made.
			if(type.contains("Culture")){
				if(images != null){
					if(images.length > 0){
						mActivity.getImageLoader().displayImage(images[0], iv_thumbnail);
					}
				}
			} else {
				mActivity.getImageLoader().displayImage(url, iv_thumbnail);
			}
		}

		public void setCheckBox(int position){
			cb_delete.setVisibility(isDelete()?View.VISIBLE:View.GONE);
			// The tag is set before setChecked, so if setChecked fires the listener, the listener
			// parses this row's position and not the one from the view's earlier use.
			cb_delete.setTag(position);
			// The checked state comes from mItems_Checked and not from the recycled view, so a row
			// keeps its own state when its view is reused.
			cb_delete.setChecked(mItems_Checked.contains(position));
		}

		/**
		 * Field initializers run before the constructor body, so this listener already exists when
		 * the constructor registers it.
		 */
		private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// The tag is the Integer position set by setCheckBox, and toString with parseInt
				// turns it back into an int.
				int pos = Integer.parseInt(buttonView.getTag().toString());

				if(isChecked){
					addDeleteItems(pos);
				} else {
					removeDeleteItems(pos);
				}
			}
		};
	}
}
