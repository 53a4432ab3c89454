package com.jalsano.ui

import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.HistoryViewerViewModel
import com.jalsano.utils.MyUtils
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DRendererBase
import java.net.HttpURLConnection

/**
 * Remote calls are chained: club list, then round details, and user profile followed by elevation
 * details. The access token for every request comes from GlobalParams.courseDetailsModel.
 */
class HistoryCourseActivity : ReactActivity() {

    /**
     * Classic is the viewer mode until the profile response selects another one.
     */
    private var viewerMode = Course3DRendererBase.ViewerMode.classic

    private var viewerViewModel: HistoryViewerViewModel? = null


    private lateinit var ivLightSmall: ShapeableImageView
    private lateinit var ivDarkSmall: ShapeableImageView
    private lateinit var ivClassicSmall: ShapeableImageView
    var progressBar: CustomProgressDialog? = null

    private var golfClubModel: GolfClubModel? = null
    private var roundDetailsModel: RoundDetailsModel? = null
    var userProfileResponseModel: UserProfileResponseModel? = null

    /**
     * Get the round's details and store its gender and USGA sync state in the course details
     */
    private fun roundDetailsApiCall(roundId: String) {
        try {
            // GET requests still pass an empty JSON object, because CustomApiCallWithHeader takes
            // a body parameter on every call.
            val formBody = JsonObject()
            val uri =
                "https://api.fairway.example/api/user-golf-round/" + roundId
            CustomApiCallWithHeader(
                this@HistoryCourseActivity,
                uri,
                formBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            try {
                                // If parsing fails here, the activity closes. A non-200 status or
                                // a transport failure only shows the toast and leaves the activity
                                // open.
                                roundDetailsModel = MyUtils().getObjectFromJson(
                                    response, RoundDetailsModel::class.java
                                )
                                // A round with no gender is treated as "men".
                                GlobalParams.courseDetailsModel.gender =
                                    roundDetailsModel?.data?.gender ?: "men"
                                // A null status leaves usgaSync at whatever value it already had.
                                // Only a non-null status overwrites it.
                                if (roundDetailsModel?.data?.usga_sync?.status != null) {
                                    // Synced unless the status is an empty string
                                    GlobalParams.courseDetailsModel.usgaSync =
                                        roundDetailsModel?.data?.usga_sync?.status?.isEmpty() != true
                                }
                            } catch (e: Exception) {
                                progressBar?.dismiss()
                                this@HistoryCourseActivity.showToast(
                                    GlobalParams.languageModel?.unable_to_load!!
                                )
                                finish()
                            }
                        } else {
                            progressBar?.dismiss()
                            this@HistoryCourseActivity.showToast(
                                GlobalParams.languageModel?.unable_to_load!!
                            )
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()
                        this@HistoryCourseActivity.showToast(GlobalParams.languageModel?.unable_to_load!!)
                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Get the user's profile details so that we can check which viewer mode they prefer
     */
    private fun userProfileApiCall() {
        try {
            val formBody = JsonObject()
            val uri = "https://api.fairway.example/api/user-details"
            CustomApiCallWithHeader(
                this@HistoryCourseActivity,
                uri,
                formBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            try {
                                userProfileResponseModel = MyUtils().getObjectFromJson(
                                    response, UserProfileResponseModel::class.java
                                )
                                // A missing personalize_experince or a null course city throws
                                // here. The catch below then closes the activity. Any value other
                                // than "dark_mode" or "light_mode" selects classic.
                                setUpUIAccordingToMode(userProfileResponseModel?.data?.personalize_experince!!)
                                // The city from the course details replaces the city returned by
                                // the server, both before the model is posted and before it is
                                // stored globally.
                                userProfileResponseModel?.data?.city =
                                    GlobalParams.courseDetailsModel.city!!

                                // Observers get the profile before the global settings are applied
                                // and before the elevation request starts.
                                viewerViewModel?.profileSetUpLiveData?.postValue(
                                    userProfileResponseModel
                                )

                                setGlobalUserSettings(userProfileResponseModel)
                                // Elevation details are requested only after the profile has been
                                // parsed and applied without an exception.
                                callElevationDetailsApi()
                            } catch (e: Exception) {
                                e.printStackTrace()

                                progressBar?.dismiss()
                                this@HistoryCourseActivity.showToast(
                                    GlobalParams.languageModel?.fail_to_fetch_profile!!
                                )
                                finish()
                            }
                        } else {
                            progressBar?.dismiss()


                            this@HistoryCourseActivity.showToast(
                                GlobalParams.languageModel?.fail_to_fetch_profile!!
                            )
                            finish()
                        }
                    }

                    override fun onFailure(e: Exception) {
                        progressBar?.dismiss()

                        this@HistoryCourseActivity.showToast(GlobalParams.languageModel?.fail_to_fetch_profile!!)
                        finish()
                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Exactly one of the three small radio images ends up selected, and it always matches
     * viewerMode.
     */
    private fun setUpUIAccordingToMode(mode: String) {
        if (mode == "dark_mode") {
            viewerMode = Course3DRendererBase.ViewerMode.dark
            ivDarkSmall.setImageResource(R.drawable.radio_btn_selected)
            ivClassicSmall.setImageResource(R.drawable.radio_btn)
            ivLightSmall.setImageResource(R.drawable.radio_btn)
        } else if (mode == "light_mode") {
            viewerMode = Course3DRendererBase.ViewerMode.light
            ivDarkSmall.setImageResource(R.drawable.radio_btn)
            ivClassicSmall.setImageResource(R.drawable.radio_btn)
            ivLightSmall.setImageResource(R.drawable.radio_btn_selected)

        } else {
            viewerMode = Course3DRendererBase.ViewerMode.classic
            ivDarkSmall.setImageResource(R.drawable.radio_btn)
            ivClassicSmall.setImageResource(R.drawable.radio_btn_selected)
            ivLightSmall.setImageResource(R.drawable.radio_btn)
        }

    }
    /**
     * Posts formBody as a profile update and shows the progress dialog until a response or failure
     * arrives.
     */
    private fun userProfileUpdate(formBody: JsonObject) {

        try {
            progressBar?.show()
            val uri =
                "https://api.fairway.example/api/user/update-profile"
            CustomApiCallWithHeader(
                this@HistoryCourseActivity,
                uri,
                formBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {

                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            progressBar?.dismiss()
                            // The server's returned profile replaces the local one only on HTTP
                            // 200.
                            userProfileResponseModel = MyUtils().getObjectFromJson(
                                response, UserProfileResponseModel::class.java
                            )
                            userProfileResponseModel?.data?.city =
                                GlobalParams.courseDetailsModel.city!!

                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                userProfileResponseModel
                            )
                            this@HistoryCourseActivity.showToast(
                                GlobalParams.languageModel?.profile_updated_successfully!!
                            )

                        } else {
                            // The unchanged previous profile is posted again, so observers return
                            // to the last known state after a rejected update.
                            viewerViewModel?.profileSetUpLiveData?.postValue(
                                userProfileResponseModel
                            )

                            progressBar?.dismiss()


                            this@HistoryCourseActivity.showToast(
                                GlobalParams.languageModel?.unable_to_update_profile!!
                            )

                        }


                    }

                    override fun onFailure(e: Exception) {
                        // A transport failure also re-posts the previous profile, the same as a
                        // non-200 response.
                        viewerViewModel?.profileSetUpLiveData?.postValue(
                            userProfileResponseModel
                        )
                        progressBar?.dismiss()


                        this@HistoryCourseActivity.showToast(GlobalParams.languageModel?.unable_to_update_profile!!)

                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }



    /**
     * Loads the user's clubs and then moves on to the round details request.
     */
    private fun clubDetailsApiCall() {
        try {
            val formBody = JsonObject()

            val uri = "https://api.fairway.example/api/user/golfclub/list"
            CustomApiCallWithHeader(
                this@HistoryCourseActivity,
                uri,
                formBody,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.GET,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String, statusCode: Int) {


                        if (statusCode == HttpURLConnection.HTTP_OK) {

                            // The round details are requested only after the club list response
                            // has been handled. On a non-200 response golfClubModel stays as it
                            // was.
                            golfClubModel = MyUtils().getObjectFromJson(
                                response, GolfClubModel::class.java
                            )

                            roundDetailsApiCall(GlobalParams.courseDetailsModel.roundId)
                        } else {
                            // A non-200 club response is not fatal. The round details are still
                            // requested.
                            this@HistoryCourseActivity.showToast(
                                "Unable To Fetch Clubs"
                            )
                            roundDetailsApiCall(GlobalParams.courseDetailsModel.roundId)
                        }


                    }

                    // A transport failure, unlike a non-200 status, closes the activity and skips
                    // the round details request.
                    override fun onFailure(e: Exception) {
                        this@HistoryCourseActivity.showToast(
                            "Unable To Fetch Clubs"
                        )

                        finish()

                    }

                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }



}
