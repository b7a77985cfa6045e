package com.talvetix.utils.widget.scrollableview;

import android.graphics.Bitmap;

/**
 * One object of a ScrollableView: a bitmap at a position in map coordinates and its flags.
 */
public class ScrollInfo {
	Bitmap bitmap;
	float x, y;
	/** Drawn with the map's zoom (map and route); otherwise at its own size. */
	boolean scaled;
	boolean includeBound;
	boolean clickable;
	boolean visible = true;
	/** Anchored at its centre, else at the middle of its bottom edge (a pin's tip). */
	boolean pointToCenter;
	float degrees;
	String tag;
	String stampName;

	public String getTag() {
		return tag;
	}

	public String getStampName() {
		return stampName;
	}
}
