/*
 * Shared base for the custom overlay shapes: it holds styling fields, the shape's positions list
 * and its four extreme points. Subclasses reset the extremes to null and feed every vertex (and
 * border extreme) through updateExtremePoints, which seeds all four on the first point and widens
 * them afterwards. draw here does nothing, so each shape overrides it.
 */
package com.elritor.viewer.drawing.custom;

import android.graphics.RectF;

import com.elritor.viewer.Course3DRenderer;
import com.elritor.viewer.math.Vector;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CustomBaseObject{  // parent for CustomOBject shapes
        protected FloatBuffer vertexBuffer;

        /**
         * Wall-clock milliseconds at construction.
         */
        public long timeCreated = System.currentTimeMillis();
        public ArrayList<Vector> positions = new ArrayList<Vector>();
        protected RectF boundingBox;
        public boolean smooth;
        public int fillColor;
        public int color;
        public int id;
        public float size;

        protected int vertexCount = 0;

        /**
         * All four are set together on the first point, so a null extremeLeft means no point has
         * been recorded yet.
         */
        protected  Vector extremeLeft;
        protected  Vector extremeTop;
        protected  Vector extremeRight;
        protected  Vector extremeBottom;

        /**
         * Each extreme keeps the whole point that set it. Replacement needs a strictly greater or
         * smaller value, so ties keep the earlier point. E.g. (0,0), (2,1), (2,3) gives left
         * (0,0), right (2,1), top (2,3) and bottom (0,0).
         */
        protected void updateExtremePoints(float x, float y)
        {

            if(extremeLeft==null)
            {
                this.extremeLeft=new Vector(x,y);
                this.extremeTop=new Vector(x,y);
                this.extremeRight=new Vector(x,y);
                this.extremeBottom=new Vector(x,y);
            }
            else {
                if (x < extremeLeft.x) {
                    this.extremeLeft = new Vector(x, y);
                }

                if (x > extremeRight.x) {
                    this.extremeRight = new Vector(x, y);
                }
                if (y < extremeBottom.y) {
                    this.extremeBottom = new Vector(x, y);
                }

                if (y > extremeTop.y) {
                    this.extremeTop = new Vector(x, y);
                }
            }

        }

        /**
         * Same rule as the float overload, but the stored extremes are fresh copies of the given
         * vector, so later changes to the caller's vector do not move them.
         */
        protected void updateExtremePoints(Vector position)
        {
            if(extremeLeft==null){
                this.extremeLeft=new Vector(position);
                this.extremeTop=new Vector(position);
                this.extremeRight=new Vector(position);
                this.extremeBottom=new Vector(position);
            }else{
                if(position.x<extremeLeft.x){
                    this.extremeLeft=new Vector(position);}

                if(position.x>extremeRight.x){
                    this.extremeRight=new Vector(position);}
                if(position.y<extremeBottom.y){
                    this.extremeBottom=new Vector(position);}

                if(position.y>extremeTop.y){
                    this.extremeTop=new Vector(position);}
            }

        }

        public CustomBaseObject()
        {

        }

        /**
         * Draws nothing; subclasses that render override it.
         */
        public void draw(Course3DRenderer mRenderer) {


        }

        public Vector getExtremeLeft(){
            return this.extremeLeft;
        }

        public Vector getExtremeTop(){
            return this.extremeTop;
        }

        public Vector getExtremeRight(){
            return this.extremeRight;
        }


        public Vector getExtremeBottom(){
            return this.extremeBottom;
        }

    }
