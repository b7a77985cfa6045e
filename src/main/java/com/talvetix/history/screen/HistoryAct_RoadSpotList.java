/*
 * Shows the spots of one content layer as a themed list and plays that layer's audio guide.
 * onCreate reads the theme, layer index and section from the intent, then init wires the views and
 * starts BackgroundThread, which loads the layer and its spots off the main thread and posts the
 * list refresh. When the stored flag for this theme is set, loading ends by starting audio:
 * audioProcess downloads the file if it is missing, and initMediaPlayer builds the player. While
 * isPlayAudio is true, SeekBarBackgroundThared polls the player position. The listeners share
 * spotLayer, spots, seekBarCurrentPosition and the two volatile flags, and release stops the
 * player, the download and the loader when the screen is destroyed.
 */
package com.talvetix.history.screen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetix.AppDirector;
import com.talvetix.history.customView.LoadingDialog;
import com.talvetix.history.manager.beacon.BeaconMgr;
import com.talvetix.history.manager.data.DataDownloadMgr;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.mymenu.Activity_MyMenu;
import com.talvetix.story.menu.setting.Activity_Setting;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.story.menu.tour.Activity_Tour;
import com.talvetix.utils.gps.GpsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAct_RoadSpotList extends Activity_Base {

    /**
     * Status and title bar colors, indexed by theme_style. The ten entries cover themes 0 to 9,
     * and any other value throws in onCreate before the map below is read.
     */
    private static final String spot_style_color[] = {"#f497a9","#bd81b7","#76cbc8","#7d8dc9","#e4b780","#fecd7e","#b6d884","#7dc982","#ffffff","#8c8876"};
    // 테마별 {타이틀 배경, AR 버튼, 오디오 버튼} 이미지
    private static HashMap<Integer, int[]> spot_style_map = new HashMap<>();
    static {
        spot_style_map.put(0, new int[]{R.drawable.title_1, R.drawable.button_ar_1, R.drawable.button_ad_1});
        spot_style_map.put(1, new int[]{R.drawable.title_2, R.drawable.button_ar_2, R.drawable.button_ad_2});
        spot_style_map.put(2, new int[]{R.drawable.title_3, R.drawable.button_ar_3, R.drawable.button_ad_3});
        spot_style_map.put(3, new int[]{R.drawable.title_4, R.drawable.button_ar_4, R.drawable.button_ad_4});
        spot_style_map.put(4, new int[]{R.drawable.title_5, R.drawable.button_ar_5, R.drawable.button_ad_5});
        spot_style_map.put(5, new int[]{R.drawable.title_6, R.drawable.button_ar_6, R.drawable.button_ad_6});
        spot_style_map.put(6, new int[]{R.drawable.title_7, R.drawable.button_ar_7, R.drawable.button_ad_7});
        spot_style_map.put(7, new int[]{R.drawable.title_8, R.drawable.button_ar_8, R.drawable.button_ad_8});
        spot_style_map.put(8, new int[]{R.drawable.title_9, R.drawable.button_ar_9, R.drawable.button_ad_9});
        // Theme 9 reuses the drawables of theme 8 and differs from it only in its color entry.
        spot_style_map.put(9, new int[]{R.drawable.title_9, R.drawable.button_ar_9, R.drawable.button_ad_9});
    }

    private RecyclerView mRecyclerView;
    /**
     * Shows the spots list. It is built in init while spots is still empty, so rows appear only
     * after loadData replaces the list and notifies it.
     */
    private HistoryAct_RoadSpotList.ListAdapter mListAdapter;
    private TextView tv_title, spot_title_tv;

    /**
     * Loader task started in init and cancelled in release.
     */
    private BackgroundThread processThread;
    private Item_Layer spotLayer;
    /**
     * Rows shown by the adapter. loadData replaces the whole list on the worker thread, and the
     * change reaches the view through injectingValueToElement.
     */
    private ArrayList<Item_Spot> spots = new ArrayList<>();
    private ArrayList<Item_Spot> spotAllData = new ArrayList<>();
    /**
     * Layer to load. The intent extra overwrites it, and 1 is also the fallback when the extra is
     * absent.
     */
    private int contentIndex = 1;
    private String section;
    private MediaPlayer mMediaPlayer;
    private Button btn_audio_play;

    private Button btn_audio_rw;
    private Button btn_audio_fw;
    private SeekBar seekbar_audio;
    private TextView tv_audio_time;
    /**
     * Read in the polling loop on a pool thread and written on the main thread, hence volatile.
     * Clearing it is what ends SeekBarBackgroundThared.
     */
    private volatile boolean isPlayAudio = false;
    /**
     * True while the user drags the seek bar. The poller skips its updates during a drag so it
     * does not fight the finger.
     */
    private volatile boolean isSeekBarTouchMove = false;
    /**
     * Playback position in milliseconds, saved on pause, rewind, fast-forward and drag release.
     * Play seeks back to it after start.
     */
    private int seekBarCurrentPosition = 0;

    private int theme_style = 0;

    /**
     * Stays empty when the layer has no audio URL for the current language. A File built from it
     * then does not exist, so audioProcess offers the download dialog.
     */
    private String audioFilePath = "";
    /**
     * Set only while a download is running, so that release knows whether to stop it.
     */
    private boolean isFileDownloading = false;
    /**
     * Auto-play flag for this theme, read from preferences in init and checked when the loader
     * finishes.
     */
    private boolean isAudioPlay = false;

    private SharedPreferences sharedPreferences;

    private LoadingDialog loadingProgress;

    private boolean active = false;

    @Override
    protected int setContentView() {
        return R.layout.history_act_list;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GpsUtils.loadGps(this);
        // getExtras() must not be null here. A missing theme_style reads as 0.
        theme_style = getIntent().getExtras().getInt("theme_style");
        setBarColor(R.color.status_style_lollipop, R.color.status_style_kitkat, spot_style_color[theme_style], false);
        // Falls back to layer 1 when the extra is absent.
        contentIndex = getIntent().getExtras().getInt("layer_index", 1);
        spotAllData = getTrailData(-1, -1);
        section = getIntent().getExtras().getString("section");
        AppDirector.shared().getAppObject().getBeaconMgr().createBeaconAlert(HistoryAct_RoadSpotList.this);
        // init runs last because it reads theme_style and contentIndex, which are set above.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    /** Activity의 초기화를 수행한다. */
    private void init() {

        mApp.setTypeFace(layout_base);
        loadingProgress = new LoadingDialog(this);
        sharedPreferences = getSharedPreferences("talvetix_history", Context.MODE_PRIVATE);
        // The preference key is the theme index as text, for example theme 3 uses "3". The value
        // defaults to false when unset.
        isAudioPlay = sharedPreferences.getBoolean(String.valueOf(theme_style), false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        LinearLayout layout_titlebar = (LinearLayout) findViewById(R.id.layout_titlebar);
        // Title bar color comes from the same theme index as the status bar.
        layout_titlebar.setBackgroundColor(Color.parseColor(spot_style_color[theme_style]));
        ConstraintLayout listheader_linearlayout = (ConstraintLayout) findViewById(R.id.history_act_list_header);
        // Slot [0] of the theme's triple is the header background.
        listheader_linearlayout.setBackgroundResource(spot_style_map.get(theme_style)[0]);

        // 리사이클러뷰 설정
        mRecyclerView = (RecyclerView) findViewById(R.id.history_act_list_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before any data exists, and getItemCount returns 0 until spots is
        // filled.
        mRecyclerView.setAdapter(mListAdapter = new ListAdapter());

        tv_title = (TextView) findViewById(R.id.tv_title);
        spot_title_tv = (TextView) findViewById(R.id.spot_title);

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears isPlayAudio before stopping, so the polling loop exits instead of reading
                // a stopped player.
                if(mMediaPlayer != null) {
                    isPlayAudio = false;
                    if(mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                }
                finish();
            }
        });

        Button btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialogHistoryMenu(menuOnclickListener);
            }
        });

        Button ar_btn = (Button) findViewById(R.id.ar_btn);
        ar_btn.setBackgroundResource(spot_style_map.get(theme_style)[1]);
        ar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses audio, keeping its position, and pauses the beacon scan before the AR
                // screen opens. onResume restarts the scan when this screen returns.
                if(mMediaPlayer != null) {
                    if(mMediaPlayer.isPlaying()) {
                        audioPause();
                    }
                }
                if (AppDirector.shared().getAppObject().getBeaconMgr() != null)
                    AppDirector.shared().getAppObject().getBeaconMgr().scanPause();

                Intent intent = new Intent(HistoryAct_RoadSpotList.this, HistoryAct_AR.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("language_code", mApp.getLanguage());
                // Hands the AR screen the language, a content type of 2 and this screen's layer
                // index.
                intent.putExtra("content_type", 2);
                intent.putExtra("layer_index", contentIndex);
                startActivity(intent);
            }
        });

        Button audio_btn = (Button) findViewById(R.id.audio_btn);
        audio_btn.setBackgroundResource(spot_style_map.get(theme_style)[2]);
        audio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The introduction needs the loaded layer, so a tap made before BackgroundThread
                // finishes is ignored.
                if (spotLayer == null) return;
                // Title and introduction text are per-language arrays indexed by the app's current
                // language.
                createDialogIntroDuce(spotLayer.getTitle()[mApp.getLanguage()], spotLayer.getIntroduceText()[mApp.getLanguage()], new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDismiss();
                    }
                });
            }
        });

        btn_audio_play = (Button) findViewById(R.id.btn_audio_play);
        // The play, rewind and fast-forward buttons share one listener, which tells them apart by
        // view identity.
        btn_audio_play.setOnClickListener(audioClickListener);
        btn_audio_rw = (Button) findViewById(R.id.btn_audio_rw);
        btn_audio_rw.setOnClickListener(audioClickListener);
        btn_audio_fw = (Button) findViewById(R.id.btn_audio_fw);
        btn_audio_fw.setOnClickListener(audioClickListener);
        tv_audio_time = (TextView) findViewById(R.id.tv_audio_time);
        seekbar_audio = (SeekBar) findViewById(R.id.seekbar_audio);

        processThread = new BackgroundThread();
        // Runs on the thread-pool executor, so the load does not wait behind other AsyncTasks on
        // the serial executor.
        processThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /** 오디오 재생/일시정지, 되감기, 빨리감기 버튼 클릭 이벤트 */
    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Play toggles between pause and resume when a player exists. Otherwise it goes
            // through audioProcess to download or build one.
            if(view == btn_audio_play) {
                if(mMediaPlayer != null) {
                    if(mMediaPlayer.isPlaying()) {
                        // The position is saved before pausing so the next resume can seek back to
                        // it.
                        seekBarCurrentPosition = mMediaPlayer.getCurrentPosition();
                        mMediaPlayer.pause();
                        btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_play);
                        btn_audio_play.setContentDescription(getString(R.string.str_description_play));
                    } else {
                        mMediaPlayer.start();
                        // seekTo runs after start and restores the position saved at pause or by a drag.
                        mMediaPlayer.seekTo(seekBarCurrentPosition);
                        // A new poller starts only when none is running. isPlayAudio stays true
                        // across pauses, so a resume after a pause reuses the running loop.
                        if(!isPlayAudio) {
                            isPlayAudio = true;
                            new SeekBarBackgroundThared().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        }
                        btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_pause);
                        btn_audio_play.setContentDescription(getString(R.string.str_description_pause));
                    }
                } else {
                    audioProcess();
                }
            } else if(view == btn_audio_rw) {
                // Rewind jumps back 10000 ms and clamps at 0. At 7000 ms the target is -3000, so
                // it seeks to 0 and saves 0.
                if(mMediaPlayer != null) {
                    int currentPosition = mMediaPlayer.getCurrentPosition() - 10000;
                    if(currentPosition < 0) {
                        mMediaPlayer.seekTo(0);
                    } else {
                        mMediaPlayer.seekTo(currentPosition);
                    }
                    seekBarCurrentPosition = Math.max(currentPosition, 0);
                }
            } else if(view == btn_audio_fw) {
                // Fast-forward jumps 10000 ms and clamps at the duration. With a 60000 ms track at
                // 55000 ms the target 65000 becomes 60000.
                if(mMediaPlayer != null) {
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    int totalDuration = mMediaPlayer.getDuration();

                    int seekPosition = currentPosition + 10000;
                    if(seekPosition > totalDuration) {
                        mMediaPlayer.seekTo(totalDuration);
                    } else {
                        mMediaPlayer.seekTo(seekPosition);
                    }
                    seekBarCurrentPosition = Math.min(seekPosition, totalDuration);
                }
            }
        }
    };

    /**
     * Called from the play button and after the loader when auto-play is set. Both callers need
     * audioFilePath to be computed already.
     */
    private void audioProcess() {
        // The download below reads spotLayer, which BackgroundThread assigns.
        if (spotLayer == null) return;

        File file = new File(audioFilePath);
        // A missing file asks for confirmation first. Only the yes button starts the download, and
        // any other button just closes the dialog.
        if(!file.exists()) {
            createDialogAudio(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogDismiss();
                    if(view.getId() == R.id.btn_dialog_yes) {
                        loadingProgress.show();
                        isFileDownloading = true;
                        String url = spotLayer.getmContentAudioFileUrls()[mApp.getLanguage()];
                        // The file is fetched for the current language and the layer's code name,
                        // with a blocking loading dialog shown. On success it builds the player,
                        // and on failure it shows a toast and leaves no player.
                        DataDownloadMgr.shared().downloadAudioFile(HistoryAct_RoadSpotList.this, url, mApp.getLanguage(), spotLayer.getCodeName(), new DataDownloadMgr.onDownloadListener() {
                            @Override
                            public void onDownloadSuccess() {
                                loadingProgress.dismiss();
                                isFileDownloading = false;
                                initMediaPlayer();
                            }

                            @Override
                            public void onDownloadFailed() {
                                loadingProgress.dismiss();
                                isFileDownloading = false;
                                Toast.makeText(HistoryAct_RoadSpotList.this, "Download failed.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } else {
            Log.e("YJ", "audio file = true");
            initMediaPlayer(); // 미디어 플레이어 생성
        }

        // Clears this theme's auto-play flag on every call, whether or not a download is accepted.
        // The next open of the screen therefore does not start audio by itself unless the key is
        // set true again. commit writes synchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(String.valueOf(theme_style), false);
        editor.commit();
    }

    /**
     * Runs on the loader's worker thread, so it only touches data fields and hands view work to
     * injectingValueToElement.
     */
    private void loadData() {

        spotLayer = getLayerData(contentIndex);
        // Loads the spots of this layer. The second argument -1 matches the call in onCreate,
        // where both arguments are -1.
        spots = getTrailData(contentIndex, -1);

        // 다국어 오디오 파일 URL
        String url = spotLayer.getmContentAudioFileUrls()[mApp.getLanguage()];
        // An empty URL means no audio for this language, and audioFilePath keeps its previous
        // value.
        if(url.length() > 0) {
            // 다국어 오디오 파일 다운로드 파일 경로가져옴
            audioFilePath = getAudioFilePath(url, spotLayer.getCodeName());
        }

        injectingValueToElement();
    }

    private void injectingValueToElement() {

        // Posts to the main thread because loadData calls this from a worker. From onResume it is
        // already on the main thread, and the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onResume can run this before the loader has set spotLayer. In that case nothing
                // is updated, and the loader's own call fills the views later.
                if (spotLayer != null) {
                    tv_title.setText(getString(R.string.str_label_history));
                    spot_title_tv.setText(spotLayer.getTitle()[mApp.getLanguage()]);

                    mListAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    /** 백그라운드 쓰레드 */
    class BackgroundThread extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            loadData();
            return null;
        }

        /**
         * Runs on the main thread after loadData, so spotLayer and audioFilePath are set before
         * any automatic audioProcess.
         */
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            if(isAudioPlay) {
                audioProcess();
            }
        }
    }

    /** 미디어 플레이어 초기화 */
    private void initMediaPlayer() {

        // The controls are enabled before the player is built. If one of the catches below is
        // taken, onAudioPrepareFailed disables them again, all but play.
        btn_audio_play.setEnabled(true);
        btn_audio_rw.setEnabled(true);
        btn_audio_fw.setEnabled(true);
        seekbar_audio.setEnabled(true);

        try {
            mMediaPlayer = new MediaPlayer();
            // The file path is turned into a file URI by prefixing the scheme.
            mMediaPlayer.setDataSource("file:///"+audioFilePath);
            // Prepares synchronously, so the duration read below is already available.
            mMediaPlayer.prepare();
            // The prepared player is also handed to the app object, so code outside this screen
            // can reach it.
            AppDirector.shared().getAppObject().setMediaPlayer(mMediaPlayer);

            seekbar_audio.setProgress(0);
            // The seek bar's maximum is the duration in milliseconds, so progress values are
            // playback positions directly.
            seekbar_audio.setMax(mMediaPlayer.getDuration());
            seekbar_audio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // During a drag the player follows the thumb live, but only while it is
                    // playing. A paused player is moved once, on release.
                    if(isSeekBarTouchMove) {
                        if(mMediaPlayer.isPlaying()) {
                            mMediaPlayer.seekTo(i);
                        }
                    }

                    // The label shows the remaining time. With a max of 120000 and progress of
                    // 30000 it is given 90000 ms.
                    tv_audio_time.setText(milliSecondsToTimer(seekBar.getMax()-i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isSeekBarTouchMove = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release the player seeks to the final thumb position and the position is
                    // saved for the next resume. The drag flag is cleared last so the poller takes
                    // over again.
                    int i = seekBar.getProgress();
                    mMediaPlayer.seekTo(i);
                    seekBarCurrentPosition = i;
                    seekbar_audio.setProgress(i);
                    tv_audio_time.setText(milliSecondsToTimer(seekBar.getMax()-i));
                    isSeekBarTouchMove = false;
                }
            });

            // Before playback starts, the label shows the full duration as time remaining.
            tv_audio_time.setText(milliSecondsToTimer(seekbar_audio.getMax()));

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Starts playback and a poller only if the player is not already playing, and
                    // switches the button to its pause look.
                    if(mMediaPlayer != null) {
                        if(!mMediaPlayer.isPlaying()) {
                            isPlayAudio = true;
                            mMediaPlayer.start();
                            btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_pause);
                            btn_audio_play.setContentDescription(getString(R.string.str_description_pause));
                            new SeekBarBackgroundThared().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        }
                    }
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // At the end of the track both flags are cleared, which stops the poller, and
                    // the position, bar and label are reset so the next play starts from 0.
                    isSeekBarTouchMove = false;
                    isPlayAudio = false;
                    btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_play);
                    btn_audio_play.setContentDescription(getString(R.string.str_description_play));
                    tv_audio_time.setText("00:00");
                    seekbar_audio.setProgress(0);
                    seekBarCurrentPosition = 0;
                }
            });

        }  catch (SecurityException e) {
            System.out.print("SecurityException");
            onAudioPrepareFailed();
        } catch (IllegalStateException e) {
            System.out.print("IllegalStateException");
            onAudioPrepareFailed();
        } catch (IOException e) {
            System.out.print("IOException");
            onAudioPrepareFailed();
        } catch (IllegalArgumentException e) {
            System.out.print("IllegalArgumentException");
            onAudioPrepareFailed();
        }
    }

    /**
     * Releases the partly built player and sets the field to null. The next play tap then goes
     * through audioProcess again. Play stays enabled so that retry is possible.
     */
    private void onAudioPrepareFailed() {
        if(mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        btn_audio_rw.setEnabled(false);
        btn_audio_fw.setEnabled(false);
        seekbar_audio.setEnabled(false);
        Toast.makeText(HistoryAct_RoadSpotList.this, "Audio playback failed.", Toast.LENGTH_SHORT).show();
    }

    /** 재생 중 시크바 위치를 계속 갱신한다. */
    class SeekBarBackgroundThared extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            while(isPlayAudio) {
                if(seekbar_audio != null) {
                    if(!isSeekBarTouchMove) {
                        seekbar_audio.setProgress(mMediaPlayer.getCurrentPosition());
                    }
                }
            }
            return null;
        }
    }

    /**
     * Pauses only when playing and saves the position for resume. The list rows, the menu and the
     * AR button call it before leaving the screen.
     */
    public void audioPause() {
        if(mMediaPlayer != null) {
            if(mMediaPlayer.isPlaying()) {
                seekBarCurrentPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.pause();
                btn_audio_play.setBackgroundResource(R.drawable.btn_infomation_audio_play);
                btn_audio_play.setContentDescription(getString(R.string.str_description_play));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the beacon scan if it was paused when leaving for another screen, then
        // refreshes the title and list.
        BeaconMgr mBeaconMgr = AppDirector.shared().getAppObject().getBeaconMgr();
        if(mBeaconMgr != null)
            if(!mBeaconMgr.isStartScan())
                mBeaconMgr.scanResume();
        injectingValueToElement();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All teardown is done by release.
        release();
    }

    /** Activity의 제거 전 처리한다. */
    private void release() {

        if(mMediaPlayer != null) {
            // The poller is stopped before the player is released, so the loop does not keep
            // reading a released player.
            isPlayAudio = false;
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            // The shared reference is cleared only if it still points at this screen's player. A
            // player registered by other code stays in place.
            if(AppDirector.shared().getAppObject().getMediaPlayer() == mMediaPlayer)
                AppDirector.shared().getAppObject().setMediaPlayer(null);
        }

        if(isFileDownloading) DataDownloadMgr.shared().stopDownload();
        // Cancels the loader with interruption if it has not been cancelled already.
        if(!processThread.isCancelled()) processThread.cancel(true);
    }

    /**
     * Binds one row per entry of spots, using the language current at bind time.
     */
    class ListAdapter extends RecyclerView.Adapter<HistoryAct_RoadSpotList.ListAdapter.ContentViewHolder> {

        @NonNull
        @Override
        public HistoryAct_RoadSpotList.ListAdapter.ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_listview_story, parent, false);

            HistoryAct_RoadSpotList.ListAdapter.ContentViewHolder holder = new HistoryAct_RoadSpotList.ListAdapter.ContentViewHolder(view);
            // Applies the app typeface to the parent each time a row is created, so the new row
            // inherits it.
            mApp.setTypeFace(parent);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryAct_RoadSpotList.ListAdapter.ContentViewHolder holder, int position) {

            final int curLanguage = ((Application_TalveTix) getApplication()).getLanguage();
            final Item_Spot vo = spots.get(position);

            // Row numbers are 1-based, so position 0 shows "1".
            holder.getTv_listview_index().setText(""+(position+1));
            holder.getTv_listview_title().setText(vo.getTitle()[curLanguage]);
            ImageLoader.getInstance().displayImage(vo.getThumbnail(), holder.iv_listview_story);

            // The detail button pauses audio and opens the story information screen with the row's
            // spot as an extra.
            holder.getBtn_listview_detail().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioPause();
                    Intent i = new Intent(HistoryAct_RoadSpotList.this, Activity_Story_Infomation.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("isDeveloperViewlab", true);
                    i.putExtra("Item", vo);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {

            // Counts the current spots list, which is replaced wholesale by loadData.
            return spots.size();
        }

        /**
         * Caches the row's views once, so binding does not repeat the lookups.
         */
        public class ContentViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            TextView tv_listview_index;
            TextView tv_listview_title;

            Button btn_listview_detail;
            ImageView iv_listview_index;
            ImageView iv_listview_story;

            public ContentViewHolder(@NonNull View itemView) {
                super(itemView);

                this.rootView = itemView;

                this.tv_listview_index = (TextView) rootView.findViewById(R.id.tv_listview_index);
                this.tv_listview_title = (TextView) rootView.findViewById(R.id.tv_listview_title);

                this.iv_listview_index = (ImageView) rootView.findViewById(R.id.iv_listview_index);
                this.iv_listview_story = (ImageView) rootView.findViewById(R.id.iv_listview_story);

                this.btn_listview_detail = (Button) rootView.findViewById(R.id.btn_listview_detail);
            }

            public View getRootView() {
                return rootView;
            }

            public TextView getTv_listview_index() {

                return tv_listview_index;
            }

            public TextView getTv_listview_title() {

                return tv_listview_title;
            }

            public ImageView getIv_listview_index() {

                return iv_listview_index;
            }

            public ImageView getIv_listview_story() {

                return iv_listview_story;
            }

            public Button getBtn_listview_detail() {

                return btn_listview_detail;
            }
        }

    }

    /**
     * Every menu choice pauses the beacon scan and closes the dialog before the switch. An id not
     * listed below therefore still leaves the scan paused.
     */
    private View.OnClickListener menuOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();

            if(AppDirector.shared().getAppObject().getBeaconMgr() != null)
                AppDirector.shared().getAppObject().getBeaconMgr().scanPause();
            dialogDismiss();
            switch (id) {
                // Going back to the history road list just finishes this screen. Audio is not
                // paused here, and release stops it in onDestroy.
                case R.id.btn_dialog_menu_history_road:
                    finish();
                    break;
                case R.id.btn_dialog_menu_ar:
                    audioPause();
                    // Opens the AR list in AR mode with -1 as the layer index, after pausing
                    // audio.
                    Intent ar_intent = new Intent(HistoryAct_RoadSpotList.this, HistoryAct_RoadSpotArList.class);
                    ar_intent.putExtra("isAR", true);
                    ar_intent.putExtra("layer_index", -1);
                    ar_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(ar_intent);
                    break;
                case R.id.btn_dialog_menu_setting:
                    audioPause();
                    Intent intent = new Intent(HistoryAct_RoadSpotList.this, Activity_Setting.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("isDeveloperViewlab", true);
                    startActivity(intent);
                    break;
                case R.id.btn_dialog_menu_find_road:
                    audioPause();
                    // Opens road finding with -1 as the layer index.
                    Intent findRoadIntent = new Intent(HistoryAct_RoadSpotList.this, HistoryAct_Roadfinding.class);
                    findRoadIntent.putExtra("layer_index", -1);
                    findRoadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(findRoadIntent);
                    break;
                case R.id.btn_dialog_menu_bookmark:
                    audioPause();
                    Intent mybookmarkIntent = new Intent(HistoryAct_RoadSpotList.this, Activity_MyMenu.class);
                    // Opens my menu with view type 1.
                    mybookmarkIntent.putExtra("view_type", 1);
                    mybookmarkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(mybookmarkIntent);
                    break;
                case R.id.btn_dialog_menu_culture:
                    audioPause();
                    // Opens the tour screen, after pausing audio as the other navigation choices
                    // do.
                    Intent intent_culture = new Intent(HistoryAct_RoadSpotList.this, Activity_Tour.class);
                    intent_culture.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent_culture);
                    break;
            }
        }
    };
}
