/*
 * Builds a filled map polygon from geographic locations and draws it with OpenGL ES 2.0. The
 * constructor copies style from the builder and hands the locations to initPolygon. initPolygon
 * projects them through Layer, makes the ring clockwise, merges self-crossing points and closes
 * the ring, and may smooth it. It then triangulates the ring into DrawElements that carry native
 * vertex and texture buffers. The bounding box and extreme points come from the fill, widened by
 * the border's extremes when a border is drawn. update rebuilds everything from new locations, and
 * draw renders each element that passes the frustum test and then the border.
 */
package com.elritor.viewer.drawing.custom;

import android.graphics.Color;
import android.graphics.RectF;
import android.location.Location;
import android.opengl.GLES20;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.drawing.DrawElement;
import com.elritor.viewer.drawing.Layer;
import com.elritor.viewer.math.ExtremePoints;
import com.elritor.viewer.math.Frustum;
import com.elritor.viewer.math.Interpolator;
import com.elritor.viewer.math.Vector;
import com.elritor.viewer.math.VectorMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomPolygon extends CustomBaseObject {

    /**
     * Triangulated pieces of the fill; stays null when initPolygon gets null or fewer than three
     * locations, and after release.
     */
    private DrawElement[] drawElements;
    private PolygonBorder border;
    protected ExtremePoints extremePoints;

    /**
     * Set only in the constructor, where any positive border width turns the border on.
     */
    private boolean drawBorder = false;

    public CustomPolygon(CustomOverlay.PolygonBuilder polygonBuilder){

        id = polygonBuilder.id;
        color = polygonBuilder.borderColor;
        fillColor = polygonBuilder.fillColor;
        size = polygonBuilder.borderWidth;

        drawBorder = polygonBuilder.borderWidth > 0;
        smooth = polygonBuilder.smooth;

        initPolygon(polygonBuilder.positions);
    }

    /**
     * Every derived field is reset first, so a call with null or fewer than three locations leaves
     * empty positions, null drawElements and null extremes; draw then returns at once.
     */
    private void initPolygon(ArrayList<Location> location) {

        extremeLeft = null;
        extremeRight = null;
        extremeBottom = null;
        extremeTop = null;
        boundingBox = null;

        if (extremePoints != null){
            extremePoints.clear();
        }

        // Frees the previous fill elements and border before new geometry is built; release also
        // nulls positions, which is recreated right after.
        release();

        positions = new ArrayList<>();
        positions.clear();

        if(location == null)
            return;

        if (location.size() < 3)
            return;

        // Each location becomes a vertex with x from the projected longitude, y from the projected
        // latitude and z fixed at 0.
        for (int i=0;i<location.size();i++) {
            double lat = Layer.transformLat(location.get(i).getLatitude());
            double lon = Layer.transformLon(location.get(i).getLongitude());
            Vector vertex = new Vector(lon,lat,0);
            positions.add(vertex);
        }

        // clockwise order
        VectorMath.VectorOrder order = VectorMath.getVectorOrder(positions);
        // Only counter-clockwise input is reversed, so the rest of the method always sees
        // clockwise order.
        if (order == VectorMath.VectorOrder.CCW)
            Collections.reverse(positions);

        // نقطه ي تکراری و برخوردی
        if (positions.get(positions.size()-1).equals(positions.get(0))) {
            // The repeated closing point is dropped here and added back below, after any
            // re-sorting, so the ring ends up closed exactly once.
            positions.remove(positions.size()-1);
        }
        // When edges cross, the crossing points join the vertex list and all points are re-sorted
        // by descending atan2 angle around their centroid, from +π down to −π. For example, around
        // a center at (0,0), points at 90°, 0° and −90° come out in that order.
        ArrayList<Vector> intersections = VectorMath.intersectionPointsWithVectorList(positions);
        if (intersections.size() > 0)
        {
            positions.addAll(intersections);
            Vector center = VectorMath.centeroid(positions.toArray(new Vector[0]));
            Collections.sort(positions, Collections.reverseOrder(byAngleComparator(center)));
        }

        // رسم چندضلعی بسته
        if (!positions.get(positions.size()-1).equals(positions.get(0)))
        {
            // The first vertex is appended again so the outline and triangulation see a closed
            // ring.
            positions.add(positions.get(0));
        }

        if(smooth) {
            try {
                // Smooths the ring with centripetal Catmull-Rom interpolation, passing 10 as the
                // second argument. positions is only reassigned on success, so if this throws, the
                // unsmoothed ring is kept.
                positions = (ArrayList<Vector>) Interpolator.interpolate(positions, 10, Interpolator.CatmullRomType.Centripetal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Flattened x, y, z triples of the final ring, used as input to triangulation.
        float[] vertexList = new float[positions.size()*3]; // to make 3 dimentional array

        for(int i=0;i<positions.size();i++)
        {
            float x = (float) positions.get(i).x;
            float y = (float) positions.get(i).y;

            vertexList[i*3] = x;
            vertexList[i*3+1] = y;
            vertexList[i*3+2] = 0;

            // The first vertex seeds a zero-size box, and each later vertex grows it.
            if (boundingBox == null)
                boundingBox = new RectF(x,y,x,y);
            else
                boundingBox.union(x,y);

            if(extremeLeft == null)
            {
                extremeLeft = new Vector(x,y);
                extremeRight = new Vector(x,y);
                extremeTop = new Vector(x,y);
                extremeBottom = new Vector(x,y);
            }
            else
            {
                // An extreme is replaced only by a strictly smaller or larger coordinate, so on
                // ties the earliest vertex stays.
                if (x<extremeLeft.x)
                    extremeLeft = new Vector(x,y);
                if (x>extremeRight.x)
                    extremeRight = new Vector(x,y);
                if (y<extremeBottom.y)
                    extremeBottom = new Vector(x,y);
                if (y>extremeTop.y)
                    extremeTop = new Vector(x,y);
            }
        }

        if (border != null){
            border.release();
            border = null;
        }

        // The border is built from the final closed and possibly smoothed ring, so its outline
        // matches the fill.
        if(drawBorder)
            border = new PolygonBorder(color, size, smooth, positions);

        drawElements = com.elritor.viewer.drawing.LayerPolygon.triangulate(vertexList);

        Float minX = null;
        Float minY = null;

        for (DrawElement de: drawElements) {
            // point Buffer
            ByteBuffer vbb = ByteBuffer.allocateDirect(de.getPointList().length * 4);
            vbb.order(ByteOrder.nativeOrder());
            de.setVertexBuffer(vbb.asFloatBuffer());
            de.getVertexBuffer().put(de.getPointList());
            de.getVertexBuffer().position(0);

            // These vertices are kept for the frustum test in draw after the raw point list is
            // dropped.
            for(int i = 0;i<de.getPointList().length;i+=3)
                de.getVertexList().add(new Vector(de.getPointList()[i],de.getPointList()[i+1],de.getPointList()[i+2]));

            // texture Buffer
            float[] texturePoints = new float[de.getPointList().length/3*2];
            for (int j=0;j<de.getPointList().length/3;j++) {

                // minX and minY are taken once, from the first vertex of the first element, so
                // every element's texture coordinates are offsets from that one point. For
                // example, with a first vertex at (5,3), a vertex at (7,4) maps to texture (2,1).
                if (minX == null || minY == null) {
                    minX = de.getPointList()[j*3];
                    minY = de.getPointList()[j*3 + 1];
                }

                texturePoints[j * 2] = de.getPointList()[j * 3] - minX;
                texturePoints[j * 2 + 1] = de.getPointList()[j * 3 + 1] - minY;
            }

            // There are 2 floats per vertex at 4 bytes each, so 8 bytes for each coordinate pair.
            int tb = 8 * texturePoints.length / 2;
            ByteBuffer textureBuffer = ByteBuffer.allocateDirect(tb);
            textureBuffer.order(ByteOrder.nativeOrder());
            de.setTextureCoordinates(textureBuffer.asFloatBuffer());
            de.getTextureCoordinates().put(texturePoints);
            de.getTextureCoordinates().position(0);

            // numPolygons actually holds the vertex count, which draw passes as the count to
            // glDrawArrays; the point list is then released.
            de.setNumPolygons(de.getPointList().length/3);
            de.setPointList(null);
        }
        // The border has width, so its extremes can lie outside the fill and widen the combined
        // extremes. A border of coinciding points has none.
        if (drawBorder && border.extremeLeft != null)
        {
            updateExtremePoints(border.extremeLeft);
            updateExtremePoints(border.extremeRight);
            updateExtremePoints(border.extremeTop);
            updateExtremePoints(border.extremeBottom);
        }
        // The existing ExtremePoints object is updated in place rather than replaced, so holders
        // of the reference see the new values.
        if (extremePoints == null)
            extremePoints = new ExtremePoints(extremeLeft,extremeRight,extremeTop,extremeBottom);
        else
            extremePoints.update(extremeLeft,extremeRight,extremeTop,extremeBottom);
    }

    public void update(ArrayList<Location> positions) {
        this.positions = new ArrayList<>();
        initPolygon(positions);
    }

    /**
     * Orders vectors by ascending atan2 angle around the given center, in the range (−π, π].
     */
    public static Comparator<Vector> byAngleComparator(Vector vector) {
        double x0 = vector.x;
        double y0 = vector.y;

        return new Comparator<Vector>() {
            @Override
            public int compare(Vector a, Vector b) {

                double angleA = angleToX(x0, y0, a.x, a.y);
                double angleB = angleToX(x0, y0, b.x, b.y);
                return Double.compare(angleA, angleB);
            }
        };
    }

    private static double angleToX(double x0, double y0, double x, double y) {
        return Math.atan2(y - y0, x - x0);
    }

    /**
     * Also releases the border, so a later initPolygon can build a fresh one.
     */
    public void release(){

        positions = null;

        if (drawElements != null) {
            for (DrawElement de: drawElements)
                de.destroy();
        }
        drawElements = null;

        if(border != null)
            border.release();
    }

    public void draw(Course3DRenderer course3DRenderer) {

        if(drawElements == null)
            return;

        for (DrawElement de: drawElements) {

            // Elements whose vertices fall entirely outside the view frustum are skipped.
            if (!Frustum.isPolygonInFrustum(de.getVertexList()))
                continue;

            // Fill color and opacity uniforms are both set from fillColor, scaled from 0–255 to
            // 0–1.
            GLES20.glUniform4f(course3DRenderer.vColor, Color.red(fillColor) / 255.0f,
                    Color.green(fillColor) / 255.0f,
                    Color.blue(fillColor) / 255.0f,
                    Color.alpha(fillColor) / 255.0f);

            GLES20.glEnableVertexAttribArray(course3DRenderer.aPositionLocation);
            GLES20.glUniform1f(course3DRenderer.opacity, Color.alpha(fillColor) / 255.0f);
            // An element with a VBO id draws from that GPU buffer at offset 0; otherwise it draws
            // from its client-side vertex buffer.
            if (de.getVboId() != 0) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, de.getTexId());
                GLES20.glClear(0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, de.getVboId());
                GLES20.glVertexAttribPointer(course3DRenderer.aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glDrawArrays(de.getType(), 0, de.getNumPolygons());
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            } else {

                GLES20.glVertexAttribPointer(course3DRenderer.aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, de.getVertexBuffer());
                GLES20.glDrawArrays(de.getType(), 0, de.getNumPolygons());
            }
        }

        // The border is drawn after the fill so it lies on top.
        if(drawBorder && border != null)
            border.draw(course3DRenderer);
    }

    public ExtremePoints getExtremePoints(){
        return extremePoints;
    }

    /**
     * Frees only the fill elements' GL resources and leaves positions, the drawElements array and
     * the border untouched.
     */
    public void destroy() {


        if (drawElements == null)
            return;

        for (DrawElement de: drawElements) {
            de.destroy();
        }
    }

    private void addLog(String s) {
    }
}
