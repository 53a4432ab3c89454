/*
 * Positions and draws a distance marker in the 3D view from up to three billboarded image squares
 * (callout, slope badge, club badge) plus text squares for a rounded distance, a rounded slope
 * distance and a club name. The null pattern of the image squares, set by an initialize overload,
 * picks both the text rendered and the layout used in draw. The scene position comes from
 * setPosition or a GPS Location. calculateMatrices turns it into eye-space depth and projected
 * coordinates, which the comparator and scaleByPosition read, so it must run before them.
 * invalidate frees all squares and textures and leaves draw inert until the next initialize.
 */
package com.elritor.viewer.drawing.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.opengl.Matrix;

import androidx.core.content.res.ResourcesCompat;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.R;
import com.elritor.viewer.drawing.IndexedTexturedSquare;
import com.elritor.viewer.drawing.Layer;
import com.elritor.viewer.drawing.TextureCache;
import com.elritor.viewer.elevation.ElevationHelper;
import com.elritor.viewer.math.Vector;

import java.util.Comparator;
import java.util.Objects;

/**
 * Instances hold per-frame derived state (zPosition, projectedPosition, fontScale and the text
 * squares) in ordinary fields, so each marker in a scene needs its own instance; only the
 * comparator and DEFAULT_SCALE are static.
 */
public class CustomDistanceMarker {
    /**
     * Same value the no-argument constructor gives fontScale and markerScale; setScale and
     * scaleByPosition overwrite both.
     */
    public static final float DEFAULT_SCALE = 0.5F;

    /**
     * Orders markers by ascending zPosition, the eye-space z computed by calculateMatrices. The
     * value is whatever the last calculateMatrices call left (0 before any call), so sort only
     * after recalculating every marker for the current frame.
     */
    public static final Comparator comparator = new Comparator<CustomDistanceMarker>() {
        @Override
        public int compare(CustomDistanceMarker customDistanceMarker, CustomDistanceMarker t1) {
            // Float.compare gives a consistent total order, including for NaN and signed zeros,
            // which plain subtraction of the two floats would not.
            return Float.compare(customDistanceMarker.getZPosition(), t1.getZPosition());
        }
    };

    /**
     * The three image squares double as feature flags: each is null when its graphic is disabled,
     * and draw tests these fields for null to choose both which text textures to fill and which
     * layout to draw.
     */
    private IndexedTexturedSquare calloutMarker;
    private boolean isFrontBackGreenMarker;
    private IndexedTexturedSquare slopMarker;
    private IndexedTexturedSquare clubSuggestionMarker;
    /**
     * distance is the number shown when a callout image exists; distanceOnly is shown when it does
     * not. Both are rounded to the nearest integer in draw before being rendered.
     */
    private float distance;
    /**
     * Eye-space z of the marker's anchor point, written by calculateMatrices and read by the
     * comparator and scaleByPosition.
     */
    private float zPosition;
    /**
     * The three text squares are destroyed and rebuilt on every draw and freed in invalidate;
     * their textures use ids textureId, textureId + 1 and textureId + 2 respectively.
     */
    private IndexedTexturedSquare distanceText;
    private IndexedTexturedSquare slopDistanceText;
    /**
     * Null until setClubName is called; layouts with a club badge fill the club text only when
     * this is non-null.
     */
    private String clubName;
    private IndexedTexturedSquare clubText;
    /**
     * Multiplier applied to every scaleM in draw, so it sizes all graphics and also scales the
     * layout translations that follow each scale call.
     */
    private float fontScale;
    private float markerScale;
    private float ypos;

    private boolean initialized = false;
    /**
     * Starts at Double.MIN_VALUE, the smallest positive double, on both axes, which is effectively
     * the scene origin until setPosition or setLocationGps replaces it.
     */
    private Vector position = new Vector(Double.MIN_VALUE, Double.MIN_VALUE);
    private float[] absolutePosition;
    /**
     * Null until setLocationGps; while null, recalculatePosition keeps whatever position is
     * already set.
     */
    private Location locationGps;

    /**
     * Final and mutated in place by calculateMatrices, so getProjectedPosition hands out a live
     * object whose x and y change on the next calculation.
     */
    private final Vector projectedPosition;
    private Typeface typeface;
    /**
     * Base texture id taken from TextureCache at initialize; the slope and club text use the two
     * ids after it, and invalidate frees all three by the same offsets.
     */
    int textureId;

    /**
     * Leaves every image square null and initialized false, so until an initialize overload runs,
     * draw returns immediately.
     */
    public CustomDistanceMarker() {
        this.calloutMarker = null;
        this.slopMarker = null;
        this.clubSuggestionMarker = null;
        this.fontScale = 0.5F;
        this.markerScale = 0.5F;
        this.projectedPosition = new Vector();
        this.distanceOnly = 0.0F;
        this.slopDistance = 0.0F;
        this.clubName = null;
    }

