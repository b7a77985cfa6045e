/*
 * Describes one target point: an index, a name, coordinates and a range. It also carries two
 * fields that the location service updates on each fix, the last measured distance and whether the
 * point was already announced. Implementing Parcelable lets lists of pairs cross Binder calls.
 */
package com.talvetix.location.service;

import android.os.Parcel;
import android.os.Parcelable;

public class GpsPair implements Parcelable{

	int Index;
	String mStampName;
	double mLatitude;
	double mLongitude;
	int mRange;

	public boolean inRange;

	public float distance;


	/**
	 * Copies every field; the name string reference is shared.
	 */
	public GpsPair(GpsPair dst) {
		this.Index = dst.Index;
		this.mStampName = dst.mStampName;
		this.mLatitude = dst.mLatitude;
		this.mLongitude = dst.mLongitude;
		this.mRange = dst.mRange;
		this.inRange = dst.inRange;
		this.distance = dst.distance;
	}

	public GpsPair(int index, String stampName, double latitude, double longitude, int range) {
		this.Index = index;
		this.mStampName = stampName;
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.mRange = range;
		this.inRange = false;
		this.distance = 0;
	}

	public int getIndex() {
		return Index;
	}

	public String getStampName() {
		return mStampName;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getRange() {
		return mRange;
	}

	public boolean isInRange() {
		return inRange;
	}

	public float getDistance() {
		return distance;
	}

	//Parcel Functions 
	private GpsPair(Parcel src) {
		// Reads fields in exactly the order writeToParcel writes them; changing one side without
		// the other garbles every later field.
		this.Index = src.readInt();
		this.mStampName = src.readString();
		this.mLatitude = src.readDouble();
		this.mLongitude = src.readDouble();
		this.mRange = src.readInt();
		// Only a byte of 1 reads back as true, matching the 1 or 0 written below.
		this.inRange = (src.readByte() == 1) ? true : false;
		this.distance = src.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Index);
		dest.writeString(mStampName);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeInt(mRange);
		dest.writeByte((byte) (inRange ? 1 : 0));
		dest.writeFloat(distance);
	}

	/**
	 * createTypedArrayList in both Stub classes uses this to rebuild pairs from a parcel.
	 */
	public static final Parcelable.Creator<GpsPair> CREATOR = new Parcelable.Creator<GpsPair>() {
		public GpsPair createFromParcel(Parcel in) {
			return new GpsPair(in);
		}

		public GpsPair[] newArray(int size) {
			return new GpsPair[size];
		}
	};

}
