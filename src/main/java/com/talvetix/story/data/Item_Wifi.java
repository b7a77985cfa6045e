package com.talvetix.story.data;

/**
 * A free Wi-Fi spot from the Seoul open data (one XML row): category, place name, installation
 * type and position. The row's district is handed in but not kept, as no screen shows it.
 */
public class Item_Wifi {

	private int mIndex;
	private String mCategory;
	private String mTitle;
	private String mDivision;
	private double mLatitude;
	private double mLongitude;

	public Item_Wifi(int index, String guName, String category, String placeName, String instlDiv, double instlY, double instlX) {
		mIndex = index;
		mCategory = category;
		mTitle = placeName;
		mDivision = instlDiv;
		mLatitude = instlY;
		mLongitude = instlX;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getCategory() {
		return mCategory;
	}

	public String getDisivison() {
		return mDivision;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
