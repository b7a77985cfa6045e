/*
 * Runs the splash screen. On creation it asks the server for the current data version. When that
 * differs from the version saved in the config store, it downloads the story, photo and hot-place
 * data files one after another, each completion callback starting the next. After the last
 * download, or at once when the version matches or the check fails, it checks both location
 * permissions and either opens the story screen or requests them. The fields mVersion and
 * isSuccess carry the fetched version and any download failure across the chain, so the version is
 * saved only when no download reported failure.
 */
package com.talvetix.story;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;

import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.menu.story.Activity_Story;
import com.talvetix.story.util.async.Async_VersionCheck;
import com.talvetix.story.util.async.Async_WriteFile;
import com.talvetix.utils.listener.OnTaskCompletedListener;
import com.talvetix.utils.logger.WitchesLog;

/**
 * 스플래쉬 화면
 */
public class Activity_Intro extends Activity_Base {
    /**
     * Each task is created only when its step of the chain is reached.
     */
    private Async_VersionCheck mAsync_VersionCheck;
    private Async_WriteFile mAsync_WriteFile_Story, mAsync_WriteFile_Photo, mAsync_WriteFile_HotPlace;

    /**
     * Holds the server's version text so the hot-place step can save it; it starts as
     * Double.MIN_VALUE's decimal string, the same text used when no AppVersion is stored.
     */
    private String mVersion = Double.toString(Double.MIN_VALUE);
    private boolean isLocation = false;
    /**
     * Starts true and is cleared by any download's failure callback. Nothing in this class sets it
     * back to true, so one failure keeps the version unsaved for this activity's life.
     */
    private boolean isSuccess = true;

    @Override
    protected int setBottomView() {
        return 0;
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_intro;
    }

    @Override
    protected void initPast() {
        super.initPast();

        // isExist is checked first so a missing key gives false; Boolean.parseBoolean also gives
        // false for any text other than "true" in any letter case.
        mDBHelper_Config.openRead();
        if (mDBHelper_Config.isExist("Location"))
            isLocation = Boolean.parseBoolean(mDBHelper_Config.getConfig("Location"));
        else
            isLocation = false;
        mDBHelper_Config.closeRead();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    /**
     * Starts the version check as soon as the screen is created; the URL joins the base and
     * version-data string resources and adds device=A, and the answer arrives in
     * mTaskCompletedVersionListener.
     */
    private void initView() {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, true);

        // Version Check
        mApp.initParams_Version(getString(R.string.url_base) + getString(R.string.url_version_data));
        mApp.getParameterHelper_Version().setParameter("device", "A");
        mAsync_VersionCheck = new Async_VersionCheck(getApplicationContext());
        mAsync_VersionCheck.setVisibleErrorDialog(false);
        mAsync_VersionCheck.setVisibleErrorToast(false);
        mAsync_VersionCheck.setVisibleProgressDialog(false);
        mAsync_VersionCheck.setOnTaskCompletedListener(mTaskCompletedVersionListener);
        mAsync_VersionCheck.executeAsync(mApp.getParameterHelper_Version().getURL());

        // FontType Setting
        mApp.setTypeFace(layout_base);
    }

