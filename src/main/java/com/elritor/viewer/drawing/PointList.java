/*
 * Parses a shape's point string into an array of vectors, optionally passing each coordinate
 * through Layer's transforms first, and keeps a bounding rectangle that grows with every kept
 * point. The constructor fills both; the accessors then read them, and isInsidePolygone hands the
 * array to VectorMath for the containment test.
 */
package com.elritor.viewer.drawing;

import android.graphics.RectF;

import com.elritor.viewer.math.Vector;
import com.elritor.viewer.math.VectorMath;
import com.elritor.viewer.parcer.Shape;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PointList {
	private Vector[] pointList;
	private RectF boundingBox;
	public Vector[] getPointList( ) { return pointList; }
	
	public final Vector getFirstPoint() { return new Vector(pointList[0]);}
	public final Vector getLastPoint() { return new Vector(pointList[pointList.length-1]);}
	public void setLastPoint(Vector point) { if(point != null) pointList[pointList.length-1] = point; }
	public RectF getBoundingBox() { return boundingBox; }
	public PointList(Shape shape, boolean isShapesTransformed ) throws JSONException {
		String pointListString = shape.getPoints();
		// Points are comma-separated, each holding two space-separated numbers with longitude
		// first, so "10 20,10 20,30 40" keeps (10,20) and (30,40).
		String[] points = pointListString.split(",");		
		List<Vector> pointList = new ArrayList<Vector>();
		for(int i=0;i< points.length;i++){			
			String[] points2 = points[i].split(" ");
			float lat = Float.valueOf(points2[1]);
			float lon = Float.valueOf(points2[0]);
			if(isShapesTransformed) {
				lat = (float)Layer.transformLat(lat);
				lon = (float)Layer.transformLon(lon);
			}
			Vector v= new Vector(lon,lat);
			
			// A point equal to the one just kept is skipped, so repeats never reach the list or
			// the box.
			if( pointList.size() > 0 && pointList.get(pointList.size()-1).equals(v))
				continue;
			pointList.add(v);
			
			
			// The first kept point makes a zero-size box at itself; union then widens it, giving
			// left 10, top 20, right 30, bottom 40 for the example.
			if (boundingBox == null) {
				boundingBox = new RectF(lon,lat,lon,lat);
			}
			else{
				boundingBox.union(lon, lat);
			}
		}
		
		this.pointList = (Vector[])pointList.toArray(new Vector[pointList.size()]);
	}
	
	public boolean isInsidePolygone(Vector location)
	{
		if(location == null || pointList == null )
			return false;
		return VectorMath.isVectorInsidePolygon(location, pointList);
	}
}
