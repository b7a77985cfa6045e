/*
 * Shows a dialog, even over the lock screen, that lists the spots passed in under "Items" and
 * opens an information screen for whichever spot is tapped. Each opened spot is removed from the
 * shared list, and setHeight then resizes the list to at most three rows, updates the count in the
 * title and refreshes the adapter. On each resume, spots queued in the application object are
 * merged in by code name and the queue is cleared. The activity finishes on create or resume when
 * no spots remain, and it keeps the app-wide notify flag set until it is destroyed.
 */
package com.talvetix.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetix.AppDirector;
import com.talvetix.story.adapter.listview.Adapter_Arrive;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.utils.gps.GpsUtils;
import com.talvetix.utils.screen.ScreenWakeLock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Activity_NotificationArrive extends Activity_Base
{
    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate.
     */
    public static final int	VIBRATOR_TIME = 500;


    private boolean mIsBLE = false;
    private boolean mIsVibe = true;
    /**
     * Read from the launching intent; when true, setSpotEvent forwards the flag and pauses beacon
     * scanning before opening a spot.
     */
    private boolean mIsDeveloperViewlab = false;

    private LinearLayout layout_dialog;
    private RelativeLayout layout_listview_item;
    private ListView lv_dialog_arrive;
    private Button btn_dialog_close;
    private TextView tv_dialog_title;
    /**
     * Backs the adapter by reference, so removing or merging entries here and then calling
     * setHeight is enough to redraw the list.
     */
    private ArrayList<Item_Spot> mItems;

    private Adapter_Arrive mAdapter_Arrive;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The handler posted in initView releases this lock after 5000 ms.
        ScreenWakeLock.acquireWakeLock(this);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // These flags let the dialog appear above the keyguard and wake the screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setBarColor(0, 0, 0, false);

        initView();
        initEvent();
    }

    @Override
    protected int setContentView()
    {
        return R.layout.layout_dialog_arrive;
    }

    @Override
    protected int setBottomView()
    {
        return 0;
    }

    protected void initView()
    {
        // Stays set until onDestroy clears it.
        mApp.setNotifyActivity(true);
        layout_base.setBackgroundColor(Color.TRANSPARENT);

        Intent intent = getIntent();
        mIsBLE = intent.getBooleanExtra("isBLE", false);
        mIsVibe = intent.getBooleanExtra("isVibe", true);
        mIsDeveloperViewlab = intent.getBooleanExtra("isDeveloperViewlab", false);

        // Null when the extra is missing; the empty-list fallback below keeps the later size
        // checks and the adapter from failing.
        mItems = intent.getParcelableArrayListExtra("Items");

        if (mItems == null)
            mItems = new ArrayList<Item_Spot>();

        // finish() does not return early, so the views and listeners below are still set up for an
        // empty list.
        if (mItems.size() == 0)
            finish();

        layout_dialog = (LinearLayout) findViewById(R.id.layout_dialog);
        layout_listview_item = (RelativeLayout) findViewById(R.id.layout_listview_item);
        mAdapter_Arrive = new Adapter_Arrive(this, mItems);
        lv_dialog_arrive = (ListView) findViewById(R.id.lv_dialog_arrive);
        lv_dialog_arrive.setAdapter(mAdapter_Arrive);
        btn_dialog_close = (Button) findViewById(R.id.btn_dialog_close);
        tv_dialog_title = (TextView)findViewById(R.id.tv_dialog_title);

        setHeight();

        // 진동 지금은 꺼놓은 것임
        mIsVibe = false;

        if (mIsVibe)
            actionVibration();

        // The lock is released after five seconds whether or not the dialog is still open.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ScreenWakeLock.releaseWakeLock();
            }
        }, 5000);
    }

    private void initEvent()
    {
        btn_dialog_close.setOnClickListener(mClickListener);
        tv_dialog_title.setOnClickListener(mClickListener);
        lv_dialog_arrive.setOnItemClickListener(mItemClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            int id = view.getId();

            switch (id)
            {
                case R.id.btn_dialog_close:
                    finish();
                    break;
                // A tap on the title acts like a tap on the first row.
                case R.id.tv_dialog_title:
                    // 현재 positon이 0이라고 치고,
                    if (mItems.size() > 0)
                    {
                        setSpotEvent(mItems.get(0));

                        // Only the dialog is hidden after the last spot is opened; the activity
                        // stays open.
                        if (mItems.size() == 1)
                            layout_dialog.setVisibility(View.GONE);

                        // Removal has to follow setSpotEvent, because the spot is read by index
                        // before it is removed.
                        mItems.remove(0);
                        setHeight();
                    }

                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // The position indexes mItems directly because the adapter was built on this same
            // list.
            setSpotEvent(mItems.get(position));

            if (mItems.size() == 1)
                layout_dialog.setVisibility(View.GONE);

            mItems.remove(position);
            setHeight();
        }
    };

    private void setHeight()
    {
        // The listener runs once after the next layout pass and removes itself, so repeated
        // setHeight calls don't pile up listeners.
        lv_dialog_arrive.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                // removeOnGlobalLayoutListener exists only from API 16; older versions need the
                // older name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    lv_dialog_arrive.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    lv_dialog_arrive.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                LinearLayout.LayoutParams params;

                // The row template's measured height is used as the height of one row, and the
                // template is hidden afterwards.
                int height = layout_listview_item.getMeasuredHeight();
                int realHeight = 3 * height;

                // With a row height of 120, two spots give 240 and five spots are capped at 360.
                if (mItems.size() >= 3)
                {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, realHeight);
                    lv_dialog_arrive.setLayoutParams(params);
                }
                else
                {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * mItems.size());
                    lv_dialog_arrive.setLayoutParams(params);
                }

                layout_listview_item.setVisibility(View.INVISIBLE);
            }
        });

        // 처음 리스트뷰가 들어왔을때 height를 걸어주자
        // 1개 = 1, 2개 = 2, 3이상 = 3
        String front = getString(R.string.str_story_arrive_front);
        String mid = Integer.toString(mItems.size());
        String rear = getString(R.string.str_story_arrive_rear);

        String realText = front + mid + rear;

        // The colour span covers only the count; with a prefix of length 5 and a count of "12",
        // characters 5 to 7 turn orange.
        int start = front.length();
        int end = front.length() + mid.length();

        SpannableStringBuilder style = new SpannableStringBuilder(realText);
        style.setSpan(new ForegroundColorSpan(Color.rgb(255, 114, 0)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_dialog_title.setText(style);

        // The adapter is notified here so that removals and merges show up in the list.
        mAdapter_Arrive.notifyDataSetChanged();
    }

    private void actionVibration()
    {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The default notification sound is played afterwards, if the device has one.
        vibrator.vibrate(VIBRATOR_TIME);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification != null)
            RingtoneManager.getRingtone(getApplicationContext(), notification).play();
    }

    private void setSpotEvent(Item_Spot spot)
    {
        Intent intent = new Intent(this, Activity_Story_Infomation.class);
        // CLEAR_TOP with SINGLE_TOP reuses an information screen that is already open instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (mIsDeveloperViewlab)
        {
            intent.putExtra("isDeveloperViewlab", true);
            // The beacon manager may be absent, so scanning is paused only when it exists.
            if (AppDirector.shared().getAppObject().getBeaconMgr() != null)
                AppDirector.shared().getAppObject().getBeaconMgr().scanPause();
        }

        intent.putExtra("Item", spot);
        startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // GPS runs only while the dialog is in the foreground; onPause removes the listener.
        GpsUtils.loadGps(this);

        // 현재 list에 쌓아놓는다.
        if (mApp.getItems_Arrive() != null && mApp.getItems_Arrive().size() > 0)
        {
            ArrayList<Item_Spot> res = new ArrayList<Item_Spot>();
            res.addAll(mItems);
            res.addAll(mApp.getItems_Arrive());

            // Keyed by code name, so a duplicate keeps its first position but takes the later
            // item: [A, B] plus queued [B', C] gives [A, B', C].
            Map<String, Item_Spot> map = new LinkedHashMap<String, Item_Spot>();

            for (Item_Spot item : res)
                map.put(item.getCodeName(), item);

            Iterator it = map.keySet().iterator();
            // mItems is cleared and refilled in place so the adapter keeps the same list
            // reference.
            mItems.clear();

            while (it.hasNext())
                mItems.add(map.get(it.next()));

            setHeight();
            layout_dialog.setVisibility(View.VISIBLE);
            // The queue is emptied so the same spots are not merged again on the next resume.
            mApp.initItems_Arrive();
        }

        // mItems is never null by this point, so this closes the dialog when nothing is left to
        // show.
        if (mItems == null || mItems.size() == 0)
            finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        GpsUtils.removeGpsListener();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mApp.setNotifyActivity(false);
        // Spots queued during teardown are dropped along with the flag.
        mApp.initItems_Arrive();
    }

    @Override
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Because finish is overridden here, every way of closing the dialog uses the same
        // slide-out animation.
        overridePendingTransition(0, R.anim.anim_dialog_sheet_hide);
    }
}
