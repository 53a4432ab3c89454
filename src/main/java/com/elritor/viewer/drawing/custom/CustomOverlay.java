/*
 * Holds the default style values and the fluent builders that describe custom shapes: dot arrays,
 * polygons, single segments and smooth lines. Each builder keeps an id and the given position list
 * or pair as passed. Its fields are protected, so the shape classes in this package read them
 * directly. Width setters divide by 20, so callers pass widths in a larger unit than the shapes
 * use internally.
 */
package com.elritor.viewer.drawing.custom;

import android.graphics.Color;
import android.location.Location;
import android.util.Pair;

import com.elritor.viewer.Course3DRendererBase;

import java.util.ArrayList;

//Wrapper class for all Other General Layers
public class CustomOverlay {
    /**
     * Opaque outline colour; the fill below uses the same RGB at alpha 100 of 255, about 39%
     * opacity.
     */
    public static final int DEFAULT_COLOR = Color.argb(255,7,197,255);
    public static final int DEFAULT_FILL_COLOR = Color.argb(100,7,197,255);
    /**
     * Already in internal units; borderWidth(2) on a builder divides by 20 and gives this same
     * 0.1.
     */
    public static final float DEFAULT_LINE_WIDTH = .1f;

    /**
     * Raw size; CustomDot divides it by 20, so the default dot radius is 0.2.
     */
    public static final int DEFAULT_DOT_SIZE = 4;

    public static class DotArrayBuilder{
        protected ArrayList<Location> positions;
        protected int id;
        protected int color = DEFAULT_COLOR;
        protected int fillColor = DEFAULT_FILL_COLOR;
        protected float borderSize = DEFAULT_LINE_WIDTH;
        protected float size = DEFAULT_DOT_SIZE;

        /**
         * The positions list is kept by reference, so changing it before a CustomDotArray is built
         * or updated changes what is drawn.
         */
        public DotArrayBuilder(int id, ArrayList<Location> positions) {
            this.id = id;
            this.positions = positions;
        }
        public DotArrayBuilder borderColor(int color) { this.color = color; return this; }
        public DotArrayBuilder fillColor(int fillColor) {
            this.fillColor = fillColor; return this;
        }
        /**
         * E.g. borderWidth(4) stores 0.2; CustomDot draws a border only when the stored value is
         * above 0, so passing 0 removes it.
         */
        public DotArrayBuilder borderWidth(float width) { this.borderSize = width/20; return this; }
        /**
         * Stored as given, unlike the width setters; the /20 scaling happens in CustomDot.
         */
        public DotArrayBuilder dotRadius(float size) { this.size = size; return this;}
        /**
         * Returns the same instance, so setters called after build still change it.
         */
        public DotArrayBuilder build() { return this; }
    }



    public static class PolygonBuilder{
        protected ArrayList<Location> positions;
        protected int id;
        protected int borderColor = DEFAULT_COLOR;
        protected int fillColor = DEFAULT_FILL_COLOR;
        protected float borderWidth = DEFAULT_LINE_WIDTH;
        protected boolean smooth = false;

        public PolygonBuilder(int id, ArrayList<Location> positions) {
            this.id = id;
            this.positions = positions;
        }
        public PolygonBuilder borderColor(int borderColor) { this.borderColor = borderColor; return this; }

        public PolygonBuilder smooth(boolean smooth) { this.smooth = smooth; return this; }
        public PolygonBuilder fillColor(int fillColor) {
            this.fillColor = fillColor; return this;
        }
        /**
         * Divides by 20 like the other width setters, e.g. 3 becomes 0.15.
         */
        public PolygonBuilder borderWidth(float width) { this.borderWidth = width/20; return this; }
        public PolygonBuilder build() { return this; }
    }

    public static class SegmentBuilder{
        /**
         * Exactly two endpoints, held as an Android Pair.
         */
        protected Pair<Location, Location> positions;
        protected int id;
        protected int color = DEFAULT_COLOR;
        protected float width = DEFAULT_LINE_WIDTH;

        public SegmentBuilder(int id, Pair<Location,Location> positions) {
            this.id = id;
            this.positions = positions;
        }
        public SegmentBuilder color(int borderColor) { this.color = borderColor; return this; }
        public SegmentBuilder width(float width) { this.width = width/20; return this; }
        public SegmentBuilder build() { return this; }
    }

    public static class SmoothLineBuilder{
        protected ArrayList<Location> positions;
        protected Course3DRendererBase.ViewerMode viewerMode;
        protected int id;
        protected int color = DEFAULT_COLOR;
        protected float width = DEFAULT_LINE_WIDTH;
        protected boolean smooth =true;
        protected boolean isDotNeeded =false;

        /**
         * The viewer mode defaults to classic and smoothing to on; both can be changed with mode
         * and smooth.
         */
        public SmoothLineBuilder(int id, ArrayList<Location> positions) {
            this.id = id;
            this.positions = positions;
            this.viewerMode=Course3DRendererBase.ViewerMode.classic;
        }
        public SmoothLineBuilder color(int borderColor) { this.color = borderColor; return this; }
        /**
         * Divides by 20 like the other width setters, e.g. 1 becomes 0.05.
         */
        public SmoothLineBuilder width(float width) { this.width = width/20; return this; }
        public SmoothLineBuilder smooth(boolean smooth) { this.smooth = smooth; return this; }

        public SmoothLineBuilder mode(Course3DRendererBase.ViewerMode mode) { this.viewerMode = mode; return this; }
        public SmoothLineBuilder dotNeeded(boolean isDotNeeded) { this.isDotNeeded = isDotNeeded; return this; }
        public SmoothLineBuilder build() { return this; }
    }

}
