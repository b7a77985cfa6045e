/*
 * Shows one saved post-script record, looked up in a local database by the code name that arrives
 * in the launching intent, and lets the user edit it, delete it, or open its stored location on a
 * map. onCreate reads the code name, binds the views, fills them from the record, wires the click
 * handlers, then locks the attachment area into its hidden layout. onResume loads the record
 * again, so it runs a second time right after onCreate on first launch. The code name, the loaded
 * item and the map flag are fields shared by loading, the click handlers and deletion.
 */
package com.talvetix.story.menu.mymenu;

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
import com.talvetix.story.data.Item_PostScript;
import com.talvetix.utils.dateformat.WitchesDate;
import com.talvetix.utils.dbhelper.DBHelper_PostScript;
import com.talvetix.utils.image.ImageFetchUtil;

public class Activity_MyMenu_PostScriptView extends Activity_Base {

    private TextView tv_title;
    private Button btn_back, btn_modify, btn_delete, btn_postscript_location;
    /**
     * A coordinate of 0.0 means no location. The map button is enabled only when both values are
     * non-zero.
     */
    private double mMapLat = 0.0;
    private double mMapLon = 0.0;
    private boolean isMap;
    private Item_PostScript mItem;
    private String mCodeName;
    protected Button btn_noimage_gallery, btn_noimage_camera;
    protected Button btn_image_gallery, btn_image_camera, btn_image_none;
    private RelativeLayout layout_image_attach;
    private LinearLayout layout_attach_noimage, layout_attach_image, layout_postscript_comment;
    /**
     * These three states are turned into view visibility by updateAttachUI. This screen only ever
     * passes IMAGE_ATTACHED_HIDE.
     */
    private final int IMAGE_INIT = 0;
    private final int IMAGE_ATTACHED_HIDE = 1;
    private final int IMAGE_ATTACHED_SHOW = 2;
    private int attach_state = IMAGE_INIT;
    private ImageView iv_postscript_thumbnail;
    private TextView tv_postscript_title, tv_postscript_content, tv_postscript_date;
    private DBHelper_PostScript mDBHelper_PostScript;
    private ImageFetchUtil mFetch;

    @Override
    protected int setContentView() {
        return R.layout.activity_mymenu_postscript_view;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenName("관람후기 보기");
        init();
        initView();
        // This needs mCodeName from init and the views from initView, so it must stay after both
        // calls.
        initPostScript();
        initEvent();
        updateModeUI();
    }

