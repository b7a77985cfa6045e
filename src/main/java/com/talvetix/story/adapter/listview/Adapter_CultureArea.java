/*
 * Adapts a list of Item_Spot entries to rows of layout_listview_area, each showing only the item's
 * title in the current language. The list is held by reference and has no default. addItem and
 * clearItems change it without refreshing the view, so callers call notifyDataSetChanged
 * themselves.
 */
package com.talvetix.story.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;

import java.util.ArrayList;

public class Adapter_CultureArea extends Adapter_Base {

	/**
	 * There is no initial list, so the constructor's argument must be non-null, because getCount
	 * calls size() on this field.
	 */
	private ArrayList<Item_Spot> mItems;

	public Adapter_CultureArea(Context context, ArrayList<Item_Spot> items) {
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
		// A row is reused only when its tag holds this class's ViewHolder. Anything else gets a
		// newly inflated row whose new holder is stored as its tag.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mLayoutInflater.inflate(R.layout.layout_listview_area, parent, false);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The title array is indexed by the language index from mApp, and the chosen entry fills
		// the area label.
		holder.setArea(getItem(position).getTitle()[mApp.getLanguage()]);

		return convertView;
	}

	public class ViewHolder{

		private RelativeLayout layout_root;
		private Context mContext;

		private TextView tv_area;

		public ViewHolder (Context context, View view){
			this.mContext = context;
			this.layout_root = (RelativeLayout)view.findViewById(R.id.layout_root);
			this.tv_area = (TextView)view.findViewById(R.id.tv_listview_area);
		}

		public void setArea(String area){
			tv_area.setText(area);
		}
	}
}
