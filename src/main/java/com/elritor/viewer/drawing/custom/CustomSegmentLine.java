/*
 * Draws a thick straight segment between two geographic locations as one quad. initPositions
 * projects both ends through Layer and offsets each end by half the width, perpendicular to the
 * segment. It stores the four corners as a triangle strip in a native float buffer and tracks the
 * extreme points as it goes. update rebuilds from a new pair, and draw sets the color and opacity
 * uniforms and renders the strip.
 */
package com.elritor.viewer.drawing.custom;

import android.graphics.Color;
import android.location.Location;
import android.opengl.GLES20;
import android.util.Pair;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.drawing.Layer;
import com.elritor.viewer.math.ExtremePoints;
import com.elritor.viewer.math.Vector;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class CustomSegmentLine extends CustomBaseObject{
    protected ExtremePoints extremePoints;

    public CustomSegmentLine(CustomOverlay.SegmentBuilder segmentBuilder) {
        id = segmentBuilder.id;
        color = segmentBuilder.color;
        size = segmentBuilder.width;
        initPositions(segmentBuilder.positions);
    }

    /**
     * Extremes are cleared first, but a null pair or null endpoint returns before positions and
     * vertexBuffer are touched, so the previous geometry stays drawable.
     */
    private void initPositions(Pair<Location,Location> positions) {

        extremeLeft = null;
        extremeRight = null;
        extremeTop = null;
        extremeBottom = null;

        if (extremePoints != null){
            extremePoints.clear();
        }

        if(positions == null)
            return;

        if (positions.first == null || positions.second == null)
            return;

        this.positions = new ArrayList<>();

        double lat = Layer.transformLat(positions.first.getLatitude());
        double lon = Layer.transformLon(positions.first.getLongitude());
        Vector vertex = new Vector(lon,lat,0);
        this.positions.add(vertex);

        lat = Layer.transformLat(positions.second.getLatitude());
        lon = Layer.transformLon(positions.second.getLongitude());
        vertex = new Vector(lon,lat,0);
        this.positions.add(vertex);

        List<Float> vertices = new ArrayList<>();

        // With exactly two positions the loop runs once, and both the first and last conditions
        // hold, so all four corners are emitted.
        for (int i=0;i<this.positions.size()-1;i++) {
            Vector A = this.positions.get(i);
            Vector B = this.positions.get(i+1);

            // The unit direction is scaled to half the width. For example, with A=(0,0), B=(2,0)
            // and size 4 it becomes length 2, and A1 and A2 lie 2 units from A on opposite sides.
            Vector DirectionVector = B.substracted(A).normalized().multiplied(size/2.0f);

            Vector A1,A2,B1,B2;
            A1 = DirectionVector.rotated(Math.PI/2).added(A);
            A2 = DirectionVector.rotated(-Math.PI/2).added(A);

            if (i==0) {
                vertices.add((float) A1.x);//1
                vertices.add((float) A1.y);
                updateExtremePoints((float) A1.x,(float) A1.y);
                vertices.add((float) 0);
            }

            vertices.add((float) A2.x);//2
            vertices.add((float) A2.y);
            updateExtremePoints((float) A2.x,(float) A2.y);
            vertices.add((float) 0);

            // Using the reversed direction with the opposite rotation sign puts B1 on A1's side
            // and B2 on A2's side. The strip order A1, A2, B1, B2 then zigzags across the segment
            // and forms two triangles that cover the quad.
            DirectionVector = this.positions.get(i).substracted(this.positions.get(i+1)).normalized().multiplied(size/2.0f);

            B1 = DirectionVector.rotated(-Math.PI/2).added(B);
            B2 = DirectionVector.rotated(Math.PI/2).added(B);

            vertices.add((float) B1.x);//3
            vertices.add((float) B1.y);
            updateExtremePoints((float) B1.x,(float) B1.y);
            vertices.add((float) 0);

            if (i==this.positions.size()-2) {
                vertices.add((float) B2.x);//4
                vertices.add((float) B2.y);
                updateExtremePoints((float) B2.x,(float) B2.y);
                vertices.add((float) 0);
            }
        }

        // vertexCount counts floats, not vertices: 12 for one segment, which draw divides by 3 to
        // get 4 vertices.
        vertexCount = vertices.size();
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCount * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        for (Float f:vertices) {
            vertexBuffer.put(f);
        }
        vertexBuffer.position(0);

        // The ExtremePoints object is reused when present, so existing references see the updated
        // bounds.
        if (extremePoints == null)
            extremePoints = new ExtremePoints(extremeLeft,extremeRight,extremeTop,extremeBottom);
        else
            extremePoints.update(extremeLeft,extremeRight,extremeTop,extremeBottom);
    }

    public ExtremePoints getExtremePoints(){
        return extremePoints;
    }

    public void update(Pair<Location,Location> positions) {

        initPositions(positions);
    }

    /**
     * Drops the geometry; the later size check in draw dereferences positions, so draw expects a
     * rebuilt segment after this.
     */
    public void release() {

        positions = null;
        vertexBuffer = null;
    }

    public void draw(Course3DRenderer course3DRenderer) {

        if(positions.size() < 2)
            return;

        GLES20.glUniform4f(course3DRenderer.vColor, Color.red(color)/255.0f,
                                                     Color.green(color)/255.0f,
                                                     Color.blue(color)/255.0f,
                                                      Color.alpha(color)/255.0f);

        GLES20.glEnableVertexAttribArray(course3DRenderer.aPositionLocation);
        GLES20.glUniform1f(course3DRenderer.opacity, Color.alpha(color) / 255.0f);
        GLES20.glVertexAttribPointer(course3DRenderer.aPositionLocation, 3,
                GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(course3DRenderer.aPositionLocation);

        // Draws all vertices from the client-side buffer as a triangle strip, using the color and
        // opacity uniforms set above.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount/3);
    }
}
