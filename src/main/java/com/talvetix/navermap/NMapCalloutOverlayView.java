package com.talvetix.navermap;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.nhn.android.maps.NMapOverlay;
import com.nhn.android.maps.NMapOverlayItem;
import com.nhn.android.mapviewer.overlay.NMapCalloutOverlay;
import com.nhn.android.mapviewer.overlay.NMapOverlayManager;

/**
 * Base of the callouts drawn as views above a map item. Subclasses fill the view and hand clicks
 * to mOnClickListener with the item they belong to.
 */
public abstract class NMapCalloutOverlayView extends FrameLayout implements NMapOverlayManager.CalloutOverlayViewInterface {

	protected NMapOverlay mItemOverlay;
	protected NMapOverlayItem mOverlayItem;
	protected Rect mItemBounds;
	protected NMapCalloutOverlay.OnClickListener mOnClickListener;

	public NMapCalloutOverlayView(Context context, NMapOverlay itemOverlay, NMapOverlayItem item, Rect itemBounds) {
		super(context);
		mItemOverlay = itemOverlay;
		mOverlayItem = item;
		mItemBounds = itemBounds;
	}

	public void setOnClickListener(NMapCalloutOverlay.OnClickListener listener) {
		mOnClickListener = listener;
	}
}
