// Stand-in for the course-viewer library's (com.elritor.viewer) OpenGL course renderer; written from its
// users (the round screens through Viewer.getRenderer(), and drawing.**). It renders no 3D scene: it keeps
// the state the screens read and set, and measures on the current hole's green.
package com.elritor.viewer;

import android.graphics.Bitmap;
import android.location.Location;

import com.elritor.viewer.drawing.Layer;
import com.elritor.viewer.drawing.PointListLayer;
import com.elritor.viewer.math.Vector;

public class Course3DRenderer extends Course3DRendererBase {
    static final double YARDS_PER_METRE = 1.0936133;

    // what the drawing classes bind when they draw (no GL program here, so all stay unset)
    public final float[] modelViewMatrix = new float[16];
    public int aPositionLocation;
    public int vColor;
    public int opacity;
    public int isTexture;
    public ViewerMode viewerMode = ViewerMode.classic;

    public Location currentLocationGPS;
    /** The current hole's flag (its green centre). */
    public Location flagLocationGPS;
    public boolean isActivityPause;
    public boolean needToUpdateSmoothLine;
    /** Set to ask for courseScreenshot; the viewer clears it once the picture is taken. */
    public boolean screenShot;
    public Bitmap courseScreenshot;

    /** Metres when true, yards otherwise; the stand-in Viewer sets it (setMeasurementSystem). */
    public boolean metric;
    /** The current hole's green in scene coordinates (Layer); the stand-in Viewer sets it. */
    public PointListLayer green;

    public void bindMatrix() {
    }

    public void enableDepth() {
    }

    public void disableDepth() {
    }

    /** Distance between the two points in the viewer's unit (metres or yards). */
    public double distance(Location from, Location to) {
        double metres = from.distanceTo(to);
        return metric ? metres : metres * YARDS_PER_METRE;
    }

    public boolean isInTheGreen(Location location) {
        return location != null && green != null && green.isLocationInLayer(scenePoint(location));
    }

    static Vector scenePoint(Location location) {
        return new Vector(Layer.transformLon(location.getLongitude()), Layer.transformLat(location.getLatitude()));
    }
}
