/*
 * A Paint carrying a second paint, which Polygon strokes over the same path.
 */
package com.dw.overlay.geo;

import android.graphics.Paint;

public class Paint2 extends Paint {
  Paint linePaint=null;
  
  public void setLinePaint(Paint paint)
  {
	  this.linePaint=paint;
  }
  
  public Paint getLinePaint(){
	  return linePaint;
  }
  
}
