/*
 * Callbacks that pass a custom layer's extreme points when it is added or removed, plus a final
 * callback when a change finishes.
 */
package com.elritor.viewer.drawing.custom;

import com.elritor.viewer.math.ExtremePoints;

public interface CustomLayerChangeListener {
    public void onLayerAdded( ExtremePoints layerExtremePoints);
    public void onLayerRemoved(ExtremePoints layerExtremePoints);
    public void onChangeFinished();
}
