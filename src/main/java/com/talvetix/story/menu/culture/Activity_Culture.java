/*
 * Shows the culture menu screen and routes its buttons: the historical, photo, hot place and help
 * buttons each start their own screen, and the back button closes this one. onCreate reports a
 * screen name and then calls initView before initEvent, because initEvent attaches the shared
 * click listener to the button fields that initView fills. The layout resource comes from
 * setContentView, and setBottomView returns 0.
 */
package com.talvetix.story.menu.culture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;

public class Activity_Culture extends Activity_Base {

    private Button btn_back;
    private Button btn_menu_historical;
    private Button btn_menu_photo;
    private Button btn_menu_hotplace;
    private Button btn_menu_help;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenName("중구 역사문화자원");

        // The order matters: with initEvent first, the button fields would still be null and
        // setOnClickListener would throw NullPointerException.
        initView();
        initEvent();
    }

    private void initView() {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);
        
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_menu_historical=(Button)findViewById(R.id.btn_menu_historical);
        btn_menu_photo=(Button)findViewById(R.id.btn_menu_photo);
        btn_menu_hotplace=(Button)findViewById(R.id.btn_menu_hotplace);
        btn_menu_help=(Button)findViewById(R.id.btn_menu_help);
        
        mApp.setTypeFace(layout_base);
    }

    private void initEvent() {
        btn_back.setOnClickListener(mClickListener);
        btn_menu_historical.setOnClickListener(mClickListener);
        btn_menu_photo.setOnClickListener(mClickListener);
        btn_menu_hotplace.setOnClickListener(mClickListener);
        btn_menu_help.setOnClickListener(mClickListener);
    }

    /**
     * One listener serves all five buttons and switches on the clicked view's id. The menu cases
     * only choose a target screen, and the launch happens once after the switch. A new entry needs
     * its own case here plus a button bound in initView and registered in initEvent.
     */
    private View.OnClickListener mClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=null;            
            switch (v.getId()) {
                case R.id.btn_menu_historical:                    
                    intent = new Intent(Activity_Culture.this, Activity_Culture_Historical.class);                    
                    break;                  
                    
                case R.id.btn_menu_photo:                    
                    intent = new Intent(Activity_Culture.this, Activity_Culture_Photo.class);
                    break;
                    
                case R.id.btn_menu_hotplace:
                    intent = new Intent(Activity_Culture.this, Activity_Culture_HotPlace.class);
                    break;
                    
                case R.id.btn_menu_help:
                    intent = new Intent(Activity_Culture.this, Activity_Culture_Help.class);
                    break;                    
                    
                // Back leaves intent null, so the check below skips startActivity and only this
                // screen closes.
                case R.id.btn_back:
                    finish();
                    break;                    
            }
            
            // An id with no matching case also leaves intent null, so that click does nothing.
            if(intent!=null)
                startActivity(intent);
        }
    };

    @Override
    protected int setContentView() {
        return R.layout.activity_culture;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }
}
