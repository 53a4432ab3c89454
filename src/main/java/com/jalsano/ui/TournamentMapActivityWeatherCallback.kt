/*
 * Stores the weather result, which may be null, on the activity and only then starts the
 * join-tournament call.
 */
package com.jalsano.ui

import com.jalsano.data.CurrentWeatherDataModel

class TournamentMapActivityWeatherCallback internal constructor(private val activity: TournamentMapActivity) :
    (CurrentWeatherDataModel?) -> Unit {
    override fun invoke(currentWeatherDataModel: CurrentWeatherDataModel?) {
        activity.weatherDataModel = currentWeatherDataModel
        activity.joinTournamentApiCall()
    }

}
