/*
 * Bridges React Native JavaScript calls to native Android screens and services for golf course
 * play. Most exposed methods pack their arguments into an Intent and start a map or history
 * activity as a new task from the application context. The open and resume calls, but not the
 * tournament call, share one debounce timestamp, so a rapid call to any of them suppresses the
 * next. The flag set through isItHomeScreen is read later by every launch method as the
 * "isFromGuest" extra, so JavaScript must set it before launching. Other methods fetch a course
 * list over HTTP and return it through callbacks, show a store review prompt, show a themed toast,
 * and reset a stored counter.
 */
package com.jalsano

import android.content.Intent
import android.os.SystemClock
import android.view.Gravity
import android.widget.Toast
import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.CourseDetailsModel
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.ui.CombineCourseMapActivity
import com.jalsano.ui.CourseMapActivity
import com.jalsano.ui.HistoryCourseActivity
import com.jalsano.ui.TournamentMapActivity
import com.jalsano.ui.custom.Toasty
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.UrlBuilder
import com.jalsano.utils.Utils
import com.jalsano.utils.showToast
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONException

class TestReactModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Uptime in milliseconds of the last debounced call. It is shared by all debounced methods and
     * updated even when a call is dropped, so steady tapping keeps extending the block.
     */
    private var mLastClickTime: Long = 0
    /**
     * Minimum gap in milliseconds between debounced calls; a gap of exactly 800 is still rejected
     * because the check uses <=.
     */
    private val interval: Long = 800
    /**
     * Stays false until JavaScript calls isItHomeScreen, and is then reused by every later launch.
     */
    private var isFromHomeScreen = false

    /**
     * React Native exposes the module to JavaScript under this string in NativeModules.
     */
    override fun getName(): String {
        return "TestReactModule"
    }

    @ReactMethod
    fun setIGolfBaseURL(url: String) {
        // Replaces the shared base URL value in GlobalParams for the whole process.
        GlobalParams.BASE_URL = url
    }

    @ReactMethod
    fun reqOpenNew(
        course: String,
        devices: String,
        accessToken: String,
        golfMode: Int,
        isSubscriptionAvailable: Boolean,
        isDarkMode: Int
    ) {
        // Example: calls at uptime 1000 and 1500 give 500 <= 800, so the second returns early; a
        // third at 2400 gives 900 and goes through. The first call normally passes because uptime
        // counts from boot while the timestamp starts at 0.
        val clickTime = SystemClock.uptimeMillis()
        val elapseTime = clickTime - mLastClickTime
        mLastClickTime = clickTime
        if (elapseTime <= interval) return

        val intent =
            Intent(reactApplicationContext, CourseMapActivity::class.java)
        intent.putExtra("course", course)
        intent.putExtra("devices", devices)
        intent.putExtra("golfMode", golfMode)
        intent.putExtra("accessToken", accessToken)
        intent.putExtra("isPreviousRoundAvailable", false)
        intent.putExtra("checkForLeftDrawer", false)
        intent.putExtra("isSubscriptionAvailable", isSubscriptionAvailable)
        intent.putExtra("isDarkMode", isDarkMode)
        intent.putExtra("isFromGuest", isFromHomeScreen)
        // The application context has no activity task, so the new-task flag is needed for
        // startActivity from it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        reactApplicationContext.startActivity(intent)
    }


    @ReactMethod
    fun reqOpenTournament(
        tournamentCode: String?,
        devices: String,
        accessToken: String,
        golfMode: Int,
        isSubscriptionAvailable: Boolean,
        languageCode: String,
        userId: String?,
        isDarkMode: Int,
        roundSequence: Int? = null,
        passCode: String? = null,
        lat: Double? = null,
        lng: Double? = null
    ) {

        val intent =
            Intent(reactApplicationContext, TournamentMapActivity::class.java)
        // Unlike the other launchers, this method has no debounce check, so repeated calls each
        // start the activity.
        intent.putExtra("tournament_id", tournamentCode)
        intent.putExtra("devices", devices)
        intent.putExtra("golfMode", golfMode)
        intent.putExtra("accessToken", accessToken)
        intent.putExtra("isPreviousRoundAvailable", false)
        intent.putExtra("isSubscriptionAvailable", isSubscriptionAvailable)
        intent.putExtra("isDarkMode", isDarkMode)
        intent.putExtra("language",languageCode)
        intent.putExtra("userId",userId)
        // These nullable values are stored as extras as passed, so a null default reaches the
        // activity as a null extra.
        intent.putExtra("round_sequence", roundSequence)
        intent.putExtra("passCode", passCode)
        intent.putExtra("isFromGuest", isFromHomeScreen)
        intent.putExtra("lat", lat)
        intent.putExtra("lng", lng)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        reactApplicationContext.startActivity(intent)
    }

    @ReactMethod
    fun reqOpenTeam(
        teamId: String?,
        devices: String,
        accessToken: String,
        golfMode: Int,
        isSubscriptionAvailable: Boolean,
        languageCode: String,
        userId: String?,
        isTeamResume: Boolean,
        isDarkMode: Int
    ) {
        val clickTime = SystemClock.uptimeMillis()
        val elapseTime = clickTime - mLastClickTime
        mLastClickTime = clickTime
        if (elapseTime <= interval) return

        // Launches only when userId is non-empty and teamId is either null or non-empty; otherwise
        // the call ends silently, after the debounce timestamp has already been updated.
        if(userId != null && userId != "" && (teamId == null || teamId != "")){
            val intent =
                Intent(reactApplicationContext, CourseMapActivity::class.java)
            intent.putExtra("team_id", teamId)
            intent.putExtra("user_id", userId)
            intent.putExtra("devices", devices)
            intent.putExtra("golfMode", golfMode)
            intent.putExtra("languageCode", languageCode)
            intent.putExtra("accessToken", accessToken)
            intent.putExtra("isPreviousRoundAvailable", false)
            intent.putExtra("checkForLeftDrawer", false)
            intent.putExtra("isSubscriptionAvailable", isSubscriptionAvailable)
            intent.putExtra("isTeamResume", isTeamResume)
            intent.putExtra("isDarkMode", isDarkMode)
            intent.putExtra("isFromGuest", isFromHomeScreen)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            reactApplicationContext.startActivity(intent)
        }
    }


    @ReactMethod
    fun reqResume(
        devices: String,
        accessToken: String,
        golfMode: Int,
        isSubscriptionAvailable: Boolean,
        languageCode: String,
        isDarkMode: Int
    ) {
        val clickTime = SystemClock.uptimeMillis()
        val elapseTime = clickTime - mLastClickTime
        mLastClickTime = clickTime
        if (elapseTime <= interval) return

        var intent =
            Intent(reactApplicationContext, CourseMapActivity::class.java)

        val prefUtils = PrefUtils()
        // Reads the course JSON saved earlier in preferences; resuming depends on that saved
        // state.
        val courseDetails = prefUtils.getCourseDetails(reactApplicationContext)

        // Gson returns null for null or empty input, which leads to the last else branch and its
        // toast.
        val model = Gson().fromJson(courseDetails, CourseDetailsModel::class.java)

        if (model != null) {

            // A saved combined course resumes in the combined-course screen instead of the default
            // map screen.
            if (model.isCombineActivated) {

                intent =
                    Intent(reactApplicationContext, CombineCourseMapActivity::class.java)

            }

            // The current JavaScript language replaces the saved one; it reaches the activity only
            // inside the re-serialized course JSON, not as its own extra.
            model.languageCode = languageCode

            val mainJson = Gson().toJson(model)

            if (mainJson != null) {

                if (mainJson != "") {


                    intent.putExtra("course", mainJson)
                    intent.putExtra("devices", devices)
                    intent.putExtra("golfMode", golfMode)
                    intent.putExtra("accessToken", accessToken)
                    // Both flags are true here, while the fresh-start launchers pass false, which
                    // lets the map screen tell a resumed round from a new one.
                    intent.putExtra("checkForLeftDrawer", true)
                    intent.putExtra("isPreviousRoundAvailable", true)
                    intent.putExtra("isSubscriptionAvailable", isSubscriptionAvailable)
                    intent.putExtra("isDarkMode", isDarkMode)
                    intent.putExtra("isFromGuest", isFromHomeScreen)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    reactApplicationContext.startActivity(intent)

                } else {

                    reactApplicationContext.showToast(
                        "Unable to find course details"
                    )
                }

            } else {

                reactApplicationContext.showToast("Unable to find course details")
            }

        } else {

            reactApplicationContext.showToast("Unable to find course details")

        }

    }

    @ReactMethod
    fun reqOpenHistory(
        course: String,
        accessToken: String,
        isSubscriptionAvailable: Boolean,
        isDarkMode: Int
    ) {

        val clickTime = SystemClock.uptimeMillis()
        val elapseTime = clickTime - mLastClickTime
        mLastClickTime = clickTime
        if (elapseTime <= interval) return

        val intent =
            Intent(reactApplicationContext, HistoryCourseActivity::class.java)
        intent.putExtra("course", course)
        intent.putExtra("accessToken", accessToken)
        intent.putExtra("isSubscriptionAvailable", isSubscriptionAvailable)
        intent.putExtra("isDarkMode", isDarkMode)
        intent.putExtra("isFromGuest", isFromHomeScreen)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        reactApplicationContext.startActivity(intent)
    }

    @ReactMethod
    fun showReviewDialog() {
        try {
            // If no activity is in the foreground, the non-null assertion throws and the catch
            // below only prints the stack trace.
            val activity = reactApplicationContext.currentActivity!!

            val manager = ReviewManagerFactory.create(activity)

            val request = manager.requestReviewFlow()

            // The review flow is requested asynchronously; a failed request is ignored and no
            // prompt appears.
            request.addOnCompleteListener { task ->

                if (task.isSuccessful) {
                    // We can get the ReviewInfo
                    // object
                    val reviewInfo = task.result!!

                    // The activity is read again because it may have changed or gone away while
                    // the request ran; if it is null, the listener returns without launching.
                    val flow = manager.launchReviewFlow(
                        reactApplicationContext.currentActivity ?: return@addOnCompleteListener,
                        reviewInfo
                    )

                    flow.addOnCompleteListener {
                    }
                }

            }
        } catch (e: Exception) {

            e.printStackTrace()

        }

    }

    @ReactMethod
    fun reqCourseList(reqBody: String, errorCallback: Callback, successCallback: Callback) {
        try {

            // A parse failure lands in the catch below, which only prints the stack trace, so
            // neither JavaScript callback is invoked.
            val model = Utils().convertStringToJson(reqBody)

            restAPICall(model, successCallback, errorCallback)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the parsed body to the course list URL and reports the result through exactly one of
     * the two callbacks, since a React Native callback may be invoked only once.
     */
    private fun restAPICall(reqBody: JsonObject, successCallback: Callback, errorCallback: Callback) {
        CustomApiCall(
            mContext = reactApplicationContext,
            mUrl = UrlBuilder()
                .buildUrl(GlobalConstants.COURSE_LIST),
            mJsonObject = reqBody,
            mCallback = object : CustomApiCall.ResponseCallback {
                override fun onSuccess(response: String, statusCode: Int) {
                    try {
                        // Only status 200 counts as success; any other code gets a fixed error
                        // text that does not include the status.
                        if (statusCode == 200) {
                            // The response text is converted to a JSON object and then to a bridge
                            // map so JavaScript receives an object, not a string.
                            successCallback.invoke(
                                Utils().convertJsonToMap(
                                    Utils().convertStringToJSON(
                                        response
                                    )
                                )
                            )
                        } else {
                            errorCallback.invoke(
                                "I am course list response error:"
                            )
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A response that cannot be converted goes to the error callback with the
                        // exception message appended.
                        errorCallback.invoke(
                            "I am course list response error:"+e.message
                        )
                    }
                }

                override fun onFailure(e: Exception) {
                    errorCallback.invoke(
                        "I am course list response error:"+e.message
                    )
                }
            })
    }

    @ReactMethod
    fun showCenterToast(isDarkTheme: Int, message: String?) {

        // The theme is set on the application context before the toast is built so it takes those
        // styles. Values 0 to 2 pick a theme, and any other value leaves the current theme
        // unchanged.
        when (isDarkTheme) {
            0 -> {
                reactApplicationContext.setTheme(R.style.AppTheme)
            }
            1 -> {
                reactApplicationContext.setTheme(R.style.LightAppTheme)
            }
            2 -> {
                reactApplicationContext.setTheme(R.style.ClassicAppTheme)
            }
        }

        // A null message shows nothing, though the theme change above has already been applied.
        if (message != null) {
            Toasty.custom(reactApplicationContext, message, Toast.LENGTH_SHORT).apply {
                // Centers the toast on screen with no horizontal or vertical offset.
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
        }

    }

    @ReactMethod
    fun isItHomeScreen(isHome : Boolean) {
        isFromHomeScreen = isHome
    }

    @ReactMethod
    fun resetTrueDistanceCount() {
        PrefUtils().apply {
            // Stores zero as the true distance count in preferences, replacing any saved value.
            saveTrueDistanceCount(0, reactApplicationContext)
        }
    }
}
