package com.jalsano.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.os.Build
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
import com.jalsano.utils.UserSpeedCalculator
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DViewer
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/*
 * This a react-space activity where Below code, It contains the 3D-mapping logic
 */

class CombineCourseMapActivity(): ReactActivity() {

    companion object{
        /**
         * Currently running instance of the activity
         */
        private var instance: CombineCourseMapActivity? = null

        /**
         * Passing null clears the reference, and bringToFront then does nothing.
         */
        fun setInstance(activity: CombineCourseMapActivity?) {
            instance = activity
        }

        fun getInstance() = instance

        /**
         * Responsible for creating the intent and staring the activity in foreground
         */
        fun bringToFront(currentActivity: Activity?) {
            currentActivity?.let {
                if (getInstance() != null) {
                    // Only on Android 11 (R) and later, and only when an instance is registered.
                    // REORDER_TO_FRONT moves the existing task entry to the top instead of
                    // creating a new one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val intent = Intent(it, CombineCourseMapActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        it.startActivity(intent)
                    }
                }

            }
        }
    }

    internal var courseCurrentHoleIndex = 0
    internal var course3DViewer: Course3DViewer? = null
    internal var currentLocation: Location? = null
    internal var holeStart = 0
    internal var holeLast = 0
    internal var isActivityRunning = true
    internal var courseGpsList = ArrayList<CourseGpsModel.GPS>()

    internal var currentLat = 0.0
    internal val teeBoxLocationList = ArrayList<LatLng>()
    private val autoHoleTeeBoxLocationList = ArrayList<LatLng>()

    private var serviceIntent: Intent? = null
    private var observer: Observer<Location>? = null

    private var userSpeedCalculator: UserSpeedCalculator? = null
    private val holeTrackProvider = HoleTrackProvider()

    internal var currentLon = 0.0
    internal var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var dialog: Dialog? = null
    private var i1 = 0
    private var i2 = 0
    private var i3 = 0
    internal var isLocationFunctionExecuting = false

    private var locationJob: Job? = null


    internal var progressBar: CustomProgressDialog? = null
    internal var realmDataBaseProvider: RealmDataBaseProvider? = null

    private fun commuteUpdateApiCall(isEndRound: Boolean = false) {
        realmRoundDetailsModel?.let { roundData ->
            if (roundData.isUpdatedCommute() == null || roundData.isUpdatedCommute() != -1) {
                // A null id or commute makes the !! below throw. The catch then dismisses the
                // progress dialog and nothing is sent.
                try {
                    progressBar?.show()
                    val body = JsonObject().apply {
                        addProperty("round_id", roundData.get_id()!!)
                        addProperty("commute", roundData.getCommute()!!)
                    }
                    CustomApiCallWithHeader(
                        this,
                        "https://api.courseapp.example/api/user-golf-round/commute/update",
                        body,
                        GlobalParams.getCourseDetailsModel().getAccessToken(),
                        CustomApiCallWithHeader.RESTActions.PUT,
                        object : CustomApiCallWithHeader.ResponseCallback{
                            override fun onSuccess(data: String?, code: Int) {
                                progressBar?.dismiss()
                                // Only 200 counts as success. Any other code leaves the flag
                                // pending and does not end the round.
                                if (code == 200) {
                                    if (isEndRound)
                                        endRoundApiCall()
                                    realmRoundDetailsModel?.let {
                                        // Marking the round -1 stops
                                        // calculateSpeedAndUpdateCommute from rewriting the
                                        // commute and makes later calls skip the upload.
                                        realmDataBaseProvider?.updateSyncCommute(it.get_id()!!, null, -1)
                                    }
                                }
                            }

                            override fun onFailure(exception: Exception?) {
                                progressBar?.dismiss()
                            }

                        }
                    )
                }catch (e:Exception){
                    progressBar?.dismiss()
                    e.printStackTrace()
                }
            }else if(isEndRound){
                endRoundApiCall()
            }
        }
    }

    /**
     * Check Hole Type if its Nine hole
     */
    internal fun setHoleType(){
        // holeStart..holeLast is a half-open range. With 18 holes, BACK 9 gives 9..18. The front
        // nine gives 0..9, and a 7-hole list gives 0..7.
        holeStart = 0
        holeLast = courseGpsList.size
        if (GlobalParams.getCourseDetailsModel().isNineHole()!!){
            // BACK 9 on a list of nine holes or fewer falls through to the front-nine range.
            if (GlobalParams.getCourseDetailsModel().getRoundType() == "BACK 9" && courseGpsList.size > 9){
                holeStart = 9
            }else{
                holeStart = 0
                holeLast = if (courseGpsList.size < 9){
                    courseGpsList.size
                }else{
                    9
                }
            }
        }
    }

    /**
     *
     * Enabling location service here for updating the location of user
     */
    private fun initLocation(){
        try {
            LocationUpdateService.setObjClass(this::class.java)
            serviceIntent = Intent(this@CombineCourseMapActivity, LocationUpdateService::class.java)
            ContextCompat.startForegroundService(this, serviceIntent!!)
        }catch (e: Exception){
            showToast("Unable to start location service")
            finish()
            e.printStackTrace()
        }
        // Observation starts even when the service failed to start and finish() was called.
        getCurrentLocation()
    }

    private fun getCurrentLocation() {
        observer = Observer { location ->
            if (!isLocationFunctionExecuting)
                locationJob = CoroutineScope(Dispatchers.Main).launch {
                    handleCurrentLocation(location)
                }
        }
        // observeForever is not tied to the activity lifecycle. It stays registered until
        // removeObserver is called with this same instance, which is why the instance is kept in a
        // field.
        LocationUpdateService.getLiveData().observeForever(observer!!)
    }

    internal fun calculateSpeedAndUpdateCommute(userLocation: Location?) {
        realmRoundDetailsModel?.let { roundData ->
            if (roundData.isUpdatedCommute() == null || roundData.isUpdatedCommute() != -1) {
                userSpeedCalculator?.let { calculator ->
                    val isDriving = calculator.isUserDriving(userLocation)
                    if (isDriving) {
                        // Flag 1 marks the new DRIVING value as not yet uploaded.
                        realmDataBaseProvider?.updateSyncCommute(roundData.get_id()!!, "DRIVING", 1)
                    }
                }
            }
        }
    }


    internal fun updateHoleTrackPath() {
        //Here updating the path of user tracking while playing
        if (isInThePerimeter(currentLat, currentLon, courseCurrentHoleIndex)) {
            course3DViewer?.getViewer()?.renderer?.let {
                if (!it.isInTheGreen(currentLocation)) {
                    // The index must be within the auto-hole tee box list before it is read.
                    if (autoHoleTeeBoxLocationList.isNotEmpty() && courseCurrentHoleIndex < autoHoleTeeBoxLocationList.size)
                    {
                        val location = Location("").apply {
                            latitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lat?.toDouble()
                                ?: 0.0
                            longitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].lng?.toDouble()
                                ?: 0.0
                        }
                        realmRoundDetailsModel?.let { roundModel ->
                            val holeRoundData =
                                roundModel.getRoundData()?.get(courseCurrentHoleIndex + 9)
                            // Comparing with false skips both completed holes and a missing entry,
                            // so no track points are stored for either.
                            if (holeRoundData?.isCompleted() == false) {
                                // distanceTo gives metres. More than 50 m from the hole's tee box
                                // the point is passed to handlingLocations with true; at 50 m or
                                // closer it is passed with false.
                                if ((currentLocation?.distanceTo(location)?.roundToInt() ?: 0) > 50) {
                                    val model =
                                        holeTrackProvider.handlingLocations(currentLocation!!, true)
                                    model.getLocation()?.let {
                                        realmDataBaseProvider?.insertTrackDataInHole(
                                            realmRoundDetailsModel?.getRoundData()?.get(
                                                courseCurrentHoleIndex + 9
                                            )?.get_id() ?: "",
                                            it.latitude,
                                            it.longitude,
                                            model.getDotType() ?: ""
                                        )
                                    }
                                } else {
                                    val model = holeTrackProvider.handlingLocations(currentLocation!!, false)
                                    model.getLocation()?.let {
                                        realmDataBaseProvider?.insertTrackDataInHole(
                                            realmRoundDetailsModel?.getRoundData()?.get(courseCurrentHoleIndex + 9)?.get_id() ?: "",
                                            it.latitude,
                                            it.longitude,
                                            model.getDotType() ?: ""
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes the green and hazard distances from the golfer's position while the activity is not running
     */
    internal fun startBackgroundDataChange() {
        // This only runs while isActivityRunning is false.
        if (!isActivityRunning) {
            var pin: Location? = currentLocation
            // Outside the course the distances are measured from the hole's tee box
            if (!isInTheCourse(pin?.latitude, pin?.longitude)) {
                if (courseCurrentHoleIndex < teeBoxLocationList.size) {
                    pin = Location("")
                    pin.latitude = teeBoxLocationList[courseCurrentHoleIndex].getLat()?.toDouble() ?: 0.0
                    pin.longitude = teeBoxLocationList[courseCurrentHoleIndex].getLng()?.toDouble() ?: 0.0
                } else {
                    pin = Location("")
                    pin.latitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].getLat()
                        ?.toDouble() ?: 0.0
                    pin.longitude = autoHoleTeeBoxLocationList[courseCurrentHoleIndex].getLng()
                        ?.toDouble() ?: 0.0
                }
            }
            // This needs a valid hole index and a known location, even when the pin was replaced
            // by the tee box.
            if (courseCurrentHoleIndex < courseGpsList.size && currentLocation != null) {
                val front = Location("")
                front.latitude = courseGpsList[courseCurrentHoleIndex].getFrontLat() ?: 0.0
                front.longitude = courseGpsList[courseCurrentHoleIndex].getFrontLon() ?: 0.0
                val back = Location("")
                back.latitude = courseGpsList[courseCurrentHoleIndex].getBackLat() ?: 0.0
                back.longitude = courseGpsList[courseCurrentHoleIndex].getBackLon() ?: 0.0
                val center = Location("")
                center.latitude = courseGpsList[courseCurrentHoleIndex].getCenterLat() ?: 0.0
                center.longitude = courseGpsList[courseCurrentHoleIndex].getCenterLon() ?: 0.0
                // Renderer distances are truncated toward zero by toInt. They are null when the
                // viewer or renderer is absent.
                val f = course3DViewer?.getViewer()?.renderer
                    ?.distance(pin, front)?.toInt()
                val b = course3DViewer?.getViewer()?.renderer
                    ?.distance(pin, back)?.toInt()
                val c = course3DViewer?.getViewer()?.renderer
                    ?.distance(pin, center)?.toInt()
                // The listener takes the values in front, center, back order.
                course3DViewer?.getViewer()?.getOnGPSDistancesUpdatedListener()
                    ?.onGPSDistancesUpdated(f, c, b)
                // Each custom distance stays 0 when either coordinate is null or 0.0, or when
                // there is no renderer, so 0 stands for "not available".
                var distance1 = 0
                if (courseGpsList[courseCurrentHoleIndex].getCustomLat1() != null && courseGpsList[courseCurrentHoleIndex].getCustomLon1() != null) {
                    val customPosition1 = Location("")
                    customPosition1.latitude =
                        courseGpsList[courseCurrentHoleIndex].getCustomLat1()?.toDouble()
                            ?: 0.0
                    customPosition1.longitude =
                        courseGpsList[courseCurrentHoleIndex].getCustomLon1()?.toDouble()
                            ?: 0.0
                    val customPositionRender1 = course3DViewer?.getViewer()?.renderer
                    if (customPosition1.latitude != 0.0 && customPosition1.longitude != 0.0 && customPositionRender1 != null) {
                        distance1 = customPositionRender1.distance(pin, customPosition1)
                            .toInt()
                    }
                }
                var distance2 = 0
                if (courseGpsList[courseCurrentHoleIndex].getCustomLat2() != null && courseGpsList[courseCurrentHoleIndex].getCustomLon2() != null) {
                    val customPosition2 = Location("")
                    customPosition2.latitude =
                        courseGpsList[courseCurrentHoleIndex].getCustomLat2()?.toDouble()
                            ?: 0.0
                    customPosition2.longitude =
                        courseGpsList[courseCurrentHoleIndex].getCustomLon2()?.toDouble()
                            ?: 0.0
                    val customPositionRender2 = course3DViewer?.getViewer()?.renderer
                    if (customPosition2.latitude != 0.0 && customPosition2.longitude != 0.0 && customPositionRender2 != null) {
                        distance2 = customPositionRender2.distance(pin, customPosition2)
                            .toInt()
                    }
                }
                var distance3 = 0
                if (courseGpsList[courseCurrentHoleIndex].getCustomLat3() != null && courseGpsList[courseCurrentHoleIndex].getCustomLon3() != null) {
                    val customPosition3 = Location("")
                    customPosition3.latitude =
                        courseGpsList[courseCurrentHoleIndex].getCustomLat3()?.toDouble()
                            ?: 0.0
                    customPosition3.longitude =
                        courseGpsList[courseCurrentHoleIndex].getCustomLon3()?.toDouble()
                            ?: 0.0
                    val customPositionRender3 = course3DViewer?.getViewer()?.renderer
                    if (customPosition3.latitude != 0.0 && customPosition3.longitude != 0.0 && customPositionRender3 != null) {
                        distance3 = customPositionRender3.distance(pin, customPosition3)
                            .toInt()
                    }
                }
                var distance4 = 0
                if (courseGpsList[courseCurrentHoleIndex].getCustomLat4() != null && courseGpsList[courseCurrentHoleIndex].getCustomLon4() != null) {
                    val customPosition4 = Location("")
                    customPosition4.latitude =
                        courseGpsList[courseCurrentHoleIndex].getCustomLat4()?.toDouble()
                            ?: 0.0
                    customPosition4.longitude =
                        courseGpsList[courseCurrentHoleIndex].getCustomLon4()?.toDouble()
                            ?: 0.0
                    if (customPosition4.latitude != 0.0 && customPosition4.longitude != 0.0) {
                        val customPositionRender4 = course3DViewer?.getViewer()?.renderer
                        if (customPositionRender4 != null) {
                            distance4 = customPositionRender4.distance(pin, customPosition4)
                                .toInt()
                        }
                    }
                }
                // All four hazard distances are reported together, with 0 in place of any missing
                // position.
                course3DViewer?.getViewer()?.getOnHazardDistanceChangeListener()
                    ?.onHazardDistanceChange(distance1, distance2, distance3, distance4)
            }
        }
    }
}
