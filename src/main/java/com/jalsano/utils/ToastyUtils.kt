/*
 * Thin wrappers over Android and AndroidX calls for tinting, loading and applying drawables and
 * colours, with no state of their own.
 */
package com.jalsano.utils

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

object ToastyUtils {

    fun tintIcon(drawable: Drawable, tintColor: Int): Drawable {
        // SRC_IN keeps the drawable's alpha and paints every visible pixel in tintColor; the
        // filter is set on the passed instance, and that same instance is returned.
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        return drawable
    }

    fun setBackground(view: View, drawable: Drawable?) {
        view.background = drawable
    }


    fun getDrawable(context: Context, id: Int): Drawable? =
        AppCompatResources.getDrawable(context, id)


    /**
     * color is a resource id, not a colour value; the result is the resolved ARGB colour.
     */
    fun getColor(context: Context, color: Int): Int {
        return ContextCompat.getColor(context, color)
    }
}
