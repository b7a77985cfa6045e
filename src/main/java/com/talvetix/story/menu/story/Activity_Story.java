/*
 * Runs the story screen: a swipeable pager of story layers with a strip of indicator buttons, a
 * left drawer that lists spots, and a second left drawer that draws the current layer as a
 * zoomable map of stacked bitmap objects. It also detects arrival at spots in two ways: geofence
 * callbacks from a bound location service, and BLE beacon scans matched against MAC keys. onCreate
 * loads the story, builds the GPS and BLE lookup maps, then the views, sensors and receivers, and
 * starts both sources when notifications are enabled. Arrivals are written to the stamp database
 * and shown as a toast here, or handed to a notification activity.
 */
package com.talvetix.story.menu.story;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalledex.beacon.scan.BeaconScanManager;
import com.jalledex.beacon.scan.ListenerBeaconScan;
import com.talvetix.history.customView.LoadingDialog;
import com.talvetix.location.service.GpsMessageValue;
import com.talvetix.location.service.GpsPair;
import com.talvetix.location.service.IGpsCallback;
import com.talvetix.location.service.ITalveTixLocationService;
import com.talvetix.location.service.TalveTixLocationService;
import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;
import com.talvetix.story.Activity_NotificationArrive;
import com.talvetix.story.R;
import com.talvetix.story.adapter.listview.Adapter_MenuDrawer_Story;
import com.talvetix.story.adapter.viewpager.Adapter_Story;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.data.Item_Story;
import com.talvetix.story.menu.culture.Activity_Culture;
import com.talvetix.story.menu.mymenu.Activity_MyMenu;
import com.talvetix.story.menu.nearby.Activity_NearBy;
import com.talvetix.story.menu.setting.Activity_Setting;
import com.talvetix.story.menu.tour.Activity_Tour;
import com.talvetix.story.util.async.Async_PopupCheck;
import com.talvetix.story.util.parser.JsonLoader;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.dbhelper.DBHelper_Stamp;
import com.talvetix.utils.gps.GpsUtils;
import com.talvetix.utils.image.BitmapManager;
import com.talvetix.utils.listener.OnTaskCompletedListener;
import com.talvetix.utils.logger.WitchesLog;
import com.talvetix.utils.receiver.BLE_Receiver;
import com.talvetix.utils.receiver.GPS_Receiver;
import com.talvetix.utils.widget.ParallaxScrollView;
import com.talvetix.utils.widget.WrapContentHeightViewPager;
import com.talvetix.utils.widget.scrollableview.DataObjMultiClick;
import com.talvetix.utils.widget.scrollableview.ScrollInfo;
import com.talvetix.utils.widget.scrollableview.ScrollableView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state here lives in fields that several callbacks read and write on the main thread.
 * The lookup maps, the map object indices and the service and scan flags must stay consistent
 * across the receivers, the location handler and the drawers.
 */
@SuppressLint({"ClickableViewAccessibility", "NewApi"})
public class Activity_Story extends Activity_Base {
    // Pager child views found by position tag in setViewPgaerBackground. They stay cached between
    // calls, so a call with position 0 reuses the views from the previous call.
    View view_cur, view_prev, view_next;

    // Story tree currently shown. It is also handed to mApp, and the pager and drawer adapters
    // read it from there, so it must be set before initView runs.
    private Item_Story mItem = null;
    // Set in onPause and cleared in onResume. The GPS and Bluetooth state receivers read it to
    // decide whether the location service should stay stopped while the screen is in the
    // background.
    private boolean isPause = false;
    // True once the user ticks the checkbox in the GPS prompt. It is persisted as "GPS" in the
    // config table and stops initBLE from showing that prompt again.
    private boolean isGPS = false;
    // Same as isGPS, but for the Bluetooth prompt; persisted as "Bluetooth".
    private boolean isBluetooth = false;
    // Mirrors the persisted "Notify" setting. When false, neither the location service nor the
    // beacon scan is started by this screen.
    private boolean isServices = false;
    // Guard so that bindService and the sensor registration happen once per start, and
    // unbindService is only called for a connection that is actually bound.
    private boolean isStartServices = false;
    private boolean isAllowUpdateImageMyPosition = false;

    // GPS arrival lookup: spot code name to spot, in story order. A later spot with the same code
    // name replaces the earlier one. Its iteration order also fixes the GpsPair indices sent to
    // the location service.
    private LinkedHashMap<String, Item_Spot> mHashMap_SpotLayer = new LinkedHashMap<>(30);
    // BLE arrival lookup. Keys are the upper-cased beacon MAC plus a two-digit suffix, because one
    // MAC can belong to several spots. See addEventSpot and the probe loop in onBeaconScanned.
    private LinkedHashMap<String, Item_Spot> mHashMap_BleLayer = new LinkedHashMap<>(30);

    private ParallaxScrollView layout_scrollView;
    private WrapContentHeightViewPager layout_viewPager;
    private HorizontalScrollView sv_indicator;
    private LinearLayout layout_indicator;
    private FrameLayout layout_menudrawer_map, layout_menudrawer_map_navigation, layout_menudrawer_story_navigation;

    private Button btn_story, btn_menu, btn_story_close, btn_story_distance, btn_story_abc, btn_story_sort, btn_map_close, btn_map_myposition;
    private ListView lv_menudrawer_story;
    private TextView tv_menudrawer_map_title, tv_menudrawer_map_info;

    private Adapter_Story mAdapter_Story;
    private Adapter_MenuDrawer_Story mAdapter_MenuDrawer_Story;
    private Async_PopupCheck mAsync_PopupCheck;
    private ScrollableView mScrollableView;

    private boolean isMap = true;

    private Bitmap mMapImage;
    private int mMapImageResID;

    private Bitmap mRouteImage;
    private int mRouteImageResID;

    private Bitmap mSpotImage;
    private int mSpotImageResID;

    // Parallel to mItems_Spot. Entry i holds the cache key and the rendered balloon bitmap for
    // spot i of the current map layer.
    private int[] mSpotBallonImageResID;
    private Bitmap[] mSpotBallonImage;

    private Bitmap mMyPositionImage;
    private int mMyPositionResID;
    private Bitmap mMyPositionCompassImage;
    private int mMyPositionCompassResID;
    private HashMap<String, Bitmap> mMapsIconImage = new HashMap<>();

    // Each entry is one group of object indices, as collected between beginLayerGroup and
    // endLayerGroup.
    private ArrayList<ArrayList<Integer>> mLayerList = new ArrayList<>();
    // The groups that addSpotLayer() flags as spot or balloon groups. These are the same list
    // objects that are stored in mLayerList.
    private ArrayList<ArrayList<Integer>> mSpotLayerList = new ArrayList<>();
    // Spots of the layer shown on the map. Their order fixes the object indices: spot i is object
    // 2+i and its balloon is object 2+size+i.
    private ArrayList<Item_Spot> mItems_Spot = new ArrayList<>();
    // Spots gathered by a multi-object tap. The dialog's item positions index directly into this
    // list.
    private ArrayList<Item_Spot> mItems_DialogSpot = new ArrayList<>();
    private ArrayList<Item_Spot> mItems_ArriveSpot = new ArrayList<>();

    // Code name to spot for every spot ever placed on the map. Tap handling uses it to tell spot
    // objects apart from balloon and other objects.
    private HashMap<String, Item_Spot> mMapsSpotLayer = new HashMap<>(30);
    private Item_Spot mSpotData = null;

    private ArrayList<Integer> mLayer;
    private BitmapFactory.Options mBitmapOption;
    private BitmapManager mBitmapManager;
    private DBHelper_Stamp mDBHelper_Stamp;

    private int mLayerIndex = -1;
    // Object index of the spot whose balloon is visible, or -1 when no balloon is shown.
    private int mBalloonIndex = -1;
    private int mMapLayerIndex = -1;
    private int mRouteLayerIndex = -1;
    private int mMyPositionLayerIndex = -1;
    private int mMyPositionIndex = -1;
    private int mMyPositionCompassIndex = -1;
    private int[] mSpotLayerIndex;
    private int[] mSpotBallonLayerIndex;
    // Running count of objects added to mScrollableView since initScrollable, so it is also the
    // index the next added object receives.
    private int mIndexCnt = 0;
    // 가로 중앙, 세로 하단 기준 (apply 참고)
    private int mAnchor = 81;
    // Prefix added to a spot's code name to form the stamp name of its balloon object. The tap
    // handlers strip it again to find the spot.
    private static final String TYPE_BALLOON = "Balloon_";
    private Point mPoint;
    private float[] mPosition = new float[2];
    // Last GPS fix converted to map pixels. It stays null until a position message arrives while
    // the map drawer is open.
    private float[] mMyPos;
    // Bounds of the map bitmap, set by addMapLayer. Used to tell whether the user's position lies
    // on the map.
    private RectF mMapRect = null;
    private String mStampName;
    // Measured once, after the first layout pass, by the global layout listener in initView.
    private int mScrollViewHeight;

    private BLE_Receiver mBLE_Receiver;
    private GPS_Receiver mGPS_Receiver;

    // Cleared by mFinishHandler DELAY_TIME ms after onBackPressed finishes the activity.
    protected boolean mFinishFlag = false;
    private static final int APP_FINISH = Integer.MAX_VALUE;
    private static final int DELAY_TIME = 2000;
    // Request code for the settings screen. A RESULT_OK back under this code refreshes both
    // adapters in onActivityResult.
    private static final int INTENT_SETTING_CODE = 200;
    protected String mApp_Finish;
    private LoadingDialog loadingDialog;

    // Created on the main thread with the activity, so every Runnable posted to it runs on the UI
    // thread.
    protected Handler mHandler = new Handler();

    @Override
    protected int setContentView() {
        return R.layout.activity_story;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initStory must fill mApp's story before initView builds the
        // indicator and adapters from it, initEvent needs the views found by initView, and
        // initSensorManager must run before onStartService registers the sensor listeners.
        super.onCreate(savedInstanceState);
        // The popup check runs only when the language index is 1, and it shows no progress or
        // error UI. A result is acted on only in mTaskCompletedListener.
        if (mApp.getLanguage() == 1) {
            mAsync_PopupCheck = new Async_PopupCheck(getApplicationContext());
            mAsync_PopupCheck.setVisibleErrorDialog(false);
            mAsync_PopupCheck.setVisibleErrorToast(false);
            mAsync_PopupCheck.setVisibleProgressDialog(false);
            mAsync_PopupCheck.setOnTaskCompletedListener(mTaskCompletedListener);
            mAsync_PopupCheck.executeAsync();
        }
        sendScreenName("\uc911\uad6c\uccad \uc2a4\ud1a0\ub9ac 100\uc120");
        initStory();
        initView();
        initEvent();
        initSensorManager();
        initGPS();
        initBLE();
        // With notifications enabled, both arrival sources start right away. onStartService still
        // does nothing while the GPS provider is off.
        if (isServices) {
            onStartService();
            bleStartScan();
        }
    }

