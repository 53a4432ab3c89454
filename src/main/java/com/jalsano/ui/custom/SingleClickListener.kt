/*
 * Passes a click on to onSingleClick only when more than 800 ms have passed since the previous
 * click on this listener.
 */
package com.jalsano.ui.custom

import android.os.SystemClock
import android.view.View

abstract class SingleClickListener : View.OnClickListener {

    private var mLastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - mLastClickTime
        // The time is stored even for ignored clicks. With taps every 500 ms, every tap after the
        // first is dropped.
        mLastClickTime = currentClickTime

        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return

        onSingleClick(v)
    }

    abstract fun onSingleClick(v: View)

    companion object {
        private const val MIN_CLICK_INTERVAL: Long = 800
    }
}
