// Stand-in for the course-viewer library's (com.elritor.viewer) parsed shape group; written from
// PointListLayer: a layer's ShapeCount and its Shapes.Shape list, as the course vector data holds them.
package com.elritor.viewer.parcer;

import java.util.List;

public class BaseShapeObject {
    private final Shapes shapes;

    public BaseShapeObject(List<Shape> shapes) {
        this.shapes = new Shapes(shapes);
    }

    public int getShapeCount() {
        return shapes.getShape().size();
    }

    public Shapes getShapes() {
        return shapes;
    }

    public static class Shapes {
        private final List<Shape> shape;

        public Shapes(List<Shape> shape) {
            this.shape = shape;
        }

        public List<Shape> getShape() {
            return shape;
        }
    }
}
