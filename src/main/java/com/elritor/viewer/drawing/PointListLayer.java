/*
 * Builds one PointList per shape of a parsed shape object and answers queries over all of them
 * together: which stored point lies farthest from a location, and whether a location falls inside
 * any of the polygons. All parsing happens in the constructor, so a JSONException from any shape
 * stops the layer from being built.
 */
package com.elritor.viewer.drawing;

import android.util.Log;

import com.elritor.viewer.math.Vector;
import com.elritor.viewer.math.VectorMath;
import com.elritor.viewer.parcer.BaseShapeObject;
import com.elritor.viewer.parcer.Shape;

import java.util.ArrayList;

import org.json.JSONException;

public class PointListLayer {

	private ArrayList<PointList> pointList = new ArrayList<PointList>();
	/**
	 * Loops up to getShapeCount, casts each entry of the shape list to Shape and keeps the shapes
	 * in order.
	 */
	public PointListLayer(	BaseShapeObject shapeObject, boolean isShapesTransformed ) throws JSONException {
	    int count = shapeObject.getShapeCount();
	    for(int i=0;i<count;i++)
	    	pointList.add(new PointList((Shape) shapeObject.getShapes().getShape().get(i),isShapesTransformed));
	}

	
	public ArrayList<PointList> getPointList( ) { return pointList; }
	
	/**
	 * Throws IndexOutOfBoundsException when the object had no shapes.
	 */
	public PointList getFirstPointList(){ return pointList.get(0); }
	
	// Returns the point farthest from the given location
	public Vector getDistanceToPosition(Vector location){
		double maxDistance = 0;
		Vector maxDistanceVector = null;
		// The first point seeds the maximum even at distance zero; with no points the result stays
		// null, and on ties the earlier point wins because the comparison is strict.
		boolean firstSet = true;
		for (PointList list : this.getPointList()) {
			for (Vector point : list.getPointList()) {
				if( firstSet ){
					firstSet =false;
					maxDistance = VectorMath.distanceWithVector1(location, point );
					maxDistanceVector = point;
				}
				else {
					double dist = VectorMath.distanceWithVector1(location, point);
					if( dist > maxDistance ){
						maxDistance = dist;
						maxDistanceVector = point;
					}
				}
			}
		}
		return maxDistanceVector;
	}
	
	private void  addLog(String log) {
		Log.e(this.getClass().getSimpleName(), log);		
	}


	public boolean isLocationInLayer(Vector location)
	{
		if(location == null || pointList == null)
			return false;
		// Returns as soon as one polygon contains the location.
		for (PointList list : pointList) {
			if( list.isInsidePolygone(location))
				return true;
		}
		return false;
	}
}