    @Override
    protected void initPast() {
        // Loads the persisted flags before onCreate continues. On first run "Notify" is missing,
        // so it is written as true and the services default to on. A missing "GPS" or "Bluetooth"
        // entry means the prompt has not been suppressed.
        super.initPast();
        mDBHelper_Config.openRead();
        if (!mDBHelper_Config.isExist("Notify")) {
            mDBHelper_Config.setConfig("Notify", Boolean.toString(true));
            isServices = true;
        } else {
            // The flag is on only when the stored text equals Boolean.toString(true) exactly, so
            // "true".
            isServices = mDBHelper_Config.getConfig("Notify").equals(Boolean.toString(true));
        }
        if (mDBHelper_Config.isExist("GPS")) {
            isGPS = Boolean.parseBoolean(mDBHelper_Config.getConfig("GPS"));
        } else {
            isGPS = false;
        }
        if (mDBHelper_Config.isExist("Bluetooth")) {
            isBluetooth = Boolean.parseBoolean(mDBHelper_Config.getConfig("Bluetooth"));
        } else {
            isBluetooth = false;
        }
        mDBHelper_Config.closeRead();
    }

    private void initStory() {
        // Picks the story source and publishes the result to mApp as both item and map data, then
        // indexes its spots for arrival detection.
        String mFilePath = "";
        mFilePath = CommonUtil.initFilePath(getApplicationContext(), getString(R.string.file_story_data), false);
        Log.e("YJ", "file Path : " + mFilePath);
        File file = new File(mFilePath);
        // A downloaded story file wins. The bundled asset is used when the file is absent, is
        // malformed or parses to null.
        if (file.exists()) {
            try {
                String jsonString = fileToString(
                        getApplicationContext(), getString(R.string.file_story_data));
                // A file that is valid JSON but that JsonLoader cannot turn into a story yields
                // null here, and the bundled asset is used instead.
                mItem = JsonLoader.parseStoryData(new JSONObject(jsonString));
                if (mItem == null) {
                    mItem = loadStoryData();
                }
                mApp.setItem_Story(mItem);
                mApp.setMaps_Story(mItem);
            } catch (JSONException e) {
                System.out.print("JSONException");
                mItem = loadStoryData();
                mApp.setItem_Story(mItem);
                mApp.setMaps_Story(mItem);
            }
        } else {
            mItem = loadStoryData();
            mApp.setItem_Story(mItem);
            mApp.setMaps_Story(mItem);
        }
        // Both lookup maps are filled from the chosen story, so BLE and GPS matching always use
        // the same spot objects that the adapters display.
        addEventSpot(mItem);
    }

