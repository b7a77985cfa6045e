/*
 * A Parcelable holder for one nearby place: content id, type, title, address, map coordinates and
 * image URL, all kept as Strings. It can be built directly, or rebuilt through CREATOR, which
 * calls the Parcel constructor and then readFromParcel. writeToParcel and readFromParcel must use
 * the same field order, or values land in the wrong fields.
 */
package com.talvetix.story.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Item_NearBy implements Parcelable {

	private String mContentID;
	private String mType;
	private String mTitle;
	private String mAddress;
	/**
	 * Coordinates are stored as text and are not parsed or checked here.
	 */
	private String mMapY;
	private String mMapX;
	private String mImageURL;
	
	public Item_NearBy(String contentID, String type, String title, String address, String mapY, String mapX, String imageURL){
		mContentID = contentID;
		mType = type;
		mTitle = title;
		mAddress = address;
		mMapY = mapY;
		mMapX = mapX;
		mImageURL = imageURL;
	}
	
	public Item_NearBy(Parcel src){
		readFromParcel( src );
	}
	
	public String getContentID() {
		return mContentID;
	}
	public void setContentID(String contentID) {
		this.mContentID = contentID;
	}
	public String getType() {
		return mType;
	}
	public void setType(String type) {
		this.mType = type;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getAddress() {
		return mAddress;
	}
	public void setAddress(String address) {
		this.mAddress = address;
	}
	public String getMapY() {
		return mMapY;
	}
	public void setMapY(String mapY) {
		this.mMapY = mapY;
	}
	public String getMapX() {
		return mMapX;
	}
	public void setMapX(String mapX) {
		this.mMapX = mapX;
	}
	public String getImageURL() {
		return mImageURL;
	}
	/**
	 * Despite its name, this replaces the image URL that getImageURL returns.
	 */
	public void setImageName(String imageURL) {
		this.mImageURL = imageURL;
	}
	/**
	 * A raw Creator. createFromParcel hands the Parcel to the constructor, which reads the fields
	 * in write order.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {
		
		@Override
		public Item_NearBy[] newArray(int size) {
			return new Item_NearBy[size];
		}

		@Override
		public Item_NearBy createFromParcel(Parcel source) {
			return new Item_NearBy(source);
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mContentID);
		dest.writeString(mType);
		dest.writeString(mTitle);
		dest.writeString(mAddress);
		// Y is written before X, the same order readFromParcel reads them back in.
		dest.writeString(mMapY);
		dest.writeString(mMapX);
		dest.writeString(mImageURL);
	}
	
	private void readFromParcel(Parcel dest){
		mContentID = dest.readString();
		mType = dest.readString();
		mTitle = dest.readString();
		mAddress = dest.readString();
		mMapY = dest.readString();
		mMapX = dest.readString();
		mImageURL = dest.readString();
	}
}
