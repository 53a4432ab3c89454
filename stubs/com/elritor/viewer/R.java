// Stand-in for the course-viewer library's (com.elritor.viewer) resource ids; written from
// CustomDistanceMarker and CalibrateDistanceMarker. The library's images and font are not part of the
// project, so every id is 0 (no resource); the stand-in renderer never loads them.
package com.elritor.viewer;

public final class R {
    public static final class drawable {
        public static int icon_calibrate;
        public static int mark_icon;
    }

    public static final class font {
        public static int roboto_bold_italic_custom;
    }
}
