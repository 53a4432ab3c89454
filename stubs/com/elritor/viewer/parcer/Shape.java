// Stand-in for the course-viewer library's (com.elritor.viewer) parsed course shape; written from PointList:
// "lon lat,lon lat,..." as the course vector data's "Points" holds it.
package com.elritor.viewer.parcer;

public class Shape {
    private final String points;

    public Shape(String points) {
        this.points = points;
    }

    public String getPoints() {
        return points;
    }
}
