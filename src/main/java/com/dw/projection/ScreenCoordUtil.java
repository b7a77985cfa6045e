package com.dw.projection;

import android.graphics.Rect;

import com.dw.overlay.geo.Coordinate;
import com.dw.overlay.geo.Envelope;

/**
 * Converts between map coordinates (y up) and screen pixels (y down) for one screen rect showing
 * one map envelope, with an optional rotation in degrees about the rect centre. The conversions
 * change the given Coordinate and return it.
 */
public class ScreenCoordUtil {
	private final Rect rect = new Rect();
	private final Envelope env = new Envelope();
	private float angle;

	public ScreenCoordUtil() {
	}

	public ScreenCoordUtil(Rect rect, Envelope env) {
		setData(rect, env);
	}

	public void setData(Rect rect, Envelope env) {
		this.rect.set(rect);
		if (env != null) this.env.init(env);
	}

	/** Map units per pixel. */
	public double getScale() {
		return env.getWidth() / rect.width();
	}

	private double scaleY() {
		return env.getHeight() / rect.height();
	}

	public double getScrXToMapX(float x) {
		return env.getMinX() + (x - rect.left) * getScale();
	}

	public double getScrYToMapY(float y) {
		return env.getMaxY() - (y - rect.top) * scaleY();
	}

	public Coordinate getMapToScr(Coordinate c, boolean rotate) {
		c.setXY(rect.left + (c.getX() - env.getMinX()) / getScale(), rect.top + (env.getMaxY() - c.getY()) / scaleY());
		return rotate ? rotate(c, angle) : c;
	}

	public Coordinate getScrToMap(Coordinate c, boolean rotate) {
		if (rotate) rotate(c, -angle);
		c.setXY(getScrXToMapX((float) c.getX()), getScrYToMapY((float) c.getY()));
		return c;
	}

	/** A screen point of the rotated map back into the unrotated screen. */
	public Coordinate getScrToRotate(Coordinate c, boolean rotate) {
		return rotate ? rotate(c, -angle) : c;
	}

	private Coordinate rotate(Coordinate c, float degrees) {
		if (degrees == 0) return c;
		double r = Math.toRadians(degrees), cos = Math.cos(r), sin = Math.sin(r);
		double dx = c.getX() - rect.exactCenterX(), dy = c.getY() - rect.exactCenterY();
		c.setXY(rect.exactCenterX() + dx * cos - dy * sin, rect.exactCenterY() + dx * sin + dy * cos);
		return c;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public Envelope getMapMBR() {
		return env;
	}

	public Rect getScreenDimension() {
		return rect;
	}
}
