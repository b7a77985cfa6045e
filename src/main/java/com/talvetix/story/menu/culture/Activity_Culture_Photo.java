/*
 * Shows photo gallery entries in a grid and opens the photo viewer at the tapped cell. The data is
 * one Item_Story. initPhoto parses the stored JSON file when it exists and falls back to the
 * bundled asset of the same name. It runs before initView because Adapter_Photo is built from that
 * item's spot list. On a tap, the spot list goes to mApp through setItems_Photo and only the index
 * goes in the Position extra.
 */
package com.talvetix.story.menu.culture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.talvetix.story.R;
import com.talvetix.story.adapter.gridview.Adapter_Photo;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Story;
import com.talvetix.story.util.parser.JsonLoader;
import com.talvetix.utils.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Culture_Photo extends Activity_Base {

    private Button btn_back;

    private GridView gv_photo = null;
    private Adapter_Photo mAdapter_Photo = null;
    private Item_Story mItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenName("포토갤러리");

        initPhoto();
        initView();
        initEvent();
    }

    private void initPhoto() {
        // The path is used only to test whether the file exists; the actual read goes through
        // fileToString with the same name.
        String oFile = CommonUtil.initFilePath(getApplicationContext(), getString(R.string.file_photo_data), false);
        File file = new File(oFile);

        // The stored file is used when present. A parse that returns null falls back to the asset
        // copy. A JSONException is printed and also falls back to the asset copy.
        if (file.exists()) {
            try {
                String stringData = fileToString(getApplicationContext(), getString(R.string.file_photo_data));
                mItem = JsonLoader.parseStoryData(new JSONObject(stringData));

                if (mItem == null) {
                    mItem = loadPhotoData();
                }
            } catch (JSONException e) {
                System.out.print("JSONException");
                mItem = loadPhotoData();
            }
        } else{
            mItem = loadPhotoData();
        }
    }

    private void initView() {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);

        btn_back=(Button)findViewById(R.id.btn_back);

        gv_photo=(GridView)findViewById(R.id.gv_photo);
        // If both the stored file and the asset fail to parse, mItem is null and getItems_Spot
        // throws NullPointerException here.
        mAdapter_Photo = new Adapter_Photo(this, mItem.getItems_Spot());
        gv_photo.setAdapter(mAdapter_Photo);

        mApp.setTypeFace(layout_base);
    }

    private void initEvent() {
        btn_back.setOnClickListener(mClickListener);

        gv_photo.setOnItemClickListener(mItemClickListener);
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

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(Activity_Culture_Photo.this, Activity_Culture_PhotoViewer.class);
            intent.putExtra("Position", position);

            // The shared photo list is set again on every tap, so the viewer pairs the Position
            // index with this grid's list.
            mApp.setItems_Photo(mItem.getItems_Spot());
            startActivity(intent);
        }
    };

    /**
     * Reads the asset named by file_photo_data as one string and parses it. Both exceptions are
     * only printed. A JSONException returns null, which leaves mItem null even after initPhoto's
     * fallback.
     */
    private Item_Story loadPhotoData() {
        InputStream is = null;

        try {
            is = getAssets().open(getString(R.string.file_photo_data));
        } catch (IOException e) {
            System.out.println("IOException loadPhotoData");
        }

        String objData = JsonLoader.getInputString(is);
        JSONObject json = null;

        Item_Story tmpItem = null;

        try {
            json = new JSONObject(objData);
            tmpItem = JsonLoader.parseStoryData(json);
        } catch (JSONException e) {
            System.out.println("JSONException loadPhotoData");
        }

        return tmpItem;
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_culture_photo;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }
}
