/*
 * Shows the hot place spots one page at a time in a ViewPager, starting at the spot tapped in the
 * grid. initHotplace reads the index from the Position extra, 0 if absent, and the spot list from
 * mApp. initView then builds Adapter_HotPlaceViewer on that list, so initHotplace must run first:
 * both the adapter and the starting page depend on these two values.
 */
package com.talvetix.story.menu.culture;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.talvetix.story.R;
import com.talvetix.story.adapter.viewpager.Adapter_HotPlaceViewer;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Spot;

import java.util.ArrayList;

public class Activity_Culture_HotPlaceViewer extends Activity_Base {

    private Button btn_back;
    
    private ViewPager layout_viewpager = null;
    private Adapter_HotPlaceViewer mAdapter_HotPlaceViewer = null;
    
    private int mPosition;
    private ArrayList<Item_Spot> mItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenName("핫플레이스 상세정보");

        initHotplace();
        initView();
        initEvent();
    }

    private void initHotplace() {
        mPosition = getIntent().getIntExtra("Position", 0);
        // Whatever list was last stored through setItems_Hotplace is shown; this screen receives
        // no list through its intent.
        mItems = mApp.getItems_Hotplace();
    }

    private void initView() {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);

        btn_back=(Button)findViewById(R.id.btn_back);
        layout_viewpager = (ViewPager)findViewById(R.id.layout_viewpager);

        mAdapter_HotPlaceViewer = new Adapter_HotPlaceViewer(this, mItems);
        layout_viewpager.setAdapter(mAdapter_HotPlaceViewer);
        // The start page is the adapter's getPageCenter() plus the tapped index; if
        // getPageCenter() returned 100, position 3 would open item 103.
        layout_viewpager.setCurrentItem(mAdapter_HotPlaceViewer.getPageCenter()+mPosition);
        
        mApp.setTypeFace(layout_base);
    }

    private void initEvent() {
        btn_back.setOnClickListener(mClickListener);
    }
    
    private View.OnClickListener mClickListener = new View.OnClickListener() {        
        @Override
        public void onClick(View v) {            
            switch (v.getId()) {
                case R.id.btn_back:                    
                    finish();
                    break;
            }
        }
    };
    
    @Override
    protected int setContentView() {
        return R.layout.activity_culture_hotplace_viewer;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }
}
