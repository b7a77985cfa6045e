/*
 * Shows the user's own content on a three-page ViewPager fed by Adapter_MyMenu: postscripts,
 * stamps and favorites, with tab buttons to switch pages. The "view_type" extra read in onCreate
 * decides in initView whether the tabs show or only the favorites view appears, and it also
 * changes what btn_sub does on page 0. One bottom button, btn_sub, changes its icon and action to
 * suit the current page. Delete mode is kept in isDelete and passed to the adapter; marked
 * favorites are removed through DBHelper_Favorite only after a confirmation dialog. onResume
 * redraws the adapter and calls GpsUtils.loadGps, and onPause then calls
 * GpsUtils.removeGpsListener.
 */
package com.talvetix.story.menu.mymenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.adapter.viewpager.Adapter_MyMenu;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.utils.dbhelper.DBHelper_Favorite;
import com.talvetix.utils.dbhelper.DBHelper_Stamp;
import com.talvetix.utils.gps.GpsUtils;

import java.util.ArrayList;

public class Activity_MyMenu extends Activity_Base{
	private Button btn_back, btn_sub, btn_cancel, btn_tab_postscript, btn_tab_stamp, btn_tab_favorite;
	private TextView tv_title;
	private ViewPager layout_viewpager;
	
	/**@name : DBHelper_Favorite
	 * @Description : 즐겨찾기 및 스탬프 DB*/
	private DBHelper_Favorite mDBHelper_Favorite;
	private DBHelper_Stamp mDBHelper_Stamp;

	/**@name : Adapter_MyMenu
	 * @Description : 게시판 설정될 데이터*/
	private Adapter_MyMenu mAdapter_MyMenu;
	
	/**
	 * True while list items can be marked for deletion; btn_sub flips it through
	 * setListDelete(!isDelete), and btn_cancel and the removal dialog set it back to false.
	 */
	private boolean isDelete = false;
	
	/**
	 * ViewPager page indices 0, 1 and 2, compared against getCurrentItem() and passed to
	 * setCurrentItem; TAB1 is also the default view_type.
	 */
	private static final int TAB1 = 0x0;
	private static final int TAB2 = 0x1;
	private static final int TAB3 = 0x2;
	
	/**
	 * The value 1 (equal to TAB2) selects the favorites-only screen in initView, and any other
	 * value keeps the tabbed screen; on page 0, only TAB1 makes btn_sub open the write screen.
	 */
	private int view_type = TAB1;	
	/*
	 * @name : Activity_MyMenu 생성
	 * @Description: 기본 설정 및 각 구성요소간 초기화
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		sendScreenName("마이메뉴");
		// Falls back to TAB1, the tabbed screen, when the intent carries no "view_type".
		view_type = getIntent().getIntExtra("view_type", TAB1);
	
		initView();
		initEvent();
	}
	
	@Override
	protected int setContentView() 
	{
		return R.layout.activity_mymenu; 
	}
	
	@Override
	protected int setBottomView() 
	{
		return 0;
	}

	
	
	/*
	 * @name : initView
	 * @Description : 각 View 초기화 및 뷰페이저 어댑터 설정
	 * */
	private void initView()
	{
		setBarColorResID(R.color.status_style_lollipop,R.color.status_style_kitkat,R.color.status_style_navigation,false);
		
		mDBHelper_Favorite = new DBHelper_Favorite(this);
		mDBHelper_Stamp = new DBHelper_Stamp(this);
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_sub = (Button)findViewById(R.id.btn_sub);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_tab_postscript = (Button)findViewById(R.id.btn_tab_postscript);
		btn_tab_stamp = (Button)findViewById(R.id.btn_tab_stamp);
		btn_tab_favorite = (Button)findViewById(R.id.btn_tab_favorite);
				
		layout_viewpager = (ViewPager)findViewById(R.id.layout_viewpager);
		// With three pages, a limit of 2 keeps every page alive from any position, for example
		// both pages 1 and 2 while page 0 is shown.
		layout_viewpager.setOffscreenPageLimit(2);
		mAdapter_MyMenu = new Adapter_MyMenu(this);
		//즐겨찾기 전용 화면
		if(view_type == 1){
			tv_title = (TextView)findViewById(R.id.tv_title);
			tv_title.setText(getString(R.string.str_mymenu_favorite));
			
			btn_tab_favorite.setVisibility(View.GONE);
			btn_tab_stamp.setVisibility(View.GONE);
			btn_tab_postscript.setVisibility(View.GONE);
			
			mAdapter_MyMenu.SettingBookMarkView();
			layout_viewpager.setAdapter(mAdapter_MyMenu);
			layout_viewpager.setCurrentItem(TAB1);
			
			btn_sub.setBackgroundResource(R.drawable.btn_delete_on);
			btn_sub.setContentDescription(getString(R.string.str_description_delete));
			layout_viewpager.setAdapter(mAdapter_MyMenu);
		}
		else
			layout_viewpager.setAdapter(mAdapter_MyMenu);
		
		mApp.setTypeFace(layout_base);
	}
	
