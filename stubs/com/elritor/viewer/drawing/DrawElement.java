// Stand-in for the course-viewer library's (com.elritor.viewer) drawable triangle set; written from the calls
// in src/main/java/com/elritor/viewer/drawing/custom/**. No GL buffer is ever made (vboId and texId stay 0).
package com.elritor.viewer.drawing;

import com.elritor.viewer.math.Vector;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class DrawElement {
    private float[] pointList;
    private final ArrayList<Vector> vertexList = new ArrayList<>();
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureCoordinates;
    private int numPolygons;
    private final int type;

    /** x, y, z per vertex, drawn with the GL primitive type (e.g. GLES20.GL_TRIANGLES). */
    public DrawElement(int type, float[] pointList) {
        this.type = type;
        this.pointList = pointList;
    }

    public float[] getPointList() { return pointList; }
    public void setPointList(float[] pointList) { this.pointList = pointList; }
    public ArrayList<Vector> getVertexList() { return vertexList; }
    public FloatBuffer getVertexBuffer() { return vertexBuffer; }
    public void setVertexBuffer(FloatBuffer vertexBuffer) { this.vertexBuffer = vertexBuffer; }
    public FloatBuffer getTextureCoordinates() { return textureCoordinates; }
    public void setTextureCoordinates(FloatBuffer textureCoordinates) { this.textureCoordinates = textureCoordinates; }
    public int getNumPolygons() { return numPolygons; }
    public void setNumPolygons(int numPolygons) { this.numPolygons = numPolygons; }
    public int getType() { return type; }
    public int getTexId() { return 0; }
    public int getVboId() { return 0; }

    public void destroy() {
        vertexBuffer = null;
        textureCoordinates = null;
    }
}
