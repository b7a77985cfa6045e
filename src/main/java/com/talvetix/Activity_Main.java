/*
 * Main menu screen whose two buttons open the story and history sections. On creation it marks
 * every beacon index and every history spot as true in a private preferences file. It also
 * remembers the display language, so that onResume can rebuild the screen when the device language
 * has changed. On destroy it stops the beacon scan, tolerating a null anywhere along the
 * app-object chain.
 */
package com.talvetix;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.talvetix.history.customView.LoadingDialog;
import com.talvetix.history.manager.data.DataDownloadMgr;
import com.talvetix.history.screen.HistoryAct_Main;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.menu.story.Activity_Story;

import java.util.Locale;

public class Activity_Main extends AppCompatActivity {

    private final String TAG = "YJ";
    private boolean isButtonTouch = false;
    private ConstraintLayout base_layout;
    private LoadingDialog loadingDialog;
    private String languageName ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewlab_activity_main);

        // Beacon keys are the strings "0" to "9". This count sets how many are written.
        int total_beacon_count = 10;

        SharedPreferences sharedPreferences = getSharedPreferences("talvetix_history", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 비콘 값 true로 모두 셋팅
        for(int i = 0; i < total_beacon_count; i++) {
            editor.putBoolean((String.valueOf(i)), true);
        }
        // 지도 값 true로 모두 셋팅
        for(Item_Spot item_spot : DataDownloadMgr.shared().loadHistorySpotData(this, -1)) {
            editor.putBoolean(item_spot.getCodeName(), true);
        }

        // commit writes synchronously before init runs. This runs on every creation, so it
        // overwrites any false values saved earlier.
        editor.commit();

        // The language is captured at creation so that onResume can detect a change made while
        // this screen was in the background.
        languageName = getResources().getConfiguration().locale.getDisplayLanguage();
        init();
    }

    private void init() {
        loadingDialog = new LoadingDialog(Activity_Main.this);
        base_layout = (ConstraintLayout) findViewById(R.id.main_base_layout);

        ImageButton story_btn = (ImageButton) findViewById(R.id.res_main_story_btn);
        story_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Activity_Story.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing story screen on the stack and drops
                // the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        ImageButton history_btn = (ImageButton) findViewById(R.id.res_main_history_btn);
        history_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HistoryAct_Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Shared-element scene transitions exist only from API 21, so older devices start
                // the history screen without the "history_trans" animation.
                if(Build.VERSION.SDK_INT >= 21){
                    Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(Activity_Main.this, findViewById(R.id.res_main_history_btn), "history_trans").toBundle();
                    startActivity(intent, bundle);
                }else{
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If any link in the app-object chain is null, the NullPointerException is caught and
            // logged instead of crashing during teardown.
            AppDirector.shared().getAppObject().getBeaconMgr().stopScan();
        }catch (NullPointerException e){
            Log.e(TAG, " 비콘 매니저 초기화 안됨");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String currentLanguageName = getResources().getConfiguration().locale.getDisplayLanguage();

        // The check compares display-language names, for example "English" against "Korean",
        // rather than Locale objects.
        if(!languageName.equals(currentLanguageName)){
            Locale mLocale = getResources().getConfiguration().locale;
            // The configuration's locale becomes the JVM default and is written back into the
            // resources before the screen restarts.
            Locale.setDefault(mLocale);
            Resources resources = getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = mLocale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            languageName = mLocale.getDisplayName();

            Intent i = getIntent();
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Restarting with this activity's own intent rebuilds the layout and strings under the
            // new locale. NO_ANIMATION hides the restart.
            finish();
            startActivity(i);
        }

        Log.e(TAG, " : " + getResources().getConfiguration().locale.getDisplayLanguage());
    }
}
