/*
 * Acts as the process-wide Android Application object that holds state shared between screens: the
 * chosen language, map instances, fonts, analytics, storage paths, request parameter helpers and
 * the lists of spots, Wi-Fi and nearby items. The constructor creates the empty collections and
 * helpers, while onCreate sets the WebView data directory, storage folders, the Kakao SDK,
 * analytics and fonts, so the font and tracker methods depend on onCreate having run. Map getters
 * build a SeoulMap whose service name follows the current language, and they re-apply that name
 * each time a drawn map is fetched. Story data flows from an Item_Story into a code-name map and
 * then into a flat list, while the arrival, culture, Wi-Fi and nearby lists are reset, replaced or
 * appended by callers. The image loader methods build configurations and display options for the
 * shared Universal Image Loader instance.
 */
package com.talvetix.story;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.talvetix.AppDirector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talvetix.seoulmap.SeoulMap;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_NearBy;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.data.Item_Story;
import com.talvetix.story.data.Item_Wifi;
import com.talvetix.utils.Parameter_Helper;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Application_TalveTix extends MultiDexApplication{

    /**
     * Language codes 0 to 4 select the map service name in getMap and getMapService; any other
     * value falls back to the English service name.
     */
    public static final int LANGUAGE_ENGLISH=0; //영어
    public static final int LANGUAGE_KOREAN=1; //한국어
    public static final int LANGUAGE_JAPANESE=2; //일본어
    public static final int LANGUAGE_SIMPLIFIED_CHINESE=3; //중국어(간체)
    public static final int LANGUAGE_TRADITIONAL_CHINESE=4; //중국어(번체)

    private GoogleAnalytics mAnalytics;
    private Tracker mTracker;

    private Typeface mTypeface;
    private Typeface mTypefaceBold;
    /**
     * Defaults to Korean here and again in the constructor; setLanguage stores any int it is given
     * without a range check.
     */
    private int mLanguage=LANGUAGE_KOREAN;

    /**
     * The three map holders are built the same way, and each getter re-applies the current
     * language's service once its map has drawn.
     */
    private SeoulMap mMap; //Map
    private SeoulMap mSubMap; //Map
    private SeoulMap mTmpMap; //Map

    /**
     * Holds the fixed beacon UUID that the constructor assigns; getBeaconUUID hands it out
     * unchanged.
     */
    private String mBeaconUUID=""; //BeaconUUID

    private String mNMap_Key="YOUR_NMAP_KEY";

    //setMap 용 Key_
    private String mMap_Key="YOUR_MAP_KEY";

    /**
     * Both paths stay null until initDirectory runs, which onCreate does before any other setup.
     */
    private String mBaseStoreLocation; //저장위치_Base
    private String mPostScriptStoreLocation; //저장위치_PostScript

    private Parameter_Helper mParameterHelper_Version;

    private Parameter_Helper mParameterHelper_Beacon;

    private Parameter_Helper mParameterHelper_Statistics;

    private ArrayList<Item_Spot> mItems_Story; //실제 스토리 리스트
    /**
     * Keyed by spot code name, so a later spot with the same code name replaces the earlier one;
     * mItems_Story is rebuilt from this map.
     */
    private HashMap<String, Item_Spot> mMaps_Story; //스토리 맵 리스트(데이터 처리용)
    private Item_Story mItem_Story;

    /**
     * Kept in insertion order with no repeated code names, as maintained by setItems_Arrive.
     */
    private ArrayList<Item_Spot> mItems_Arrive; //도착 체크용 리스트

    private ArrayList<Item_Spot> mItems_Hotplace; //추천명소 데이터
    private ArrayList<Item_Spot> mItems_Photo; //포토명소 데이터
    private Item_Story mItem_Culture; //문화재 파라미터
    private ArrayList<Item_Spot> mItems_Historical; //문화재 데이터

    private Parameter_Helper mParameterHelper_Culture;

    private ArrayList<Item_Wifi> mItems_Wifi;

    private ArrayList<Item_NearBy> mItems_NearBy;

    /**
     * These three helpers stay null until the matching initNearBy method first runs.
     */
    public Parameter_Helper mHelper_NearBy_Info;
    public Parameter_Helper mHelper_NearBy_Detail;
    public Parameter_Helper mHelper_NearBy_Detail_More;

    public HashMap<String, String> mItems_MapDefault;
    public HashMap<String, String> mItems_MapExtra;
    public ArrayList<String> mItems_Detail_Images;

    /**
     * Read by the Kakao adapter as the top activity; it holds whatever was set last, which may be
     * null.
     */
    private Activity mCurrentActivity;
    private ImageLoader mImageLoader;
    private ImageLoaderConfiguration mImageLoaderConfiguration;
    private DisplayImageOptions mDisplayImageOptions;

    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity currentActivity){
        this.mCurrentActivity=currentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached so classes in secondary
        // dex files can load before onCreate.
        MultiDex.install(this); //멀티덱스
    }

    public Application_TalveTix() {
        // The constructor only fills in defaults and empty collections; anything needing a Context
        // waits for onCreate. mItem_Story is left null.
        mLanguage=LANGUAGE_KOREAN;
        mBeaconUUID="2ACA4240-13EE-11E4-9416-0002A5D5C51B";

        // The version, beacon and statistics helpers get their URLs later through the initParams
        // methods.
        mParameterHelper_Version=new Parameter_Helper();
        mParameterHelper_Beacon=new Parameter_Helper();

        mParameterHelper_Statistics=new Parameter_Helper();
        mItems_Story=new ArrayList<Item_Spot>();
        // The capacity of 100 only sizes the initial table; the map grows past it as needed.
        mMaps_Story=new HashMap<String, Item_Spot>(100);
        mItems_Arrive=new ArrayList<Item_Spot>();
        mItem_Culture=null;

        mItems_Historical=new ArrayList<Item_Spot>();
        mParameterHelper_Culture=new Parameter_Helper();

        mItems_Photo=new ArrayList<Item_Spot>();
        mItems_Hotplace=new ArrayList<Item_Spot>();

        mItems_Wifi=new ArrayList<Item_Wifi>();

        mItems_NearBy=new ArrayList<Item_NearBy>();

        mItems_MapDefault=new HashMap<String, String>();
        mItems_MapExtra=new HashMap<String, String>();

        mItems_Detail_Images=new ArrayList<String>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //9.x 버전에서 웹뷰 처리를 위한 디렉터리 설정
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // From API 28 a WebView data directory can't be shared between processes, so each
            // process sets its own suffix before any WebView is used in it.
            String processName=getProcessName(this);

            // The process with the unityplayer name gets its own suffix; every other process, the
            // main one included, uses the second suffix.
            if(processName.equals("com.talvetix.story:unityplayer")) {
                WebView.setDataDirectorySuffix("jungguStory2");
            } else {
                WebView.setDataDirectorySuffix("talvetixStory");
            }
        }

        //초기 설정
        initDirectory();

        //Kakao
        KakaoSDK.init(new KakaoSDKAdapter());

        //Analytics
        mAnalytics=GoogleAnalytics.getInstance(this);

        //폰트
        mTypeface=Typeface.createFromAsset(getResources().getAssets(), "font/NanumBarunGothic.ttf");
        // Regular and bold fonts are loaded once here and reused by setTypeFace for every TextView
        // it visits.
        mTypefaceBold=Typeface.createFromAsset(getResources().getAssets(), "font/NanumBarunGothicBold.ttf");

        Log.e("YJ", "중구 어플리케이션 시작.");
    }

    //화면이 숨겨지면 비콘 스캔 일시정지
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_UI_HIDDEN is sent when all of the app's UI goes to the background; other
        // trim levels only reach the superclass.
        if(level==TRIM_MEMORY_UI_HIDDEN) {
            // If any object in the call chain is not created yet, the NullPointerException is
            // caught and the pause is skipped.
            try{
                AppDirector.shared().getAppObject().getBeaconMgr().scanPause();
            } catch(NullPointerException e) {
                e.getLocalizedMessage();
            }
        }
    }

    public GoogleAnalytics getGoogleAnalytics(){
        return mAnalytics;
    }
    public Tracker getTracker(){
        // Creates the tracker on the first call and returns the same one afterwards; mAnalytics
        // must already be set by onCreate.
        if(mTracker==null) {
            mTracker = mAnalytics.newTracker("YOUR_GA_TRACKING_ID");
        }

        return mTracker;
    }

    /**
     * Builds a new main map for the current language and replaces any earlier one.
     */
    public void setMap(Context context){
        this.mMap=getMap(context);
    }

    /**
     * Uses the given language only for building; mLanguage is unchanged, so the next getMap() call
     * switches a drawn map to the current language's service.
     */
    public void setMap(Context context, int language){
        this.mMap=getMap(context, language);
    }

    /**
     * Before the first draw the map keeps the service it was built with; after that, each call
     * resets the service from mLanguage, so a setLanguage call shows up on the next fetch.
     */
    public SeoulMap getMap(){
        if(mMap!=null){
            if(mMap.isInitDraw()){
                mMap.setMapService(getMapService()); //지도서비스 변경하기
            }
        }

        return mMap;
    }

    /**
     * The sub map follows the same build and refresh rules as the main map.
     */
    public void setSubMap(Context context){
        this.mSubMap=getMap(context);
    }

    public SeoulMap getSubMap(){
        if(mSubMap!=null){
            if(mSubMap.isInitDraw()){
                mSubMap.setMapService(getMapService()); //지도서비스 변경하기
            }
        }

        return mSubMap;
    }

    public void setTmpMap(Context context){
        this.mTmpMap=getMap(context);
    }

    public SeoulMap getTmpMap(){
        if(mTmpMap!=null){
            if(mTmpMap.isInitDraw()){
                mTmpMap.setMapService(getMapService()); //지도서비스 변경하기
            }
        }

        return mTmpMap;
    }

    /**
     * Unlike getSubMap, this leaves the map's service as it is, even after a draw.
     */
    public SeoulMap getSubMapNoService() {
        return mSubMap;
    }

    /**
     * Picks the service name from mLanguage; for example Japanese (2) builds with emap_jan_normal,
     * and an unknown value such as 7 builds with the English name.
     */
    private SeoulMap getMap(Context context){
        Log.e("YJ", "---------------------------------------- > "+getLanguage());
        switch(getLanguage()){
            case LANGUAGE_ENGLISH:  //영어
                return new SeoulMap(context, getMapKey(), "emap_eng_normal");
            case LANGUAGE_KOREAN:   //한국어
                return new SeoulMap(context, getMapKey(), "emap_kor_normal");
            case LANGUAGE_JAPANESE: //일본어
                return new SeoulMap(context, getMapKey(), "emap_jan_normal");
            case LANGUAGE_SIMPLIFIED_CHINESE:   //중국어(간체)
                return new SeoulMap(context, getMapKey(), "emap_chinag_normal");
            case LANGUAGE_TRADITIONAL_CHINESE:   //중국어(번체)
                return new SeoulMap(context, getMapKey(), "emap_chinab_normal");
            default:
                return new SeoulMap(context, getMapKey(), "emap_eng_normal");
        }
    }

    /**
     * The service comes from the language argument, though the log line prints mLanguage.
     */
    private SeoulMap getMap(Context context, int language){
        Log.e("YJ", "---------------------------------------- > "+getLanguage());
        switch(language){
            case LANGUAGE_ENGLISH:  //영어
                return new SeoulMap(context, getMapKey(), "emap_eng_normal");
            case LANGUAGE_KOREAN:   //한국어
                return new SeoulMap(context, getMapKey(), "emap_kor_normal");
            case LANGUAGE_JAPANESE: //일본어
                return new SeoulMap(context, getMapKey(), "emap_jan_normal");
            case LANGUAGE_SIMPLIFIED_CHINESE:   //중국어(간체)
                return new SeoulMap(context, getMapKey(), "emap_chinag_normal");
            case LANGUAGE_TRADITIONAL_CHINESE:   //중국어(번체)
                return new SeoulMap(context, getMapKey(), "emap_chinab_normal");
            default:
                return new SeoulMap(context, getMapKey(), "emap_eng_normal");
        }
    }

    /**
     * Keeps the same language-to-name table as the getMap builders, so a refreshed map gets the
     * service it would have been built with.
     */
    private String getMapService(){
        switch(getLanguage()){
            case LANGUAGE_ENGLISH: return "emap_eng_normal";
            case LANGUAGE_KOREAN: return "emap_kor_normal";
            case LANGUAGE_JAPANESE: return "emap_jan_normal";
            case LANGUAGE_SIMPLIFIED_CHINESE: return "emap_chinag_normal";
            case LANGUAGE_TRADITIONAL_CHINESE: return "emap_chinab_normal";
            default: return "emap_eng_normal";
        }
    }

    /**
     * @return the mLanguage
     */
    public int getLanguage() {
        return mLanguage;
    }

    /**
     * @param language the mLanguage to set
     */
    public void setLanguage(int language) {
        this.mLanguage=language;
    }

    public String getBeaconUUID() {
        return mBeaconUUID;
    }

    public String getBaseStoreLocation() {
        return mBaseStoreLocation;
    }

    public String getPostScriptStoreLocation() {
        return mPostScriptStoreLocation;
    }

    /**
     * Sets up a base folder under the external storage root, a .nomedia marker inside it and a
     * PostScript subfolder; each is made only if missing, so repeated calls change nothing once
     * they exist.
     */
    public void initDirectory() {
        mBaseStoreLocation= Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalveTixStory/";
        mPostScriptStoreLocation=mBaseStoreLocation + "PostScript/";

        File baseFile=new File(mBaseStoreLocation);
        File gallerySkipFile=new File(mBaseStoreLocation + ".nomedia"); //갤러리에 노미디어 적용
        File postScriptFile=new File(mPostScriptStoreLocation);

        //기본 스토어 디렉토리 없다면 생성
        if(!baseFile.exists()){
            // mkdirs also creates any missing parent folders; its boolean result is not checked.
            baseFile.mkdirs();
        }

        //노미디어 파일이 없다면 생성
        if(!gallerySkipFile.exists()){
            try {
                // An IOException while creating the marker is swallowed and the method goes on to
                // the PostScript folder.
                gallerySkipFile.createNewFile();
            } catch (IOException e) {
            }
        }

        //엽서 파일 디렉토리 없다면 생성
        if(!postScriptFile.exists()){
            postScriptFile.mkdirs();
        }
    }

    /**
     * Walks the view tree depth-first, giving every TextView, subclasses such as Button included,
     * one of the two app fonts; nested ViewGroups are handled by recursion.
     */
    public void setTypeFace(ViewGroup viewGroup){
        for(int i=0 ; i<viewGroup.getChildCount() ; i++){
            View v=viewGroup.getChildAt(i);

            if(v instanceof TextView){
                TextView textView=(TextView)v;

                if(textView.getTypeface()!=null){
                    // Only a style of exactly BOLD maps to the bold font; bold-italic (style 3),
                    // italic and normal get the regular font, as does a TextView with no typeface.
                    if(textView.getTypeface().getStyle()==Typeface.BOLD){
                        textView.setTypeface(mTypefaceBold);
                    } else {
                        textView.setTypeface(mTypeface);
                    }
                } else {
                    textView.setTypeface(mTypeface);
                }
            } else if(v instanceof ViewGroup){
                setTypeFace((ViewGroup)v);
            }
        }
    }
    /**
     * Finds this process's name by matching its pid among the running app processes reported by
     * ActivityManager, and returns null when no entry matches.
     */
    public static String getProcessName(Context context){
        int pid=android.os.Process.myPid();
        ActivityManager activityManager=(ActivityManager)context.getSystemService(ACTIVITY_SERVICE);

        for(ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()){
            if(processInfo.pid==pid){
                Log.e("YJ", " - > "+processInfo.processName);
                return processInfo.processName;
            }
        }

        return null;
    }
    public String getNMapKey(){
        return mNMap_Key;
    }

    public String getMapKey(){
        return mMap_Key;
    }

    /**
     * Each initParams method only sets the URL on the helper made in the constructor; the helper
     * object itself is reused, not replaced.
     */
    public void initParams_Version(String url) {
        mParameterHelper_Version.setURL(url);
    }
    public Parameter_Helper getParameterHelper_Version(){
        return mParameterHelper_Version;
    }

    public void initParams_Beacon(String url) {
        mParameterHelper_Beacon.setURL(url);
    }
    public Parameter_Helper getParameterHelper_Beacon(){
        return mParameterHelper_Beacon;
    }

    public void initParams_Statistics(String url) {
        mParameterHelper_Statistics.setURL(url);
    }
    public Parameter_Helper getParameterHelper_Statistics(){
        return mParameterHelper_Statistics;
    }

    /**
     * @return the mItem_Story
     */
    public Item_Story getItem_Story() {
        return mItem_Story;
    }

    /**
     * @param item_Story the mItem_Story to set
     */
    public void setItem_Story(Item_Story item_Story) {
        this.mItem_Story=item_Story;
    }

    /**
     * Returns one code name per layer of the current story, in layer order; with no story the
     * array is empty rather than null.
     */
    public String[] getLayers_CodeName(){
        String[] layer_code_names=new String[mItem_Story!=null ? mItem_Story.getItems_Layer().size() : 0];

        if(mItem_Story!=null){
            for(int i=0 ; i<mItem_Story.getItems_Layer().size() ; i++){
                layer_code_names[i]=mItem_Story.getItems_Layer().get(i).getCodeName();
            }
        }

        return layer_code_names;
    }

    /**
     * Linear search returning the first layer whose code name matches, or null when there is no
     * story or no match.
     */
    public Item_Layer getItem_Layer(String code_name){
        if(mItem_Story!=null){
            for(Item_Layer item : mItem_Story.getItems_Layer()){
                if(item.getCodeName().equals(code_name)){
                    Log.e("YJ", "code name :"+code_name);
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * @return the mItems_Story
     */
    public ArrayList<Item_Spot> getItems_Story() {
        return mItems_Story;
    }

    /**
     * @param mapItems_Story the mapItems_Story to set
     */
    public void setItems_Story(HashMap<String, Item_Spot> mapItems_Story) {
        // The list is cleared first, so passing null leaves it empty.
        mItems_Story.clear();

        if(mapItems_Story!=null){
            // Order follows HashMap key iteration, not insertion order; null values and spots
            // without a code name are skipped.
            for(String key : mapItems_Story.keySet()){
                if(mapItems_Story.get(key)!=null) {
                    if(mapItems_Story.get(key).getCodeName()!=null){
                        mItems_Story.add(mapItems_Story.get(key));
                    }
                }
            }
        }
    }

    /**
     * @return the spot stored in mMaps_Story for the key
     */
    public Item_Spot getMaps_Story(String key) {
        // Reads from the map, which can hold spots added through put_Story that are not yet in
        // mItems_Story.
        Log.e("YJ", "code name : "+key);
        return mMaps_Story.get(key);
    }

    /**
     * @param item_Story the mMaps_Story to set
     */
    public void setMaps_Story(Item_Story item_Story) {
        // Rebuilds the map from every spot of every layer; spots without a code name are left out,
        // and for a repeated code name the last spot visited wins. Passing null leaves both the
        // map and the list empty.
        mMaps_Story.clear();

        if(item_Story!=null){
            for(Item_Layer item_layer : item_Story.getItems_Layer()) {
                for(Item_Spot item_spot : item_layer.getItems_Spot()){
                    if(item_spot.getCodeName()!=null){
                        mMaps_Story.put(item_spot.getCodeName(), item_spot);
                    }
                }
            }
        }

        setItems_Story(mMaps_Story); //스토리 리스트 갱신
    }

    /**
     * @param spot the spot to put into mMaps_Story
     */
    public void put_Story(Item_Spot spot) {
        if(spot!=null){ //NULL 값 처리
            if(spot.getCodeName()!=null){
                // Adds or replaces one spot in the map only; the list from getItems_Story is not
                // touched until setMaps_Story or setItems_Story runs.
                mMaps_Story.put(spot.getCodeName(), spot);
            }
        }
    }

    public Item_Spot get_Story(String key) {
        return mMaps_Story.get(key);
    }

    public void initItems_Arrive( ) {
        mItems_Arrive.clear();
    }

    public ArrayList<Item_Spot> getItems_Arrive() {
        return mItems_Arrive;
    }

    /**
     * @param items_Arrive the items_Arrive to set
     */
    public ArrayList<Item_Spot> setItems_Arrive(ArrayList<Item_Spot> items_Arrive) {
        // Merges the current arrivals with the new ones and removes repeats by code name: each
        // code name keeps the position where it first appeared but takes the newest spot. For
        // example, current [A1, B1] plus new [B2, C] gives [A1, B2, C].
        ArrayList<Item_Spot> tmp_items=new ArrayList<Item_Spot>();
        tmp_items.addAll(mItems_Arrive);
        tmp_items.addAll(items_Arrive);

        // Putting a key again in a LinkedHashMap keeps its first position, which gives the rule
        // above; a null code name is a valid key, so spots without one collapse into a single
        // entry.
        LinkedHashMap<String, Item_Spot> mapArrive=new LinkedHashMap<String, Item_Spot>();
        for(Item_Spot spot : tmp_items){
            mapArrive.put(spot.getCodeName(), spot);
        }

        Iterator<String> keys=mapArrive.keySet().iterator();
        // Cleared only after the map holds every spot, and the same list object is refilled and
        // returned, so callers holding a reference to it see the merged result.
        mItems_Arrive.clear();

        while(keys.hasNext()){
            mItems_Arrive.add(mapArrive.get(keys.next()));
        }

        return mItems_Arrive;
    }

    /**
     * @param url the mParameterHelper_Culture URL to set
     */
    public void initItems_Culture(String url) {
        // Resets the culture story and the historical list before a new fetch, then points the
        // shared culture helper at the new URL.
        mItem_Culture=null;
        mItems_Historical.clear();

        mParameterHelper_Culture.setURL(url);
    }

    /**
     * @return the mItem_Culture
     */
    public Item_Story getItem_Culture() {
        return mItem_Culture;
    }

    /**
     * @param item_Culture the mItem_Culture to set
     */
    public void setItem_Culture(Item_Story item_Culture) {
        this.mItem_Culture=item_Culture;
    }

    /**
     * @return the mItems_Historical
     */
    public ArrayList<Item_Spot> getItems_Historical() {
        return mItems_Historical;
    }

    /**
     * @param mItems_Historical the mItems_Historical to set
     */
    public void setItems_Historical(ArrayList<Item_Spot> mItems_Historical) {
        // Replaces the list reference, so the caller's list becomes the one that
        // addItems_Historical appends to and initItems_Culture clears.
        this.mItems_Historical = mItems_Historical;
    }

    /**
     * Appends in the given order with no check for repeats.
     */
    public void addItems_Historical(ArrayList<Item_Spot> items_merge) {
        for(Item_Spot item : items_merge) {
            mItems_Historical.add(item);
        }
    }

    /**
     * @return the mItems_Photo
     */
    public ArrayList<Item_Spot> getItems_Photo() {
        return mItems_Photo;
    }

    /**
     * @param mItems_Photo the mItems_Photo to set
     */
    public void setItems_Photo(ArrayList<Item_Spot> mItems_Photo) {
        this.mItems_Photo = mItems_Photo;
    }

    /**
     * @return the mItems_Hotplace
     */
    public ArrayList<Item_Spot> getItems_Hotplace() {
        return mItems_Hotplace;
    }

    /**
     * @param mItems_Hotplace the mItems_Hotplace to set
     */
    public void setItems_Hotplace(ArrayList<Item_Spot> mItems_Hotplace) {
        this.mItems_Hotplace = mItems_Hotplace;
    }

    /**
     * @return the mParameterHelper_Culture
     */
    public Parameter_Helper getParameterHelper_Culture() {
        return mParameterHelper_Culture;
    }

    public void initItems_Wifi() {
        mItems_Wifi.clear();
    }

    /**
     * @return the mItems_Wifi
     */
    public ArrayList<Item_Wifi> getItems_Wifi() {
        return mItems_Wifi;
    }

    public Item_Wifi getItem_Wifi(int index) {
        if(mItems_Wifi==null) return null;
        // Integer.MIN_VALUE is treated as no index and gives null at once; otherwise the first
        // item with a matching index is returned, or null if none matches.
        if(index==Integer.MIN_VALUE) return null;

        for(Item_Wifi item:mItems_Wifi) {
            if(item.getIndex()==index) return item;
        }

        return null;
    }

    /**
     * @param mItems_Wifi
     *            the mItems_Wifi to set
     */
    public void setItem_Wifi(ArrayList<Item_Wifi> mItems_Wifi) {
        // Replaces the list reference, so later addItems_Wifi and initItems_Wifi calls act on the
        // list passed in here.
        this.mItems_Wifi=mItems_Wifi;
    }

    public void addItems_Wifi(ArrayList<Item_Wifi> items_merge) {
        for(Item_Wifi item : items_merge) {
            mItems_Wifi.add(item);
        }
    }

    public void initItems_NearBy() {
        mItems_NearBy.clear();
    }

    public ArrayList<Item_NearBy> getItems_NearBy() {
        return mItems_NearBy;
    }

    public Item_NearBy getItem_NearBy(String contentID) {
        // Returns the first item whose content ID equals the given one; a null list or null ID
        // gives null.
        if(mItems_NearBy==null) return null;
        if(contentID==null) return null;

        for(Item_NearBy item:mItems_NearBy) {
            if(item.getContentID().equals(contentID)) return item;
        }

        return null;
    }

    /**
     * @param items the mItems_NearBy to set
     */
    public void setItem_NearBy(ArrayList<Item_NearBy> items) {
        this.mItems_NearBy=items;
    }

    public void addItems_NearBy(ArrayList<Item_NearBy> items_merge) {
        for(Item_NearBy item : items_merge) {
            mItems_NearBy.add(item);
        }
    }

    /**
     * Resets all three nearby helpers in a fixed order: info, detail, then detail-more.
     */
    public void initNearByParams(Context context){
        initNearByInfoParams(context);
        initNearByDetailParams(context);
        initNearByDetailMoreParams(context);
    }

    public void initNearByInfoParams(Context context){
        // The helper is built once with false and later calls clear it instead of replacing it, so
        // references already handed out stay valid; the URL is then read from string resources.
        if(mHelper_NearBy_Info==null) {
            mHelper_NearBy_Info=new Parameter_Helper(false);
        } else {
            mHelper_NearBy_Info.clear();
        }

        mHelper_NearBy_Info.setURL(context.getResources().getString(R.string.url_nearby));
    }

    public void initNearByDetailParams(Context context){
        if(mHelper_NearBy_Detail==null) {
            mHelper_NearBy_Detail=new Parameter_Helper(false);
        } else {
            mHelper_NearBy_Detail.clear();
        }

        mHelper_NearBy_Detail.setURL(context.getResources().getString(R.string.url_nearby_detail));
    }

    public void initNearByDetailMoreParams(Context context){
        if(mHelper_NearBy_Detail_More==null) {
            mHelper_NearBy_Detail_More=new Parameter_Helper(false);
        } else {
            mHelper_NearBy_Detail_More.clear();
        }

        mHelper_NearBy_Detail_More.setURL(context.getResources().getString(R.string.url_nearby_detail_more));
    }

    /**
     * Both clear methods also empty mItems_Detail_Images, so clearing either data set drops the
     * shared image list.
     */
    public void clear_Default_Data(){
        mItems_MapDefault.clear();
        mItems_Detail_Images.clear();
    }

    public void clear_Extra_Data(){
        mItems_MapExtra.clear();
        mItems_Detail_Images.clear();
    }

    /**
     * Only the first call initialises the shared ImageLoader singleton; later calls, one per screen,
     * keep that configuration, so loads still running for other screens go on.
     */
    public ImageLoader getImageLoader(ImageLoaderConfiguration imageLoaderConfiguration){
        // mImageLoader is reassigned to the library singleton on each call, so every caller gets
        // the same instance.
        mImageLoader=ImageLoader.getInstance();
        mImageLoader.init(imageLoaderConfiguration);
        return mImageLoader;
    }

    /**
     * The overload is chosen by the argument's static type: an Activity reference reaches the
     * screen-size version, a plain Context the fixed 720 by 1280 one. Both pass 0 for the three
     * placeholder images.
     */
    public ImageLoaderConfiguration getImageLoaderConfiguration(Activity context){
        return getImageLoaderConfiguration(context, 0, 0, 0);
    }

    public ImageLoaderConfiguration getImageLoaderConfiguration(Context context){
        return getImageLoaderConfiguration(context, 0, 0, 0);
    }

    public ImageLoaderConfiguration getImageLoaderConfiguration(Activity context, int imageOnLoading, int imageForEmptyUri, int imageOnFail){
        DisplayMetrics metrics=new DisplayMetrics();
        // The disk cache bound follows the screen size; for example a 1080 by 1920 display sets
        // 1080 as the width limit and 1920 as the height limit for images saved to disk.
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width=metrics.widthPixels;
        int height=metrics.heightPixels;

        // The field is overwritten on each call, and writeDebugLogs turns on the library's debug
        // logging.
        mImageLoaderConfiguration=new ImageLoaderConfiguration.Builder(context)
                .writeDebugLogs()
                .defaultDisplayImageOptions(getDisplayImageOptions(imageOnLoading, imageForEmptyUri, imageOnFail))
                .diskCacheExtraOptions(width, height, null)
                .build();

        return mImageLoaderConfiguration;
    }

    public ImageLoaderConfiguration getImageLoaderConfiguration(Context context, int imageOnLoading, int imageForEmptyUri, int imageOnFail){
        // With no window to measure, the disk cache bound is fixed at 720 by 1280.
        mImageLoaderConfiguration=new ImageLoaderConfiguration.Builder(context)
                .writeDebugLogs()
                .defaultDisplayImageOptions(getDisplayImageOptions(imageOnLoading, imageForEmptyUri, imageOnFail))
                .diskCacheExtraOptions(720, 1280, null)
                .build();

        return mImageLoaderConfiguration;
    }

    private DisplayImageOptions getDisplayImageOptions(int imageOnLoading, int imageForEmptyUri, int imageOnFail){
        BitmapFactory.Options options=new BitmapFactory.Options();

        // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory but
        // dropping alpha; images are cached in memory and on disk, and EXIF orientation is
        // applied.
        mDisplayImageOptions=new DisplayImageOptions.Builder()
                .showImageOnLoading(imageOnLoading)
                .showImageForEmptyUri(imageForEmptyUri)
                .showImageOnFail(imageOnFail)
                .decodingOptions(options)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return mDisplayImageOptions;
    }

    //카카오SDK 세션 관련
    private class KakaoSDKAdapter extends KakaoAdapter {

        @Override
        public ISessionConfig getSessionConfig() {
            return new ISessionConfig() {

                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[]{AuthType.KAKAO_LOGIN_ALL};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Activity getTopActivity() {
                    // The SDK gets its top activity from mCurrentActivity, so it is only current
                    // if screens call setCurrentActivity.
                    return getCurrentActivity();
                }

                @Override
                public Context getApplicationContext() {
                    // Hands the Application itself to the SDK as its context.
                    return Application_TalveTix.this;
                }
            };
        }
    }

    public boolean isNotifyActivity() {
        return isNotifyActivity;
    }
    /**
     * Plain flags that start false; this class only stores and returns them.
     */
    private boolean isNotifyActivity=false;
    public void setNotifyActivity(boolean notifyActivity) {
        isNotifyActivity=notifyActivity;
    }

    public boolean isStoryActivity() {
        return isStoryActivity;
    }
    private boolean isStoryActivity=false;
    public void setStoryActivity(boolean storyActivity) {
        isStoryActivity=storyActivity;
    }
}
