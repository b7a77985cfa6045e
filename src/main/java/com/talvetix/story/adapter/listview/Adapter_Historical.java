/*
 * Lists historical spots in layout_listview_historical rows, showing each title in the current
 * language and a story label. The label's visibility depends on whether the spot's story name
 * resolves through mApp.getMaps_Story. As in the other adapters, the item list is held by
 * reference. addItem and clearItems change it without calling notifyDataSetChanged, so the caller
 * refreshes the view.
 */
package com.talvetix.story.adapter.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Adapter_Historical extends Adapter_Base {

	/**
	 * The constructor's setItems call replaces this empty list, so the list passed in is the one
	 * shared with callers through getItems.
	 */
	private ArrayList<Item_Spot> mItems = new ArrayList<Item_Spot>();

	public Adapter_Historical(Context context, ArrayList<Item_Spot> items) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A row is reused only when its tag holds this class's ViewHolder. Otherwise a new row is
		// inflated and its holder is stored as its tag.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mLayoutInflater.inflate(R.layout.layout_listview_historical, parent, false);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The title array is indexed by the language index from mApp, so each item needs an entry
		// at that index.
		holder.setTitle(getItem(position).getTitle()[mApp.getLanguage()]);
		// The story name, not an index, is passed, and setStoryVisibility looks it up.
		holder.setStoryVisibility(getItem(position).getStoryName());

		return convertView;
	}

	public class ViewHolder{

		private RelativeLayout layout_root;
		private Context mContext;

		private TextView tv_title;
		private TextView tv_area;
		private TextView tv_story;

		public ViewHolder (Context context, View view){
			this.mContext = context;
			this.layout_root = (RelativeLayout)view.findViewById(R.id.layout_root);
			this.tv_title = (TextView)view.findViewById(R.id.tv_listview_title);
			this.tv_area = (TextView)view.findViewById(R.id.tv_listview_area);
			this.tv_story = (TextView)view.findViewById(R.id.iv_listview_story);

			// The typeface is applied once when the holder is built, so rebinding a reused row
			// does not apply it again.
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

		public void setArea(String city, String area){
			this.tv_area.setText(city + " - " + area);
		}

		public void setStoryVisibility(String storyId){

			// Null, empty or whitespace-only names hide the label without a lookup. Because of
			// trim, a name of two spaces counts as empty.
			if(storyId == null || storyId.trim().isEmpty()){
				this.tv_story.setVisibility(View.GONE);
				return;
			}

			// Otherwise the label is visible only when getMaps_Story returns a non-null entry for
			// this name.
			this.tv_story.setVisibility(mApp.getMaps_Story(storyId) != null?View.VISIBLE:View.GONE);
		}
	}
}