    /**
     * Delegates to the no-argument constructor first so the scales and projectedPosition are set
     * up before the flag is stored.
     */
    public CustomDistanceMarker(boolean isFrontBackGreenMarker) {
        this();
        this.isFrontBackGreenMarker = isFrontBackGreenMarker;
    }

    public void setIsFrontBackGreenMarker(boolean isFrontBackGreenMarker) {
        this.isFrontBackGreenMarker = isFrontBackGreenMarker;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public float getYpos() {
        return ypos;
    }


    /**
     * Scratch buffers shared by all calculateMatrices calls on this instance and overwritten each
     * time; they are separate from the renderer's modelViewMatrix that draw uses.
     */
    final float[] modelViewMatrix = new float[16];
    final float[] modelViewProjectionMatrix = new float[16];
    /**
     * Homogeneous origin with w = 1: multiplying it by a matrix yields that matrix's translation
     * column, i.e. where the marker's local origin lands.
     */
    float[] vIn = {0, 0, 0, 1};
    float[] vOut = new float[4];

    /**
     * Inner (non-static) class, so it writes the outer instance's zPosition and projectedPosition
     * and reuses its scratch matrices directly.
     */
    private class MatrixCalculator {

        /**
         * Builds the same view chain as draw up to the marker's anchor, then reads depth and
         * projected coordinates from it. Only the origin is transformed, so the results describe
         * the anchor point, not the corners of any drawn square.
         */
        public void calculateMatrices(float offsetX, float offsetY, float height, float pitch, float angle, float[] projectionMatrix) {
            Matrix.setIdentityM(modelViewMatrix, 0);

            // Apply transformations in the same order as in draw()
            Matrix.translateM(modelViewMatrix, 0, 0f, 0f, height);
            Matrix.rotateM(modelViewMatrix, 0, -pitch, 1f, 0f, 0f);
            Matrix.rotateM(modelViewMatrix, 0, angle, 0f, 0f, 1f);
            // The z translation here is 0, while draw uses the terrain height as z, so zPosition
            // and projectedPosition describe the marker's x and y on the z = 0 plane of this
            // chain.
            Matrix.translateM(modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, 0f);

            // Transform a point at (0, 0, 0, 1) to get the zPosition
            Matrix.multiplyMV(vOut, 0, modelViewMatrix, 0, vIn, 0);
            // The chain contains only rotations and translations, so w comes out as 1 and this
            // equals the eye-space z.
            zPosition = vOut[2] / vOut[3];

            // Calculate the projected position
            Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
            Matrix.multiplyMV(vOut, 0, modelViewProjectionMatrix, 0, vIn, 0);
            // Dividing by w gives normalized device coordinates, nominally -1..1 across the
            // viewport; values outside that range lie off-screen. With a perspective projection, a
            // point behind the camera gets a negative w and its coordinates come out mirrored.
            projectedPosition.x = (vOut[0] / vOut[3]);
            projectedPosition.y = (vOut[1] / vOut[3]);
        }
    }

    private final MatrixCalculator matrixCalculator = new MatrixCalculator();

    /**
     * Forwards unchanged. Pass the same offsets, height, pitch and angle as the frame's draw so
     * that sorting and depth scaling match what is drawn.
     */
    public void calculateMatrices(float offsetX, float offsetY, float height, float pitch, float angle, float[] projectionMatrix) {
        matrixCalculator.calculateMatrices(offsetX, offsetY, height, pitch, angle, projectionMatrix);
    }

    public void setPosition(Vector position) {
        // Stores a copy, so later changes to the caller's Vector do not move the marker; a later
        // setLocationGps replaces this copy again.
        this.position = new Vector(position);
    }

    public void setAbsolutePosition(float[] position) {
        // Keeps the caller's array itself rather than a copy, so later writes to that array are
        // visible here.
        this.absolutePosition = position;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float distanceOnly;

    /**
     * Used as the displayed number in layouts without a callout image; rounded to the nearest
     * integer in draw.
     */
    public void setDistanceOnly(float distance) {
        this.distanceOnly = distance;
    }

    public float slopDistance;

    /**
     * Rendered into the second text texture (id textureId + 1) in the layouts that have a slope
     * badge, rounded to the nearest integer.
     */
    public void setSlopDistance(float slopDistance) {
        this.slopDistance = slopDistance;
    }

    /**
     * Returns the live field that calculateMatrices overwrites, not a snapshot; copy it if a value
     * from an earlier frame must be kept.
     */
    public Vector getProjectedPosition() {
        return this.projectedPosition;
    }

    /**
     * A null name skips every texture update that needs club text. The exact string "0" stops the
     * club badge and its text from being drawn, though the text texture is still filled.
     */
    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public float getDistance() {
        return this.distance;
    }

    public void setLocationGps(Location location) {
        // Copies the Location so later edits by the caller have no effect, then converts it to
        // scene coordinates immediately.
        this.locationGps = new Location(location);
        recalculatePosition();
    }

    /**
     * Without a GPS location, the existing position, for example one set by setPosition, is kept
     * untouched. Calling it again re-derives the position from the stored location with the
     * current Layer transforms.
     */
    public void recalculatePosition() {
        if (this.locationGps == null) {
            return;
        }
        float lat = (float) Layer.transformLat(this.locationGps.getLatitude());
        float lon = (float) Layer.transformLon(this.locationGps.getLongitude());
        // Longitude becomes x and latitude y, both narrowed to float first. The previous Vector,
        // including any z that draw wrote into it, is discarded.
        this.position = new Vector(lon, lat);
    }

    public Location getLocationGps() {
        return this.locationGps;
    }

    /**
     * Sets both scales to the same fixed value; a later scaleByPosition overrides both with a
     * depth-dependent one.
     */
    public void setScale(float zoom) {
        this.fontScale = zoom;
        this.markerScale = zoom;

    }

    /**
     * Shrinks the marker linearly with eye-space z: the factor is 1 at z = -3.5, 0.5 at z = 0 and
     * 0 at z = 3.5, and negative beyond that. Example with scale 0.5 and z = -1.5: (-1.5 + 3.5) /
     * 7 = 0.2857, 1 - 0.2857 = 0.714, fontScale = 0.357. Uses the zPosition from the last
     * calculateMatrices call.
     */
    public void scaleByPosition(float scale) {
        this.fontScale = scale * (1.0f - (zPosition + 3.5f) / 7.0f);
        this.markerScale = fontScale;
    }


    /**
     * Returns the live Vector. draw writes the terrain height into its z each frame, so callers
     * see that change.
     */
    public Vector getPosition() {
        return this.position;
    }

    public float getZPosition() {
        return zPosition;
    }

    /**
     * Callout-only setup: creates the callout image and clears the slope square, but leaves the
     * club square as it already is.
     */
    public void initialize(Context context) {
        this.calloutMarker = new IndexedTexturedSquare(R.drawable.mark_icon, context, 1f);
        this.slopMarker = null;
        // Loaded synchronously from resources on each initialize; draw passes it to every text
        // texture update.
        typeface = ResourcesCompat.getFont(context, R.font.roboto_bold_italic_custom);
        // Stored so that draw and invalidate both derive the same three text texture ids from it.
        textureId = TextureCache.getCustomDrawableId();
        initialized = true;
    }

    /**
     * Slope-only setup: no callout image, and the slope badge only when doSlopGfxEnabled is true;
     * the club square is not touched.
     */
    public void initialize(Context appContext, Boolean doSlopGfxEnabled, String units) {
        this.calloutMarker = null;
        // The Boolean is unboxed here, so a null argument throws NullPointerException.
        if (doSlopGfxEnabled) {
            // The drawable is looked up by name, "v3d_gps_distance" followed by the units string,
            // so a drawable must exist for each units value passed in; getIdentifier returns 0
            // when no name matches.
            this.slopMarker = new IndexedTexturedSquare(appContext.getResources().getIdentifier("v3d_gps_distance" + units, "drawable", appContext.getPackageName()), appContext, 1f);
        } else {
            this.slopMarker = null;
        }
        typeface = ResourcesCompat.getFont(appContext, R.font.roboto_bold_italic_custom);
        textureId = TextureCache.getCustomDrawableId();
        initialized = true;
    }

    /**
     * Creates both the callout image and the slope badge for the given units, leaving the club
     * square unchanged.
     */
    public void initialize(Context context, String units) {
        this.calloutMarker = new IndexedTexturedSquare(R.drawable.mark_icon, context, 1f);
        this.slopMarker = new IndexedTexturedSquare(context.getResources().getIdentifier("v3d_gps_distance" + units, "drawable", context.getPackageName()), context, 1f);
        typeface = ResourcesCompat.getFont(context, R.font.roboto_bold_italic_custom);

        textureId = TextureCache.getCustomDrawableId();
        initialized = true;
    }

    /**
     * Most complete setup: each of the three image squares is created or nulled from its own flag,
     * so any of the eight combinations that draw handles can be produced. hideFrontBack removes
     * the callout when true, the opposite sense of the other two flags. A null flag throws on
     * unboxing.
     */
    public void initialize(Context context, Boolean showSlopMarker, Boolean showClubSuggestion, Boolean hideFrontBack, String units) {
        if (hideFrontBack) {
            this.calloutMarker = null;
        } else {
            this.calloutMarker = new IndexedTexturedSquare(R.drawable.mark_icon, context, 1f);
        }
        if (showSlopMarker) {
            this.slopMarker = new IndexedTexturedSquare(context.getResources().getIdentifier("v3d_gps_distance" + units, "drawable", context.getPackageName()), context, 1f);
        } else {
            this.slopMarker = null;
        }
        if (showClubSuggestion) {
            // The club badge drawable follows the same naming rule, with the prefix
            // "v3d_rectangle_club" and the units suffix.
            this.clubSuggestionMarker = new IndexedTexturedSquare(context.getResources().getIdentifier("v3d_rectangle_club" + units, "drawable", context.getPackageName()), context, 1f);
        } else {
            this.clubSuggestionMarker = null;
        }

        typeface = ResourcesCompat.getFont(context, R.font.roboto_bold_italic_custom);
        textureId = TextureCache.getCustomDrawableId();
        initialized = true;
    }


    /**
     * Performs no teardown of its own beyond invalidate.
     */
    public void destroy() {
        invalidate();
    }

    /**
     * Frees and nulls each of the six squares that exist, so a second call finds nothing left to
     * free; text squares also release their cached texture by id. Afterwards initialized is false,
     * so an initialize overload must run again before draw renders anything.
     */
    public void invalidate() {
        if (this.calloutMarker != null) {
            this.calloutMarker.destroy();
            this.calloutMarker = null;
        }

        if (this.distanceText != null) {
            // The distance text texture is held by TextureCache under textureId and is released
            // there before the square itself is destroyed.
            TextureCache.destroyById(textureId);
            this.distanceText.destroy();
            this.distanceText = null;
        }

        if (this.slopMarker != null) {
            this.slopMarker.destroy();
            this.slopMarker = null;
        }

        if (this.slopDistanceText != null) {
            TextureCache.destroyById(textureId + 1);
            this.slopDistanceText.destroy();
            this.slopDistanceText = null;
        }

        if (this.clubSuggestionMarker != null) {
            this.clubSuggestionMarker.destroy();
            this.clubSuggestionMarker = null;
        }

        if (this.clubText != null) {
            TextureCache.destroyById(textureId + 2);
            this.clubText.destroy();
            this.clubText = null;
        }
        // Cleared last; draw keeps returning early until a new initialize call.
        initialized = false;
    }


    /**
     * Renders the marker for one frame: rebuilds the text textures, looks up the terrain height,
     * then draws the layout that matches which image squares exist. Every piece rebuilds the
     * matrix from identity, so no transform carries over between pieces. pitch and angle are in
     * degrees, as rotateM expects.
     */
    public void draw(Course3DRenderer renderer, float pitch, float angle, float offsetX, float offsetY, float height, boolean three) {
        // Before initialize there is no typeface or texture id, so nothing is drawn.
        if (!this.initialized) {
            return;
        }
        try {
            // The last frame's squares are freed before they are replaced.
            if (this.distanceText != null) this.distanceText.destroy();
            if (this.slopDistanceText != null) this.slopDistanceText.destroy();
            if (this.clubText != null) this.clubText.destroy();
            this.distanceText = new IndexedTexturedSquare(1f);
            this.slopDistanceText = new IndexedTexturedSquare(1f);
            this.clubText = new IndexedTexturedSquare(1f);

            // Texture contents depend on which of the callout, slope and club graphics are enabled
            if (calloutMarker == null && slopMarker != null && clubSuggestionMarker == null && distanceText != null && slopDistanceText != null) {

                // Rounds half up for non-negative values: 147.5 + 0.5 = 148.0 gives 148, and 147.4
                // + 0.5 = 147.9 gives 147. For negatives the int cast truncates toward zero, so
                // -2.7 becomes -2.
                this.distanceText.updateTextureCustom(textureId, (int)(this.distanceOnly + 0.5), this.typeface, renderer.viewerMode);
                // The slope text uses its own update method and the next texture id, so the two
                // numbers never share a texture.
                this.slopDistanceText.updateTextureCustom1(textureId + 1, (int)(this.slopDistance + 0.5), this.typeface, renderer.viewerMode);

            } else if (calloutMarker == null && slopMarker != null && clubSuggestionMarker != null && this.clubName != null && distanceText != null && slopDistanceText != null) {

                this.distanceText.updateTextureCustom(textureId, (int) (this.distanceOnly + 0.5), this.typeface, renderer.viewerMode);
                this.slopDistanceText.updateTextureCustom1(textureId + 1, (int) (this.slopDistance + 0.5), this.typeface, renderer.viewerMode);
                // Club text goes into the third id. It needs clubName, which is why every branch
                // that fills club text tests it for null.
                this.clubText.updateTextureForClub(textureId + 2, this.clubName, this.typeface, renderer.viewerMode);

            } else if (calloutMarker == null && slopMarker == null && clubSuggestionMarker == null && distanceText != null) {

                this.distanceText.updateTextureCustom(textureId, (int) (this.distanceOnly + 0.5), this.typeface, renderer.viewerMode);
            } else if (calloutMarker != null && slopMarker != null && clubSuggestionMarker != null && this.clubName != null && distanceText != null && slopDistanceText != null) {

                // With a callout image present, the main number comes from distance rather than
                // distanceOnly.
                this.distanceText.updateTextureCustom(textureId, (int) (this.distance + 0.5), this.typeface, renderer.viewerMode);
                this.slopDistanceText.updateTextureCustom1(textureId + 1, (int) (this.slopDistance + 0.5), this.typeface, renderer.viewerMode);
                this.clubText.updateTextureForClub(textureId + 2, this.clubName, this.typeface, renderer.viewerMode);

            } else if (calloutMarker != null && slopMarker != null && clubSuggestionMarker == null && distanceText != null && slopDistanceText != null) {

                this.distanceText.updateTextureCustom(textureId, (int) (this.distance + 0.5), this.typeface, renderer.viewerMode);
                this.slopDistanceText.updateTextureCustom1(textureId + 1, (int) (this.slopDistance + 0.5), this.typeface, renderer.viewerMode);

            } else if (calloutMarker != null && slopMarker == null && clubSuggestionMarker != null && this.clubName != null && distanceText != null) {

                this.distanceText.updateTextureCustom(textureId, (int) (this.distance + 0.5), this.typeface, renderer.viewerMode);
                this.clubText.updateTextureForClub(textureId + 2, this.clubName, this.typeface, renderer.viewerMode);

            } else if (calloutMarker != null && slopMarker == null && clubSuggestionMarker == null && distanceText != null) {

                this.distanceText.updateTextureCustom(textureId, (int) (this.distance + 0.5), this.typeface, renderer.viewerMode);

            } else {
                // Reached for the club-only setup and for any club layout whose clubName is null.
                // Only the club-only case with a non-null name updates anything, filling the
                // distance text from distanceOnly and the club text.
                if (this.clubName != null) {

                    if (distanceText != null) {
                        this.distanceText.updateTextureCustom(textureId, (int) (this.distanceOnly + 0.5), this.typeface, renderer.viewerMode);
                        this.clubText.updateTextureForClub(textureId + 2, this.clubName, this.typeface, renderer.viewerMode);

                    }

                }
            }

            // Terrain height under the marker from the shared ElevationHelper; it becomes the z of
            // every marker translation below.
            double height2 = ElevationHelper.getInstance().getHeightInPoint(this.position, renderer, true);

            // Written into the position Vector, which getPosition exposes to callers.
            this.position.z = height2;

            // A negative height ends the frame early: the textures were already rebuilt, but
            // nothing is drawn.
            if (height2 < 0) {
                return;
            }

            // Eight layouts follow, one per null/non-null combination of callout, slope badge and
            // club badge; each block is self-contained and draws its pieces in a fixed order. This
            // one draws the callout image with the distance text above it.
            if (calloutMarker != null && slopMarker == null && clubSuggestionMarker == null) {


                // Builds a billboard. The camera height, then -pitch about X and angle about Z,
                // put the scene in view orientation. The translate moves to the marker on the
                // terrain, and the reverse rotations (-angle about Z, then pitch about X) cancel
                // the view rotation so the quad faces the camera.
                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                // offsetX and offsetY shift the whole scene; adding them to the marker coordinates
                // and using height2 as z puts the anchor on the terrain at the marker.
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                // Non-uniform scale stretches the square into the callout's proportions: at
                // fontScale 0.5, x is scaled by 0.05 and y by 0.065.
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.1f * fontScale, 0.13f * fontScale, 1f * fontScale);

                // Translations after scaleM are in scaled units, so this lifts the callout by 0.13
                // × fontScale, for example 0.065 at fontScale 0.5.
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0f, 1f, 0f);

                renderer.bindMatrix();

                // When three is false, depth testing is switched on just for this draw and off
                // right after, so the piece is depth-tested against what is already drawn; when
                // true, the renderer's depth state is left as it is.
                if (three == false) {
                    renderer.enableDepth();
                }

                calloutMarker.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                // The chain is rebuilt from identity for the text instead of reusing the callout
                // matrix, so the callout's scale and lift do not apply to the text.
                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.2f * fontScale, 0.2f * fontScale, 0.2f * fontScale);

                // Shift the text depending on the number of digits
                if (String.valueOf((int) distance).length() == 1) {
                    // The text scale is 0.2 × fontScale, which is 0.1 at fontScale 0.5. One digit
                    // shifts the text right by 0.4 units (0.04), two digits by 0.35, and three or
                    // more by 0. The count uses the truncated distance: 7.9 gives "7", one digit,
                    // and 150 gives three. A negative value also counts its minus sign.
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, .4f, 1.8f, 0f);
                } else if (String.valueOf((int) distance).length() == 2) {
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, .35f, 1.8f, 0f);
                } else {
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0f, 1.8f, 0f);
                }


                renderer.bindMatrix();

                // A null text square ends the whole draw for this frame, not just this piece.
                if (this.distanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }

                this.distanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }


            } else if (calloutMarker != null && slopMarker != null && clubSuggestionMarker == null) {

                // Callout, slope badge, distance text and slope distance text, drawn in that order
                // with the same billboard chain.
                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.1f * fontScale, 0.13f * fontScale, 1f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0f, 1f, 0f);

                renderer.bindMatrix();
                if (three == false) {
                    renderer.enableDepth();
                }

                calloutMarker.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }


                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                // Wide, flat badge with x scale 0.175 and y scale 0.058 times fontScale. The
                // following translate (1.75, 1.2) is in those units, so at fontScale 0.5 it moves
                // the badge 0.153 right and about 0.035 up.
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.175f * fontScale, 0.058f * fontScale, 1f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.75f, 1.2f, 0f);


                renderer.bindMatrix();

                if (three == false) {
                    renderer.enableDepth();
                }

                this.slopMarker.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.2f * fontScale, 0.2f * fontScale, 0.2f * fontScale);

                // The distance text sits at (1.45, 1.2) text units beside the badge, which is
                // 0.145 right and 0.12 up at fontScale 0.5.
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.45f, 1.2f, 0f);

                renderer.bindMatrix();
                if (this.distanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }
                this.distanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                // The slope value uses smaller text (0.08 × fontScale on x and y) placed at (4.5,
                // 0.85) units. At fontScale 0.5 that is 0.18 right and 0.034 up, lower than the
                // main distance at 0.12.
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.08f * fontScale, 0.08f * fontScale, 0.2f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.5f, 0.85f, 0f);

                renderer.bindMatrix();

                // Ends the frame if the slope text square is missing; all earlier pieces have
                // already been drawn.
                if (this.slopDistanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }

                this.slopDistanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }


            } else if (calloutMarker == null && slopMarker != null && clubSuggestionMarker == null) {

                // Slope badge without a callout. The order here is distance text, badge, slope
                // text, unlike the callout-and-slope layout, where the badge comes after the
                // callout and before the distance text.
                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.2f * fontScale, 0.2f * fontScale, 0.2f * fontScale);

                // Without a callout, the distance text starts at x 1.3 instead of 1.45 text units,
                // which is 0.13 rather than 0.145 at fontScale 0.5.
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.3f, 1.2f, 0f);

                renderer.bindMatrix();
                if (this.distanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }
                this.distanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.175f * fontScale, 0.058f * fontScale, 1f * fontScale);

                // Badge placement is identical to the callout-and-slope layout.
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.75f, 1.2f, 0f);

                renderer.bindMatrix();

                if (three == false) {
                    renderer.enableDepth();
                }

                this.slopMarker.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.08f * fontScale, 0.08f * fontScale, 0.2f * fontScale);

                // The slope value placement is the same in every layout that has a slope badge.
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.5f, 0.85f, 0f);

                renderer.bindMatrix();

                if (this.slopDistanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }

                this.slopDistanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

            } else if (calloutMarker == null && slopMarker == null && clubSuggestionMarker == null) {

                // Text only: just the distance number, at the same spot as in the slope-only
                // layout.
                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.2f * fontScale, 0.2f * fontScale, 0.2f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.3f, 1.2f, 0f);

                renderer.bindMatrix();
                if (this.distanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }
                this.distanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

            } else if (calloutMarker != null && slopMarker != null && clubSuggestionMarker != null) {

                // All three graphics: callout, distance text, slope badge and slope text, then,
                // unless clubName is "0", the club badge and club text.
                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.1f * fontScale, 0.13f * fontScale, 1f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0f, 1f, 0f);

                renderer.bindMatrix();
                if (three == false) {
                    renderer.enableDepth();
                }

                calloutMarker.draw(renderer, 1f);

                if (three == false) {
                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.2f * fontScale, 0.2f * fontScale, 0.2f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.45f, 1.2f, 0f);

                renderer.bindMatrix();
                if (this.distanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }
                this.distanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.175f * fontScale, 0.058f * fontScale, 1f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.75f, 1.2f, 0f);

                renderer.bindMatrix();

                if (three == false) {
                    renderer.enableDepth();
                }

                this.slopMarker.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.08f * fontScale, 0.08f * fontScale, 0.2f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.5f, 0.85f, 0f);

                renderer.bindMatrix();

                if (this.slopDistanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }

                this.slopDistanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }
                // Only the exact string "0" hides the club badge and text; a null clubName is not
                // equal to "0", so it still reaches the club drawing.
                if (!Objects.equals(this.clubName, "0")) {
                    android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                    // The club badge is scaled 0.095 × 0.07 times fontScale, and longer distance
                    // numbers push it further right.
                    android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.095f * fontScale, 0.07f * fontScale, 1f * fontScale);

                    if (String.valueOf((int) distance).length() == 1) {
                        // At fontScale 0.5 the x scale is 0.0475, so one digit puts the badge 4.7
                        // × 0.0475 = 0.223 right, two digits 0.247, and three or more 0.295. On y
                        // it sits 3.5 × 0.035 = 0.1225 up.
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.7f, 3.5f, 0f);
                    } else if (String.valueOf((int) distance).length() == 2) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 5.2f, 3.5f, 0f);
                    } else {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 6.2f, 3.5f, 0f);
                    }

                    renderer.bindMatrix();

                    if (three == false) {
                        renderer.enableDepth();

                    }

                    // clubSuggestionMarker is non-null in this layout, so the draw needs no check.
                    this.clubSuggestionMarker.draw(renderer, 1f);

                    if (three == false) {
                        renderer.disableDepth();
                    }

                    android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                    // Club text uses a 0.1 × 0.1 scale and the same digit-based x shifts (4.4,
                    // 4.9, 5.9) at y 2.4. At fontScale 0.5 that is 0.22, 0.245 or 0.295 right and
                    // 0.12 up.
                    android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.1f * fontScale, 0.1f * fontScale, 0.2f * fontScale);

                    if (String.valueOf((int) distance).length() == 1) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.4f, 2.4f, 0f);
                    } else if (String.valueOf((int) distance).length() == 2) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.9f, 2.4f, 0f);
                    } else {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 5.9f, 2.4f, 0f);
                    }

                    renderer.bindMatrix();
                    if (this.clubText == null) return;

                    if (three == false) {
                        renderer.enableDepth();
                    }

                    this.clubText.draw(renderer, 1f);

                    if (three == false) {

                        renderer.disableDepth();
                    }
                }

            } else if (calloutMarker == null && slopMarker != null && clubSuggestionMarker != null) {

                // Slope and club without a callout: distance text, slope badge and slope text,
                // then the club pieces. The digit counts for the club shift come from
                // distanceOnly, the number this layout shows.
                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.2f * fontScale, 0.2f * fontScale, 0.2f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.45f, 1.2f, 0f);

                renderer.bindMatrix();
                if (this.distanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }
                this.distanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.175f * fontScale, 0.058f * fontScale, 1f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.75f, 1.2f, 0f);

                renderer.bindMatrix();

                if (three == false) {
                    renderer.enableDepth();
                }

                this.slopMarker.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.08f * fontScale, 0.08f * fontScale, 0.2f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.5f, 0.85f, 0f);

                renderer.bindMatrix();

                if (this.slopDistanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }

                this.slopDistanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }
                if (!Objects.equals(this.clubName, "0")) {

                    android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                    android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.095f * fontScale, 0.07f * fontScale, 1f * fontScale);

                    // Counts the digits of the truncated distanceOnly: 42.9 gives "42", two
                    // digits, so x is 5.2.
                    if (String.valueOf((int) distanceOnly).length() == 1) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.7f, 3.5f, 0f);
                    } else if (String.valueOf((int) distanceOnly).length() == 2) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 5.2f, 3.5f, 0f);
                    } else {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 6.2f, 3.5f, 0f);
                    }

                    renderer.bindMatrix();

                    if (three == false) {
                        renderer.enableDepth();

                    }

                    this.clubSuggestionMarker.draw(renderer, 1f);

                    if (three == false) {
                        renderer.disableDepth();
                    }

                    android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                    android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.1f * fontScale, 0.1f * fontScale, 0.2f * fontScale);

                    if (String.valueOf((int) distanceOnly).length() == 1) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.4f, 2.4f, 0f);
                    } else if (String.valueOf((int) distanceOnly).length() == 2) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.9f, 2.4f, 0f);
                    } else {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 5.9f, 2.4f, 0f);
                    }

                    renderer.bindMatrix();
                    if (this.clubText == null) return;

                    if (three == false) {
                        renderer.enableDepth();
                    }

                    this.clubText.draw(renderer, 1f);

                    if (three == false) {

                        renderer.disableDepth();
                    }
                }

            } else if (calloutMarker != null && slopMarker == null && clubSuggestionMarker != null) {

                // Callout and club without slope: callout, distance text, then the club badge and
                // club text at offsets of their own.
                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.1f * fontScale, 0.13f * fontScale, 1f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0f, 1f, 0f);

                renderer.bindMatrix();

                if (three == false) {

                    renderer.enableDepth();
                }

                calloutMarker.draw(renderer, 1f);

                if (three == false) {
                    renderer.disableDepth();
                }

                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.2f * fontScale, 0.2f * fontScale, 0.2f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.45f, 1.2f, 0f);

                renderer.bindMatrix();
                if (this.distanceText == null) return;

                // Depth testing is on only for the distance text and goes off right after it.
                if (three == false) {
                    renderer.enableDepth();
                }
                this.distanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                if (!Objects.equals(this.clubName, "0")) {
                    android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                    // This layout's club badge is scaled 0.13 × 0.08 and placed at y 3.05, with x
                    // 3.6, 3.9 or 4.8 depending on the digit count of distance. At fontScale 0.5
                    // that is 0.234, 0.2535 or 0.312 right and 0.122 up.
                    android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.13f * fontScale, 0.08f * fontScale, 1f * fontScale);

                    if (String.valueOf((int) distance).length() == 1) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 3.6f, 3.05f, 0f);
                    } else if (String.valueOf((int) distance).length() == 2) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 3.9f, 3.05f, 0f);
                    } else {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.8f, 3.05f, 0f);
                    }

                    renderer.bindMatrix();

                    if (three == false) {
                        renderer.enableDepth();

                    }

                    this.clubSuggestionMarker.draw(renderer, 1f);

                    if (three == false) {
                        renderer.disableDepth();

                    }

                    android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                    // Club text here uses a 0.108 × 0.117 scale with x 4.3, 4.65 or 5.75 and y
                    // 2.1. At fontScale 0.5 the one-digit case lands 4.3 × 0.054 = 0.232 right and
                    // 2.1 × 0.0585 = 0.123 up.
                    android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.108f * fontScale, 0.117f * fontScale, 0.2f * fontScale);

                    if (String.valueOf((int) distance).length() == 1) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.3f, 2.1f, 0f);
                    } else if (String.valueOf((int) distance).length() == 2) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.65f, 2.1f, 0f);
                    } else {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 5.75f, 2.1f, 0f);
                    }

                    renderer.bindMatrix();
                    if (this.clubText == null) return;

                    if (three == false) {
                        renderer.enableDepth();
                    }

                    this.clubText.draw(renderer, 1f);

                    if (three == false) {

                        renderer.disableDepth();
                    }
                }
            } else {
                // The only remaining combination is the club badge alone, with no callout and no
                // slope badge. It draws the distance text, then the club badge and club text
                // unless clubName is "0".
                android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.2f * fontScale, 0.2f * fontScale, 0.2f * fontScale);

                android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 1.45f, 1.2f, 0f);

                renderer.bindMatrix();
                if (this.distanceText == null) return;

                if (three == false) {
                    renderer.enableDepth();
                }
                this.distanceText.draw(renderer, 1f);

                if (three == false) {

                    renderer.disableDepth();
                }

                if (!Objects.equals(this.clubName, "0")) {
                    android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                    android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.095f * fontScale, 0.07f * fontScale, 1f * fontScale);
                    // The digit count again comes from distanceOnly, matching the number this
                    // layout renders; the offsets equal those of the slope-and-club layout.
                    if (String.valueOf((int) distanceOnly).length() == 1) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.7f, 3.5f, 0f);
                    } else if (String.valueOf((int) distanceOnly).length() == 2) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 5.2f, 3.5f, 0f);
                    } else {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 6.2f, 3.5f, 0f);
                    }

                    renderer.bindMatrix();

                    if (three == false) {
                        renderer.enableDepth();

                    }

                    this.clubSuggestionMarker.draw(renderer, 1f);

                    if (three == false) {
                        renderer.disableDepth();

                    }

                    android.opengl.Matrix.setIdentityM(renderer.modelViewMatrix, 0);
                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 0, 0, height);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -pitch, 1f, 0f, 0f);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, angle, 0f, 0f, 1f);

                    android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, offsetX + (float) position.x, offsetY + (float) position.y, (float) height2);

                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, -angle, 0f, 0f, 1f);
                    android.opengl.Matrix.rotateM(renderer.modelViewMatrix, 0, pitch, 1f, 0f, 0f);
                    android.opengl.Matrix.scaleM(renderer.modelViewMatrix, 0, 0.1f * fontScale, 0.1f * fontScale, 0.2f * fontScale);

                    if (String.valueOf((int) distanceOnly).length() == 1) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.4f, 2.4f, 0f);
                    } else if (String.valueOf((int) distanceOnly).length() == 2) {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 4.9f, 2.4f, 0f);
                    } else {
                        android.opengl.Matrix.translateM(renderer.modelViewMatrix, 0, 5.9f, 2.4f, 0f);
                    }

                    renderer.bindMatrix();
                    if (this.clubText == null) return;

                    if (three == false) {
                        renderer.enableDepth();
                    }

                    this.clubText.draw(renderer, 1f);

                    if (three == false) {

                        renderer.disableDepth();
                    }
                }
            }

        } catch (Exception e) {

            // Any exception in the frame, whether from texture updates, the elevation lookup or
            // drawing, is printed and the rest of the frame is skipped; the next draw call starts
            // over from the beginning.
            e.printStackTrace();
        }

    }
}
