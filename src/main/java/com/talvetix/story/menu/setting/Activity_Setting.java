/*
 * Shows and changes device and app settings: GPS and Bluetooth switches, a stored notification
 * flag, Twitter and Facebook login, the app language, and content and image downloads. initView
 * binds the views and reads the current state into fields. initNotify, initLogin and initLanguge
 * then paint the controls from those fields, and initEvent attaches one shared click listener.
 * Each click changes a field or outside state, saves it through mDBHelper_Config where needed, and
 * repaints by calling the same init method again. onBackPressed compares the language captured at
 * start and the download flag to choose the result sent back to the caller.
 */
package com.talvetix.story.menu.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.util.async.Async_FileDownloader;
import com.talvetix.story.util.async.Async_FileDownloaderImage;

import net.bratalio.sns.OnLoginStateUpdateListener;

public class Activity_Setting extends Activity_Base {

    /******************** UI ********************/
    private Button btn_back;

    private Button btn_config_gps, btn_config_bluetooth, btn_config_notify, btn_config_download, btn_config_image, btn_config_twitter_login, btn_config_facebook_login;
    private LinearLayout content_download_layout, image_download_layout;
    private RadioGroup layout_radiogroup;
    private RadioButton rbtn_config_ko, rbtn_config_en, rbtn_config_ja, rbtn_config_zh_rcn, rbtn_config_zh_rtw;
    private TextView tv_config_gps, tv_config_bluetooth, tv_config_notify, tv_config_twitter_login, tv_config_facebook_login;


    /******************** Variable ********************/
    private int mFirstLanguage;
    /**
     * isDownload becomes true only once a content download is confirmed, and onBackPressed reads
     * it. The true defaults for isGPS and isBluetooth are overwritten in initView. isNotify keeps
     * its default when no stored "Notify" value exists.
     */
    private boolean isDownload = false, isGPS = true, isBluetooth = true, isNotify = true, isDeveloperViewlab = false;
    private LocationManager mLocationManager;
    private BluetoothAdapter mBluetoothAdapter;


    /******************** System ********************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendScreenName("\ud658\uacbd\uc124\uc815");

        Intent intent = getIntent();
        // This must be read before initView, which hides the download rows from it. It is false
        // when the extra is absent.
        isDeveloperViewlab = intent.getBooleanExtra("isDeveloperViewlab", false);

        initView();

        // These run after initView because they read the fields and views it sets.
        initNotify();
        initLogin();
        initLanguge();

        // Listeners are attached last, so no click is handled before every control shows the
        // current state.
        initEvent();
    }

    /**
     * Example: the screen opened with language 1 and the user picks 0, so getLanguage() returns 0,
     * which is not 1, and the result is RESULT_OK. Picking 1 again before leaving gives
     * RESULT_CANCELED unless a content download was started.
     */
    @Override
    public void onBackPressed() {
        // 첫 언어설정이랑 같을때는 종료 및 변경된것이 있을때도 종료
        if (mFirstLanguage == mApp.getLanguage() && !isDownload) {
            setResult(RESULT_CANCELED);

            finish();
        } else {
            setResult(RESULT_OK);

            finish();
        }
    }

    /******************** View ********************/
    @Override
    protected int setContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected int setBottomView() {
        return 0;
    }

    private void initView() {
        setBarColorResID(R.color.status_style_lollipop, R.color.status_style_kitkat, R.color.status_style_navigation, false);

        btn_back = (Button) findViewById(R.id.btn_back);

        btn_config_gps = (Button) findViewById(R.id.btn_config_gps);
        btn_config_bluetooth = (Button) findViewById(R.id.btn_config_bluetooth);
        btn_config_notify = (Button) findViewById(R.id.btn_config_notify);

        content_download_layout = (LinearLayout) findViewById(R.id.settings_download_content_layout);
        image_download_layout = (LinearLayout) findViewById(R.id.settings_download_image_layout);

        // Only the rows are hidden. The download buttons are still looked up and wired in
        // initEvent.
        if (isDeveloperViewlab) {
            content_download_layout.setVisibility(View.GONE);
            image_download_layout.setVisibility(View.GONE);
        }

        btn_config_download = (Button) findViewById(R.id.btn_config_download);
        btn_config_image = (Button) findViewById(R.id.btn_config_image);

        btn_config_twitter_login = (Button) findViewById(R.id.btn_config_twitter_login);
        btn_config_facebook_login = (Button) findViewById(R.id.btn_config_facebook_login);

        layout_radiogroup = (RadioGroup) findViewById(R.id.layout_radiogroup);

        rbtn_config_ko = (RadioButton) findViewById(R.id.rbtn_config_ko);
        rbtn_config_en = (RadioButton) findViewById(R.id.rbtn_config_en);
        rbtn_config_ja = (RadioButton) findViewById(R.id.rbtn_config_ja);
        rbtn_config_zh_rcn = (RadioButton) findViewById(R.id.rbtn_config_zh_rcn);
        rbtn_config_zh_rtw = (RadioButton) findViewById(R.id.rbtn_config_zh_rtw);

        tv_config_gps = (TextView) findViewById(R.id.tv_config_gps);
        tv_config_bluetooth = (TextView) findViewById(R.id.tv_config_bluetooth);
        tv_config_notify = (TextView) findViewById(R.id.tv_config_notify);
        tv_config_twitter_login = (TextView) findViewById(R.id.tv_config_twitter_login);
        tv_config_facebook_login = (TextView) findViewById(R.id.tv_config_facebook_login);

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS is read here and again in each onResume, because the GPS button only opens the
        // system location settings.
        isGPS = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, Bluetooth shows as off and its button is disabled, which keeps the
        // click handler from using a null adapter. STATE_TURNING_ON counts as on, so the switch
        // shows the state the adapter is moving to.
        if (mBluetoothAdapter != null) {
            isBluetooth = mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
        } else {
            isBluetooth = false;
            btn_config_bluetooth.setEnabled(false);
        }

        // The read is opened and closed around the lookup. A stored value is parsed with
        // Boolean.parseBoolean, so any text other than "true" (in any case) gives false.
        mDBHelper_Config.openRead();
        if (mDBHelper_Config.isExist("Notify")) {
            isNotify = Boolean.parseBoolean(mDBHelper_Config.getConfig("Notify"));
        }
        mDBHelper_Config.closeRead();

        // This records the language on entry. Later changes go through mApp.setLanguage, so
        // onBackPressed can compare against it.
        mFirstLanguage = mApp.getLanguage();

        mApp.setTypeFace(layout_base);
    }

