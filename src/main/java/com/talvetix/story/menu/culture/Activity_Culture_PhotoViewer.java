package com.talvetix.story.menu.culture;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.talvetix.story.R;
import com.talvetix.story.adapter.viewpager.Adapter_PhotoViewer;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Spot;

import java.util.ArrayList;

public class Activity_Culture_PhotoViewer extends Activity_Base{
	private ViewPager layout_viewpager = null;
	private Button btn_back;
	
	private Adapter_PhotoViewer mAdapter_PhotoViewer = null;
	private ArrayList<Item_Spot> mItems = null;
	private int mPosition;
	/*
	 * @name : Activity_Culture_PhotoViewer 개체 생성
	 * @Description: 기본 설정 및 각 구성요소간 초기화
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		sendScreenName("포토갤러리 상세정보");
		
		// initPhoto has to run first, because initView builds the pager adapter from mItems.
		initPhoto();
		initView();
		initEvent();
	}
	
	@Override
	protected int setContentView() 
	{
		return R.layout.activity_culture_photo_viewer; 
	}
	
	@Override
	protected int setBottomView() 
	{
		return 0;
	}

	/*
	 * @name : initPhoto
	 * @Description: 포토갤러리에 설정될 데이터 초기화 및 인텐트의 시작 위치 조회
	 * */
	private void initPhoto()
	{
		// If the "Position" extra is missing, this defaults to 0, so the viewer opens on the first
		// photo.
		mPosition = getIntent().getIntExtra("Position", 0);
		mItems = mApp.getItems_Photo();
	}
		
	/*
	 * @name : initView
	 * @Description : 각 View 초기화 및 뷰페이저 어댑터 설정
	 * */
	private void initView()
	{
		setBarColorResID(R.color.status_style_lollipop,R.color.status_style_kitkat,R.color.status_style_navigation,false);
		
		btn_back = (Button)findViewById(R.id.btn_back);
		layout_viewpager = (ViewPager)findViewById(R.id.layout_viewpager);
		mAdapter_PhotoViewer = new Adapter_PhotoViewer(this, mItems);
		layout_viewpager.setAdapter(mAdapter_PhotoViewer);
		
		mApp.setTypeFace(layout_base);
	}
	
	/*
	 * @name : initEvent
	 * @Description : 선언된 클릭이벤트 리스너와 View 연결
	 * */
	private void initEvent()
	{
		btn_back.setOnClickListener(mClickListener);
		// The start page is the adapter's center page plus the photo position. For example, a
		// center of 100 and position 3 opens page 103.
		layout_viewpager.setCurrentItem(mAdapter_PhotoViewer.getPageCenter() + mPosition);
	}
	/*
	 * @name : mClickListener
	 * @Description : 상단 뒤로가기 버튼 클릭 이벤트
	 * */
	private View.OnClickListener mClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_back)
				finish();
		}
	};
}
