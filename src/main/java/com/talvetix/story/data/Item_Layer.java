package com.talvetix.story.data;

import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;

import com.talvetix.utils.widget.scrollableview.RectD;

import java.util.ArrayList;

/**
 * One map layer of a story. It pairs a GPS bounding box with a map-pixel box so locations can be
 * converted into positions on this layer's map.
 */
public class Item_Layer {
	private int mIndex = Integer.MIN_VALUE;
	private String[] mTitle = null;
	private String mCodeName = null;
	private int mDistance = 0;
	private int mTime = 0;
	private String[] mContentFile = null;
	private double mContentVersion = Double.MIN_VALUE;
	private String mIndicator = null;
	private String[] mMapImage = null;
	private String mRouteImage = null;
	private int mRouteMapX = 0;
	private int mRouteMapY = 0;
	private ArrayList<Item_Spot> mItems_Spot = null;
	private RectD mInputGpsBound = null;
	private RectF mInputMapBound = null;
	private String[] mContentAudioFileUrls;			//음성파일 mp3 경로
	private String[] introduceText;					//레이어 안내 텍스트 
	
	public String[] getmContentAudioFileUrls() {
		return mContentAudioFileUrls;
	}

	public void setmContentAudioFileUrls(String[] mContentAudioFileUrls) {
		this.mContentAudioFileUrls = mContentAudioFileUrls;
	}

	
	
	public String[] getIntroduceText() {
		return introduceText;
	}

	public void setIntroduceText(String[] introduceText) {
		this.introduceText = introduceText;
	}

	public Item_Layer(int index, String[] title, String codeName, int distance, int time, String[] contentFile, double contentVersion, String indicator, String[] mapImage, String routeImage, int routeMapX, int routeMapY, ArrayList<Item_Spot> items_Spot, RectD inputGpsBound, RectF inputMapBound, String[] _mContentAudioFileUrls, String[] introduceText) {
		mIndex = index;
		mTitle = title;
		mCodeName = codeName;
		mDistance = distance;
		mTime = time;
		mContentFile = contentFile;
		mContentVersion = contentVersion;
		mIndicator = indicator;
		mMapImage = mapImage;
		mRouteImage = routeImage;
		mRouteMapX = routeMapX;
		mRouteMapY = routeMapY;
		mItems_Spot = items_Spot;
		mInputGpsBound = inputGpsBound;
		mInputMapBound = inputMapBound;
		mContentAudioFileUrls = _mContentAudioFileUrls;
		this.introduceText = introduceText;
	}
	
	public int getIndex(){
		return mIndex;
	}
	
	/**
	 * Title, content file and map image getters return a copy of the array, so callers cannot
	 * change the layer's own array. Null stays null. The audio URL and intro text arrays and the
	 * spot list are returned as the same objects.
	 */
	public String[] getTitle(){
		if(mTitle == null) return null;
		else{
			String temp [] = new String[mTitle.length];
			System.arraycopy(mTitle, 0, temp, 0, mTitle.length);
			return temp;
		}
	}
	
	public String getCodeName(){
		return mCodeName;
	}
	
	public int getDistance(){
		return mDistance;
	}
	
	public int getTime(){
		return mTime;
	}
	
	public String[] getContentFile(){
		if(mContentFile == null) return null;
		else{
			String temp [] = new String[mContentFile.length];
			System.arraycopy(mContentFile, 0, temp, 0, mContentFile.length);
			return temp;
		}
	}
	
	public double getContentVersion(){
		return mContentVersion;
	}
	
	public String getIndicator(){
		return mIndicator;
	}
	
	public String[] getMapImage(){
		if(mMapImage == null) return null;
		else{
			String temp [] = new String[mMapImage.length];
			System.arraycopy(mMapImage, 0, temp, 0, mMapImage.length);
			return temp;
		}
	}
	
	public String getRouteImage(){
		return mRouteImage;
	}
	
	public int getRouteMapX(){
		return mRouteMapX;
	}
	
	public int getRouteMapY(){
		return mRouteMapY;
	}
	
	public ArrayList<Item_Spot> getItems_Spot(){
		return mItems_Spot;
	}
	
	public RectD getInputGpsBound(){
		return mInputGpsBound;
	}
	
	public RectF getInputMapBound(){
		return mInputMapBound;
	}
	
	/**
	 * Both bounds must be set. Each axis is mapped linearly from the GPS box to the map box. For
	 * example, with a map width of 1000, a GPS width of 0.01 and a longitude 0.005 past the left
	 * edge, x = left + 500. Y is measured down from the top as latitude minus top over bottom minus
	 * top, both negative because top is the northern edge. A zero-size GPS box gives an infinite or
	 * NaN result, not an exception.
	 */
	public PointF computePositionBasedArea(Location currentPlot){	//입력된 좌표를 해당 레이어 기준 좌표로 변환
		double lat = currentPlot.getLatitude();
		double lon = currentPlot.getLongitude();
		float positionX = (float)(mInputMapBound.width() * (lon - mInputGpsBound.left) / mInputGpsBound.width());
		float positionY = (float)(mInputMapBound.height() * (lat - mInputGpsBound.top) / mInputGpsBound.height());
		return new PointF(mInputMapBound.left + positionX, mInputMapBound.top + positionY);
	}
	
	/**
	 * Returns {x, y} in map coordinates. X uses the same mapping as above, and Y is computed from
	 * lat - top.
	 */
	public float [] computePositionBasedArea(double lat, double lon){	//입력된 좌표를 해당 레이어 기준 좌표로 변환
		float positionX = (float)(mInputMapBound.width() * (lon - mInputGpsBound.left) / mInputGpsBound.width());
		float positionY = (float)(mInputMapBound.height() * (lat - mInputGpsBound.top) / mInputGpsBound.height());
		float [] result = new float []{mInputMapBound.left + positionX, mInputMapBound.top + positionY};
		return result;
	}
}
