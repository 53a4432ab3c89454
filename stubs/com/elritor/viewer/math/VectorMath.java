// Stand-in for the course-viewer library's (com.elritor.viewer) plane geometry; written from the calls in
// src/main/java/com/elritor/viewer/drawing/** (x/y plane, z ignored).
package com.elritor.viewer.math;

import com.elritor.viewer.drawing.custom.Line;

import java.util.ArrayList;

public class VectorMath {

    public enum VectorOrder { CW, CCW }

    public static double deg2rad(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    public static double distanceWithVector1(Vector a, Vector b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** Mean of the points. */
    public static Vector centeroid(Vector[] points) {
        double x = 0, y = 0;
        for (Vector p : points) {
            x += p.x;
            y += p.y;
        }
        return new Vector(x / points.length, y / points.length);
    }

    /** Winding of the ring by the sign of its area (shoelace). */
    public static VectorOrder getVectorOrder(ArrayList<Vector> ring) {
        double area2 = 0;
        for (int i = 0; i < ring.size(); i++) {
            Vector a = ring.get(i), b = ring.get((i + 1) % ring.size());
            area2 += a.x * b.y - b.x * a.y;
        }
        return area2 > 0 ? VectorOrder.CCW : VectorOrder.CW;
    }

    /** Where the two lines through the segments meet; null when they are parallel. */
    public static Vector intersectionWithLine(Line l1, Line l2) {
        Vector p = l1.getPt1(), r = l1.getPt2().substracted(p);
        Vector q = l2.getPt1(), s = l2.getPt2().substracted(q);
        double d = r.x * s.y - r.y * s.x;
        if (Math.abs(d) < 1e-12 || Double.isNaN(d)) return null;
        double t = ((q.x - p.x) * s.y - (q.y - p.y) * s.x) / d;
        return new Vector(p.x + t * r.x, p.y + t * r.y);
    }

    /** Points where non-adjacent edges of the ring (closed from the last point to the first) cross. */
    public static ArrayList<Vector> intersectionPointsWithVectorList(ArrayList<Vector> ring) {
        ArrayList<Vector> crossings = new ArrayList<>();
        int n = ring.size();
        for (int i = 0; i < n; i++) {
            for (int j = i + 2; j < n; j++) {
                if (i == 0 && j == n - 1) continue;
                Vector a = ring.get(i), b = ring.get((i + 1) % n), c = ring.get(j), d = ring.get((j + 1) % n);
                Vector v = intersectionWithLine(new Line(a, b), new Line(c, d));
                if (v != null && onSegment(v, a, b) && onSegment(v, c, d)) crossings.add(v);
            }
        }
        return crossings;
    }

    private static boolean onSegment(Vector v, Vector a, Vector b) {
        double e = 1e-9;
        return v.x >= Math.min(a.x, b.x) - e && v.x <= Math.max(a.x, b.x) + e
                && v.y >= Math.min(a.y, b.y) - e && v.y <= Math.max(a.y, b.y) + e;
    }

    /** Even-odd ray test. */
    public static boolean isVectorInsidePolygon(Vector v, Vector[] polygon) {
        boolean inside = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            Vector a = polygon[i], b = polygon[j];
            if ((a.y > v.y) != (b.y > v.y) && v.x < (b.x - a.x) * (v.y - a.y) / (b.y - a.y) + a.x)
                inside = !inside;
        }
        return inside;
    }
}
