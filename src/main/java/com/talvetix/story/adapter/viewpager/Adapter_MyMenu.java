/*
 * Builds the pages of a three-tab pager: saved post scripts read from a database, stamps built
 * from the in-memory story's layers and spots, and bookmarked favorites decoded from stored
 * bundles. instantiateItem maps a position to a tab through the TAB_ fields, inflates that tab's
 * layout, loads its list and wires a click listener. notifyDataSetChanged reloads every tab whose
 * list adapter has already been built. Delete-mode calls are passed on to the favorite adapter and
 * do nothing until that tab exists. Both database loaders share mCursor, and each closes it and
 * sets it back to null before returning.
 */
package com.talvetix.story.adapter.viewpager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvetix.story.R;
import com.talvetix.story.adapter.gridview.Adapter_Stamp;
import com.talvetix.story.adapter.listview.Adapter_Favorite;
import com.talvetix.story.adapter.listview.Adapter_PostScript;
import com.talvetix.story.data.Item_PostScript;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.data.Item_Stamp;
import com.talvetix.story.menu.culture.Activity_Culture_Infomation;
import com.talvetix.story.menu.mymenu.Activity_MyMenu_PostScriptView;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.dbhelper.DBHelper_Favorite;
import com.talvetix.utils.dbhelper.DBHelper_PostScript;
import com.talvetix.utils.logger.WitchesLog;

import java.util.ArrayList;

public class Adapter_MyMenu extends Adapter_Base{

	//Layout
	private RelativeLayout layout_noitem_postscript;
	/**
	 * Both empty-state layouts are found by the same id inside different tab layouts, and each
	 * stays null until its tab is built; notifyDataSetChanged touches one only after that tab's
	 * adapter exists.
	 */
	private RelativeLayout layout_noitem_favorite;	

	//ViewPager
	private int TAB_POSTSCRIPT = 0;
	/**
	 * The tab indices are not constants because SettingBookMarkView reassigns them; with the
	 * defaults 0, 1 and 2 each pager position maps to exactly one tab.
	 */
	private int TAB_STAMP = 1;
	private int TAB_FAVORITE = 2;

	/**
	 * Besides sizing the pager, a value of 1 is read by initFavorite as the sign that
	 * SettingBookMarkView was called.
	 */
	private int PAGE_COUNT = 3;	
	
	//ListView
	private ListView lv_postscript;
	private ListView lv_favorite;

	//GridView
	private GridView gv_stamp;	
	
	//Adapter
	private Adapter_PostScript mAdapter_PostScript;
	private Adapter_Stamp mAdapter_Stamp;
	private Adapter_Favorite mAdapter_Favorite;	
	
	//ArrayList
	private ArrayList<Item_PostScript> mItems_PostScript = new ArrayList<>();
	/**
	 * Each load replaces these lists with new instances, so the adapters and click listeners are
	 * handed the new list every time.
	 */
	private ArrayList<Item_Stamp> mItems_Stamp = new ArrayList<>();
	private ArrayList<Item_Spot> mItems_Favorite = new ArrayList<>();
	
	//DBHelper
	private DBHelper_PostScript mDBHelper_PostScript;
	private DBHelper_Favorite mDbHelper_Favorite;
	
	//Cursor
	private Cursor mCursor = null;

    public Adapter_MyMenu(Context context)
    {
    	super(context);
    	
    	// The helpers are opened and closed around each load in loadPostScript and loadFavorite,
    	// not held open between loads.
    	mDBHelper_PostScript = new DBHelper_PostScript(context);
    	mDbHelper_Favorite = new DBHelper_Favorite(context);
    }
    
    //mymenu > developer
    //View Bookmark lab only
    public void SettingBookMarkView()
    {
    	// Must run before the pager first asks for pages: position 0 then resolves to the favorite
    	// tab, and PAGE_COUNT 1 hides every other page.
    	TAB_POSTSCRIPT = 1;
    	TAB_FAVORITE = 0;
    	
    	PAGE_COUNT = 1;
    }

