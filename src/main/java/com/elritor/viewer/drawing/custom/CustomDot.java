/*
 * Turns one centre point into a filled circular polygon and uploads its vertices into a direct
 * native-order float buffer for a GL triangle fan. It optionally adds a PolygonBorder around the
 * same ring. While building, it records each vertex in positions and tracks the dot's extreme
 * points, widened by the border's extremes, for callers that need its bounds.
 */
package com.elritor.viewer.drawing.custom;

import android.graphics.Color;
import android.opengl.GLES20;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.math.Vector;
import com.elritor.viewer.math.VectorMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CustomDot extends CustomBaseObject{
    /**
     * Flat x, y, z triples, three floats per ring vertex; draw derives the vertex count from its
     * size.
     */
    private ArrayList<Float> verticies = new ArrayList<Float>();

    //track borders as polygons
    private float borderWidth;
    private PolygonBorder border;
    public FloatBuffer posBuffer;

    public CustomDot(CustomOverlay.DotArrayBuilder builder, Vector position) {
        this.id = builder.id;
        this.color = builder.color;
        this.fillColor = builder.fillColor;
        this.size = builder.size;
        this.borderWidth = builder.borderSize;
        initPolygon(position);
    }

    /**
     * Radius is size / 20, so the default size 4 gives 0.2. One vertex is placed every 10 degrees,
     * and y is subtracted, so the ring runs clockwise. The vertex list is cleared, but positions
     * is only appended to, so calling this twice would keep the old ring in positions.
     */
    private void initPolygon(Vector position) {
        double w;

        extremeLeft = null;
        extremeRight = null;
        extremeTop = null;
        extremeBottom = null;

        verticies.clear();

        for(w = 0.0D; w < 6.283185307179586D; w += VectorMath.deg2rad(10.0))
        {
            float x = (float) (position.x + Math.cos(w) * size / 20.0);
            float y = (float) (position.y - Math.sin(w) * size / 20.0);
            verticies.add(x);
            verticies.add(y);
            verticies.add(0f);

            Vector p=new Vector(x,y,0.0f);
            positions.add(p);
            updateExtremePoints(x,y);
        }

        // Four bytes per float; native byte order is required for GL to read the buffer directly.
        ByteBuffer bb = ByteBuffer.allocateDirect(verticies.size() * 4);
        bb.order(ByteOrder.nativeOrder());
        posBuffer = bb.asFloatBuffer();

        for (final Float value : verticies) {
            posBuffer.put(value);
        }
        // Rewinds so glVertexAttribPointer reads from the first vertex.
        posBuffer.position(0);

        // The border is built from the same positions ring, and its extremes are folded in so the
        // dot's bounds cover the outline as well as the fill.
        if(borderWidth>0.0f){
            border  = new PolygonBorder(color,borderWidth,true, positions);

            // A border of coinciding points has no extremes.
            if (border.extremeLeft != null) {
                updateExtremePoints((float)border.extremeLeft.x,(float)border.extremeLeft.y);
                updateExtremePoints((float)border.extremeRight.x,(float)border.extremeRight.y);
                updateExtremePoints((float)border.extremeTop.x,(float)border.extremeTop.y);
                updateExtremePoints((float)border.extremeBottom.x,(float)border.extremeBottom.y);
            }
        }
        // Only resets bb's own position and limit; posBuffer keeps its own position, already
        // rewound above.
        bb.clear();
    }

    /**
     * After this, posBuffer is null, so draw must not be called on the dot again.
     */
    public void release() {

        posBuffer=null;
        positions=null;
        if(border!=null) {
            border.release();
        }

    }
    @Override
    public void draw(Course3DRenderer mRenderer){

        // isTexture set to 0 makes the shader use the flat colour; each ARGB channel is scaled
        // from 0..255 to 0..1.
        GLES20.glUniform1f(mRenderer.isTexture, 0);
        GLES20.glUniform4f(mRenderer.vColor, Color.red(fillColor)/255f, Color.green(fillColor)/255f, Color.blue(fillColor)/255f, Color.alpha(fillColor)/255f);
        GLES20.glUniform1f(mRenderer.opacity, Color.alpha(fillColor)/255f);

        GLES20.glVertexAttribPointer(mRenderer.aPositionLocation, 3, GLES20.GL_FLOAT, false, 0, posBuffer);
        GLES20.glEnableVertexAttribArray(mRenderer.aPositionLocation);
        // The fan pivots on the first ring vertex, which covers the circle because it is convex.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, verticies.size()/3);

        // Resets the buffer position to 0 so the next frame reads from the start.
        posBuffer.clear();
        // The border is drawn after the fill so it sits on top; it exists whenever borderWidth is
        // positive because initPolygon made it under the same test.
        if(borderWidth>0.0f){
            border.draw(mRenderer);
        }
    }
}
