/*
 * Wraps exactly one required CurrentWeather in the currentWeather property.
 */
package com.jalsano.data

data class CurrentWeatherDataModel(
    val currentWeather: CurrentWeather
)
