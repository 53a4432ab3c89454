/*
 * Computes a distance adjustment for a shot toward the flag by adding separate wind, elevation,
 * slope, temperature and humidity terms. windDirCalculation is the entry point. It converts the
 * flag distance and wind speed, gets the hole bearing from the two locations, and classifies the
 * wind with windEffect, which leaves its result in the windType field. It then evaluates each
 * formula and writes display values into every row of GlobalParams.listTureDistance. The instance
 * is stateful: weatherDataCalculation must run first for humidity to count. tempCenter,
 * tempCenter1 and holeNumber1 keep a per-hole baseline distance between calls.
 */
package com.jalsano.utils

import android.location.Location
import android.util.Log
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.data.TrueDistanceEnum
import com.jalsano.realm.RealmRoundDetailsModel
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Keeps state between calls, so one instance should follow a round; the baseline fields reset only
 * when the hole number changes.
 */
class TrueDistanceCalculation {

    var trueDistanceWeatherFactor: Double = 0.0
    var elevationFactor: Double = 0.0

    /**
     * Baseline flag distance, truncated to Int, taken on the first reading for the current hole;
     * temperatureFormula divides by it.
     */
    var tempCenter = 0
    /**
     * Stays 0 until windDirCalculation records the first baseline, and is 1 from then on.
     */
    var tempCenter1 = 0
    /**
     * Hole number that tempCenter belongs to; a different holeNumber argument makes
     * windDirCalculation take a new baseline.
     */
    var holeNumber1 = 0

    var windDir = ""
    /**
     * Written only by windEffect and read by windDirCalculation right after, so windEffect must
     * run first. When windEffect returns early on empty or unrecognised input, the value from the
     * previous call stays.
     */
    private var windType = ""
    private var windSpeed = 0.0
    var temperature = 0
    var humidity = 0.0
    /**
     * Flag distance in yards, set by windDirCalculation from center times 1.09361; humidityFormula
     * reads it, so it must be set before that call.
     */
    var distanceFlagToCurrent = 0.0

    /**
     * Returns the great-circle initial bearing mirrored around north. For example, a raw bearing
     * of 90 gives 270, and a raw bearing of 0 gives 360 rather than 0.
     */
    private fun bearingForCompass(
        startLat: Double, startLng: Double,
        destLat: Double, destLng: Double
    ): Double {
        val startLatRad = Math.toRadians(startLat)
        val destLatRad = Math.toRadians(destLat)
        val lonDiffRad = Math.toRadians(destLng - startLng)

        val y = sin(lonDiffRad) * cos(destLatRad)
        val x = cos(startLatRad) * sin(destLatRad) -
                sin(startLatRad) * cos(destLatRad) * cos(lonDiffRad)

        val bearingRad = atan2(y, x)
        val bearingDeg = Math.toDegrees(bearingRad)

        // Normalize to 0°–360° and mirror the direction
        return 360 - (bearingDeg + 360) % 360
    }

    /**
     * An empty wind direction gives 0.0. Otherwise the result is the wind angle relative to the
     * hole plus 180. Kotlin's % keeps the sign of the dividend, so the result is negative when the
     * hole heading exceeds the wind heading by more than 180. For example, wind east (90) and hole
     * north (0) give 270, while wind north (0) and hole northnorthwest (337.5) give -157.5.
     */
    fun calculateAngleDifference(windDirection: String, holeDirection: String): Double? {
        if (windDirection.length == 0) {
            return 0.0
        } else {
            val angle = (compassDirectionToDegrees(windDirection) -
                    compassDirectionToDegrees(holeDirection) + 180) % 360
            return angle // WIND DIRECTION IN HOLE DIRECTION
        }
    }

    /**
     * Returns the unsigned smallest angle between the two headings, from 0 to 180, or null when
     * either heading is the -1.0 marker for an unknown direction.
     */
    fun calculateAngleDifference(windCompass: Double, holeCompass: Double): Double? {

        if (windCompass == -1.0 || holeCompass == -1.0) return null

        val diff = (windCompass - holeCompass + 360) % 360

        return if (diff > 180) 360 - diff else diff
    }