    private OnTaskCompletedListener mTaskCompletedVersionListener = new OnTaskCompletedListener() {
        @Override
        public void onTaskCompleted(String response) {
            super.onTaskCompleted(response);

        }

        @Override
        public void onTaskFailed(String response) {
            super.onTaskFailed(response);

            // A failed check skips every download and leaves the saved version unchanged, going
            // straight to the permission gate. Fine and coarse location must both be granted to
            // open the story screen; otherwise both are requested with request code 0.
            if (ContextCompat.checkSelfPermission(Activity_Intro.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Activity_Intro.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                startMainActivity();
            else
                ActivityCompat.requestPermissions(Activity_Intro.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }

        @Override
        public void onTaskSucceeded(String response) {
            super.onTaskSucceeded(response);

            mDBHelper_Config.openRead();

            String mCurVersion;

            // A missing AppVersion falls back to Double.MIN_VALUE's string, so the equals check
            // below never runs on null.
            if (mDBHelper_Config.getConfig("AppVersion") != null)
                mCurVersion = mDBHelper_Config.getConfig("AppVersion");
            else
                mCurVersion = Double.toString(Double.MIN_VALUE);

            mDBHelper_Config.closeRead();

            // The response is compared as plain text, so "1.0" and "1.00" count as different
            // versions and trigger the downloads.
            mVersion = response;

            // Example: stored "3" and response "4" differ, so the download chain starts and the
            // permission gate waits for the hot-place step; equal strings skip all downloads.
            if (!mCurVersion.equals(mVersion)) {
                // Write Story Data File
                mAsync_WriteFile_Story = new Async_WriteFile(getApplicationContext(), getString(R.string.file_story_data), true);
                mAsync_WriteFile_Story.setVisibleErrorDialog(false);
                mAsync_WriteFile_Story.setVisibleErrorToast(false);
                mAsync_WriteFile_Story.setVisibleProgressDialog(false);
                mAsync_WriteFile_Story.setOnTaskCompletedListener(mTaskCompletedStoryListener);
                mAsync_WriteFile_Story.executeAsync(getString(R.string.url_json) + getString(R.string.file_story_data));
            } else {
                if (ContextCompat.checkSelfPermission(Activity_Intro.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Activity_Intro.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    startMainActivity();
                else
                    ActivityCompat.requestPermissions(Activity_Intro.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        }
    };

    /**
     * Completion starts the photo download without checking isSuccess, so the chain continues
     * after a failed story download; the failure only affects the final version save.
     */
    private OnTaskCompletedListener mTaskCompletedStoryListener = new OnTaskCompletedListener() {
        @Override
        public void onTaskCompleted(String response) {
            // Write Photo Data File
            mAsync_WriteFile_Photo = new Async_WriteFile(getApplicationContext(), getString(R.string.file_photo_data), true);
            mAsync_WriteFile_Photo.setVisibleErrorDialog(false);
            mAsync_WriteFile_Photo.setVisibleErrorToast(false);
            mAsync_WriteFile_Photo.setVisibleProgressDialog(false);
            mAsync_WriteFile_Photo.setOnTaskCompletedListener(mTaskCompletedPhotoListener);
            mAsync_WriteFile_Photo.executeAsync(getString(R.string.url_json) + getString(R.string.file_photo_data));
        }

        @Override
        public void onTaskFailed(String response) {
            super.onTaskFailed(response);
            isSuccess = false;

            WitchesLog.E("Story false");
        }

        @Override
        public void onTaskSucceeded(String response) {
            super.onTaskSucceeded(response);
            WitchesLog.E("Story true");
        }
    };

    private OnTaskCompletedListener mTaskCompletedPhotoListener = new OnTaskCompletedListener() {
        @Override
        public void onTaskCompleted(String response) {
            // Write HotPlace Data File
            mAsync_WriteFile_HotPlace = new Async_WriteFile(getApplicationContext(), getString(R.string.file_hotplace_data), true);
            mAsync_WriteFile_HotPlace.setVisibleErrorDialog(false);
            mAsync_WriteFile_HotPlace.setVisibleErrorToast(false);
            mAsync_WriteFile_HotPlace.setVisibleProgressDialog(false);
            mAsync_WriteFile_HotPlace.setOnTaskCompletedListener(mTaskCompletedHotPlaceListener);
            mAsync_WriteFile_HotPlace.executeAsync(getString(R.string.url_json) + getString(R.string.file_hotplace_data));
        }

        @Override
        public void onTaskFailed(String response) {
            super.onTaskFailed(response);
            isSuccess = false;

            WitchesLog.E("Photo false");
        }

        @Override
        public void onTaskSucceeded(String response) {
            super.onTaskSucceeded(response);

            WitchesLog.E("Photo true");
        }
    };

    /**
     * Last step of the chain: completion saves the version only if no step cleared isSuccess, then
     * applies the same permission gate as the version listener.
     */
    private OnTaskCompletedListener mTaskCompletedHotPlaceListener = new OnTaskCompletedListener() {
        @Override
        public void onTaskCompleted(String response) {
            super.onTaskCompleted(response);

            // Example: story succeeds and photo fails, so isSuccess is false and AppVersion keeps
            // its old value; the next launch sees a mismatch and downloads all three files again.
            if (isSuccess) {
                // 버전 갱신
                mDBHelper_Config.openWrite();
                mDBHelper_Config.setConfig("AppVersion", mVersion);
                mDBHelper_Config.closeWrite();
            }

            // 권한 체크
            if (ContextCompat.checkSelfPermission(Activity_Intro.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Activity_Intro.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                startMainActivity();
            else
                ActivityCompat.requestPermissions(Activity_Intro.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }

        @Override
        public void onTaskFailed(String response) {
            // Cleared before the completion step, which saves the version only after success.
            isSuccess = false;
            super.onTaskFailed(response);

            WitchesLog.E("Hotplace false");
        }

        @Override
        public void onTaskSucceeded(String response) {
            super.onTaskSucceeded(response);

            WitchesLog.E("Hotplace true");
        }
    };

    /**
     * Finishes the splash after launching so back from the story screen does not return here. It
     * is reached from both task listeners, the dialog's yes button and the permission result.
     */
    private void startMainActivity() {
        Intent i = new Intent(getApplicationContext(), Activity_Story.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        finish();
    }

    /**
     * The no button finishes this activity. The yes button stores Location=true only when the
     * checkbox is ticked, otherwise leaving any earlier stored value untouched, then opens the
     * story screen.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_dialog_no:
                    dialogDismiss();
                    finish();
                    break;
                case R.id.btn_dialog_yes:
                    // getDialog() must return the dialog being shown, since the checkbox is looked
                    // up in its view tree.
                    CheckBox cb_location = (CheckBox) getDialog().findViewById(R.id.cb_dialog_location);

                    if (cb_location.isChecked()) {
                        isLocation = true;

                        mDBHelper_Config.openWrite();
                        mDBHelper_Config.setConfig("Location", Boolean.toString(true));
                        mDBHelper_Config.closeWrite();
                    }

                    dialogDismiss();

                    startMainActivity();
                    break;
            }
        }
    };

    /**
     * Request code 0 matches every requestPermissions call here. The story screen opens whatever
     * grantResults holds, so denying location still proceeds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 0:
                startMainActivity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 인트로 화면에서는 뒤로가기를 비활성화한다.
    }
}
