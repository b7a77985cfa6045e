/*
 * Holds one process-wide set of values reached through getInstance: a latitude and longitude that
 * start at fixed default coordinates, an index, a stamp name, and GpsPair and BLE ContentValues
 * lists that each have a current and a temp slot. A caller sets a new current list, checks it
 * against the temp one with an equality method, and can then make the current list the new temp
 * with a MultiToTemp method. Lists are stored and returned by reference, so later changes to a
 * list that was set or returned show up here.
 */
package com.talvetix.location.service;

import android.content.ContentValues;

import java.util.ArrayList;

public class GpsMessageValue {

	public static final int PROXIMITY_ALERT_NONE = 995, PROXIMITY_ALERT_IN = 1000, 
			PROXIMITY_ALERT_IN_MULTI = 1005, GPS_LOCATION_UPDATE = 1010;

	//gps data value
	double latitude = 37.555588;
	double longitude = 126.992135;

	int index;
	String stampName;
	ArrayList<GpsPair> multi;
	ArrayList<GpsPair> tempMulti;

	//ble data value
	ArrayList<ContentValues> bleContentValuesMulti;
	ArrayList<ContentValues> tempBleContentValuesMulti;
	/**
	 * Key whose string value the BLE equality checks compare in each ContentValues entry; null
	 * selects the default key from getKeyBleMac.
	 */
	private String keyBleMac = null;
	
	// 유일한 클래스 인스턴스
	private static GpsMessageValue INSTANCE;
	
	private GpsMessageValue() {

	}
	
	private GpsMessageValue(double lat, double longtude) {
		this.latitude = lat;
		this.longitude = longtude;
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller shares these fields.
	 */
	public static GpsMessageValue getInstance() {
		
		if(INSTANCE == null)
			INSTANCE = new GpsMessageValue();
		return INSTANCE;
	}
	
	public void setLocationData(double lat, double longtude) {
		
		this.latitude = lat;
		this.longitude = longtude;
	}
	
	public double getLatitude() {
		
		return this.latitude;
	}
	
	public double getLongitude(){
		return this.longitude;
	}
	
	//private populate value
	private void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	private void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
	
	public void setStampName(String name) {
		this.stampName = name;
	}
	
	public String getStampName() {
		return stampName;
	}
	
	public void setListGpsPair(ArrayList<GpsPair> temp) {
		
		this.multi = temp;
	}
	
	public ArrayList<GpsPair> getListGpsPair() {
		
		return this.multi;
	}
	
	public void setListTempGpsPair(ArrayList<GpsPair> temp) {
		
		this.tempMulti = temp;
	}
	
	public ArrayList<GpsPair> getListTempGpsPair() {
		
		return this.tempMulti;
	}
	
	/**
	 * Lists count as equal when their sizes match and each index holds the same mStampName; other
	 * fields are ignored. Both lists must be set and each temp name non-null, because size() or
	 * equals on null throws. Example: temp names [A, B] against [A, B] gives true, and against [B,
	 * A] gives false at index 0.
	 */
	public boolean arrayEquals() {
		
		int i;
		int tempLargeSize = tempMulti.size();
		int nLargeSize = multi.size();
		if(tempLargeSize != nLargeSize)
			return false;		//다른 array
		  		
		for(i=0; i<tempLargeSize; i++) {
			if(!(tempMulti.get(i).mStampName).equals(multi.get(i).mStampName)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Runs the same check on two given lists, calling equals on the first list's names.
	 */
	public boolean arrayEquals(ArrayList<GpsPair> arrayList, ArrayList<GpsPair> tempArrayList) {
		
		int i;
		int tempLargeSize = arrayList.size();
		int nLargeSize = tempArrayList.size();
		if(tempLargeSize != nLargeSize)
			return false;		//다른 array
		  		
		for(i=0; i<tempLargeSize; i++) {
			if(!(arrayList.get(i).mStampName).equals(tempArrayList.get(i).mStampName)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Assigns the same list object, not a copy, so arrayEquals() returns true until setListGpsPair
	 * stores a different list.
	 */
	public void arrayMultiToTemp() {
		
		this.tempMulti = this.multi;
	}
	
	public void setKeyBleMac(String key) {
		//ble key
		keyBleMac = key;
	}
	/**
	 * Uses the fixed default key string while no key has been set.
	 */
	private String getKeyBleMac() {
		
		if(keyBleMac == null)
			return "MAC_ADDRESS";
		else
			return keyBleMac;
	}

	public void setBleContentValuesMulti(ArrayList<ContentValues> add) {
		
		this.bleContentValuesMulti = add;
	}
	
	public ArrayList<ContentValues> getsetBleContentValuesMulti() {
		
		return this.bleContentValuesMulti;
	}
	
	public void setBleTempContentValuesMulti(ArrayList<ContentValues> temp) {
		
		this.tempBleContentValuesMulti = temp;
	}
	
	public ArrayList<ContentValues> getBleTempContentValuesMulti() {
		
		return this.tempBleContentValuesMulti;
	}
	
	/**
	 * Compares sizes, then the string each entry holds under the BLE key, index by index.
	 * getAsString returns null for an entry without that key, so every temp entry must hold it or
	 * equals throws.
	 */
	public boolean arrayBleEquals() {
		
		int i;
		int tempLargeSize = tempBleContentValuesMulti.size();
		int nLargeSize = bleContentValuesMulti.size();
		if(tempLargeSize != nLargeSize)
			return false;		//다른 array
		  		
		for(i=0; i<tempLargeSize; i++) {
			
			if(!(tempBleContentValuesMulti.get(i).getAsString(getKeyBleMac()).equals
					(bleContentValuesMulti.get(i).getAsString(getKeyBleMac())))) {
				return false;
			}
		}
		
		return true;
	}
	
	public boolean arrayBleEquals(ArrayList<ContentValues> arrayList, ArrayList<ContentValues> tempArrayList) {
		
		int i;
		int tempLargeSize = arrayList.size();
		int nLargeSize = tempArrayList.size();
		if(tempLargeSize != nLargeSize)
			return false;		//다른 array
		  		
		for(i=0; i<tempLargeSize; i++) {
			if(!(arrayList.get(i).getAsString(getKeyBleMac())).equals(tempArrayList.get(i).getAsString(getKeyBleMac()))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Shares the current BLE list object as the temp list, in the same way arrayMultiToTemp does
	 * for GPS pairs.
	 */
	public void arrayBleMultiToTemp() {
		
		this.tempBleContentValuesMulti = this.bleContentValuesMulti;
	}
}
