package com.jalsano.utils

import android.location.Location
import android.util.Log
import com.jalsano.data.LatLng
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

class Intersection {


    /**
     * Fails with an exception unless pathString holds at least two "lng lat" pairs. If no closest
     * point is found, the result is the sentinel (-1, -1), -1 distance and "" side.
     */
    fun getIntersection(pathString: String, shotLatLng: LatLng,  teeBoxLatLng1: LatLng): IntersectionResult {
        // The path is extended 500 m beyond its far end, so shots past the last point can still
        // project onto the line.
        val centerLine = getPoint(pathString, 500.0, teeBoxLatLng1)
        val intersection = findIntersectionPoint(shotLatLng, centerLine)
        var distance:Double =0.0
        val side: String
        val intersectionResult: IntersectionResult

        if (intersection != null) {
            val point = latLngToCartesian(shotLatLng)
            val intersectionPoint = latLngToCartesian(intersection)
            // Web Mercator metres overstate ground distance by 1/cos(latitude), so the result is
            // scaled by cos(latitude).
            distance = euclideanDistance(point, intersectionPoint) * cos(Math.toRadians(shotLatLng.lat ?: 0.0))

            // The side test works on raw degrees, not on the projected coordinates used for the
            // intersection.
            side = determineSideOnCurvedCenterline(centerLine, shotLatLng)
            intersectionResult = IntersectionResult(intersection, distance, side)

        } else {
            intersectionResult = IntersectionResult(LatLng(-1.0, -1.0), -1.0, "")

        }

        return intersectionResult   }

    private fun calculateBearing(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val radLat1 = Math.toRadians(lat1)
        val radLat2 = Math.toRadians(lat2)
        val deltaLng = Math.toRadians(lng2 - lng1)

        val y = sin(deltaLng) * cos(radLat2)
        val x = cos(radLat1) * sin(radLat2) - sin(radLat1) * cos(radLat2) * cos(deltaLng)

        // atan2 gives -180..180, so adding 360 and taking the remainder maps it to 0..360, e.g.
        // -90 becomes 270.
        return (Math.toDegrees(atan2(y, x)) + 360) % 360
    }