    private void initView() {
        // Creates two overlay drawers on the left edge, both 93.88% of the display width (for
        // example 1080 px gives 1013 px), with bottom padding for the navigation bar.
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);
        mDBHelper_Stamp = new DBHelper_Stamp(getApplicationContext());
        mMenuDrawer_Story = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, 1);
        mMenuDrawer_Story.setMenuView(R.layout.layout_menudrawer_story);
        // The story drawer uses touch mode 1 and the map drawer touch mode 0. In MenuDrawer these
        // are bezel and none, so the map drawer does not open by dragging and only opens through
        // openMenu.
        mMenuDrawer_Story.setTouchMode(1);

        mMenuDrawer_Story.setMenuSize((int) (mDisplayWidth * 0.9388));
        mMenuDrawer_Story.setDropShadowSize(0);
        mMenuDrawer_Story.setPadding(0, 0, 0, getNavigationBarHeight());

        mMenuDrawer_Map = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, 1);
        mMenuDrawer_Map.setMenuView(R.layout.layout_menudrawer_map);
        mMenuDrawer_Map.setTouchMode(0);
        mMenuDrawer_Map.setMenuSize((int) (mDisplayWidth * 0.9388));
        mMenuDrawer_Map.setDropShadowSize(0);
        mMenuDrawer_Map.setPadding(0, 0, 0, getNavigationBarHeight());

        layout_scrollView = (ParallaxScrollView) findViewById(R.id.layout_scrollView);
        // One-shot listener. It removes itself on the first layout and records the scroll view's
        // height, which getScrollViewHeight later returns.
        layout_scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout_scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout_scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mScrollViewHeight = layout_scrollView.getMeasuredHeight();
            }
        });
        layout_viewPager = (WrapContentHeightViewPager) findViewById(R.id.layout_viewPager);
        // Keeps three pages on each side alive, so nearby page views stay attached and can be
        // found by tag.
        layout_viewPager.setOffscreenPageLimit(3);
        mAdapter_Story = new Adapter_Story(this, layout_viewPager);
        layout_viewPager.setAdapter(mAdapter_Story);
        // The horizontal padding with clipping off lets the edges of the neighbouring pages show
        // beside the current one.
        layout_viewPager.setClipToPadding(false);
        layout_viewPager.setPadding(
                getResources().getDimensionPixelSize(R.dimen._20dp),
                0,
                getResources().getDimensionPixelSize(R.dimen._20dp),
                0);

        sv_indicator = (HorizontalScrollView) findViewById(R.id.sv_indicator);
        layout_indicator = (LinearLayout) findViewById(R.id.layout_indicator);
        // One indicator button per story layer, in layer order, so child i matches page i.
        // Selecting child 0 expects the story to have at least one layer.
        for (Item_Layer item : mApp.getItem_Story().getItems_Layer()) layout_indicator.addView(generateImageButton(item));
        layout_indicator.getChildAt(0).setSelected(true);

        btn_story = (Button) findViewById(R.id.btn_story);
        btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_story_close = (Button) mMenuDrawer_Story.findViewById(R.id.btn_story_close);
        btn_map_close = (Button) mMenuDrawer_Map.findViewById(R.id.btn_map_close);
        btn_story_distance = (Button) mMenuDrawer_Story.findViewById(R.id.btn_story_distance);
        btn_story_abc = (Button) mMenuDrawer_Story.findViewById(R.id.btn_story_abc);
        btn_story_sort = (Button) mMenuDrawer_Story.findViewById(R.id.btn_story_sort);

        btn_map_myposition = (Button) mMenuDrawer_Map.findViewById(R.id.btn_map_myposition);
        layout_menudrawer_map = (FrameLayout) mMenuDrawer_Map.findViewById(R.id.layout_menudrawer_map);
        layout_menudrawer_story_navigation = (FrameLayout) mMenuDrawer_Story.findViewById(R.id.layout_menudrawer_navigation);
        layout_menudrawer_map_navigation = (FrameLayout) mMenuDrawer_Map.findViewById(R.id.layout_menudrawer_navigation);

        lv_menudrawer_story = (ListView) mMenuDrawer_Story.findViewById(R.id.lv_menudrawer_story);
        mAdapter_MenuDrawer_Story = new Adapter_MenuDrawer_Story(this, mApp.getItems_Story());
        lv_menudrawer_story.setAdapter(mAdapter_MenuDrawer_Story);
        tv_menudrawer_map_title = (TextView) mMenuDrawer_Map.findViewById(R.id.tv_story_title);
        tv_menudrawer_map_info = (TextView) mMenuDrawer_Map.findViewById(R.id.tv_story_info);

        // The spacers at the bottom of both drawers take the navigation bar's height, so drawer
        // content is not covered by it.
        ViewGroup.LayoutParams paramsS = layout_menudrawer_story_navigation.getLayoutParams();
        paramsS.height = getNavigationBarHeight();
        layout_menudrawer_story_navigation.setLayoutParams(paramsS);
        ViewGroup.LayoutParams paramsL = layout_menudrawer_map_navigation.getLayoutParams();
        paramsL.height = getNavigationBarHeight();
        layout_menudrawer_map_navigation.setLayoutParams(paramsL);

        // Lifts the my-position button 10dp above the navigation bar and 10dp in from the right.
        RelativeLayout.LayoutParams paramsPosition = (RelativeLayout.LayoutParams) btn_map_myposition.getLayoutParams();
        paramsPosition.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen._10dp), getResources().getDimensionPixelSize(R.dimen._10dp) + getNavigationBarHeight());
        btn_map_myposition.setLayoutParams(paramsPosition);

        mApp.setTypeFace(layout_base);
    }

    public int getScrollViewHeight() {
        return mScrollViewHeight;
    }

    // Reads and parses the bundled asset copy of the story. A JSON parse failure is only printed,
    // and null is returned.
    private Item_Story loadStoryData() {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(getString(R.string.file_story_data));
        } catch (IOException e) {
            System.out.println("IOException loadStoryData");
        }
        String jsonString = JsonLoader.getInputString(inputStream);
        Item_Story item_Story = null;
        try {
            item_Story = JsonLoader.parseStoryData(new JSONObject(jsonString));
        } catch (JSONException e) {
            System.out.println("JSONException loadStoryData");
        }
        return item_Story;
    }

    private void addEventSpot(Item_Story item_Story) {
        // Counts, per raw MAC string, how many spots have already claimed that MAC. The count
        // becomes the key suffix.
        HashMap<String, Integer> hashMap = new HashMap<>();
        for (Item_Layer itemLayer : item_Story.getItems_Layer()) {
            for (Item_Spot itemSpot : itemLayer.getItems_Spot()) {
                // GPS STAMP : STAMP DATA SET
                mHashMap_SpotLayer.put(itemSpot.getCodeName(), itemSpot);
                // BLE STAMP : STAMP DATA SET
                String[] macArray = itemSpot.getBeaconMac();
                if (macArray != null) {
                    if (macArray.length > 0) {
                        for (String mac : macArray) {
                            if (mac != null) {
                                if (!mac.isEmpty()) {
                                    // Example: two spots both list "aa11". The first gets suffix 0
                                    // and key "AA11_00", the second gets "AA11_01". The scanner
                                    // later probes _00, _01 … until a key is missing, so suffixes
                                    // must be contiguous per MAC.
                                    int index = hashMap.get(mac) == null ? 0 : hashMap.get(mac);
                                    String format = String.format("_%02d", index);
                                    String key = mac + format;
                                    // Upper-casing makes keys match the upper-cased MAC that
                                    // onBeaconScanned builds. The counter map, however, is keyed
                                    // by the MAC exactly as the story spells it.
                                    key = key.toUpperCase(Locale.getDefault());
                                    mHashMap_BleLayer.put(key, itemSpot);
                                    hashMap.put(mac, index + 1);
                                    WitchesLog.E(itemSpot.getTitle()[1] + " == " + mac);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Rebuilds the map for story layer index: resets every object index, sets the drawer title and
    // time/distance line, loads or renders the bitmaps through BitmapManager, then adds the
    // objects in a fixed order that the tap and position code depend on.
    private void initScrollable(int index) {
        mStampName = "";
        mIndexCnt = 0;
        mLayerIndex = -1;
        mBalloonIndex = -1;
        mMapLayerIndex = -1;
        mRouteLayerIndex = -1;
        mMyPositionLayerIndex = -1;
        mMyPositionIndex = -1;
        mMyPositionCompassIndex = -1;

        Item_Layer itemLayer = mItem.getItems_Layer().get(index);
        // Layers without data or spots leave the map empty, with all indices still at -1, which
        // keeps the compass and position updates switched off.
        if (itemLayer == null) return;
        mItems_Spot = itemLayer.getItems_Spot();
        if (mItems_Spot == null) return;

        DecimalFormat df0 = new DecimalFormat("#,##0");
        DecimalFormat df1 = new DecimalFormat("#,##0.00");

        String timeFormat = getString(R.string.str_story_time);
        String distanceFormat = getString(R.string.str_story_distance);
        String meterFormat = getString(R.string.str_story_meter);
        String kilometerFormat = getString(R.string.str_story_kilometer);

        // Distance is divided by 1000 and shown with two decimals. Example: 2350 gives "2.35", and
        // time 45 gives "45". The meter format string is read but not part of the text.
        String time = df0.format(itemLayer.getTime());
        String distance = df1.format(itemLayer.getDistance() / 1000.0f);
        String info = timeFormat + time + distanceFormat + distance + kilometerFormat;
        SpannableStringBuilder builder = new SpannableStringBuilder(info);

        // Each span covers exactly one inserted number. Its start is the total length of the
        // strings before it, so changing the order of the concatenation above needs the same
        // change here.
        int start0 = timeFormat.length();
        int end0 = timeFormat.length() + time.length();
        ForegroundColorSpan span0 = new ForegroundColorSpan(Color.rgb(238, 99, 38));
        builder.setSpan(span0, start0, end0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start1 = timeFormat.length() + time.length() + distanceFormat.length();
        int end1 = timeFormat.length() + time.length() + distanceFormat.length() + distance.length();
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.rgb(238, 99, 38));
        builder.setSpan(span1, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_menudrawer_map_title.setText(itemLayer.getTitle()[mApp.getLanguage()]);
        tv_menudrawer_map_info.setText(builder);

        // The map and route files come from the per-language, per-layer content folder. When
        // either file is missing, no objects are added at all.
        String path = "data/data/" + getPackageName() + "/contents/" + mApp.getLanguage() + "_" + itemLayer.getCodeName() + "/";
        File mapFile = new File(path + itemLayer.getMapImage()[mApp.getLanguage()]);
        File routeFile = new File(path + itemLayer.getRouteImage());
        if (mapFile.exists() && routeFile.exists()) {
            mScrollableView.setContentDescription(String.format(getString(R.string.str_description_scrollableview), itemLayer.getTitle()[mApp.getLanguage()]));

            // Cache keys that are not resource ids count down from Integer.MAX_VALUE: the map uses
            // MAX_VALUE, the route MAX_VALUE-1, and balloon i uses MAX_VALUE-2-i. With 3 spots the
            // balloons take MAX-2, MAX-3 and MAX-4.
            mMapImageResID = Integer.MAX_VALUE;
            mMapImage = mBitmapManager.getMapBitmap(mMapImageResID);
            if (mMapImage == null) {
                mMapImage = BitmapFactory.decodeFile(mapFile.getAbsolutePath(), mBitmapOption);
                mBitmapManager.setMapBitmap(mMapImageResID, mMapImage);
            }

            mRouteImageResID = Integer.MAX_VALUE - 1;
            mRouteImage = mBitmapManager.getMapBitmap(mRouteImageResID);
            if (mRouteImage == null) {
                mRouteImage = BitmapFactory.decodeFile(routeFile.getAbsolutePath(), mBitmapOption);
                mBitmapManager.setBitmap(mRouteImageResID, mRouteImage);
            }

            // The spot marker is drawn from a layout rather than decoded, and cached under the
            // drawable id of ic_map_spot.
            mSpotImageResID = getResources().getIdentifier("ic_map_spot", "drawable", getPackageName());
            mSpotImage = mBitmapManager.getMapBitmap(mSpotImageResID);
            if (mSpotImage == null) {
                mSpotImage = createClusterSpotBitmap(R.layout.layout_cmap_spot);
                mBitmapManager.setBitmap(mSpotImageResID, mSpotImage);
            }
            // One balloon per spot, each with the spot's title in the current language, rendered
            // once and then reused from the cache.
            mSpotBallonImageResID = new int[mItems_Spot.size()];
            mSpotBallonImage = new Bitmap[mItems_Spot.size()];
            for (int i = 0; i < mItems_Spot.size(); i++) {
                mSpotBallonImageResID[i] = mRouteImageResID - 1 - i;
                mSpotBallonImage[i] = mBitmapManager.getMapBitmap(mSpotBallonImageResID[i]);
                if (mSpotBallonImage[i] == null) {
                    mSpotBallonImage[i] = createClusterBallonBitmap(R.layout.layout_cmap_balloon, mItems_Spot.get(i).getTitle()[mApp.getLanguage()]);
                    mBitmapManager.setBitmap(mSpotBallonImageResID[i], mSpotBallonImage[i]);
                }
            }

            // Both position markers are decoded and then scaled by createResizedBitmap before
            // caching. Later cache hits skip the scaling.
            mMyPositionResID = getResources().getIdentifier("ic_map_myposition", "drawable", getPackageName());
            mMyPositionImage = mBitmapManager.getMapBitmap(mMyPositionResID);
            if (mMyPositionImage == null) {
                mMyPositionImage = BitmapFactory.decodeResource(getResources(), mMyPositionResID, mBitmapOption);
                mMyPositionImage = createResizedBitmap(mMyPositionImage);
                mBitmapManager.setBitmap(mMyPositionResID, mMyPositionImage);
            }

            mMyPositionCompassResID = R.drawable.ic_map_myposition_compass;
            mMyPositionCompassImage = mBitmapManager.getMapBitmap(mMyPositionCompassResID);
            if (mMyPositionCompassImage == null) {
                mMyPositionCompassImage = BitmapFactory.decodeResource(getResources(), mMyPositionCompassResID, mBitmapOption);
                mMyPositionCompassImage = createResizedBitmap(mMyPositionCompassImage);
                mBitmapManager.setBitmap(mMyPositionCompassResID, mMyPositionCompassImage);
            }

            // Objects are added in this order: map at 0, route at 1, spots at 2..n+1, balloons at
            // n+2..2n+1, then the position and compass markers. For example, with 4 spots the
            // balloon of spot 0 is object 6.
            beginLayerGroup();
            mMapLayerIndex = mLayerIndex++;
            addMapLayer(mMapImage);
            moveToJoomIn();
            moveToCenter();
            endLayerGroup();

            beginLayerGroup();
            mRouteLayerIndex = mLayerIndex++;
            // The route bitmap is placed at the layer's route point and is not clickable, so taps
            // pass through it to spots and the map.
            mPoint = new Point(itemLayer.getRouteMapX(), itemLayer.getRouteMapY());
            addSpotLayer("", "", mPoint, mAnchor, mRouteImage, false);
            endLayerGroup();

            // --------------------------
            // 지도에 표시되는 STAMP 처리
            // --------------------------
            mSpotLayerIndex = new int[mItems_Spot.size()];
            for(int i=0; i<mItems_Spot.size(); i+=1) {
                beginLayerGroup();
                mSpotLayerIndex[i] = mLayerIndex++;
                // Converts the spot's latitude and longitude into pixel coordinates on this
                // layer's map. The fractional part is dropped by the int cast below.
                mPosition = itemLayer.computePositionBasedArea(mItems_Spot.get(i).getLatitude(), mItems_Spot.get(i).getLongitude());
                // The spot object's stamp name is its code name, which lets a tap find the spot
                // again through mMapsSpotLayer.
                mMapsSpotLayer.put(mItems_Spot.get(i).getCodeName(), mItems_Spot.get(i));
                mPoint = new Point((int) mPosition[0], (int) mPosition[1]);
                addSpotLayer(mItems_Spot.get(i).getTitle()[mApp.getLanguage()], mItems_Spot.get(i).getCodeName(),
                        mPoint, mAnchor, mSpotImage, true);
                addSpotLayer();
                endLayerGroup();
            }

            mSpotBallonLayerIndex = new int[mItems_Spot.size()];
            for(int i=0; i<mItems_Spot.size(); i+=1) {
                beginLayerGroup();
                mSpotBallonLayerIndex[i] = mLayerIndex++;
                mPosition = itemLayer.computePositionBasedArea(mItems_Spot.get(i).getLatitude(), mItems_Spot.get(i).getLongitude());
                mPoint = new Point((int) mPosition[0], (int) mPosition[1]);
                // Balloons start hidden and carry the stamp name TYPE_BALLOON plus the code name,
                // so a tap on one can be told apart from a tap on the spot marker.
                addBallonLayer(mItems_Spot.get(i).getTitle()[mApp.getLanguage()], TYPE_BALLOON + mItems_Spot.get(i).getCodeName(), mPoint, mAnchor, mSpotBallonImage[i]);
                addSpotLayer();
                endLayerGroup();
            }

            beginLayerGroup();
            mMyPositionLayerIndex = mLayerIndex++;
            // The markers start at INIT_MY_POSITION, away from the map, until a GPS position
            // message moves them.
            addMyPositionLayer(INIT_MY_POSITION, INIT_MY_POSITION);
            endLayerGroup();
        }
    }

    // Every button shares one click listener that dispatches on the view id. Setting the centre
    // page starts the pager where scrolling both ways is possible.
    private void initEvent() {
        btn_story.setOnClickListener(mClickListener);
        btn_menu.setOnClickListener(mClickListener);
        btn_story_close.setOnClickListener(mClickListener);
        btn_map_close.setOnClickListener(mClickListener);
        btn_story_distance.setOnClickListener(mClickListener);
        btn_story_abc.setOnClickListener(mClickListener);
        btn_story_sort.setOnClickListener(mClickListener);
        btn_map_myposition.setOnClickListener(mClickListener);

        layout_viewPager.setOnPageChangeListener(mPageChangeListener);
        lv_menudrawer_story.setOnItemClickListener(mItemClickListener);
        mMenuDrawer_Story.setOnDrawerStateChangeListener(mMenuDrawerStateChangeListener);
        mMenuDrawer_Map.setOnDrawerStateChangeListener(mMapDrawerStateChangeListener);
        layout_viewPager.setCurrentItem(mAdapter_Story.getPageCenter(), false);
        // After 500 ms a simulated click selects distance sorting. The button is not yet selected
        // at that point, so the click is not ignored.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_story_distance.performClick();
            }
        }, 500);
    }

    // Builds one square indicator button for a layer. The tag holds the layer's code name, and
    // mIndicatorClickListener matches buttons by that tag. The icon is loaded asynchronously from
    // the layer's indicator URL.
    private ImageButton generateImageButton(Item_Layer item) {
        int padding = getResources().getDimensionPixelSize(R.dimen._4dp);
        int margin_0 = getResources().getDimensionPixelSize(R.dimen._9dp);
        int margin_1 = getResources().getDimensionPixelSize(R.dimen._12_5dp);

        ImageButton imageButton = new ImageButton(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.width = getResources().getDimensionPixelSize(R.dimen._52_5dp);
        params.height = getResources().getDimensionPixelSize(R.dimen._52_5dp);
        params.leftMargin = margin_0;
        params.rightMargin = margin_0;
        params.topMargin = margin_1;
        imageButton.setPadding(padding, padding, padding, padding);
        imageButton.setBackgroundResource(R.drawable.btn_main_menu);
        imageButton.setImageResource(R.drawable.ic_btn_main_menu);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageButton.setContentDescription(String.format(getString(R.string.str_description_indicator), item.getTitle()[mApp.getLanguage()]));
        imageButton.setTag(item.getCodeName());
        imageButton.setLayoutParams(params);
        imageButton.setOnClickListener(mIndicatorClickListener);

        getImageLoader().displayImage(item.getIndicator(), imageButton);

        return imageButton;
    }

    // ---------------------------------
    // 스크롤 관련 정보
    // ---------------------------------
    private Runnable mScrollToStartRunnable;
    // The Runnable is created once and then reused. Posting it lets the check run after pending
    // layout. The view scrolls back to 130dp only when it is already further down than 182dp.
    public void scrollToStart() {
        if (mScrollToStartRunnable == null) {
            mScrollToStartRunnable = new Runnable() {
                @Override
                public void run() {
                    int trigger = getResources().getDimensionPixelSize(R.dimen._182dp);
                    int scroll = getResources().getDimensionPixelSize(R.dimen._130dp);
                    if (layout_scrollView.getScrollY() > trigger) {
                        layout_scrollView.smoothScrollTo(0, scroll);
                    }
                }
            };
        }
        layout_scrollView.post(mScrollToStartRunnable);
    }

    // Scrolls the indicator strip so the chosen button is centred on screen. Example: screen 1080
    // px, button left 600, width 150 gives x = 600 - 540 + 75 = 135.
    private void setIndicatorCenter(int page) {
        int width = getResources().getDisplayMetrics().widthPixels;
        int childWidth = layout_indicator.getChildAt(page).getWidth();
        int x = layout_indicator.getChildAt(page).getLeft() - (width / 2) + (childWidth / 2);
        sv_indicator.smoothScrollTo(x, 0);
    }

    @Override
    public void menuDrawerMapOpen() {
        if (mScrollableView == null) {
            mBitmapManager = BitmapManager.getInstance();
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            mBitmapOption = new BitmapFactory.Options();
            mBitmapOption.inPurgeable = true;
            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so the decoded maps use
            // half the memory.
            mBitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;

            mScrollableView = new ScrollableView(this);
            mScrollableView.setMaxZoom(mMapScale);
            mScrollableView.setFilterBitmap(true);
            mScrollableView.setDither(true);
            mScrollableView.setAntiAlias(true);
            mScrollableView.startWithFitMode(0);
            mScrollableView.setOnTouchListener(mTouchListener);
            mScrollableView.setClickListener(mScrollableViewClick);
            layout_menudrawer_map.addView(mScrollableView);
        }
        mScrollableView.removeAllScaleObject();
        recycleAllBitmap();
        initScrollable(mAdapter_Story.getPage(layout_viewPager.getCurrentItem()));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMenuDrawer_Map.openMenu();
            }
        }, 500);
    }

    // While a finger is down on the map, the drawer is told not to intercept the touch, so panning
    // the map does not drag the drawer. Returning false still lets the map handle the event.
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMenuDrawer_Map.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    mMenuDrawer_Map.requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        }
    };

    private ScrollableView.OnClickObjectListener mScrollableViewClick = new ScrollableView.OnClickObjectListener() {
        @Override
        public void onClick(int id, ScrollInfo info, MotionEvent e) {
            mStampName = info.getStampName();
            if (mStampName == null || id == -1) {
                removeBalloon();
                return;
            }
            mSpotData = mMapsSpotLayer.get(mStampName);
            if (mSpotData != null) {
                removeBalloon();
                onOpenMarkerBallon(id, mSpotData);
            } else if (mStampName.contains(TYPE_BALLOON)) {
                // The balloon name is the prefix plus the code name, so stripping the prefix gives
                // the key under which the spot was stored.
                String key = mStampName.replaceAll(TYPE_BALLOON, "");
                Item_Spot spot = mMapsSpotLayer.get(key);
                if (spot != null) setSpotEvent(spot);
            } else {
                removeBalloon();
            }
        }

        @Override
        public void onClickMulti(ArrayList<DataObjMultiClick> data, MotionEvent e) {
            mItems_DialogSpot.clear();
            for(DataObjMultiClick info : data) {
                mStampName = info.getQinfo().getStampName();

                // ----------------------
                // 스탬프의 이름이 없는 예외처리
                // ----------------------
                if(mStampName == null || info.getQindex() == -1) {
                    continue;
                }

                mSpotData = mMapsSpotLayer.get(mStampName);
                if(mSpotData != null) {
                    mItems_DialogSpot.add(mSpotData);
                }
                if(mStampName.contains(TYPE_BALLOON)) {
                    String key = mStampName.replaceAll(TYPE_BALLOON, "");
                    Item_Spot spot = mMapsSpotLayer.get(key);
                    if(spot != null) {
                        setSpotEvent(spot);
                        return;
                    }
                }
            }

            if(mItems_DialogSpot.isEmpty() == false) {
                removeBalloon();
                createDialogSpot(mItems_DialogSpot, mDialogItemClickListener);
            }
        }
    };

    // The balloon object of a spot lies mItems_Spot.size() indices after the spot object. With 3
    // spots, spot object 2 maps to balloon object 5. The onClick path calls removeBalloon first,
    // so there this always shows a balloon.
    private void onOpenMarkerBallon(int id, Item_Spot spot) {
        if(mBalloonIndex == -1) {
            mBalloonIndex = id;
            mScrollableView.setVisible(mBalloonIndex + mItems_Spot.size(), true);
        } else {
            removeBalloon();
        }
    }

    // Invalidates even when nothing was hidden, so the view redraws after every tap outcome.
    private void removeBalloon() {
        if(mBalloonIndex != -1) {
            mScrollableView.setVisible(mBalloonIndex + mItems_Spot.size(), false);
            mBalloonIndex = -1;
        }
        mScrollableView.invalidate();
    }

    // Inflates the layout with no parent, measures it with UNSPECIFIED specs so it takes its
    // natural size, lays it out at that size, and draws it into an ARGB_8888 bitmap of exactly
    // that size.
    private Bitmap createClusterSpotBitmap(int layoutId) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(layoutId, null);
        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        convertView.layout(0, 0, convertView.getMeasuredWidth(), convertView.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(convertView.getMeasuredWidth(), convertView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        convertView.draw(canvas);
        return returnedBitmap;
    }

    // Same rendering as createClusterSpotBitmap. The title text and the app typeface are applied
    // before measuring, so the balloon's width follows the text.
    private Bitmap createClusterBallonBitmap(int layoutId, String text) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(layoutId, null);
        TextView tv = (TextView) convertView.findViewById(R.id.tv_cmap_balloon);
        tv.setText(text);
        mApp.setTypeFace((ViewGroup) convertView);
        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        convertView.layout(0, 0, convertView.getMeasuredWidth(), convertView.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(convertView.getMeasuredWidth(), convertView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        convertView.draw(canvas);
        return returnedBitmap;
    }

    // Opens the spot's detail screen. CLEAR_TOP with SINGLE_TOP lets an already open detail
    // activity be reused instead of stacked.
    private void setSpotEvent(Item_Spot item) {
        Intent intent = new Intent(this, Activity_Story_Infomation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Item", item);
        startActivity(intent);
    }

    // Starts a new group. Every object added afterwards records its index into this group until
    // the next call.
    public void beginLayerGroup() {
        mLayer = new ArrayList<>();
    }

    // Stores the current group. It must follow beginLayerGroup, or the previous group's list would
    // be added again.
    public void endLayerGroup() {
        mLayerList.add(mLayer);
    }

    // Flags the current group as a spot or balloon group as well. It is called inside a group,
    // before endLayerGroup.
    public void addSpotLayer() {
        mSpotLayerList.add(mLayer);
    }

    // The map object also defines mMapRect in map pixels and is marked as included in the view's
    // bounds. A null bitmap adds nothing and leaves mIndexCnt unchanged.
    public void addMapLayer(final Bitmap mapImage) {
        if(mapImage == null) return;
        mMapRect = new RectF(0, 0, mapImage.getWidth(), mapImage.getHeight());
        mScrollableView.addScaleObject(mapImage);
        mScrollableView.setIncludeBound(mIndexCnt, true);
        mLayer.add(mIndexCnt);
        ++mIndexCnt;
    }

    // Places the image with apply(). Each call adds exactly one object and consumes one index,
    // with the title as its tag and key as its stamp name.
    public void addSpotLayer(String title, String key, Point position, int anchor, Bitmap image, boolean isClickable) {
        if(image == null) return;
        int w = image.getWidth();
        int h = image.getHeight();
        Point p = apply(position, w, h, anchor);

        // 클릭할 수 없는 이미지는 아래쪽 기준점을 이미지 높이의 절반만큼 내림
        if(isClickable == true) {
            mScrollableView.addScaleObject(image, p.x, p.y, false);
        } else {
            // With the bottom anchor, a 400-pixel-high route at y 1000 gets p.y = 600. Adding 200
            // places it at 800, so the image is centred vertically on the point.
            mScrollableView.addScaleObject(image, p.x, p.y + (image.getHeight() / 2), true);
        }
        mScrollableView.setClickable(mIndexCnt, isClickable);

        mScrollableView.setTag(mIndexCnt, title);
        mScrollableView.setStampName(mIndexCnt, key);
        mLayer.add(mIndexCnt);
        ++mIndexCnt;
    }

    // Like a clickable spot, but hidden from the start. onOpenMarkerBallon and removeBalloon
    // switch its visibility by index.
    public void addBallonLayer(String title, String key, Point position, int anchor, Bitmap image) {
        if (image == null) return;
        int w = image.getWidth();
        int h = image.getHeight();
        Point p = apply(position, w, h, anchor);
        mScrollableView.addScaleObject(image, p.x, p.y, false);
        mScrollableView.setClickable(mIndexCnt, true);
        mScrollableView.setTag(mIndexCnt, title);
        mScrollableView.setVisible(mIndexCnt, false);
        mScrollableView.setStampName(mIndexCnt, key);
        mLayer.add(mIndexCnt);
        ++mIndexCnt;
    }

    // Adds the position marker and then the compass marker, each centred on (x, y) and kept
    // centred when the view scales. Their indices are saved for the GPS and compass updates.
    private void addMyPositionLayer(int x, int y) {
        mScrollableView.addScaleObject(mMyPositionImage, x - mMyPositionImage.getWidth() / 2, y - mMyPositionImage.getHeight() / 2, false);
        mScrollableView.setPointToCenter(mIndexCnt, true);
        mScrollableView.setClickable(mIndexCnt, false);
        mLayer.add(mIndexCnt);
        mMyPositionIndex = mIndexCnt;
        ++mIndexCnt;

        mScrollableView.addScaleObject(mMyPositionCompassImage, x - mMyPositionCompassImage.getWidth() / 2, y - mMyPositionCompassImage.getHeight() / 2, false);
        mScrollableView.setPointToCenter(mIndexCnt, true);
        mScrollableView.setClickable(mIndexCnt, false);
        mLayer.add(mIndexCnt);
        mMyPositionCompassIndex = mIndexCnt;
        ++mIndexCnt;
    }

    // Decodes and resizes the resource, then makes a mutable ARGB copy, since only mutable bitmaps
    // can back a Canvas. The text is centred horizontally, with its baseline at half height plus a
    // third of the text size (for a 100-pixel-high bitmap and size 30, the baseline is at 60).
    public Bitmap drawTextToBitmap(int resId, String text, int colorTextColor, int colorTextSize, int offset) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, mBitmapOption);
        bitmap = createResizedBitmap(bitmap);
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorTextColor);
        paint.setTextSize(colorTextSize);
        paint.setTextScaleX(0.98f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, bitmap.getWidth() / 2, bitmap.getHeight() / 2 + colorTextSize / 3, paint);
        return bitmap;
    }

    // Turns an anchor point into the top-left corner of a w by h image. With mAnchor 81, anchor &
    // 6 is 0 (centred) and anchor & 0x60 is 64 (bottom), so centre (100,200) with w 40 and h 60
    // gives (80,140).
    public Point apply(Point center, int w, int h, int anchor) {
        Point result = new Point();
        int anchorW = Math.round(w / 2);
        int anchorH = Math.round(h / 2);
        // 가로 기준: 0 = 중앙, 2 = 왼쪽, 4 = 오른쪽
        switch (anchor & 6) {
            case 4:
                result.x = center.x - w;
                break;
            case 0:
                result.x = center.x - anchorW;
                break;
            case 2:
                result.x = center.x;
                break;
            default:
                result.x = center.x;
        }
        // 세로 기준: 0 = 중앙, 32 = 위쪽, 64 = 아래쪽
        switch (anchor & 0x60) {
            case 64:
                result.y = center.y - h;
                break;
            case 0:
                result.y = center.y - anchorH;
                break;
            case 32:
                result.y = center.y;
                break;
            default:
                result.y = center.y;
        }
        return result;
    }

    // Resets the zoom to 0.0 after 200 ms. It is posted from initScrollable, so it runs once the
    // new objects are in the view.
    private Runnable mZoomRunnable = new Runnable() {
        @Override
        public void run() {
            mScrollableView.setCurrentZoom(0.0f);
            mScrollableView.postInvalidate();
        }
    };

    private void moveToJoomIn() {
        mHandler.postDelayed(mZoomRunnable, 200);
    }

    // Centres the view on INIT_MAP_X and INIT_MAP_Y 300 ms after setup, which is after the zoom
    // reset has run.
    private Runnable mCenterRunnable = new Runnable() {
        @Override
        public void run() {
            mScrollableView.moveToCenter(INIT_MAP_X, INIT_MAP_Y);
            mScrollableView.postInvalidate();
        }
    };

    private void moveToCenter() {
        mHandler.postDelayed(mCenterRunnable, 300);
    }

    // Pager children are found by their position tag. In both branches the current page is hidden;
    // the neighbours are hidden when isAnim is true and shown otherwise.
    private void setViewPgaerBackground(int position, boolean isAnim) {
        if (position > 0) {
            view_cur = layout_viewPager.findViewWithTag(position);
            view_prev = layout_viewPager.findViewWithTag(position - 1);
            view_next = layout_viewPager.findViewWithTag(position + 1);
        }
        if (isAnim) {
            if (view_cur != null) view_cur.setVisibility(View.GONE);
            if (view_prev != null) view_prev.setVisibility(View.GONE);
            if (view_next != null) view_next.setVisibility(View.GONE);
        } else {
            if (view_cur != null) view_cur.setVisibility(View.GONE);
            if (view_prev != null) view_prev.setVisibility(View.VISIBLE);
            if (view_next != null) view_next.setVisibility(View.VISIBLE);
        }
    }

    private void recycleAllBitmap() {
        if (mBitmapManager != null) mBitmapManager.recycleAllBitmap();
    }

    // Constructing it shows the loading dialog. doInBackground runs initStory off the UI thread,
    // and the UI-bound setup steps from onCreate then run on the UI thread before the dialog is
    // dismissed.
    class BackgroundThread extends AsyncTask<Void, Void, Void> {
        public BackgroundThread() {
            if(loadingDialog != null) loadingDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView();
                    initEvent();
                    initSensorManager();
                    initGPS();
                    initBLE();
                    if (isServices) {
                        onStartService();
                        bleStartScan();
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            initStory();
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the settings screen refreshes the lists, so they show the changed
        // settings.
        if (requestCode == INTENT_SETTING_CODE && resultCode == RESULT_OK) {
            if (mAdapter_Story != null) mAdapter_Story.notifyDataSetChanged();
            if (mAdapter_MenuDrawer_Story != null) mAdapter_MenuDrawer_Story.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        if (mApp != null) setViewLanguage(mApp.getLanguage());
        if (mMenuDrawer_Story != null) setViewLanguage(mMenuDrawer_Story);
        if (mMenuDrawer_Map != null) setViewLanguage(mMenuDrawer_Map);
        GpsUtils.loadGps(this);
        if (isServices) onStartService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        GpsUtils.removeGpsListener();
        if (mBeaconScanManager != null) {
            if (mBeaconScanManager.isScanning()) {
                onStopService();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleAllBitmap();
        onStopService();
        bleStopScan();
        if (isGPS_Receiver && mGPS_Receiver != null) {
            unregisterReceiver(mGPS_Receiver);
        }
        if (isBLE_Receiver && mBLE_Receiver != null) {
            unregisterReceiver(mBLE_Receiver);
        }
    }

    // ------------------
    // 스토리설명 : MACRO
    // ------------------
    private static final int INIT_MAP_X = 750;
    private static final int INIT_MAP_Y = 1000;
    // Start coordinate for the position markers, away from any map content, until a real fix
    // arrives.
    private static final int INIT_MY_POSITION = -1000;
    // -------------------
    // 센서 관련 함수 구간
    // -------------------
    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;
    private Sensor mAccSensor;
    private Sensor mMagSensor;
    // The latest reading of each sensor. Both must be non-null before an orientation is computed,
    // and both are cleared afterwards.
    private float[] mAccData = null;
    private float[] mMagData = null;
    private float[] mRotation = new float[9];
    private float[] mRotation_00 = new float[9];
    private float[] mRotation_01 = new float[9];
    private float[] mResultData = new float[3];
    // Smoothed azimuth in radians. mResultValue holds the same value in degrees, in the range 0 to
    // 360, and rotates the compass marker.
    private float mResultCompass;
    private float mResultValue;

    // Safe to call more than once: each part is created only if still null. The listener is
    // registered in onStartService and unregistered in onStopService.
    private void initSensorManager() {
        if (mSensorManager == null) mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mAccSensor == null) mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mMagSensor == null) mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (mSensorEventListener == null) {
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        mAccData = event.values.clone();
                    } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        mMagData = event.values.clone();
                    }
                    if (mAccData != null && mMagData != null) {
                        // getRotationMatrix fails during free fall or magnetic noise. In that case
                        // the readings are dropped and no heading update happens.
                        if (SensorManager.getRotationMatrix(mRotation_00, null, mAccData, mMagData) == true) {
                            // Remapping Y to Z gives the heading of a phone held upright with the
                            // screen facing the user. Index 0 of the orientation is the azimuth,
                            // from -π to π.
                            SensorManager.remapCoordinateSystem(mRotation_00, SensorManager.AXIS_X, SensorManager.AXIS_Z, mRotation_01);
                            SensorManager.getOrientation(mRotation_01, mResultData);
                            mResultCompass = smoothValue(mResultCompass, mResultData[0]);
                            mResultValue = (float) Math.toDegrees(mResultCompass);
                            mResultData[0] = (float) Math.toDegrees(mResultData[0]);
                            // Negative degrees are shifted into 0 to 360. Example: -90 becomes
                            // 270.
                            mResultValue = (mResultValue < 0 ? (mResultValue + 360) : (mResultValue + 0));
                            mResultData[0] = (mResultData[0] < 0 ? (mResultData[0] + 360) : (mResultData[0] + 0));

                            // 8 : 지도 메뉴가 열린 상태
                            if(mMenuDrawer_Map.getDrawerState() == 8 && mMyPositionCompassIndex > -1) {
                                mScrollableView.updateImage(mMyPositionCompassIndex, mResultValue);
                                mScrollableView.postInvalidate();
                            }
                        }
                        // Clearing both readings means each heading needs a fresh reading from
                        // both sensors.
                        mAccData = null;
                        mMagData = null;
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                static final float SMOOTHNESS = 0.83f;
                // Exponential smoothing that keeps 83% of the old value. When the angle jumps
                // across ±π, prev is first moved by 2π so the average does not swing through zero.
                // Example: prev -3.0 and curr 3.0 turn prev into 3.283, giving 0.83*3.283 + 0.17*3
                // ≈ 3.235.
                float smoothValue(float prev, float curr) {
                    // smoothness *old value + (1-smooth)*new value
                    if (prev < -1.5f && curr > 1.5f) {
                        prev += 2 * Math.PI;
                    }
                    if (prev > 1.5f && curr < -1.5f) {
                        prev -= 2 * Math.PI;
                    }
                    return SMOOTHNESS * prev + (1 - SMOOTHNESS) * curr;
                }
            };
        }
    }

    // *******************
    // BLE + GPS 연동처리 //
    // *******************
    private void initGPS() {
        // Listens for location provider changes. mLocationStateChanged starts or stops the
        // service, and the flag lets onDestroy unregister the receiver.
        mGPS_Receiver = new GPS_Receiver();
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(mGPS_Receiver, intentFilter);
        mGPS_Receiver.setOnLocationstateChanged(mLocationStateChanged);
        isGPS_Receiver = true;
    }

    // Sets up the beacon scanner and Bluetooth state receiver only on devices with BLE. Any
    // exception during setup marks BLE unsupported. Then at most one prompt is shown: GPS off and
    // not suppressed gives the GPS prompt; otherwise Bluetooth off and not suppressed gives the
    // Bluetooth prompt.
    private void initBLE() {
        PackageManager packageManager = getPackageManager();
        isBleSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (isBleSupported) {
            try {
                mBeaconScanManager = new BeaconScanManager(getApplicationContext(), mListenerBeaconScan);
                mBeaconScanManager.setRSSILevel(nRSSI);
                mBeaconScanManager.setSearchTime(nSearchTime);
                mBeaconScanManager.setCheckTime(nCheckTime);
                mBLE_Receiver = new BLE_Receiver();
                IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(mBLE_Receiver, intentFilter);
                mBLE_Receiver.setOnBluetoothStateChanged(mBluetoothStateChanged);
                isBLE_Receiver = true;
            } catch (IllegalStateException e) {
                isBleSupported = false;
            } catch (Exception e) {
                isBleSupported = false;
            }
        } else {
            isBleSupported = false;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The Bluetooth prompt is shown here only when the GPS prompt is suppressed, because
            // mGPSClickListener shows it itself after the GPS prompt closes.
            if (!isGPS) {
                createDialogGPS(mGPSClickListener);
            } else {
                if (!isBluetooth) createDialogBluetooth(mBluetoothClickListener);
            }
        } else {
            if (isBleSupported) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF
                        || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    if (!isBluetooth) createDialogBluetooth(mBluetoothClickListener);
                }
            }
        }
    }

    private View.OnClickListener mGPSClickListener = new View.OnClickListener() {
        // The checkbox must be read before dialogDismiss. Ticking it stores "GPS" as true so the
        // prompt is not shown again. "Yes" opens the system location settings, and after either
        // choice the Bluetooth prompt follows if Bluetooth is off and not suppressed.
        @Override
        public void onClick(View v) {
            CheckBox checkbox = (CheckBox) getDialog().findViewById(R.id.cb_dialog_gps);
            if (checkbox.isChecked()) {
                isGPS = true;
                mDBHelper_Config.openWrite();
                mDBHelper_Config.setConfig("GPS", Boolean.toString(true));
                mDBHelper_Config.closeWrite();
            }
            dialogDismiss();
            if (v.getId() == R.id.btn_dialog_yes) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF
                    || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                if (!isBluetooth) createDialogBluetooth(mBluetoothClickListener);
            }
        }
    };

    private View.OnClickListener mBluetoothClickListener = new View.OnClickListener() {
        // Ticking the checkbox suppresses later Bluetooth prompts. "Yes" enables the adapter
        // directly when it is off or turning off.
        @Override
        public void onClick(View v) {
            CheckBox checkbox = (CheckBox) getDialog().findViewById(R.id.cb_dialog_bluetooth);
            if (checkbox.isChecked()) {
                isBluetooth = true;
                mDBHelper_Config.openWrite();
                mDBHelper_Config.setConfig("Bluetooth", Boolean.toString(true));
                mDBHelper_Config.closeWrite();
            }
            dialogDismiss();
            if (v.getId() == R.id.btn_dialog_yes) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF
                        || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    mBluetoothAdapter.enable();
                }
            }
        }
    };

    // ***********************
    // GPS연동처리 //
    // ***********************
    private GPS_Receiver.LocationstateChanged mLocationStateChanged = new GPS_Receiver.LocationstateChanged() {
        @Override
        public void stateOn() {
            if (isServices) {
                onStartService();
                if (isPause) {
                    if (mBeaconScanManager != null) {
                        if (mBeaconScanManager.isScanning()) {
                            onStopService();
                        }
                    }
                }
            }
        }

        @Override
        public void stateOff() {
            if (isServices) {
                onStopService();
            }
        }
    };

    // Entry point for switching the notification setting at run time. Both sources are started or
    // stopped together.
    public void setServices(boolean isServices) {
        this.isServices = isServices;
        if (this.isServices) {
            onStartService();
            bleStartScan();
        } else {
            onStopService();
            bleStopScan();
        }
    }

    // Does nothing while the service is already started or the GPS provider is off. Binding with
    // BIND_AUTO_CREATE creates the service if needed, and the result arrives later in mConnection.
    public void onStartService() {
        if (isStartServices) return;
        LocationManager locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;
        mGpsMessageValue.setKeyBleMac("MAC_ADDRESS");
        bindService(new Intent(getApplicationContext(), TalveTixLocationService.class),
                mConnection, Context.BIND_AUTO_CREATE);
        if(mSensorManager != null) {
            mSensorManager.registerListener(mSensorEventListener, mAccSensor, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(mSensorEventListener, mMagSensor, SensorManager.SENSOR_DELAY_UI);
        }
        isStartServices = true;

    }

    public void onStopService() {
        // Mirror of onStartService, and a no-op unless it is started. The service callback is
        // unregistered before unbinding so no messages arrive afterwards.
        if (!isStartServices) return;
        if(mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        if (mLocationService != null) {
            try {
                mLocationService.unregisterCallback();
            } catch (RemoteException e) {
                System.out.print("RemoteException");
            }
        }
        unbindService(mConnection);
        isStartServices = false;
    }

    // -------------------------------------------
    // 블루투스(비콘 BLE) 연동처리 //
    // -------------------------------------------
    private BeaconScanManager mBeaconScanManager = null;
    private boolean isBleProximityAlert = false;
    private boolean isBleSupported = false;
    private boolean isBleAllowedByUser = true;
    // Scanner tuning passed to BeaconScanManager in initBLE: the RSSI level, the search time and
    // the check time.
    private static final int nRSSI = -83;
    private static final int nSearchTime = 1000;
    private static final int nCheckTime = 2;

    private BLE_Receiver.BluetoothStateChanged mBluetoothStateChanged = new BLE_Receiver.BluetoothStateChanged() {
        @Override
        public void stateOn() {
            if (isServices) {
                bleStartScan();
                if (isPause && isStartServices) {
                    onStopService();
                }
            }
        }

        @Override
        public void stateOff() {
            if (isServices) {
                bleStopScan();
                onStartService();
            }
        }
    };

    // Stops any running scan first, so calling this always restarts scanning from a stopped state.
    public void bleStartScan() {
        bleStopScan();
        if (mBeaconScanManager != null) {
            if (!mBeaconScanManager.isScanning()) {
                mBeaconScanManager.start();
            }
        }
    }

    public void bleStopScan() {
        if (mBeaconScanManager != null) {
            if (mBeaconScanManager.isScanning()) {
                mBeaconScanManager.stop();
            }
        }
    }

    private ListenerBeaconScan mListenerBeaconScan = new ListenerBeaconScan() {
        // Turns one scan batch into arrival events. Batches are ignored when empty, when no BLE
        // keys exist, or while a dialog is shown. Each beacon with the app's UUID is matched to
        // every spot keyed under its MAC, and spots are de-duplicated by code name. It always
        // returns false.
        @Override
        public boolean onBeaconScanned(ArrayList<ContentValues> list) {
            if (list == null || list.isEmpty()) {
                isBleProximityAlert = false;
                return false;
            }

            if (mApp == null || mHashMap_BleLayer.isEmpty()) {
                isBleProximityAlert = false;
                return false;
            }

            if (isDialogShowing()) {
                return false;
            }

            ArrayList<Item_Spot> items_BleSpot = new ArrayList<>();
            ArrayList<ContentValues> items_BleItem = new ArrayList<>();
            ArrayList<String> items_BleCode = new ArrayList<>();
            for (ContentValues contentValues : list) {
                String name = contentValues.getAsString("NAME");
                String uuid = contentValues.getAsString("UUID");
                Log.e("YJ", "beaconUuid : " + uuid);
                if (uuid == null) uuid = "UnKnown";
                String battery = "UnKnown";
                Integer battery_data = contentValues.getAsInteger("SERVICE_DATA_BATTERY");
                if (battery_data != null) battery = Integer.toString(battery_data);
                Log.e("YJ", "비콘 배터리 : " + battery);
                int rssi_level = 0;
                Integer rssiAt1 = contentValues.getAsInteger("RSSIAt1M");
                if (rssiAt1 != null) rssi_level = rssiAt1;
                String rssiAt1_str = "UnKnown";
                if (rssiAt1 != null) rssiAt1_str = Integer.toString(rssi_level);
                int rssi_power = 0;
                Integer rssiPower = contentValues.getAsInteger("RSSI_POWER");
                if (rssiPower != null) rssi_power = rssiPower;
                String rssiPower_str = "UnKnown";
                if (rssiPower != null) rssiPower_str = Integer.toString(rssi_power);

                String mac = contentValues.getAsString("MAC_ADDRESS");
                String major = contentValues.getAsString("MAJOR");
                String minor = contentValues.getAsString("MINOR");
                // Scanned MACs are upper-cased with colons removed, so "aa:11" becomes "AA11", the
                // same form as the keys built in addEventSpot.
                mac = mac.toUpperCase(Locale.getDefault()).replace(":", "");
                // 일부 비콘의 Mac Address를 다른 비콘의 것으로 대체
                if(mac.equals("0007790A75A2") == true) {
                    mac = "0007790AA828";
                } else if(mac.equals("00077909FEA6") == true) {
                    mac = "0007790AA832";
                } else if(mac.equals("0007790A75A2") == true) {
                    mac = "0007790AA828";
                }
                if (mac != null) {
                    // Beacons whose UUID differs from the app's configured UUID are ignored. A
                    // missing UUID was replaced by "UnKnown" above, so it never matches.
                    if (uuid.equalsIgnoreCase(mApp.getBeaconUUID())) {
                        if (mStatisticBeaonManager != null) {
                            mStatisticBeaonManager.processBeaconData(uuid, mac, major, minor, battery);
                        }
                        // Probes MAC_00, MAC_01 … and stops at the first missing key. For a MAC
                        // shared by two spots, both spots come back from one beacon.
                        int sub = 0;
                        while (true) {
                            String key = String.format("%s_%02d", mac, sub);
                            Item_Spot item = mHashMap_BleLayer.get(key);
                            if (item == null) break;
                            boolean _isExist = false;
                            for (String code : items_BleCode) {
                                if (code.equals(item.getCodeName())) {
                                    _isExist = true;
                                }
                            }
                            if (!_isExist) {
                                items_BleSpot.add(item);
                                items_BleItem.add(contentValues);
                                items_BleCode.add(item.getCodeName());
                            }
                            sub += 1;
                        }
                    }
                }
            }
            int size = items_BleSpot.size();
            // ---------------------------
            // 비콘이 제대로 스캔되었다면...
            // ---------------------------
            if (size > 0) {
                isBleProximityAlert = true;
                if (size > 0) {
                    ArrayList<Item_Spot> items_ArriveEvent = new ArrayList<>();
                    for (Item_Spot item : items_BleSpot) {
                        if (item == null) continue;
                        if (item.isArrived() == false) {
                            items_ArriveEvent.add(item);
                        }
                    }
                    if (items_ArriveEvent.size() == 0) {
                        return false;
                    }
                    arriveEvent(true, items_ArriveEvent);
                }
            } else {
                isBleProximityAlert = false;
            }
            return false;
        }

        @Override
        public void onBeaconScanError(Exception e) {
            bleStopScan();
            isBleProximityAlert = false;
            bleStartScan();
        }
    };

    // -------------------------------
    // GPS 스탬프 도착처리 //
    // -------------------------------
    private static final int MSG_GPS_PROXIMITY_NONE = 995;
    private static final int MSG_GPS_PROXIMITY_IN = 1000;
    private static final int MSG_GPS_PROXIMITY_MULTI = 1005;
    private static final int MSG_GPS_CHANGED_POSITION = 1010;

    private boolean isGPS_Receiver = false;
    private boolean isBLE_Receiver = false;
    private ITalveTixLocationService mLocationService = null;
    private GpsMessageValue mGpsMessageValue = GpsMessageValue.getInstance();

    protected ServiceConnection mConnection = new ServiceConnection() {
        // When the connection drops, the callback is unregistered. The reference is cleared only
        // when that call fails.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mLocationService == null) return;
            try {
                mLocationService.unregisterCallback();
            } catch (RemoteException e) {
                mLocationService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLocationService = ITalveTixLocationService.Stub.asInterface(service);
            if (mLocationService == null) return;
            try {
                mLocationService.registerCallback(mCallback);
            } catch (RemoteException e) {
                System.out.print("RemoteException");
            }
            mLocationHandler.post(mLocationRunnable);
        }
    };

    // The service calls these methods. Each stores its data in the shared GpsMessageValue and
    // posts a message, so the real handling happens on the main thread in mLocationHandlerMessage.
    private IGpsCallback mCallback = new IGpsCallback.Stub() {
        @Override
        public void proximityAlertIn(int index, String stampName) throws RemoteException {
            Message msg = mLocationHandler.obtainMessage();
            msg.what = MSG_GPS_PROXIMITY_IN;
            msg.obj = stampName;
            mGpsMessageValue.setIndex(index);
            mGpsMessageValue.setStampName(stampName);
            mLocationHandler.sendMessage(msg);
        }

        @Override
        public void positionChanged(double latitude, double longitude) throws RemoteException {
            Message msg = mLocationHandler.obtainMessage();
            msg.what = MSG_GPS_CHANGED_POSITION;
            mGpsMessageValue.setLocationData(latitude, longitude);
            mLocationHandler.sendMessage(msg);
        }

        @Override
        public void proximityAlertNone() throws RemoteException {
            Message msg = mLocationHandler.obtainMessage();
            msg.what = MSG_GPS_PROXIMITY_NONE;
            mGpsMessageValue.setIndex(-1);
            mGpsMessageValue.setStampName(null);
            mLocationHandler.sendMessage(msg);
        }

        // ----------------------------------------------
        // 도착상태별 복수개 스탬프 알림을 알려줌
        // ----------------------------------------------
        @Override
        public void proximityAlertInMulti(List list) throws RemoteException {
            Message msg = mLocationHandler.obtainMessage();
            msg.what = MSG_GPS_PROXIMITY_MULTI;
            mGpsMessageValue.setIndex(-1);
            ArrayList<GpsPair> arr = (ArrayList<GpsPair>) list;
            mGpsMessageValue.setListGpsPair(arr);
            mLocationHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                mLocationHandlerMessage(msg);
            } catch (NullPointerException e) {
                Log.e("YJ", " Menu Drawer~ null");
                e.getLocalizedMessage();
            }
        }
    };

    // Sends every spot that has coordinates to the service as GpsPairs, numbered 0, 1, 2 … in
    // mHashMap_SpotLayer order, with its latitude, longitude and range.
    private Runnable mLocationRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<GpsPair> items_GpsPair = new ArrayList<>();
            if(mHashMap_SpotLayer != null && !mHashMap_SpotLayer.isEmpty()) {
                Item_Spot item = null;
                int index = 0;
                for (String key : mHashMap_SpotLayer.keySet()) {
                    item = mHashMap_SpotLayer.get(key);
                    if(item == null) continue;
                    // --------------------------------------------
                    // 좌표의 정보가 저장되어 있기 때문에 items_GpsPair 생성
                    // --------------------------------------------
                    items_GpsPair.add(new GpsPair(
                            index, item.getCodeName(), item.getLatitude(), item.getLongitude(), item.getRange()));
                    ++index;
                }
            }
            if (mLocationService != null) {
                try {
                    mLocationService.registGpsList(getPackageName(), items_GpsPair);
                } catch (RemoteException e) {
                    System.out.print("RemoteException");
                }
            }
        }
    };

    // ----------------------------------------------
    // 도착상태별 복수개 스탬프 알림을 알려줌
    // ----------------------------------------------
    private void mLocationHandlerMessage(Message msg) {
        // ----------------------
        // 다이얼로그가 출현중일때
        // ----------------------
        if (isDialogShowing()) {
            return;
        }

        // While a beacon scan is running, GPS arrival messages are ignored so BLE alone decides
        // arrivals. Position messages are always processed.
        ArrayList<GpsPair> items_GpsPair = new ArrayList<>();
        ArrayList<Item_Spot> items_ArriveEvent = new ArrayList<>();

        double latitude, longitude;
        switch (msg.what) {
            // A single geofence hit becomes an arrival unless the spot is unknown or already
            // arrived.
            case MSG_GPS_PROXIMITY_IN:
                if (mBeaconScanManager != null) {
                    if (mBeaconScanManager.isScanning()) {
                        return;
                    }
                }
                items_ArriveEvent.clear();
                String stampName = (String) msg.obj;
                Item_Spot item = mHashMap_SpotLayer.get(stampName);
                if (item == null) return;
                if (item.isArrived()) return;
                items_ArriveEvent.add(item);
                arriveEvent(false, items_ArriveEvent);
                break;
            case MSG_GPS_CHANGED_POSITION :
                latitude = mGpsMessageValue.getLatitude();
                longitude = mGpsMessageValue.getLongitude();

                // The markers move only while the map drawer is open and they exist. The position
                // is converted with the layer that the pager is currently showing.
                if(mMenuDrawer_Map.getDrawerState() == 8 && mMyPositionIndex > -1 && mMyPositionCompassIndex > -1) {
                    mMyPos = mItem.getItems_Layer().get(mAdapter_Story.getPage(layout_viewPager.getCurrentItem())).computePositionBasedArea(latitude, longitude);
                    mScrollableView.updatePosition(mMyPositionIndex, mMyPos[0] - mMyPositionImage.getWidth() / 2, mMyPos[1] - mMyPositionImage.getHeight() / 2);
                    mScrollableView.updatePosition(mMyPositionCompassIndex, mMyPos[0] - mMyPositionCompassImage.getWidth() / 2, mMyPos[1] - mMyPositionCompassImage.getHeight() / 2);
                    mScrollableView.invalidate();
                    // The my-position button is shown only while the fix lies inside the map
                    // bitmap's bounds, and its visibility changes only on a crossing.
                    if (mMapRect.contains(mMyPos[0], mMyPos[1]) && btn_map_myposition.getVisibility() != View.VISIBLE) {
                        btn_map_myposition.setVisibility(View.VISIBLE);
                    } else if (!mMapRect.contains(mMyPos[0], mMyPos[1]) && btn_map_myposition.getVisibility() == View.VISIBLE) {
                        btn_map_myposition.setVisibility(View.GONE);
                    }
                }
                boolean isOver;
                // Re-arms arrived spots once the user is more than range + 500 away, in the units
                // of GpsUtils.getDistance. Example: range 50 and distance 600 give 600 > 550, so
                // the spot can be stamped again.
                for (String key : mHashMap_SpotLayer.keySet()) {
                    if(mHashMap_SpotLayer.get(key) == null) continue;
                    Item_Spot spot = mHashMap_SpotLayer.get(key);
                    if(spot.isArrived()) {
                        isOver = (spot.getRange() + 500) <
                                GpsUtils.getDistance(spot.getLatitude(), spot.getLongitude(), latitude, longitude) ? true : false;
                        if(isOver) {
                            spot.setArrived(false);
                        }
                    }
                }
                break;
            case MSG_GPS_PROXIMITY_NONE:
                if (mBeaconScanManager != null) {
                    if (mBeaconScanManager.isScanning()) {
                        return;
                    }
                }
                items_ArriveEvent.clear();
                return;
            case MSG_GPS_PROXIMITY_MULTI:
                // ---------------------
                // 비콘 스캔이 진행 중일 때
                // ---------------------
                if (mBeaconScanManager != null) {
                    if (mBeaconScanManager.isScanning()) {
                        return;
                    }
                }
                items_GpsPair = mGpsMessageValue.getListGpsPair();
                if (items_GpsPair == null) return;
                if (items_GpsPair.isEmpty() == true) return;
                // When the new multi list matches the saved copy, the same set of spots was
                // already handled and the message is dropped. Otherwise the list is copied into
                // the saved copy first.
                if (mGpsMessageValue.getListTempGpsPair() != null &&
                        mGpsMessageValue.arrayEquals() == true) {
                    return;
                }
                mGpsMessageValue.arrayMultiToTemp();
                ArrayList<GpsPair> items_GpsPair_temp = new ArrayList<>();
                items_GpsPair_temp.clear();
                items_ArriveEvent.clear();
                // Keeps only known spots that are not yet arrived. An empty result raises no
                // event.
                for (GpsPair gpspair_temp : mGpsMessageValue.getListTempGpsPair()) {
                    stampName = gpspair_temp.getStampName();
                    item = mHashMap_SpotLayer.get(stampName);
                    if (item == null) continue;
                    if (item.isArrived()) continue;
                    items_GpsPair_temp.add(gpspair_temp);
                }
                if (items_GpsPair_temp.size() < 1) return;
                if (items_GpsPair_temp.size() > 0) {
                    for (GpsPair gpsPair_temp : items_GpsPair_temp) {
                        stampName = gpsPair_temp.getStampName();
                        items_ArriveEvent.add(mHashMap_SpotLayer.get(stampName));
                    }
                    arriveEvent(false, items_ArriveEvent);
                }
                break;
        }
    }

    // Marks each spot arrived and stores a stamp with the current time in milliseconds, written as
    // a double's text. It returns early when isNotifyActivity() is true and isStoryActivity() is
    // false. The event then shows as a toast here, or opens Activity_NotificationArrive with the
    // list and the isBLE flag.
    private void arriveEvent(boolean isBle, ArrayList<Item_Spot> items_ArriveEvent) {
        if(items_ArriveEvent == null || items_ArriveEvent.size() == 0) {
            return;
        }
        if(isNotifyActivity() && isStoryActivity() == false) {
            return;
        }
        mDBHelper_Stamp.openWrite();
        for (Item_Spot item_spot : items_ArriveEvent) {
            item_spot.setArrived(true);
            mDBHelper_Stamp.setStamp(item_spot.getCodeName(), Double.toString(System.currentTimeMillis()));
        }
        mDBHelper_Stamp.closeWrite();
        if(isStoryActivity() == true) {
            createToastArrive(items_ArriveEvent);
            mApp.setItems_Arrive(items_ArriveEvent);
        } else {
            dialogDismiss();
            Intent intent = new Intent(this, Activity_NotificationArrive.class);
            intent.putExtra("isBLE", isBle);
            intent.putParcelableArrayListExtra("Items", items_ArriveEvent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    // Shows the arrival count in a full-screen toast, then vibrates for 500 ms and plays the
    // default notification sound when one is set.
    private void createToastArrive(ArrayList<Item_Spot> items_arrived) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.layout_toast_arrive, (ViewGroup) findViewById(R.id.layout_toast));
        TextView textView_toast = (TextView) layout.findViewById(R.id.tv_toast_title);

        String arrive_0 = getString(R.string.str_story_arrive_front);
        String arrive_call = Integer.toString(items_arrived.size());
        String arrive_1 = getString(R.string.str_story_arrive_rear);
        String info = arrive_0 + arrive_call + arrive_1;
        SpannableStringBuilder builder = new SpannableStringBuilder(info);

        // The span colours only the count. With 2 arrivals it covers one character, right after
        // the front text.
        int start0 = arrive_0.length();
        int end0 = arrive_0.length() + arrive_call.length();
        ForegroundColorSpan span0 = new ForegroundColorSpan(Color.rgb(255, 114, 0));
        builder.setSpan(span0, start0, end0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_toast.setText(builder);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification != null) {
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }
    }

    private void clearArrivedEvent(ArrayList<Item_Spot> items_ArriveEvent) {
        for (String code : mHashMap_SpotLayer.keySet()) {
            Item_Spot item_GPS = mHashMap_SpotLayer.get(code);
            if (item_GPS == null) continue;
            for (Item_Spot item_BLE : items_ArriveEvent) {
                if (item_GPS.getCodeName().equals(item_BLE.getCodeName()) == false) {
                    if (item_GPS.isArrived() == true) {
                        item_GPS.setArrived(false);
                    }
                }
            }
        }
        for (String code : mHashMap_BleLayer.keySet()) {
            Item_Spot item_GPS = mHashMap_BleLayer.get(code);
            if (item_GPS == null) continue;
            for (Item_Spot item_BLE : items_ArriveEvent) {
                if (item_GPS.getCodeName().equals(item_BLE.getCodeName()) == false) {
                    if (item_GPS.isArrived() == true) {
                        item_GPS.setArrived(false);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back first closes a drawer that is open (8) or opening (4), story drawer before map
        // drawer. Only when neither is open does it finish the activity.
        if (mMenuDrawer_Story != null) {
            int state = mMenuDrawer_Story.getDrawerState();
            // 8 : 열림, 4 : 열리는 중
            if (state == 8 || state == 4) {
                menuDrawerStoryClose();
                return;
            }
        }
        if (mMenuDrawer_Map != null) {
            int state = mMenuDrawer_Map.getDrawerState();
            if (state == 8 || state == 4) {
                menuDrawerMapClose();
                return;
            }
        }
        finish();
        mFinishHandler.sendEmptyMessageDelayed(APP_FINISH, DELAY_TIME);
    }

    @SuppressLint("HandlerLeak")
    private Handler mFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == APP_FINISH) mFinishFlag = false;
        }
    };
    // -------------------------------------------------------------------------

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_menu:
                    createDialogMenu(mDialogClickListener);
                    break;
                case R.id.btn_story:
                    menuDrawerStoryOpen();
                    break;
                case R.id.btn_story_close:
                    menuDrawerStoryClose();
                    break;
                case R.id.btn_map_close:
                    menuDrawerMapClose();
                    break;
                case R.id.btn_story_distance:
                    // Distance and name sorting work like radio buttons. A tap on the one already
                    // selected is ignored. A change switches the adapter's sort and clears the
                    // checked items.
                    if (btn_story_distance.isSelected()) {
                        return;
                    }
                    mAdapter_MenuDrawer_Story.setSortDistance(true);
                    mAdapter_MenuDrawer_Story.clearCheckedItems();
                    btn_story_distance.setSelected(true);
                    btn_story_abc.setSelected(false);
                    break;
                case R.id.btn_story_abc:
                    if (btn_story_abc.isSelected()) {
                        return;
                    }
                    mAdapter_MenuDrawer_Story.setSortDistance(false);
                    mAdapter_MenuDrawer_Story.clearCheckedItems();
                    btn_story_distance.setSelected(false);
                    btn_story_abc.setSelected(true);
                    break;
                case R.id.btn_story_sort:
                    // The button's own text records the mode: showing the "select" text means a
                    // tap switches to check mode and shows "all", and the reverse.
                    if (btn_story_sort.getText().toString().equals(
                            getString(R.string.str_story_select))) {
                        btn_story_sort.setText(getString(R.string.str_story_all));
                        mAdapter_MenuDrawer_Story.setSortCheck(true);
                    } else {
                        btn_story_sort.setText(getString(R.string.str_story_select));
                        mAdapter_MenuDrawer_Story.setSortCheck(false);
                    }
                    break;
                case R.id.btn_map_myposition:
                    // Centres the map on the last fix only when a fix exists and lies on the map.
                    // A tap with no fix yet does nothing.
                    if(mScrollableView != null && mMyPos != null && mMapRect != null) {
                        if(mMapRect.contains(mMyPos[0], mMyPos[1]) == true) {
                            mScrollableView.moveToCenter(mMyPos[0], mMyPos[1]);
                            mScrollableView.moveToCenter(mMyPos[0], mMyPos[1]);
                            mScrollableView.postInvalidateDelayed(200);
                        }
                    }
                    break;
            }
        }
    };

    private View.OnClickListener mDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the menu dialog, then opens the chosen screen. Settings is started for a
            // result so the lists can refresh when it returns OK.
            dialogDismiss();
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_dialog_menu_tour:
                    intent = new Intent(Activity_Story.this, Activity_Tour.class);
                    break;
                case R.id.btn_dialog_menu_culture:
                    intent = new Intent(Activity_Story.this, Activity_Culture.class);
                    break;
                case R.id.btn_dialog_menu_nearby:
                    intent = new Intent(Activity_Story.this, Activity_NearBy.class);
                    break;
                case R.id.btn_dialog_menu_mymenu:
                    intent = new Intent(Activity_Story.this, Activity_MyMenu.class);
                    break;
                case R.id.btn_dialog_menu_setting:
                    intent = new Intent(Activity_Story.this, Activity_Setting.class);
                    break;
            }
            if (intent != null) {
                if (v.getId() == R.id.btn_dialog_menu_setting) {
                    startActivityForResult(intent, INTENT_SETTING_CODE);
                } else {
                    startActivity(intent);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener mDialogItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the list built by onClickMulti, so that list must stay
            // unchanged while the dialog is open.
            dialogDismiss();
            Item_Spot item = mItems_DialogSpot.get(position);
            setSpotEvent(item);
        }
    };

    private View.OnClickListener mIndicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves the pager by the difference between the tapped index and the current index
            // modulo the number of indicators. Example: 5 indicators, current item 1002, tap on 1
            // gives direct = 1 - 2 = -1 and item 1001.
            String tag = v.getTag().toString();
            for (int i = 0; i < layout_indicator.getChildCount(); i++) {
                if (layout_indicator.getChildAt(i).getTag().toString().equals(tag)) {
                    int currentItem = layout_viewPager.getCurrentItem();
                    int direct = i - (currentItem % layout_indicator.getChildCount());
                    int setItem = currentItem + direct;
                    layout_indicator.getChildAt(i).setSelected(true);
                    layout_viewPager.setCurrentItem(setItem, true);
                } else {
                    layout_indicator.getChildAt(i).setSelected(false);
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Maps the pager position to a layer index and highlights the matching indicator, then
            // centres it in the strip.
            int page = mAdapter_Story.getPage(position);
            for (int i = 0; i < layout_indicator.getChildCount(); i++) {
                if (i == page) {
                    layout_indicator.getChildAt(i).setSelected(true);
                } else {
                    layout_indicator.getChildAt(i).setSelected(false);
                }
            }
            setIndicatorCenter(page);

            // When the page reports a measured height, the pager is resized to that height plus
            // 30dp. It then scrolls back toward the top if the user had scrolled far down.
            int scrollViewMinHeight = mAdapter_Story.getViewHight(mAdapter_Story.getPage(position));
            if (scrollViewMinHeight > 0) {
                layout_viewPager.setHeight(scrollViewMinHeight
                        + getResources().getDimensionPixelSize(R.dimen._30dp));
            }
            scrollToStart();
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items come from the drawer adapter, so the position follows its current sorting and
            // filtering.
            Item_Spot item = (Item_Spot) lv_menudrawer_story.getAdapter().getItem(position);
            Intent intent = new Intent(Activity_Story.this, Activity_Story_Infomation.class);
            intent.putExtra("Item", item);
            startActivity(intent);
        }
    };

    private MenuDrawer.OnDrawerStateChangeListener mMenuDrawerStateChangeListener = new MenuDrawer.OnDrawerStateChangeListener() {
        @Override
        public void onDrawerStateChange(int oldState, int newState) {
            // 8 : 메뉴가 열린 상태
            if (newState == 8) {
                if (btn_story_distance.isSelected())
                    mAdapter_MenuDrawer_Story.setSortDistance(true);
            }
        }

        @Override
        public void onDrawerSlide(float openRatio, int offsetPixels) {
        }
    };

    private MenuDrawer.OnDrawerStateChangeListener mMapDrawerStateChangeListener = new MenuDrawer.OnDrawerStateChangeListener() {
        @Override
        public void onDrawerStateChange(int oldState, int newState) {
        }

        @Override
        public void onDrawerSlide(float openRatio, int offsetPixels) {
        }
    };

    private OnTaskCompletedListener mTaskCompletedListener = new OnTaskCompletedListener() {
        @Override
        public void onTaskCompleted(String url) {
            super.onTaskCompleted(url);
        }

        @Override
        public void onTaskFailed(String url) {
            super.onTaskFailed(url);
        }

        @Override
        public void onTaskSucceeded(final String result) {
            super.onTaskSucceeded(result);
            if (result != null && result.toLowerCase().startsWith("http")) {
                View.OnClickListener positiveButtonnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String url = result;
                        dialogDismiss();
                        if (v.getId() == R.id.btn_dialog_yes) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                };
                createDialogPopup(positiveButtonnClickListener);
            }
        }
    };
}
