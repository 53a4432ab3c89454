/*
 * Shows a centred dialog with a transparent background and a Lottie animation that repeats
 * forever. The animation plays only while the dialog is visible: it starts in the show listener
 * and is cancelled in the dismiss listener.
 */
package com.jalsano.ui.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.jalsano.R

class CustomProgressDialog(context: Context?) : Dialog(context!!) {
    private var ball: LottieAnimationView? = null
    init {
        val wlmp = window?.attributes
        wlmp?.gravity = Gravity.CENTER
        window?.attributes = wlmp
        setTitle(null)
        // Back presses and outside taps cannot close it, so the caller must call dismiss.
        setCancelable(false)
        setOnCancelListener(null)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layout = LayoutInflater.from(context!!).inflate(R.layout.progress_dialog, null)
        setContentView(layout)
        ball = layout.findViewById(R.id.animation_view)
        ball?.setAnimation(R.raw.cross)
        ball?.repeatCount = LottieDrawable.INFINITE
        setOnShowListener { startAnimation() }
        setOnDismissListener { stopAnimation() }
    }

    private fun startAnimation() {
        if (ball != null)
            if (ball != null) ball?.playAnimation()
    }

    private fun stopAnimation() {
        if (ball != null)
            if (ball != null) ball?.cancelAnimation()
    }
}
