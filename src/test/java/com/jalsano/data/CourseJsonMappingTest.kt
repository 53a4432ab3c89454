/*
 * Checks that MyUtils.getObjectFromJson maps server JSON onto the course models, reading both the
 * flat GPS list and the nested vector shapes from their PascalCase keys.
 */
package com.jalsano.data

import com.jalsano.utils.MyUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The course screens read the server's PascalCase keys through lowerCamel properties. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CourseJsonMappingTest {

    @Test
    fun gpsListIsReadFromTheGpsListKey() {
        val json = """{"ErrorMessage":"","Status":1,"id_course":"c1","lastModified":"",
            "GPSList":[{"backLat":1.0,"backLon":2.0,"centerLat":3.0,"centerLon":4.0,"customDesc1":"",
            "customDesc2":"","customDesc3":"","customDesc4":"","frontLat":5.0,"frontLon":6.0}]}"""
        val model = MyUtils().getObjectFromJson(json, CourseGpsModel::class.java)
        // single() fails unless exactly one GPS entry was parsed, and the 0.0 delta demands the
        // exact value.
        assertEquals(3.0, model.gpsList!!.single().centerLat, 0.0)
    }

    @Test
    fun vectorShapesAreReadFromTheirPascalCaseKeys() {
        // The Points strings are compared verbatim, so their spaces and commas must come through
        // unchanged.
        val json = """{"vectorGPSObject":{"HoleCount":1,
            "Background":{"ShapeCount":1,"Shapes":{"Shape":[{"Points":"10 20,11 21"}]}},
            "Holes":{"Hole":[{"HoleNumber":1,"Centralpath":{"ShapeCount":1,"Shapes":{"Shape":[{"Points":"1 2,3 4"}]}}}]}}}"""
        val model = MyUtils().getObjectFromJson(json, GpsVectorDetailsResponseModel::class.java)
        val course = model.vectorGPSObject!!
        // The safe-call chain turns any unmapped level into null, so a key that is not read fails
        // the comparison instead of throwing.
        assertEquals("10 20,11 21", course.background?.shapes?.shape?.get(0)?.points)
        assertEquals("1 2,3 4", course.holes?.hole?.single()?.centralpath?.shapes?.shape?.get(0)?.points)
    }
}
