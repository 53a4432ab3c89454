package com.elritor.viewer.drawing.custom;

import com.elritor.viewer.math.Vector;

/**
 * A segment between two points, stored as the references passed in.
 */
public class Line {


    private Vector pt1;
    private Vector pt2;

    /**
     * Initializes a new instance of the Line class.
     *
     * @param pt1 - pt1.
     * @param pt2 - pt2.
     */
    public Line(Vector pt1, Vector pt2) {
        this.pt1 = pt1;
        this.pt2 = pt2;
    }

    /**
     * @return pt1.
     */
    public Vector getPt1() {
        return pt1;
    }

    /**
     * @return pt2.
     */
    public Vector getPt2() {
        return pt2;
    }

    @Override
    public String toString() {

        // Both points must be non-null here.
        return "Line{" +
                "pt1=" + pt1.toString() +
                ", pt2=" + pt2.toString() +
                '}';
    }
}
