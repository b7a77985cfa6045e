/*
 * Keeps an axis-aligned rectangle as four doubles, with min never above max, and treats maxx <
 * minx as empty. expandToInclude grows it around points or envelopes, and expandBy pads or shrinks
 * it. The intersects tests count edges as inside. draw(MWMap, Canvas) checks the map and
 * visibility first, then the ScreenCoordUtil overload maps the corners to a screen path.
 */
package com.dw.overlay.geo;

import android.graphics.Canvas;
import android.graphics.Path;

import com.dw.projection.ScreenCoordUtil;
import com.dw.view.MWMap;

/**
 * A rectangle in map coordinates (min/max x and y). A new Envelope() is the "null" envelope: it
 * holds no point, so the first expandToInclude sets it to that point. As an overlay it draws the
 * rectangle with its paint.
 */
public class Envelope extends Geometry {
	private double minx, maxx, miny, maxy;

	public Envelope() {
		setToNull();
	}

	public Envelope(double x1, double x2, double y1, double y2) {
		init(x1, x2, y1, y2);
	}

	public Envelope(Coordinate p1, Coordinate p2) {
		init(p1.getX(), p2.getX(), p1.getY(), p2.getY());
	}

	public Envelope(Envelope env) {
		init(env);
	}

	/**
	 * Each axis pair is sorted, so corners may come in any order: init(5, 1, 2, 8) gives x 1..5
	 * and y 2..8.
	 */
	public void init(double x1, double x2, double y1, double y2) {
		minx = Math.min(x1, x2);
		maxx = Math.max(x1, x2);
		miny = Math.min(y1, y2);
		maxy = Math.max(y1, y2);
	}

	public void init(Envelope env) {
		minx = env.minx;
		maxx = env.maxx;
		miny = env.miny;
		maxy = env.maxy;
	}

	/**
	 * The y values are reset too, but isNull looks only at the x pair.
	 */
	public void setToNull() {
		minx = 0;
		maxx = -1;
		miny = 0;
		maxy = -1;
	}

	public boolean isNull() {
		return maxx < minx;
	}

	public double getMinX() { return minx; }
	public double getMaxX() { return maxx; }
	public double getMinY() { return miny; }
	public double getMaxY() { return maxy; }

	public double getWidth() {
		return isNull() ? 0 : maxx - minx;
	}

	public double getHeight() {
		return isNull() ? 0 : maxy - miny;
	}

	public Coordinate centre() {
		return isNull() ? null : new Coordinate((minx + maxx) / 2, (miny + maxy) / 2);
	}

	public boolean contains(double x, double y) {
		return intersects(x, y);
	}

	public boolean intersects(double x, double y) {
		return !isNull() && x >= minx && x <= maxx && y >= miny && y <= maxy;
	}

	@Override
	public boolean intersects(Coordinate c) {
		return intersects(c.getX(), c.getY());
	}

	public boolean intersects(Envelope e) {
		// Edges that only touch count as intersecting: 0..1 and 1..2 intersect because the tests
		// use <= and >=.
		return !isNull() && !e.isNull() && e.minx <= maxx && e.maxx >= minx && e.miny <= maxy && e.maxy >= miny;
	}

	public void expandBy(double d) {
		expandBy(d, d);
	}

	/** Grows (or, with negative values, shrinks) each side; shrinking past nothing gives the null envelope. */
	public void expandBy(double dx, double dy) {
		if (isNull()) return;
		minx -= dx;
		maxx += dx;
		miny -= dy;
		maxy += dy;
		// Example: 0..2 after expandBy(-1.5) has minx 1.5 and maxx 0.5, and this turns it into the
		// standard null envelope.
		if (minx > maxx || miny > maxy) setToNull();
	}

	public void expandToInclude(Coordinate c) {
		expandToInclude(c.getX(), c.getY(), c.getX(), c.getY());
	}

	public void expandToInclude(Envelope e) {
		if (!e.isNull()) expandToInclude(e.minx, e.miny, e.maxx, e.maxy);
	}

	private void expandToInclude(double x1, double y1, double x2, double y2) {
		// From null, the first point gives a zero-size envelope that is not null: including (3, 4)
		// gives x 3..3 and y 4..4.
		if (isNull()) {
			init(x1, x2, y1, y2);
			return;
		}
		minx = Math.min(minx, x1);
		miny = Math.min(miny, y1);
		maxx = Math.max(maxx, x2);
		maxy = Math.max(maxy, y2);
	}

	@Override
	public void draw(MWMap map, Canvas canvas) {
		if (!map.isInitDraw() || !getVisible() || isNull()) return;
		// The paint is made on the first draw that finds none.
		if (getPaint() == null) initPaint();
		draw(map.getScreenCoordUtil(), canvas);
	}

	@Override
	public void draw(ScreenCoordUtil su, Canvas canvas) {
		Path path = new Path();
		double[] xy = {minx, miny, maxx, miny, maxx, maxy, minx, maxy};
		for (int i = 0; i < xy.length; i += 2) {
			// Each corner gets a new Coordinate because getMapToScr overwrites the one it is
			// given; rotation is on, so the path follows the map's angle.
			Coordinate c = su.getMapToScr(new Coordinate(xy[i], xy[i + 1]), true);
			if (i == 0) path.moveTo((float) c.getX(), (float) c.getY());
			else path.lineTo((float) c.getX(), (float) c.getY());
		}
		path.close();
		canvas.drawPath(path, getPaint());
	}

	@Override
	public String toString() {
		return "Env[" + minx + " : " + maxx + ", " + miny + " : " + maxy + "]";
	}
}
