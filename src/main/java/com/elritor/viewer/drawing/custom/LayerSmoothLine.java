/*
 * Manages smooth lines by integer id in a concurrent map and maintains four extreme vectors
 * bounding the whole layer. The add, delete and release methods report each affected line's bounds
 * to an optional listener as removed or added. They then recompute the layer bounds from every
 * stored line and call onChangeFinished as their final step. Drawing hands every stored line to
 * the renderer.
 */
package com.elritor.viewer.drawing.custom;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.drawing.BaseDrawingObject;
import com.elritor.viewer.math.ExtremePoints;
import com.elritor.viewer.math.Vector;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LayerSmoothLine extends BaseDrawingObject {

    protected Vector extremeLeft;
    protected Vector extremeTop;
    protected Vector extremeRight;
    protected Vector extremeBottom;
    /**
     * Created on the first non-null extreme and afterwards updated or cleared in place; never
     * reset to null.
     */
    protected ExtremePoints extremePoints;
    /**
     * Keyed by builder id, so re-adding an id updates the existing line instead of duplicating it.
     */
    private Map<Integer, CustomSmoothLine> arrayData = new ConcurrentHashMap<>();
    private String TAG = getClass().getSimpleName();



    public void addSmoothLine(CustomOverlay.SmoothLineBuilder builder, CustomLayerChangeListener layerChangeListener) {
        if (builder != null && builder.positions != null) {
            // Existing line: bounds are reported removed before update and added after, each only
            // when the line has bounds.
            if (arrayData.get(builder.id) != null) {
                CustomSmoothLine element = arrayData.get(builder.id);
                if (element.extremePoints != null && layerChangeListener != null) {
                    layerChangeListener.onLayerRemoved(element.getExtremePoints());
                }
                element.update(builder.positions);
                if (element.extremePoints != null && layerChangeListener != null) {
                    layerChangeListener.onLayerAdded(element.getExtremePoints());
                }
            } else {
                CustomSmoothLine element = new CustomSmoothLine(builder);
                arrayData.put(builder.id, element);
                if (element.extremePoints != null && layerChangeListener != null) {
                    layerChangeListener.onLayerAdded(element.extremePoints);
                }
            }
        }
        // Reached even for a null builder or null positions, so bounds are rebuilt and
        // onChangeFinished is sent regardless.
        updateExtremePointsForLayer();
        if (layerChangeListener != null) {
            layerChangeListener.onChangeFinished();
        }
    }

    public void deleteSmoothLine(int id, CustomLayerChangeListener layerChangeListener) {
        CustomSmoothLine object = arrayData.get(id);
        if (object != null) {
            if (object.extremePoints != null && layerChangeListener != null) {
                layerChangeListener.onLayerRemoved(object.getExtremePoints());
            }
            object.release();
        }
        // Harmless for an unknown id; the rebuild and notification still happen.
        arrayData.remove(id);
        updateExtremePointsForLayer();
        if (layerChangeListener != null) {
            layerChangeListener.onChangeFinished();
        }
    }

    public void release(CustomLayerChangeListener layerChangeListener) {
        for (CustomSmoothLine obj : arrayData.values()) {
            if (obj.extremePoints != null && layerChangeListener != null) {
                layerChangeListener.onLayerRemoved(obj.getExtremePoints());
            }
            obj.release();
        }
        // Emptied only after all lines were reported and released; the rebuild then leaves the
        // four extremes null.
        arrayData.clear();
        updateExtremePointsForLayer();
        if (layerChangeListener != null) {
            layerChangeListener.onChangeFinished();
        }
    }

    public void draw(Course3DRenderer renderer) {
        for (CustomSmoothLine obj : arrayData.values()) {
            // No minimum point count is checked; every line is drawn.
            obj.draw(renderer);
        }
    }

    /**
     * Live view over the map values, so it tracks later additions and deletions.
     */
    public Collection<CustomSmoothLine> getObjects() {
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
     * Recomputed in full on each change, since a deletion may shrink the bounds and an incremental
     * min or max cannot shrink.
     */
    private void updateExtremePointsForLayer() {
        releaseExtremePoints();
        for (CustomSmoothLine obj : arrayData.values()) {
            updateExtremePoints(obj.extremeLeft);
            updateExtremePoints(obj.extremeRight);
            updateExtremePoints(obj.extremeTop);
            updateExtremePoints(obj.extremeBottom);
        }
    }

    /**
     * Seeds all four extremes from the first non-null vector, then replaces each only on a
     * strictly greater or smaller coordinate, so ties keep the earlier point. With (1,1) then
     * (1,7): x equals 1 on both sides, so left and right stay (1,1), and top becomes (1,7).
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