    /**
     * Accepts only the 16 names with no spaces, in any letter case; anything else, including
     * spaced names, returns -1.0.
     */
    fun compassDirectionToDegrees(compassDir: String): Double {
        return when (compassDir.lowercase()) {
            "north" -> 0.0
            "northnortheast" -> 22.5
            "northeast" -> 45.0
            "eastnortheast" -> 67.5
            "east" -> 90.0
            "eastsoutheast" -> 112.5
            "southeast" -> 135.0
            "southsoutheast" -> 157.5
            "south" -> 180.0
            "southsouthwest" -> 202.5
            "southwest" -> 225.0
            "westsouthwest" -> 247.5
            "west" -> 270.0
            "westnorthwest" -> 292.5
            "northwest" -> 315.0
            "northnorthwest" -> 337.5
            else -> -1.0 // invalid input
        }
    }


    /**
     * Temperature Calculation
     */

    fun fahrenheitToCelsius(fahrenheit: Double): Double {
        return ((fahrenheit - 32) * 5 / 9)
    }

    fun celsiusToFahrenheit(celsius: Double): Double {
        // Rounds to whole degrees, so 20.0 C gives 68.0 and 21.0 C gives 70.0 (69.8 rounded).
        return ((celsius * 9 / 5) + 32).roundToInt().toDouble() // Round to whole degrees
    }

    fun humidityFormula(humidityFactor: Double): Double {
        // Reads the distanceFlagToCurrent field, not a parameter. For example, 150 yards at
        // humidity 60 gives -(150 * 0.008) = -1.2.
        return -(distanceFlagToCurrent * (humidityFactor / 7500))
    }

    /**
     * Elevation Calculation
     */

    fun elevationCalculation(userElevation: Double, distanceFlagToCurrent: Double): Double {
        // Converts meters to feet, then applies 2% of the distance per 1000 ft, as a shortening.
        // For example, 500 m is about 1640 ft, giving a factor of 0.0328; at a distance of 150 the
        // result is about -4.92.
        val elevationInFeet = userElevation * 3.28084

        val factor = ((elevationInFeet.div(1000)) * 0.02)

        return -(distanceFlagToCurrent * factor)
    }

    /**
     * Windspeed Calculation
     */

    fun windFormula(windTypeFactor: Double, distanceFlagToCurrent: Double, windSpeed: Double): Double {
        // Speed divided by 200 is the fraction of distance per mph. For example, 150 yards, 10 mph
        // and a headwind factor of 1.0 give 7.5; a tailwind factor of -1.0 gives -7.5.
        return distanceFlagToCurrent * windSpeed.div(200) * windTypeFactor
    }

    /**
     * Get the wind effect factor for the shot
     */
    public fun windEffect(windDirection: String, holeDirection: String): Double? {
        // Maps the unsigned angle between wind and hole to a signed factor: positive adds distance
        // for headwinds, negative removes it for tailwinds. It also records the matching label in
        // windType.
        if (windDirection.length == 0) {
            return 0.0
        }
        val windDirValue = compassDirectionToDegrees(windDirection)
        val holeDirValue = compassDirectionToDegrees(holeDirection)

        // An unrecognised name, such as "Unknown" from bearingToDirection, gives 0.0 and leaves
        // windType unchanged.
        if (windDirValue == -1.0 || holeDirValue == -1.0) {
            println("Invalid compass values")
            return 0.0
        }

        // The result cannot be null here, because both -1.0 cases already returned above.
        val angle = calculateAngleDifference(windDirValue, holeDirValue)!!
        // The angle is truncated, so 25.9 falls into 0..25. Angles from 71 to 109 match no band
        // and reach the Crosswind branch. For example, wind south against a north hole (180) is a
        // Tailwind with -1.0.
        when (angle.toInt()) {
            in 0..25, in 335..360 -> {
                windType = "Headwind"
                return 1.0
            }

            in 26..45, in 315..335 -> {
                windType = "Partial Headwind"
                return 0.5
            }

            in 46..70, in 290..314 -> {
                windType = "Slight Headwind"
                return 0.25
            }

            in 110..135, in 225..250 -> {
                windType = "Slight Tailwind"
                return -0.25
            }

            in 136..160, in 200..224 -> {
                windType = "Partial Tailwind"
                return -0.75
            }

            in 161..199 -> {
                windType = "Tailwind"
                return -1.0
            }

            else -> {
                windType = "Crosswind"
                return 0.0
            }

        }
    }


