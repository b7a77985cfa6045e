/*
 * Holds one stamp entry (its position, a header position and count, header and title texts, a code
 * name, a thumbnail, a date text and whether it is the last entry) and makes it Parcelable so it
 * can be passed between Android components. Values are set at construction or read back from a
 * parcel. Afterwards the only way to change them is through the public header and title arrays.
 */
package com.talvetix.story.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Item_Stamp implements Parcelable {

	private int mIndex;
	private int mHeaderIndex;
	private int mHeaderCount;
	public String[] mHeader;
	public String[] mTitle;
	private String mCodeName;
	private String mThumbnail;
	private String mDate;
	private boolean isLast;


	public Item_Stamp(
			int index,
			int headerIndex,
			int headerCount,
			String[] header,
			String[] title,
			String codeName,
			String thumbnail,
			String date,
			boolean isLast) {
		
		mIndex = index;
		mHeaderIndex = headerIndex;
		mHeaderCount = headerCount;
		mHeader = header;
		mTitle = title;
		mCodeName = codeName;
		mThumbnail = thumbnail;
		mDate = date;
		this.isLast = isLast;
	}

	public int getIndex() {
		return this.mIndex;
	}

	public int getHeaderIndex() {
		return this.mHeaderIndex;
	}

	public int getHeaderCount() {
		return this.mHeaderCount;
	}
	
	/**
	 * Returns a copy like getTitle, though mHeader is also public and can be read or replaced
	 * directly.
	 */
	public String[] getHeader() {
		if (this.mHeader == null) return null;
		String[] header = new String[this.mHeader.length];
		System.arraycopy(this.mHeader, 0, header, 0, this.mHeader.length);
		return header;
	}
	
	public String[] getTitle() {
		if (this.mTitle == null) return null;
		String[] title = new String[this.mTitle.length];
		System.arraycopy(this.mTitle, 0, title, 0, this.mTitle.length);
		return title;
	}
	
	public String getCodeName() {
		return this.mCodeName;
	}
	
	public String getThumbnail() {
		return this.mThumbnail;
	}
	
	public String getDate() {
		return this.mDate;
	}

	public boolean isLast() {
		return this.isLast;
	}
	
	public Item_Stamp(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		// Each write here is matched, in the same order, by a read in readFromParcel; a change to
		// one method needs the same change in the other.
		dest.writeInt(mIndex);
		dest.writeInt(mHeaderIndex);
		dest.writeInt(mHeaderCount);
		dest.writeStringArray(mHeader);
		dest.writeStringArray(mTitle);
		dest.writeString(mCodeName);
		dest.writeString(mThumbnail);
		dest.writeString(mDate);
		// Stored inverted: 0 means last
		dest.writeInt(isLast ? 0 : 1);
    }

    private void readFromParcel(Parcel in) {
    	mIndex = in.readInt();
		mHeaderIndex =in.readInt();
		mHeaderCount = in.readInt();
    	mHeader = in.createStringArray();
    	mTitle = in.createStringArray();
    	mCodeName = in.readString();
    	mThumbnail = in.readString();
    	mDate = in.readString();
		// Decodes the inverted flag: 0 gives true, any other value false.
		isLast = in.readInt() == 0 ? true : false ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild stamps from a parcel and to size stamp arrays.
     */
    public static final Creator CREATOR = new Creator() {
        public Item_Stamp createFromParcel(Parcel in) {
            return new Item_Stamp(in);
        }

        public Item_Stamp[] newArray(int size) {
            return new Item_Stamp[size];
        }
    };
}
