package com.talvetix.utils.widget.scrollableview;

/**
 * RectF with double precision, for GPS bounds. Like RectF, width() is right - left and
 * height() is bottom - top.
 */
public class RectD {
	public double left;
	public double top;
	public double right;
	public double bottom;

	public double width() {
		return right - left;
	}

	public double height() {
		return bottom - top;
	}
}