    /**
     * Slope Calculation
     */

    fun calculateSlopePercentage(rise: Double, run: Double): Double {
        // Division by run follows Double rules: a run of 0.0 gives an infinite or NaN result
        // rather than an exception.
        return (rise / run) * 100
    }

    /**
     * Returns (distance adjustment, slope percent). For example, a distance of 100 and a rise of 6
     * give a run of about 99.82, so both values are about 6.01. A rise larger in magnitude than
     * the distance makes the run NaN, and both results then become NaN.
     */
    fun slopeCalculation(
        userElevation: Double,
        flagElevation: Double,
        distanceFlagToCurrent: Double,
    ): Pair<Double, Double> {
        // Calculate the elevation difference (rise)
        val rise = flagElevation - userElevation

        // Calculate the run using the Pythagorean theorem
        val run = calculateRun(distanceFlagToCurrent, rise)

        // Calculate the slope adjustment
        val slopeAdjustment = distanceFlagToCurrent * (rise / run)

        // Calculate the slope percentage
        val slopePercentage = calculateSlopePercentage(rise, run)

        // The first value is signed: uphill lengthens the shot and downhill shortens it.
        return Pair(slopeAdjustment, slopePercentage)
    }

    /**
     * Only a run of exactly 0.0 is turned into 0.0. A NaN run, when the rise exceeds center in
     * magnitude, still yields NaN.
     */
    fun convertSlopeToPercentage(
        userElevation: Double,
        flagElevation: Double,
        center: Double
    ): Double {
        // Calculate the rise (elevation difference)
        val rise = flagElevation - userElevation

        // Calculate the run using the Pythagorean theorem
        val run = calculateRun(center, rise)

        // Calculate the slope percentage
        val slopePercentage = if (run != 0.0) {
            (rise / run) * 100
        } else {
            0.0
        }

        return slopePercentage
    }

    /**
     * Temperature Calculation
     */

    fun temperatureFormula(
        temperature: Double, holeDistance: Double,

        centerDistance: Double
    ): Double {
        println("temperature---->> $temperature")
        // The temperature value is compared as-is against these bands, and the same value is shown
        // with the °F unit in the TEMPERATURE row. Because the bands are disjoint and together
        // cover every Int, exactly one pair is true.
        val temperatureArray = arrayOf(
            (temperature.toInt() in 95..Int.MAX_VALUE) to -5,
            (temperature.toInt() in 90..94) to -4,
            (temperature.toInt() in 85..89) to -3,
            (temperature.toInt() in 80..84) to -2,
            (temperature.toInt() in 75..79) to -1,
            (temperature.toInt() in 70..74) to 0,
            (temperature.toInt() in 65..69) to 1,
            (temperature.toInt() in 60..64) to 2,
            (temperature.toInt() in 55..59) to 3,
            (temperature.toInt() in 50..54) to 4,
            (temperature.toInt() in 45..49) to 5,
            (temperature.toInt() in Int.MIN_VALUE..44) to 6
        )

        var factor = 0.0
        // Keeps the factor of the last true pair. For example, 82 gives -2 and 60 gives +2.
        temperatureArray.forEach({
            if (it.first) {
                factor = it.second.toDouble()
            }
        })

        // Scales the factor by the current distance over the hole's baseline distance. A baseline
        // of 0 with a distance of 0 gives NaN, which windDirCalculation catches.
        val distancePercent = holeDistance / centerDistance

        return factor * distancePercent
    }

    // Helper function to calculate the run using Pythagorean theorem
    private fun calculateRun(yardage: Double, rise: Double): Double {
        // When rise squared exceeds yardage squared, sqrt of the negative value returns NaN.
        val yardageSquared = yardage.pow(2) // Square the yardage
        val riseSquared = rise.pow(2)       // Square the rise
        return sqrt(yardageSquared - riseSquared) // Calculate (yardage² - rise²) and take square root
    }


