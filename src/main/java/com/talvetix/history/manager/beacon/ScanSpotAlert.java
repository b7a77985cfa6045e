/*
 * A bottom-anchored, full-screen dialog that cannot be cancelled, listing arrived spots.
 * setItemSpot adds a spot unless one with the same code name is already listed, then updates the
 * count in the title and the list. Tapping a row pauses beacon reporting and opens the story
 * information screen for that spot, while the close button empties the list and dismisses.
 * setItemSpot uses views bound in onCreate, so the dialog must have been created before its first
 * call.
 */
package com.talvetix.history.manager.beacon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetix.AppDirector;
import com.talvetix.story.R;
import com.talvetix.story.adapter.listview.Adapter_Arrive;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.story.Activity_Story_Infomation;

import java.util.ArrayList;

public class ScanSpotAlert extends Dialog implements AdapterView.OnItemClickListener{

    private Button btn_close;
    private TextView tv_title;
    private ListView listView;
    private ArrayList<Item_Spot> mItems = new ArrayList<>();

    private Adapter_Arrive listAdapter;

    private Context mContext;

    public ScanSpotAlert(@NonNull Context context) {
        super(context);
        mContext = context;
        // Window features must be set before onCreate installs the content view.
        SettingView();
    }

    public ScanSpotAlert(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        SettingView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.layout_beacon_content_dialog);
        tv_title = (TextView)findViewById(R.id.tv_title);
        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the list on close means the next showing counts arrivals from zero
                // again.
                if(mItems.size() > 0){
                    mItems.clear();
                }
                dismiss();
            }
        });
    }

    public void setItemSpot(Item_Spot spot){
        // true while no listed spot has the same code name
        boolean isDuple = true;
        // Code names are compared with equals, so a spot whose code name is null throws here once
        // the list has any entry.
        for(int i = 0; i < mItems.size(); ++i){
            Item_Spot tmpSpot = mItems.get(i);
            if(spot.getCodeName().equals(tmpSpot.getCodeName())){
                isDuple = false;
                break;
            }
        }
        if(isDuple){
            mItems.add(spot);
            // With one spot listed, the title is the front string, then "1", then the rear string.
            tv_title.setText(mContext.getString(R.string.str_story_arrive_front) + mItems.size() + mContext.getString(R.string.str_story_arrive_rear));
            // The adapter is built on the first added spot and reused for later ones, which only
            // refresh it.
            if(listAdapter == null) {
                listAdapter = new Adapter_Arrive(mContext, mItems);
                listView.setAdapter(listAdapter);
            } else {
                listAdapter.setItems(mItems);
                listAdapter.notifyDataSetChanged();
            }
        }

    }

    void SettingView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i  = new Intent(mContext, Activity_Story_Infomation.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("isDeveloperViewlab", true);
        // Pausing stops new beacons from being reported while the information screen is open, but
        // the scan itself keeps running.
        if(AppDirector.shared().getAppObject().getBeaconMgr() != null){
            AppDirector.shared().getAppObject().getBeaconMgr().scanPause();
        }
        // The spot is handed over as an intent extra, so Item_Spot travels as a Parcelable or
        // Serializable.
        i.putExtra("Item", mItems.get(position));
        mContext.startActivity(i);
    }
}
