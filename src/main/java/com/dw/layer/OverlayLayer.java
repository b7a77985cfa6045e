/*
 * Keeps a layer's overlays in a draw list plus an id-to-position map, which reindex rebuilds after
 * every removal and sort. addOverlay rejects duplicate ids, gives unordered overlays the next draw
 * order and leaves overlays with id Integer.MIN_VALUE out of the map. draw sorts the list by draw
 * order and paints each overlay, and containsView hit-tests the visible views.
 */
package com.dw.layer;

import android.graphics.Canvas;

import com.dw.overlay.Overlay;
import com.dw.overlay.geo.Geometry;
import com.dw.overlay.view.OverlayView;
import com.dw.view.MWMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class OverlayLayer {
	private HashMap<Integer, Integer> overlays;
	private Vector<Overlay> overlaysV;
	private int drawOrder = 0;
	private int id = -1;
	private MWMap map = null;
	
	public OverlayLayer(int id){
		this.id = id;
		overlays = new HashMap<Integer, Integer>();
		overlaysV = new Vector<Overlay>();
		drawOrder = 0;
	}
	
	public boolean addOverlay(Overlay overlay){
		// An overlay with id Integer.MIN_VALUE is still listed and drawn but cannot be looked up
		// by id, and false is returned; one whose id is already taken is dropped.
		if(overlay.getId() == Integer.MIN_VALUE || overlays.containsKey(overlay.getId())){
			if(overlay.getId() == Integer.MIN_VALUE)
				overlaysV.add(overlay);
			return false;
		}
		
		// Example: three overlays added with order -1 get 0, 1 and 2; removeAll resets the counter
		// to 0.
		if(overlay.getDrawOrder() == -1)
			overlay.setDrawOrder(drawOrder++);
		
		overlaysV.add(overlay);
		overlays.put(overlay.getId(), overlaysV.size() - 1);
		return true;
	}
	
	public Set<Integer> getKeyset(){
		return overlays.keySet();
	}
 	
	public Overlay getOverlay(int id){
		// An id not in the map unboxes null and throws NullPointerException; removeOverlay(int)
		// behaves the same way.
		return overlaysV.get(overlays.get(id));
	}
	
	public boolean removeOverlay(int id){
		Overlay o = overlaysV.remove(overlays.get(id).intValue());
		if(o != null)
			o.finallize();
		overlays.remove(id);
		reindex();
		
		return false;
	}
	
	public boolean removeOverlay(Overlay overlay){
		if(overlay == null)
			return false;
		// The overlay is finalized even when neither list here holds it.
		overlay.finallize();
		
		if(overlays.containsKey(overlay.getId()))
			overlays.remove(overlay.getId());
		if(overlaysV.contains(overlay))
			overlaysV.remove(overlay);
		reindex();
		return false;
	}
	
	public boolean removeAll(){
		for(int i = 0 ; i < this.overlaysV.size(); i++){
			Overlay o = this.overlaysV.get(i);
			o.finallize();
		}
		
		overlaysV.clear();
		overlays.clear();
		drawOrder = 0;
		return false;
	}
	
	public void draw(MWMap map, Canvas canvas){
		float angle = 0;
		
		if(this.map == null)
			this.map = map;
		
		// Collections.sort is stable, so equal draw orders keep insertion order; positions can
		// change, hence the reindex that follows.
		Collections.sort(overlaysV, new Comp());
		reindex();
		
		for (int i = 0; i < overlaysV.size(); i++) {
			Overlay o = overlaysV.get(i);
			// In indoor vector mode, Geometry overlays are drawn with the map angle set to 0, and
			// the saved angle is restored afterwards.
			if(this.map.isIndoorVectorMode()){
				if(o instanceof Geometry){
					if(this.map.isIndoorVectorMode()){
						angle = this.map.getAngle();
						this.map.setAngle(0, false);
					}
					
					o.draw(map, canvas);
					
					if(map.isIndoorVectorMode())
						this.map.setAngle(angle, false);
					
				}else{
					o.draw(map, canvas);
				}
			}else{
				o.draw(map, canvas);
			}
		}
	}
	
	private void reindex(){
		overlays.clear();
		for(int i = 0; i < overlaysV.size(); i++){
			int oid = overlaysV.get(i).getId();
			if(oid != Integer.MIN_VALUE)
				overlays.put(oid, i);
		}
	}
	
	private class Comp implements Comparator<Overlay>{

		@Override
		public int compare(Overlay o1, Overlay o2) {
			if(o1.getDrawOrder() < o2.getDrawOrder())
				return -1;
			else if(o1.getDrawOrder() == o2.getDrawOrder())
				return 0;
			else
				return 1;
		}
		
	}
	
	public int size(){
		return overlaysV.size();
	}

	public int getId() {
		return id;
	}

	public void visibleAll(){
		for (int i = 0; i < overlaysV.size(); i++) {
			overlaysV.get(i).setVisible(true);
		}
	}
	
	public void inVisibleAll(){
		for (int i = 0; i < overlaysV.size(); i++) {
			overlaysV.get(i).setVisible(false);
		}
	}
	
	/**
	 * Results follow list order, which is ascending draw order after the last draw.
	 */
	public Vector<Overlay> containsView(float x,float y){
		Vector<Overlay> os = new Vector<Overlay>();
		
		for(Overlay o: overlaysV){
			if(o instanceof OverlayView == false)
				continue;
			
			OverlayView ov = (OverlayView)o;
			if(ov.getVisible() && ov.getViewArea().contains(x, y))
				os.add(ov);
		}
		
		return os;
	}
}
