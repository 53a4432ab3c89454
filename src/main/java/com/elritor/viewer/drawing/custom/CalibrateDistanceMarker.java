/*
 * Places a calibration icon at a course position, works out where that position lands on screen
 * and how deep it sits, and draws the icon so it faces the camera. The position comes from
 * setPosition, or from setLocationGps, which converts latitude and longitude through Layer's
 * transforms. calculateMatrices fills zPosition and projectedPosition. The static comparator and
 * scaleByPosition read that depth, so calculateMatrices must run first. initialize must run before
 * draw has any effect, and invalidate or destroy undoes it.
 */
package com.elritor.viewer.drawing.custom;

import android.content.Context;
import android.location.Location;
import android.opengl.Matrix;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.R;
import com.elritor.viewer.drawing.IndexedTexturedSquare;
import com.elritor.viewer.drawing.Layer;
import com.elritor.viewer.math.Vector;

import java.util.Comparator;

/**
 * Label over markers with distance
 */
public class CalibrateDistanceMarker {

    /**
     * Starting value for both markerScale and fontScale until setScale or scaleByPosition replaces
     * them.
     */
    public static final float DEFAULT_SCALE = 0.5f;

    /**
     * Scratch matrices and vectors written by MatrixCalculator on every calculateMatrices call;
     * vIn is the origin in homogeneous form (w = 1), so multiplying it by a matrix yields that
     * matrix's translation, i.e. where the marker's origin ends up.
     */
    final float[] modelViewMatrix = new float[16];
    final float[] modelViewProjectionMatrix = new float[16];
    float[] vIn = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
    float[] vOut = new float[4];

    private final MatrixCalculator matrixCalculator = new MatrixCalculator();

    private float[] absolutePosition;
    private float distance;                 //Distance in meters
    private float ypos;
    private float zPosition;
    private Location locationGps;
    private boolean isFrontBackGreenMarker = false;

    /**
     * Course-space coordinates with x from the transformed longitude and y from the transformed
     * latitude; both start at Double.MIN_VALUE until a position or GPS location is set.
     */
    private Vector position = new Vector(Double.MIN_VALUE, Double.MIN_VALUE);        //Relative position for draw methods
    private boolean initialized = false;
    int textureId;

    private IndexedTexturedSquare calloutMarker = null;
    private float markerScale = DEFAULT_SCALE;

    /**
     * Orders markers by ascending eye-space z as last computed by calculateMatrices; markers whose
     * matrices were never calculated compare with their default z of 0.
     */
    public static final Comparator<CalibrateDistanceMarker> comparator = new Comparator<CalibrateDistanceMarker>() {
        @Override
        public int compare(CalibrateDistanceMarker calloutMarker, CalibrateDistanceMarker calloutMarker2) {
            return Float.compare(calloutMarker.getZPosition(), calloutMarker2.getZPosition());
        }
    };
    private float fontScale = DEFAULT_SCALE;
    private final Vector projectedPosition = new Vector();
    public float distanceOnly = 0;
    public float slopDistance = 0;

    public CalibrateDistanceMarker() {
    }

    // option for cal marker on front or back
    public CalibrateDistanceMarker(boolean frontback) {
        isFrontBackGreenMarker = frontback;
    }

    public void setIsFrontBackGreenMarker(boolean is){
        isFrontBackGreenMarker = is;
    }


    public boolean isInitialized() {
        return initialized;
    }

    public float getYpos() {
        return ypos;
    }


    public void calculateMatrices(float offsetEast, float offsetNorth, float cameraDistance, float verticalAngle, float northAngle, float[] frame) {
        matrixCalculator.calculateMatrices(offsetEast, offsetNorth, cameraDistance, verticalAngle, northAngle, frame);
    }

    public void setPosition(final Vector position) {
        this.position = new Vector(position);
    }

    public void setAbsolutePosition(float[] position) {
        this.absolutePosition = position;
    }

    public void setDistance(float distanceInMeters) {
        this.distance = distanceInMeters;
    }

    public void setDistanceOnly(float distanceOnly) {

        this.distanceOnly = distanceOnly;
    }

    public void setSlopDistance(float slopDistance) {
        this.slopDistance = slopDistance;
    }


