/*
 * Groups one story's data: a version string, page and item totals, title texts, and lists of
 * layers and spots. It is a plain holder, not Parcelable, filled once through its only constructor
 * and read through getters.
 */
package com.talvetix.story.data;

import java.util.ArrayList;

public class Item_Story {
    /**
     * These MIN_VALUE defaults are always overwritten by the constructor, so they never reach a
     * getter.
     */
    private String mVersion = Double.toString(Double.MIN_VALUE);
    private int mTotalPage = Integer.MIN_VALUE;
    private int mTotalCount = Integer.MIN_VALUE;
    public String[] mTitle = null;
    private ArrayList<Item_Layer> mItems_Layer = null;
    private ArrayList<Item_Spot> mItems_Spot = null;
    
    public Item_Story(
    		String version, 
    		int totalPage,
    		int totalCount,
    		String[] title,
    		ArrayList<Item_Layer> layer,
    		ArrayList<Item_Spot> spot) {
    	mVersion = version;
    	mTotalPage = totalPage;
    	mTotalCount = totalCount;
    	mTitle = title;
    	this.mItems_Layer = layer;
    	this.mItems_Spot = spot;
    }

	public String getVersion() {
		return this.mVersion;
	}
	
	public int getTotalPage() {
		return this.mTotalPage;
	}
	
	public int getTotalCount() {
		return this.mTotalCount;
	}
	
	public String[] getTitle() {
		if (this.mTitle == null) return null;
		String[] title = new String[this.mTitle.length];
		System.arraycopy(this.mTitle, 0, title, 0, this.mTitle.length);
		return title;
	}
	
	/**
	 * Both list getters return the stored lists themselves, not copies, unlike getTitle.
	 */
	public ArrayList<Item_Layer> getItems_Layer() {
		return this.mItems_Layer;
	}
	
	public ArrayList<Item_Spot> getItems_Spot() {
		return this.mItems_Spot;
	}
}
