/*
 * Turns a list of map locations into a filled band of fixed width and draws it with OpenGL ES 2.0.
 * The constructor and update both run initPositions, which projects the points, optionally smooths
 * them with a centripetal Catmull-Rom curve, offsets each segment to both sides, joins the offsets
 * at their intersections, and triangulates the result into DrawElement arrays with direct vertex
 * and texture buffers. While building, it widens the inherited bounding box and the four extreme
 * vectors, then stores them in extremePoints. When requested, it also keeps a CustomDotArray,
 * which draw renders after the band.
 */
package com.elritor.viewer.drawing.custom;

import android.graphics.Color;
import android.graphics.RectF;
import android.location.Location;
import android.opengl.GLES20;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.Course3DRendererBase;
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

public class CustomSmoothLine extends CustomBaseObject {

    /**
     * Made on the first successful build and then refreshed through update rather than replaced.
     */
    protected ExtremePoints extremePoints;
    /**
     * Kept between builds, so a later build that makes no new builder reuses the previous one.
     */
    private CustomOverlay.DotArrayBuilder dotArrayBuilder;
    private Course3DRendererBase.ViewerMode viewerMode;
    private CustomDotArray customDotArray = null;
    /**
     * One entry per triangulated polygon: one per outline quad, or a single entry when the whole
     * outline is one polygon.
     */
    private ArrayList<DrawElement[]> drawElements = new ArrayList<>();
    private boolean isDotNeeded;

    /**
     * The geometry is built here, before the first draw call.
     */
    public CustomSmoothLine(CustomOverlay.SmoothLineBuilder builder) {
        id = builder.id;
        color = builder.color;
        size = builder.width;
        smooth = builder.smooth;
        isDotNeeded = builder.isDotNeeded;
        viewerMode = builder.viewerMode;
        initPositions(builder.positions);
    }
    /**
     * Makes a builder with id 0 from the first one or two given locations, with radius 1.5 and
     * border width 0.5; light mode gives a white fill and black border, any other mode the
     * reverse. An empty list leaves dotArrayBuilder unchanged.
     */
    private void initDotArray(ArrayList<Location> locationList, Course3DRendererBase.ViewerMode viewerMode) {
        if (locationList.size() > 1) {
            dotArrayBuilder = new CustomOverlay.DotArrayBuilder(0, new ArrayList<Location>() {{
                add(locationList.get(0));
                add(locationList.get(1));
            }});
        } else if (locationList.size() == 1) {
            dotArrayBuilder = new CustomOverlay.DotArrayBuilder(0, new ArrayList<Location>() {{
                add(locationList.get(0));
            }});
        }
        if (dotArrayBuilder != null) {
            dotArrayBuilder.dotRadius(1.5f);
            if (viewerMode == Course3DRendererBase.ViewerMode.light)
                dotArrayBuilder.fillColor(Color.WHITE);
            else
                dotArrayBuilder.fillColor(Color.BLACK);
            dotArrayBuilder.borderWidth(0.5f);
            if (viewerMode == Course3DRendererBase.ViewerMode.light)
                dotArrayBuilder.borderColor(Color.BLACK);
            else
                dotArrayBuilder.borderColor(Color.WHITE);
        }
    }

