/*
 * Holds one point of interest's display data, its per-zoom visibility flags and its draw
 * bookkeeping. isvisible picks the flag for a zoom level, and compareTo orders POIs by
 * drawPriority, highest first.
 */
package com.dw.layer;

import android.graphics.Bitmap;

import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Envelope;

public class POI implements Comparable{
	public Coordinate coord = new Coordinate();
	public String mid = "";
	public String ncode = "";
	public String dp_code = "";
	public String floor = "";
	public String name_full = "";
	public String name_dp = "";
	public String name_dp_1 = "";
	public String name_dp_2 = "";
	public String name_dp_3 = "";
	public int dp_angle = 0;
	public boolean dp_lv12 = false;
	public boolean dp_lv13 = false;
	public boolean dp_lv14 = false;
	public boolean dp_lv15 = false;
	public boolean dp_lv16 = false;
	public String content_id = "";
	public String symbol = null;
	public boolean isCoupon = false;
	public boolean isEvent = false;
	public String ncodeName = "";
	public String zip = "";
	public String pnuName = "";
	public String tel = "";
	public String fax = "";
	public String url = "";
	public String desc = "";
	public Bitmap img = null;
	/**
	 * Defaults to Integer.MAX_VALUE, so a POI that is never given a priority sorts ahead of all
	 * others.
	 */
	public int drawPriority = Integer.MAX_VALUE;
	public boolean isDrawSymbol = false;
	public boolean isDrawText = false;
	public boolean isDrawedSymbol = false;
	public boolean isDrawedText = false;
	public String subCode = "";
	public String shopNo = "";
	public String subShopNo = "";
	public Envelope symbolEnv = new Envelope();
	public Envelope txtEnv = new Envelope();
	
	public boolean isvisible(int zoomLevel){
		// A POI with this one ncode is shown at every zoom. Zoom 12 or lower uses dp_lv12, zooms
		// 13 to 16 each use their own flag, and anything above 16 is always shown.
		if(this.ncode.equals("450405"))
			return true;
		else if(zoomLevel <= 12)
			return this.dp_lv12;
		else if(zoomLevel == 13)
			return this.dp_lv13;
		else if(zoomLevel == 14)
			return this.dp_lv14;
		else if(zoomLevel == 15)
			return this.dp_lv15;
		else if(zoomLevel == 16)
			return this.dp_lv16;
		
		return true;
	}
	
	public int compareTo(Object o) {
		if(o == null)
			return 0;
		POI poi = (POI)o;
		
		// Example: priorities 1 and 5 sort as 5, then 1; a null argument counts as equal.
		if(poi.drawPriority > this.drawPriority)
			return 1;
		else if(poi.drawPriority < this.drawPriority)
			return -1;
		else
			return 0;
	}

}