    /******************** Function ********************/
    private void initNotify() {
        // For each switch, the background, the accessibility description and the label's selected
        // state all follow the same boolean.
        btn_config_gps.setBackgroundResource(isGPS ? R.drawable.btn_config_on : R.drawable.btn_config_off);
        btn_config_gps.setContentDescription(isGPS ? getString(R.string.str_description_on) : getString(R.string.str_description_off));

        tv_config_gps.setSelected(isGPS);

        btn_config_bluetooth.setBackgroundResource(isBluetooth ? R.drawable.btn_config_on : R.drawable.btn_config_off);
        btn_config_bluetooth.setContentDescription(isBluetooth ? getString(R.string.str_description_on) : getString(R.string.str_description_off));

        tv_config_bluetooth.setSelected(isBluetooth);

        btn_config_notify.setBackgroundResource(isNotify ? R.drawable.btn_config_on : R.drawable.btn_config_off);
        btn_config_notify.setContentDescription(isNotify ? getString(R.string.str_description_on) : getString(R.string.str_description_off));

        tv_config_notify.setSelected(isNotify);
    }

    private void initLogin() {
        // A logged-in account shows the logout drawable. The label is selected when logged out,
        // the inverse of the button.
        btn_config_twitter_login.setBackgroundResource(mSNSHelper.isLoginTwitter() ? R.drawable.btn_config_logout : R.drawable.btn_config_login);
        btn_config_twitter_login.setContentDescription(mSNSHelper.isLoginTwitter() ? getString(R.string.str_description_logout) : getString(R.string.str_description_login));

        tv_config_twitter_login.setSelected(!mSNSHelper.isLoginTwitter());

        btn_config_facebook_login.setBackgroundResource(mSNSHelper.isLoginFacebook() ? R.drawable.btn_config_logout : R.drawable.btn_config_login);
        btn_config_facebook_login.setContentDescription(mSNSHelper.isLoginFacebook() ? getString(R.string.str_description_logout) : getString(R.string.str_description_login));

        tv_config_facebook_login.setSelected(!mSNSHelper.isLoginFacebook());
    }

    // 0: English, 1: Korean, 2: Japanese, 3: Simplified Chinese, 4: Traditional Chinese
    private void initLanguge() {
        // A value outside 0 to 4 matches no case and leaves the radio group as it was.
        switch (mApp.getLanguage()) {
            case 0:
                layout_radiogroup.check(R.id.rbtn_config_en);
                break;

            case 1:
                layout_radiogroup.check(R.id.rbtn_config_ko);
                break;

            case 2:
                layout_radiogroup.check(R.id.rbtn_config_ja);
                break;

            case 3:
                layout_radiogroup.check(R.id.rbtn_config_zh_rcn);
                break;

            case 4:
                layout_radiogroup.check(R.id.rbtn_config_zh_rtw);
                break;
        }
    }

    /******************** Listener ********************/
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every button and radio button and picks its action by view id.
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;

                case R.id.btn_config_gps:
                    // The app cannot switch GPS itself, so it opens the system settings. The new
                    // state is picked up in onResume.
                    Intent gpsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(gpsIntent);
                    break;