	@Override
    public int getCount()
    {
        return PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == (View) object;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

	@Override
	public Object instantiateItem(View pager, int position) {
		// The inflated page doubles as the key object handed back to the pager.
		View v = initPager(position);		

        ((ViewPager)pager).addView(v, 0);
        
        // The typeface is applied to the whole view group after the page is attached.
        mApp.setTypeFace((ViewGroup) v);
        
        return v;
	}
	
	private View initPager(int position)
	{
		View v = null;
		
		//PostScript
		if(position == TAB_POSTSCRIPT)
		{
			v = View.inflate(mContext, R.layout.layout_viewpager_mymenu_tab_postscript, null);			
			initPostScript(v);
		}
		//Stamp
		else if(position == TAB_STAMP)
		{
			v = View.inflate(mContext, R.layout.layout_viewpager_mymenu_tab_stamp, null);
			initStamp(v);
		}
		//Favorite
		else if(position == TAB_FAVORITE)
		{
			v = View.inflate(mContext, R.layout.layout_viewpager_mymenu_tab_favorite, null);
			initFavorite(v);
		}
		
		return v;
	}
	
	//PostScript
	private void initPostScript(View v)
	{
		mItems_PostScript.clear();
		// The list cleared above is replaced by a fresh one, which the new adapter and
		// mPostScriptItemClickListener then share.
		mItems_PostScript = loadPostScript();		
		
		layout_noitem_postscript = (RelativeLayout) v.findViewById(R.id.layout_mymenu_noitem);
		
		mAdapter_PostScript = new Adapter_PostScript(mContext, mItems_PostScript);

		lv_postscript = (ListView) v.findViewById(R.id.lv_mymenu_postscript);
		lv_postscript.setAdapter(mAdapter_PostScript);
    	lv_postscript.setOnItemClickListener(mPostScriptItemClickListener);
    	
        //빈뷰 설정
        if(mItems_PostScript == null || mItems_PostScript.size() == 0)
        {
        	// The no-item overlay shows only when no post script row was loaded; otherwise it is
        	// hidden so the list shows through.
        	layout_noitem_postscript.setVisibility(View.VISIBLE);
        }
        else
        {
        	layout_noitem_postscript.setVisibility(View.GONE);
        }
	}
	
	private void initStamp(View v)
	{
		mItems_Stamp.clear();
		mItems_Stamp = loadStamp();
		
		mAdapter_Stamp = new Adapter_Stamp(mContext, mItems_Stamp);
		
		gv_stamp = (GridView) v.findViewById(R.id.gv_mymenu_stamp);	
		gv_stamp.setAdapter(mAdapter_Stamp);
		gv_stamp.setOnItemClickListener(mStampItemClickListener);

		// Refreshes the grid right after the adapter is attached, with the stamps just built.
		mAdapter_Stamp.notifyDataSetChanged();
	}
	
	private void initFavorite(View v)
	{
		mItems_Favorite.clear();
		mItems_Favorite = loadFavorite();
		
		layout_noitem_favorite = (RelativeLayout) v.findViewById(R.id.layout_mymenu_noitem);
		
		mAdapter_Favorite = new Adapter_Favorite(mContext, mItems_Favorite);
		
		//mymenu > developer
		//View Bookmark lab only
		if(PAGE_COUNT == 1)
		{
			// PAGE_COUNT is 1 only after SettingBookMarkView, so the adapter is switched to that
			// mode before it is attached to the list.
			mAdapter_Favorite.SetDeveloperViewlab();
		}

		lv_favorite = (ListView) v.findViewById(R.id.lv_mymenu_favorite);
		lv_favorite.setAdapter(mAdapter_Favorite);
		lv_favorite.setOnItemClickListener(mFavoriteItemClickListener);
		
		//빈뷰 설정
		if(mItems_Favorite == null || mItems_Favorite.size() == 0)
		{
			layout_noitem_favorite.setVisibility(View.VISIBLE);
		}
		else
		{
			layout_noitem_favorite.setVisibility(View.GONE);
		}
	}
	
	public ArrayList<Integer> getDeleteItems()
	{
		// Returns an empty list while the favorite tab has never been built, so callers can
		// iterate the result without a null check.
		if(mAdapter_Favorite != null)
		{
			return mAdapter_Favorite.getDeleteItems();
		}
		else
		{
			return new ArrayList<>();
		}
	}
	
	public String getDeleteItem(Integer idx)
	{
		if(mAdapter_Favorite != null)
		{
			// Falls back to an empty string when the favorite tab is not built yet.
			return mAdapter_Favorite.getDeleteItem(idx);
		}
		else
		{
			return "";
		}
	}
	
	public void setDelete(boolean delete)
	{
		if(mAdapter_Favorite != null)
		{
			// Ignored until the favorite tab has created its adapter.
			mAdapter_Favorite.setDelete(delete);
		}
	}
	
	public void cancelDelete()
	{
		if(mAdapter_Favorite != null)
		{
			mAdapter_Favorite.cancelDelete();
		}
	}
	
	//Db Load
	private ArrayList<Item_PostScript> loadPostScript()
	{
		// Returns an empty list when the query gives a null cursor or no rows; rows are read by
		// column name, so the names must match the post script table.
		ArrayList<Item_PostScript> items = new ArrayList<Item_PostScript>();
		
		mDBHelper_PostScript.openRead();
    	mCursor = mDBHelper_PostScript.selectPostScript();
    	
    	if(mCursor != null && mCursor.getCount() > 0)
    	{
    		Double lat = 0.0, lon = 0.0;
    		
    		while(mCursor.moveToNext())
    		{
    			int index = mCursor.getInt(mCursor.getColumnIndex("_id"));
    			String title = mCursor.getString(mCursor.getColumnIndex("title"));
    			String codeName = mCursor.getString(mCursor.getColumnIndex("codeName"));
    			String comment = mCursor.getString(mCursor.getColumnIndex("comment"));
    			String image = mCursor.getString(mCursor.getColumnIndex("image"));
    			Double mapLat = mCursor.getDouble(mCursor.getColumnIndex("mapLat"));
    			Double mapLon = mCursor.getDouble(mCursor.getColumnIndex("mapLon"));
    			String miliSecond = mCursor.getString(mCursor.getColumnIndex("miliSecond"));
    			    			
    			// One Item_PostScript per row, in the cursor's order, which is also the order the
    			// click listener indexes by position.
    			items.add(new Item_PostScript(index, title, codeName, comment, image, mapLat, mapLon, miliSecond));
    			
    			lat = 0.0;
    			lon = 0.0;
    		}
    	}
    	
    	if(mCursor != null)
    	{
    		// Closing and clearing the shared field keeps loadFavorite from ever finding a
    		// leftover cursor from this load.
    		mCursor.close();
    		mCursor = null;
    	}
		
		// Called only after the cursor is closed, so the read session ends with no cursor still
		// open on it.
		mDBHelper_PostScript.closeRead();
		
		return items;
	}
	
	private ArrayList<Item_Stamp> loadStamp()
	{
		// Uses no database: it walks mApp.getItem_Story() and makes one stamp per spot, layer by
		// layer. For example, layers with 3 and 2 spots give 5 stamps, and the third and fifth are
		// flagged as the last of their layer.
		ArrayList<Item_Stamp> items = new ArrayList<Item_Stamp>();
		
		for(int i = 0; i < mApp.getItem_Story().getItems_Layer().size(); i++)
		{			
			for(int n = 0; n < mApp.getItem_Story().getItems_Layer().get(i).getItems_Spot().size(); n++)
			{
				Item_Spot spot = mApp.getItem_Story().getItems_Layer().get(i).getItems_Spot().get(n);				
				
				// Arguments are spot index within its layer, layer index, that layer's spot count,
				// layer title, spot title, code name, thumbnail, null, and whether this is the
				// layer's last spot (n equals size minus 1).
				Item_Stamp stamp = new Item_Stamp(n, i
						                , mApp.getItem_Story().getItems_Layer().get(i).getItems_Spot().size()
						                , mApp.getItem_Story().getItems_Layer().get(i).getTitle()
						                , spot.getTitle()
						                , spot.getCodeName()
						                , spot.getThumbnail()
						                , null
						                , n == mApp.getItem_Story().getItems_Layer().get(i).getItems_Spot().size() - 1);
				
				items.add(stamp);
			}
		}
		
		return items;
	}
	
	private ArrayList<Item_Spot> loadFavorite()
	{
		// Each row's "bundle" blob is decoded back into a Bundle, and a row whose bundle decodes
		// to null is skipped. Missing string keys fall back to "" and doubles and the range to 0,
		// while getStringArray gives null for any missing array key.
		ArrayList<Item_Spot> items = new ArrayList<Item_Spot>();
		
		mDbHelper_Favorite.openRead();
    	mCursor = mDbHelper_Favorite.selectFavorite();
    	
    	if(mCursor != null && mCursor.getCount() > 0)
    	{
    		while(mCursor.moveToNext())
    		{
    			int index = mCursor.getInt(mCursor.getColumnIndex("_id"));
    			byte[] bookMark = mCursor.getBlob(mCursor.getColumnIndex("bundle"));
    			
    			Bundle bookMarkBundle = mDbHelper_Favorite.convertByteToBundle(bookMark);
    			
    			if(bookMarkBundle != null)
    			{
    				String type = bookMarkBundle.getString("Type", "");    				
    				String[] title = bookMarkBundle.getStringArray("Title");
    				String codeName = bookMarkBundle.getString("CodeName", "");
    				String storyName = bookMarkBundle.getString("StoryName", "");
    				String layerName = bookMarkBundle.getString("LayerName", "");
    				String[] area = bookMarkBundle.getStringArray("Area");  
    				String[] areaSub = bookMarkBundle.getStringArray("AreaSub");  
    				String[] address = bookMarkBundle.getStringArray("Address");
    				String thumbnail = bookMarkBundle.getString("Thumbnail", "");
    				String thumbnailSmall = bookMarkBundle.getString("ThumbnailSmall", "");
    				String image = bookMarkBundle.getString("Image", "");
    				String[] images = bookMarkBundle.getStringArray("Images");
    				String[] imagesFile = bookMarkBundle.getStringArray("ImagesFile");
    				String imageCopyright = bookMarkBundle.getString("ImageCopyright", "");
    				String[] imagesCopyright = bookMarkBundle.getStringArray("ImagesCopyright");
    				String[] audioFile = bookMarkBundle.getStringArray("AudioFile");
    				String[] audioUrl = bookMarkBundle.getStringArray("AudioUrl");
    				String[] audioText = bookMarkBundle.getStringArray("AudioText");
    				String[] storytellingTitle = bookMarkBundle.getStringArray("StorytellingTitle");
    				String[] storytellingText = bookMarkBundle.getStringArray("StorytellingText");    	
    				String[] cultureText = bookMarkBundle.getStringArray("CultureText");   
    				String[] introduceTitle = bookMarkBundle.getStringArray("IntroduceTitle");
    				String[] introduceText = bookMarkBundle.getStringArray("IntroduceText");    	
    				double lat = bookMarkBundle.getDouble("Latitude", 0);
    				double lon = bookMarkBundle.getDouble("Longitude", 0);
    				int range = bookMarkBundle.getInt("Range", 0);
    				String[] beaconMac = bookMarkBundle.getStringArray("BeaconMac");
    				String[] beaconMajorMinor = bookMarkBundle.getStringArray("BeaconMajorMinor");
    				
    				// Stored favorites carry no child spots, so an empty list and two zeros fill
    				// the last three arguments.
    				items.add(new Item_Spot(index, type, title, codeName, storyName, layerName, area, areaSub, address, thumbnail, thumbnailSmall, image, images, imagesFile, imageCopyright, imagesCopyright
    										, audioFile, audioUrl, audioText
    										, storytellingTitle, storytellingText, cultureText, introduceTitle, introduceText
    										, lat, lon, range
    										, beaconMac, beaconMajorMinor
    										, new ArrayList<Item_Spot>(), 0, 0));
    			}
    		}
    	}
    	
    	if(mCursor != null)
    	{
    		// Same cleanup as in loadPostScript, so the shared cursor field is null again when the
    		// method returns.
    		mCursor.close();
    		mCursor = null;
    	}
		
		// The favorite helper's read session is closed last, after its cursor.
		mDbHelper_Favorite.closeRead();
		
		return items;
	}
	
	@Override
	public void notifyDataSetChanged() {		
		// After the base refresh, each tab built at least once is reloaded from its source; a tab
		// that was never built keeps a null adapter and is skipped.
		super.notifyDataSetChanged();
		
		//VP_PostScript
		if(mAdapter_PostScript != null)
		{
			mItems_PostScript.clear();
			mItems_PostScript = loadPostScript();
			
			// Passing the new list keeps the adapter's rows and mItems_PostScript identical, which
			// the click listener depends on when it indexes by position.
			mAdapter_PostScript.setItems(mItems_PostScript);
			mAdapter_PostScript.notifyDataSetChanged();
			
			//빈뷰 설정
	        if(mItems_PostScript == null || mItems_PostScript.size() == 0)
	        {
	        	layout_noitem_postscript.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	layout_noitem_postscript.setVisibility(View.GONE);
	        }
		}
		
		//VP_Stamp
		if(mAdapter_Stamp != null)
		{
			mItems_Stamp.clear();
			// Stamps are rebuilt from the in-memory story, so changes to the story show up here
			// without a database read.
			mItems_Stamp = loadStamp();
			
			mAdapter_Stamp.setItems(mItems_Stamp);
			mAdapter_Stamp.notifyDataSetChanged();
		}
		
		//VP_Favorite
		if(mAdapter_Favorite != null)
		{
			mItems_Favorite.clear();
			mItems_Favorite = loadFavorite();
			
			mAdapter_Favorite.setItems(mItems_Favorite);
			mAdapter_Favorite.notifyDataSetChanged();
			
			//빈뷰 설정
			if(mItems_Favorite == null || mItems_Favorite.size() == 0)
			{
				// The favorite empty-state is updated with the same rule as the post script tab.
				layout_noitem_favorite.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_noitem_favorite.setVisibility(View.GONE);
			}
		}
	}
	
	private AdapterView.OnItemClickListener mPostScriptItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(mContext, Activity_MyMenu_PostScriptView.class);
			i.putExtra("Mode", "VIEW");
			// The clicked row's position indexes mItems_PostScript directly; the viewer receives
			// only the mode "VIEW" and the code name.
			i.putExtra("CodeName", mItems_PostScript.get(position).getCodeName());
			mContext.startActivity(i);
		}		
	};
	
	private AdapterView.OnItemClickListener mStampItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			// The stamp is taken from the grid adapter, not from mItems_Stamp.
			Item_Stamp item = mAdapter_Stamp.getItem(position);
			
			WitchesLog.E(position + " == Stamp");			
			
			// The title array is indexed by language, and the toast shows only if that index
			// exists: with a title of length 2, language 1 shows title[1] and language 2 shows
			// nothing.
			if(item.getTitle() != null && item.getTitle().length > mApp.getLanguage())
			{
				//launguage single, separative
				CommonUtil.showToast(mContext, item.getTitle()[mApp.getLanguage()]);
			}
		}
	};
	
	private AdapterView.OnItemClickListener mFavoriteItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Item_Spot item = mAdapter_Favorite.getItem(position);
			Intent i = null;
			
			// The type is matched by substring and "Culture" is tested first, so a type containing
			// both words opens the culture screen and a type with neither starts nothing.
			if(item.getType().contains("Culture"))
			{
				i = new Intent(mContext, Activity_Culture_Infomation.class);
				i.putExtra("Item", item);
			}
			else if(item.getType().contains("Story"))
			{
				i = new Intent(mContext, Activity_Story_Infomation.class);
				i.putExtra("Item", item);
			}
			
			if(i != null)
			{
				mContext.startActivity(i);
			}
		}
	};
}
