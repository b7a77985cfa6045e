/*
 * Runs the startup screen: it asks the server for the current data version and, when that differs
 * from the version stored in the config database, downloads the story, photo and hot-place files
 * one after another before the history file. Each download's listener starts the next one, so the
 * steps run in strict order on the async callbacks. The shared isSuccess flag collects failures
 * along the way and decides whether the new version is saved at the end. The last step checks the
 * two location permissions and opens the main screen, requesting the permissions first if either
 * is missing.
 */
package com.talvetix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.util.async.Async_VersionCheck;
import com.talvetix.story.util.async.Async_WriteFile;
import com.talvetix.utils.listener.OnTaskCompletedListener;
import com.talvetix.utils.logger.WitchesLog;

public class Activity_Intro extends Activity_Base {
    /////////// View ////////////////
    private ImageView intro_image_view;

    /////////// Async ////////////////
    private Async_VersionCheck mAsync_VersionCheck;
    /**
     * Each data download gets its own task object, created only when the previous step's listener
     * runs.
     */
    private Async_WriteFile mAsync_WriteFile_Story;
    private Async_WriteFile mAsync_WriteFile_Photo;
    private Async_WriteFile mAsync_WriteFile_HotPlace;
    /**
     * Holds the version string returned by the server. It starts at the text of Double.MIN_VALUE
     * ("4.9E-324"), the same default that onTaskSucceeded uses when no version is stored.
     */
    private String mVersion = Double.toString(Double.MIN_VALUE);

    /**
     * Holds the location opt-in. initPast loads it from the config entry "Location", and a checked
     * box in the dialog sets it.
     */
    private boolean isLocation = false;
    /**
     * Starts true. A failed version check or download clears it, and it is read only when the
     * history-road download completes.
     */
    private boolean isSuccess = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_intro;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected void initPast() {
        super.initPast();
        // The read handle is opened and closed around the two config reads. The same open/close
        // pairing is used for every config access in this class.
        mDBHelper_Config.openRead();

        if (mDBHelper_Config.isExist("Location")) {
            // Any stored text other than "true" (ignoring case) parses to false.
            this.isLocation = Boolean.parseBoolean(mDBHelper_Config.getConfig("Location"));
        } else {
            this.isLocation = false;
        }

        mDBHelper_Config.closeRead();
    }

    private void initView() {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat,
                R.color.status_style_navigation, true);

        this.intro_image_view = (ImageView)findViewById(R.id.iv_intro_background);

        // The version request parameters must be set up before getURL is read, because the URL is
        // built from this helper.
        mApp.initParams_Version(getString(R.string.url_base) + getString(R.string.url_version_data));
        mApp.getParameterHelper_Version().setParameter("device", "A");
        mAsync_VersionCheck = new Async_VersionCheck(getApplicationContext());
        // All user feedback on the version task is switched off, so failures show nothing on
        // screen and are handled only through the listener. The download tasks below use the same
        // settings.
        mAsync_VersionCheck.setVisibleErrorDialog(false);
        mAsync_VersionCheck.setVisibleErrorToast(false);
        mAsync_VersionCheck.setVisibleProgressDialog(false);
        mAsync_VersionCheck.setOnTaskCompletedListener(mTaskCompletedVersionListener);
        // The history download (loadEmpire) follows the version check and the data downloads, and
        // its end leads to the permission check that opens the main screen.
        mAsync_VersionCheck.executeAsync(mApp.getParameterHelper_Version().getURL());

