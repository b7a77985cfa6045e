package com.talvetix.story.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable post record: index, title, code name, comment, image, a latitude/longitude pair and
 * a date string. writeToParcel and readFromParcel walk the fields in the same order. CREATOR
 * rebuilds an instance through the Parcel constructor, so any added field must be handled in both
 * methods at the same position.
 */
public class Item_PostScript implements Parcelable{

	private int mIndex;
	private String mTitle;
	private String mCodeName;
	private String mComment;
	private String mImage;
	/**
	 * Stored as boxed Double. writeToParcel unboxes them, so both must be non-null when the object
	 * is parceled.
	 */
	private Double mMapLat;
	private Double mMapLon;
	private String mDate;
	
	public Item_PostScript(int index, String title, String codeName, String comment, String image, Double mapLat, Double mapLon, String date){
		mIndex = index;
		mTitle = title;
		mCodeName = codeName;
		mComment = comment;
		mImage = image;
		mMapLat = mapLat;
		mMapLon = mapLon;
		mDate = date;
	}
	
	public Item_PostScript(Parcel src){
		readFromParcel( src );
	}
	
	public int getIndex() {
		return mIndex;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public String getCodeName() {
		return mCodeName;
	}
	
	public String getComment(){
		return mComment;
	}
	
	public String getImage() {
		return mImage;
	}
	
	public Double getMapLat() {
		return mMapLat;
	}
	
	public Double getMapLon() {
		return mMapLon;
	}
	
	public String getDate(){
		return mDate;
	}
	
	public static final Parcelable.Creator CREATOR = new Creator() {
		
		@Override
		public Item_PostScript[] newArray(int size) {
			return new Item_PostScript[size];
		}

		@Override
		public Item_PostScript createFromParcel(Parcel source) {
			return new Item_PostScript(source);
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mIndex);
		dest.writeString(mTitle);
		dest.writeString(mCodeName);
		dest.writeString(mComment);
		dest.writeString(mImage);
		// writeDouble takes a primitive, so this unboxes mMapLat and mMapLon. A null here throws
		// NullPointerException.
		dest.writeDouble(mMapLat);
		dest.writeDouble(mMapLon);
		dest.writeString(mDate);
	}
	
	private void readFromParcel(Parcel dest){
		mIndex = dest.readInt();
		mTitle = dest.readString();
		mCodeName = dest.readString();
		mComment = dest.readString();
		mImage = dest.readString();
		// readDouble returns a primitive that is autoboxed, so after unparceling both coordinates
		// are always non-null.
		mMapLat= dest.readDouble();
		mMapLon = dest.readDouble();
		mDate = dest.readString();
	}
}
