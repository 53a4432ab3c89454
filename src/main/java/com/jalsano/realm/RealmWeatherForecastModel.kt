/*
 * Realm-persisted weather snapshot holding numeric readings plus a text compass direction. It
 * declares no primary key.
 */
package com.jalsano.realm

import io.realm.RealmObject

open class RealmWeatherForecastModel : RealmObject() {
	/**
	 * This is a nullable Boolean, so null is a third state distinct from false.
	 */
	var isWeatherAvailable: Boolean? = null
	var temp: Double? = null
	var feels_like: Double? = null
	var pressure: Double? = null
	var humidity: Double? = null
	var visibility: Double? = null
	var wind_speed: Double? = null
	/**
	 * wind_deg keeps the numeric wind angle, while compassDirection holds its text form
	 * separately.
	 */
	var wind_deg: Double? = null
	var dew_point: Double? = null
	var compassDirection: String? = null
}
