/*
 * Shows the detail screen for one spot passed in the launching intent under "Item". The screen has
 * a title, an image pager, address and audio text, storytelling and culture tabs, an audio player
 * and a small preview map with a marker. onCreate runs initView, initMap and initEvent in that
 * order, and initEvent attaches listeners to the views, buttons and shared map that the first two
 * set up. Audio plays from a file in the app's contents folder; when that file is missing, a
 * download prompt appears, and a successful download reopens the player. A 100 ms handler loop
 * keeps the seek bar and the remaining-time text in step with playback, and the lifecycle methods
 * pause, resume and release the player and detach the map listeners.
 */
package com.talvetix.story.menu.story;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.event.LongTouchEventListener;
import com.dw.event.MapBoundaryListener;
import com.dw.event.OverlayClickEventListener;
import com.dw.event.OverlayTouchEventListener;
import com.dw.event.TouchUpEventListener;
import com.dw.overlay.Overlay;
import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Envelope;
import com.dw.overlay.view.Marker;
import com.dw.projection.Projection;
import com.dw.view.MWMap;
import com.talvetix.AppDirector;
import com.talvetix.history.manager.data.DataDownloadMgr;
import com.talvetix.story.R;
import com.talvetix.story.adapter.viewpager.Adapter_InfomationImage;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.util.async.Async_FileDownloaderAudio;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.dbhelper.DBHelper_Favorite;
import com.talvetix.utils.listener.OnTaskCompletedListener;
import com.talvetix.utils.widget.CircleIndicator;
import com.talvetix.utils.widget.JustifyTextView;
import com.talvetix.utils.widget.ParallaxFadeScrollView;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The screen's layout comes from setContentView below, and setBottomView returns 0; both are
 * overrides of Activity_Base.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Activity_Story_Infomation extends Activity_Base { // 중구스토리 - 상세정보 액티비티

    /**
     * The rewind and forward buttons move the playback position by this many milliseconds, clamped
     * to 0 and to the track duration.
     */
    private static final int SKIP = 10000;
    private ParallaxFadeScrollView layout_scrollView;
    private LinearLayout layout_titlebar;
    private RelativeLayout layout_thumbnail;
    private FrameLayout layout_content;
    private LinearLayout layout_btn_tab;
    private Button[] btn_tab;
    private FrameLayout layout_tab_content;
    private LinearLayout[] layout_tab;
    private Button btn_back;

    private Button btn_audio_play;
    private Button btn_audio_rw;
    private Button btn_audio_fw;

    private Button btn_map_zoomin;
    private Button btn_map_zoomout;

    private TextView tv_audio_time;
    private SeekBar seekbar_audio;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, so the 100 ms ticker does not
     * move the thumb while the user drags it.
     */
    private boolean isSeekFromUser = false;
    private ImageView iv_noimage;
    private ViewPager layout_viewpager;
    private CircleIndicator layout_indicator;

    private Button btn_favorite; // 즐겨찾기등록 버튼
    private Button btn_share;
    private TextView tv_title; // 관광지 명

    private TextView tv_address;
    private TextView tv_audio;
    private TextView tv_storytelling_title;
    private LinearLayout layout_infomation_storytelling;
    private LinearLayout layout_infomation_culture;
    private FrameLayout layout_mapview;

    private MediaPlayer mMediaPlayer;
    private Adapter_InfomationImage mAdapter_InfomationImage;

    private DBHelper_Favorite mDBHelper_Favorite;
    private Item_Spot mItem;
    private Async_FileDownloaderAudio mAsync_FileDownloaderAudio;


    /**
     * Set when onPause interrupts playback or cancels the pending automatic start; onResume then
     * restarts the player at mPosition and clears it.
     */
    private boolean isPause = false;

    private Handler mHandler = new Handler();

    /**
     * True while the delayed automatic start posted on mHandler has not run yet.
     */
    private boolean isAutoPlayPending = false;
    private File mAudioFile;

    private String mAudioFilePath;

    private Bitmap mBitmapMarker; // 미리보기 지도에 사용되는 마커이미지
    private Coordinate mCoordinate;
    private double mLatitude;
    private double mLongitude;

    private int viewType = 1;
    /**
     * Time of the last map ACTION_UP, used by mTouchUpEventListener to detect a double tap; it is
     * reset to 0 after a zoom.
     */
    private long mLastTouchUp;
    private Projection mProjection;
    /**
     * Read from the intent extra "isDeveloperViewlab". It changes the audio folder name, the rule
     * for preparing audio on entry and the download route.
     */
    private boolean isDeveloperViewlab = false;

    private Marker mMarker; // 미리보기 지도에 사용되는 마커
    private ColorDrawable mTitleBackground;

    /**
     * Last playback position in milliseconds. Pausing, seeking, completion and onPause set it, and
     * starting playback seeks back to it.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The item and all views must be ready before initMap and initEvent, because both read
        // mItem and the shared map that these steps set up.
        super.onCreate(savedInstanceState);

        sendScreenName("중구 스토리 상세정보");

        initView();
        initMap();
        initEvent();
    }

    /**
     * Reads the item from the intent, sizes the header views, fills the text, tabs and favorite
     * icon, and then decides whether to prepare audio right away. mItem is dereferenced without a
     * null check from the favorite lookup onward, so the "Item" extra must be present.
     */
    private void initView() { // 뷰 초기화
        mApp.setStoryActivity(true);

        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);

        Intent intent = getIntent();
        mItem = (Item_Spot) intent.getParcelableExtra("Item");

        isDeveloperViewlab = intent.getBooleanExtra("isDeveloperViewlab", false);

        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // Real metrics include system bars, so displayWidth is the full physical width used for
        // the pager, placeholder image and indicator.
        mDisplay.getRealMetrics(mDisplayMetrics);
        int displayWidth = mDisplayMetrics.widthPixels;
        mDBHelper_Favorite = new DBHelper_Favorite(this);

        tv_title = (TextView) this.findViewById(R.id.tv_title);
        if (mItem != null)
            tv_title.setText(mItem.getTitle()[mApp.getLanguage()]);

        layout_scrollView = (ParallaxFadeScrollView) this.findViewById(R.id.layout_scrollView);
        layout_titlebar = (LinearLayout) this.findViewById(R.id.layout_titlebar);
        layout_thumbnail = (RelativeLayout) this.findViewById(R.id.layout_thumbnail);
        layout_content = (FrameLayout) this.findViewById(R.id.layout_content);
        btn_back = (Button) findViewById(R.id.btn_back);

        btn_favorite = (Button) this.findViewById(R.id.btn_favorite);
        btn_share = (Button) this.findViewById(R.id.btn_share);

        // The favorite database is opened only for this lookup and closed again right after; the
        // click handler opens it again each time it toggles.
        mDBHelper_Favorite.openWrite();
        if (mDBHelper_Favorite.isExist(mItem.getCodeName())) // 이미 즐겨찾기 등록된 장소정보일 경우
            btn_favorite.setBackgroundResource(R.drawable.btn_favorite_remove);
        else
            btn_favorite.setBackgroundResource(R.drawable.btn_favorite_add);
        mDBHelper_Favorite.closeWrite();

        btn_audio_play = (Button) findViewById(R.id.btn_audio_play);
        btn_audio_rw = (Button) findViewById(R.id.btn_audio_rw);
        btn_audio_fw = (Button) findViewById(R.id.btn_audio_fw);

        btn_map_zoomin = (Button) findViewById(R.id.btn_map_zoomin);
        btn_map_zoomout = (Button) findViewById(R.id.btn_map_zoomout);

        tv_audio_time = (TextView) findViewById(R.id.tv_audio_time);
        seekbar_audio = (SeekBar) findViewById(R.id.seekbar_audio);

        layout_scrollView.setVerticalScrollBarEnabled(false);
        layout_scrollView.setVerticalFadingEdgeEnabled(false);
        layout_scrollView.setOverScrollMode(ParallaxFadeScrollView.OVER_SCROLL_NEVER);

        layout_scrollView.setParallaxView(layout_thumbnail);
        layout_scrollView.requestChildFocus(null, null);

        iv_noimage = (ImageView) this.findViewById(R.id.iv_noimage);
        layout_viewpager = (ViewPager) this.findViewById(R.id.layout_viewpager);
        layout_indicator = (CircleIndicator) this.findViewById(R.id.layout_indicator);

        // The pager is set up only when the item has images; otherwise it stays without an
        // adapter. Starting at getPageCenter lets the adapter scroll in both directions from the
        // first page.
        if (mItem.getImages() != null && mItem.getImages().length > 0) {
            mAdapter_InfomationImage = new Adapter_InfomationImage(this, mItem.getImages(), mItem.getImagesFile(), mItem.getImagesCopyright());
            layout_viewpager.setAdapter(mAdapter_InfomationImage);
            layout_viewpager.setCurrentItem(mAdapter_InfomationImage.getPageCenter());
            layout_indicator.setItemSize(mAdapter_InfomationImage.getItemCount());
            layout_indicator.setIndicatorRes(R.layout.layout_indicator);
            layout_indicator.setPager(layout_viewpager, mAdapter_InfomationImage, true);
        }

        tv_address = (TextView) findViewById(R.id.tv_infomation_address);
        tv_audio = (TextView) findViewById(R.id.tv_infomation_audio);
        tv_storytelling_title = (TextView) findViewById(R.id.tv_infomation_storytelling_title);

        // 이미지 높이 할당
        int height = (int) (158 / ((float) Math.min(mDisplayHeight, mDisplayWidth) / Math.max(mDisplayHeight, mDisplayWidth)));
        if (height > 280)
            height = 280;

        // The height is looked up as a dimen resource named like "_252dp", so a matching dimen
        // must exist for every height this formula can produce.
        int id = getResources().getIdentifier("_" + height + "dp", "dimen", getPackageName());
        int mImageHeight = getResources().getDimensionPixelSize(id);

        ViewGroup.LayoutParams params = layout_thumbnail.getLayoutParams();
        params.height = mImageHeight;
        layout_thumbnail.setLayoutParams(params);

        // 이미지 넓이 할당
        ViewGroup.LayoutParams params2 = iv_noimage.getLayoutParams();
        params2.width = displayWidth;
        iv_noimage.setLayoutParams(params2);

        ViewGroup.LayoutParams params3 = layout_viewpager.getLayoutParams();
        params3.width = displayWidth;
        layout_viewpager.setLayoutParams(params3);

        ViewGroup.LayoutParams params4 = layout_indicator.getLayoutParams();
        params4.width = displayWidth;
        layout_indicator.setLayoutParams(params4);

        layout_btn_tab = (LinearLayout) findViewById(R.id.layout_btn_tab);
        // Tab buttons are taken from the children of layout_btn_tab in order. Index i is paired
        // with the i-th child of layout_tab_content, and initStorytelling and initCulture rely on
        // indices 1 and 2.
        btn_tab = new Button[layout_btn_tab.getChildCount()];

        for (int i = 0; i < btn_tab.length; i++) {
            btn_tab[i] = (Button) layout_btn_tab.getChildAt(i);
        }

        layout_tab_content = (FrameLayout) findViewById(R.id.layout_tab_content);
        layout_tab = new LinearLayout[layout_tab_content.getChildCount()];

        for (int i = 0; i < btn_tab.length; i++) {
            layout_tab[i] = (LinearLayout) layout_tab_content.getChildAt(i);
        }

        // Every per-language text is an array indexed by mApp.getLanguage(), the same index the
        // audio path and the map style use.
        tv_address.setText(mItem.getAddress()[mApp.getLanguage()]);
        tv_audio.setText(mItem.getAudioText()[mApp.getLanguage()]);
        tv_storytelling_title.setText(mItem.getStorytellingTitle()[mApp.getLanguage()]);

        layout_infomation_storytelling = (LinearLayout) findViewById(R.id.layout_infomation_storytelling);
        layout_infomation_culture = (LinearLayout) findViewById(R.id.layout_infomation_culture);

        // These calls need btn_tab filled first, because they show or hide tabs 1 and 2.
        initStorytelling();
        initCulture();

        // The path has the form data/data/<package>/contents/<language>_<layer name>/<audio file
        // for that language>. In developer mode the item's code name replaces the layer name.
        mAudioFilePath = "data/data/" + getPackageName() + "/contents/" + mApp.getLanguage() + "_" + mItem.getLayerName() + "/" + mItem.getAudioFile()[mApp.getLanguage()];
        mAudioFile = new File(mAudioFilePath);

        if (isDeveloperViewlab) {
            mAudioFilePath = "data/data/" + getPackageName() + "/contents/" + mApp.getLanguage() + "_" + mItem.getCodeName() + "/" + mItem.getAudioFile()[mApp.getLanguage()];
            mAudioFile = new File(mAudioFilePath);

            // In developer mode the player is set up on entry only when this spot's flag in
            // "talvetix_history" is true. The flag is cleared at once, so this happens a single
            // time; otherwise audio waits for the play button.
            SharedPreferences mPref = getSharedPreferences("talvetix_history", MODE_PRIVATE);
            // After the flag is set back to false, later visits in developer mode leave the player
            // unprepared until the play button calls initAudioProc.
            if (mPref.getBoolean(mItem.getCodeName(), false)) {
                initAudioProc();
                mPref.edit().putBoolean(mItem.getCodeName(), false).commit();
            }
        } else
            initAudioProc();

        mApp.setTypeFace(layout_base);
        // The statistics call is keyed by the spot's code name and runs on every creation of this
        // screen.
        mStatisticStoryManager.processStatisticsData(mItem.getCodeName());

        // Beacon scanning and the app-wide media player are paused while this screen plays its own
        // audio. A NullPointerException from any link in the chain is caught and ignored.
        try {
            AppDirector.shared().getAppObject().getBeaconMgr().scanPause();
            AppDirector.shared().getAppObject().getMediaPlayer().pause();
        } catch (NullPointerException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Also called from the play button whenever no player exists, so a press either prepares the
     * existing file or shows the download prompt again.
     */
    private void initAudioProc() {
        if (mAudioFile.exists()) {
            initMediaPlayer();
        } else {
            // With no file, the controls are disabled and the time shows "00：00" with a full-width
            // colon, the same separator the other time texts use.
            tv_audio_time.setText("00：00");
            btn_audio_play.setEnabled(false);
            btn_audio_rw.setEnabled(false);
            btn_audio_fw.setEnabled(false);
            seekbar_audio.setEnabled(false);

            // Posting to the main looper shows the dialog after the current call, such as
            // onCreate, has returned, rather than during it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    createDialogAudio(mDialogClickListener);
                }
            });
        }
    }

    /**
     * Projects the item's position, centers the shared map on it, attaches the map view to this
     * screen and places the marker.
     */
    private void initMap() { // 미리보기지도 초기화
        // When the latitude is not positive, both coordinates fall back to fixed defaults.
        mLatitude = (mItem.getLatitude() > 0.0) ? mItem.getLatitude() : 37.5637590; // 잘못된 위도 좌표값일 경우 기본 좌표로 설정
        mLongitude = (mItem.getLatitude() > 0.0) ? mItem.getLongitude() : 126.9975450; // 잘못된 좌표값일 경우 기본 경도로 설정

        layout_mapview = (FrameLayout) findViewById(R.id.layout_mapview);

        mProjection = new Projection();
        mProjection.SetSrcType(1, 0);
        mProjection.SetDstType(1, 7);

        mCoordinate = new Coordinate();
        mCoordinate.setXY(mLongitude, mLatitude);
        // Conv returns the converted coordinate, and that value is stored back into mCoordinate.
        // initMarker repeats the same projection from mLongitude and mLatitude.
        mCoordinate = mProjection.Conv(mCoordinate);

        try {
            // setMap builds the map for the current language inside mApp. getMap is then used
            // everywhere in this class, including listener registration and removal.
            mApp.setMap(this, mApp.getLanguage());
            mApp.getMap().setMapCenter(mCoordinate, 5);
        } catch (NullPointerException e) {
            System.out.print("MapView Scale Null");
        }

        layout_mapview.addView(mApp.getMap(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mItem != null)
            initMarker();

        // The map height can only be computed after layout, once measured heights exist. The
        // listener removes itself on the first call so the resize happens once. The older removal
        // method serves releases before Jelly Bean, where removeOnGlobalLayoutListener is not
        // available.
        layout_mapview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    layout_mapview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    layout_mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The map takes whatever height of layout_content is left after the thumbnail, the
                // tab row, the two paddings and the audio block are subtracted.
                int height = layout_content.getMeasuredHeight();
                int height_other = findViewById(R.id.layout_thumbnail).getMeasuredHeight()
                        + findViewById(R.id.layout_btn_tab).getMeasuredHeight()
                        + findViewById(R.id.layout_contents).getPaddingTop()
                        + findViewById(R.id.layout_contents).getPaddingBottom()
                        + findViewById(R.id.layout_tab_content).getPaddingTop()
                        + findViewById(R.id.layout_infomaion_audio).getMeasuredHeight();

                ViewGroup.LayoutParams params = layout_mapview.getLayoutParams();
                params.height = height - height_other;
                layout_mapview.setLayoutParams(params);

            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) { // 새로 전달된 장소정보로 상세정보 화면을 다시 띄움
        super.onNewIntent(intent);

        mItem = (Item_Spot) intent.getParcelableExtra("Item"); // 새로 전달된 장소정보
        finish();

        if (mItem != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(Activity_Story_Infomation.this, Activity_Story_Infomation.class);
                    intent.putExtra("Item", mItem);
                    startActivity(intent);
                }
            }, 200);
        }
    }

    @SuppressLint("DefaultLocale")
    private void initStorytelling() { // 스토리텔링 초기화

        layout_infomation_storytelling.removeAllViews();
        Log.e("YJ", "스토리텔링 : " + (mItem.getStorytellingText() != null ? mItem.getStorytellingText()[mApp.getLanguage()] : null));
        if (mItem.getStorytellingText() != null && (!mItem.getStorytellingText()[mApp.getLanguage()].equals(""))) {
            btn_tab[1].setVisibility(View.VISIBLE);
            // "¿" separates paragraphs. A piece whose trimmed text starts with "○" becomes a
            // heading, and any other piece becomes body text. For example, "○A¿text¿○B" gives
            // heading A in TitleA style, one body paragraph, and heading B in TitleB style.
            String articles[] = mItem.getStorytellingText()[mApp.getLanguage()].split("¿");

            if (articles != null && articles.length > 0) {
                for (int i = 0; i < articles.length; i++) {
                    TextView textview;
                    if (articles[i].trim().startsWith("○")) { // 소제목
                        // Only a heading at index 0 gets the TitleA style, so a body text first
                        // means every heading uses TitleB.
                        textview = generateTextViewTitle(articles[i].trim(), i == 0);
                    } else { // 일반 본문
                        textview = generateTextViewContent(articles[i]);
                        // Body text is replaced with a spannable whose web URLs are links, and
                        // LinkMovementMethod makes them respond to taps.
                        textview.setText(CommonUtil.getLinkifySpannable(articles[i], Linkify.WEB_URLS), TextView.BufferType.SPANNABLE);
                        textview.setLinksClickable(true);
                        textview.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    layout_infomation_storytelling.addView(textview);
                }
            }
        } else {
            btn_tab[1].setVisibility(View.GONE);
        }

    }

    @SuppressLint("DefaultLocale")
    private void initCulture() {
        layout_infomation_culture.removeAllViews();
        if (mItem.getCultureText() != null && (mItem.getCultureText().length >= 5)) {
            btn_tab[2].setVisibility(View.VISIBLE);
            String articles[] = mItem.getCultureText()[mApp.getLanguage()].split("¿");

            if (articles != null && articles.length > 0) {
                for (int i = 0; i < articles.length; i++) {
                    TextView textview;
                    if (articles[i].trim().startsWith("○")) { // 소제목
                        textview = generateTextViewTitle(articles[i].trim(), i == 0);
                    } else { // 일반 본문
                        textview = generateTextViewContent(articles[i]);
                        textview.setText(CommonUtil.getLinkifySpannable(articles[i], Linkify.WEB_URLS), TextView.BufferType.SPANNABLE);
                        textview.setLinksClickable(true);
                        textview.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    layout_infomation_culture.addView(textview);
                }
            }
        } else {
            btn_tab[2].setVisibility(View.GONE);
        }
    }

    /**
     * Clears every overlay on the shared map and adds one pin at the item's projected position.
     */
    private void initMarker() { // 미리보기지도 마커 초기화
        mApp.getMap().removeOverlayAll();
        mBitmapMarker = getMarker(R.drawable.ic_pin_spot);

        mProjection.SetSrcType(1, 0);
        mProjection.SetDstType(1, 7);
        mCoordinate.setXY(mLongitude, mLatitude);
        mCoordinate = mProjection.Conv(mCoordinate);

        mMarker = new Marker(mCoordinate, null, mBitmapMarker);

        mApp.getMap().addOverlay(mMarker);
        // The marker is moved up by half the bitmap height.
        mMarker.setOffset(0, -mBitmapMarker.getHeight() / 2);
        mMarker.setOverlayTouchEventListener(mOverlayTouchEventListener);
        mMarker.setOverlayClickEventListener(mOverlayClickEventListener);
    }

    /**
     * Enables the controls before preparing. If any exception below is caught, a message is
     * printed, the player is released and the controls are disabled again.
     */
    private void initMediaPlayer() {
        btn_audio_play.setEnabled(true);
        btn_audio_rw.setEnabled(true);
        btn_audio_fw.setEnabled(true);
        seekbar_audio.setEnabled(true);

        try {
            // prepare() runs synchronously, so the duration is known on the next lines and the
            // seek bar's range is the track length in milliseconds.
            mMediaPlayer = new MediaPlayer();
            Log.e("YJ", "File : " + mAudioFilePath);
            mMediaPlayer.setDataSource(mAudioFilePath);

            mMediaPlayer.prepare();

            seekbar_audio.setProgress(0);
            seekbar_audio.setMax(mMediaPlayer.getDuration());

            // For example, a 185000 ms track gives 3 minutes and 185000 % 60000 / 1000 = 5
            // seconds, shown as "03：05".
            int minutes = seekbar_audio.getMax() / 60000;
            int seconds = seekbar_audio.getMax() % 60000 / 1000;
            tv_audio_time.setText(String.format("%02d", minutes) + "：" + String.format("%02d", seconds));

            seekbar_audio.setOnSeekBarChangeListener(mSeekBarChangeListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);

            // Starts the self-repeating 100 ms progress loop in mMediaPlayerHandler.
            mMediaPlayerHandler.sendEmptyMessageDelayed(0, 100);

            // Playback starts one second after preparation. The pending flag lets onPause cancel
            // that start and mark the player for onResume, and the start is skipped if the player
            // is already playing.
            isAutoPlayPending = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAutoPlayPending = false;
                    if (mMediaPlayer != null) {
                        if (!mMediaPlayer.isPlaying()) {
                            mMediaPlayer.start();
                            btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_pause);
                            btn_audio_play.setContentDescription(getString(R.string.str_description_pause));
                        }
                    }
                }
            }, 1000);

        } catch (IllegalArgumentException e) {
            System.out.print("IllegalArgumentException");
            releaseFailedMediaPlayer();
        } catch (SecurityException e) {
            System.out.print("SecurityException");
            releaseFailedMediaPlayer();
        } catch (IllegalStateException e) {
            System.out.print("IllegalStateException");
            releaseFailedMediaPlayer();
        } catch (IOException e) {
            System.out.print("IOException");
            releaseFailedMediaPlayer();
        }
    }

    /**
     * Leaves mMediaPlayer null after a failed preparation, so the play button retries through
     * initAudioProc.
     */
    private void releaseFailedMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        btn_audio_play.setEnabled(false);
        btn_audio_rw.setEnabled(false);
        btn_audio_fw.setEnabled(false);
        seekbar_audio.setEnabled(false);
    }

    /**
     * Every button shares mClickListener, which branches on the view id. The map listeners added
     * here are removed again in onDestroy.
     */
    private void initEvent() {
        btn_back.setOnClickListener(mClickListener);
        btn_favorite.setOnClickListener(mClickListener);
        btn_share.setOnClickListener(mClickListener);

        btn_audio_play.setOnClickListener(mClickListener);
        btn_audio_rw.setOnClickListener(mClickListener);
        btn_audio_fw.setOnClickListener(mClickListener);

        btn_map_zoomin.setOnClickListener(mClickListener);
        btn_map_zoomout.setOnClickListener(mClickListener);

        for (int i = 0; i < btn_tab.length; i++)
            btn_tab[i].setOnClickListener(mBtnTabClickListener);
        // Tab 0 starts selected, matching its content, which is the child shown first in
        // layout_tab_content.
        btn_tab[0].setSelected(true);

        layout_scrollView.setOnTranslateListener(mTranslateListener);
        layout_scrollView.setOnSwipeListener(mSwipeListener);

        mApp.getMap().addMapBoundaryListener(mMapBoundaryListener);
        mApp.getMap().addLongTouchEventListener(mLongTouchEventListener);
        mApp.getMap().addTouchUpEventListener(mTouchUpEventListener);

        mApp.getMap().setOnTouchListener(mTouchListener);
    }

    /**
     * The theme wrapper applies a text style to a new JustifyTextView without a layout file:
     * TitleA for the first heading, TitleB for later ones.
     */
    private TextView generateTextViewTitle(String text, boolean isFirst) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, isFirst ? R.style.TextView_Story_Infomation_TitleA : R.style.TextView_Story_Infomation_TitleB);
        JustifyTextView textview = new JustifyTextView(contextThemeWrapper);
        textview.setText(text);
        return textview;
    }

    private TextView generateTextViewContent(String text) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.TextView_Story_Infomation_Content);
        JustifyTextView textview = new JustifyTextView(contextThemeWrapper);
        textview.setText(text);
        return textview;
    }

    /**
     * Chooses a map style name by language index 0 to 4 and creates a new MWMap with the app's map
     * key. Any other index uses the same style as index 0.
     */
    private MWMap getMap(int viewType) { // MWMap 객체 생성하여 반환
        switch (mApp.getLanguage()) {
            case 0:
                return new MWMap(this, mApp.getMapKey(), "emap_eng_normal");
            case 1:
                return new MWMap(this, mApp.getMapKey(), "emap_kor_normal");
            case 2:
                return new MWMap(this, mApp.getMapKey(), "emap_jan_normal");
            case 3:
                return new MWMap(this, mApp.getMapKey(), "emap_chinag_normal");
            case 4:
                return new MWMap(this, mApp.getMapKey(), "emap_chinab_normal");

            default:
                return new MWMap(this, mApp.getMapKey(), "emap_eng_normal");
        }
    }

    /**
     * Decodes the resource as RGB_565 with inPurgeable set and passes the bitmap to
     * createResizedBitmap, which produces the returned marker image.
     */
    public Bitmap getMarker(int ResourceID) { // ResourceID 값의 이미지를 크기 조정된 Bitmap 으로 반환
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), ResourceID, opts);
        return createResizedBitmap(mBitmap);
    }


    /**
     * Copies each field of the item into a Bundle under its own key. setFavorite stores this
     * Bundle against the code name.
     */
    private Bundle getSpotBundle() { // 전체 장소정보가 저장된 번들을 반환
        Bundle bundle = new Bundle();
        bundle.putInt("Index", mItem.getIndex());
        bundle.putString("Type", mItem.getType());
        bundle.putStringArray("Title", mItem.getTitle());
        bundle.putString("CodeName", mItem.getCodeName());
        bundle.putString("StoryName", mItem.getStoryName());
        bundle.putString("LayerName", mItem.getLayerName());

        bundle.putStringArray("Area", mItem.getArea());
        bundle.putStringArray("AreaSub", mItem.getAreaSub());
        bundle.putStringArray("Address", mItem.getAddress());

        bundle.putString("Thumbnail", mItem.getThumbnail());
        bundle.putString("ThumbnailSmall", mItem.getThumbnailSmall());
        bundle.putString("Image", mItem.getImage());
        bundle.putStringArray("Images", mItem.getImages());
        bundle.putStringArray("ImagesFile", mItem.getImagesFile());
        bundle.putString("ImageCopyright", mItem.getImageCopyright());
        bundle.putStringArray("ImagesCopyright", mItem.getImagesCopyright());

        bundle.putStringArray("AudioFile", mItem.getAudioFile());
        bundle.putStringArray("AudioUrl", mItem.getAudioUrl());
        bundle.putStringArray("AudioText", mItem.getAudioText());
        bundle.putStringArray("StorytellingTitle", mItem.getStorytellingTitle());
        bundle.putStringArray("StorytellingText", mItem.getStorytellingText());
        bundle.putStringArray("CultureText", mItem.getCultureText());
        bundle.putStringArray("IntroduceTitle", mItem.getIntroduceTitle());
        bundle.putStringArray("IntroduceText", mItem.getIntroduceText());

        bundle.putDouble("Latitude", mItem.getLatitude());
        bundle.putDouble("Longitude", mItem.getLongitude());
        bundle.putInt("Range", mItem.getRange());

        bundle.putStringArray("BeaconMac", mItem.getBeaconMac());
        bundle.putStringArray("BeaconMajorMinor", mItem.getBeaconMajorMinor());

        return bundle;
    }

    private void downloadAudioFile() { // 미디어파일 다운로드
        String audioUrl = mItem.getAudioUrl()[mApp.getLanguage()];
        Log.e("YJ", "- > " + audioUrl);
        DataDownloadMgr.shared().downloadAudioFile(this, audioUrl, mApp.getLanguage(), mItem.getCodeName(), new DataDownloadMgr.onDownloadListener() {

            @Override
            public void onDownloadSuccess() {
                mAudioFilePath = "file:///" + mAudioFilePath;
                initMediaPlayer();
            }

            @Override
            public void onDownloadFailed() {
            }
        });
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() { // 클릭 리스너

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: { // 이전 화면으로 복귀
                    finish();
                    break;
                }

                // The toggle checks the database each time instead of keeping a local flag. The
                // icon and toast change only when the delete or insert reports success.
                case R.id.btn_favorite: { // 즐겨찾기 등록/해제 버튼
                    mDBHelper_Favorite.openWrite();
                    if (mDBHelper_Favorite.isExist(mItem.getCodeName())) { // 이미 즐겨찾기 등록된 장소정보일 경우
                        if (mDBHelper_Favorite.deleteFavorite(mItem.getCodeName())) {
                            btn_favorite.setBackgroundResource(R.drawable.btn_favorite_add);
                            CommonUtil.showToast(Activity_Story_Infomation.this, getString(R.string.str_story_infomation_favorite_remove));
                        }
                    } else { // 즐겨찾기 등록되지 않은 장소정보일 경우
                        Bundle mBundle = getSpotBundle();
                        if (mDBHelper_Favorite.setFavorite(mItem.getCodeName(), mBundle)) {
                            btn_favorite.setBackgroundResource(R.drawable.btn_favorite_remove);
                            CommonUtil.showToast(Activity_Story_Infomation.this, getString(R.string.str_story_infomation_favorite_add));
                        }
                    }
                    mDBHelper_Favorite.closeWrite();
                    break;
                }

                case R.id.btn_share: { // SNS공유 버튼 클릭
                    createDialogShare(mItem.getTitle()[mApp.getLanguage()], mItem.getAudioText()[mApp.getLanguage()]);
                    break;
                }

                // For example, at 7000 ms, 7000 - 10000 is below zero, so playback jumps to 0.
                case R.id.btn_audio_rw: { // 10초전으로 되감기
                    if (mMediaPlayer != null) {
                        int position = mMediaPlayer.getCurrentPosition();

                        if ((position - SKIP) < 0)
                            mMediaPlayer.seekTo(0);
                        else
                            mMediaPlayer.seekTo(position - SKIP);
                    }
                    break;
                }

                case R.id.btn_audio_play: { // 일시정지/재생
                    if (mMediaPlayer != null) {
                        // Pausing saves the position. Resuming starts and then seeks back to
                        // mPosition, which the seek bar and completion handlers also update.
                        if (mMediaPlayer.isPlaying()) {
                            mPosition = mMediaPlayer.getCurrentPosition();
                            mMediaPlayer.pause();
                            btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_play);
                            btn_audio_play.setContentDescription(getString(R.string.str_description_play));
                        } else {
                            mMediaPlayer.start();
                            mMediaPlayer.seekTo(mPosition);
                            btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_pause);
                            btn_audio_play.setContentDescription(getString(R.string.str_description_pause));
                        }
                    } else
                        initAudioProc();

                    break;
                }

                // For example, at 175000 ms in a 180000 ms track, 175000 + 10000 is past the end,
                // so playback seeks to 180000.
                case R.id.btn_audio_fw: { // 10초 앞으로 건너뜀
                    if (mMediaPlayer != null) {
                        int position = mMediaPlayer.getCurrentPosition();
                        int duration = mMediaPlayer.getDuration();

                        if ((position + SKIP) > duration)
                            mMediaPlayer.seekTo(duration);
                        else
                            mMediaPlayer.seekTo(position + SKIP);
                    }
                    break;
                }

                // Zooming is skipped while the map reports no current scale.
                case R.id.btn_map_zoomin: {
                    if (mApp.getMap().getNowScale() != null) {
                        mApp.getMap().zoomIn();
                    }
                    break;
                }

                case R.id.btn_map_zoomout: {
                    if (mApp.getMap().getNowScale() != null) {
                        mApp.getMap().zoomOut();
                    }
                    break;
                }
            }
        }
    };

    private View.OnClickListener mDialogClickListener = new View.OnClickListener() { // 미디어파일이 없을 경우, 다운로드 다이얼로그의 클릭 리스너

        @Override
        public void onClick(View v) {
            // The dialog is dismissed for any button; only the yes button starts a download.
            dialogDismiss();
            switch (v.getId()) {

                case R.id.btn_dialog_yes: {
                    if (isDeveloperViewlab) {
                        downloadAudioFile();
                    } else {
                        // Outside developer mode the async downloader fetches by layer and code
                        // name. mTaskCompletedListener then prepares the player if the file now
                        // exists, and a null code name starts no download.
                        mAsync_FileDownloaderAudio = new Async_FileDownloaderAudio(Activity_Story_Infomation.this);
                        mAsync_FileDownloaderAudio.setOnTaskCompletedListener(mTaskCompletedListener);
                        if (mItem.getCodeName() != null) {
                            Log.e("YJ", "오디오 코드 : " + mItem.getCodeName());
                            mAsync_FileDownloaderAudio.executeAsync(mItem.getLayerName(), mItem.getCodeName());
                        }
                    }
                    break;
                }


            }

        }
    };

    private View.OnClickListener mBtnTabClickListener = new View.OnClickListener() { // 각 탭 클릭 리스너

        @Override
        public void onClick(View v) {
            // Tapping the selected tab does nothing. Otherwise the scroll view returns to the top,
            // and for each index the button's selection and the matching content's visibility
            // follow whether its id equals the tapped one.
            if (v.isSelected())
                return;

            layout_scrollView.setScrollY(0);
            for (int i = 0; i < btn_tab.length; i++) {
                btn_tab[i].setSelected(v.getId() == btn_tab[i].getId() ? true : false);
                layout_tab[i].setVisibility(v.getId() == btn_tab[i].getId() ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * The player seeks only when the drag ends, not on every progress change. Between
     * onStartTrackingTouch and onStopTrackingTouch, isSeekFromUser stops the ticker from
     * overwriting the thumb.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @SuppressLint("DefaultLocale")
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int position = seekBar.getProgress();
            mPosition = position;
            mMediaPlayer.seekTo(position);
            seekbar_audio.setProgress(position);
            // The label shows the time remaining, not the time elapsed. For example, a drop at
            // 60000 in a 185000 track shows 125000 ms as "02：05".
            int minutes = (seekBar.getMax() - position) / 60000;
            int seconds = (seekBar.getMax() - position) % 60000 / 1000;
            tv_audio_time.setText(String.format("%02d", minutes) + "：" + String.format("%02d", seconds));
            isSeekFromUser = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeekFromUser = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() { // 미디어플레이어 재생완료 리스너

        @SuppressLint("DefaultLocale")
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_play);
                btn_audio_play.setContentDescription(getString(R.string.str_description_play));
                mPosition = 0;
                seekbar_audio.setProgress(mPosition);
                int minutes = seekbar_audio.getMax() / 60000;
                int seconds = seekbar_audio.getMax() % 60000 / 1000;
                tv_audio_time.setText(String.format("%02d", minutes) + "：" + String.format("%02d", seconds));
            } catch (IllegalStateException e) {
                System.out.print("IllegalStateException");
            }
        }
    };

    private ParallaxFadeScrollView.OnTranslateListener mTranslateListener = new ParallaxFadeScrollView.OnTranslateListener() { // ScrollView 스크롤 이동 리스너

        @SuppressWarnings("deprecation")
        @Override
        public void onTranslate(int percent) {
            // The scroll percent is clamped to 0 to 100. The alpha runs from 150 at 0 to 255 at
            // 100; at 50 it is (int)(0.5 * 255) = 127 plus 150 * 50 / 100 = 75, giving 202.
            percent = (percent < 0) ? 0 : percent;
            percent = (percent > 100) ? 100 : percent;
            int alpha = (int) (((float) percent / (float) 100) * 255) + (150 * (100 - percent) / 100);
            mTitleBackground = new ColorDrawable(getResources().getColor(R.color.status_style_lollipop));

            mTitleBackground.setAlpha(alpha);
            layout_titlebar.setBackgroundDrawable(mTitleBackground);
        }
    };

    private ParallaxFadeScrollView.OnSwipeListener mSwipeListener = new ParallaxFadeScrollView.OnSwipeListener() { // ScrollView Swipe 리스너

        @Override
        public void onSwipeUp() {

        }

        @Override
        public void onSwiping(float offset) {

        }
    };

    private OnTaskCompletedListener mTaskCompletedListener = new OnTaskCompletedListener() { // 오디오 파일 다운로드 완료 후 호출

        @Override
        public void onTaskCompleted(String result) {
            super.onTaskCompleted(result);
        }

        @Override
        public void onTaskSucceeded(String result) {
            if (mAudioFile.exists()) {
                initMediaPlayer();
            }
        }

    };
    /**
     * This listener, the long-touch listener and the two-argument form of the touch-up listener
     * below all return false.
     */
    private MapBoundaryListener mMapBoundaryListener = new MapBoundaryListener() {
        @Override
        public boolean changeBoundary(Envelope mEnvelope, int zoom) {
            return false;
        }
    };
    private LongTouchEventListener mLongTouchEventListener = new LongTouchEventListener() {
        @Override
        public boolean onLongTouchEvent(MotionEvent event, Coordinate pos) {
            return false;
        }
    };
    private TouchUpEventListener mTouchUpEventListener = new TouchUpEventListener() {
        @Override
        public boolean onTouchEvent(MotionEvent event, Coordinate pos,
                                    Vector overlayContainer) {
            return false;
        }

        // An ACTION_UP within 300 ms of the previous one zooms in. Resetting the stored time to 0
        // stops a third quick tap from zooming again.
        @Override
        public boolean onTouchEvent(MotionEvent event, Coordinate pos) {
            // 300ms 이내 두 번 터치하면 확대
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if ((System.currentTimeMillis() - mLastTouchUp) < 300L) {
                    mLastTouchUp = 0;
                    if (mApp.getMap().getNowScale() != null)
                        mApp.getMap().zoomIn();
                } else
                    mLastTouchUp = System.currentTimeMillis();
            }

            return false;
        }
    };
    /**
     * ACTION_DOWN on the map asks the scroll view not to intercept, so drags pan the map;
     * ACTION_UP gives scrolling back. Returning false still lets the map handle the event.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() { // 미리보기지도 터치리스너

        @Override
        public boolean onTouch(View v, MotionEvent event) { // ScrollView 터치 이벤트와 지도 터치 이벤트 연동

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    layout_scrollView.requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    layout_scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        }
    };

    private OverlayClickEventListener mOverlayClickEventListener = new OverlayClickEventListener() { // 미리보기지도 마커 클릭 리스너

        @Override
        public boolean onOverlayClickEvent(Overlay overlay) {
            return false;
        }
    };

    private OverlayTouchEventListener mOverlayTouchEventListener = new OverlayTouchEventListener() { // 미리보기지도 마커 터치 리스너

        @Override
        public boolean onOverlayTouchEvent(MotionEvent event, Overlay overlay) {
            return false;
        }
    };

    /**
     * Each dispatch schedules the next one 100 ms later before doing its work, so the loop runs
     * until onPause removes message 0. The seek bar and remaining-time text change only while the
     * player is playing and the user is not dragging.
     */
    private Handler mMediaPlayerHandler = new Handler() {

        @SuppressLint("DefaultLocale")
        @Override
        public void dispatchMessage(Message msg) {
            mMediaPlayerHandler.sendEmptyMessageDelayed(0, 100);

            if (mMediaPlayer != null) {
                if (!isSeekFromUser) {
                    int position = mMediaPlayer.getCurrentPosition();
                    // Remaining time is the seek bar maximum minus the current position, split
                    // into whole minutes and leftover seconds.
                    int minutes_ms = (seekbar_audio.getMax() - position) / 60000;
                    int seconds_ms = (seekbar_audio.getMax() - position) % 60000 / 1000;
                    if (mMediaPlayer.isPlaying()) {
                        seekbar_audio.setProgress(position);
                        tv_audio_time.setText(String.format("%02d", minutes_ms) + "：" + String.format("%02d", seconds_ms));
                    }
                }
            }

            super.dispatchMessage(msg);
        }

    };

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_story_information;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.e("YJ", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("YJ", "언어 : " + mApp.getLanguage());
        // Restarts the progress loop that onPause stopped.
        mMediaPlayerHandler.sendEmptyMessageDelayed(0, 100);
        mApp.getMap();

        if (mMediaPlayer != null) {
            // isPause means playback was running, or about to start on its own, when the screen
            // paused, so it restarts at the saved position.
            if (isPause) {
                mMediaPlayer.start();
                mMediaPlayer.seekTo(mPosition);
                btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_pause);
                btn_audio_play.setContentDescription(getString(R.string.str_description_pause));
                isPause = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMediaPlayerHandler.removeMessages(0);
        // If the one-second automatic start has not run, every callback queued on mHandler is
        // dropped, and isPause makes onResume start playback instead.
        if (isAutoPlayPending) {
            mHandler.removeCallbacksAndMessages(null);
            isAutoPlayPending = false;
            isPause = true;
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.pause();
                btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_play);
                btn_audio_play.setContentDescription(getString(R.string.str_description_play));
                isPause = true;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the story flag set in initView, releases the player and the bitmaps, and removes
        // from the shared map the three listeners added in initEvent. The map view is then
        // detached from this screen's layout.
        mApp.setStoryActivity(false);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }

        if (mBitmapMarker != null && !mBitmapMarker.isRecycled()) {
            mBitmapMarker.recycle();
            mBitmapMarker = null;
        }

        if (mAdapter_InfomationImage != null)
            mAdapter_InfomationImage.recycleBitmap();

        mApp.getMap().removeMapBoundaryListener(mMapBoundaryListener);
        mApp.getMap().removeLongTouchEventListener(mLongTouchEventListener);
        mApp.getMap().removeTouchUpEventListener(mTouchUpEventListener);
        layout_mapview.removeAllViews();
    }

}
