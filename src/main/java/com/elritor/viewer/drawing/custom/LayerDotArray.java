/*
 * Holds dot arrays keyed by builder id and keeps combined extreme points across all of them. Each
 * add, update or remove first tells the listener about the old extremes being removed and the new
 * ones being added. It then rebuilds the layer extremes from every array's four extreme vectors
 * and ends with onChangeFinished. Draw renders the arrays in the map's iteration order.
 */
package com.elritor.viewer.drawing.custom;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.drawing.BaseDrawingObject;
import com.elritor.viewer.math.ExtremePoints;
import com.elritor.viewer.math.Vector;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LayerDotArray extends BaseDrawingObject {

    protected ExtremePoints extremePoints;
    protected Vector extremeLeft, extremeTop, extremeRight, extremeBottom;
    private String TAG = this.getClass().getSimpleName();
    /**
     * A concurrent map, so iterating it during draw does not throw if another thread adds or
     * removes an entry.
     */
    private Map<Integer, CustomDotArray> arrayData = new ConcurrentHashMap<Integer, CustomDotArray>();

    /**
     * A null builder or null positions changes nothing, yet the layer extremes are still rebuilt
     * and onChangeFinished still fires.
     */
    public void addDotArray(final CustomOverlay.DotArrayBuilder builder, final CustomLayerChangeListener changeListener) {
        if(builder != null && builder.positions != null) {
            // A known id updates the existing array in place, with the listener told of the
            // removal before the update and the addition after it.
            if(arrayData.get(builder.id) != null) {
                CustomDotArray dotArray = arrayData.get(builder.id);
                if(dotArray.extremePoints != null ) {
                    if (changeListener != null)
                        changeListener.onLayerRemoved(dotArray.getExtremePoints());
                }
                dotArray.update(builder);
                if(dotArray.extremePoints != null) {
                    if (changeListener != null)
                        changeListener.onLayerAdded(dotArray.getExtremePoints());
                }
            } else {
                CustomDotArray dotArray = new CustomDotArray(builder);
                arrayData.put(builder.id, dotArray);
                if(dotArray.extremePoints != null) {
                    if (changeListener != null)
                        changeListener.onLayerAdded(dotArray.extremePoints);
                }
            }
        }
        updateExtremePointsForLayer();
        if (changeListener != null)
            changeListener.onChangeFinished();
    }

    /**
     * An unknown id just finds nothing; the rebuild and onChangeFinished run anyway.
     */
    public void removeDotArray(int id, final CustomLayerChangeListener changeListener) {
        CustomDotArray dotArray = arrayData.get(id);
        if(dotArray != null) {
            if(dotArray.extremePoints != null) {
                if (changeListener != null)
                    changeListener.onLayerRemoved(dotArray.getExtremePoints());
            }
            dotArray.release();
        }
        arrayData.remove(id);
        updateExtremePointsForLayer();
        if (changeListener != null)
            changeListener.onChangeFinished();
    }

    /**
     * Each array is reported as removed and freed before the map is emptied, so after this the
     * extremes are all null.
     */
    public void release(final CustomLayerChangeListener changeListener) {
        for(CustomDotArray dotArray : arrayData.values()) {
            if(dotArray.extremePoints != null) {
                if (changeListener != null)
                    changeListener.onLayerRemoved(dotArray.getExtremePoints());
            }
            dotArray.release();
        }
        arrayData.clear();
        updateExtremePointsForLayer();
        if (changeListener != null)
            changeListener.onChangeFinished();
    }

    public void draw(final Course3DRenderer renderer) {
        for(CustomDotArray dotArray : arrayData.values())
            dotArray.draw(renderer);
    }

    /**
     * Returns the map's live values view, so later adds and removes show through it.
     */
    public Collection<CustomDotArray> getObjects() {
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
     * The extremes are recomputed from nothing each time, which handles removal: for two arrays
     * whose left points have x 1 and -3, removing the second moves the layer's left back to x 1.
     */
    private void updateExtremePointsForLayer() {
        releaseExtremePoints();
        for(CustomDotArray array : arrayData.values()) {
            updateExtremePoints(array.extremeLeft);
            updateExtremePoints(array.extremeRight);
            updateExtremePoints(array.extremeTop);
            updateExtremePoints(array.extremeBottom);
        }
    }

    /**
     * Each candidate is tested on all four sides and stored as a new Vector, so later changes to
     * an array's vectors do not move the layer's extremes; null candidates are ignored.
     */
    private void updateExtremePoints(Vector position) {
        if (position == null)
            return;
        if(extremeLeft == null) {
            extremeLeft = new Vector(position);
            extremeTop = new Vector(position);
            extremeRight = new Vector(position);
            extremeBottom = new Vector(position);
        } else {
            if(position.x < extremeLeft.x)
                extremeLeft = new Vector(position);
            if(position.x > extremeRight.x)
                extremeRight = new Vector(position);
            if(position.y < extremeBottom.y)
                extremeBottom = new Vector(position);
            if(position.y > extremeTop.y)
                extremeTop = new Vector(position);
        }
        // The ExtremePoints object is made once and then updated in place on later calls.
        if(extremePoints == null) {
            extremePoints = new ExtremePoints(extremeLeft, extremeRight, extremeTop, extremeBottom);
        } else {
            extremePoints.update(extremeLeft, extremeRight, extremeTop, extremeBottom);
        }
    }

    public ExtremePoints getExtremePoints() {
        return this.extremePoints;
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
