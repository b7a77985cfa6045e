package com.talvetix.utils.widget.scrollableview;

/**
 * One of the objects under a tap that hit several objects: its index in the view and its info.
 */
public class DataObjMultiClick {
	private final int mIndex;
	private final ScrollInfo mInfo;

	public DataObjMultiClick(int index, ScrollInfo info) {
		mIndex = index;
		mInfo = info;
	}

	public int getQindex() {
		return mIndex;
	}

	public ScrollInfo getQinfo() {
		return mInfo;
	}
}
