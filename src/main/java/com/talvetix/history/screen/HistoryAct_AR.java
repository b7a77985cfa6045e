package com.talvetix.history.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;

/**
 * Stand-in for the AR screen: the AR engine behind it is not rebuilt. It takes the extras it is
 * handed and shows, as plain text, what it was asked to show: one spot ("content_type" 1,
 * "item_spot") or one layer ("content_type" 2, "layer_index"), in "language_code".
 */
public class HistoryAct_AR extends Activity_Base {

    @Override
    protected int setContentView() {
        return R.layout.history_act_ar;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int language = getIntent().getIntExtra("language_code", mApp.getLanguage());
        int contentType = getIntent().getIntExtra("content_type", 0);
        String[] title = null;
        String[] content = null;
        if (contentType == 1) {
            Item_Spot spot = getIntent().getParcelableExtra("item_spot");
            if (spot != null) {
                title = spot.getTitle();
                content = spot.getIntroduceText();
            }
        } else if (contentType == 2) {
            Item_Layer layer = getLayerData(getIntent().getIntExtra("layer_index", -1));
            if (layer != null) {
                title = layer.getTitle();
                content = layer.getIntroduceText();
            }
        }
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title[language]);
            ((TextView) findViewById(R.id.tv_content)).setText(content[language]);
        }
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mApp.setTypeFace(layout_base);
    }
}
