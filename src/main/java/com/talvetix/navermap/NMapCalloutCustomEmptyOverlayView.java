/*
 * Builds a map callout view that inflates a fixed layout into itself and forwards taps on the
 * whole view to the inherited listener, with the overlay and item it was created for.
 */
package com.talvetix.navermap;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.maps.NMapOverlay;
import com.nhn.android.maps.NMapOverlayItem;

public class NMapCalloutCustomEmptyOverlayView extends NMapCalloutOverlayView {

	private View mCalloutView;
	private TextView mCalloutText;
	private View mRightArrow;
    
    public NMapCalloutCustomEmptyOverlayView(Context context, NMapOverlay itemOverlay, NMapOverlayItem item, Rect itemBounds) {
		super(context, itemOverlay, item, itemBounds);
		
		LayoutInflater inflater = (LayoutInflater)getContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.layout_nmap_callout_empty_overlay_view, this, true);
		// Field initializers run right after super returns, so callOutClickListener is already
		// non-null here.
		setOnClickListener(callOutClickListener);
	}
	
	private final View.OnClickListener callOutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

    		// With no registered listener, taps are ignored; the view argument is always null.
    		if (mOnClickListener != null) {
    			mOnClickListener.onClick(null, mItemOverlay, mOverlayItem);
    		}
			
		}
	};
           
}
