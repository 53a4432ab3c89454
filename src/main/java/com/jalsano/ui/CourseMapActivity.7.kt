package com.jalsano.ui

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.HoleTrackProvider
import com.jalsano.utils.isGuestInRound
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DViewer
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {

    private var dialog: Dialog? = null


    //region variables
    internal var courseGpsList = ArrayList<CourseGpsModel.GPS>()

    internal var progressBar: CustomProgressDialog? = null
    private var serviceIntent: Intent? = null


    internal var currentLat = 0.0
    /**
     * The initializer also assigns currentLat, so both coordinates start at 0.0 before any
     * location arrives.
     */
    internal var currentLon = 0.0.also { currentLat = it }
    internal var currentLocation: Location? = null

    private var observer: Observer<Location>? = null
    private var locationJob: Job? = null

    internal var realmDataBaseProvider: RealmDataBaseProvider? = null
    internal var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    internal var currentUserRealmRoundDetailsModel: RealmRoundDetailsModel? = null

    internal var course3DViewer: Course3DViewer? = null


    internal var courseCurrentHoleIndex = 0
    internal var holeStart = 0
    internal var holeLast = 0

    private val autoHoleTeeBoxLocationList = ArrayList<LatLng>()

    private val holeTrackProvider = HoleTrackProvider()


    //endregion

    //region commute api call
    private fun commuteUpdateApiCall(
        shouldEndRound: Boolean = false
    ) {

        // With no round details for the current user, nothing is sent and the round is not ended.
        currentUserRealmRoundDetailsModel?.let {

            // -1 marks the commute as already synced
            if (it.isUpdatedCommute == -1) {
                // The commute is already synced, so no request is sent, but an end-round request
                // is still honoured.
                if (shouldEndRound)
                    doEndRound()
                return
            }

            var obj: JsonObject?
            try {
                // The progress dialog is shown before the body is built, so a null _id or commute
                // throws here and the catch below dismisses it.
                progressBar?.show()
                obj = JsonObject()
                obj?.addProperty(
                    "round_id",
                    it._id!!
                )
                obj?.addProperty(
                    "commute",
                    it.commute!!
                )

                CustomApiCallWithHeader(this,
                    "https://api.golfrounds.example/api/user-golf-round/commute/update",
                    obj,
                    GlobalParams.courseDetailsModel.accessToken,
                    CustomApiCallWithHeader.RESTActions.PUT,
                    object : CustomApiCallWithHeader.ResponseCallback {
                        override fun onSuccess(response: String, statusCode: Int) {
                            progressBar?.dismiss()
                            // Only status 200 ends the round and marks the commute synced. Any
                            // other status leaves isUpdatedCommute unchanged, so a later call
                            // sends the update again.
                            if (statusCode == 200) {
                                if (shouldEndRound)
                                    doEndRound()

                                currentUserRealmRoundDetailsModel?.let {
                                    // Storing -1 makes later calls take the early return above.
                                    realmDataBaseProvider?.updateSyncCommute(it._id!!, null, -1)
                                }

                            }
                        }

                        // On failure the round is not ended and the sync flag is not set.
                        override fun onFailure(e: Exception) {
                            progressBar?.dismiss()
                        }
                    })
            } catch (e: Exception) {
                progressBar?.dismiss()
                e.printStackTrace()
            }
        }
    }

    private fun doEndRound() {

        // A creator whose team has a guest sees the guest dialog instead of ending the round.
        // Otherwise the whole team's game is ended.
        if (GlobalParams.courseDetailsModel.is_creator) {
            val teamDetails = realmDataBaseProvider?.getCurrentTeamDetails(
                GlobalParams.courseDetailsModel.teamId!!
            )

            if (teamDetails != null && isGuestInRound(teamDetails)) {
                showGuestUserInformationDialog()
            } else {
                val obj = JsonObject()
                obj.addProperty(
                    "team_id",
                    GlobalParams.courseDetailsModel.teamId
                )
                multiUserEndRoundApiCall(obj, "https://api.golfrounds.example/api/team/game/end")
            }
        } else if (GlobalParams.courseDetailsModel.is_group) {
            val currentUserRoundDetails = realmDataBaseProvider?.getCurrentUserRoundDetails(
                GlobalParams.courseDetailsModel.userId
            )

            val obj = JsonObject()
            // If no round details are found, round_id is added as a JSON null.
            obj.addProperty(
                "round_id",
                currentUserRoundDetails?._id
            )

            multiUserEndRoundApiCall(obj, "https://api.golfrounds.example/api/team/round/end")
        } else
            endRoundApiCall()
    }
    //endregion

    //region set type of hole
    internal fun setHoleType() {

        // The active range is holeStart inclusive to holeLast exclusive. With 18 holes this gives
        // 0..18 for a full round, 0..9 for a front nine and 9..18 for a back nine. A back nine on
        // a course of 9 or fewer holes falls back to 0..size, and an empty list gives 0..0.
        holeStart = 0
        holeLast = courseGpsList.size

        if (GlobalParams.courseDetailsModel.isNineHole!!) {
            if (GlobalParams.courseDetailsModel.roundType == "BACK 9" && (courseGpsList.size > 9)) {
                holeStart = 9
            } else {
                holeStart = 0
                holeLast = if (courseGpsList.size < 9) {
                    courseGpsList.size
                } else 9
            }
        }
    }
    //endregion

    //region location update
    private fun initLocation() {

        // Both fine and coarse permission are required. If either is missing, the activity opens
        // the location settings screen and closes.
        if (checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            progressBar?.dismiss()
            showToast("Location Permission is denied.")

            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            finish()
        } else {
            try {
                // objClass is assigned before the service is started.
                LocationUpdateService.objClass = javaClass
                serviceIntent = Intent(this, LocationUpdateService::class.java)
                ContextCompat.startForegroundService(this, serviceIntent!!)
            } catch (e: Exception) {
                showToast("Unable to start location service")
                finish()
                e.printStackTrace()
            }
            getCurrentLocation()
        }
    }

    internal var isLocationFunctionExecuting = false

    private fun getCurrentLocation() {

        observer = Observer {
            // Updates that arrive while isLocationFunctionExecuting is true are dropped, not
            // queued.
            if (!isLocationFunctionExecuting) {
                locationJob = CoroutineScope(Dispatchers.Main).launch {
                    updateCurrentLocation(this@CourseMapActivity, it)
                }
            }
        }
        // observeForever is not tied to the activity lifecycle. The observer is kept in a field so
        // it can be passed to removeObserver.
        LocationUpdateService.liveData.observeForever(observer!!)
    }


    internal fun updateHoleTrackPath() {

        if (isInThePerimeter(currentLat,  currentLon, courseCurrentHoleIndex)) {


            var distanceOfTeeBox: Float? = null
            // Track points only away from the green and when a tee box location is known for the hole
            if (course3DViewer?.viewer?.renderer != null && course3DViewer?.viewer?.renderer
                    ?.isInTheGreen(currentLocation) == false
                && autoHoleTeeBoxLocationList.isNotEmpty() && courseCurrentHoleIndex < autoHoleTeeBoxLocationList.size
            ) {
                distanceOfTeeBox =
                    currentLocation?.distanceTo(Location("").apply {
                        // A missing tee box coordinate is replaced with 0.0.
                        latitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat ?: 0.0
                        longitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng ?: 0.0
                    })

                 // Completed holes, and holes whose completion flag is null, record no track
                 // points.
                 realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?.isCompleted?.let { isHoleCompleted ->
                    if (isHoleCompleted.not()) {
                        // distanceTo returns metres. A point more than 50 m from the tee box is
                        // passed as true, and a point at 50 m or less is passed as false.
                        if ((distanceOfTeeBox?.roundToInt() ?: 0) > 50) {
                            val model =
                                holeTrackProvider.handlingLocations(currentLocation!!, true)
                            model.location?.let { location ->


                                realmDataBaseProvider?.insertTrackDataInHole(
                                    realmRoundDetailsModel?.roundData?.get(
                                        courseCurrentHoleIndex
                                    )?._id ?: "",
                                    location.latitude,
                                    location.longitude,
                                    model.dotType ?: ""
                                )
                            }
                        } else {
                            val model =
                                holeTrackProvider.handlingLocations(currentLocation!!, false)
                            model.location?.let { location ->
                               realmDataBaseProvider?.insertTrackDataInHole(
                                    realmRoundDetailsModel?.roundData?.get(
                                        courseCurrentHoleIndex
                                    )?._id ?: "",
                                    location.latitude,
                                    location.longitude,
                                    model.dotType ?: ""
                                )
                            }
                        }
                    }
                }
            }
        }







    }
    //endregion

}
