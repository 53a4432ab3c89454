/*
 * Holds segment lines by integer id in a concurrent map and keeps four extreme vectors bounding
 * the whole layer. Adding, deleting and releasing each report the affected line's bounds to an
 * optional listener. After that they rebuild the layer bounds from every remaining line and finish
 * with onChangeFinished, so the bounds match the map whenever a mutator returns. Drawing forwards
 * every stored line to the renderer.
 */
package com.elritor.viewer.drawing.custom;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.drawing.BaseDrawingObject;
import com.elritor.viewer.math.ExtremePoints;
import com.elritor.viewer.math.Vector;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LayerSegmentLine extends BaseDrawingObject {
    protected Vector extremeLeft;
    protected Vector extremeTop;
    protected Vector extremeRight;
    protected Vector extremeBottom;
    /**
     * One entry per builder id; adding with an id already present updates that line in place.
     */
    private Map<Integer, CustomSegmentLine> arrayData = new ConcurrentHashMap<>();
    /**
     * Built lazily by the first non-null extreme, then updated or cleared in place;
     * getExtremePoints returns null until then.
     */
    protected ExtremePoints extremePoints;
    private String TAG = getClass().getSimpleName();

    public void addSegmentLine(CustomOverlay.SegmentBuilder builder, CustomLayerChangeListener layerChangeListener) {
        if (builder != null && builder.positions != null) {
            // Old bounds are withdrawn before update and the new ones announced after, so the
            // listener never receives the new bounds without the matching removal.
            if (arrayData.get(builder.id) != null) {
                CustomSegmentLine element = arrayData.get(builder.id);
                if (element.extremePoints != null && layerChangeListener != null) {
                    layerChangeListener.onLayerRemoved(element.getExtremePoints());
                }
                element.update(builder.positions);
                if (element.extremePoints != null && layerChangeListener != null) {
                    layerChangeListener.onLayerAdded(element.getExtremePoints());
                }
            } else {
                CustomSegmentLine element = new CustomSegmentLine(builder);
                arrayData.put(builder.id, element);
                if (element.extremePoints != null && layerChangeListener != null) {
                    layerChangeListener.onLayerAdded(element.extremePoints);
                }
            }
        }
        // Runs whether or not anything was added, so a null builder still triggers a rebuild and
        // onChangeFinished.
        updateExtremePointsForLayer();
        if (layerChangeListener != null) {
            layerChangeListener.onChangeFinished();
        }
    }



    public void deleteSegment(int id, CustomLayerChangeListener layerChangeListener) {
        CustomSegmentLine object = arrayData.get(id);
        if (object != null) {
            if (object.extremePoints != null && layerChangeListener != null) {
                layerChangeListener.onLayerRemoved(object.getExtremePoints());
            }
            object.release();
        }
        // Also called for an id that was not found, which leaves the map as it was.
        arrayData.remove(id);
        updateExtremePointsForLayer();
        if (layerChangeListener != null) {
            layerChangeListener.onChangeFinished();
        }
    }


    public void release(CustomLayerChangeListener layerChangeListener) {
        for (CustomSegmentLine obj : arrayData.values()) {
            if (obj.extremePoints != null && layerChangeListener != null) {
                layerChangeListener.onLayerRemoved(obj.getExtremePoints());
            }
            obj.release();
        }
        // Cleared after the loop so each line is first reported and released; the rebuild then
        // nulls all four extremes.
        arrayData.clear();
        updateExtremePointsForLayer();
        if (layerChangeListener != null) {
            layerChangeListener.onChangeFinished();
        }
    }

    public void draw(Course3DRenderer renderer) {
        // Every stored line is drawn with no check on its point count.
        for (CustomSegmentLine obj : arrayData.values()) {
            obj.draw(renderer);
        }
    }




    /**
     * Returns the map's live value view; it reflects later changes.
     */
    public Collection<CustomSegmentLine> getObjects() {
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
     * Rebuilt from scratch because a removed line can shrink the bounds, which widening alone
     * cannot undo.
     */
    private void updateExtremePointsForLayer() {
        releaseExtremePoints();
        for (CustomSegmentLine obj : arrayData.values()) {
            updateExtremePoints(obj.extremeLeft);
            updateExtremePoints(obj.extremeRight);
            updateExtremePoints(obj.extremeTop);
            updateExtremePoints(obj.extremeBottom);
        }
    }

    /**
     * The first non-null vector sets all four extremes; later ones replace one only when strictly
     * beyond it, so ties keep the first. With (0,0) then (4,-2): right becomes (4,-2) and bottom
     * (4,-2), while left and top stay (0,0).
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

    public ExtremePoints getExtremePoints() {
        return extremePoints;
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
}
