/*
 * Works as a function that returns a new empty course list per call, never a shared one.
 */
package com.jalsano.ui

import com.jalsano.data.playmaker.CourseDetailsPlaymaker

internal object PlaymakerCourseList : () -> ArrayList<CourseDetailsPlaymaker>{
    override fun invoke(): ArrayList<CourseDetailsPlaymaker> {
        return ArrayList<CourseDetailsPlaymaker>()
    }

}
