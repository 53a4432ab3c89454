/*
 * Builds a flat textured ribbon along a polyline and draws it as one triangle strip, with a round
 * cap at each end. The constructor walks each pair of neighbouring points and offsets both points
 * sideways by half the river width. It packs the resulting x,y,z floats into direct buffers and
 * reuses x,y as texture coordinates. Every vertex, including the cap vertices, also updates the
 * four extreme points. draw reloads the texture through TextureCache when needed, then
 * frustum-culls and draws the strip and both caps with that one texture id.
 */
package com.elritor.viewer.drawing;

import android.content.Context;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.math.Frustum;
import com.elritor.viewer.math.Vector;
import com.elritor.viewer.math.VectorMath;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Creek drawing class
 */

public class Creek extends BaseDrawingObject {
	private Cap startCap, endCap;
	/**
	 * vertexCount holds the number of floats, not vertices, so draw divides it by 3; textureId
	 * starts at 0, which draw treats as not loaded.
	 */
	private int textureResId = -1, textureId, vertexCount;
	private FloatBuffer vertexBuffer, textureBuffer;
	/**
	 * The strip vertices as Vectors, kept only for the frustum test in draw.
	 */
	private ArrayList<Vector> vertexArrayMain = new ArrayList<Vector>();
	/**
	 * Null until the first vertex is recorded.
	 */
	private Vector extremeLeft, extremeTop, extremeRight, extremeBottom;

	private Context context;

	public Creek(int textureResId, Context context, PointList pl, double riverSize) {
		this.textureResId = textureResId;
		this.context = context;
		
		List<Float> fBuffer = new ArrayList<Float>();
		List<Float> tBuffer = new ArrayList<Float>();
		
		Vector[] pointArray = pl.getPointList();
		
		// Each segment adds two vertices and the first segment adds one more, as does the last.
		// For n points that gives 2n vertices: with 3 points, segment 0 adds 3 and segment 1 adds
		// 3, for 6 in all. A single point gives an empty strip but still builds the caps.
		for (int i = 0; i < pointArray.length - 1; i++) {

			Vector currentPoint = pointArray[i];
			Vector nextPoint = pointArray[i + 1];

			Vector direction = nextPoint.substracted(currentPoint).normalized();
			Vector rotationVector = direction.multiplied(riverSize / 2);

			// One offset on each side of currentPoint, half the width away. For (0,0) to (10,0)
			// with riverSize 4 they are (0,2) and (0,-2), in some order.
			Vector p1 = rotationVector.rotated(Math.PI / 2).added(currentPoint);
			Vector p2 = rotationVector.rotated(-Math.PI / 2).added(currentPoint);
			
			// Only the first segment emits p1 at its start, so the strip opens with both sides of
			// the first point.
			if (i == 0) {
				// add p1
				fBuffer.add((float) p1.x);
				fBuffer.add((float) p1.y);
				updateExtremePoints((float) p1.x, (float) p1.y);

				fBuffer.add(0f);
				vertexArrayMain.add(new Vector(p1.x, p1.y, 0));

				tBuffer.add((float) p1.x);
				tBuffer.add((float) p1.y);
			}
			
			// add p2
			fBuffer.add((float) p2.x);
			fBuffer.add((float) p2.y);
			updateExtremePoints((float) p2.x, (float) p2.y);
					
			fBuffer.add(0f);
			vertexArrayMain.add(new Vector(p2.x, p2.y, 0));
			
			tBuffer.add((float) p2.x);
			tBuffer.add((float) p2.y);
			
			
			// for next points
			currentPoint = pointArray[i + 1];
			// The direction is reversed and the angle signs are swapped at the far point, so p1
			// and p2 keep the same sides as at the start. This makes the strip alternate sides.
			nextPoint = pointArray[i];

			direction = nextPoint.substracted(currentPoint).normalized();
			rotationVector = direction.multiplied(riverSize / 2);

			p1 = rotationVector.rotated(-Math.PI / 2).added(currentPoint);
			p2 = rotationVector.rotated(Math.PI / 2).added(currentPoint);
			
			// add p1
			fBuffer.add((float) p1.x);
			fBuffer.add((float) p1.y);
			updateExtremePoints((float) p1.x, (float) p1.y);
			
			fBuffer.add(0f);
			vertexArrayMain.add(new Vector(p1.x, p1.y, 0));

			tBuffer.add((float) p1.x);
			tBuffer.add((float) p1.y);
			
			// Only the last segment emits the far-side p2, which closes the strip at the final
			// point.
			if (i == pointArray.length - 2) {
				// add p2
				fBuffer.add((float) p2.x);
				fBuffer.add((float) p2.y);
				updateExtremePoints((float) p2.x, (float) p2.y);
						
				fBuffer.add(0f);
				vertexArrayMain.add(new Vector(p2.x, p2.y, 0));
				
				tBuffer.add((float) p2.x);
				tBuffer.add((float) p2.y);
			}
		}

		// calculate start and end cap points
		startCap = new Cap(pointArray[0], riverSize / 2);
		endCap = new Cap(pointArray[pointArray.length - 1], riverSize / 2);

		// Three points give 6 vertices and 18 floats here.
		vertexCount = fBuffer.size();
		// Four bytes per float, in native byte order, so GL can read the buffer directly.
		ByteBuffer buf = ByteBuffer.allocateDirect(vertexCount * Float.SIZE / 8);
		buf.order(ByteOrder.nativeOrder());
		vertexBuffer = buf.asFloatBuffer();
		for (float f : fBuffer)
			vertexBuffer.put(f);
		((Buffer) vertexBuffer).position(0);

		// texture coordinates
		buf = ByteBuffer.allocateDirect(tBuffer.size() * Float.SIZE / 8);
		buf.order(ByteOrder.nativeOrder());
		textureBuffer = buf.asFloatBuffer();
		for (float f : tBuffer)
			textureBuffer.put(f);
		((Buffer) textureBuffer).position(0);

		// load texture
		loadTexture();
	}
	
