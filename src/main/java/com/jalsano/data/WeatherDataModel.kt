/*
 * Nests hourly forecast entries, each a condition code and a temperature, under a named forecast.
 */
package com.jalsano.data

data class WeatherDataModel(
        val forecastHourly: ForecastHourly
) {
    data class ForecastHourly(
            val hours: List<Hour>,
            val name: String
    ) {
        data class Hour(
                val conditionCode: String,
                val temperature: Double
        )
    }
}