    public Vector getProjectedPosition() {
        return projectedPosition;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * The location is copied, so later edits to the caller's Location object do not move the
     * marker; position is then rebuilt from it at once.
     */
    public void setLocationGps(final Location location) {
        this.locationGps = new Location(location);
        recalculatePosition();
    }

    /**
     * Does nothing until a GPS location has been stored; once one has, each call overwrites any
     * position given through setPosition.
     */
    public void recalculatePosition() {
        if (locationGps == null) return;
        float lat = (float) Layer.transformLat(locationGps.getLatitude());
        float lon = (float) Layer.transformLon(locationGps.getLongitude());
        this.position = new Vector(lon, lat);
    }


    public Location getLocationGps() {
        return this.locationGps;
    }

    public void setScale(float scale) {
        markerScale = scale;
        fontScale = scale;
    }

    /**
     * Shrinks linearly with eye-space depth, where factor = 1 - (z + 3.5) / 7 gives 1 at z = -3.5,
     * 0.5 at z = 0 and 0 at z = 3.5; e.g. scale 0.5 at z = 0 gives 0.25. It uses the z from the
     * last calculateMatrices.
     */
    public void scaleByPosition(float scale) {
        fontScale = scale * ((1 - (zPosition + 3.5f) / 7.0f));
        markerScale = fontScale;
    }

    public Vector getPosition() {
        return position;
    }

    public float getZPosition() {
        return this.zPosition;
    }

    /**
     * Builds the textured square from the calibration drawable; it must be called (again after any
     * invalidate) before draw renders anything.
     */
    public void initialize(Context context) {
        calloutMarker = new IndexedTexturedSquare(R.drawable.icon_calibrate, context, 1);
        initialized = true;
    }

    public void destroy() {
        invalidate();
    }

    /**
     * Releases the square and clears the flag so draw returns early; a second call finds
     * calloutMarker null and only clears the flag again.
     */
    public void invalidate() {
        if (calloutMarker != null) {
            calloutMarker.destroy();
            calloutMarker = null;
        }
        initialized = false;
    }


    /**
     * Writes into the renderer's shared modelViewMatrix. Camera move by user along z, tilt, north
     * rotation, then move to the marker plus the textPosition/textDistance offsets. It then undoes
     * the north and tilt rotations so the quad faces the viewer whatever the camera angle;
     * android.opengl.Matrix post-multiplies, so these steps apply to vertices in reverse order.
     */
    public void draw(Course3DRenderer mRenderer, float verticalAngle, float northAngle, float textPosition, float textDistance, float user, boolean fixDepth) {
        if (!initialized) return;     // don't draw if the texture or project aren't ready to go
        try {
            Matrix.setIdentityM(mRenderer.modelViewMatrix, 0);
            Matrix.translateM(mRenderer.modelViewMatrix, 0, 0, 0, user);
            Matrix.rotateM(mRenderer.modelViewMatrix, 0, -verticalAngle, 1f, 0f, 0f);
            Matrix.rotateM(mRenderer.modelViewMatrix, 0, northAngle, 0f, 0f, 1f);

            Matrix.translateM(mRenderer.modelViewMatrix, 0, textPosition + (float) position.x, textDistance + (float) position.y, (float) position.z);
            Matrix.rotateM(mRenderer.modelViewMatrix, 0, -northAngle, 0f, 0f, 1f);

            Matrix.rotateM(mRenderer.modelViewMatrix, 0, verticalAngle, 1f, 0f, 0f);

            // This multiplies the scaling matrix by the modelView matrix.
            Matrix.scaleM(mRenderer.modelViewMatrix, 0, fontScale * 0.3f, fontScale * 0.5f, fontScale * 0.5f);

            // Applied after the scale, so the 1.2 lift is in icon units and keeps the icon above
            // its ground point at any scale.
            Matrix.translateM(mRenderer.modelViewMatrix, 0, 0, 1.2f, 0f);

            mRenderer.bindMatrix();

            // With fixDepth false the depth test is switched on only around this draw and off
            // afterwards; with fixDepth true the caller's depth state is left untouched.
            if (!fixDepth) {
                mRenderer.enableDepth();
            }

            calloutMarker.draw(mRenderer, 1f);
            if (!fixDepth) {
                mRenderer.disableDepth();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inner class so it can write the outer marker's scratch matrices, zPosition and
     * projectedPosition directly.
     */
    private class MatrixCalculator {
        /**
         * Repeats draw's camera chain without the billboard steps and with z fixed at 0. It
         * projects the origin, first through the model-view alone to get eye depth, then through
         * frame, the projection, to get normalized device x and y. Those fall within -1..1 when
         * the point is on screen.
         */
        public void calculateMatrices(float offsetEast, float offsetNorth, float cameraDistance, float verticalAngle, float northAngle, float[] frame) {
            Matrix.setIdentityM(modelViewMatrix, 0);
            Matrix.translateM(modelViewMatrix, 0, 0, 0, cameraDistance);
            Matrix.rotateM(modelViewMatrix, 0, -verticalAngle, 1f, 0f, 0f);
            Matrix.rotateM(modelViewMatrix, 0, northAngle, 0f, 0f, 1f);
            Matrix.translateM(modelViewMatrix, 0, offsetEast + (float) position.x, offsetNorth + (float) position.y, 0f);

            Matrix.multiplyMV(vOut, 0, modelViewMatrix, 0, vIn, 0);
            // Dividing by w turns the homogeneous result into a plain eye-space depth used by the
            // comparator and scaleByPosition.
            zPosition = vOut[2] / vOut[3];

            Matrix.multiplyMM(modelViewProjectionMatrix, 0, frame, 0, modelViewMatrix, 0);

            // This multiplies the modelViewProjection matrix by the position vector,
            // yielding the normalized device coordinates.
            Matrix.multiplyMV(vOut, 0, modelViewProjectionMatrix, 0, vIn, 0);

            projectedPosition.x = vOut[0] / vOut[3];
            projectedPosition.y = vOut[1] / vOut[3];
        }
    }
}
