// Stand-in for the course-viewer library's (com.elritor.viewer) extreme-points holder; written from the
// calls in src/main/java/com/elritor/viewer/drawing/**: the left, right, top and bottom points of a layer.
package com.elritor.viewer.math;

public class ExtremePoints {
    public Vector left, right, top, bottom;

    public ExtremePoints(Vector left, Vector right, Vector top, Vector bottom) {
        update(left, right, top, bottom);
    }

    public void update(Vector left, Vector right, Vector top, Vector bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void clear() {
        update(null, null, null, null);
    }
}
