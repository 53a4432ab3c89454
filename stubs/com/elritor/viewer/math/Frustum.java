// Stand-in for the course-viewer library's (com.elritor.viewer) view-frustum culling; written from the calls
// in src/main/java/com/elritor/viewer/drawing/**. The stand-in renderer has no camera, so nothing is culled.
package com.elritor.viewer.math;

import java.util.ArrayList;

public class Frustum {

    public static boolean isPolygonInFrustum(ArrayList<Vector> polygon) {
        return true;
    }
}
