/*
 * Holds one current-weather reading: place name, metadata, timestamp, and cloud, humidity,
 * pressure, UV, visibility, wind and temperature values, all required.
 */
package com.jalsano.data

/**
 * temperature is the only var, so it alone can change after construction.
 */
data class CurrentWeather(
    val name: String,
    val metadata: Metadata,
    val asOf: String,
    val cloudCover: Double,
    val cloudCoverLowAltPct: Double,
    val cloudCoverMidAltPct: Double,
    val cloudCoverHighAltPct: Double,
    val conditionCode: String,
    val daylight: Boolean,
    val humidity: Double,
    val precipitationIntensity: Double,
    val pressure: Double,
    val pressureTrend: String,
    var temperature: Double,
    val temperatureApparent: Double,
    val temperatureDewPoint: Double,
    val uvIndex: Int,
    val visibility: Double,
    val windDirection: Int,
    val windGust: Double,
    val windSpeed: Double
)