	/**
	 * @return extremeLeft
	 */
	public Vector getExtremeLeft() {
		return extremeLeft;
	}

	public void setExtremeLeft(Vector extremeLeft) {
		this.extremeLeft = extremeLeft;
	}

	/**
	 * @return extremeTop
	 */
	public Vector getExtremeTop() {
		return extremeTop;
	}
	
	public void setExtremeTop(Vector extremeTop) {
		this.extremeTop = extremeTop;
	}
	
	/**
	 * @return extremeRight
	 */
	public Vector getExtremeRight() {
		return extremeRight;
	}
	
	public void setExtremeRight(Vector extremeRight) {
		this.extremeRight = extremeRight;
	}
	
	/**
	 * @return extremeBottom
	 */
	public Vector getExtremeBottom() {
		return extremeBottom;
	}
	
	public void setExtremeBottom(Vector extremeBottom) {
		this.extremeBottom = extremeBottom;
	}

	/**
	 * The first call seeds all four extremes with the same point. After that, a point replaces an
	 * extreme only when it lies strictly beyond it, so ties keep the earlier point.
	 */
	private void updateExtremePoints(float x, float y) {
		if (extremeLeft == null) {
			extremeLeft = new Vector(x, y);
			extremeTop = new Vector(x, y);
			extremeRight = new Vector(x, y);
			extremeBottom = new Vector(x, y);
		} else {
			if (x < extremeLeft.x) {
				extremeLeft = new Vector(x, y);
			}
			if (x > extremeRight.x) {
				extremeRight = new Vector(x, y);
			}
			if (y < extremeBottom.y) {
				extremeBottom = new Vector(x, y);
			}
			if (y > extremeTop.y) {
				extremeTop = new Vector(x, y);
			}
		}
	}
	
	/**
	 * internal for loading the texture for the creek
	 */
	private void loadTexture() {
		textureId = TextureCache.getTexture(context, textureResId, true,
				GL10.GL_REPEAT);
	}

	/**
	 * Draw the creek 
	 */
	@Override
	public void draw(Course3DRenderer view) {
		// Reloads when the id is -1 or when the cache no longer holds this id for the resource.
		if (textureId == -1 || !TextureCache.hasTexture(textureResId, textureId)) {
			// must reload texture
			loadTexture();			
		}

		// draw only if texture is loaded
		if (textureId != 0) {
			// The strip is culled on its own; the caps below are still drawn and do their own
			// culling.
			if (Frustum.isPolygonInFrustum(vertexArrayMain))
				drawObjectWithArrays(view, GL10.GL_TRIANGLE_STRIP, textureId, vertexBuffer, textureBuffer, vertexCount / 3, 1.0f);
			startCap.draw(view);
			endCap.draw(view);
		}
	}
	
	@Override
	public void destroy() {
	}

	
	
	/**
	 * Round cap drawn at an end of the creek
	 *
	 */
	public class Cap {
		/**
		 * These fields shadow the outer Creek buffers; textureId is still taken from the outer
		 * object.
		 */
		private FloatBuffer vertexBuffer, textureBuffer;
		private int vertexCount;
		private ArrayList<Vector> vertexArray = new ArrayList<Vector>();

		public Cap(Vector startingPoint, double radius) {
			List<Float> fBuffer = new ArrayList<Float>();
			List<Float> tBuffer = new ArrayList<Float>();
			
			// Steps of 10 degrees give about 36 perimeter points. A fan from the first point
			// covers the whole convex circle.
			for (double i = 0; i < 2 * Math.PI; i += VectorMath.deg2rad(10)) {
				float xPosition = (float) (Math.cos(i) * radius + startingPoint.x);
				float yPosition = (float) (Math.sin(i) * radius
						+ startingPoint.y);

				fBuffer.add(xPosition);
				fBuffer.add(yPosition);
				// This calls the outer updateExtremePoints, so each cap widens the creek's bounds.
				updateExtremePoints(xPosition, yPosition);
								
				fBuffer.add(0f); // z
				vertexArray.add(new Vector(xPosition, yPosition, 0));

				tBuffer.add(xPosition);
				tBuffer.add(yPosition);
			}

			vertexCount = fBuffer.size();
			ByteBuffer buf = ByteBuffer.allocateDirect(vertexCount * Float.SIZE / 8);
			buf.order(ByteOrder.nativeOrder());
			vertexBuffer = buf.asFloatBuffer();
			for (float f : fBuffer)
				vertexBuffer.put(f);
			((Buffer) vertexBuffer).position(0);

			// texture coordinates
			buf = ByteBuffer.allocateDirect(tBuffer.size() * Float.SIZE / 8);
			buf.order(ByteOrder.nativeOrder());
			textureBuffer = buf.asFloatBuffer();
			for (float f : tBuffer)
				textureBuffer.put(f);
			((Buffer) textureBuffer).position(0);

		}

		

		/**
		 * Draw method for start and end caps
		 * @param view
		 */
		public void draw(Course3DRenderer view) {
			// Uses the outer creek's textureId, so a cap draws only with the texture the creek
			// loaded.
			if (Frustum.isPolygonInFrustum(vertexArray))
				drawObjectWithArrays(view, GL10.GL_TRIANGLE_FAN, textureId, vertexBuffer, textureBuffer, vertexCount / 3, 1.0f);
			
		}
	}
}
