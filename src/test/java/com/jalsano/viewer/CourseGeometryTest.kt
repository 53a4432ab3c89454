package com.jalsano.viewer

import android.location.Location
import com.elritor.viewer.drawing.Layer
import com.elritor.viewer.drawing.PointListLayer
import com.elritor.viewer.drawing.custom.CustomDistanceMarker
import com.elritor.viewer.drawing.custom.PolygonBorder
import com.elritor.viewer.math.TrueDistanceCalculation
import com.elritor.viewer.math.Vector
import com.elritor.viewer.math.VectorMath
import com.elritor.viewer.parcer.BaseShapeObject
import com.elritor.viewer.parcer.Shape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The course geometry that the distance and green jobs rest on, on a hole laid out in metres. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CourseGeometryTest {
    private val lat0 = 40.0
    private val lon0 = -75.0

    /** A point east/north of (lat0, lon0) by the given metres. */
    private fun at(east: Double, north: Double) = Location("test").apply {
        latitude = lat0 + north / 111_132.0
        longitude = lon0 + east / (111_320.0 * Math.cos(Math.toRadians(lat0)))
    }

    // A U-shaped green 30 m across, open to the north between x 10 and 20.
    private val green = listOf(0 to 0, 30 to 0, 30 to 30, 20 to 30, 20 to 10, 10 to 10, 10 to 30, 0 to 30)

    @Before
    fun origin() = Layer.setOrigin(lat0, lon0)

    private fun scene(l: Location) = Vector(Layer.transformLon(l.longitude), Layer.transformLat(l.latitude))

    @Test
    fun pointInGreenFollowsTheGreenOutline() {
        val points = green.joinToString(",") { (x, y) -> at(x.toDouble(), y.toDouble()).let { "${it.longitude} ${it.latitude}" } }
        val layer = PointListLayer(BaseShapeObject(listOf(Shape(points))), true)

        assertTrue(layer.isLocationInLayer(scene(at(15.0, 5.0))))
        assertTrue(layer.isLocationInLayer(scene(at(5.0, 25.0))))
        assertFalse(layer.isLocationInLayer(scene(at(15.0, 20.0)))) // in the notch
        assertFalse(layer.isLocationInLayer(scene(at(15.0, -150.0)))) // the tee
        // the back of the green seen from the tee is a far corner, 30 m beyond the front edge
        val back = layer.getDistanceToPosition(scene(at(15.0, -150.0)))
        assertEquals(30.0, back.y, 1.0)
    }

    @Test
    fun markerDistanceMatchesTheGroundDistance() {
        val tee = at(15.0, -150.0)
        val flag = at(15.0, 15.0)
        val teeMarker = CustomDistanceMarker().apply { setLocationGps(tee) }
        val flagMarker = CustomDistanceMarker().apply { setLocationGps(flag) }

        val sceneDistance = VectorMath.distanceWithVector1(teeMarker.position, flagMarker.position)
        assertEquals(tee.distanceTo(flag).toDouble(), sceneDistance, 0.1)
    }

    @Test
    fun greenBorderIsABandAroundTheOutline() {
        val square = arrayListOf(Vector(0.0, 0.0), Vector(100.0, 0.0), Vector(100.0, 100.0), Vector(0.0, 100.0))
        val border = PolygonBorder(0, 4f, false, square)

        assertEquals(-2.0, border.extremeLeft.x, 1e-3)
        assertEquals(102.0, border.extremeRight.x, 1e-3)
        assertEquals(102.0, border.extremeTop.y, 1e-3)
        assertEquals(-2.0, border.extremeBottom.y, 1e-3)
    }

    @Test
    fun trueDistanceAddsSlopeAndTemperature() {
        val calc = TrueDistanceCalculation().apply {
            setWeatherAvailable(true)
            setTemperature(60.0)
        }
        // 150 yards up a 10 m (10.9 yd) rise at 60°F, no wind or humidity: slope +11, temperature +2
        val factor = calc.getTotalFactor(at(0.0, 0.0), at(0.0, 150 / 1.09361), 0.0, 10.0)
        assertEquals(13.0, factor, 0.0)
    }
}
