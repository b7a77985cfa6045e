/*
 * Supplies the drawables shown for map markers and caches them in two maps. getDrawable first asks
 * the subclass for a resource id through findResourceIdForMarker. A positive id is loaded from app
 * resources and cached under that id. Any other id lets the subclass build the drawable in
 * getDrawableForMarker, cached under a key derived from marker type and focus unless
 * isCacheableMarker refuses. clearCachedDrawable follows the same two paths to drop entries. The
 * static scale factor is rewritten from display density by every constructor and is shared by all
 * instances.
 */
package com.nhn.android.mapviewer.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.nhn.android.maps.NMapOverlayItem;
import com.nhn.android.maps.overlay.NMapPOIitem;

import java.util.HashMap;

public abstract class NMapResourceProvider implements NMapPOIitem.ResourceProvider, NMapCalloutCustomOverlay.ResourceProvider, NMapMyLocationOverlay.ResourceProvider, NMapOverlappedPOIdataHandler.ResourceProvider {
	protected final Context mContext;
	/**
	 * Static and overwritten by each new instance, so toPixelFromDIP and getScaleFactor return
	 * 0-based results until at least one provider has been constructed.
	 */
	protected static float mScaleFactor;
	private final HashMap<Integer, Drawable> resourceDrawableCache;
	private final HashMap<Integer, Drawable> markerDrawableCache;
	
	public NMapResourceProvider(Context context) {
		resourceDrawableCache = new HashMap<Integer, Drawable>();
		markerDrawableCache = new HashMap<Integer, Drawable>();
		mContext = context;
		DisplayMetrics disMet = mContext.getResources().getDisplayMetrics();
		mScaleFactor = disMet.density;
	}
	
	public static float getScaleFactor() {
		return mScaleFactor;
	}
	
	public static int toPixelFromDIP(float dip) {
		// Adds 0.5 before truncating to round to the nearest pixel, e.g. 7 dip at density 1.5
		// gives 10.5 + 0.5 = 11.
		return (int)(dip * mScaleFactor + 0.5f);
	}
	
	@Override
	public void clearCachedDrawable(int poiMarkerType, NMapOverlayItem item) {
		// The item's focus state is not known here, so both the unfocused and the focused entry
		// are dropped.
		removeCachedDrawable(poiMarkerType, false);
		removeCachedDrawable(poiMarkerType, true);
	}
	
	private void removeCachedDrawable(int poiMarkerType, boolean hasFocus) {
		int resourceId = findResourceIdForMarker(poiMarkerType, hasFocus);
		// A resource-backed marker lives only in the resource cache, so the method returns without
		// touching the marker cache.
		if (resourceId > 0){
			if(resourceDrawableCache.containsKey(Integer.valueOf(resourceId)) == false){
				return;
			}else
			resourceDrawableCache.remove(Integer.valueOf(resourceId));
			return;
		}
		
		if (isCacheableMarker(poiMarkerType) == false) {
			return;
		}
		
		// Must match the key built in getDrawable: type times 4, plus 1 when focused, e.g. type 3
		// gives 12 unfocused and 13 focused.
		int key = poiMarkerType * 4;
		if (hasFocus) {
			key++;
		}
		
		if (markerDrawableCache.containsKey(Integer.valueOf(key))) {
			markerDrawableCache.remove(Integer.valueOf(key));
		}
	}
	
	@Override
	public Drawable getDrawable(int poiMarkerType, int markerState, NMapOverlayItem item) {
		Drawable createdDrawable = null;
		boolean hasFocus = NMapOverlayItem.isFocusedState(markerState);
		int resourceId = findResourceIdForMarker(poiMarkerType, hasFocus);
		
		// A positive resource id takes precedence; only when it is zero or negative does the
		// subclass build the drawable itself.
		if (resourceId > 0) {
			Integer cacheKey = Integer.valueOf(resourceId);	// for less method invoking

			if (resourceDrawableCache.containsKey(cacheKey) == false) {
				Drawable cacheTargetDrawable = mContext.getResources().getDrawable(resourceId);
				// A null load is not cached, so the next call tries the resource again instead of
				// returning a remembered null.
				if (cacheTargetDrawable != null) {
					resourceDrawableCache.put(cacheKey, cacheTargetDrawable);
				}
				createdDrawable = cacheTargetDrawable;
			}else{
				// Callers asking for the same resource id share one Drawable instance, so bounds
				// set on it affect every marker using it.
				createdDrawable = resourceDrawableCache.get(cacheKey);
			}
		} else {
			if (isCacheableMarker(poiMarkerType) == false) {
				// Markers the subclass marks non-cacheable are rebuilt on every call.
				createdDrawable = getDrawableForMarker(poiMarkerType, hasFocus, item);
			}else{
				int cacheKey = poiMarkerType * 4;
				if (hasFocus) {
					cacheKey++;
				}
				if (markerDrawableCache.containsKey(Integer.valueOf(cacheKey)) == false) {
					createdDrawable = getDrawableForMarker(poiMarkerType, hasFocus, item);
					
					if (createdDrawable != null) {
						markerDrawableCache.put(Integer.valueOf(cacheKey), createdDrawable);
					}
				} else {
					createdDrawable = markerDrawableCache.get(Integer.valueOf(cacheKey));
				}
			}
		}

		if (createdDrawable != null) {
			// Applied to cached drawables too, so a fresh or reused instance always passes through
			// setBounds.
			setBounds(createdDrawable, poiMarkerType, item);
		}
		return createdDrawable;
	}
	
	/**
	 * Default makes every subclass-built marker cacheable; subclasses override to opt individual
	 * types out.
	 */
	protected boolean isCacheableMarker(int poiMarkerType) {
		return true;
	}
	
	@Override
	public Drawable getDrawableForInfoLayer(NMapOverlayItem item) {
		// Default supplies no info-layer drawable; subclasses can override.
		return null;
	}
	
	/**
	 * Return a value of zero or less to signal that no resource exists and getDrawableForMarker
	 * should be used.
	 */
	protected abstract int findResourceIdForMarker(int poiMarkerType, boolean hasFocus);

	protected abstract Drawable getDrawableForMarker(int poiMarkerType, boolean hasFocus, NMapOverlayItem item);
	
	protected void setBounds(Drawable drawable, int poiMarkerType, NMapOverlayItem item) {
		Rect bd = drawable.getBounds();
		// Bounds are set only while empty, so a shared cached drawable keeps the bounds it got on
		// first use.
		if (bd.isEmpty()) {
			NMapOverlayItem.boundCenterBottom(drawable);
		}
		
		if(item != null){
			// Anchor ratio 0.5 horizontally and 1.0 vertically, applied whenever an item is given.
			item.setAnchorRatio(0.5f, 1.0f);
		}
	}
}
