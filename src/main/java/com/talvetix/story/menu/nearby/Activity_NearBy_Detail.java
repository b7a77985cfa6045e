/*
 * Shows the detail screen for one nearby item, reading every displayed field from the shared map
 * mApp.mItems_MapDefault and reading only Type and ContentID from the intent. onCreate runs init,
 * initView, initEvent and initFavorite in that order. The DB helper must exist before the favorite
 * lookup, and the buttons must be bound before listeners and the selected state are applied. Each
 * detail row is hidden when its value is null or blank after trimming. The favorite button adds or
 * removes a helper row keyed by contentid, and the map button opens the map screen with the item
 * looked up by ContentID.
 */
package com.talvetix.story.menu.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.utils.dbhelper.DBHelper_NearBy;

public class Activity_NearBy_Detail extends Activity_Base {

	// Layout
	private Button btn_back;
	private Button btn_nearby_map, btn_nearby_favorite, btn_nearby_share;
	private ImageView iv_nearby_sample, iv_nearby_image;
	private TextView tv_nearby_title, tv_nearby_zipcode, tv_nearby_storename, tv_nearby_phonenumber, tv_nearby_address, tv_nearby_overview;
	private RelativeLayout layout_nearby_image;
	private LinearLayout layout_nearby_zipcode, layout_nearby_storename, layout_nearby_phonenumber, layout_nearby_address, layout_nearby_overview;

	// DBHelper
	private DBHelper_NearBy mDBHelper; 

	// String
	private String mType, mContentID;
	
	@Override
	protected int setContentView() {
		return R.layout.activity_nearby_detail;
	}

	@Override
	protected int setBottomView() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screen Name
		sendScreenName("\uc8fc\ubcc0\uad00\uad11\uc815\ubcf4 \uc0c1\uc138\uc815\ubcf4");
		
