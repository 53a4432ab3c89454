// Stand-in for the course-viewer library's (com.elritor.viewer) textured marker square; written from the
// calls in CustomDistanceMarker and CalibrateDistanceMarker. It keeps what it is given and draws nothing.
package com.elritor.viewer.drawing;

import android.content.Context;
import android.graphics.Typeface;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.Course3DRendererBase;

public class IndexedTexturedSquare {
    public final int resourceId;
    public String text;

    public IndexedTexturedSquare(float size) {
        this(0, null, size);
    }

    public IndexedTexturedSquare(int resourceId, Context context, float size) {
        this.resourceId = resourceId;
    }

    public void updateTextureCustom(int textureId, int distance, Typeface typeface, Course3DRendererBase.ViewerMode mode) {
        text = String.valueOf(distance);
    }

    public void updateTextureCustom1(int textureId, int slopDistance, Typeface typeface, Course3DRendererBase.ViewerMode mode) {
        text = String.valueOf(slopDistance);
    }

    public void updateTextureForClub(int textureId, String clubName, Typeface typeface, Course3DRendererBase.ViewerMode mode) {
        text = clubName;
    }

    public void draw(Course3DRenderer renderer, float opacity) {
    }

    public void destroy() {
    }
}