                case R.id.btn_config_bluetooth:
                    // isBluetooth is set to the target state at once, without waiting for the
                    // adapter to finish. The TURNING states are grouped with the state they lead
                    // to, so a second tap reverses a change in progress.
                    if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        mBluetoothAdapter.disable();
                        isBluetooth = false;
                    } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                        mBluetoothAdapter.enable();
                        isBluetooth = true;
                    }

                    initNotify();
                    break;

                case R.id.btn_config_notify:
                    // The flag is flipped first, then saved as "true" or "false" and repainted by
                    // setNotify.
                    isNotify = !isNotify;
                    setNotify("Notify", isNotify);
                    break;

                case R.id.btn_config_download:
                    createDialogDownloadContent(mDownloadClickListener);
                    break;

                case R.id.btn_config_image:
                    createDialogDownloadImage(mImageClickListener);
                    break;

                case R.id.btn_config_facebook_login:
                    if (mSNSHelper.isLoginFacebook()) {
                        // initLogin repaints right after the call. LoginStateUpdateListener also
                        // repaints whenever the helper reports a login state change.
                        mSNSHelper.getFacebook().LogOut();
                    } else {
                        mSNSHelper.getFacebook().LogIn();
                    }
                    initLogin();
                    break;

                case R.id.btn_config_twitter_login:
                    if (mSNSHelper.isLoginTwitter()) {
                        mSNSHelper.getTwitter().LogOut();
                    } else {
                        mSNSHelper.getTwitter().LogIn();
                    }
                    initLogin();
                    break;

                case R.id.rbtn_config_zh_rcn:
                    // These codes use the same mapping as initLanguge, so the radio checked
                    // afterwards matches the one tapped.
                    setLanguage(3);
                    break;

                case R.id.rbtn_config_zh_rtw:
                    setLanguage(4);
                    break;

                case R.id.rbtn_config_ja:
                    setLanguage(2);
                    break;

                case R.id.rbtn_config_ko:
                    setLanguage(1);
                    break;

                case R.id.rbtn_config_en:
                    setLanguage(0);
                    break;
            }
        }
    };

    /**
     * Saves the value under the given key as text, then repaints all three switches from the
     * fields, not from the saved value.
     */
    private void setNotify(String config, boolean value) {
        mDBHelper_Config.openWrite();
        mDBHelper_Config.setConfig(config, Boolean.toString(value));
        mDBHelper_Config.closeWrite();

        initNotify();
    }

    /**
     * Applies the language to the views and the app, saves it under "Language" as a decimal
     * string, then re-checks the radio group. Example: setLanguage(2) saves "2" and checks
     * rbtn_config_ja.
     */
    private void setLanguage(int language) {
        setViewLanguage(language);
        mApp.setLanguage(language);

        mDBHelper_Config.openWrite();
        mDBHelper_Config.setConfig("Language", Integer.toString(language));
        mDBHelper_Config.closeWrite();

        initLanguge();
    }

    private View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog closes on any button. Only btn_dialog_yes starts a download.
            dialogDismiss();
            switch (v.getId()) {
                case R.id.btn_dialog_yes:
                    // isDownload is set when the download starts, not when it finishes, so leaving
                    // the screen returns RESULT_OK even if the download is still running.
                    new Async_FileDownloader(Activity_Setting.this).executeAsync(mApp.getLayers_CodeName());

                    isDownload = true;
                    break;
            }
        }
    };

    private View.OnClickListener mImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogDismiss();
            switch (v.getId()) {
                case R.id.btn_dialog_yes:
                    // This download does not set isDownload, so on its own it leaves the back
                    // result unchanged.
                    new Async_FileDownloaderImage(Activity_Setting.this).executeAsync(mApp.getItem_Story().getVersion());
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reading GPS on each resume reflects changes made in the location settings that the
        // GPS button opened.
        if (mLocationManager != null) {
            isGPS = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            initNotify();
        }
    }

    private OnLoginStateUpdateListener LoginStateUpdateListener = new OnLoginStateUpdateListener() {
        @Override
        public void OnLoginStateUpdate() {
            initLogin();
        }
    };

    /***************************** Method **********************************/
    private void initEvent() {
        btn_back.setOnClickListener(mClickListener);

        btn_config_gps.setOnClickListener(mClickListener);
        btn_config_bluetooth.setOnClickListener(mClickListener);
        btn_config_notify.setOnClickListener(mClickListener);
        btn_config_download.setOnClickListener(mClickListener);
        btn_config_image.setOnClickListener(mClickListener);
        btn_config_twitter_login.setOnClickListener(mClickListener);
        btn_config_facebook_login.setOnClickListener(mClickListener);

        rbtn_config_ko.setOnClickListener(mClickListener);
        rbtn_config_en.setOnClickListener(mClickListener);
        rbtn_config_ja.setOnClickListener(mClickListener);
        rbtn_config_zh_rcn.setOnClickListener(mClickListener);
        rbtn_config_zh_rtw.setOnClickListener(mClickListener);

        // Registering with the helper lets login changes reported later repaint the login buttons
        // through initLogin.
        mSNSHelper.setLoginStateUpdateListener(LoginStateUpdateListener);
    }
}