		// functions
		init();
		initView();
		initEvent();
		initFavorite();
	}

	private void init() {
		mDBHelper = new DBHelper_NearBy(this);

		mType = getIntent().getStringExtra("Type");
		// mContentID is used only to look up the item passed to the map screen; the texts shown
		// come from mItems_MapDefault.
		mContentID = getIntent().getStringExtra("ContentID");
	}

	private void initView() {
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_nearby_map = (Button)findViewById(R.id.btn_nearby_map);
		btn_nearby_favorite = (Button)findViewById(R.id.btn_nearby_favorite);
		btn_nearby_share = (Button)findViewById(R.id.btn_nearby_share);

		iv_nearby_sample = (ImageView)findViewById(R.id.iv_nearby_sample);
		iv_nearby_image = (ImageView)findViewById(R.id.iv_nearby_image);

		tv_nearby_title = (TextView)findViewById(R.id.tv_nearby_title);
		tv_nearby_zipcode = (TextView)findViewById(R.id.tv_nearby_zipcode);
		tv_nearby_storename = (TextView)findViewById(R.id.tv_nearby_storename);
		tv_nearby_phonenumber = (TextView)findViewById(R.id.tv_nearby_phonenumber);
		tv_nearby_address = (TextView)findViewById(R.id.tv_nearby_address);
		tv_nearby_overview = (TextView)findViewById(R.id.tv_nearby_overview);

		layout_nearby_image = (RelativeLayout)findViewById(R.id.layout_nearby_image);
		layout_nearby_zipcode = (LinearLayout)findViewById(R.id.layout_nearby_zipcode);
		layout_nearby_storename = (LinearLayout)findViewById(R.id.layout_nearby_storename);
		layout_nearby_phonenumber = (LinearLayout)findViewById(R.id.layout_nearby_phonenumber);
		layout_nearby_address = (LinearLayout)findViewById(R.id.layout_nearby_address);
		layout_nearby_overview = (LinearLayout)findViewById(R.id.layout_nearby_overview);

		// Each getter call reads the shared map again, so a field is looked up once for the test
		// and again for display.
		if (getNearByImage() != null && !getNearByImage().trim().isEmpty()) {
			getImageLoader().displayImage(getNearByImage(), iv_nearby_image);
		} else {
			layout_nearby_image.setVisibility(View.GONE);
		}

		// A blank title hides only the store name row; the header title keeps whatever text the
		// layout gives it.
		if (getNearByTitle() != null && !getNearByTitle().trim().isEmpty()) {
			tv_nearby_title.setText(getNearByTitle());
			tv_nearby_storename.setText(getNearByTitle());
		} else {
			layout_nearby_storename.setVisibility(View.GONE);
		}

		if (getNearByZipCode() != null && !getNearByZipCode().trim().isEmpty()) {
			tv_nearby_zipcode.setText(getNearByZipCode());
		} else {
			layout_nearby_zipcode.setVisibility(View.GONE);
		}

		if (getNearByPhoneNumber() != null && !getNearByPhoneNumber().trim().isEmpty()) {
			tv_nearby_phonenumber.setText(getNearByPhoneNumber());
		} else {
			layout_nearby_phonenumber.setVisibility(View.GONE);
		}

		// getNearByAddress never returns null; with both parts missing it returns "", so the trim
		// test hides the row.
		if (getNearByAddress() != null && !getNearByAddress().trim().isEmpty()) {
			tv_nearby_address.setText(getNearByAddress());
		} else {
			layout_nearby_address.setVisibility(View.GONE);
		}

		// A null overview comes back as "", which hides the row here.
		if (getNearByOverView() != null && !getNearByOverView().trim().isEmpty()) {
			tv_nearby_overview.setText(getNearByOverView());
		} else {
			layout_nearby_overview.setVisibility(View.GONE);
		}
		
		// The typeface is applied to layout_base only after all texts are set.
		mApp.setTypeFace(layout_base);
	}

	private void initEvent() {
		btn_back.setOnClickListener(mClickListener);
		btn_nearby_map.setOnClickListener(mClickListener);
		btn_nearby_favorite.setOnClickListener(mClickListener);
		btn_nearby_share.setOnClickListener(mClickListener);
	}

	/**
	 * 입력된 정보 값
	 */
	private String getNearByImage() {
		return mApp.mItems_MapDefault.get("firstimage");
	}
	
	private String getNearByTitle() {
		return mApp.mItems_MapDefault.get("title");
	}
	
	private String getNearByZipCode() {
		return mApp.mItems_MapDefault.get("zipcode");
	}
	
	private String getNearByPhoneNumber() {
		return mApp.mItems_MapDefault.get("tel");
	}
	
	/**
	 * Joins addr1 and addr2 with tags stripped, each followed by a space; a part that equals its
	 * own key name is skipped. Example: addr1 "12 Main St<br>" and addr2 "(Dong)" give "12 Main St
	 * (Dong) ".
	 */
	private String getNearByAddress() {
		StringBuilder builder = new StringBuilder();
		String addr1 = mApp.mItems_MapDefault.get("addr1");
		String addr2 = mApp.mItems_MapDefault.get("addr2");

		if (addr1 != null) {
			if (!addr1.isEmpty() && !addr1.equals("addr1")) {
				// Removes tags whose names are letters only, with or without a closing slash or
				// attributes, such as <br>, </b>, <br/> or <a href=...>; a tag like <h1> is not
				// matched.
				String addr1str = addr1.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
				builder.append(addr1str);
				builder.append(" ");
			}
		}

		if (addr2 != null) {
			if (!addr2.isEmpty() && !addr2.equals("addr2")) {
				String addr2str = addr2.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
				builder.append(addr2str);
				builder.append(" ");
			}
		}

		return builder.toString();
	}
	
	private String getNearByOverView() {
		String htmlStr = mApp.mItems_MapDefault.get("overview");
		if (htmlStr == null) {
			return "";
		}
		// Tags are stripped before entities are decoded, so "&lt;b&gt;" survives as the literal
		// text "<b>".
		String str1 = htmlStr.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
		// Entity order matters: &amp; is decoded after &lt; and &gt;, so "&amp;lt;" ends as "&lt;"
		// and not "<".
		String str2 = str1.replaceAll("&nbsp;", " ");
		String str3 = str2.replaceAll("&lt;", "<");
		String str4 = str3.replaceAll("&gt;", ">");
		String str5 = str4.replaceAll("&amp;", "&");
		// &quot; becomes a single quote, not a double quote.
		String str6 = str5.replaceAll("&quot;", "'");
		return str6;
	}
	
	/**
	 * 즐겨찾기
	 */
	private void initFavorite() {
		String contentID = mApp.mItems_MapDefault.get("contentid");
		// isFavorite yields an id, and any value above zero means a stored favorite exists.
		int id = mDBHelper.isFavorite(contentID);
		boolean hasFavorite = id > 0 ? true : false;
		btn_nearby_favorite.setSelected(hasFavorite);

		// An existing favorite row is rewritten with the current title, address, coordinates and
		// image, so the saved copy follows the latest data.
		if (hasFavorite) { // 즐겨찾기 데이터 있음
			mDBHelper.openRead();
			mDBHelper.updateFavorite(
					id,
					mApp.mItems_MapDefault.get("contenttypeid"),
					mApp.mItems_MapDefault.get("contentid"),
					mApp.mItems_MapDefault.get("title"),
					mApp.mItems_MapDefault.get("addr1"),
					mApp.mItems_MapDefault.get("mapy"),
					mApp.mItems_MapDefault.get("mapx"),
					mApp.mItems_MapDefault.get("firstimage")
				);
			mDBHelper.closeRead();
		}
	}

	/**
	 * Stores the current item's values from mItems_MapDefault as a new favorite row.
	 */
	private void insertFavorite(String contentID) {
		mDBHelper.openRead();
		mDBHelper.insertFavorite(
				mApp.mItems_MapDefault.get("contenttypeid"),
				mApp.mItems_MapDefault.get("contentid"),
				mApp.mItems_MapDefault.get("title"),
				mApp.mItems_MapDefault.get("addr1"),
				mApp.mItems_MapDefault.get("mapy"),
				mApp.mItems_MapDefault.get("mapx"),
				mApp.mItems_MapDefault.get("firstimage")
			);
		mDBHelper.closeRead();
	}

	private void deleteFavorite(int id) {
		mDBHelper.openWrite();
		mDBHelper.deleteFavorite(id);
		mDBHelper.closeWrite();
	}

	/**
	 * OnClickListener
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_nearby_map:
				Intent intent = new Intent(Activity_NearBy_Detail.this, Activity_NearBy_Map.class);
				intent.putExtra("Item", mApp.getItem_NearBy(mContentID));
                startActivity(intent);
				break;
			case R.id.btn_nearby_favorite:
				// favoriteID is read before the toggle, so the new selected state is its opposite.
				// Example: a result of 0 means the item is inserted and the button becomes
				// selected; a result of 5 means row 5 is deleted and the button is deselected.
				int favoriteID = mDBHelper.isFavorite(mApp.mItems_MapDefault.get("contentid"));
				if (favoriteID > 0) deleteFavorite(favoriteID); else insertFavorite(mApp.mItems_MapDefault.get("contentid"));
				btn_nearby_favorite.setSelected(favoriteID <= 0);
				break;
			case R.id.btn_nearby_share:
				// The share dialog gets the title and the tag-stripped, entity-decoded overview.
				createDialogShare(getNearByTitle(), getNearByOverView());
				break;
			}
		}
	};
}
