package com.talvetix.story.menu.tour;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;

/**
 * Tour menu screen, opened from the story menu's tour button and the history menu's culture
 * button with no extras. The back button closes it.
 */
public class Activity_Tour extends Activity_Base {

    private Button btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mApp.setTypeFace(layout_base);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tour;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }
}
