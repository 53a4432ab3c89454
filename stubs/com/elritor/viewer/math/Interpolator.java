// Stand-in for the course-viewer library's (com.elritor.viewer) path smoothing; written from the calls in
// CustomPolygon and CustomSmoothLine: a centripetal Catmull-Rom spline through the points.
package com.elritor.viewer.math;

import java.util.ArrayList;
import java.util.List;

public class Interpolator {

    public enum CatmullRomType { Centripetal }

    /**
     * Puts pointsPerSegment points on every segment (its start point first) and ends with the last
     * input point, so a closed ring stays closed. The end segments use a mirrored neighbour.
     */
    public static List<Vector> interpolate(List<Vector> points, int pointsPerSegment, CatmullRomType type) {
        ArrayList<Vector> result = new ArrayList<>();
        int n = points.size();
        for (int i = 0; i < n - 1; i++) {
            Vector p1 = points.get(i), p2 = points.get(i + 1);
            Vector p0 = i > 0 ? points.get(i - 1) : p1.multiplied(2).substracted(p2);
            Vector p3 = i + 2 < n ? points.get(i + 2) : p2.multiplied(2).substracted(p1);
            double t1 = knot(0, p0, p1), t2 = knot(t1, p1, p2), t3 = knot(t2, p2, p3);
            if (t1 == 0 || t2 == t1 || t3 == t2) {
                result.add(p1); // a repeated point: no curve to follow
                continue;
            }
            for (int k = 0; k < pointsPerSegment; k++) {
                double t = t1 + (t2 - t1) * k / pointsPerSegment;
                Vector a1 = mix(p0, p1, 0, t1, t), a2 = mix(p1, p2, t1, t2, t), a3 = mix(p2, p3, t2, t3, t);
                Vector b1 = mix(a1, a2, 0, t2, t), b2 = mix(a2, a3, t1, t3, t);
                result.add(mix(b1, b2, t1, t2, t));
            }
        }
        if (n > 0) result.add(points.get(n - 1));
        return result;
    }

    private static double knot(double t, Vector a, Vector b) {
        return t + Math.sqrt(Math.hypot(b.x - a.x, b.y - a.y)); // centripetal: alpha 0.5
    }

    private static Vector mix(Vector a, Vector b, double ta, double tb, double t) {
        return a.multiplied((tb - t) / (tb - ta)).added(b.multiplied((t - ta) / (tb - ta)));
    }
}
