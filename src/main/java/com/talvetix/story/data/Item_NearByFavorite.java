/*
 * An immutable holder for a saved nearby place. It has the same String fields as Item_NearBy plus
 * an int index, and it only has getters. It does not implement Parcelable, so it cannot be passed
 * in a Bundle the way Item_NearBy can.
 */
package com.talvetix.story.data;

public class Item_NearByFavorite {
	private int mIndex;
	private String mContentID;
	private String mType;
	private String mTitle;
	private String mAddress;
	private String mMapY;
	private String mMapX;
	private String mImageURL;
	
	public Item_NearByFavorite(int index, String contentID, String type, String title, String address, String mapY, String mapX, String imageURL){
		mIndex = index;
		mContentID = contentID;
		mType = type;
		mTitle = title;
		mAddress = address;
		mMapY = mapY;
		mMapX = mapX;
		mImageURL = imageURL;
	}
	
	public int getIndex() {
		return mIndex;
	}

	public String getContentID() {
		return mContentID;
	}

	public String getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getMapY() {
		return mMapY;
	}

	public String getMapX() {
		return mMapX;
	}

	public String getImageURL() {
		return mImageURL;
	}
}
