/*
 * Holds one menu item; every field is var, and two of them default to 0.
 */
package com.jalsano.data

data class MenuDataModel(var title:String,var imgResource:Int,var isClicked:Boolean,var selectedImgResource:Int=0,
                         var isDarkMode:Int=0)
