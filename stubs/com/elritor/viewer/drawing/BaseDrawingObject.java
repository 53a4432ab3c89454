// Stand-in for the course-viewer library's (com.elritor.viewer) base of drawable layers; written from
// Creek and drawing.custom.Layer*. The stand-in renderer draws no 3D scene, so nothing is sent to GL.
package com.elritor.viewer.drawing;

import com.elritor.viewer.Course3DRenderer;

import java.nio.FloatBuffer;

public abstract class BaseDrawingObject {

    public abstract void draw(Course3DRenderer renderer);

    public void destroy() {
    }

    protected void drawObjectWithArrays(Course3DRenderer renderer, int mode, int textureId, FloatBuffer vertexBuffer,
                                        FloatBuffer textureBuffer, int vertexCount, float opacity) {
    }
}
