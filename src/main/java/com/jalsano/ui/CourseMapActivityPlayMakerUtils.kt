/*
 * Singleton factory that builds a new PlayMakerUtils on every call.
 */
package com.jalsano.ui

import com.jalsano.utils.PlayMakerUtils

object CourseMapActivityPlayMakerUtils : () -> PlayMakerUtils {
    override fun invoke(): PlayMakerUtils = PlayMakerUtils()
}
