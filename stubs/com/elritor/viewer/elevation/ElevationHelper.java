// Stand-in for the course-viewer library's (com.elritor.viewer) terrain heights; written from the call in
// CustomDistanceMarker. The format of the course elevation JSON (setCourseVectorElevationData) is not known
// from the project's code, so the stand-in terrain is flat: every height is 0.
package com.elritor.viewer.elevation;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.math.Vector;

public class ElevationHelper {
    private static final ElevationHelper INSTANCE = new ElevationHelper();

    public static ElevationHelper getInstance() {
        return INSTANCE;
    }

    public double getHeightInPoint(Vector scenePosition, Course3DRenderer renderer, boolean exact) {
        return 0;
    }
}
