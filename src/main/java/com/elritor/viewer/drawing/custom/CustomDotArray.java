/*
 * Builds one CustomDot per Location in a DotArrayBuilder and draws them all. Each Location is
 * converted through Layer's latitude and longitude transforms into a course vector. The dots' own
 * extremes are folded into overall bounds, which are exposed as an ExtremePoints object.
 */
package com.elritor.viewer.drawing.custom;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.drawing.Layer;
import com.elritor.viewer.math.ExtremePoints;
import com.elritor.viewer.math.Vector;

import java.util.ArrayList;

public class CustomDotArray extends CustomBaseObject{

    private ArrayList<CustomDot> dotArray = new ArrayList<CustomDot>();
    /**
     * Stays null until a builder with at least one position is applied; it is then reused and
     * updated on later builds.
     */
    protected ExtremePoints extremePoints;

    public CustomDotArray(final CustomOverlay.DotArrayBuilder builder) {
        this.id = builder.id;
        this.color = builder.color;
        this.fillColor = builder.fillColor;
        this.size = builder.size;
        initPositions(builder);
    }

    /**
     * Extremes are reset first, so bounds come only from this build's dots. With null or empty
     * positions no dot is made and extremePoints is not rebuilt; on an update it remains the
     * cleared object.
     */
    private void initPositions(final CustomOverlay.DotArrayBuilder builder) {
        double lat;
        double lon;
        extremeLeft = null;
        extremeRight = null;
        extremeTop = null;
        extremeBottom = null;

        Vector pos = null;
        if(extremePoints!=null){
            extremePoints.clear();
        }



        if(builder.positions!=null) {
            for (int i = 0; i < builder.positions.size(); i++) {

                lat=Layer.transformLat(builder.positions.get(i).getLatitude());
                lon=Layer.transformLon(builder.positions.get(i).getLongitude());
                // Vector is (lon, lat, 0), so x runs east and y north in course space.
                pos = new Vector(lon, lat,0);
                CustomDot dot = new CustomDot(builder, pos);
                dotArray.add(dot);
            }
        }

        // Uses each dot's four extremes, which already include its radius and any border, rather
        // than its centre.
        for(CustomDot dot: dotArray){
            updateExtremePoints((float)dot.extremeLeft.x,(float)dot.extremeLeft.y);
            updateExtremePoints((float)dot.extremeRight.x,(float)dot.extremeRight.y);
            updateExtremePoints((float)dot.extremeTop.x,(float)dot.extremeTop.y);
            updateExtremePoints((float)dot.extremeBottom.x,(float)dot.extremeBottom.y);
        }
        if(!dotArray.isEmpty()){
            if(extremePoints==null){
                extremePoints = new ExtremePoints(extremeLeft, extremeRight, extremeTop, extremeBottom);
            }else{
                extremePoints.update(extremeLeft, extremeRight, extremeTop, extremeBottom);
            }
        }

    }

    public ExtremePoints getExtremePoints(){
        return extremePoints;
    }

    /**
     * Frees each dot's buffers and border, then empties the list, so draw afterwards renders
     * nothing.
     */
    public void release() {

        for(CustomDot dot: dotArray){
            dot.release();
        }
        dotArray.clear();
    }

    /**
     * A fresh list keeps dots from the previous builder out of the rebuilt bounds. The old dots
     * are dropped here without release being called on them.
     */
    public void update(final CustomOverlay.DotArrayBuilder builder) {

        dotArray = new ArrayList<CustomDot>();

        initPositions(builder);
    }

    public void draw(Course3DRenderer mRenderer){
        if(dotArray!=null){
            for (CustomDot dot: dotArray){
                dot.draw(mRenderer);
            }
        }
    }
}
