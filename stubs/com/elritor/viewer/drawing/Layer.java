// Stand-in for the course-viewer library's (com.elritor.viewer) map projection; written from the calls in
// src/main/java/com/elritor/viewer/drawing/**. Scene x/y are metres east/north of an origin (a local
// equirectangular projection with the WGS84 radii of curvature at the origin, good to centimetres over the
// few kilometres of a course); the stand-in viewer puts the origin on the loaded course.
package com.elritor.viewer.drawing;

public class Layer {
    private static final double A = 6378137.0, E2 = 6.69437999014e-3; // WGS84 semi-major axis, eccentricity²
    private static double originLat, originLon;
    private static double latScale = A * (1 - E2) * Math.PI / 180, lonScale = A * Math.PI / 180;

    public static void setOrigin(double lat, double lon) {
        originLat = lat;
        originLon = lon;
        double s = Math.sin(Math.toRadians(lat)), w = Math.sqrt(1 - E2 * s * s);
        latScale = A * (1 - E2) / (w * w * w) * Math.PI / 180;
        lonScale = A / w * Math.cos(Math.toRadians(lat)) * Math.PI / 180;
    }

    public static double transformLat(double lat) {
        return (lat - originLat) * latScale;
    }

    public static double transformLon(double lon) {
        return (lon - originLon) * lonScale;
    }

    public static double inverseLat(double y) {
        return originLat + y / latScale;
    }

    public static double inverseLon(double x) {
        return originLon + x / lonScale;
    }
}