        mApp.setTypeFace(layout_base);
    }

    /**
     * Start MainActivity
     */
    private void startMainActivity() {
        Intent mainIntent = new Intent(getApplicationContext(), Activity_Main.class);
        // NO_ANIMATION, together with overridePendingTransition(0, 0) after finish, suppresses
        // both the enter and the exit transitions.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(mainIntent);
        // Finishing removes the intro from the back stack, so back from the main screen does not
        // return here.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * With an empty body and no call to super, the back key neither finishes this screen nor cuts
     * the download chain short.
     */
    @Override
    public void onBackPressed() { // 막기
    }

    /**
     * OnTaskCompletedListener
     */
    private OnTaskCompletedListener mTaskCompletedVersionListener = new OnTaskCompletedListener() {

        @Override
        public void onTaskCompleted(String str) {
            super.onTaskCompleted(str);
        }

        @Override
        public void onTaskFailed(String str) {
            super.onTaskFailed(str);

            // A failed version check does not stop startup. Cached data is kept, no version is
            // stored, and the app continues with the history download.
            isSuccess = false;
            loadEmpire();
        }

        @Override
        public void onTaskSucceeded(String str) {
            super.onTaskSucceeded(str);
            String configVersion;

            mDBHelper_Config.openRead();
            // If no version is stored, the comparison falls back to "4.9E-324". Any real server
            // version then differs from it, so a first launch always takes the download path.
            configVersion = (mDBHelper_Config.getConfig("AppVersion") != null)?
                    mDBHelper_Config.getConfig("AppVersion") : Double.toString(Double.MIN_VALUE);
            mDBHelper_Config.closeRead();

            // The version is kept in memory now but written to the config only in the history
            // listener, and only if isSuccess is still true.
            mVersion = str;

            // Example: stored "1.2" and server "1.3" differ, so the story download starts. Stored
            // "1.3" and server "1.3" match, so the chain skips straight to the history file.
            if (!configVersion.equals(mVersion)) {
                // 데이터 다운로드
                mAsync_WriteFile_Story = new Async_WriteFile(getApplicationContext(),
                        getString(R.string.file_story_data), true);
                mAsync_WriteFile_Story.setVisibleErrorDialog(false);
                mAsync_WriteFile_Story.setVisibleErrorToast(false);
                mAsync_WriteFile_Story.setVisibleProgressDialog(false);
                mAsync_WriteFile_Story.setOnTaskCompletedListener(mTaskCompletedStoryListener);
                mAsync_WriteFile_Story.executeAsync(getString(R.string.url_json) + getString(R.string.file_story_data));

            } else {
                // The versions already match, so the three data files are not fetched again.
                loadEmpire();
            }
        }
    };

    private OnTaskCompletedListener mTaskCompletedStoryListener = new OnTaskCompletedListener() {

        // The chain moves forward from onTaskCompleted, not onTaskSucceeded, so the photo download
        // starts from this callback. A failure is recorded only through isSuccess.
        @Override
        public void onTaskCompleted(String str) {
            mAsync_WriteFile_Photo = new Async_WriteFile(getApplicationContext(),
                    getString(R.string.file_photo_data), true);
            mAsync_WriteFile_Photo.setVisibleErrorDialog(false);
            mAsync_WriteFile_Photo.setVisibleErrorToast(false);
            mAsync_WriteFile_Photo.setVisibleProgressDialog(false);
            mAsync_WriteFile_Photo.setOnTaskCompletedListener(mTaskCompletedPhotoListener);
            mAsync_WriteFile_Photo.executeAsync(getString(R.string.url_json) + getString(R.string.file_photo_data));
        }

        @Override
        public void onTaskFailed(String str) {
            super.onTaskFailed(str);
            // A failed story download keeps the old version in the config. The next launch then
            // sees a mismatch and downloads the files again.
            isSuccess = false;
            WitchesLog.E("Story false");
        }

        @Override
        public void onTaskSucceeded(String str) {
            super.onTaskSucceeded(str);
            WitchesLog.E("Story true");
        }
    };

    private OnTaskCompletedListener mTaskCompletedPhotoListener = new OnTaskCompletedListener() {

        @Override
        public void onTaskCompleted(String str) {
            // Third data file. Its completion leads into loadEmpire.
            mAsync_WriteFile_HotPlace = new Async_WriteFile(getApplicationContext(),
                    getString(R.string.file_hotplace_data), true);
            mAsync_WriteFile_HotPlace.setVisibleErrorDialog(false);
            mAsync_WriteFile_HotPlace.setVisibleErrorToast(false);
            mAsync_WriteFile_HotPlace.setVisibleProgressDialog(false);
            mAsync_WriteFile_HotPlace.setOnTaskCompletedListener(mTaskCompletedHotPlaceListener);
            mAsync_WriteFile_HotPlace.executeAsync(getString(R.string.url_json) + getString(R.string.file_hotplace_data));
        }

        @Override
        public void onTaskFailed(String str) {
            super.onTaskFailed(str);
            isSuccess = false;
            WitchesLog.E("Photo false");
        }

        @Override
        public void onTaskSucceeded(String str) {
            super.onTaskSucceeded(str);
            WitchesLog.E("Photo true");
        }
    };

    private OnTaskCompletedListener mTaskCompletedHotPlaceListener = new OnTaskCompletedListener() {
        @Override
        public void onTaskCompleted(String str) {
            // Every version-mismatch path runs through this call before the history file is
            // fetched.
            loadEmpire();
        }

        @Override
        public void onTaskFailed(String str) {
            isSuccess = false;
            super.onTaskFailed(str);
            WitchesLog.E("road false");
        }

        @Override
        public void onTaskSucceeded(String str) {
            super.onTaskSucceeded(str);
            WitchesLog.E("road true");
        }
    };

    private OnTaskCompletedListener mTaskCompletedKoreanEmpireRoad = new OnTaskCompletedListener() {
        @Override
        public void onTaskCompleted(String str) {
            super.onTaskCompleted(str);

            // The version is saved only when no earlier step cleared the flag. After any failure
            // the stored version stays old, so the next launch retries.
            if (isSuccess) {
                mDBHelper_Config.openWrite();
                mDBHelper_Config.setConfig("AppVersion", mVersion);
                mDBHelper_Config.closeWrite();
            }

            // Both fine and coarse location must already be granted to go straight on. Otherwise
            // the request uses request code 0, which onRequestPermissionsResult checks for.
            if ((ContextCompat.checkSelfPermission(Activity_Intro.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) && (ContextCompat.
                    checkSelfPermission(Activity_Intro.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)) {
                startMainActivity();
            } else {
                ActivityCompat.requestPermissions(Activity_Intro.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},0);
            }
        }

        @Override
        public void onTaskSucceeded(String str) {
            super.onTaskSucceeded(str);

        }

        @Override
        public void onTaskFailed(String str) {
            // Cleared before the completion step, which saves the version only after success.
            isSuccess = false;
            super.onTaskFailed(str);
        }
    };

    /**
     * OnClickListener
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_yes:
                    // The checkbox lives in the dialog returned by getDialog, not in this
                    // activity's layout.
                    CheckBox checkBox = (CheckBox)getDialog().findViewById(R.id.cb_dialog_location);

                    // Only a checked box changes the stored setting. An unchecked box leaves any
                    // earlier "Location" value as it is.
                    if (checkBox.isChecked()) {
                        isLocation = true;

                        mDBHelper_Config.openWrite();
                        mDBHelper_Config.setConfig("Location", Boolean.toString(true));
                        mDBHelper_Config.closeWrite();
                    }

                    dialogDismiss();
                    startMainActivity();
                    break;
                case R.id.btn_dialog_no:
                    dialogDismiss();
                    // Declining ends the intro without opening the main screen.
                    finish();
                    break;
            }
        }
    };

    /**
     * Downloads the history file, last of the chain. Its completion handler saves the version and
     * moves on to the permission step.
     */
    void loadEmpire() {
        // Unlike the three data files, this task is a local variable. Every path into loadEmpire
        // creates a new one.
        Async_WriteFile mAsyncWriteFile = new Async_WriteFile(getApplicationContext(), getString(R.string.file_history_data), true);
        mAsyncWriteFile.setVisibleErrorDialog(false);
        mAsyncWriteFile.setVisibleErrorToast(false);
        mAsyncWriteFile.setVisibleProgressDialog(false);
        mAsyncWriteFile.setOnTaskCompletedListener(mTaskCompletedKoreanEmpireRoad);
        // The history file comes from its own URL resource, not from the url_json base used by the
        // other files.
        mAsyncWriteFile.executeAsync(getString(R.string.url_history_road));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The main screen opens for request code 0 whatever grantResults holds, so a denial still
        // continues to Activity_Main.
        if (requestCode == 0)
            startMainActivity();
    }


}