    /**
     * Rebuilds all geometry from scratch; the extremes, bounding box and draw elements are reset
     * first, so nothing from an earlier path survives a rebuild.
     */
    private void initPositions(final ArrayList<Location> locations) {
        extremeLeft = null;
        extremeRight = null;
        extremeTop = null;
        extremeBottom = null;
        boundingBox = null;
        if (extremePoints != null)
            extremePoints.clear();
        drawElements.clear();
        // With fewer than two locations no segment exists, so the method returns with the draw
        // elements and extremes cleared.
        if(locations == null || locations.size() < 2) {
            return;
        } else {
            positions = new ArrayList<>();
            for (int i = 0; i < locations.size(); i++) {
                    // Positions are in the layer's transformed space with x taken from longitude
                    // and y from latitude; the band width below is measured in the same units.
                    double lat = Layer.transformLat(locations.get(i).getLatitude());
                    double lon = Layer.transformLon(locations.get(i).getLongitude());
                    final Vector pos = new Vector(lon, lat, 0);
                    positions.add(pos);
            }

            if (smooth)
                try {
                    // Any failure here, including the cast of the returned list, is printed and
                    // the unsmoothed positions are used.
                    positions = (ArrayList<Vector>) Interpolator.interpolate(positions, 10, Interpolator.CatmullRomType.Centripetal);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            ArrayList<Line> leftLines = new ArrayList<>();
            ArrayList<Line> rightLines = new ArrayList<>();

            // Offset every segment by half the line width to both sides
            for (int i = 0; i < positions.size() - 1; i++) {
                Vector p1 = positions.get(i);
                Vector p2 = positions.get(i + 1);
                // The unit direction of the segment is scaled to half the width and turned a
                // quarter turn for one side and three quarters for the other, so the two offsets
                // point opposite ways; for p1 (0,0), p2 (10,0) and width 4, the two offset lines
                // run at y = 2 and y = -2.
                Vector lLinePt1 = p2.substracted(p1).normalized().multiplied(size / 2.0f).rotated(Math.PI / 2).added(p1);
                Vector lLinePt2 = p2.substracted(p1).normalized().multiplied(size / 2.0f).rotated(Math.PI / 2).added(p2);
                Vector rLinePt1 = p2.substracted(p1).normalized().multiplied(size / 2.0f).rotated(3 * Math.PI / 2).added(p1);
                Vector rLinePt2 = p2.substracted(p1).normalized().multiplied(size / 2.0f).rotated(3 * Math.PI / 2).added(p2);
                Line lLine = new Line(lLinePt1, lLinePt2);
                Line rLine = new Line(rLinePt1, rLinePt2);
                leftLines.add(lLine);
                rightLines.add(rLine);
            }

            // Outline points: segment ends joined at the intersections of neighbouring offset lines
            ArrayList<Vector> pointsLeft = new ArrayList<>();
            // Each side starts at the first segment's offset start, adds one joint per pair of
            // neighbouring segments and ends at the last segment's offset end, so k segments give
            // k + 1 points when every joint is found.
            pointsLeft.add(leftLines.get(0).getPt1());
            for (int i = 0; i < leftLines.size() - 1; i++) {
                Vector v = VectorMath.intersectionWithLine(leftLines.get(i), leftLines.get(i + 1));
                // A joint is added only when the intersection call returns a point, so the two
                // sides can end up with different counts.
                if (v != null)
                    pointsLeft.add(v);
            }
            pointsLeft.add(leftLines.get(leftLines.size() - 1).getPt2());

            ArrayList<Vector> pointsRight = new ArrayList<>();
            pointsRight.add(rightLines.get(0).getPt1());
            for (int i = 0; i < rightLines.size() - 1; i++) {
                Vector v = VectorMath.intersectionWithLine(rightLines.get(i), rightLines.get(i + 1));
                if (v != null) {
                    pointsRight.add(v);
                }
            }
            pointsRight.add(rightLines.get(rightLines.size() - 1).getPt2());

            // With matching counts, point i on each side belongs to the same joint, so each pair
            // of neighbouring joints forms its own quad.
            if (pointsLeft.size() == pointsRight.size()) {
                for (int i = 0; i < pointsLeft.size() - 1; i++) {
                    final ArrayList<Vector> polygon = new ArrayList<>();
                    Vector p0 = pointsLeft.get(i);
                    Vector p1 = pointsLeft.get(i + 1);
                    Vector p2 = pointsRight.get(i + 1);
                    Vector p3 = pointsRight.get(i);
                    polygon.add(p0);
                    polygon.add(p1);
                    polygon.add(p2);
                    polygon.add(p3);
                    // The outline is closed by repeating its first point unless it already ends
                    // there; a quad thus becomes 5 points and 15 floats.
                    if (!polygon.get(polygon.size() - 1).equals(polygon.get(0)))
                        polygon.add(polygon.get(0));
                    float[] vertices = new float[polygon.size() * 3];
                    int index = 0;
                    for(Vector pos : polygon) {
                        float x = (float) pos.x;
                        float y = (float) pos.y;
                        vertices[index++] = x;
                        vertices[index++] = y;
                        vertices[index++] = 0;
                        // boundingBox is widened here after being reset at the start of this method.
                        if(boundingBox == null)
                            boundingBox = new RectF(x, y, x, y);
                        else
                            boundingBox.union(x, y);

                        // Every outline vertex is checked against all four extremes; the first
                        // vertex seeds all four.
                        if(extremeLeft == null) {
                            extremeLeft = new Vector(x, y);
                            extremeTop = new Vector(x, y);
                            extremeRight = new Vector(x, y);
                            extremeBottom = new Vector(x, y);
                        } else {
                            if (x < extremeLeft.x)
                                extremeLeft = new Vector(x, y);
                            if (x > extremeRight.x)
                                extremeRight = new Vector(x, y);
                            if (y < extremeBottom.y)
                                extremeBottom = new Vector(x, y);
                            if (y > extremeTop.y)
                                extremeTop = new Vector(x, y);
                        }
                    }
                    DrawElement[] layerPolygon = com.elritor.viewer.drawing.LayerPolygon.triangulate(vertices);
                    // A null triangulation ends the whole method here, so extremePoints and the
                    // dot array are not refreshed for this build.
                    if (layerPolygon == null)
                        return;

                    // Reset for each quad, so texture coordinates are relative to the quad's first
                    // triangulated vertex.
                    Float firstX = null, firstY = null;
                    for (DrawElement drawElement : layerPolygon) {

                        // GL reads client-side attributes from direct buffers in native byte
                        // order; four bytes per float, and position(0) makes reading start at the
                        // first vertex.
                        ByteBuffer bb = ByteBuffer.allocateDirect(drawElement.getPointList().length * 4);
                        bb.order(ByteOrder.nativeOrder());
                        drawElement.setVertexBuffer(bb.asFloatBuffer());
                        drawElement.getVertexBuffer().put(drawElement.getPointList());
                        drawElement.getVertexBuffer().position(0);
                        for (int j = 0; j < drawElement.getPointList().length; j += 3) {
                            // The vertex list is kept because draw culls against it after the
                            // point list is dropped.
                            drawElement.getVertexList().add(new Vector(drawElement.getPointList()[j], drawElement.getPointList()[j + 1], drawElement.getPointList()[j + 2]));
                        }

                        // Two coordinates per vertex, offset from the first vertex: with a first
                        // vertex at (3,5), a vertex at (4,7) gets (1,2).
                        float[] textureCoordinates = new float[(drawElement.getPointList().length / 3) * 2];
                        for (int j = 0; j < drawElement.getPointList().length / 3; j++) {
                            if (firstX == null || firstY == null) {
                                firstX = drawElement.getPointList()[j * 3];
                                firstY = drawElement.getPointList()[j * 3 + 1];
                            }
                            textureCoordinates[j * 2] = drawElement.getPointList()[j * 3] - firstX;
                            textureCoordinates[j * 2 + 1] = drawElement.getPointList()[j * 3 + 1] - firstY;
                        }

                        bb = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
                        bb.order(ByteOrder.nativeOrder());
                        drawElement.setTextureCoordinates(bb.asFloatBuffer());
                        drawElement.getTextureCoordinates().put(textureCoordinates);
                        drawElement.getTextureCoordinates().position(0);

                        // Holds the vertex count (three floats per vertex), which draw passes to
                        // glDrawArrays as its count.
                        drawElement.setNumPolygons(drawElement.getPointList().length / 3);
                        // The raw array is dropped once it has been copied into the buffer and the
                        // vertex list.
                        drawElement.setPointList(null);
                        bb.clear();
                    }
                    if (layerPolygon != null) {
                        drawElements.add(layerPolygon);
                    }
                }
            } else {
                // With mismatched counts, a single outline is made: the left side forward, then
                // the right side backward, so the polygon goes around the band once.
                final ArrayList<Vector> polygon = new ArrayList<>();
                for (int u = 0; u < pointsLeft.size(); u++)
                    polygon.add(pointsLeft.get(u));
                for (int u = pointsRight.size() - 1; u >= 0; u--)
                    polygon.add(pointsRight.get(u));
                if (!polygon.get(polygon.size() - 1).equals(polygon.get(0)))
                    polygon.add(polygon.get(0));
                float[] vertices = new float[polygon.size() * 3];
                int index = 0;
                for(Vector pos : polygon) {
                    float x = (float) pos.x;
                    float y = (float) pos.y;
                    vertices[index++] = x;
                    vertices[index++] = y;
                    vertices[index++] = 0;
                    if (boundingBox == null)
                        boundingBox = new RectF(x, y, x, y);
                    else
                        boundingBox.union(x, y);

                    if (extremeLeft == null) {
                        extremeLeft = new Vector(x, y);
                        extremeTop = new Vector(x, y);
                        extremeRight = new Vector(x, y);
                        extremeBottom = new Vector(x, y);
                    } else {
                        if (x < extremeLeft.x)
                            extremeLeft = new Vector(x, y);
                        if (x > extremeRight.x)
                            extremeRight = new Vector(x, y);
                        if (y < extremeBottom.y)
                            extremeBottom = new Vector(x, y);
                        if (y > extremeTop.y)
                            extremeTop = new Vector(x, y);
                    }
                }
                DrawElement[] layerPolygon = com.elritor.viewer.drawing.LayerPolygon.triangulate(vertices);

                Float firstX = null, firstY = null;
                // A null triangulation here skips the buffer setup and adds no entry, but the
                // build goes on.
                for (DrawElement drawElement : layerPolygon != null ? layerPolygon : new DrawElement[0]) {

                    ByteBuffer bb = ByteBuffer.allocateDirect(drawElement.getPointList().length * 4);
                    bb.order(ByteOrder.nativeOrder());
                    drawElement.setVertexBuffer(bb.asFloatBuffer());
                    drawElement.getVertexBuffer().put(drawElement.getPointList());
                    drawElement.getVertexBuffer().position(0);
                    for (int j = 0; j < drawElement.getPointList().length; j += 3) {
                        drawElement.getVertexList().add(new Vector(drawElement.getPointList()[j], drawElement.getPointList()[j + 1], drawElement.getPointList()[j + 2]));
                    }

                    float[] textureCoordinates = new float[(drawElement.getPointList().length / 3) * 2];
                    for (int j = 0; j < drawElement.getPointList().length / 3; j++) {
                        if (firstX == null || firstY == null) {
                            firstX = drawElement.getPointList()[j * 3];
                            firstY = drawElement.getPointList()[j * 3 + 1];
                        }
                        textureCoordinates[j * 2] = drawElement.getPointList()[j * 3] - firstX;
                        textureCoordinates[j * 2 + 1] = drawElement.getPointList()[j * 3 + 1] - firstY;
                    }

                    bb = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
                    bb.order(ByteOrder.nativeOrder());
                    drawElement.setTextureCoordinates(bb.asFloatBuffer());
                    drawElement.getTextureCoordinates().put(textureCoordinates);
                    drawElement.getTextureCoordinates().position(0);

                    drawElement.setNumPolygons(drawElement.getPointList().length / 3);
                    drawElement.setPointList(null);
                    bb.clear();
                }
                if (layerPolygon != null)
                    drawElements.add(layerPolygon);
            }

            // Uses the extremes gathered from every outline vertex of every polygon built above.
            if (extremePoints == null)
                extremePoints = new ExtremePoints(extremeLeft, extremeRight, extremeTop, extremeBottom);
            else
                extremePoints.update(extremeLeft, extremeRight, extremeTop, extremeBottom);

            if (isDotNeeded) {
                // The dot uses the second and third locations when there are more than two,
                // otherwise only the second.
                if (locations.size() > 2) {
                    initDotArray(new ArrayList<Location>() {{
                        add(locations.get(1));
                        add(locations.get(2));
                    }}, viewerMode);
                } else if (locations.size() == 2) {
                    initDotArray(new ArrayList<Location>() {{
                        add(locations.get(1));
                    }}, viewerMode);
                }
                // An existing dot array is updated in place rather than rebuilt.
                if (dotArrayBuilder != null) {
                    if (customDotArray == null)
                        customDotArray = new CustomDotArray(dotArrayBuilder.build());
                    else
                        customDotArray.update(dotArrayBuilder.build());
                }
            }
        }
    }

    /**
     * Rebuilds everything through initPositions, so a short list clears the line.
     */
    public void update(ArrayList<Location> locationList) {
        initPositions(locationList);
    }

    /**
     * Frees the dot array and each draw element, then drops the positions, vertex buffer and
     * element list; after this, draw skips the band because drawElements is null.
     */
    public void release() {
        if (customDotArray != null)
            customDotArray.release();
        positions = null;
        vertexBuffer = null;
        for (DrawElement[] elements : drawElements)
            for (DrawElement element : elements)
                element.destroy();
        drawElements = null;
    }

    /**
     * Each element outside the view frustum is skipped; color and opacity are set per element from
     * the packed ARGB color scaled to 0..1.
     */
    @Override
    public void draw(final Course3DRenderer renderer) {
        if (drawElements != null) {
            for (int i = 0; i < drawElements.size(); i++) {
                for (DrawElement drawElement : drawElements.get(i)) {
                    if (Frustum.isPolygonInFrustum(drawElement.getVertexList())) {
                        GLES20.glUniform4f(renderer.vColor, Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f);

                        GLES20.glEnableVertexAttribArray(renderer.aPositionLocation);
                        GLES20.glUniform1f(renderer.opacity, Color.alpha(color) / 255.0f);
                        // A nonzero VBO id means the vertices live in a GL buffer, read from
                        // offset 0; otherwise they are read from the direct client buffer.
                        if (drawElement.getVboId() != 0) {
                            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, drawElement.getTexId());
                            GLES20.glClear(0);
                            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, drawElement.getVboId());
                            GLES20.glVertexAttribPointer(renderer.aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
                            GLES20.glDrawArrays(drawElement.getType(), 0, drawElement.getNumPolygons());
                            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                        } else {
                            GLES20.glVertexAttribPointer(renderer.aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, drawElement.getVertexBuffer());
                            GLES20.glDrawArrays(drawElement.getType(), 0, drawElement.getNumPolygons());
                        }
                    }
                }
            }
        }
        // Drawn after the band, so the dot appears on top of it.
        if (customDotArray != null)
            customDotArray.draw(renderer);
    }

    public ExtremePoints getExtremePoints() {
        return this.extremePoints;
    }

    /**
     * Unlike release, this keeps the element list and positions, so the object can still be drawn.
     */
    public void destroy() {
        if(customDotArray != null)
            customDotArray.release();
        if (drawElements != null) {
            for (DrawElement[] elements : drawElements) {
                for (DrawElement element : elements) {
                    element.destroy();
                }
            }
        }
    }
}
