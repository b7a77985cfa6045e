package com.dw.overlay.geo;

public class Coordinate {
	private double x;

	private double y;

	public Coordinate() {
		super();
	}

	public Coordinate(double x, double y) {
		super();
		setX(x);
		setY(y);
	}

	/**
	 * @return the x
	 */
	public double getX() {
		return x;
	}

	/**
	 * @param x
	 *            the x to set
	 */
	public void setX(double x) {
		this.x = x;
	}

	/**
	 * @return the y
	 */
	public double getY() {
		return y;
	}

	/**
	 * @param y
	 *            the y to set
	 */
	public void setY(double y) {
		this.y = y;
	}

	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	  * 获取2点间距离
	  * @param tempV
	  * @return double
	 */
	public double distance(Coordinate tempV) {
		double storeDistance = getX() - tempV.getX();
		double storeDistanceY = getY() - tempV.getY();
		double distance = 0;
		try {
			// Both deltas must exceed sqrt(Double.MAX_VALUE), beyond which squaring overflows,
			// before they are rounded.
			if(Math.abs(storeDistance) > Math.sqrt(Double.MAX_VALUE) && Math.abs(storeDistanceY) > Math.sqrt(Double.MAX_VALUE)){
				storeDistance = Math.round(storeDistance);
				storeDistanceY = Math.round(storeDistanceY);
			}
			distance = Math.sqrt(Math.pow(storeDistance, 2) + Math.pow(storeDistanceY, 2));
		} catch (ArithmeticException e) {
			return 0;
		}
		// Truncates to two decimals: 5.6789 becomes 5 + 67/100 = 5.67.
		return (int)distance + ((int)(distance*100)%100)/100.0;
	}
	
	/**
	  * 坐标是否相等
	  * @param tempV
	  * @return boolean
	 */
	public boolean equal(Coordinate tempV) {
		// Exact double comparison with no tolerance, so a NaN coordinate never compares equal.
		if(this.x!=tempV.x)
			return false;
		if(this.y!=tempV.y)
			return false;
		return true;
	}
}
