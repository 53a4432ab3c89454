package com.jalsano.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jalsano.R
import com.jalsano.utils.ToastyUtils

/**
 * The app's own toast: the message in R.layout.toast_layout on the toast_frame background, without
 * an icon. The caller may change the gravity before show().
 */
object Toasty {

    @SuppressLint("ShowToast", "InflateParams")
    fun custom(context: Context, message: CharSequence, duration: Int): Toast {
        val toast = Toast.makeText(context, "", duration)
        val layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null)
        layout.findViewById<ImageView>(R.id.toast_icon).visibility = View.GONE
        layout.findViewById<TextView>(R.id.toast_text).text = message
        ToastyUtils.setBackground(layout, ToastyUtils.getDrawable(context, R.drawable.toast_frame))
        @Suppress("DEPRECATION")
        toast.view = layout
        return toast
    }
}