    /**
     * Hole Direction Calculation
     */
    fun holeDirCalculation(source: Location, destination: Location): String {
        // Computes the initial great-circle bearing from the player to the flag and normalises it
        // to 0..360. For example, a flag due east gives 90, which becomes "east".
        val latRad1 = Math.toRadians(source.latitude)
        val lonRad1 = Math.toRadians(source.longitude)
        val latRad2 = Math.toRadians(destination.latitude)
        val deltaLon = Math.toRadians(destination.longitude) - lonRad1

        val y = sin(deltaLon) * cos(latRad2)
        val x = cos(latRad1) * sin(latRad2) - sin(latRad1) * cos(latRad2) * cos(deltaLon)
        val bearing = Math.toDegrees(atan2(y, x))
        val compassBearing = (bearing + 360) % 360

        return bearingToDirection(compassBearing)
    }


    /**
     * Main WindFactor Calculation
     */
    fun windDirCalculation(
        uLocation: Location?,
        flagLoc: Location?,
        center: Double?,
        uElevation: Double,
        fElevation: Double,
        holeNumber: Int,
        realmRoundDetailsModel: RealmRoundDetailsModel?,
    ): Double {
        // Both locations must be non-null. Otherwise, nothing in the shared list is updated and
        // 0.0 is returned. The result is the sum of the five components, with NaN replaced by 0.0.
        if (uLocation != null && flagLoc != null) {
            // METER TO YARD
            distanceFlagToCurrent = if (center != null) center * 1.09361 else 0.0
            val holePlaneDirection = holeDirCalculation(uLocation, flagLoc)
            // Converts the forecast speed from km/h to whole mph before it enters windFormula;
            // null speed later counts as 0.0.
            val windSpeed = realmRoundDetailsModel?.weather_forecast?.wind_speed?.times(0.621371)
                ?.roundToInt()

            // Uses the Int overload, which yields one of eight spaced-free names that
            // compassDirectionToDegrees recognises.
            val windDegree = realmRoundDetailsModel?.weather_forecast?.wind_deg?.toInt() ?: 0

            // CALCULATE wind_deg FOR WIND FACTOR

            val windDir: String = getWindDirection(windDegree)

            // This call sets the windType field, which is read just below; the order matters.
            val winDircurrentFactor = windEffect(windDir, holePlaneDirection) ?: 0.0

            // Signed relative angle, used only as the rotation of the WIND_DIRECTION row.
            val directionHole = calculateAngleDifference(windDir, holePlaneDirection)


            var windFactor = windFormula(winDircurrentFactor, distanceFlagToCurrent, windSpeed?.toDouble() ?: 0.0)

            // Local snapshot of the field, so the rows below see the label from this call's
            // windEffect.
            val windType = windType

            // Receives center as given, not the yard value in distanceFlagToCurrent; a null center
            // is replaced by 1.0.
            val elevData = elevationCalculation(uElevation, center ?: 1.0)
            val slopCalc = slopeCalculation(uElevation, fElevation, center ?: 1.0)

            val slopData = slopCalc.first
            val slopPRData = slopCalc.second

            // Uses the humidity field, so it is 0 unless weatherDataCalculation ran earlier with
            // weather available.
            val humidityData = humidityFormula(humidity)
            var temperatureData = 0.0
            // On the first call, records this distance and hole as the baseline for the
            // temperature scaling.
            if (tempCenter1 == 0) {
                tempCenter1 = 1
                tempCenter = center?.toInt() ?: 0
                holeNumber1 = holeNumber
            }
            // Moving to another hole replaces the baseline. For example, a baseline of 200 and a
            // current distance of 100 at 60 degrees give 2 * 0.5 = 1.
            if (holeNumber != holeNumber1) {
                holeNumber1 = holeNumber
                tempCenter = center?.toInt() ?: 0
                tempCenter1 = 1
            }
            // When center is non-null, both branches pass the same arguments. A null center takes
            // the first branch with distance 0.0 while tempCenter is at least -5, giving a zero
            // temperature term.
            if ((center?.toInt() ?: 0) <= (tempCenter + 5)) {
                temperatureData = temperatureFormula(
                    realmRoundDetailsModel?.weather_forecast?.temp ?: 75.0, center ?: 0.0, tempCenter.toDouble(),
                )
            } else if (center != null) {
                temperatureData = temperatureFormula(
                    realmRoundDetailsModel?.weather_forecast?.temp ?: 75.0, center, tempCenter.toDouble(),
                )
            }

            var listtemp = ""
            // Any setting other than "meters" labels distances with "Y".
            if (GlobalParams.userSettingModel.metrics != "meters") {
                listtemp = "Y"
            } else {
                listtemp = "M"
            }
            // Mutates every row in the shared list in place, matching on slug; rows with other
            // slugs only get unit1.
            GlobalParams.listTureDistance.forEach { it ->
                it.unit1 = listtemp
                when (it.slug) {
                    TrueDistanceEnum.WIND -> {
                        if (GlobalParams.userSettingModel.metrics != "meters") {
                            it.unit2 = "mph"
                            val temp =
                                (realmRoundDetailsModel?.weather_forecast?.wind_speed.let { it } ?: 0.0) * 0.621371
                            it.valueForStraightLineDistance = Math.rint(temp)
                        } else {
                            it.unit2 = "kph"
                            var temp =
                                realmRoundDetailsModel?.weather_forecast?.wind_speed.let { it } ?: 0.0
                            it.valueForStraightLineDistance = Math.rint(temp)
                        }
                        // windEffect already returns 0.0 for Crosswind, so zeroing windFactor here
                        // keeps the row and the total in agreement.
                        if (windType == "Crosswind") {
                            it.valueForTrueDistance = 0.0
                            windFactor = 0.0
                        } else {
                            it.valueForTrueDistance = Math.rint(windFactor)
                        }
                    }

                    TrueDistanceEnum.WIND_DIRECTION -> {
                        // When the relative angle is null (empty wind name), the rotation defaults
                        // to 0.0.
                        it.rotation = directionHole.let { it } ?: 0.0
                        when {
                            windType == "Headwind" -> {
                                it.name = "Headwind"
                                it.bgColor = R.color.c_D8
                            }

                            windType == "Slight Headwind" -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Slight Headwind"
                            }

                            windType == "Tailwind" -> {
                                it.bgColor = R.color.g_D8
                                it.name = "Tailwind"
                            }

                            windType == "Slight Tailwind" -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Slight Tailwind"
                            }

                            windType == "Partial Headwind" -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Partial Headwind"
                            }


                            windType == "Partial Tailwind" -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Partial Tailwind"
                            }

                            else -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Crosswind"
                            }
                        }
                    }

                    TrueDistanceEnum.ELEVATION -> {
                        it.valueForTrueDistance = Math.rint(elevData)
                        it.valueForStraightLineDistance = Math.rint(uElevation)
                        it.unit2 = "M"
                        // uElevation is treated as meters and shown in feet for non-metric users.
                        if (GlobalParams.userSettingModel.metrics != "meters") {
                            it.unit2 = "ft"
                            it.valueForStraightLineDistance = Math.rint(uElevation * 3.28084)
                        }
                    }

                    TrueDistanceEnum.HUMIDITY -> {
                        // Shows the forecast humidity directly, while the true-distance value
                        // comes from the humidity field.
                        it.valueForStraightLineDistance =
                            realmRoundDetailsModel?.weather_forecast?.humidity ?: 0.0
                        it.valueForTrueDistance = Math.rint(humidityData)
                    }

                    TrueDistanceEnum.SLOPE -> {
                        it.valueForTrueDistance = Math.rint(slopData)
                        it.valueForStraightLineDistance = slopPRData
                    }

                    TrueDistanceEnum.TEMPERATURE -> {
                        it.valueForTrueDistance = Math.rint(temperatureData)
                        val temp = realmRoundDetailsModel?.weather_forecast?.temp ?: 0.0
                        if (GlobalParams.userSettingModel.metrics != "meters") {
                            it.valueForStraightLineDistance = Math.rint(temp)
                            // "&#176;" is the HTML entity for the degree sign.
                            it.unit2 = "&#176;F"
                        } else {
                            it.unit2 = "&#176;C"
                            // The Celsius value is converted from the rounded temperature and is
                            // not rounded again.
                            it.valueForStraightLineDistance = fahrenheitToCelsius(Math.rint(temp))
                        }
                    }

                    else -> {}
                }

            }

            // windFactor may have been zeroed for Crosswind inside the loop above.
            var trueDistanceFactor = windFactor + elevData + slopData + temperatureData + humidityData

            // Guard against NaN from the component formulas
            if (trueDistanceFactor.isNaN()) {
                // The rows in the shared list have already been written with their rounded values
                // by this point.
                Log.e("WindDirection", "trueDistanceFactor is NaN — returning fallback value")
                return 0.0
            }

            return trueDistanceFactor
        } else {
            // Missing location returns 0.0 without touching the fields or the shared list.
            println("Current location not fetched")
            return 0.0
        }
    }

    fun windDirCalculation(
        uLocation: Location?,
        flagLoc: Location?,
        center: Double?,
        uElevation: Double,
        fElevation: Double,
        holeNumber: Int,
        realmRoundDetailsModel: TournamentRoundDetailsAllResponseModel.Data.WeatherForecast?,
    ): Double {
        // Follows the same steps as the RealmRoundDetailsModel overload, but reads wind,
        // temperature and humidity straight from the forecast object. It shares the same baseline
        // fields, so alternating overloads continue the same per-hole baseline.
        if (uLocation != null && flagLoc != null) {
            // METER TO YARD
            distanceFlagToCurrent = if (center != null) center * 1.09361 else 0.0
            val holePlaneDirection = holeDirCalculation(uLocation, flagLoc)
            val windSpeed = realmRoundDetailsModel?.wind_speed?.times(0.621371)?.roundToInt()


            val windDegree = realmRoundDetailsModel?.wind_deg?.toInt() ?: 0

            // CALCULATE wind_deg FOR WIND FACTOR

            val windDir: String = getWindDirection(windDegree)
            val trueWindDir: String = windDir
            val winDircurrentFactor = windEffect(trueWindDir, holePlaneDirection) ?: 0.0

            val directionHole = calculateAngleDifference(windDir, holePlaneDirection)


            var windFactor = windFormula(winDircurrentFactor, distanceFlagToCurrent, windSpeed?.toDouble() ?: 0.0)

            val windType = windType

            val elevData = elevationCalculation(uElevation, center ?: 1.0)
            val slopCalc = slopeCalculation(uElevation, fElevation, center ?: 1.0)

            val slopData = slopCalc.first
            val slopPRData = slopCalc.second

            val humidityData = humidityFormula(humidity)
            var temperatureData = 0.0
            if (tempCenter1 == 0) {
                tempCenter1 = 1
                tempCenter = center?.toInt() ?: 0
                holeNumber1 = holeNumber
            }
            if (holeNumber != holeNumber1) {
                holeNumber1 = holeNumber
                tempCenter = center?.toInt() ?: 0
                tempCenter1 = 1
            }
            if ((center?.toInt() ?: 0) <= (tempCenter + 5)) {
                temperatureData = temperatureFormula(
                    realmRoundDetailsModel?.temp ?: 75.0, center ?: 0.0, tempCenter.toDouble(),
                )
            } else if (center != null) {
                temperatureData = temperatureFormula(
                    realmRoundDetailsModel?.temp ?: 75.0, center, tempCenter.toDouble(),
                )
            }

            var listtemp = ""
            if (GlobalParams.userSettingModel.metrics != "meters") {
                listtemp = "Y"
            } else {
                listtemp = "M"
            }
            // The branch order below differs from the other overload, but each test is an exact
            // equality on windType, so the chosen label and color are the same.
            GlobalParams.listTureDistance.forEach { it ->
                it.unit1 = listtemp
                when (it.slug) {
                    TrueDistanceEnum.WIND -> {
                        if (GlobalParams.userSettingModel.metrics != "meters") {
                            it.unit2 = "mph"
                            val temp =
                                (realmRoundDetailsModel?.wind_speed.let { it } ?: 0.0) * 0.621371
                            it.valueForStraightLineDistance = Math.rint(temp)
                        } else {
                            it.unit2 = "kph"
                            var temp =
                                realmRoundDetailsModel?.wind_speed.let { it } ?: 0.0
                            it.valueForStraightLineDistance = Math.rint(temp)
                        }
                        if (windType == "Crosswind") {
                            it.valueForTrueDistance = 0.0
                            windFactor = 0.0
                        } else {
                            it.valueForTrueDistance = Math.rint(windFactor)
                        }
                    }

                    TrueDistanceEnum.WIND_DIRECTION -> {
                        it.rotation = directionHole.let { it } ?: 0.0
                        when {
                            windType == "Headwind" -> {
                                it.name = "Headwind"
                                it.bgColor = R.color.c_D8
                            }


                            windType == "Tailwind" -> {
                                it.bgColor = R.color.g_D8
                                it.name = "Tailwind"
                            }


                            windType == "Partial Headwind" -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Partial Headwind"
                            }


                            windType == "Slight Headwind" -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Slight Headwind"
                            }

                            windType == "Slight Tailwind" -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Slight Tailwind"
                            }

                            windType == "Partial Tailwind" -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Partial Tailwind"
                            }

                            else -> {
                                it.bgColor = R.color.c_FF_10
                                it.name = "Crosswind"
                            }
                        }
                    }

                    TrueDistanceEnum.ELEVATION -> {
                        it.valueForTrueDistance = Math.rint(elevData)
                        it.valueForStraightLineDistance = Math.rint(uElevation)
                        it.unit2 = "M"
                        if (GlobalParams.userSettingModel.metrics != "meters") {
                            it.unit2 = "ft"
                            it.valueForStraightLineDistance = Math.rint(uElevation * 3.28084)
                        }
                    }

                    TrueDistanceEnum.HUMIDITY -> {
                        it.valueForStraightLineDistance = realmRoundDetailsModel?.humidity ?: 0.0
                        it.valueForTrueDistance = Math.rint(humidityData)
                    }

                    TrueDistanceEnum.SLOPE -> {
                        it.valueForTrueDistance = Math.rint(slopData)
                        it.valueForStraightLineDistance = slopPRData
                    }

                    TrueDistanceEnum.TEMPERATURE -> {
                        it.valueForTrueDistance = Math.rint(temperatureData)
                        val temp = realmRoundDetailsModel?.temp ?: 0.0
                        if (GlobalParams.userSettingModel.metrics != "meters") {
                            it.valueForStraightLineDistance = Math.rint(temp)
                            it.unit2 = "&#176;F"
                        } else {
                            it.unit2 = "&#176;C"
                            it.valueForStraightLineDistance = fahrenheitToCelsius(Math.rint(temp))
                        }
                    }

                    else -> {}
                }

            }

            var trueDistanceFactor = windFactor + elevData + slopData + temperatureData + humidityData

            // Guard against NaN from the component formulas
            if (trueDistanceFactor.isNaN()) {
                Log.e("WindDirection", "trueDistanceFactor is NaN — returning fallback value")
                return 0.0
            }

            return trueDistanceFactor
        } else {
            println("Current location not fetched")
            return 0.0
        }
    }

    /**
     * Maps degrees to one of 16 names that contain spaces. For example, 100 gives index 4, "East",
     * and 359 gives index 15.
     */
    fun getWindDirection(degrees: Double): String {
        Log.d("wind->", "${degrees}")
        val directions = arrayOf(
            "North", "North Northeast", "Northeast", "East Northeast",
            "East", "East Southeast", "Southeast", "South Southeast",
            "South", "South Southwest", "Southwest", "West Southwest",
            "West", "West Northwest", "Northwest", "North Northwest"
        )
        // The index relies on degrees % 360 staying in 0 until 360. Kotlin's % keeps a negative
        // sign, so a negative input gives a negative index.
        val index = ((degrees % 360).div(22.5)).toInt()
        return directions[index]
    }


    /**
     * Eight-point mapping in 45-degree sectors centred on each heading. For example, 200 gives
     * "south". Values from 337.5 up, and negative values, keep the default "north".
     */
    fun getWindDirection(degree: Int): String {

        // Falls back to north for values outside the ranges below
        var direction = "north"
        // Determine the direction based on the wind direction in degrees
        when {
            degree >= 0 && degree < 22.5 -> direction = "north"
            degree >= 22.5 && degree < 67.5 -> direction = "northeast"
            degree >= 67.5 && degree < 112.5 -> direction = "east"
            degree >= 112.5 && degree < 157.5 -> direction = "southeast"
            degree >= 157.5 && degree < 202.5 -> direction = "south"
            degree >= 202.5 && degree < 247.5 -> direction = "southwest"
            degree >= 247.5 && degree < 292.5 -> direction = "west"
            degree >= 292.5 && degree < 337.5 -> direction = "northwest"
        }

        return direction
    }


    /**
     * Closed ranges share their end points, and the first match wins. For example, exactly 11.25
     * gives "north" and 33.75 gives "northnortheast". NaN or any value outside 0..360 gives
     * "Unknown".
     */
    private fun bearingToDirection(bearing: Double): String {
        return when (bearing) {
            in 348.75..360.0, in 0.0..11.25 -> "north"
            in 11.25..33.75 -> "northnortheast"
            in 33.75..56.25 -> "northeast"
            in 56.25..78.75 -> "eastnortheast"
            in 78.75..101.25 -> "east"
            in 101.25..123.75 -> "eastsoutheast"
            in 123.75..146.25 -> "southeast"
            in 146.25..168.75 -> "southsoutheast"
            in 168.75..191.25 -> "south"
            in 191.25..213.75 -> "southsouthwest"
            in 213.75..236.25 -> "southwest"
            in 236.25..258.75 -> "westsouthwest"
            in 258.75..281.25 -> "west"
            in 281.25..303.75 -> "westnorthwest"
            in 303.75..326.25 -> "northwest"
            in 326.25..348.75 -> "northnorthwest"
            else -> "Unknown"
        }
    }


    /**
     * Store weather data of the round
     */
    fun weatherDataCalculation(realmRoundDetailsModel: RealmRoundDetailsModel?) {
        // Copies the forecast into the fields only when isWeatherAvailable is true.
        // windDirCalculation reads only humidity from these fields, so this must run before it for
        // the humidity term to be non-zero.
        if (realmRoundDetailsModel?.weather_forecast != null) {
            if (realmRoundDetailsModel?.weather_forecast?.isWeatherAvailable == true) {
                windDir = realmRoundDetailsModel?.weather_forecast?.compassDirection.let { it } ?: ""
                windSpeed = realmRoundDetailsModel?.weather_forecast?.wind_speed.let { it } ?: 0.0
                humidity = realmRoundDetailsModel?.weather_forecast?.humidity.let { it } ?: 0.0
                temperature = realmRoundDetailsModel?.weather_forecast?.temp.let { it }?.toInt() ?: 0
            } else {
                // When weather is unavailable, only this factor is reset; windDir, windSpeed,
                // humidity and temperature keep their previous values.
                trueDistanceWeatherFactor = 0.0
            }
        }
    }

    /**
     * Same as the RealmRoundDetailsModel overload, but takes the forecast object directly; a null
     * forecast changes nothing.
     */
    fun weatherDataCalculation(currentUserRoundDetailsModel: TournamentRoundDetailsAllResponseModel.Data.WeatherForecast?) {
        if (currentUserRoundDetailsModel != null) {
            if (currentUserRoundDetailsModel.isWeatherAvailable == true) {
                windDir = currentUserRoundDetailsModel.compassDirection.let { it } ?: ""
                windSpeed = currentUserRoundDetailsModel.wind_speed.let { it } ?: 0.0
                humidity = currentUserRoundDetailsModel.humidity.let { it } ?: 0.0
                temperature = currentUserRoundDetailsModel.temp.let { it }?.toInt() ?: 0
            } else {
                trueDistanceWeatherFactor = 0.0
            }
        }
    }

}
