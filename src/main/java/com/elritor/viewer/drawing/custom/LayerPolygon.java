/*
 * Keeps polygons in a concurrent map keyed by builder id and tracks four extreme vectors (left,
 * right, top, bottom) that bound the whole layer. Each mutator (add, delete, release) reports
 * per-polygon bounds to an optional listener as removed or added events. It then rebuilds the
 * layer bounds from every remaining polygon and calls onChangeFinished last. Drawing passes each
 * polygon with enough positions to the renderer.
 */
package com.elritor.viewer.drawing.custom;

import android.util.Log;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.drawing.BaseDrawingObject;
import com.elritor.viewer.math.ExtremePoints;
import com.elritor.viewer.math.Vector;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LayerPolygon extends BaseDrawingObject {

    protected Vector extremeLeft;
    protected Vector extremeTop;
    protected Vector extremeRight;
    protected Vector extremeBottom;
    /**
     * Created on the first non-null extreme and from then on updated or cleared in place but never
     * set back to null, so it stays non-null once any polygon has supplied bounds.
     */
    protected ExtremePoints extremePoints;
    /**
     * A repeated builder id updates the stored polygon rather than adding a second one;
     * ConcurrentHashMap lets the loops here iterate without ConcurrentModificationException.
     */
    private Map<Integer, CustomPolygon> arrayData = new ConcurrentHashMap<>();
    private String TAG = getClass().getSimpleName();

    public void addPolygon(CustomOverlay.PolygonBuilder polygonBuilder, CustomLayerChangeListener layerChangeListener) {
        if (polygonBuilder != null && polygonBuilder.positions != null) {
            // For an existing id the listener sees the old bounds removed before update and the
            // new bounds added after it, each only when the element has bounds.
            if (arrayData.get(polygonBuilder.id) != null) {
                CustomPolygon element = arrayData.get(polygonBuilder.id);
                if (element.extremePoints != null && layerChangeListener != null) {
                    layerChangeListener.onLayerRemoved(element.getExtremePoints());
                }
                element.update(polygonBuilder.positions);
                if (element.extremePoints != null && layerChangeListener != null) {
                    layerChangeListener.onLayerAdded(element.getExtremePoints());
                }
            } else {
                CustomPolygon element = new CustomPolygon(polygonBuilder);
                arrayData.put(polygonBuilder.id, element);
                if (element.extremePoints != null && layerChangeListener != null) {
                    layerChangeListener.onLayerAdded(element.extremePoints);
                }
            }
        }
        // Reached even when the builder or its positions are null, so such a call still rebuilds
        // bounds and still signals onChangeFinished.
        updateExtremePointsForLayer();
        if (layerChangeListener != null) {
            layerChangeListener.onChangeFinished();
        }
    }


    public void deletePolygon(int id, CustomLayerChangeListener layerChangeListener) {
        CustomPolygon object = arrayData.get(id);
        if (object != null) {
            if (object.extremePoints != null && layerChangeListener != null) {
                layerChangeListener.onLayerRemoved(object.getExtremePoints());
            }
            object.release();
        }
        // Removing an absent id leaves the map unchanged, but bounds are still rebuilt and the
        // listener still notified.
        arrayData.remove(id);
        updateExtremePointsForLayer();
        if (layerChangeListener != null) {
            layerChangeListener.onChangeFinished();
        }
    }

    public void release(CustomLayerChangeListener layerChangeListener) {
        for (CustomPolygon obj : arrayData.values()) {
            if (obj.extremePoints != null && layerChangeListener != null) {
                layerChangeListener.onLayerRemoved(obj.getExtremePoints());
            }
            obj.release();
        }
        // Cleared only after every polygon has been reported and released; the rebuild that
        // follows leaves all four extremes null.
        arrayData.clear();
        updateExtremePointsForLayer();
        if (layerChangeListener != null) {
            layerChangeListener.onChangeFinished();
        }
    }

    public void draw(Course3DRenderer renderer) {
        for (CustomPolygon obj : arrayData.values()) {
            // A polygon needs at least three points to be drawn
            if (obj.positions.size() < 3) {
                continue;
            }
            obj.draw(renderer);
        }
    }


    /**
     * A live view of the map values, so later adds and deletes show through it.
     */
    public Collection<CustomPolygon> getObjects() {
        return arrayData.values();
    }


    private void releaseExtremePoints() {
        extremeLeft = null;
        extremeRight = null;
        extremeTop = null;
        extremeBottom = null;
        if (extremePoints != null)
            extremePoints.clear();
    }

    /**
     * A full rebuild, linear in the polygon count, since a deletion can shrink the bounds and a
     * running min or max cannot undo that.
     */
    private void updateExtremePointsForLayer() {
        releaseExtremePoints();
        for (CustomPolygon obj : arrayData.values()) {
            updateExtremePoints(obj.extremeLeft);
            updateExtremePoints(obj.extremeRight);
            updateExtremePoints(obj.extremeTop);
            updateExtremePoints(obj.extremeBottom);
        }
    }

    private void addLog(String message) {
        Log.e(getClass().getSimpleName(), message);
    }

    /**
     * The first non-null vector seeds all four extremes, and later ones widen them; strict
     * comparisons keep the earlier point on ties. Folding (2,5) then (-1,3): all start at (2,5),
     * -1 < 2 makes left (-1,3), 3 < 5 makes bottom (-1,3), and right and top stay (2,5).
     */
    private void updateExtremePoints(Vector extreme) {
        if (extreme == null)
            return;
        if (extremeLeft == null) {
            extremeLeft = new Vector(extreme);
            extremeTop = new Vector(extreme);
            extremeRight = new Vector(extreme);
            extremeBottom = new Vector(extreme);
        } else {
            if (extreme.x < extremeLeft.x)
                extremeLeft = new Vector(extreme);
            if (extreme.x > extremeRight.x)
                extremeRight = new Vector(extreme);
            if (extreme.y < extremeBottom.y) {
                extremeBottom = new Vector(extreme);
            }
            if (extreme.y > extremeTop.y) {
                extremeTop = new Vector(extreme);
            }
        }
        if (extremePoints == null) {
            extremePoints = new ExtremePoints(extremeLeft, extremeRight, extremeTop, extremeBottom);
        } else {
            extremePoints.update(extremeLeft, extremeRight, extremeTop, extremeBottom);
        }
    }

    public int getCount() {
        return arrayData.size();
    }

    public Vector getExtremeLeft() {
        return extremeLeft;
    }

    public Vector getExtremeTop() {
        return extremeTop;
    }

    public Vector getExtremeRight() {
        return extremeRight;
    }

    public Vector getExtremeBottom() {
        return extremeBottom;
    }

    public ExtremePoints getExtremePoints() {
        return extremePoints;
    }
}