    /**
     * A null intent leaves mCodeName unchanged. An intent without the extra sets it to null.
     */
    private void checkIntentExtra(Intent intent) {
        if (intent != null) {
            mCodeName = intent.getStringExtra("CodeName");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only mCodeName changes here. The record is reloaded with the new code name when onResume
        // runs next.
        checkIntentExtra(intent);
        super.onNewIntent(intent);
    }

    private void init() {
        mFetch = ImageFetchUtil.getInstance(this);
        mDBHelper_PostScript = new DBHelper_PostScript(this);
        checkIntentExtra(getIntent());
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_postscript_location = (Button) findViewById(R.id.btn_postscript_location);

        layout_image_attach = (RelativeLayout) findViewById(R.id.layout_image_attach);
        layout_attach_noimage = (LinearLayout) findViewById(R.id.layout_attach_noimage);
        layout_attach_image = (LinearLayout) findViewById(R.id.layout_attach_image);

        btn_noimage_gallery = (Button) findViewById(R.id.btn_noimage_gallery);
        btn_noimage_camera = (Button) findViewById(R.id.btn_noimage_camera);
        btn_image_gallery = (Button) findViewById(R.id.btn_image_gallery);
        btn_image_camera = (Button) findViewById(R.id.btn_image_camera);
        btn_image_none = (Button) findViewById(R.id.btn_image_none);

        iv_postscript_thumbnail = (ImageView) findViewById(R.id.iv_postscript_thumbnail);
        layout_postscript_comment = (LinearLayout) findViewById(R.id.layout_postscript_comment);
        tv_postscript_title = (TextView) findViewById(R.id.tv_postscript_title);
        tv_postscript_content = (TextView) findViewById(R.id.tv_postscript_content);
        tv_postscript_date = (TextView) findViewById(R.id.tv_postscript_date);
    }

    private void initPostScript() {
        // With no usable code name, nothing is loaded and the views keep their layout defaults.
        if (mCodeName == null || mCodeName.trim().isEmpty()) {
            btn_postscript_location.setVisibility(View.INVISIBLE);
            return;
        }
        loadPostScript();
        // loadPostScript only assigns mItem when a record is found. This check stops the method
        // only when no record has been loaded yet.
        if (mItem == null) {
            return;
        }
        mMapLat = mItem.getMapLat();
        mMapLon = mItem.getMapLon();
        // Both coordinates must be non-zero. For example, lat 37.5 and lon 0.0 gives false, and
        // the button is hidden.
        isMap =((mMapLat != 0.0) && (mMapLon != 0.0));
        if (mItem.getImage() != null && !mItem.getImage().trim().isEmpty()) {
            // The image path is the storage location prefix joined directly to the stored file
            // name, with nothing added between them.
            mFetch.loadSDImageRepository(mApp.getPostScriptStoreLocation() + mItem.getImage(), iv_postscript_thumbnail);
        }
        // Blank fields are skipped, so the view keeps whatever text it already holds.
        if (mItem.getTitle() != null && !mItem.getTitle().trim().isEmpty()) {
            tv_postscript_title.setText(mItem.getTitle());
        }
        if (mItem.getComment() != null && !mItem.getComment().trim().isEmpty()) {
            tv_postscript_content.setText(mItem.getComment());
        }
        if (mItem.getDate() != null && !mItem.getDate().trim().isEmpty()) {
            // The stored date string is formatted using the locale from the current configuration,
            // with style 0.
            tv_postscript_date.setText(WitchesDate.getSimpleDateFormatted(getBaseContext().getResources().getConfiguration().locale, (mItem.getDate()), 0));
        }
        if (isMap) {
            btn_postscript_location.setVisibility(View.VISIBLE);
        } else {
            btn_postscript_location.setVisibility(View.INVISIBLE);
        }
    }

    private void initEvent() {
        btn_back.setOnClickListener(mClickListener);
        btn_modify.setOnClickListener(mClickListener);
        btn_delete.setOnClickListener(mClickListener);
        btn_postscript_location.setOnClickListener(mClickListener);
    }

    /**
     * One listener serves all four buttons. Each case can build an intent, which is started after
     * the switch. Back and delete leave the intent null.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_modify:
                    intent = new Intent(Activity_MyMenu_PostScriptView.this, Activity_MyMenu_PostScriptWrite.class);
                    intent.putExtra("Mode", "EDIT");
                    intent.putExtra("CodeName", mCodeName);
                    break;
                case R.id.btn_delete:
                    createDialogRemovePostScript(mClickRemovePostScriptListener);
                    break;
                case R.id.btn_postscript_location:
                    if (isMap) {
                        intent = new Intent(Activity_MyMenu_PostScriptView.this, Activity_MyMenu_PostScriptMap.class);
                        intent.putExtra("Mode", "VIEW");
                        // The map screen takes longitude as MapX and latitude as MapY.
                        intent.putExtra("MapX", mItem.getMapLon());
                        intent.putExtra("MapY", mItem.getMapLat());
                    }
                    break;
            }
            if (intent != null) {
                startActivity(intent);
                // Only the edit screen opens with its transition animation turned off.
                if (v.getId() == R.id.btn_modify) {
                    overridePendingTransition(0, 0);
                }
            }
        }
    };

    /**
     * The dialog is dismissed for any button. Only the yes button deletes. The row is removed by
     * the item's own code name, and the screen closes even when no item was loaded.
     */
    private View.OnClickListener mClickRemovePostScriptListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogDismiss();
            switch (v.getId()) {
                case R.id.btn_dialog_yes:
                    if (mItem != null) {
                        mDBHelper_PostScript.openWrite();
                        mDBHelper_PostScript.deletePostScript(mItem.getCodeName());
                        mDBHelper_PostScript.closeWrite();
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * For example, IMAGE_ATTACHED_HIDE hides the whole attach area and the no-image layout, and
     * shows the image layout. IMAGE_INIT shows the area and the no-image layout.
     * IMAGE_ATTACHED_SHOW shows the area and the image layout.
     */
    public void updateAttachUI(int status) {
        attach_state = status;
        layout_image_attach.setVisibility((status == IMAGE_ATTACHED_HIDE) ? View.GONE : View.VISIBLE);
        layout_attach_noimage.setVisibility((status == IMAGE_INIT) ? View.VISIBLE : View.GONE);
        layout_attach_image.setVisibility((status == IMAGE_INIT) ? View.GONE : View.VISIBLE);
    }

    private void updateModeUI() {
        // With the attach area gone, the comment layout is the visible content. It is forced
        // visible if the layout did not already show it.
        updateAttachUI(IMAGE_ATTACHED_HIDE);
        if (layout_postscript_comment.getVisibility() != View.VISIBLE) {
            layout_postscript_comment.setVisibility(View.VISIBLE);
        }
    }

    private void loadPostScript() {
        // The query is bracketed by openRead and closeRead. The result comes back as an Intent
        // whose extras hold the record's columns.
        mDBHelper_PostScript.openRead();
        Intent intent = mDBHelper_PostScript.getPostScript(mCodeName);
        mDBHelper_PostScript.closeRead();
        if (intent != null) {
            // A missing _id reads as Integer.MIN_VALUE. Missing coordinates read as 0.0, which
            // initPostScript treats as no location.
            int _id = intent.getIntExtra("_id", Integer.MIN_VALUE);
            String title = intent.getStringExtra("title");
            String codeName = intent.getStringExtra("codeName");
            String comment = intent.getStringExtra("comment");
            String image = intent.getStringExtra("image");
            double mapLat = intent.getDoubleExtra("mapLat", 0.0);
            double mapLon = intent.getDoubleExtra("mapLon", 0.0);
            String miliSecond = intent.getStringExtra("miliSecond");
            mItem = new Item_PostScript(_id, title, codeName, comment, image, mapLat, mapLon, miliSecond);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The record is loaded again here so that changes saved on the edit screen show up when
        // the user returns.
        if (mCodeName != null && !mCodeName.trim().isEmpty()) {
            initPostScript();
        }
    }
}
