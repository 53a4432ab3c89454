// Stand-in for the latitude/longitude pair that the course-viewer library ships (com.elritor.LatLng); written
// from its Kotlin users (polygons handed to com.elritor.google.maps.android.PolyUtil).
package com.elritor;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