    /**
     * Function to extend a LatLng point in a given bearing direction
     * @param lat latitude
     * @param lng longitude
     * @param distance distance to extend in meters
     * @param bearing bearing in degrees
     * @return LatLng new latitude and longitude after extension
     */
    private fun extendLatLng(lat: Double, lng: Double, distance: Double, bearing: Double): LatLng {
        // Treats the Earth as a sphere with the equatorial radius.
        val R = 6378137.0 // Earth radius in meters
        // Angular distance in radians, e.g. 500 m gives about 7.84e-5.
        val d = distance / R
        val brng = Math.toRadians(bearing)
        val lat1 = Math.toRadians(lat)
        val lng1 = Math.toRadians(lng)

        val lat2 = asin(sin(lat1) * cos(d) + cos(lat1) * sin(d) * cos(brng))
        // The longitude is not wrapped back into -180..180.
        val lng2 = lng1 + atan2(sin(brng) * sin(d) * cos(lat1), cos(d) - sin(lat1) * sin(lat2))

        return LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2))
    }

    /**
     * Function to calculate bearing between two LatLng points, extend the line ahead by a given distance,
     * and return the updated center line
     * @param pointString String of latitude and longitude points, separated by commas
     * @param poh distance to extend the center line in meters
     * @return List<LatLng> updated center line with extended point
     */
    private fun getPoint(pointString: String, poh: Double, teeBoxLatLong:LatLng): List<LatLng> {
        // Each comma-separated entry is "lng lat", with longitude first.
        var latLngList = getLatLngFromPointsStr(pointString)

        // If latLngList is not empty, check the direction of the path based on teeBoxLatLong
        if (latLngList.isNotEmpty()) {
            val teeBoxLocation = Location("").apply {
                latitude = teeBoxLatLong.lat ?: 0.0
                longitude = teeBoxLatLong.lng ?: 0.0
            }
            val firstPointLocation = Location("").apply {
                latitude = latLngList.first().lat ?: 0.0
                longitude = latLngList.first().lng ?: 0.0
            }
            val lastPointLocation = Location("").apply {
                latitude = latLngList.last().lat ?: 0.0
                longitude = latLngList.last().lng ?: 0.0
            }

            // Calculate the distance between teeBoxLatLong and both ends of the path
            val distanceToFirst = teeBoxLocation.distanceTo(firstPointLocation)
            val distanceToLast = teeBoxLocation.distanceTo(lastPointLocation)
            Log.d("org",latLngList.toString())

            // Arrange the latLngList so that the closest point to teeBoxLatLong is first
            if (distanceToFirst > distanceToLast) {
                latLngList = latLngList.reversed()
            }
            Log.d("rev",latLngList.toString())

        }
        // Needs at least two points. An empty list or a single point throws here.
        val endPoint = latLngList.last()
        val secondLastPoint = latLngList[latLngList.size - 2]
        val bearing = calculateBearing(
            secondLastPoint.lat ?: 0.0, secondLastPoint.lng ?: 0.0, endPoint.lat ?: 0.0,
                endPoint.lng ?: 0.0
        )

        // Use extendLatLng to calculate the new point in the direction of the bearing
        val extendedPoint = extendLatLng(endPoint.lat ?: 0.0, endPoint.lng ?: 0.0, poh, bearing)

        // Return the updated center line with the extended point added
        return  latLngList + extendedPoint
    }




    /**
     * Left and right are relative to the segment direction, with longitude as x (east) and
     * latitude as y (north). Returns "center" when the point is exactly on the segment.
     */
    private fun determineSideOnCurvedCenterline(centerLine: List<LatLng>, shotLatLng: LatLng): String {
        // Ensure that both lat and lng are not null
        if (shotLatLng.lat == null || shotLatLng.lng == null) {
            return ""
        }

        var minDistance = Double.MAX_VALUE
        var closestPointIndex = -1

        // Loop through the centerLine points to find the closest point on the curved line to shotLatLng
        for (i in 0 until centerLine.size - 1) {
            val p1 = centerLine[i]
            val p2 = centerLine[i + 1]

            // Find the closest point on the segment between p1 and p2 to shotLatLng
            val p1ToShot = (shotLatLng.lng!! - p1.lng!!) * (p2.lng!! - p1.lng!!) +
                    (shotLatLng.lat!! - p1.lat!!) * (p2.lat!! - p1.lat!!)
            val p1ToP2Length = (p2.lng!! - p1.lng!!).pow(2) + (p2.lat!! - p1.lat!!).pow(2)
            // Repeated consecutive points give 0/0, which makes t NaN. The distance is then NaN,
            // and that segment is never chosen.
            val t = max(0.0, min(1.0, p1ToShot / p1ToP2Length)) // Clamp t between 0 and 1

            val closestLat = p1.lat!! + t * (p2.lat!! - p1.lat!!)
            val closestLng = p1.lng!! + t * (p2.lng!! - p1.lng!!)
            val closestPoint = LatLng(closestLat, closestLng)

            // Calculate the distance from the shotLatLng to the closest point on the segment
            val distance = getDistance(shotLatLng, closestPoint)

            // A strict comparison keeps the earliest segment when two are tied.
            if (distance < minDistance) {
                minDistance = distance
                closestPointIndex = i
            }
        }

        // Once we have the closest segment, compute on which side of the segment the shotLatLng lies
        if (closestPointIndex != -1) {
            // The index is still -1 only if there are fewer than two points or every distance was
            // NaN.
            val closestStart = centerLine[closestPointIndex]
            val closestEnd = centerLine[closestPointIndex + 1]

            // Compute the cross product to determine the side
            val vectorX = closestEnd.lng!! - closestStart.lng!!
            val vectorY = closestEnd.lat!! - closestStart.lat!!
            val shotX = shotLatLng.lng!! - closestStart.lng!!
            val shotY = shotLatLng.lat!! - closestStart.lat!!

            // A positive value means counterclockwise from the segment, which is the left side
            // when facing its end.
            val crossProduct = vectorX * shotY - vectorY * shotX

            // Return based on the sign of the cross product
            return if (crossProduct > 0) "left" else if (crossProduct < 0) "right" else "center"
        }

        return ""
    }

    private fun latLngToCartesian(latLng: LatLng): CartesianPoint {
        val lng = latLng.lng ?: 0.0
        val lat = latLng.lat ?: 0.0

        val earthRadius = 6378137.0
        val x = earthRadius * Math.toRadians(lng)
        // Web Mercator y grows without bound toward the poles.
        val y = earthRadius * ln(tan(Math.PI / 4 + Math.toRadians(lat) / 2))
        return CartesianPoint(x, y)
    }

    private fun euclideanDistance(p1: CartesianPoint, p2: CartesianPoint): Double {
        return sqrt((p1.x - p2.x).pow(2) + (p1.y - p2.y).pow(2))
    }
    private fun getDistance(p1: LatLng, p2: LatLng): Double {
        // Returns degrees, not metres, and is only used to compare candidates.
        val dx = p1.lat!! - p2.lat!!
        val dy = p1.lng!! - p2.lng!!
        return sqrt(dx.pow(2) + dy.pow(2))
    }
    private fun getLatLngFromPointsStr(pointsStr: String): List<LatLng> {
       // Pairs must be separated by exactly one space. An empty entry or a missing value throws
       // IndexOutOfBoundsException, and bad numbers throw NumberFormatException.
       return pointsStr.split(",")
            .map { coordinate ->
                val parts = coordinate.trim().split(" ")
                LatLng(parts[1].toDouble(), parts[0].toDouble())
            }    }

    private fun findIntersectionPoint(pointLatLng: LatLng, centerLineLatLng: List<LatLng>):
            LatLng? {
        val point = latLngToCartesian(pointLatLng)
        var closestPoint: CartesianPoint? = null
        var minDistance = Double.POSITIVE_INFINITY
        for (i in 0 until centerLineLatLng.size - 1) {
            val p1 = latLngToCartesian(centerLineLatLng[i])
            val p2 = latLngToCartesian(centerLineLatLng[i + 1])

            // Perpendicular intersection point on segment (p1, p2)
            val perpendicularIntersection = findPerpendicularIntersection(point, p1, p2)
            // When the foot of the perpendicular lies outside the segment, the nearer endpoint is
            // used instead.
            val projectedPoint = perpendicularIntersection ?: run {
                // If no perpendicular intersection, pick the closest endpoint
                if (euclideanDistance(point, p1) < euclideanDistance(point, p2)) p1 else p2
            }

            // Calculate the distance from the original point to the projected point
            val projectedDistance = euclideanDistance(point, projectedPoint)

            // Update the closest point if this is the minimum distance found so far
            if (projectedDistance < minDistance) {
                minDistance = projectedDistance
                closestPoint = projectedPoint
            }
        }

        return closestPoint?.let { cartesianToLatLng(it) }
    }

    // Helper function to calculate the perpendicular intersection point
    private fun findPerpendicularIntersection(
        p: CartesianPoint,
        p1: CartesianPoint,
        p2: CartesianPoint
    ): CartesianPoint? {
        val dx = p.x - p1.x
        val dy = p.y - p1.y
        val ex = p2.x - p1.x
        val ey = p2.y - p1.y

        val dp = dx * ex + dy * ey
        val lenSq = ex * ex + ey * ey

        // A zero-length segment gets -1, so it is rejected and the endpoint fallback applies.
        val param = if (lenSq != 0.0) dp / lenSq else -1.0

        if (param < 0 || param > 1) {
            return null // The perpendicular point is outside of the segment
        }

        val xx = p1.x + param * ex
        val yy = p1.y + param * ey

        return CartesianPoint(xx, yy) // Perpendicular point on segment
    }

    // Convert Cartesian point back to LatLng
    private fun cartesianToLatLng(point: CartesianPoint): LatLng {
        val earthRadius = 6378137.0
        val lng = Math.toDegrees(point.x / earthRadius)
        // Inverse of latLngToCartesian, so a point round-trips through both.
        val lat = Math.toDegrees(2 * atan(exp(point.y / earthRadius)) - Math.PI / 2)
        return LatLng(lat, lng)
    }


}
