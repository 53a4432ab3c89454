/*
 * Turns a closed outline of points into a filled band of width size, centred on the outline, and
 * draws it with OpenGL ES 2.0. The constructor runs initPositions once. It offsets every edge to
 * both sides and joins neighbouring offset lines at their crossings. It then cuts the band into
 * one quad per edge, triangulates each quad and stores the results with native vertex and texture
 * buffers. The same pass grows the inherited boundingBox and the four extreme points. draw walks
 * the stored elements each frame with frustum culling, and release destroys them, after which draw
 * does nothing.
 */
package com.elritor.viewer.drawing.custom;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.drawing.DrawElement;
import com.elritor.viewer.math.Frustum;
import com.elritor.viewer.math.Vector;
import com.elritor.viewer.math.VectorMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class PolygonBorder extends CustomBaseObject {
    /**
     * Holds one triangulated array per quad, or a single array when the fallback outline is used;
     * it is set to null by release.
     */
    private ArrayList<DrawElement[]> drawElements = new ArrayList<>();

    /**
     * All geometry is built here, once; color is an ARGB int read by draw, and smooth is stored
     * but not read by this class.
     */
    public PolygonBorder(int color, float size, boolean smooth, ArrayList<Vector> positions) {
        this.color = color;
        this.size = size;
        this.smooth = smooth;
        initPositions(positions);
    }

    /**
     * Writes msg at error level, tagged with the simple name of the runtime class.
     */
    private void addLog(String msg) {
        Log.e(this.getClass().getSimpleName(), msg);
    }

    private void initPositions(ArrayList<Vector> positions) {
        drawElements.clear();

        // The first vertex written later re-seeds all four extremes; boundingBox is not reset, so
        // it grows from whatever it already holds.
        extremeLeft = null;
        extremeRight = null;
        extremeTop = null;
        extremeBottom = null;

        // Fewer than two points cannot form an edge, so drawElements stays empty and draw renders
        // nothing.
        if (positions == null || positions.size() < 2)
            return;

        // The points are copied so that removing the closing point leaves the caller's list
        // unchanged.
        this.positions = new ArrayList<>();
        this.positions.addAll(positions);
        // A ring whose first point is repeated at the end would otherwise produce a zero-length
        // closing edge.
        if (this.positions.get(0).equals(this.positions.get(this.positions.size() - 1)))
            this.positions.remove(this.positions.size() - 1);

        // build left and right border lines
        ArrayList<Line> leftBorder = new ArrayList<>();
        ArrayList<Line> rightBorder = new ArrayList<>();
        // Index i forms the edge from point i to point i+1, and the last point wraps to the first,
        // so n points give n edges including the closing one.
        for (int i = 0; i < this.positions.size(); i++) {
            Vector a = this.positions.get(i);
            Vector b;
            if (i + 1 >= this.positions.size())
                b = this.positions.get(0);
            else
                b = this.positions.get(i + 1);

            // The edge direction is scaled to half the width and turned a quarter turn each way.
            // For a=(0,0), b=(10,0) and size 4, one pair of offset points lies at y=2 and the
            // other at y=-2, so the band is 4 wide around the edge.
            Vector a1 = b.substracted(a).normalized().multiplied(this.size / 2).rotated(Math.PI / 2).added(a);
            Vector b1 = b.substracted(a).normalized().multiplied(this.size / 2).rotated(Math.PI / 2).added(b);
            Vector a2 = b.substracted(a).normalized().multiplied(this.size / 2).rotated(Math.PI * 1.5).added(a);
            Vector b2 = b.substracted(a).normalized().multiplied(this.size / 2).rotated(Math.PI * 1.5).added(b);

            // segments of zero length give NaN offsets and are skipped
            if (!Double.isNaN(a1.x) && !Double.isNaN(a1.y) && !Double.isNaN(b1.x) && !Double.isNaN(b1.y)) {
                Line l = new Line(a1, b1);
                leftBorder.add(l);
            }

            if (!Double.isNaN(a2.x) && !Double.isNaN(a2.y) && !Double.isNaN(b2.x) && !Double.isNaN(b2.y)) {
                Line l = new Line(a2, b2);
                rightBorder.add(l);
            }

        }

        // Without at least one offset line on each side there is nothing to intersect, and the
        // get(0) calls below need a non-empty list.
        if (leftBorder.isEmpty() || rightBorder.isEmpty())
            return;

        // check for intersection for left border
        ArrayList<Vector> leftCrossings = new ArrayList<>();
        // The crossing of the first and last offset lines is the corner at the ring's start point.
        // It is added at both ends so that the first and last quads share it. For a square with no
        // null crossings this gives 1 + 3 + 1 = 5 points and therefore 4 quads, one per edge.
        Vector lastB = VectorMath.intersectionWithLine(leftBorder.get(0), leftBorder.get(leftBorder.size() - 1));
        if (lastB != null)
            leftCrossings.add(lastB);
        for (int i = 0; i < leftBorder.size() - 1; i++) {
            Line a = leftBorder.get(i);
            Line b = leftBorder.get(i + 1);
            Vector v = VectorMath.intersectionWithLine(a, b);
            if (v != null)
                leftCrossings.add(v);
        }
        if (lastB != null)
            leftCrossings.add(lastB);

        // check for intersection for right border
        ArrayList<Vector> rightCrossings = new ArrayList<>();
        // The right side is built the same way, and lastB is reused for its start corner.
        lastB = VectorMath.intersectionWithLine(rightBorder.get(0), rightBorder.get(rightBorder.size() - 1));
        if (lastB != null)
            rightCrossings.add(lastB);
        for (int i = 0; i < rightBorder.size() - 1; i++) {
            Line a = rightBorder.get(i);
            Line b = rightBorder.get(i + 1);
            Vector v = VectorMath.intersectionWithLine(a, b);
            if (v != null)
                rightCrossings.add(v);
        }
        if (lastB != null)
            rightCrossings.add(lastB);

        // make a quad for every series of four points
        if (leftCrossings.size() == rightCrossings.size()) {
            for (int i = 0; i < leftCrossings.size() - 1; i++) {
                ArrayList<Vector> coords = new ArrayList<>();
                // The quad walks forward along the left crossings and back along the right ones,
                // so its outline does not cross itself.
                coords.add(leftCrossings.get(i));
                coords.add(leftCrossings.get(i + 1));
                coords.add(rightCrossings.get(i + 1));
                coords.add(rightCrossings.get(i));
                // Closes the ring by repeating the first point; the check only skips this when the
                // last and first points coincide.
                if (!coords.get(coords.size() - 1).equals(coords.get(0)))
                    coords.add(coords.get(0));

                // Each point takes three floats, with z fixed at 0, so the band lies in the plane
                // z=0.
                float[] vertices = new float[coords.size() *3];
                int index = 0;
                for (Vector v : coords) {
                    vertices[index++] = (float) v.x;
                    vertices[index++] = (float) v.y;
                    vertices[index++] = 0;

                    float x = (float) v.x;
                    float y = (float) v.y;
                    // The first vertex seeds a zero-size rectangle, and RectF.union(x, y)
                    // stretches it to take in each later point.
                    if (this.boundingBox == null) {
                        this.boundingBox = new RectF(x, y, x, y);
                    } else {
                        this.boundingBox.union(x, y);
                    }

                    if (extremeLeft == null) {
                        extremeLeft = new Vector(x, y);
                        extremeRight = new Vector(x, y);
                        extremeTop = new Vector(x, y);
                        extremeBottom = new Vector(x, y);
                    } else {
                        // extremeLeft and extremeRight keep the smallest and largest x, and
                        // extremeBottom and extremeTop the smallest and largest y. A point
                        // replaces one only when it lies strictly beyond it, so on ties the
                        // earliest point is kept.
                        if(x < extremeLeft.x && x < extremeRight.x) {
                            extremeLeft = new Vector(x,y);
                        }
                        if(x > extremeLeft.x && x > extremeRight.x) {
                            extremeRight = new Vector(x,y);
                        }
                        if(y < extremeTop.y && y < extremeBottom.y) {
                            extremeBottom = new Vector(x,y);
                        }
                        if(y > extremeTop.y && y > extremeBottom.y) {
                            extremeTop = new Vector(x,y);
                        }
                    }

                }

                // triangulate splits the closed quad outline into DrawElements whose point lists
                // are flat xyz triples.
                DrawElement[] drawElement = com.elritor.viewer.drawing.LayerPolygon.triangulate(vertices);

                // The texture origin is declared outside the element loop, so every element of
                // this triangulation measures from the first vertex of its first element.
                Float texMinX = null, texMinY = null;

                // create vertex and texture list
                for (DrawElement e : drawElement) {
                    // Four bytes per float; the buffer is direct and in native order so that GL
                    // can read it through glVertexAttribPointer. position(0) rewinds it after put,
                    // otherwise GL would read from the end.
                    ByteBuffer byteBuf = ByteBuffer.allocateDirect(e.getPointList().length * 4);
                    byteBuf.order(ByteOrder.nativeOrder());
                    e.setVertexBuffer(byteBuf.asFloatBuffer());
                    e.getVertexBuffer().put(e.getPointList());
                    e.getVertexBuffer().position(0);
                    for (int j = 0; j < e.getPointList().length; j+= 3) {
                        // draw uses this vertex list for the per-element frustum test.
                        e.getVertexList().add(new Vector(e.getPointList()[j], e.getPointList()[j+1], e.getPointList()[j+2]));
                    }

                    float[] textureList = new float[(e.getPointList().length/3) * 2];
                    for (int j = 0; j < e.getPointList().length/3; j++) {
                        if (texMinX == null || texMinY == null) {
                            texMinX = e.getPointList()[j * 3];
                            texMinY = e.getPointList()[(j * 3) + 1];
                        }
                        // Coordinates are offsets from the texture origin: a vertex at (12,7) with
                        // origin (10,5) gets (2,2).
                        textureList[j * 2] = e.getPointList()[(j * 3)] - texMinX;
                        textureList[(j * 2) + 1] = e.getPointList()[(j * 3)+1] - texMinY;
                    }
                    ByteBuffer textureBuf = ByteBuffer.allocateDirect(textureList.length * 4);
                    textureBuf.order(ByteOrder.nativeOrder());
                    e.setTextureCoordinates(textureBuf.asFloatBuffer());
                    e.getTextureCoordinates().put(textureList);
                    e.getTextureCoordinates().position(0);

                    // This is the vertex count, used as the glDrawArrays count. It must be read
                    // before the next line drops the point list.
                    e.setNumPolygons(e.getPointList().length/3);
                    e.setPointList(null);
                }

                if (drawElement != null) {
                    drawElements.add(drawElement);
                }
            }
        } else {
            // fail safe in case the counts of crossings of both borders differ:
            // build a single polygon from the left crossings followed by the right crossings in reverse order
            ArrayList<Vector> coords = new ArrayList<>();
            // Walks the left crossings forward and then the right crossings backward, so the whole
            // band becomes one outline that goes out along one side and back along the other.
            for (int i = 0; i < leftCrossings.size(); i++) {
                coords.add(leftCrossings.get(i));
            }

            for (int i = rightCrossings.size()-1; i >= 0; i--) {
                coords.add(rightCrossings.get(i));
            }

            if (!coords.get(coords.size() - 1).equals(coords.get(0)))
                coords.add(coords.get(0));

            float[] vertices = new float[coords.size() * 3];
            int index = 0;
            for (Vector v : coords) {
                vertices[index++] = (float) v.x;
                vertices[index++] = (float) v.y;
                vertices[index++] = 0;

                float x = (float) v.x;
                float y = (float) v.y;
                if (this.boundingBox == null) {
                    this.boundingBox = new RectF(x, y, x, y);
                } else {
                    this.boundingBox.union(x, y);
                }

                if (extremeLeft == null) {
                    extremeLeft = new Vector(x, y);
                    extremeRight = new Vector(x, y);
                    extremeTop = new Vector(x, y);
                    extremeBottom = new Vector(x, y);
                } else {
                    if(x < extremeLeft.x && x < extremeRight.x) {
                        extremeLeft = new Vector(x,y);
                    }
                    if(x > extremeLeft.x && x > extremeRight.x) {
                        extremeRight = new Vector(x,y);
                    }
                    if(y < extremeTop.y && y < extremeBottom.y) {
                        extremeBottom = new Vector(x,y);
                    }
                    if(y > extremeTop.y && y > extremeBottom.y) {
                        extremeTop = new Vector(x,y);
                    }
                }

            }

            // The whole band is triangulated at once here and stored as a single array; the buffer
            // setup below matches the quad branch.
            DrawElement[] drawElement = com.elritor.viewer.drawing.LayerPolygon.triangulate(vertices);

            Float texMinX = null, texMinY = null;

            // create vertex and texture list
            for (DrawElement e : drawElement) {
                ByteBuffer byteBuf = ByteBuffer.allocateDirect(e.getPointList().length * 4);
                byteBuf.order(ByteOrder.nativeOrder());
                e.setVertexBuffer(byteBuf.asFloatBuffer());
                e.getVertexBuffer().put(e.getPointList());
                e.getVertexBuffer().position(0);
                for (int j = 0; j < e.getPointList().length; j+= 3) {
                    e.getVertexList().add(new Vector(e.getPointList()[j], e.getPointList()[j+1], e.getPointList()[j+2]));
                }

                float[] textureList = new float[(e.getPointList().length/3) * 2];
                for (int j = 0; j < e.getPointList().length/3; j++) {
                    if (texMinX == null || texMinY == null) {
                        texMinX = e.getPointList()[j * 3];
                        texMinY = e.getPointList()[(j * 3)+1];
                    }
                    textureList[j * 2] = e.getPointList()[(j * 3)] - texMinX;
                    textureList[(j * 2) + 1] = e.getPointList()[(j * 3)+1] - texMinY;
                }
                ByteBuffer textureBuf = ByteBuffer.allocateDirect(textureList.length * 4);
                textureBuf.order(ByteOrder.nativeOrder());
                e.setTextureCoordinates(textureBuf.asFloatBuffer());
                e.getTextureCoordinates().put(textureList);
                e.getTextureCoordinates().position(0);

                e.setNumPolygons(e.getPointList().length/3);
                e.setPointList(null);
            }

            if (drawElement != null) {
                drawElements.add(drawElement);
            }
        }
    }

    /**
     * Destroys every stored element and nulls drawElements, which makes later draw calls return at
     * once.
     */
    public void release() {
        this.positions = null;
        this.vertexBuffer = null;
        if (drawElements != null) {
            for (DrawElement[] e1 : drawElements) {
                for (DrawElement e : e1) {
                    e.destroy();
                }
            }
        }
        this.drawElements = null;
    }

    @Override
    public void draw(Course3DRenderer renderer) {
        // Reached after release, when there is nothing left to draw.
        if (drawElements == null)
            return;

        for (int j = 0; j < drawElements.size(); j++) {
            for (DrawElement d : drawElements.get(j)) {
                // Each element is culled on its own, using the vertex list built at construction.
                if (!Frustum.isPolygonInFrustum(d.getVertexList())) {
                    continue;
                }

                // The ARGB int is split into channels, each scaled to 0..1; for example, alpha 128
                // becomes about 0.502. Alpha is also sent separately as the opacity uniform.
                GLES20.glUniform4f(renderer.vColor, Color.red(this.color) / 255.0f, Color.green(this.color) / 255.0f, Color.blue(this.color) / 255.0f, Color.alpha(this.color) / 255.0f);
                GLES20.glEnableVertexAttribArray(renderer.aPositionLocation);
                GLES20.glUniform1f(renderer.opacity, Color.alpha(this.color) / 255.0f);

                // Elements with a nonzero VBO id draw from a GPU buffer; the others draw from
                // their client-side direct buffer.
                if (d.getVboId() != 0) {
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, d.getTexId());
                    GLES20.glClear(0);

                    // Bind the VBO that contains the vertex positions
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, d.getVboId());

                    // Offset 0 into the bound VBO, with three tightly packed floats per vertex
                    // (stride 0).
                    GLES20.glVertexAttribPointer(renderer.aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);

                    // Draws the element's own primitive type, and the count is the number of
                    // vertices, not of triangles.
                    GLES20.glDrawArrays(d.getType(), 0, d.getNumPolygons());

                    // Bind back to default
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                } else {
                    // The direct vertexBuffer is passed as a client-side pointer, so no buffer
                    // object is needed.
                    GLES20.glVertexAttribPointer(renderer.aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, d.getVertexBuffer());
                    GLES20.glDrawArrays(d.getType(), 0, d.getNumPolygons());
                }

            }
        }
    }
}
