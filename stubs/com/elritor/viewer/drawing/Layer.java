// Stand-in for the course-viewer library's (com.elritor.viewer) map projection; written from the calls in
// src/main/java/com/elritor/viewer/drawing/**. Scene x/y are metres east/north of an origin (an
// equirectangular projection, good over the few kilometres of a course); the stand-in viewer puts the
// origin on the loaded course.
package com.elritor.viewer.drawing;

public class Layer {
    /** Metres per degree of latitude (WGS84 equatorial radius). */
    static final double METRES_PER_DEGREE = 6378137.0 * Math.PI / 180.0;
    private static double originLat, originLon, lonScale = METRES_PER_DEGREE;

    public static void setOrigin(double lat, double lon) {
        originLat = lat;
        originLon = lon;
        lonScale = METRES_PER_DEGREE * Math.cos(Math.toRadians(lat));
    }

    public static double transformLat(double lat) {
        return (lat - originLat) * METRES_PER_DEGREE;
    }

    public static double transformLon(double lon) {
        return (lon - originLon) * lonScale;
    }

    public static double inverseLat(double y) {
        return originLat + y / METRES_PER_DEGREE;
    }

    public static double inverseLon(double x) {
        return originLon + x / lonScale;
    }
}
