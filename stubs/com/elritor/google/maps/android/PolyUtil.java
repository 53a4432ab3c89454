// Stand-in for the polygon utility that the course-viewer library ships (com.elritor.google.maps.android);
// written from its Kotlin users. The served android-maps-utils can't take its place: its LatLng comes from
// play-services-maps, which no registry here serves.
package com.elritor.google.maps.android;

import com.elritor.LatLng;

import java.util.List;

public class PolyUtil {

    /**
     * Even-odd test of the point against the polygon (closed from the last point to the first), with
     * the edges taken as straight lines on the Mercator projection. geodesic is accepted as callers
     * pass it; over a golf course great-circle and Mercator edges differ by centimetres.
     */
    public static boolean containsLocation(double lat, double lng, List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        double y = mercatorY(lat);
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            double ya = mercatorY(a.latitude), yb = mercatorY(b.latitude);
            double xa = wrap(a.longitude - lng), xb = wrap(b.longitude - lng);
            if ((ya > y) != (yb > y) && 0 < (xb - xa) * (y - ya) / (yb - ya) + xa)
                inside = !inside;
        }
        return inside;
    }

    private static double mercatorY(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    /** Longitude difference into [-180, 180). */
    private static double wrap(double d) {
        return ((d + 180) % 360 + 360) % 360 - 180;
    }
}