	/*
	 * @name : initEvent
	 * @Description : 선언된 클릭이벤트 리스너와 View 연결
	 * */
	private void initEvent()
	{
		btn_back.setOnClickListener(mClickListener);
		btn_sub.setOnClickListener(mClickListener);
		btn_cancel.setOnClickListener(mClickListener);
	
		btn_tab_postscript.setOnClickListener(mTabClickListener);
		btn_tab_stamp.setOnClickListener(mTabClickListener);
		btn_tab_favorite.setOnClickListener(mTabClickListener);
	
		// Matches the starting page 0, and because mTabClickListener ignores a tab that is already
		// selected, a tap on the postscript tab does nothing at first.
		btn_tab_postscript.setSelected(true);
	}
	
	/*
	 * @name : mClickListener
	 * @Description : 상단 및 하단 버튼 클릭 이벤트루프
	 * */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch(v.getId()){
			//--------------------------------------------------------------------
			//하단 btn_sub 이벤트 루프
			case R.id.btn_sub :
				// Page 0 is compared as the literal 0, which is the same index as TAB1.
				if(layout_viewpager.getCurrentItem() == 0)
				{
					// On the tabbed screen, this only fills intent with the write screen and Mode
					// "WRITE"; it is started after the switch. Otherwise page 0 is a favorites
					// list and the tap toggles delete mode.
					if(view_type == TAB1){
						//후기 글쓰기 화면으로 전환
						intent = new Intent(Activity_MyMenu.this, Activity_MyMenu_PostScriptWrite.class);
						intent.putExtra("Mode", "WRITE");
					}
					else
					{
						setListDelete(!isDelete);
					}
				}
				else if(layout_viewpager.getCurrentItem() == TAB2)
				{
					//스탬프 초기화
					createDialogResetStamp(mClickResetStampListener);
				}
				else if(layout_viewpager.getCurrentItem() == TAB3){
					//즐겨찾기 리스트
					setListDelete(!isDelete);
				}
				break;
			//--------------------------------------------------------------------
			//하단 btn_cancel 이벤트 루프
			case R.id.btn_cancel :
				//삭제 모드 취소
				isDelete = false;
				// Cancelling drops the marks with cancelDelete and redraws, with no dialog and no
				// database write.
				btn_sub.setBackgroundResource(R.drawable.btn_delete_on);
				btn_sub.setContentDescription(getString(R.string.str_description_delete));
				btn_cancel.setVisibility(View.GONE);
				
				mAdapter_MyMenu.cancelDelete();
				mAdapter_MyMenu.notifyDataSetChanged();
				break;
			//--------------------------------------------------------------------
			//상단 btn_back 이벤트 루프
			case R.id.btn_back :
				// intent stays null on this path, so the check after the switch starts nothing.
				finish();
				break;
			}			
			//--------------------------------------------------------------------
			//다이얼로그를 제외한 인텐트 송신.
			if(intent != null)
				Activity_MyMenu.this.startActivity(intent);
		}
	};
	
	
	/*
	 * @name : setListDelete
	 * @Description : 삭제 모드 전환 및 삭제 확인 다이얼로그 생성
	 * */
	private void setListDelete(boolean isDeletable)
	{
		// isDelete is set before the branch, so when marked items open the removal dialog it is
		// already false even though the adapter is still in delete mode; the dialog listener then
		// finishes the exit.
		isDelete = isDeletable;		
	
		//삭제 모드 설정 또는 해제
		if(isDeletable)
		{
			//즐겨찾기
			btn_sub.setBackgroundResource(R.drawable.btn_delete_off);
			btn_sub.setContentDescription(getString(R.string.str_description_delete));
			btn_cancel.setVisibility(View.VISIBLE);
	
			mAdapter_MyMenu.setDelete(true);
			mAdapter_MyMenu.notifyDataSetChanged();
		}
		else
		{
			ArrayList<Integer> mItems = mAdapter_MyMenu.getDeleteItems();
	
			// A null list and an empty list count the same as no marks: delete mode simply ends
			// with no dialog.
			if(mItems != null && !mItems.isEmpty()){
				createDialogRemoveFavorite(mClickRemoveFavoriteListener);
			}
			else 
			{
				btn_sub.setBackgroundResource(R.drawable.btn_delete_on);
				btn_sub.setContentDescription(getString(R.string.str_description_delete));
				btn_cancel.setVisibility(View.GONE);
	
				mAdapter_MyMenu.setDelete(false);
				mAdapter_MyMenu.notifyDataSetChanged();
			}
		}
	}
	
	
	/*
	 * @name : mTabClickListener
	 * @Description : 탭 선택시 뷰페이저 전환 및 각 버튼 이미지 ON/OFF
	 * */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reselecting the current tab is ignored. Otherwise setListDelete(false) runs first,
			// so any delete mode ends, or its confirmation dialog opens, before the page changes.
			if(v.isSelected())
				return;
	
			setListDelete(false);
	
			// Exactly one tab ends up selected: the one whose id matches the clicked view.
			btn_tab_postscript.setSelected(v.getId() == btn_tab_postscript.getId());
			btn_tab_stamp.setSelected(v.getId() == btn_tab_stamp.getId());
			btn_tab_favorite.setSelected(v.getId() == btn_tab_favorite.getId());
	
			switch(v.getId()){
			//--------------------------------------------------------------------
			//탭1, 게시물 tab 버튼 Click Event
			case R.id.btn_tab_postscript:
				layout_viewpager.setCurrentItem(TAB1);
	
				//btn 이미지 변경
				btn_sub.setBackgroundResource(R.drawable.btn_write);
				btn_sub.setContentDescription(getString(R.string.str_description_write));
				break;
			//--------------------------------------------------------------------
			//탭2. 스탬프 tab버튼 Click Event
			case R.id.btn_tab_stamp:
				layout_viewpager.setCurrentItem(TAB2);
	
				//btn 이미지 변경
				btn_sub.setBackgroundResource(R.drawable.btn_reset);
				btn_sub.setContentDescription(getString(R.string.str_description_reset));
				break;
			//--------------------------------------------------------------------
			//탭3, 즐겨찾기 tab 버튼 Click Event
			case R.id.btn_tab_favorite:
				layout_viewpager.setCurrentItem(TAB3);
	
				btn_sub.setBackgroundResource(R.drawable.btn_delete_on);
				btn_sub.setContentDescription(getString(R.string.str_description_delete));
				break;
			}
		}
	};
	
	/*
	 * @name : mClickResetStampListener
	 * @Description : 스탬프 초기화 Dialog Event루프
	 * */
	private View.OnClickListener mClickResetStampListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	
			// The dialog closes for either answer; only the yes button clears the stamp table,
			// inside an openWrite/closeWrite pair, and then redraws the pages.
			dialogDismiss();
			
			if(v.getId() == R.id.btn_dialog_yes) {
				mDBHelper_Stamp.openWrite();
				mDBHelper_Stamp.dropStamp();
				mDBHelper_Stamp.closeWrite();
	
				mAdapter_MyMenu.notifyDataSetChanged();
			}
		}
	};
	
	/*
	 * @name : mClickRemoveFavoriteListener
	 * @Description : 즐겨찾기 삭제 Dialog Event루프
	 * */
	private View.OnClickListener mClickRemoveFavoriteListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// isDelete is cleared for any answer. On no, only the dialog closes and the adapter
			// marks, icon and cancel button stay as they were, so the next btn_sub tap calls
			// setListDelete(true) again.
			isDelete = false;
			dialogDismiss();
			
			if(v.getId() == R.id.btn_dialog_yes) {
				btn_sub.setBackgroundResource(R.drawable.btn_delete_on);
				btn_sub.setContentDescription(getString(R.string.str_description_delete));
				btn_cancel.setVisibility(View.GONE);
	
				ArrayList<Integer> mItems = mAdapter_MyMenu.getDeleteItems();
	
				if(mItems != null &&!mItems.isEmpty())
				{
					mDBHelper_Favorite.openWrite();
					// Each marked index goes through getDeleteItem to the record that
					// deleteFavorite receives, and every deletion happens inside one
					// openWrite/closeWrite pair.
					for(int i = 0; i < mItems.size(); i++)
						mDBHelper_Favorite.deleteFavorite(mAdapter_MyMenu.getDeleteItem(mItems.get(i)));
	
					mDBHelper_Favorite.closeWrite();
				}
	
				// Leaves the adapter's delete mode and redraws so that removed favorites vanish
				// from the list.
				mAdapter_MyMenu.setDelete(false);
				mAdapter_MyMenu.notifyDataSetChanged();
			}
		}
	};
	
	/*
	 * @name : 기본 Controller
	 * @Description : Life-cycle
	 * */
	//------------------------------------------------------------------------
	//Activity의 새로운 조작이 계속해서 입력 될 수 있는 상태게 될 때 불린다.
	@Override
	protected void onResume() {
		// The adapter is redrawn each time the screen returns, for example from the postscript
		// write screen started here, so the pages show current data.
		super.onResume();
		//------------------------------------------------------------------------
		//탭 브라우저의 새로고침(갱신)
		if(mAdapter_MyMenu != null)
			mAdapter_MyMenu.notifyDataSetChanged();
	
		// Paired with GpsUtils.removeGpsListener in onPause, so the GPS listener is only
		// registered while this screen is in the foreground.
		GpsUtils.loadGps(this);
	}
	//------------------------------------------------------------------------
	//Activity의 조작을 종료되기 시작 될 때 불린다.
	@Override
	protected void onPause() {
		super.onPause();
		//------------------------------------------------------------------------
		//listener 해제
		GpsUtils.removeGpsListener();
	}
}
