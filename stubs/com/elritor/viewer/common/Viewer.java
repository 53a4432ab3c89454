// Stand-in for the course-viewer library's (com.elritor.viewer) course view; written from its users, the
// round screens (CourseMapActivity, CombineCourseMapActivity, HistoryCourseActivity and their helpers).
// It draws no 3D course: it keeps the state the screens set (course data, hole, tee box, modes, markers,
// options), calls their listeners when that state changes and draws the current hole as plain outlines.
package com.elritor.viewer.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.Course3DRendererBase.NavigationMode;
import com.elritor.viewer.Course3DRendererBase.ViewerMode;
import com.elritor.viewer.HoleWithinCourse;
import com.elritor.viewer.drawing.Layer;
import com.elritor.viewer.drawing.PointList;
import com.elritor.viewer.drawing.PointListLayer;
import com.elritor.viewer.elevation.ElevationHelper;
import com.elritor.viewer.math.Vector;
import com.elritor.viewer.math.VectorMath;
import com.elritor.viewer.parcer.BaseShapeObject;
import com.elritor.viewer.parcer.ClubDataModel;
import com.elritor.viewer.parcer.Shape;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Viewer extends View {

    public interface CurrentHoleChangedListener {
        void onHoleChanged(HoleWithinCourse hole, boolean isSaveScore);

        void onHoleFailed();
    }

    public interface NavigationModeChangedListener {
        /** The mode's ordinal in Course3DRendererBase.NavigationMode. */
        void onNavigationModeChanged(int navigationMode);
    }

    /** Front, centre and back of the current green, in the viewer's unit. */
    public interface OnGPSDistancesUpdatedListener {
        void OnGPSDistancesUpdated(Integer front, Integer center, Integer back);

        default void onGPSDistancesUpdated(Integer front, Integer center, Integer back) {
            OnGPSDistancesUpdated(front, center, back);
        }
    }

    public interface OnGPSSlopDistancesUpdatedListener {
        void onGPSSlopDistancesUpdated(int front, int center, int back);
    }

    public interface OnHazardDistanceChangeListener {
        void onHazardDistanceChange(int distance1, int distance2, int distance3, int distance4);
    }

    public interface FlyoverFinishListener {
        void onFlyoverFinished();
    }

    public interface GPSInLastHoleGreenListener {
        void onGPSInLastHoleGreen();
    }

    public interface CalibrateTapListener {
        void onCalibrateTap(Location location);
    }

    private static final String COURSE_ID = "COURSE_ID";

    private final Course3DRenderer renderer = new Course3DRenderer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<String, String> courseData;
    private Map<String, String> elevationData;
    private HashMap<String, Integer[]> parData;
    private JsonArray holes = new JsonArray();
    private final ArrayList<PointList> holeOutlines = new ArrayList<>();
    private NavigationMode navigationMode = NavigationMode.OverallHole3;
    private int currentHole;
    private int teeBoxOrder;
    private boolean measurementSystem;
    private boolean locationVisible;
    private boolean autoZoomEnabled;
    private boolean clubSuggestionEnabled;
    private boolean approachAssistEnabled;
    private boolean activeSlopEnabled;
    private boolean trueDistance;
    private boolean calibrate;
    private ArrayList<ClubDataModel> clubData = new ArrayList<>();
    private String weatherData;

    private CurrentHoleChangedListener currentHoleChangedListener;
    private NavigationModeChangedListener navigationModeChangedListener;
    private OnGPSDistancesUpdatedListener onGPSDistancesUpdatedListener;
    private OnGPSSlopDistancesUpdatedListener onGPSSlopDistancesUpdatedListener;
    private OnHazardDistanceChangeListener onHazardDistanceChangeListener;
    private FlyoverFinishListener flyoverFinishListener;
    private GPSInLastHoleGreenListener gpsInLastHoleGreenListener;
    private CalibrateTapListener calibrateTapListener;

    public Viewer(Context context) {
        super(context);
    }

    public Viewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Course3DRenderer getRenderer() {
        return renderer;
    }

    /**
     * courseData holds the course vector JSON under the key named by its "COURSE_ID" entry;
     * metric picks metres over yards. The other arguments are kept as given.
     */
    public void initWithMode(Map<String, String> courseData, boolean option, boolean metric,
                             HashMap<String, Integer[]> parData, Object extra, ViewerMode viewerMode) {
        this.courseData = courseData;
        this.parData = parData;
        setMeasurementSystem(metric);
        renderer.viewerMode = viewerMode == null ? ViewerMode.classic : viewerMode;
        holes = new JsonArray();
        try {
            String vector = courseData.get(courseData.get(COURSE_ID));
            JsonObject gps = JsonParser.parseString(vector).getAsJsonObject().getAsJsonObject("vectorGPSObject");
            holes = gps.getAsJsonObject("Holes").getAsJsonArray("Hole");
        } catch (RuntimeException e) {
            // no or unreadable vector data: the viewer shows no hole
        }
        Vector origin = null;
        for (JsonElement hole : holes) {
            for (Shape s : shapes(hole.getAsJsonObject(), "Perimeter"))
                if (origin == null) origin = firstPoint(s);
        }
        if (origin != null) Layer.setOrigin(origin.y, origin.x);
        invalidate();
    }

    public void setCourseVectorElevationData(Map<String, String> data, boolean option) {
        elevationData = data;
    }

    public void setCurrentHole(int hole, NavigationMode mode, boolean isIgnoreLocation, int teeBoxOrder, boolean isSaveScore) {
        JsonObject found = null;
        for (JsonElement h : holes) {
            JsonElement n = h.getAsJsonObject().get("HoleNumber");
            if (n != null && !n.isJsonNull() && n.getAsInt() == hole) found = h.getAsJsonObject();
        }
        if (found == null) {
            if (currentHoleChangedListener != null) currentHoleChangedListener.onHoleFailed();
            return;
        }
        currentHole = hole;
        this.teeBoxOrder = teeBoxOrder;
        holeOutlines.clear();
        renderer.green = layer(found, "Green");
        PointListLayer perimeter = layer(found, "Perimeter");
        if (perimeter != null) holeOutlines.addAll(perimeter.getPointList());
        if (renderer.green != null) holeOutlines.addAll(renderer.green.getPointList());
        ArrayList<Shape> centre = shapes(found, "Greencenter");
        Vector flag = centre.isEmpty() ? greenMiddle() : firstPoint(centre.get(0));
        renderer.flagLocationGPS = flag == null ? null : location(flag.y, flag.x);
        setNavigationMode(mode);
        if (currentHoleChangedListener != null)
            currentHoleChangedListener.onHoleChanged(new HoleWithinCourse(hole), isSaveScore);
        updateDistances();
        invalidate();
    }

    public void setCurrentLocationGPS(Location location, boolean option) {
        renderer.currentLocationGPS = location;
        updateDistances();
        if (gpsInLastHoleGreenListener != null && currentHole == lastHole() && renderer.isInTheGreen(location))
            gpsInLastHoleGreenListener.onGPSInLastHoleGreen();
        invalidate();
    }

    public NavigationMode getNavigationMode() {
        return navigationMode;
    }

    public void setNavigationMode(NavigationMode mode) {
        navigationMode = mode;
        if (navigationModeChangedListener != null)
            navigationModeChangedListener.onNavigationModeChanged(mode.ordinal());
        // no flyover is played, so it is over at once
        if (mode == NavigationMode.Flyover && flyoverFinishListener != null)
            post(flyoverFinishListener::onFlyoverFinished);
    }

    public boolean getMeasurementSystem() {
        return measurementSystem;
    }

    public void setMeasurementSystem(boolean metric) {
        measurementSystem = metric;
        renderer.metric = metric;
        updateDistances();
    }

    public double getUserElevation() {
        Location l = renderer.currentLocationGPS;
        return l == null ? 0 : ElevationHelper.getInstance().getHeightInPoint(scenePoint(l), renderer, true);
    }

    public double getUserFlagElevation() {
        Location l = renderer.flagLocationGPS;
        return l == null ? 0 : ElevationHelper.getInstance().getHeightInPoint(scenePoint(l), renderer, true);
    }

    public void setCalibrateToViewer(boolean calibrate) {
        this.calibrate = calibrate;
    }

    public void setTrueDistanceToViewer(boolean trueDistance) {
        this.trueDistance = trueDistance;
    }

    public void setLocationVisible(boolean visible) {
        locationVisible = visible;
        invalidate();
    }

    public void setAutoZoomEnabled(boolean enabled) {
        autoZoomEnabled = enabled;
    }

    // Boolean, not boolean: the screens assign nullable settings (null counts as off)
    public Boolean getClubSuggestionEnabled() {
        return clubSuggestionEnabled;
    }

    public Boolean isClubSuggestionEnabled() {
        return clubSuggestionEnabled;
    }

    public void setClubSuggestionEnabled(Boolean enabled) {
        clubSuggestionEnabled = Boolean.TRUE.equals(enabled);
    }

    public Boolean getApproachAssistEnabled() {
        return approachAssistEnabled;
    }

    public Boolean isApproachAssistEnabled() {
        return approachAssistEnabled;
    }

    public void setApproachAssistEnabled(Boolean enabled) {
        approachAssistEnabled = Boolean.TRUE.equals(enabled);
    }

    public boolean isActiveSlopEnabled() {
        return activeSlopEnabled;
    }

    public void setActiveSlopEnabled(boolean enabled) {
        activeSlopEnabled = enabled;
    }

    public void setClubData(ArrayList<ClubDataModel> clubData) {
        this.clubData = clubData;
    }

    public void setWeatherData(String weatherData) {
        this.weatherData = weatherData;
    }

    /** The stand-in shows no weather, so there is nothing to move to the current hole. */
    public void setCurrentHoleInWeather() {
    }

    /** The stand-in draws no distance markers, smooth lines or dot arrays. */
    public void removeDistanceMarker() {
    }

    public void removeAllSmoothLines() {
    }

    public void removeAllDotArrays() {
    }

    public void setCurrentHoleChangedListener(CurrentHoleChangedListener l) { currentHoleChangedListener = l; }
    public void setNavigationModeChangedListener(NavigationModeChangedListener l) { navigationModeChangedListener = l; }
    public void setOnGPSDistancesUpdatedListener(OnGPSDistancesUpdatedListener l) { onGPSDistancesUpdatedListener = l; }
    public OnGPSDistancesUpdatedListener getOnGPSDistancesUpdatedListener() { return onGPSDistancesUpdatedListener; }
    public void setOnGPSSlopDistancesUpdatedListener(OnGPSSlopDistancesUpdatedListener l) { onGPSSlopDistancesUpdatedListener = l; }
    public void setHazardDistanceListener(OnHazardDistanceChangeListener l) { onHazardDistanceChangeListener = l; }
    public OnHazardDistanceChangeListener getOnHazardDistanceChangeListener() { return onHazardDistanceChangeListener; }
    public void setFlyoverFinishListener(FlyoverFinishListener l) { flyoverFinishListener = l; }
    public void setGPSInLastHoleGreenListener(GPSInLastHoleGreenListener l) { gpsInLastHoleGreenListener = l; }
    public void setCalibrateTapListener(CalibrateTapListener l) { calibrateTapListener = l; }

    public void onDestroy() {
        currentHoleChangedListener = null;
        navigationModeChangedListener = null;
        onGPSDistancesUpdatedListener = null;
        onGPSSlopDistancesUpdatedListener = null;
        onHazardDistanceChangeListener = null;
        flyoverFinishListener = null;
        gpsInLastHoleGreenListener = null;
        calibrateTapListener = null;
    }

    /** Front (nearest green point), centre (flag) and back (farthest green point) from the player. */
    private void updateDistances() {
        Location l = renderer.currentLocationGPS;
        PointListLayer green = renderer.green;
        if (l == null || green == null || onGPSDistancesUpdatedListener == null) return;
        Vector p = scenePoint(l);
        double front = Double.MAX_VALUE;
        for (PointList list : green.getPointList())
            for (Vector v : list.getPointList()) front = Math.min(front, VectorMath.distanceWithVector1(p, v));
        double back = VectorMath.distanceWithVector1(p, green.getDistanceToPosition(p));
        double unit = measurementSystem ? 1 : 1.0936133;
        int centre = renderer.flagLocationGPS == null ? 0 : (int) renderer.distance(l, renderer.flagLocationGPS);
        onGPSDistancesUpdatedListener.OnGPSDistancesUpdated((int) (front * unit), centre, (int) (back * unit));
    }

    private int lastHole() {
        int last = 0;
        for (JsonElement h : holes) {
            JsonElement n = h.getAsJsonObject().get("HoleNumber");
            if (n != null && !n.isJsonNull()) last = Math.max(last, n.getAsInt());
        }
        return last;
    }

    private Vector greenMiddle() {
        if (renderer.green == null) return null;
        Vector c = VectorMath.centeroid(renderer.green.getFirstPointList().getPointList());
        return new Vector(Layer.inverseLon(c.x), Layer.inverseLat(c.y));
    }

    /** A layer of the hole ("Green", "Perimeter", ...) as "Shapes": {"Shape": [{"Points": ...}]}. */
    private static ArrayList<Shape> shapes(JsonObject hole, String layer) {
        ArrayList<Shape> list = new ArrayList<>();
        try {
            for (JsonElement s : hole.getAsJsonObject(layer).getAsJsonObject("Shapes").getAsJsonArray("Shape"))
                list.add(new Shape(s.getAsJsonObject().get("Points").getAsString()));
        } catch (RuntimeException e) {
            // the layer is absent or malformed
        }
        return list;
    }

    private static PointListLayer layer(JsonObject hole, String name) {
        ArrayList<Shape> list = shapes(hole, name);
        try {
            return list.isEmpty() ? null : new PointListLayer(new BaseShapeObject(list), true);
        } catch (Exception e) {
            return null;
        }
    }

    /** A shape's first point as (lon, lat). */
    private static Vector firstPoint(Shape shape) {
        String[] p = shape.getPoints().split(",")[0].trim().split(" ");
        return new Vector(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
    }

    private static Location location(double lat, double lon) {
        Location l = new Location("viewer");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    private static Vector scenePoint(Location l) {
        return new Vector(Layer.transformLon(l.getLongitude()), Layer.transformLat(l.getLatitude()));
    }

    // plain top-down placeholder: the hole's outlines fitted into the view

    private RectF sceneBounds() {
        RectF b = null;
        for (PointList list : holeOutlines) {
            if (list.getBoundingBox() == null) continue;
            if (b == null) b = new RectF(list.getBoundingBox());
            else b.union(list.getBoundingBox());
        }
        return b;
    }

    private float scale(RectF b) {
        return 0.9f * Math.min(getWidth() / Math.max(b.width(), 1f), getHeight() / Math.max(b.height(), 1f));
    }

    private void paint(Canvas canvas) {
        ViewerMode mode = renderer.viewerMode;
        canvas.drawColor(mode == ViewerMode.dark ? Color.BLACK : mode == ViewerMode.light ? Color.WHITE : Color.rgb(46, 125, 50));
        RectF b = sceneBounds();
        if (b == null) return;
        float s = scale(b);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(mode == ViewerMode.light ? Color.DKGRAY : Color.WHITE);
        for (PointList list : holeOutlines) {
            Vector[] pts = list.getPointList();
            for (int i = 0; i < pts.length; i++) {
                Vector a = pts[i], c = pts[(i + 1) % pts.length];
                canvas.drawLine(sx(a.x, b, s), sy(a.y, b, s), sx(c.x, b, s), sy(c.y, b, s), paint);
            }
        }
        Location l = renderer.currentLocationGPS;
        if (locationVisible && l != null) {
            Vector p = scenePoint(l);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(sx(p.x, b, s), sy(p.y, b, s), 10, paint);
        }
    }

    private float sx(double x, RectF b, float s) {
        return getWidth() / 2f + (float) (x - b.centerX()) * s;
    }

    private float sy(double y, RectF b, float s) {
        return getHeight() / 2f - (float) (y - b.centerY()) * s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint(canvas);
    }

    /**
     * Like a renderer that draws when its scene changes, it asks for a frame on attach and on each change
     * (invalidate) while attached, and takes the asked-for picture on that frame.
     */
    private Choreographer choreographer; // the UI thread's, while attached
    private boolean framePending;
    private final Choreographer.FrameCallback frame = frameTimeNanos -> {
        framePending = false;
        if (renderer.screenShot && getWidth() > 0 && getHeight() > 0) {
            renderer.screenShot = false;
            Bitmap shot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            paint(new Canvas(shot));
            renderer.courseScreenshot = shot;
        }
    };

    private void requestFrame() {
        if (choreographer != null && !framePending) {
            framePending = true;
            choreographer.postFrameCallback(frame);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
        requestFrame();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        choreographer = Choreographer.getInstance();
        requestFrame();
    }

    @Override
    protected void onDetachedFromWindow() {
        choreographer.removeFrameCallback(frame);
        choreographer = null;
        framePending = false;
        super.onDetachedFromWindow();
    }

    /** A tap while calibrating reports the course point under the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF b = sceneBounds();
        if (event.getAction() != MotionEvent.ACTION_UP || !calibrate || calibrateTapListener == null || b == null)
            return true;
        float s = scale(b);
        double x = b.centerX() + (event.getX() - getWidth() / 2f) / s;
        double y = b.centerY() - (event.getY() - getHeight() / 2f) / s;
        calibrateTapListener.onCalibrateTap(location(Layer.inverseLat(y), Layer.inverseLon(x)));
        return true;
    }
}
