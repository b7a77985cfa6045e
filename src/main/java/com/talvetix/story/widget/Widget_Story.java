package com.talvetix.story.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.data.Item_Story;
import com.talvetix.story.menu.story.Activity_Story_Infomation;
import com.talvetix.story.util.parser.JsonLoader;
import com.talvetix.utils.CommonUtil;
import com.talvetix.utils.dbhelper.DBHelper_Config;
import com.talvetix.utils.gps.GpsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Widget_Story extends AppWidgetProvider {

	private static final String ACTION_WIDGET_UPDATE = "Update";
	
    private ImageLoaderConfiguration mImageLoaderConfiguration;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader;

    private HashMap<Integer, Bitmap> mMapsBitmap = new HashMap<Integer, Bitmap>();
    
	private LocationManager mLocationManager;
	private boolean isLocationMode = false;
	private Location mMyLocation;
	private double mLatitude = 0.0;
	private double mLongitude = 0.0;
	private HashMap<String, Item_Spot> mMapsSpot = new HashMap<String, Item_Spot>();
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		//제거되는 위젯의 썸네일 이미지 리소스를 해제한다.
		for (int i = 0; i < appWidgetIds.length; i++) {
			int widgetId = appWidgetIds[i];
			Bitmap bitmap = mMapsBitmap.get(widgetId);
			if (bitmap == null) continue;
			// The bitmap is recycled, but its entry stays in mMapsBitmap.
			if (bitmap.isRecycled() == false) bitmap.recycle();
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// The refresh button sends this action, and it rebuilds every instance of the widget, not
		// only the one tapped.
		if (intent.getAction().equals(ACTION_WIDGET_UPDATE)) {
			AppWidgetManager widget = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_Story.class.getName());
			int[] ids = widget.getAppWidgetIds(thisAppWidget);
			new UpdateMyLocation(context, widget, ids).execute();
		}
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		new UpdateMyLocation(context, appWidgetManager, appWidgetIds).execute();
	}

	/**
	 * 위젯에 로딩 화면을 표시한다.
	 * 
	 * @param context
	 *            애플리케이션 정보를 갖는 context
	 * @param widgetManager
	 *            위젯매니저
	 * @param widgetId
	 *            업데이트 할 위젯의 식별자
	 */
	private void onProgressWidget(Context context, AppWidgetManager widgetManager, int widgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
		// Shows the loading layout until UpdateAppWidget sends the finished views.
		views.setViewVisibility(R.id.layout_progress, View.VISIBLE);
		views.setViewVisibility(R.id.layout_story, View.GONE);
		widgetManager.updateAppWidget(widgetId, views);
	}
	
	/**
	 * 위젯을 업데이트한다.
	 * 
	 * @param context
	 *            애플리케이션 정보를 갖는 context
	 * @param widgetManager
	 *            위젯매니저
	 * @param widgetId
	 *            업데이트 할 위젯의 식별자
	 */
	private void onUpdateWidget(Context context, AppWidgetManager widgetManager, int widgetId) {
		// A fresh RemoteViews per update, so no earlier actions are carried over.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
		new UpdateAppWidget(context, views, widgetManager, widgetId).execute();
	}

	/**
	 * 위젯에 오픈되어 있는 스토리의 스팟데이터 HashMap을 반환한다.
	 * 
	 * @param context
	 *            애플리케이션 정보를 갖는 context
	 * 
	 * @return 위젯에 오픈되어 있는 스토리의 스팟데이터 HashMap
	 */
	private HashMap<String, Item_Spot> getMapsSpot(Context context) {
		HashMap<String, Item_Spot> map = new HashMap<String, Item_Spot>();
		
		String file = CommonUtil.initFilePath(context, context.getString(R.string.file_story_data), false);
		Item_Story item_Story = null;
		// A story file in app storage comes before the bundled asset. The asset is used when the
		// file is missing or parses to null. A JSONException also falls back to the asset.
		if (new File(file).exists() == true) {
			try {
				// On a read failure fileToString returns "", and new JSONObject("") throws
				// JSONException.
				String init = fileToString(context, context.getString(R.string.file_story_data));
				item_Story = JsonLoader.parseStoryData(new JSONObject(init));
				if (item_Story == null) item_Story = loadStoryData(context);
			} catch (JSONException e) {
				System.out.print("JSONException");
				item_Story = loadStoryData(context);
			}
		} else {
			item_Story = loadStoryData(context);
		}
		
		if (item_Story == null) return map;
		/* 스팟의 코드명을 키로 하여 스팟 아이템을 저장 */
		for (Item_Layer item_Layer : item_Story.getItems_Layer()) {
			for (Item_Spot item_Spot : item_Layer.getItems_Spot()) {
				// Spots without a code name are skipped. For a repeated code name, the later spot
				// replaces the earlier one.
				if (item_Spot.getCodeName() == null) continue;
				map.put(item_Spot.getCodeName(), item_Spot);
			}
		}
		return map;
	}
	
	/**
	 * Json파일로부터 받는 스토리 자료
	 * 
	 * @return Json파일로부터 받는 스토리 자료
	 */
	private Item_Story loadStoryData(Context context) {
		InputStream is = null;
		try {
			is = context.getAssets().open(context.getString(R.string.file_story_data));
		} catch (IOException e) {
			System.out.println("IOException loadStoryData");
		}
		// If the asset could not be opened, is is null here.
		String init = JsonLoader.getInputString(is);
		Item_Story item_Story = null;
		
		try {
			item_Story = JsonLoader.parseStoryData(new JSONObject(init));
		} catch (JSONException e) {
			System.out.println("JSONException loadStoryData");
		}
		return item_Story;
	}
	
	/**
	 * 이미지로더를 설정한다.
	 * 
	 * @param config
	 *            이미지로더 설정
	 * 
	 * @return 이미지로더
	 */
	private ImageLoader getImageLoader(ImageLoaderConfiguration config) {
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		return mImageLoader;
	}
	
	/**
	 * 이미지로더의 환경을 반환한다.
	 * 
	 * @param context
	 *            애플리케이션 정보를 갖는 context
	 * 
	 * @return 이미지로더 환경
	 */
	private ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
		return getImageLoaderConfiguration(context, 0, 0, 0);
	}

	/**
	 * 이미지로더의 환경을 반환한다.
	 * 
	 * @param context
	 *            애플리케이션 정보를 갖는 context
	 * @param loading
	 * @param empty
	 * @param fail
	 * 
	 * @return 이미지로더 환경
	 */
	private ImageLoaderConfiguration getImageLoaderConfiguration(Context context, int loading, int empty, int fail) {
        mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
        .writeDebugLogs()
        .defaultDisplayImageOptions(getDisplayImageOptions(loading, empty, fail))
        .diskCacheExtraOptions(720, 1280, null)
        .build();
        
        return mImageLoaderConfiguration;
	}

	/**
	 * 이미지로더 옵션을 반환한다.
	 * 
	 * @param loading
	 * @param empty
	 * @param fail
	 * 
	 * @return 이미지로더 옵션
	 */
	private DisplayImageOptions getDisplayImageOptions(int loading, int empty, int fail) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		mDisplayImageOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(loading)
	        .showImageForEmptyUri(empty)
	        .showImageOnFail(fail)
	        .decodingOptions(options)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
        
        return mDisplayImageOptions;
	}
	
	/**
	 * 위치 데이터를 수신을 시작한다.
	 * 
	 * @param context
	 *            애플리케이션 정보를 갖는 context
	 */
	private void enableLocation(Context context) {
		// Listeners are registered only when no manager is held. A minimum time and distance of 0
		// ask for every update.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.mLocationListener);
			if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.mLocationListener);
		}
		isLocationMode = true;
	}
	
	/**
	 * 위치 데이터를 수신을 종료한다.
	 * 
	 * @param context
	 *            애플리케이션 정보를 갖는 context
	 */
	private void disableLocation(Context context) {
		if (this.mLocationManager != null) {
			this.mLocationManager.removeUpdates(this.mLocationListener);
			// Dropping the manager lets the next enableLocation register again.
			this.mLocationManager = null;
		}
		isLocationMode = false;
	}
	
	/**
	 * 위치 데이터를 수신 받는다.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Fixes that arrive after disableLocation are ignored.
			if (isLocationMode == false) return;
			// Only the first fix is kept. Later fixes are dropped until onPostExecute clears
			// mMyLocation for the next round.
			if (mMyLocation == null) mMyLocation = location;
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	/**
	 * 파일으로부터 문자열을 받아온다.
	 * 
	 * @param context
	 *            애플리케이션 정보를 갖는 context
	 * @param path
	 *            파일의 경로 정보
	 * 
	 * @return 파일시스템에 저장된 문자열
	 */
	public String fileToString(Context context, String path) {
		// 스트링버퍼를 선언한다.
		StringBuffer strBuffer = new StringBuffer();

		FileInputStream is = null;			//파일 인풋 스트림
		BufferedReader br = null;			//버퍼드 리더
		
		try {
			//파일 인풋 스트림을 생성한다.
			is = context.openFileInput(path);
			//버퍼드 리더를 생성하고 읽는다.
			br = new BufferedReader(new InputStreamReader(is));
			//읽기버퍼(Reader)로부터 읽은 문자열을 strBuffer에 추가한다.
			String line = br.readLine();
			while (line != null) {
				// Each line ends with "\n", the last one too, whatever line ending the file used.
				strBuffer.append(line + "\n");
				line = br.readLine();
			}
			
			return strBuffer.toString();
		} catch(IOException e) {
		} catch(Exception e) {
		} finally {
			try {
				// The returned string is built before finally runs, so clearing the buffer does
				// not change it.
				strBuffer.delete(0, strBuffer.length());
				if (is != null) is.close();
				if (br != null) br.close();
			} catch(IOException e) {
				System.out.print("IOException");
			}
		}

		// Reached on any exception, so callers get "" rather than null.
		return "";
	}
	
	/**
	 * 임의의 스팟 정보로 위젯 화면을 갱신한다.
	 */
	public class UpdateAppWidget extends AsyncTask<String, Void, Bitmap> {

		private Context mContext;
		private int mWidgetId;
		private RemoteViews mViews;
		private AppWidgetManager mWidgetManager;
		
		private Item_Spot item = null;
		private Bitmap mImageBitmap = null;
		
		private DBHelper_Config mDBHelper_Config;
		private int mLanguage;
		
		/*
		 * 생성자.
		 * @param context 애플리케이션 정보를 갖는 context
		 * @param v 위젯의 RemoteViews
		 * @param appWidgetManager 위젯매니저
		 * @param widgetId 업데이트 할 위젯의 식별자
		 */
		public UpdateAppWidget(Context context, RemoteViews v, AppWidgetManager appWidgetManager, int widgetId) {
			mContext = context;
			mViews = v;
			mWidgetManager = appWidgetManager;
			mWidgetId = widgetId;
			
			if (mDBHelper_Config == null) {
				mDBHelper_Config = new DBHelper_Config(mContext);
				mDBHelper_Config.openRead();
				if (mDBHelper_Config.isExist("Language") == true) {
					// The stored value must be a decimal integer, or parseInt throws
					// NumberFormatException.
					mLanguage = Integer.parseInt(mDBHelper_Config.getConfig("Language"));
				} else {
					mLanguage = context.getResources().getInteger(R.integer.language);
				}
			}
			
			if (mImageLoader == null) {
				mImageLoaderConfiguration = getImageLoaderConfiguration(context);
				mImageLoader = getImageLoader(mImageLoaderConfiguration);
			}

			// The spot is picked at random when the task is built, so mMapsSpot must already be
			// filled. If the map is empty, item stays null.
			Set<String> keys = mMapsSpot.keySet();
			Iterator<String> keysIter = keys.iterator();
			ArrayList<String> keyList = new ArrayList<String>();
			
			while(keysIter.hasNext()) keyList.add(keysIter.next());
			
			int position = 0;
			if (keyList.size() > 0) {
				Random random = new Random();
				position = random.nextInt(keyList.size());
				item = mMapsSpot.get(keyList.get(position));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... aurl) {
			if (this.item == null) return null;
			
			
			String str_image = item.getThumbnail();
			// Loads the thumbnail on this background thread. After a failure mImageBitmap is null,
			// so null is returned.
			mImageBitmap = mImageLoader.loadImageSync(str_image);
			
			return mImageBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task is treated as having no thumbnail.
			if (isCancelled() == true) bitmap = null;
			
			// With no spot, the widget keeps the loading layout from onProgressWidget.
			if (item == null) return;
			
			// Frees the bitmap this widget showed last time before a new one is stored. The map
			// then holds at most one bitmap per widget id.
			Bitmap recycleBitmap = mMapsBitmap.get(mWidgetId);
			if (recycleBitmap != null) {
				// Clears the thumbnail before the old bitmap is recycled.
				mViews.setImageViewBitmap(R.id.iv_widget_thumbnail, null);
				if (recycleBitmap.isRecycled() == false) {
					recycleBitmap.recycle();
					mMapsBitmap.remove(mWidgetId);
				}
			}
			if (bitmap != null) mMapsBitmap.put(mWidgetId, bitmap);
			
			// With no fix, both values are 0, so the distance is measured from latitude 0,
			// longitude 0.
			mViews.setTextViewText(R.id.tv_widget_distance, GpsUtils.getDistanceMeter(mLatitude, mLongitude, item.getLatitude(), item.getLongitude()));
			
			mViews.setImageViewBitmap(R.id.iv_widget_thumbnail, bitmap);
			// mLanguage indexes the per-language arrays and must be smaller than their length.
			mViews.setTextViewText(R.id.tv_widget_title, item.getTitle()[mLanguage]);
			mViews.setTextViewText(R.id.tv_widget_introduce, item.getIntroduceText()[mLanguage]);
			
			mViews.setViewVisibility(R.id.layout_progress, View.GONE);
			mViews.setViewVisibility(R.id.layout_story, View.VISIBLE);
			
			Intent openRefreshIntent = new Intent(mContext, Widget_Story.class);
			openRefreshIntent.setAction(Widget_Story.ACTION_WIDGET_UPDATE);
			PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(mContext, mWidgetId, openRefreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mViews.setOnClickPendingIntent(R.id.btn_widget_refresh, pendingRefreshIntent);
			
			Intent storyIntent = new Intent(mContext, Activity_Story_Infomation.class);
			storyIntent.putExtra("Item", item);
			PendingIntent pendingStoryIntent = PendingIntent.getActivity(mContext, mWidgetId, storyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mViews.setOnClickPendingIntent(R.id.btn_widget_story, pendingStoryIntent);
			
			//위젯 새로 고침
			mWidgetManager.updateAppWidget(mWidgetId, mViews);
		}
	}
	
	/**
	 * 현재 위치를 갱신한다.
	 */
	public class UpdateMyLocation extends AsyncTask<String, Integer, Boolean> {
		protected final int WAITING_TIME = 10 * 1000;
		private Context mContext;
		private int[] mWidgetIds;
		private AppWidgetManager mWidgetManager;
		private long mTime;
		
		public UpdateMyLocation(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
			mContext = context;
			mWidgetManager = widgetManager;
			mWidgetIds = widgetIds;
			// The ten-second limit is counted from construction, not from doInBackground.
			mTime = System.currentTimeMillis();
			
			// Cleared on the calling thread. doInBackground then replaces the map with fresh data.
			mMapsSpot.clear();
		}
		
		@Override
		protected void onPreExecute() {
			enableLocation(mContext);
			
			for (int i = 0; i < mWidgetIds.length; i++) {
				onProgressWidget(mContext, mWidgetManager, mWidgetIds[i]);
			}
		}

		@Override
		protected Boolean doInBackground(String... str) {
			//스팟 데이터를 갱신한다.
			mMapsSpot = getMapsSpot(mContext);
			
			// Polls until one of three things happens. A fix has arrived, giving true. Ten seconds
			// have passed since the task was built, giving false. Both the GPS and network
			// providers are off, giving false at once. onPostExecute ignores
			// this result and reads mMyLocation itself.
			while (true) {
				// mLocationManager is set by enableLocation in onPreExecute, which must run before
				// this loop.
				if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
						|| mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					//현재 위치를 얻어온다.
					if (System.currentTimeMillis() - mTime >= WAITING_TIME) {
						return false;
					} else if (mMyLocation != null) {
			        	return true;
					}
				} else {
					return false;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if (mMyLocation != null) {
				mLatitude = mMyLocation.getLatitude();
				mLongitude = mMyLocation.getLongitude();
				// Reset so the next refresh waits for a new fix instead of reusing this one.
				mMyLocation = null;
			} else {
				mLatitude = 0;
				mLongitude = 0;
			}

			for (int i = 0; i < mWidgetIds.length; i++) {
				onUpdateWidget(mContext, mWidgetManager, mWidgetIds[i]);
			}
			
			// Stops location updates only after an update task has been started for every widget.
			disableLocation(mContext);
		}
	}
}
