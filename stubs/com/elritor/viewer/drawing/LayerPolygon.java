// Stand-in for the course-viewer library's (com.elritor.viewer) polygon triangulation; written from the calls
// in CustomPolygon, CustomSmoothLine and PolygonBorder (the project's drawing.custom.LayerPolygon is another class).
package com.elritor.viewer.drawing;

import android.opengl.GLES20;

import java.util.ArrayList;

public class LayerPolygon {

    /**
     * Ear-clips a simple ring given as x, y, z triples (a repeated closing point is dropped) into one
     * GL_TRIANGLES element; null for fewer than three points.
     */
    public static DrawElement[] triangulate(float[] ring) {
        ArrayList<Integer> idx = new ArrayList<>();
        int n = ring.length / 3;
        if (n > 1 && ring[0] == ring[(n - 1) * 3] && ring[1] == ring[(n - 1) * 3 + 1]) n--;
        if (n < 3) return null;
        double area2 = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area2 += ring[i * 3] * ring[j * 3 + 1] - ring[j * 3] * ring[i * 3 + 1];
            idx.add(i);
        }
        float sign = area2 >= 0 ? 1 : -1;
        float[] out = new float[(n - 2) * 9];
        int o = 0;
        while (idx.size() > 3) {
            int m = idx.size(), ear = -1;
            for (int k = 0; k < m && ear < 0; k++) {
                int a = idx.get((k + m - 1) % m), b = idx.get(k), c = idx.get((k + 1) % m);
                if (sign * cross(ring, a, b, c) <= 0) continue; // reflex or flat corner
                boolean empty = true;
                for (int p : idx)
                    if (p != a && p != b && p != c && inside(ring, p, a, b, c, sign)) empty = false;
                if (empty) ear = k;
            }
            if (ear < 0) ear = 0; // degenerate ring: clip anyway so the loop ends
            int a = idx.get((ear + m - 1) % m), b = idx.get(ear), c = idx.get((ear + 1) % m);
            o = put(out, o, ring, a, b, c);
            idx.remove(ear);
        }
        put(out, o, ring, idx.get(0), idx.get(1), idx.get(2));
        return new DrawElement[]{new DrawElement(GLES20.GL_TRIANGLES, out)};
    }

    private static float cross(float[] r, int a, int b, int c) {
        return (r[b * 3] - r[a * 3]) * (r[c * 3 + 1] - r[a * 3 + 1]) - (r[b * 3 + 1] - r[a * 3 + 1]) * (r[c * 3] - r[a * 3]);
    }

    private static boolean inside(float[] r, int p, int a, int b, int c, float sign) {
        return sign * cross(r, a, b, p) >= 0 && sign * cross(r, b, c, p) >= 0 && sign * cross(r, c, a, p) >= 0;
    }

    private static int put(float[] out, int o, float[] r, int... corners) {
        for (int v : corners)
            for (int k = 0; k < 3; k++) out[o++] = r[v * 3 + k];
        return o;
    }
}
