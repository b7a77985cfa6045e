/*
 * Samples a polyline at a fixed spacing. setPathInfo stores the node arrays, then play walks each
 * segment and emits a TrackPoint every MOVE_DISTANCE along the path, with the segment's heading
 * taken from angle. Leftover distance short of a full step carries into the next segment, so the
 * spacing is measured along the whole path, not per segment.
 */
package com.dw.overlay.geo;

import java.util.Vector;

/**
 * 路径小车
 */
public class PathTracker
{
	// 采点距离
	private double MOVE_DISTANCE = 2f;
	// 节点数
	private int node_size;
	// 路径的X轴节点
	private double[] node_x;
	// 路径的Y轴节点
	private double[] node_y;

	public PathTracker(double moveDistance)
	{
		MOVE_DISTANCE = moveDistance;
	}

	public void setPathInfo(double [] nodex,double  [] nodey)
	{
		this.node_x = nodex;
		this.node_y = nodey;
		node_size = (node_x == null ? 0 : node_x.length);
		 
	}

	/** 开始跑 */
	public Vector<TrackPoint>  play() {
		// 当前的起点
		double start_x = node_x[0];
		// 当前的起点
		double start_y = node_y[0];
		// 当前的终点
		double end_x, end_y;
		// 这一步要走的距离
		double step = MOVE_DISTANCE;
		
		Vector<TrackPoint>  coords = new Vector<TrackPoint> (); 
		
		for (int i = 0; i < node_size - 1; i++) {
			end_x = node_x[i + 1];
			end_y = node_y[i + 1];
			double distance = Math.sqrt((end_x - node_x[i])
					* (end_x - node_x[i]) + (end_y - node_y[i])
					* (end_y - node_y[i]));
			// Example with step 2 and nodes (0,0),(5,0): points fall at (2,0) and (4,0), then 1
			// unit remains, so the next segment starts with a step of 1. play needs at least one
			// node, since it reads the first one.
			while (distance > 0) {
				if (distance < step) {
					// 不够一步长，扔到下一个子步长里
					start_x = end_x;
					start_y = end_y;
					step = step - distance;
					break;
				} else {
					// 剩下的距离和一步所需最少一步，再来一步
					start_x = start_x + (end_x - start_x) * step / distance;
					start_y = start_y + (end_y - start_y) * step / distance;
					
					TrackPoint tp=new TrackPoint();
					tp.coord=new Coordinate(start_x,start_y);
					tp.angle=angle(node_x[i], node_y[i], end_x, end_y);	
					
					coords.add(tp);   
					
					distance = distance - step;
					step = MOVE_DISTANCE;
				}
			}
		}		
		return coords;	
	}
	
	
	/**
	 * Heading in degrees clockwise from +y: (0,1) gives 0, (1,0) gives 90, (0,-1) gives 180 and
	 * (-1,0) gives 270.
	 */
	public double angle(double startX,double startY,double destX,double destY)
	{
		double angle,y,x;
		// 第一象限
		x = destX - startX;
		y = destY - startY;
		
		angle = Math.abs(Math.toDegrees(Math.asin(x/ Math.sqrt(x*x + y*y))));
		if (x >= 0 && y >= 0) 
		{
			;
		} 
		else // 第二象限
		if (x >= 0 && y < 0) 
		{
			angle = 180 - angle;
		} 
		else if (x < 0 && y <= 0) // 第三象限 
		{
			angle = 180 + angle;
		} 
		else if (x < 0 && y > 0) // 第四象限 
		{
			angle = 360 - angle;
		} 
		else 
		{
			angle = 0;
		}
		
		return angle;
	}	
	
}
