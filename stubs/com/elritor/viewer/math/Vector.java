// Stand-in for the course-viewer library's (com.elritor.viewer) vector type; written from the calls in
// src/main/java/com/elritor/viewer/**. A point or direction in the scene plane (z is terrain height).
package com.elritor.viewer.math;

public class Vector {
    public double x;
    public double y;
    public double z;

    public Vector() {
    }

    public Vector(double x, double y) {
        this(x, y, 0);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector(Vector v) {
        this(v.x, v.y, v.z);
    }

    public Vector added(Vector v) {
        return new Vector(x + v.x, y + v.y, z + v.z);
    }

    public Vector substracted(Vector v) {
        return new Vector(x - v.x, y - v.y, z - v.z);
    }

    public Vector multiplied(double f) {
        return new Vector(x * f, y * f, z * f);
    }

    /** Divides by the length, so a zero vector gives NaN components. */
    public Vector normalized() {
        double l = Math.sqrt(x * x + y * y + z * z);
        return new Vector(x / l, y / l, z / l);
    }

    /** Turns counter-clockwise in the x/y plane by the angle in radians. */
    public Vector rotated(double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new Vector(x * c - y * s, x * s + y * c, z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vector)) return false;
        Vector v = (Vector) o;
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "Vector{" + x + ", " + y + ", " + z + "}";
    }
}
