/*
 * Immutable data classes for an hourly forecast: a name, a latitude/longitude pair, and a list of
 * hours, each pairing a condition code with a temperature.
 */
package com.jalsano.data.playmaker

data class WeatherDataModel(
    val forecastHourly: ForecastHourly)
{
    data class ForecastHourly(
        val hours: List<Hour>,
        val metadata: Metadata,
        val name: String
    ){
        data class Hour(
            val conditionCode: String,
            val temperature: Double
        )

        data class Metadata(
            val latitude: Double,
            val longitude: Double
        )

    }

}
