// Stand-in for the course-viewer library's (com.elritor.viewer) GL texture cache; written from the calls in
// Creek and CustomDistanceMarker. No GL context exists, so no texture is ever loaded (id 0).
package com.elritor.viewer.drawing;

import android.content.Context;

public class TextureCache {
    private static int nextCustomId = 1;

    public static int getTexture(Context context, int resourceId, boolean repeat, int wrapMode) {
        return 0;
    }

    public static boolean hasTexture(int resourceId, int textureId) {
        return false;
    }

    public static void destroyById(int textureId) {
    }

    /** Base of three consecutive ids for one marker's text textures. */
    public static synchronized int getCustomDrawableId() {
        int id = nextCustomId;
        nextCustomId += 3;
        return id;
    }
}
