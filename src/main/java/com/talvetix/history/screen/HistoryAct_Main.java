/*
 * Shows the history road sections as a two-column grid and reacts to nearby beacons while the
 * screen is open. onCreate starts GPS, builds the views and the beacon manager, fetches the
 * section list over HTTP into road_list, and on API 23 and up asks for storage-read permission. A
 * tap on a section opens HistoryAct_RoadSpotList only after that permission has been granted. The
 * beacon manager is also stored in the shared app object, where menuOnclickListener looks it up to
 * pause scanning, and onResume starts or resumes the scan. Each beacon result is matched by MAC
 * address against spotAllData, and a match fills and shows the beacon alert.
 */
package com.talvetix.history.screen;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvetix.AppDirector;
import com.talvetix.history.customView.LoadingDialog;
import com.talvetix.history.manager.beacon.Beacon;
import com.talvetix.history.manager.beacon.BeaconMgr;
import com.talvetix.history.manager.beacon.ReceiveBeaconCallBack;
import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.mymenu.Activity_MyMenu;
import com.talvetix.story.menu.setting.Activity_Setting;
import com.talvetix.story.menu.tour.Activity_Tour;
import com.talvetix.utils.gps.GpsUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAct_Main extends Activity_Base {

    /**
     * Set by the permission callback, or set at once below API 23. While it is false, grid taps do
     * nothing.
     */
    private boolean isPermission = false;
    private RecyclerView recyclerView;
    private LoadingDialog loading;
    private ListAdapter roadListViewAdapter;
    /**
     * Filled by loadData in JSON order. The adapter reads it directly by position.
     */
    private ArrayList<Road> road_list = new ArrayList<Road>();
    /**
     * Spot data the beacon callback searches for a matching MAC address.
     */
    private ArrayList<Item_Spot> spotAllData =new ArrayList<Item_Spot>();
    private BeaconMgr beaconMgr;
    private TextView tv_title;

    @Override
    protected int setContentView() {
        return R.layout.history_act_main;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GPS starts first. Its listener is removed in onDestroy.
        GpsUtils.loadGps(this);
        init();
        // Runs after init because it uses the loading dialog and the adapter that init creates.
        loadData();

        // Below API 23, permissions are granted at install time, so the flag is set directly.
        if( Build.VERSION.SDK_INT >= 23 ) {
            checkPermission();
        }else{
            isPermission = true;
        }
    }

    private void init() {
        mApp.setTypeFace(layout_base);

        loading = new LoadingDialog(this);
        Button btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the history menu dialog. The chosen item is handled by
                // menuOnclickListener.
                createDialogHistoryMenu(menuOnclickListener);
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.history_act_main_recycler);
        // Two columns, matching the left/right background pairs in ListAdapter.
        GridLayoutManager layoutManager= new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        roadListViewAdapter = new ListAdapter();
        recyclerView.setAdapter(roadListViewAdapter);

        // Loaded before the callback is registered, because the callback searches this list.
        spotAllData = getFindingWayData();
        beaconMgr = new BeaconMgr(HistoryAct_Main.this);
        beaconMgr.setReceiveBeaconCallBack(callBack);
        // Published to the shared app object, where the menu listener looks it up to pause
        // scanning.
        AppDirector.shared().getAppObject().setBeaconMgr(beaconMgr);
        // The alert is created here only when none exists yet. onResume rebinds it later.
        if(beaconMgr.getBeaconAlert() == null){
            beaconMgr.createBeaconAlert(HistoryAct_Main.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tv_title != null){
            tv_title.setText(getString(R.string.str_label_history));
        }
        // A spot list opened from here bound the shared alert to itself; bind it to this screen
        // again unless this screen's own alert is showing.
        if(beaconMgr != null && !beaconMgr.getBeaconAlert().isShowing())
            beaconMgr.createBeaconAlert(HistoryAct_Main.this);
        // Scanning runs only when isBLE is true. If isStartScan reports an earlier scan, it is
        // resumed; otherwise a new scan is started.
        if(beaconMgr != null && beaconMgr.isBLE()) {
            if(beaconMgr.isStartScan())
            beaconMgr.scanResume();
            else
                beaconMgr.startScan();
        }

        // Rebinds every cell, so each title is picked again through mApp.getLanguage().
        if (roadListViewAdapter != null) {
            roadListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy the scan is paused rather than stopped, and only when isBLE is true.
        if(beaconMgr != null && beaconMgr.isBLE())
            beaconMgr.scanPause();
        GpsUtils.removeGpsListener();
    }

    private void checkPermission() {
        // Asks for READ_EXTERNAL_STORAGE. A denial is only logged and leaves isPermission false,
        // so section taps stay inactive. A pending rationale is skipped by continuing the request,
        // and onSameThread delivers the callbacks on the calling thread.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response){
                        isPermission = true;
                    }
                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        Log.e("YJ","permission denied");
                    }
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /**
     * Fetches the section list and adds one Road per JSON entry. The loading dialog is dismissed
     * when the request ends, whether it succeeded or failed.
     */
    private void loadData() {
        loading.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(getString(R.string.url_history_section), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String index = jsonObject.getString("index");
                        JSONArray jsonArray = jsonObject.getJSONArray("name");
                        // Five slots, read later by mApp.getLanguage(). For a JSON name ["a","b"],
                        // slots 0 and 1 get "a" and "b" and slots 2 to 4 stay null.
                        String[] names = new String[5];
                        for (int j = 0; j < jsonArray.length(); j++) {
                            names[j] = jsonArray.getString(j);
                        }
                        road_list.add(new Road(index, names));
                    }
                    loading.dismiss();
                    roadListViewAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    loading.dismiss();
                }
            }

            @Override
            public void onFinish() {
                // Also runs after a failed request, so the dialog never stays open.
                loading.dismiss();
            }
        });
    }

    /**
     * One section: its index string and its names. The constructor stores a copy of the names and
     * turns null into an empty array; getRoadName returns another copy.
     */
    class Road {
        private String roadIndex;
        private String[] roadName;
        public Road( String _index, String[] _name ) {
            roadIndex = _index;
            if( _name == null )
                roadName = new String[0];
            else
                roadName = Arrays.copyOf( _name, _name.length );
        }
        public String getRoadIndex() {
            return roadIndex;
        }

        public String[] getRoadName() {
            return Arrays.copyOf( roadName, roadName.length );
        }
    }

    /**
     * 코스 항목 리스트 구성 클래스
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.MenuItemHolder> {

        /**
         * Chosen by adapter position, not by road index, cycling through the ten backgrounds.
         * Entries alternate left/right to match the two grid columns.
         */
        private int[] itemBgResIds = {
                R.drawable.section_l1, R.drawable.section_r1,
                R.drawable.section_l2, R.drawable.section_r2,
                R.drawable.section_l3, R.drawable.section_r3,
                R.drawable.section_l4, R.drawable.section_r4,
                R.drawable.section_l5, R.drawable.section_r5
        };

        @NonNull
        @Override
        public MenuItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recycler_history_item, viewGroup, false);
            MenuItemHolder holder = new MenuItemHolder(view);
            mApp.setTypeFace(viewGroup);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MenuItemHolder holder, int i) {
            final Road road = road_list.get(i);
            // Index "0" marks a blank cell. The else branch clears the title and the click
            // listener, which a recycled holder may still carry from an earlier binding.
            if (!road.getRoadIndex().equals("0")) {
                if( Build.VERSION.SDK_INT >= 21 ) {
                    // The same name is passed to makeSceneTransitionAnimation below, so the cell
                    // becomes the shared element.
                    holder.getRootView().setTransitionName("trans1");
                }
                final int index = i;
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if( isPermission == true ) {
                            Intent intent = new Intent(HistoryAct_Main.this, HistoryAct_RoadSpotList.class);
                            // Passes the whole names array, all slots, and reads the field
                            // directly instead of using the getter's copy.
                            intent.putExtra("section", road.roadName);
                            Log.e("YJ","category :" + road.getRoadIndex());
                            // The road index must be numeric here, and theme_style is the grid
                            // position, cycling through the ten themes like the backgrounds. For
                            // example, position 3 with index "4" sends layer_index 4 and theme_style 3.
                            intent.putExtra("layer_index", Integer.parseInt(road.getRoadIndex()));
                            intent.putExtra("theme_style", index % itemBgResIds.length);
                            if( Build.VERSION.SDK_INT >= 21 ) {
                                Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(
                                        HistoryAct_Main.this,
                                        view,
                                        "trans1").toBundle();
                                startActivity(intent, bundle);
                            } else {
                                startActivity(intent);
                            }
                        }
                    }
                });
                // Picks the name slot for the current language. A slot the JSON did not fill is
                // null.
                holder.getTitle().setText(road.getRoadName()[mApp.getLanguage()]);
                // Position 11 gives 11 % 10 = 1, so the cell gets section_r1.
                holder.getRootView().setBackgroundResource(itemBgResIds[i % itemBgResIds.length]);

            }
            else {
                holder.getTitle().setText("");
                holder.getRootView().setOnClickListener(null);
                holder.getRootView().setBackgroundResource(R.drawable.section_empty);
            }
        }

        @Override
        public int getItemCount() {
            return road_list.size();
        }

        public class MenuItemHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private TextView title;

            public MenuItemHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                title = (TextView) rootView.findViewById(R.id.layout_recycler_history_item_title_tv);
            }
            public TextView getTitle(){
                return title;
            }

            public View getRootView() {
                return rootView;
            }
        }
    }


    /**
     * 메뉴 버튼 리스너
     */
    private View.OnClickListener menuOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            int id = view.getId();
            // Every menu choice pauses scanning first. Only the history-road case resumes it.
            if(AppDirector.shared().getAppObject().getBeaconMgr() != null)
                AppDirector.shared().getAppObject().getBeaconMgr().scanPause();
            dialogDismiss();
            switch( id ) {
                case R.id.btn_dialog_menu_history_road:
                    // This screen is the history road: nothing opens, so scanning goes on.
                    beaconMgr.scanResume();
                    break;
                case R.id.btn_dialog_menu_ar:
                    Intent intent = new Intent(HistoryAct_Main.this, HistoryAct_RoadSpotArList.class );
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and
                    // drops the activities above it.
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    intent.putExtra("isAR",true);
                    // isAR true makes the AR list load getFindingWayArData. The value -1 is also
                    // the default that screen uses when layer_index is missing.
                    intent.putExtra("layer_index", -1);
                    startActivity( intent );
                    break;
                case R.id.btn_dialog_menu_bookmark:
                    Intent intent_btn = new Intent( HistoryAct_Main.this, Activity_MyMenu.class );
                    intent_btn.putExtra("view_type", 1);
                    intent_btn.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    startActivity( intent_btn );
                    break;
                case R.id.btn_dialog_menu_find_road:
                    Intent intent2 = new Intent( HistoryAct_Main.this, HistoryAct_Roadfinding.class );
                    intent2.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    startActivity( intent2 );
                    break;
                case R.id.btn_dialog_menu_culture:
                    Intent intent3 = new Intent( HistoryAct_Main.this, Activity_Tour.class );
                    intent3.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    startActivity( intent3 );
                    break;
                case R.id.btn_dialog_menu_setting:
                    Intent intent4 = new Intent( HistoryAct_Main.this, Activity_Setting.class );
                    intent4.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    intent4.putExtra("isDeveloperViewlab", true);
                    startActivity( intent4 );
                    break;
            }
        }
    };

    private ReceiveBeaconCallBack callBack = new ReceiveBeaconCallBack() {
        @Override
        public void onBecaon(Beacon beacon) {

            if (beacon != null) {
                // Paused while matching runs, and resumed at the end of this block.
                beaconMgr.scanPause();

                // Normalizes the address. For example, "AA:BB:CC:11:22:33" becomes "aabbcc112233",
                // so stored spot MACs must be lowercase with no colons to match.
                String address = beacon.getBluetoothAddress().replace(":", "").toLowerCase(Locale.getDefault());
                Item_Spot spot = null;
                int macSize = 0;
                for (int i = 0; i < spotAllData.size(); i++) {
                    spot = spotAllData.get(i);
                    // A spot with no MAC list counts as zero entries and is skipped.
                    macSize = spot.getBeaconMac() == null ? 0 : spot.getBeaconMac().length;
                    for (int j = 0; j < macSize; j++) {
                        // Every match sets the alert's spot. If several spots share an address,
                        // the last one in spotAllData is the one shown.
                        if (address.equals(spot.getBeaconMac()[j])) {
                            if(!beaconMgr.getBeaconAlert().isShowing())
                                beaconMgr.getBeaconAlert().show();
                            beaconMgr.getBeaconAlert().setItemSpot(spot);
                        }
                    }

                }
                beaconMgr.scanResume();
            }

        }
    };
}
