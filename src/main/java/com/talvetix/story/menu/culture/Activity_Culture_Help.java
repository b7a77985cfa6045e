/*
 * Shows a two-page help screen in a ViewPager with two tab buttons above it. initView binds the
 * views and sets an Adapter_Help on the pager. initEvent then gives the back button one listener
 * and both tabs a second one, and it marks the information tab as selected to match the pager's
 * starting page 0. Tapping a tab selects that tab alone and moves the pager to the matching page.
 */
package com.talvetix.story.menu.culture;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.talvetix.story.R;
import com.talvetix.story.adapter.viewpager.Adapter_Help;
import com.talvetix.story.base.Activity_Base;

public class Activity_Culture_Help extends Activity_Base {

    private Button btn_back;
    private Button btn_tab_infomation;
    private Button btn_tab_tourbus;
    private ViewPager layout_viewpager;
    private Adapter_Help mAdapter_Help;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenName("관광도우미");

        initView();
        initEvent();
    }
    
    private void initView() {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);
        
        btn_back=(Button) findViewById(R.id.btn_back);
        btn_tab_infomation=(Button) findViewById(R.id.btn_tab_infomation);
        btn_tab_tourbus=(Button) findViewById(R.id.btn_tab_tourbus);
        layout_viewpager=(ViewPager)findViewById(R.id.layout_viewpager);        

        mAdapter_Help = new Adapter_Help(this);        
        layout_viewpager.setAdapter(mAdapter_Help);
        
        mApp.setTypeFace(layout_base);
    }

    private void initEvent() {
        btn_back.setOnClickListener(mClickListener);
        
        btn_tab_infomation.setOnClickListener(mTabClickListener);
        btn_tab_tourbus.setOnClickListener(mTabClickListener);
        
        // Only this starting state is set here; after that, the tabs change state only when the
        // tab listener runs.
        btn_tab_infomation.setSelected(true);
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
    
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {     
        
        @Override
        public void onClick(View v) {
            // Both tabs are set on every click, each to whether its own id equals the clicked id.
            // For example, tapping tourbus sets infomation to false and tourbus to true, so at
            // most one tab shows as selected.
            btn_tab_infomation.setSelected(v.getId() == btn_tab_infomation.getId()); 
            btn_tab_tourbus.setSelected(v.getId() == btn_tab_tourbus.getId());
            
            // Page 0 is tied to the information tab and page 1 to the tour bus tab, so reordering
            // the pages means changing these indexes too.
            switch (v.getId()) {
                case R.id.btn_tab_infomation:
                    layout_viewpager.setCurrentItem(0);
                    break;
                case R.id.btn_tab_tourbus:
                    layout_viewpager.setCurrentItem(1);
                    break;
            }            
        }
    };
    
    @Override
    protected int setContentView() {
        return R.layout.activity_culture_help;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }
}
