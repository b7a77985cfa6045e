/*
 * Abstract base activity that hosts every screen inside one shared shell layout. onCreate applies
 * the stored language, inflates the subclass's content and bottom layouts into fixed frames, wires
 * numbered bottom buttons, and colours or sizes the system-bar areas by API level. A single dialog
 * slot, mDialog, is emptied and refilled by every create method; the share dialog and its click
 * listener pass data through the stored title and message fields. The class also forwards
 * analytics hits to the application's tracker and posts to Kakao Story through SDK callbacks. Spot
 * and layer data come from re-reading and re-parsing "road.json" on each call, and the activity
 * registers and unregisters itself as the application's current activity on resume and pause.
 */
package com.talvetix.story.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import net.simonvt.menudrawer.MenuDrawer;
import com.talvetix.story.Activity_KakaoLogIn;
import com.talvetix.story.Activity_KakaoSignUp;
import com.talvetix.story.Activity_NotificationArrive;
import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.Fragment_Helper;
import com.talvetix.story.R;
import com.talvetix.story.StatisticsBeaconManager;
import com.talvetix.story.StatisticsStoryManager;
import com.talvetix.story.adapter.listview.Adapter_CultureArea;
import com.talvetix.story.adapter.listview.Adapter_DialogSpot;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.data.Item_Story;
import com.talvetix.story.util.parser.JsonLoader;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.dbhelper.DBHelper_Config;
import com.talvetix.utils.logger.WitchesLog;
import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.request.PostRequest;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bratalio.sns.SNSHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 프로젝트에서 사용하는 모든 액티비티는 이 클래스를 상속한다.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class Activity_Base extends AppCompatActivity
{
	/**
	 * Value that setContentView() and setBottomView() return when a subclass has no such layout;
	 * init treats any id not above zero as absent and hides the matching frame.
	 */
	protected static final int					DO_NOT_USED_LAYOUT		= 0;

	/**
	 * Language codes are stored as integers in the config table and in the application;
	 * setViewLanguage(int) maps each to a Locale, and any code outside 0–4 falls back to English.
	 */
	public static final int						LANGUAGE_ENGLISH				= 0;
	public static final int						LANGUAGE_KOREAN					= 1;
	public static final int						LANGUAGE_JAPANESE				= 2;
	public static final int						LANGUAGE_SIMPLIFIED_CHINESE		= 3;
	public static final int						LANGUAGE_TRADITIONAL_CHINESE	= 4;

	protected static final int					MAP_ZOOM_NEAYBY			= 4;
	protected static final int					MAP_ZOOM_INFOMATION		= 5;
	protected static final int					MAP_ZOOM_POSTSCRIPT		= 6;

	/**
	 * Both flags are captured once in init, before the KitKat branch there sizes the navigation
	 * placeholder through getNavigationBarHeight, which reads them.
	 */
	private boolean								hasSoftKeys				= false;
	private boolean								isLandscape				= false;

	/**
	 * Inflated subclass layouts, null when the subclass returns no layout id; init adds them into
	 * layout_content and layout_bottom.
	 */
	private ViewGroup							mContentView			= null;
	private ViewGroup							mBottomView				= null;
	private LayoutInflater						mLayoutInflater			= null;
	private LinearLayout.LayoutParams			mLayoutParams			= null;

	protected int								mDisplayWidth;
	protected int								mDisplayHeight;

	private DisplayMetrics						mDisplayMetrics;
	/**
	 * Reference screen width in pixels; the display width divided by this, then rounded, gives the
	 * icon and map scales below.
	 */
	private float								mStandardWidth			= 720;
	private float								mScreenWidth;
	/**
	 * mMapScale is always twice mIconScale; see the worked numbers in init.
	 */
	protected float								mMapScale;
	protected float								mIconScale;
	protected FragmentManager					mFragmentManager;
	protected Fragment							mFragment;
	protected FragmentTransaction				mFragmentTransaction;

	/**
	 * Bottom-bar buttons found by the id pattern in init, one slot per direct child of the bottom
	 * layout; null when there is no bottom layout.
	 */
	protected Button[]							btn_bottom;
	/**
	 * The one dialog slot shared by every create method, the progress dialog and dialogDismiss.
	 */
	protected Dialog							mDialog;

	protected DBHelper_Config					mDBHelper_Config;

	protected LinearLayout						layout_base;
	protected FrameLayout						layout_content;
	protected FrameLayout						layout_bottom;
	protected FrameLayout						layout_statusbar;
	protected FrameLayout						layout_navigationbar;

	/**
	 * Application object shared by all screens; init assigns it before any other member reads it.
	 */
	protected Application_TalveTix				mApp					= null;
	/**
	 * The open and close helpers require the matching drawer to be set; onBackPressed skips a
	 * drawer that is null.
	 */
	protected MenuDrawer						mMenuDrawer_Story;
	protected MenuDrawer						mMenuDrawer_Map;
	protected StatisticsBeaconManager			mStatisticBeaonManager;
	protected StatisticsStoryManager			mStatisticStoryManager;

	protected ImageLoaderConfiguration			mImageLoaderConfiguration;
	protected ImageLoader						mImageLoader;

	/**
	 * Title and message kept from the last createDialogShare call, read later when a share button
	 * or the Facebook confirm button is clicked.
	 */
	private String								mSNS_Title;
	private String								mSNS_Message;

	protected SNSHelper							mSNSHelper;

	protected Tracker							mTracker				= null;

	/**
	 * Fixed parameter strings passed to the Kakao Story post request after the message, each
	 * supplied twice.
	 */
	private final String						execParam				= "place=" + 1111;
	private final String						marketParam				= "referrer=" + "kakaostory";

	/**
	 * 자식 클래스에서 사용되는 액티비티의 bottom layout을 셋팅한다. 없을 경우 0을 반환한다.
	 * 
	 * @return 레이아웃의 id
	 */
	protected abstract int setBottomView();

	/**
	 * 자식 클래스에서 사용되는 액티비티의 contnet layout을 셋팅한다. 없을 경우 0을 반환한다.
	 * 
	 * @return
	 */
	protected abstract int setContentView();

	/**
	 * Order matters here: the content-transition feature must be requested before setContentView
	 * installs the shell layout, and init must follow setContentView because it looks up the
	 * shell's frames by id. Analytics starts last because it reads mApp, which init assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		}

		// Lifts every StrictMode check for this thread, so main-thread disk work such as the
		// road.json loaders and the config database reads raises no policy violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Inflates the shared shell; init later adds the subclass layouts inside it, taking their
		// ids from the abstract no-argument setContentView().
		setContentView(R.layout.activity_base);

		init();
		initAnalytics();
	}

	/**
	 * Builds the shared helpers, applies the language and assembles the view tree. The config
	 * helper must exist before initPast reads the stored language. The locale must also be applied
	 * before the subclass layouts are inflated further down, so their string resources resolve in
	 * the chosen language.
	 */
	private void init()
	{
		mApp = (Application_TalveTix) getApplication();
		mSNSHelper = SNSHelper.newInstance(this);
		mDBHelper_Config = new DBHelper_Config(this);
		mStatisticBeaonManager = new StatisticsBeaconManager(this, mApp);
		mStatisticStoryManager = new StatisticsStoryManager(this, mApp);
		initPast();
		// layout_base has not been looked up yet at this point, so the view pass inside
		// setViewLanguage(int) returns at once and only the default Locale and the resource
		// configuration change.
		setViewLanguage(mApp.getLanguage());

		// Each application-wide slot is filled with this activity only when it is empty, so the
		// first Activity_Base created claims all three and later ones leave them as they are.
		if (mApp.getTmpMap() == null)
		{
			mApp.setTmpMap(this);
		}

		if (mApp.getMap() == null)
		{
			mApp.setMap(this);
		}

		if (mApp.getSubMap() == null)
		{
			mApp.setSubMap(this);
		}

		mImageLoaderConfiguration = mApp.getImageLoaderConfiguration(this);
		mImageLoader = mApp.getImageLoader(mImageLoaderConfiguration);

		mFragmentManager = getSupportFragmentManager();

		isLandscape = isLandscape();
		hasSoftKeys = hasSoftKeys();

		mDisplayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mDisplayWidth = mDisplayMetrics.widthPixels;
		mDisplayHeight = mDisplayMetrics.heightPixels;
		mScreenWidth = mDisplayMetrics.widthPixels;
		// Worked numbers: a 1080 px wide display gives 1080 / 720 = 1.5, which Math.round turns
		// into 2, so mIconScale is 2 and mMapScale is 4. A 720 px display gives 1 and 2, and a 480
		// px display gives 0.67, rounded to 1, so again 1 and 2.
		mMapScale = Math.round(mScreenWidth / mStandardWidth) * 2;
		mIconScale = Math.round(mScreenWidth / mStandardWidth);

		mLayoutInflater = getLayoutInflater();
		// The abstract no-argument setContentView() is called twice here, once to test the id and
		// once to inflate it. Inflating with a null root means the layout's own root layout_*
		// attributes are not applied when setAddView adds it to the frame.
		mContentView = setContentView() > 0 ? (ViewGroup) mLayoutInflater.inflate(setContentView(), null) : null;
		mBottomView = setBottomView() > 0 ? (ViewGroup) mLayoutInflater.inflate(setBottomView(), null) : null;

		layout_base = (LinearLayout) findViewById(R.id.layout_base);
		layout_content = (FrameLayout) findViewById(R.id.layout_content);
		layout_bottom = (FrameLayout) findViewById(R.id.layout_bottom);
		layout_statusbar = (FrameLayout) findViewById(R.id.layout_statusbar);
		layout_navigationbar = (FrameLayout) findViewById(R.id.layout_navigationbar);

		// setAddView also hides a frame whose layout is absent, so a screen without a bottom bar
		// loses that strip entirely.
		setAddView(mContentView, layout_content);
		setAddView(mBottomView, layout_bottom);

		// bottom buttons (btn_buttom_00, btn_buttom_01, ...)
		if (mBottomView != null)
		{
			// Button ids are resolved by name: child i maps to "btn_buttom_" plus i padded to two
			// digits, so i = 3 gives btn_buttom_03. The array length follows the bottom layout's
			// direct child count. For a name with no resource, getIdentifier returns 0.
			btn_bottom = new Button[mBottomView.getChildCount()];
			int length = btn_bottom.length;
			int id;
			String packageName = getPackageName();
			for (int i = 0; i < length; i++)
			{
				id = getResources().getIdentifier("btn_buttom_" + String.format("%02d", i), "id", packageName);
				btn_bottom[i] = (Button) findViewById(id);
			}
		}

		// Hide ActionBar
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().hide();
		}

		// System bars are handled by API level. From 21 the window colours the real bars. On
		// 19–20, coloured placeholder frames in the shell stand in for them. Below 19 both
		// placeholders are removed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(getResources().getColor(R.color.status_style_lollipop));
			getWindow().setNavigationBarColor(getResources().getColor(R.color.status_style_navigation));
			Log.e("YJ", " >>>>>>>>>> 1");
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// The cast needs the placeholders' parent to be a LinearLayout, as layout_base is; the
			// status placeholder takes its height from getStatusBarHeight and is then made
			// visible.
			mLayoutParams = (LayoutParams) layout_statusbar.getLayoutParams();
			mLayoutParams.height = getStatusBarHeight();
			layout_statusbar.setLayoutParams(mLayoutParams);
			layout_statusbar.setBackgroundColor(getResources().getColor(R.color.status_style_lollipop));
			layout_statusbar.setVisibility(View.VISIBLE);

			mLayoutParams = (LayoutParams) layout_navigationbar.getLayoutParams();
			mLayoutParams.height = getNavigationBarHeight();
			layout_navigationbar.setBackgroundColor(getResources().getColor(R.color.status_style_lollipop));
		}
		else
		{
			layout_statusbar.setVisibility(View.GONE);
			layout_navigationbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the saved language code under the key "Language" from the config database and parses
	 * the stored string as an integer. Without a saved value it falls back to the integer resource
	 * R.integer.language. The helper is opened for reading and closed around the lookup. A stored
	 * value that is not a number makes Integer.parseInt throw NumberFormatException, which is not
	 * caught here.
	 */
	protected void initPast()
	{
		mDBHelper_Config.openRead();

		if (mDBHelper_Config.isExist("Language"))
		{
			mApp.setLanguage(Integer.parseInt(mDBHelper_Config.getConfig("Language")));
		}
		else
		{
			mApp.setLanguage(getResources().getInteger(R.integer.language));
		}

		mDBHelper_Config.closeRead();
	}

	/**
	 * The tracker comes from the application; when it is null, every send method below returns
	 * without doing anything.
	 */
	private void initAnalytics()
	{
		mTracker = mApp.getTracker();
	}

	/**
	 * Sets the tracker's screen name and then sends an app-view hit, so the hit is reported under
	 * that name.
	 */
	protected void sendScreenName(String name)
	{
		if (mTracker == null)
		{
			return;
		}

		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	protected void sendAnalyticsEvent(String category, String action, String label)
	{
		if (mTracker == null)
		{
			return;
		}

		// Null arguments become empty strings and the rest are trimmed, so "  Map " and "Map"
		// report as the same category.
		category = category == null ? "" : category.trim();
		action = action == null ? "" : action.trim();
		label = label == null ? "" : label.trim();

		mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	/**
	 * Works like the three-argument form plus one custom field: store, normalised like the others,
	 * is set under the key given by status, which is passed through unchanged.
	 */
	protected void sendAnalyticsEvent(String store, String status, String category, String action, String label)
	{
		if (mTracker == null)
		{
			return;
		}

		store = store == null ? "" : store.trim();
		category = category == null ? "" : category.trim();
		action = action == null ? "" : action.trim();
		label = label == null ? "" : label.trim();

		mTracker.send(
				new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).set(status, store).build());
	}

	/**
	 * 스토리 메뉴 열기
	 */
	public void menuDrawerStoryOpen()
	{
		mMenuDrawer_Story.openMenu();
	}

	/**
	 * 스토리 메뉴 닫기
	 */
	public void menuDrawerStoryClose()
	{
		mMenuDrawer_Story.closeMenu();
	}

	/**
	 * 맵 메뉴 열기
	 */
	public void menuDrawerMapOpen()
	{
		mMenuDrawer_Map.openMenu();
	}

	/**
	 * 맵 메뉴 닫기
	 */
	public void menuDrawerMapClose()
	{
		mMenuDrawer_Map.closeMenu();
	}

	/**
	 * Set the StatusBar color
	 * 
	 * @param colorResID
	 */
	protected void setStatusBarColorResID(int colorResID)
	{
		// The ResID variants take a colour resource id and resolve it with
		// getResources().getColor; the plain variants take a packed ARGB colour value. Below API
		// 19 none of them change anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(getResources().getColor(colorResID));
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			layout_statusbar.setBackgroundColor(getResources().getColor(colorResID));
		}
	}

	/**
	 * Set the StatusBar color
	 * 
	 * @param color
	 */
	protected void setStatusBarColor(int color)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(color);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			layout_statusbar.setBackgroundColor(color);
		}
	}

	/**
	 * Set the NavigationBar color
	 * 
	 * @param colorID
	 */
	protected void setNavigationBarColorResID(int colorID)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setNavigationBarColor(getResources().getColor(colorID));
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			layout_navigationbar.setBackgroundColor(getResources().getColor(colorID));
		}
	}

	/**
	 * Set the NavigationBar color
	 * 
	 * @param color
	 */
	protected void setNavigationBarColor(int color)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setNavigationBarColor(color);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			layout_navigationbar.setBackgroundColor(color);
		}
	}

	/**
	 * Set the Status/NavigationBar color
	 * 
	 * @param LDstatusColor
	 *            : Lollipop version statusBar color
	 * @param status
	 *            : KitKat version statusBar color
	 * @param navigationColor
	 *            : navigationBar color
	 */
	protected void setBarColorRedID(int LDstatusColor, int status, int navigationColor)
	{
		// On API 21 and later LDstatusColor colours the status bar; on 19–20 status colours the
		// placeholder instead, so callers can pick a different shade for each. navigationColor is
		// used on both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(getResources().getColor(LDstatusColor));
			getWindow().setNavigationBarColor(getResources().getColor(navigationColor));
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			layout_statusbar.setBackgroundColor(getResources().getColor(status));
			layout_navigationbar.setBackgroundColor(getResources().getColor(navigationColor));
		}
	}

	/**
	 * Set the Status/NavigationBar color
	 * 
	 * @param LDstatusColor
	 *            : Lollipop version statusBar color
	 * @param status
	 *            : KitKat version statusBar color
	 * @param navigationColor
	 *            : navigationBar color
	 */
	protected void setBarColor(int LDstatusColor, int status, int navigationColor)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(LDstatusColor);
			getWindow().setNavigationBarColor(navigationColor);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			layout_statusbar.setBackgroundColor(status);
			layout_navigationbar.setBackgroundColor(navigationColor);
		}
	}

	/**
	 * Set the Status/NavigationBar color
	 * 
	 * @param LDstatusColor
	 *            : Lollipop version statusBar color
	 * @param status
	 *            : KitKat version statusBar color
	 * @param navigationColor
	 *            : navigationBar color
	 */
	protected void setBarColorResID(int LDstatusColor, int status, int navigationColor, boolean isHide)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(getResources().getColor(LDstatusColor));
			getWindow().setNavigationBarColor(getResources().getColor(navigationColor));
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			layout_statusbar.setBackgroundColor(getResources().getColor(status));
			layout_navigationbar.setBackgroundColor(getResources().getColor(navigationColor));
		}

		// setHide runs after the colours, so a true flag removes the placeholders whose colours
		// were just set and switches to full screen.
		setHide(isHide);
	}

	/**
	 * Set the Status/NavigationBar color
	 * 
	 * @param LDstatusColor
	 *            : Lollipop version statusBar color
	 * @param status
	 *            : KitKat version statusBar color
	 * @param navigationColor
	 *            : navigationBar color
	 */
	protected void setBarColor(int LDstatusColor, int status, int navigationColor, boolean isHide)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(LDstatusColor);
			getWindow().setNavigationBarColor(navigationColor);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			layout_statusbar.setBackgroundColor(status);
			layout_navigationbar.setBackgroundColor(navigationColor);
		}

		setHide(isHide);
	}

	/**
	 * Set the Status/NavigationBar color
	 * 
	 * @param colorCode
	 *            : statusBar/navigationBar color code
	 */
	protected void setBarColor(int LDstatusColor, int status, String colorCode, boolean isHide)
	{
		// colorCode is parsed by Color.parseColor for both bars; it accepts forms such as
		// "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for a string it cannot
		// read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(Color.parseColor(colorCode));
			getWindow().setNavigationBarColor(Color.parseColor(colorCode));
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			layout_statusbar.setBackgroundColor(Color.parseColor(colorCode));
			layout_navigationbar.setBackgroundColor(Color.parseColor(colorCode));
		}

		setHide(isHide);
	}

	/**
	 * Only a true flag acts: the placeholders go and the window becomes full screen. False leaves
	 * the current state and does not restore bars hidden earlier.
	 */
	protected void setHide(boolean isHide)
	{
		if (isHide)
		{
			layout_statusbar.setVisibility(View.GONE);
			layout_navigationbar.setVisibility(View.GONE);
			setFullScreen();
		}
	}

	/**
	 * Window FLAG_FULLSCREEN hides the status bar. The system-UI flags then also hide the
	 * navigation bar: on 12–18 with plain hide flags, which clear on the next touch, and on 19 and
	 * later in sticky immersive mode, where bars reappear only briefly after a swipe.
	 */
	public void setFullScreen()
	{
		Log.e("YJ", "fullscreen");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19)
		{
			View v = getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		else if (Build.VERSION.SDK_INT >= 19)
		{

			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * 자식 View를 부모 View에 추가한다.
	 * 
	 * @param parent
	 *            : 부모에 추가될 자식 View
	 * @param addView
	 *            : 부모가 될 View
	 */
	private void setAddView(ViewGroup parent, View addView)
	{
		// The first argument is the inflated layout and the second is the frame that receives it;
		// the frame must be a ViewGroup for the cast. A null layout sets the frame to GONE, so it
		// takes no space.
		if (parent != null)
		{
			((ViewGroup) addView).addView(parent);
			addView.setVisibility(View.VISIBLE);
		}
		else
		{
			addView.setVisibility(View.GONE);
		}
	}

	/**
	 * Selected Language 적용
	 * 
	 * @param language
	 */
	protected void setViewLanguage(int language)
	{
		// Sets the JVM default Locale and pushes a new Configuration into the base context's
		// resources, so getString and later inflation use that language. For example, code 2 gives
		// Locale.JAPANESE, while code 7 falls through to English. It then re-labels the views
		// already under layout_base.
		Locale locale = null;

		switch (language)
		{
			case LANGUAGE_KOREAN:
				locale = Locale.KOREAN;
				break;

			case LANGUAGE_JAPANESE:
				locale = Locale.JAPANESE;
				break;

			case LANGUAGE_SIMPLIFIED_CHINESE:
				locale = Locale.SIMPLIFIED_CHINESE;
				break;

			case LANGUAGE_TRADITIONAL_CHINESE:
				locale = Locale.TRADITIONAL_CHINESE;
				break;

			case LANGUAGE_ENGLISH:
			default:
				locale = Locale.ENGLISH;
				break;
		}

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setViewLanguage(layout_base);
	}

	/**
	 * StatusBar 의 높이를 반환한다.
	 * 
	 * @return StatusBar의 높이
	 */
	protected int getStatusBarHeight()
	{
		// Looks up the platform dimen "status_bar_height" and converts it to pixels; the tablet
		// and phone branches use the same name. If the platform has no such resource, the id is 0
		// and the height stays 0.
		int result = 0;
		Resources resources = getApplicationContext().getResources();
		int resourceId = isTablet() ? resources.getIdentifier("status_bar_height", "dimen", "android") : resources
				.getIdentifier("status_bar_height", "dimen", "android");

		if (resourceId > 0)
		{
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * NavigationBar 의 높이를 반환한다.
	 * 
	 * @return NavigationBar의 높이
	 */
	protected int getNavigationBarHeight()
	{
		int result = 0;
		Resources resources = getApplicationContext().getResources();

		// Returns 0 unless the device has soft keys and was in portrait at init. Tablets use
		// "navigation_bar_height" or its landscape variant. Phones use "navigation_bar_height", or
		// "navigation_bar_width" when the current configuration is landscape. A missing platform
		// dimen gives id 0 and a height of 0.
		if (hasSoftKeys && !isLandscape)
		{
			int resourceId = isTablet() ? resources.getIdentifier(isLandscape() ? "navigation_bar_height_landscape" : "navigation_bar_height",
					"dimen", "android") : resources.getIdentifier(isLandscape() ? "navigation_bar_width" : "navigation_bar_height", "dimen",
					"android");

			if (resourceId > 0)
			{
				result = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}

	/**
	 * 가로방향의 확인을 위한 함수
	 * 
	 * @return : true :landscape, false : else Landscape
	 */
	private boolean isLandscape()
	{
		return getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Tablet 확인 함수
	 * 
	 * @return
	 */
	public boolean isTablet()
	{
		// The size bits of screenLayout are masked out and compared, so both LARGE and XLARGE
		// screens count as tablets.
		int layoutSize = getApplicationContext().getResources().getConfiguration().screenLayout;
		return (layoutSize & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * NavigationBar 확인 함수.
	 * 
	 * @return
	 */
	public boolean hasSoftKeys()
	{
		// Compares the full physical display size with the area apps can use, and treats any
		// shortfall in either direction as on-screen navigation keys. For example, a real height
		// of 1920 px against a usable 1794 px returns true. Below API 17 both sizes come from
		// getMetrics, so they match and the result is false.
		boolean hasSoftwareKeys = true;
		Display display = (getWindowManager()).getDefaultDisplay();

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			display.getRealMetrics(realDisplayMetrics);
		}
		else
		{
			display.getMetrics(realDisplayMetrics);
		}

		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
		return hasSoftwareKeys;
	}

	/**
	 * Funciton Kakao Story or Facebook의 Key HashKey를 구한다.
	 * 
	 * @return : 발급된 Application 키 값
	 */
	public String getKeyHash()
	{
		// Hashes each signing certificate with MessageDigest "SHA", which is SHA-1, and
		// Base64-encodes it with DEFAULT flags, so the text ends with a newline. Each loop pass
		// overwrites key, so with several signatures only the last one's hash is returned. A
		// missing package or algorithm returns "".
		String key = "";
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;

			for (Signature signature : signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
		catch (NoSuchAlgorithmException e)
		{
			return "";
		}
		return key;
	}

	/**
	 * Bitmap을 Display의 비율에 맟추어 Resize 한다.
	 * 
	 * @param bitmap
	 *            : bitmap
	 * @return ResizeBitmap
	 */
	public Bitmap createResizedBitmap(Bitmap bitmap)
	{
		// Scales both sides by mIconScale, so a 48×48 icon at scale 2 becomes 96×96. At scale 1
		// the input itself is returned untouched. Otherwise a new bitmap is returned and the input
		// is recycled, so callers must stop using the bitmap they passed in.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int newW = (int) (bitmap.getWidth() * mIconScale);
		int newH = (int) (bitmap.getHeight() * mIconScale);

		if (w == newW && h == newH)
		{
			return bitmap;
		}

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
		bitmap.recycle();
		return resizedBitmap;
	}

	/**
	 * ImageLoader를 가져온다.
	 * 
	 * @return ImageLoader
	 */
	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}

	/**
	 * BackStack을 모두 제거한다.
	 */
	public void removeAllStack()
	{
		// Pop animation is switched off through Fragment_Helper first. Popping with a null name
		// and POP_BACK_STACK_INCLUSIVE removes every back-stack entry; the pop is queued on the
		// FragmentManager rather than run immediately.
		Fragment_Helper.setPopAnimation(false);

		if (!isFragmentNull())
		{
			mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * 마지막 백스택만 제가한다.
	 */
	public void removeBackStack()
	{
		// Pops only the top entry. When exactly one entry remains, that pop returns to the
		// activity's main content, so setMainContent first reselects the first bottom button. With
		// zero entries nothing is reset and the pop request has nothing to remove.
		Fragment_Helper.setPopAnimation(false);

		if (!isFragmentNull())
		{
			if (mFragmentManager.getBackStackEntryCount() > 0)
			{
				if (mFragmentManager.getBackStackEntryCount() == 1)
				{
					setMainContent();
				}
			}

			mFragmentManager.popBackStack();
		}
	}

	/**
	 * FragmentManager에 Fragment가 등록이 되었는지 확인한다.
	 * 
	 * @return : true : 등록되지 않음.
	 */
	public boolean isFragmentNull()
	{
		// A null list and an empty list both count as "no fragments"; the removal helpers skip
		// popping in that case.
		return mFragmentManager.getFragments() == null || mFragmentManager.getFragments().isEmpty();
	}

	/**
	 * 등록된 Fragment를 반환한다.
	 * 
	 * @return : 등록된 Fragment
	 */
	public List<Fragment> getFragments()
	{
		return mFragmentManager.getFragments();
	}

	/**
	 * MainContent Layout을 초기화 한다.
	 */
	protected void setMainContent()
	{
		// 콘텐츠 View 설정
		if (btn_bottom != null)
		{
			for (Button btn : btn_bottom)
			{
				btn.setSelected(false);
			}

			btn_bottom[0].setSelected(true);
		}
	}

	/**
	 * 현재 액티비티가 Notice Activity인지 확인한다.
	 * 
	 * @return : true : notice activity
	 */
	public boolean isNotifyActivity()
	{
		// Both checks are answered by the application object, which holds state shared across
		// activities; onResume uses them to decide whether to show the arrival notice.
		return mApp.isNotifyActivity();
	}

	/**
	 * 현재 액티비티가 StoryMap Activity인지 확인한다.
	 * 
	 * @return : true : Storymap activity
	 */
	public boolean isStoryActivity()
	{
		return mApp.isStoryActivity();
	}

	/**
	 * Dialog를 반환한다.
	 * 
	 * @return : Dialog
	 */
	public Dialog getDialog()
	{
		return mDialog;
	}

	/**
	 * Dialog 보여지는 중인지 확인한다.
	 * 
	 * @return : true : showing
	 */
	public boolean isDialogShowing()
	{
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * Dialog를 종료한다.
	 * 
	 * @return : dialog dismiss success or false
	 */
	public boolean dialogDismiss()
	{
		// Dismisses and clears the slot only when the dialog is showing; a dialog created but
		// never shown stays in mDialog until the next create call replaces it.
		if (isDialogShowing())
		{
			mDialog.dismiss();
			mDialog = null;
			return true;
		}
		return false;
	}

	/**
	 * 취소, 확인 Message가 나오는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogPopup(OnClickListener listener)
	{
		// Every yes/no dialog below follows this pattern. It drops the current dialog and builds a
		// new one in mDialog with the shared Dialog style. It then stretches the window to match
		// the parent, centres it, applies the app typeface to the root layout and gives both
		// buttons the caller's listener. That listener tells yes from no by view id and must
		// dismiss the dialog itself, since nothing here does.
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_popup);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_root);
		mApp.setTypeFace(layout);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * 위치 관련 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogLocation(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_location);
		// Unlike the other yes/no dialogs, this one ignores the back key and outside touches, so
		// it closes only through the caller's listener.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_root);
		mApp.setTypeFace(layout);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * GPS를 켜라는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogGPS(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_gps);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_root);
		mApp.setTypeFace(layout);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * BLE(Bluethooth Low Energy)를 활성화 시키라는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogBluetooth(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_bluetooth);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_root);
		mApp.setTypeFace(layout);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * 오디오 실행 여부를 Dialog로 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogAudio(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_audio);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_root);
		mApp.setTypeFace(layout);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * 제목과 내용을 보여주는 Dialog를 생성한다.
	 * 
	 * @param title
	 * @param content
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogIntroDuce(String title, String content, OnClickListener listener)
	{
		// Fills the title and content text views from the arguments. Only a close button is wired,
		// and unlike the yes/no dialogs no typeface is applied to this layout.
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_history_popup);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		Button btn_close;

		btn_close = (Button) mDialog.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(listener);

		((TextView) mDialog.findViewById(R.id.tv_title)).setText(title);
		((TextView) mDialog.findViewById(R.id.tv_content)).setText(content);

		mDialog.show();
	}

	/**
	 * 짧은 스토리 다운로드 하라는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogDownloadContent(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_download_conent);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_root);
		mApp.setTypeFace(layout);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * 이미지 다운로드 하라는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogDownloadImage(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_download_image);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_root);
		mApp.setTypeFace(layout);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * 스토리 다운로드 하라는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogDownloadStory(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_download_story);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_root);
		mApp.setTypeFace(layout);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * SubMap에서 Arrowindicate을 눌렀을때 나오는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	@SuppressLint("RtlHardcoded")
	public void createDialogMenu(OnClickListener listener)
	{
		// Shown as a compact box at the top right, sized to its content and styled with
		// Dialog_SubMenu. All six menu buttons share the caller's listener, which tells them apart
		// by id.
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog_SubMenu);
		mDialog.setContentView(R.layout.layout_dialog_menu);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);

		LinearLayout layout = (LinearLayout) mDialog.findViewById(R.id.layout_dialog);
		mApp.setTypeFace(layout);

		mDialog.findViewById(R.id.btn_dialog_menu_story).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_culture).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_nearby).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_tour).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_mymenu).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_setting).setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * HistoryRoad에서 Arrowindicate을 눌렀을때 나오는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogHistoryMenu(OnClickListener listener)
	{
		// Uses the same placement as createDialogMenu with the history-road entries. The culture
		// and setting buttons reuse the ids from that menu, so one listener can handle both.
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog_SubMenu);
		mDialog.setContentView(R.layout.layout_dialog_history_menu);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);

		LinearLayout layout = (LinearLayout) mDialog.findViewById(R.id.layout_dialog);
		mApp.setTypeFace(layout);

		mDialog.findViewById(R.id.btn_dialog_menu_history_road).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_find_road).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_ar).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_culture).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_setting).setOnClickListener(listener);
		mDialog.findViewById(R.id.btn_dialog_menu_bookmark).setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * HistoryRoad에서 BLE에 반응했을때 나오는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnItemClickListener
	 * @param arrayList
	 *            Item_Spot
	 */
	public void createDialogSpot(ArrayList<Item_Spot> arrayList, OnItemClickListener listener)
	{
		// Lists the given spots through Adapter_DialogSpot, and row clicks go to the caller's
		// listener. The bottom button goes to mDialogClickListener, whose id switch has no action
		// for it, so it only dismisses. The back key closes the dialog; outside touches do not.
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_spot);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mDialog.getWindow().setGravity(Gravity.CENTER);
		Adapter_DialogSpot mAdapter = new Adapter_DialogSpot(this, arrayList);

		ListView lv_dialog = (ListView) mDialog.findViewById(R.id.lv_dialog);
		lv_dialog.setAdapter(mAdapter);

		Button btn_dialog;

		btn_dialog = (Button) mDialog.findViewById(R.id.btn_dialog);
		lv_dialog.setOnItemClickListener(listener);
		btn_dialog.setOnClickListener(mDialogClickListener);

		mDialog.show();
	}

	public void createDialogArriveMulti(ArrayList<Item_Spot> arrayList, OnItemClickListener listener)
	{

	}

	/**
	 * HistoryRoad에서 BLE에 반응했을때 확인용 Dialog를 생성한다.
	 */
	public void createDialogArrive()
	{
		// A bottom-anchored dialog with the Dialog_Bottom style; both of its buttons go to
		// mDialogClickListener, so either one only dismisses it.
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog_Bottom);
		mDialog.setContentView(R.layout.layout_dialog_arrive);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		LinearLayout layout = (LinearLayout) mDialog.findViewById(R.id.layout_dialog);
		mApp.setTypeFace(layout);

		Button btnOk = (Button) mDialog.findViewById(R.id.btn_dialog);
		Button btnClose = (Button) mDialog.findViewById(R.id.btn_dialog_close);

		btnOk.setOnClickListener(mDialogClickListener);
		btnClose.setOnClickListener(mDialogClickListener);

		mDialog.show();
	}

	/**
	 * 현재 접속한 스토리에 해당하는 지역리스트를 보여주는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnItemClickListener
	 * @param arrayList
	 *            Item_Spot
	 */
	public void createDialogArea(ArrayList<Item_Spot> arrayList, OnItemClickListener listener)
	{
		// Same shape as createDialogSpot, but the rows come from Adapter_CultureArea.
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_area);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		Adapter_CultureArea mAdapter = new Adapter_CultureArea(this, arrayList);

		ListView lv_dialog = (ListView) mDialog.findViewById(R.id.lv_dialog);
		lv_dialog.setAdapter(mAdapter);

		Button btn_dialog;
		btn_dialog = (Button) mDialog.findViewById(R.id.btn_dialog);

		lv_dialog.setOnItemClickListener(listener);
		btn_dialog.setOnClickListener(mDialogClickListener);

		mDialog.show();
	}

	/**
	 * 포스트스크립트를 제거하는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogRemovePostScript(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_remove_postscript);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * Stmap을 초기화 하는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogResetStamp(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_reset_stamp);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * BookMark Page에서 즐겨찾기를 제거하는 Dialog를 생성한다.
	 * 
	 * @param listener
	 *            OnClickListener
	 */
	public void createDialogRemoveFavorite(OnClickListener listener)
	{
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_remove_favorite);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		Button btn_dialog_yes;
		Button btn_dialog_no;

		btn_dialog_yes = (Button) mDialog.findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) mDialog.findViewById(R.id.btn_dialog_no);

		btn_dialog_yes.setOnClickListener(listener);
		btn_dialog_no.setOnClickListener(listener);

		mDialog.show();
	}

	/**
	 * SNS 공유하기 Dialog
	 * 
	 * @param sns_title
	 * @param sns_message
	 */
	public void createDialogShare(String sns_title, String sns_message)
	{
		// Stores the title and message first, so the share buttons, handled later by
		// mDialogClickListener, can read them; all five buttons go to that listener.
		dialogDismiss();

		mSNS_Title = sns_title;
		mSNS_Message = sns_message;

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_share);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		RelativeLayout layout = (RelativeLayout) mDialog.findViewById(R.id.layout_dialog_root);
		mApp.setTypeFace(layout);

		Button btn_dialog_twitter;
		Button btn_dialog_facebook;
		Button btn_dialog_kakaotalk;
		Button btn_dialog_kakaostory;
		Button btn_dialog;

		btn_dialog_twitter = (Button) mDialog.findViewById(R.id.btn_dialog_twitter);
		btn_dialog_facebook = (Button) mDialog.findViewById(R.id.btn_dialog_facebook);
		btn_dialog_kakaotalk = (Button) mDialog.findViewById(R.id.btn_dialog_kakaotalk);
		btn_dialog_kakaostory = (Button) mDialog.findViewById(R.id.btn_dialog_kakaostory);
		btn_dialog = (Button) mDialog.findViewById(R.id.btn_dialog);

		btn_dialog_twitter.setOnClickListener(mDialogClickListener);
		btn_dialog_facebook.setOnClickListener(mDialogClickListener);
		btn_dialog_kakaotalk.setOnClickListener(mDialogClickListener);
		btn_dialog_kakaostory.setOnClickListener(mDialogClickListener);
		btn_dialog.setOnClickListener(mDialogClickListener);

		mDialog.show();
	}

	/**
	 * Shared click handler for the share dialog and for the list and arrival dialogs. It always
	 * dismisses mDialog first, then builds the shared text as title, newline, message: "Palace"
	 * and "Visited today" give "Palace\nVisited today". Ids without a share action only close the
	 * dialog.
	 */
	private OnClickListener	mDialogClickListener	= new OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															dialogDismiss();
															final String message = mSNS_Title + "\n" + mSNS_Message;

															switch (v.getId())
															{
																case R.id.btn_dialog_twitter:
																	mSNSHelper.getTwitter().Send(message);
																	break;

																case R.id.btn_dialog_facebook:
																	// Facebook counts as available only when a share
																	// target's activity class equals this exact name. In
																	// that case the copy-and-paste dialog opens;
																	// otherwise the store page for the Facebook app is
																	// shown.
																	if (isFacebook("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"))
																	{
																		createDialogFacebook();
																	}
																	else
																	{
																		appDownLoad("com.facebook.katana");
																	}
																	break;

																case R.id.btn_dialog_kakaotalk:
																	// Sends a KakaoTalk link through the SNS helper with
																	// the combined text as the last argument; the other
																	// four values are string resources.
																	mSNSHelper.sendKakaoTalkLink(getString(R.string.use_text), getString(R.string.no_link),
																			getString(R.string.no_image), getString(R.string.no_button), message);
																	break;

																case R.id.btn_dialog_kakaostory:
																	// Posts the combined text publicly to Kakao Story.
																	// Success shows a toast; failures, closed sessions
																	// and unsigned users are handled by
																	// KakaoStoryResponseCallback.
																	KakaoStoryService.requestPostNote(new KakaoStoryResponseCallback<MyStoryInfo>()
																	{
																		@Override
																		public void onSuccess(MyStoryInfo result)
																		{
																			CommonUtil.showToast(Activity_Base.this, R.string.kakao_post);
																		}
																	}, message, PostRequest.StoryPermission.PUBLIC, true, execParam, execParam, marketParam,
																			marketParam);
																	break;

																case R.id.btn_dialog_close:

																	break;

																default:
																	break;
															}
														}
													};

	/**
	 * Facebook 공유하기
	 */
	private void createDialogFacebook()
	{
		// Replaces the share dialog with a confirmation dialog. On confirm it copies only
		// mSNS_Message to the clipboard, using the legacy text clipboard below API 11. It then
		// launches the Facebook share activity by explicit component with empty text, leaving the
		// message on the clipboard for the user to paste.
		dialogDismiss();

		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_facebook);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.getWindow().setGravity(Gravity.CENTER);

		mDialog.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				if (mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(mSNS_Message);
				}
				else
				{
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("message", mSNS_Message);
					clipboard.setPrimaryClip(clip);
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "");

				final String packageName = "com.facebook.katana";
				final String className = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";

				ComponentName cn = new ComponentName(packageName, className);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

				// Setting the component makes the intent explicit, so only that activity can
				// receive it; if that activity is gone, startActivity throws
				// ActivityNotFoundException.
				intent.setComponent(cn);

				startActivity(intent);
			}
		});

		mDialog.show();
	}

	private void appDownLoad(String packageName)
	{
		if (packageName == null || packageName.trim().isEmpty())
		{
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		startActivity(intent);
	}

	/**
	 * Linear scan of every installed application for an exact package-name match; packageName must
	 * not be null, since equals is called on it.
	 */
	private boolean isAppInstall(String packageName)
	{
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages)
		{
			if (packageName.equals(packageInfo.packageName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks the package manager for every activity that accepts a plain-text ACTION_SEND and keeps
	 * those whose class name contains "facebook". It logs each one and returns true only on an
	 * exact class-name match with the argument.
	 */
	private boolean isFacebook(String perfectPackage)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "");

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);

		String name = "facebook";
		for (final ResolveInfo app : activityList)
		{
			if ((app.activityInfo.name).contains(name))
			{
				ActivityInfo a = app.activityInfo;
				WitchesLog.E("activity.name == " + a.name);
				if (a.name.equals(perfectPackage))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 자식 뷰들을 루프돌며 Language 설정을 적용한다.
	 * 
	 * @param parent
	 */
	protected void setViewLanguage(ViewGroup parent)
	{
		if (parent == null)
		{
			return;
		}

		// The walk is depth-first. TextViews, including subclasses such as Button and EditText,
		// are re-labelled from their tag. Other ViewGroups are entered recursively, and any other
		// view is skipped.
		View v = null;

		for (int i = 0; i < parent.getChildCount(); i++)
		{
			v = parent.getChildAt(i);

			if (v instanceof TextView)
			{
				// A String tag that names a string resource replaces text or hint that is already
				// non-empty; other tags are left, and child groups are handled by recursion.
				int resourceId = v.getTag() == null ? 0 : getResourceId(getApplicationContext(), v.getTag());
				if (resourceId != 0)
				{
					// get text
					if (((TextView) v).getText() != null && ((TextView) v).getText().toString().length() > 0)
					{
						((TextView) v).setText(resourceId);
					}

					// get hint
					if (((TextView) v).getHint() != null && ((TextView) v).getHint().toString().length() > 0)
					{
						((TextView) v).setHint(resourceId);
					}
				}
			}
			else if (v instanceof ViewGroup)
			{
				setViewLanguage((ViewGroup) v);
			}
		}
	}

	private int getResourceId(Context context, Object resourceName)
	{
		// Treats the tag as the name of a string resource in this app's package, so a tag "btn_ok"
		// would resolve R.string.btn_ok. getIdentifier returns 0 when no such string exists, and
		// the caller then changes nothing. The cast requires the tag to be a String.
		return context.getResources().getIdentifier((String) resourceName, "string", context.getPackageName());
	}

	/**
	 * file을 읽어서 String을 반환하는 함수
	 * 
	 * @param context
	 *            : AppContext
	 * @param filePathName
	 *            : filePath
	 * @return 파일 내용, 실패 시 빈 문자열
	 */
	public String fileToString2(Context context, String filePathName)
	{
		// Reads a file from the app's private files directory through openFileInput and adds "\n"
		// after every line. Lines "a" and "b" come back as "a\nb\n", and an empty file as "". Any
		// exception, including a missing file, yields "".
		FileInputStream fis = null;
		StringBuffer data = new StringBuffer();
		BufferedReader bs = null;
		String line = null;

		try
		{
			fis = context.openFileInput(filePathName);
			bs = new BufferedReader(new InputStreamReader(fis));
			line = bs.readLine();

			while (line != null)
			{
				data.append(line + "\n");
				line = bs.readLine();
			}
			return data.toString();
		}
		catch (IOException e)
		{
		}
		catch (Exception e)
		{
		}
		finally
		{
			// This finally block runs after the try's return value has been computed, and toString
			// has already copied the text, so clearing the buffer does not change the returned
			// string.
			data.delete(0, data.length());
			try
			{
				if (fis != null)
				{
					fis.close();
				}

				if (bs != null)
				{
					bs.close();
				}
			}
			catch (IOException e)
			{
				System.out.print("IOException");
			}
		}
		return "";
	}

	/**
	 * file을 읽어서 String을 반환하는 함수
	 * 
	 * @param context
	 *            : AppContext
	 * @param filePathName
	 *            : filePath
	 * @return 파일 내용, 실패 시 빈 문자열
	 */
	public static String fileToString(Context context, String filePathName)
	{
		// Same logic as fileToString2 but static, so it needs no activity instance; any Context
		// works, since only openFileInput is used.
		FileInputStream fis = null;
		StringBuffer data = new StringBuffer();
		BufferedReader bs = null;
		String line = null;

		try
		{
			fis = context.openFileInput(filePathName);
			bs = new BufferedReader(new InputStreamReader(fis));
			line = bs.readLine();

			while (line != null)
			{
				data.append(line + "\n");
				line = bs.readLine();
			}
			return data.toString();
		}
		catch (IOException e)
		{
		}
		catch (Exception e)
		{
		}
		finally
		{
			data.delete(0, data.length());
			try
			{
				if (fis != null)
				{
					fis.close();
				}

				if (bs != null)
				{
					bs.close();
				}
			}
			catch (IOException e)
			{
				System.out.print("IOException");
			}
		}
		return "";
	}

	/**
	 * Shared failure handling for Kakao Story requests, so subclasses supply only onSuccess. A
	 * non-user or a failed request shows a toast with the error, a closed session sends the user
	 * to the login screen, and a missing sign-up to the sign-up screen.
	 */
	private abstract class KakaoStoryResponseCallback<T> extends StoryResponseCallback<T>
	{
		@Override
		public void onNotKakaoStoryUser()
		{
			String message = "not KakaoStory user";
			CommonUtil.showToast(Activity_Base.this, message);
		}

		@Override
		public void onFailure(ErrorResult errorResult)
		{
			String message = "MyKakaoStoryHttpResponseHandler : failure : " + errorResult;
			CommonUtil.showToast(Activity_Base.this, message);
		}

		@Override
		public void onSessionClosed(ErrorResult errorResult)
		{
			redirectLoginActivity();
		}

		@Override
		public void onNotSignedUp()
		{
			redirectSignupActivity();
		}
	}

	/**
	 * Application에 현재 액티비티로 등록된 것이 이 액티비티이면 등록을 해제한다.
	 */
	private void clearReferences()
	{
		// The equality check matters because another activity may already have registered itself
		// as current; clearing unconditionally would unset that other activity.
		Activity currActivity = mApp.getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
		{
			mApp.setCurrentActivity(null);
		}
	}

	/**
	 * 네트웍에서 수신된 결과를 처리하는 동안 Dialog를 보여주고 사용자 입력을 받지 않도록 설정한다.
	 */
	protected void showWaitingDialog()
	{
		// The progress dialog goes into the same mDialog slot, so it replaces any open dialog, and
		// cancelWaitingDialog or any later create call removes it.
		createProgressDialog().show();
	}

	/**
	 * 네트웍에서 수신된 결과를 처리하는 동작이 끝나고 보여주던 Dialog를 닫아주는 처리를 한다.
	 */
	protected void cancelWaitingDialog()
	{
		dialogDismiss();
	}

	/**
	 * KakaoLogInActivity 를 redirect 처리
	 */
	protected void redirectLoginActivity()
	{
		final Intent intent = new Intent(this, Activity_KakaoLogIn.class);
		// FLAG_ACTIVITY_NO_ANIMATION suppresses the transition, so the switch to the login screen
		// is immediate; the sign-up redirect below does the same.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * KakaoSignupActivity 를 redirect 처리
	 */
	protected void redirectSignupActivity()
	{
		final Intent intent = new Intent(this, Activity_KakaoSignUp.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * Returns the dialog unshown and with no cancel settings of its own, so callers decide when to
	 * show it.
	 */
	protected Dialog createProgressDialog()
	{
		dialogDismiss();
		mDialog = new Dialog(this, R.style.Dialog);
		mDialog.setContentView(R.layout.layout_dialog_progress);
		return mDialog;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registering here and clearing in onPause keeps the application's current-activity
		// reference pointing at the foreground screen.
		if (mApp != null)
		{
			mApp.setCurrentActivity(this);
		}

		// Runs when arrival items are pending and this is the story screen but not the notice
		// screen. The items go to Activity_NotificationArrive with vibration off and CLEAR_TOP,
		// then the application's list is cleared so the next resume does not show them again.
		if (!isNotifyActivity() && isStoryActivity() && mApp.getItems_Arrive() != null && mApp.getItems_Arrive().size() > 0)
		{
			Intent intent = new Intent(this, Activity_NotificationArrive.class);
			intent.putExtra("isVibe", false);
			intent.putParcelableArrayListExtra("Items", mApp.getItems_Arrive());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			mApp.initItems_Arrive();
		}
	}

	@Override
	protected void onPause()
	{
		// Unregisters before the superclass call, so the application stops treating this activity
		// as current once it leaves the foreground.
		clearReferences();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		clearReferences();
		super.onDestroy();
	}

	/**
	 * Back first closes whichever drawer is open or opening, checking the story drawer before the
	 * map drawer, and consumes the press. Normal back handling runs only when both drawers are
	 * closed or absent.
	 */
	@Override
	public void onBackPressed()
	{
		// 메뉴가 열려 있거나(8) 열리는 중(4)이면 메뉴를 닫는다.
		if (mMenuDrawer_Story != null)
		{
			int drawerState = mMenuDrawer_Story.getDrawerState();
			if (drawerState == 8 || drawerState == 4)
			{
				menuDrawerStoryClose();
				return;
			}
		}

		if (mMenuDrawer_Map != null)
		{
			int drawerState = mMenuDrawer_Map.getDrawerState();
			if (drawerState == 8 || drawerState == 4)
			{
				menuDrawerMapClose();
				return;
			}
		}

		super.onBackPressed();
	}

	/**
	 * 현재 Activity Name을 반환한다.
	 * 
	 * @return : Activity Name
	 */
	protected String getCurrnetAct()
	{
		// Asks ActivityManager for the single most recent task and returns the fully qualified
		// class name of its top activity.
		ActivityManager tasks = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		return tasks.getRunningTasks(1).get(0).topActivity.getClassName();
	}

	/**
	 * AR정보를 가져옴.
	 * 
	 * @return
	 */
	protected ArrayList<Item_Spot> getFindingWayArData()
	{
		// Collects, across all layers of road.json, the spots whose ArPhoto flag is 1 and stamps
		// each with its layer's index. A missing file returns an empty list. A file that exists
		// but cannot be read passes "" to JSONObject, which throws JSONException and also ends
		// with an empty list. Each call re-reads and re-parses the whole file.
		ArrayList<Item_Spot> items_Spot = new ArrayList<Item_Spot>();

		if (isLoadJsonFile())
		{
			try
			{
				String data = fileToString2(getApplicationContext(), "road.json");
				JSONObject mJson = new JSONObject(data);
				Item_Story story = JsonLoader.parseStoryData(mJson);

				for (int i = 0; i < story.getItems_Layer().size(); i++)
				{
					Item_Layer item_layer = story.getItems_Layer().get(i);
					ArrayList<Item_Spot> spots = item_layer.getItems_Spot();

					for (int j = 0; j < spots.size(); j++)
					{
						Item_Spot spot = spots.get(j);

						if (1 == spot.getArPhoto())
						{
							spot.setLayerIndex(item_layer.getIndex());
							items_Spot.add(spot);
						}
					}
				}
			}
			catch (JSONException e)
			{
				Log.e("YJ", "JSONException : " + e.getLocalizedMessage());
			}
		}
		else
		{
			Log.e("YJ", " 대한제국의 중심 : File not found!");
		}

		return items_Spot;
	}

	/***
	 * 해당 인덱스의 레이어 정보를 가져옴
	 * 
	 * @param layerIndex
	 * @return
	 */
	protected Item_Layer getLayerData(int layerIndex)
	{
		// Scans all layers without stopping at a match, so if two layers share an index the later
		// one is returned. No match, no file or a parse error returns null.
		Item_Layer item_Layer = null;

		if (isLoadJsonFile())
		{
			try
			{
				String data = fileToString2(getApplicationContext(), "road.json");
				JSONObject mJson = new JSONObject(data);
				Item_Story story = JsonLoader.parseStoryData(mJson);

				ArrayList<Item_Layer> items_Layers = story.getItems_Layer();
				int nSize = items_Layers.size();

				for (int i = 0; i < nSize; i++)
				{
					Item_Layer item_layer = items_Layers.get(i);

					if (item_layer.getIndex() == layerIndex)
					{
						item_Layer = item_layer;
					}
				}
			}
			catch (JSONException e)
			{
				Log.e("YJ", "JSONException : " + e.getLocalizedMessage());
			}
		}
		else
		{
			Log.e("YJ", " 대한제국의 중심 : File not found!");
		}

		return item_Layer;
	}

	/**
	 * HistoryRoad Page의 FindingWay에서 리스트로 보여지는 기초 data
	 * 
	 * @return : Item_Spot 리스트
	 */
	protected ArrayList<Item_Spot> getFindingWayData()
	{
		// Works like getFindingWayArData but keeps the spots whose SpotViewList flag is 1, again
		// stamped with their layer index.
		ArrayList<Item_Spot> items_Spot = new ArrayList<Item_Spot>();

		if (isLoadJsonFile())
		{
			try
			{
				String data = fileToString2(getApplicationContext(), "road.json");
				JSONObject mJson = new JSONObject(data);
				Item_Story story = JsonLoader.parseStoryData(mJson);

				for (Item_Layer items_Layer : story.getItems_Layer())
				{
					for (Item_Spot item_Spot : items_Layer.getItems_Spot())
					{
						if (1 == item_Spot.getSpotViewList())
						{
							item_Spot.setLayerIndex(items_Layer.getIndex());
							items_Spot.add(item_Spot);
						}
					}
				}
			}
			catch (JSONException e)
			{
				Log.e("YJ", "JSONException : " + e.getLocalizedMessage());
			}
		}
		else
		{
			Log.e("YJ", " 대한제국의 중심 : File not found!");
		}

		return items_Spot;
	}

	/**
	 * 스토리에 해당하는 데이타 가져옴.
	 * 
	 * @param layerIndex
	 * @param storyIndex
	 * @return
	 */
	protected ArrayList<Item_Spot> getTrailData(int layerIndex, int storyIndex)
	{
		// layerIndex -1 returns every spot of every layer, each stamped with its layer index.
		// Otherwise only the matching layer is used. storyIndex above 0 returns at most one spot,
		// the first whose index equals it, and that spot is not stamped; 0 or below returns all of
		// the layer's spots, stamped. So (3, 12) yields spot 12 of layer 3 if present, and (3, 0)
		// all spots of layer 3.
		ArrayList<Item_Spot> items_Spot = new ArrayList<Item_Spot>();

		if (isLoadJsonFile())
		{
			try
			{
				String data = fileToString2(getApplicationContext(), "road.json");

				JSONObject mJson = new JSONObject(data);
				Item_Story story = JsonLoader.parseStoryData(mJson);

				for (Item_Layer items_Layer : story.getItems_Layer())
				{
					// 전체 레이어 정보를 요청

					if (layerIndex == -1)
					{
						for (Item_Spot item_Spot : items_Layer.getItems_Spot())
						{
							item_Spot.setLayerIndex(items_Layer.getIndex());
							items_Spot.add(item_Spot);
						}

						continue;
					}

					if (items_Layer.getIndex() == layerIndex)
					{
						int nSize = items_Layer.getItems_Spot().size();
						ArrayList<Item_Spot> spots = items_Layer.getItems_Spot();

						if (storyIndex > 0)
						{
							for (int i = 0; i < nSize; i++)
							{
								Item_Spot item_Spot = spots.get(i);
								if (storyIndex == item_Spot.getIndex())
								{
									items_Spot.add(item_Spot);
									break;
								}
							}
						}
						else
						{

							for (Item_Spot item_Spot : items_Layer.getItems_Spot())
							{
								item_Spot.setLayerIndex(items_Layer.getIndex());
								items_Spot.add(item_Spot);
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				Log.e("YJ", "JSONException : " + e.getLocalizedMessage());
			}
		}
		else
		{
			Log.e("YJ", " 대한제국의 중심 : File not found!");
		}

		return items_Spot;
	}

	/**
	 * 기초데이타가 있는지 유무
	 * 
	 * @return : true
	 */
	protected boolean isLoadJsonFile()
	{
		// Checks that road.json exists at the path built by CommonUtil.initFilePath; a
		// NullPointerException along the way counts as not found. The loaders then read the file
		// through openFileInput, so both must refer to the same private file.
		try
		{
			String filePath = CommonUtil.initFilePath(getApplicationContext(), "road.json", false);
			Log.e("YJ", "- > " + filePath);

			if (new File(filePath).exists())
			{
				return true;
			}
		}
		catch (NullPointerException npe)
		{
		}

		return false;
	}

	/**
	 * FullPath로 Audio를 가져옴.
	 * 
	 * @param filePath
	 * @param fileTitle
	 * @return
	 */
	protected String getAudioFilePath(String filePath, String fileTitle)
	{
		// Keeps only the last segment of filePath and places it under
		// contents/<language>_<fileTitle>/ in the app's data directory. With language 1, title
		// "tour" and filePath "x/y/intro.mp3", the result is
		// "data/data/<package>/contents/1_tour/intro.mp3".
		String[] path = filePath.split("/");
		StringBuilder sb = new StringBuilder();
		sb.append("data/data/");
		sb.append(getPackageName());
		sb.append("/contents/");
		sb.append(mApp.getLanguage());
		sb.append("_");
		sb.append(fileTitle);
		sb.append("/");
		sb.append(path[path.length - 1]);

		return sb.toString();
	}

	/**
	 * Audio Running Time을 가져옴.
	 * 
	 * @param milliSeconds
	 * @return
	 */
	protected String milliSecondsToTimer(long milliSeconds)
	{
		// Splits the duration into hours, minutes and seconds. Minutes and seconds are always two
		// digits, and the hour part with its colon appears only for at least one hour. For
		// example, 3,725,000 ms is 1 h, 2 min and 5 s, giving "1:02:05", while 65,000 ms gives
		// "01:05".
		String finalTimerString = "";
		String secondsString = "";
		String minutelyString = "";
		String hoursString = "";

		// Convert total duration into time
		int hours = (int) (milliSeconds / (1000 * 60 * 60));
		int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		// Add hours if there

		if (hours > 0)
		{
			hoursString = hours + ":";
		}

		if (seconds < 10)
		{
			secondsString = "0" + seconds;
		}
		else
		{
			secondsString = "" + seconds;
		}

		if (minutes < 10)
		{
			minutelyString = "0" + minutes;
		}
		else
		{
			minutelyString = "" + minutes;
		}

		finalTimerString = hoursString + minutelyString + ":" + secondsString;
		// return timer string
		return finalTimerString;
	}
}
