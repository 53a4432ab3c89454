package com.jalsano.ui

import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R.drawable
import com.jalsano.apiService.CustomApiCall
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.data.LatLng
import com.jalsano.data.MenuDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.MenuViewPagerAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.fragments.combine.CombineDistancesFragment
import com.jalsano.ui.fragments.combine.CombineScoreCardFragment
import com.jalsano.ui.fragments.combine.CombineScoreFragment
import com.jalsano.ui.fragments.main.SummeryFragment
import com.jalsano.utils.UrlBuilder
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import org.json.JSONException
import org.json.JSONObject

class CombineCourseMapActivity : ReactActivity() {

    var courseGpsList = arrayListOf<CourseGpsModel.GPS>()
    var parData = arrayListOf<Int>()
    var hcpData = arrayListOf<Int>()
    val teeBoxLocationList = ArrayList<LatLng>()

    var courseCurrentHoleIndex = 0
    private var dialog: Dialog? = null
    var isViewerLoaded = false
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var viewPager: ViewPager2? = null

    var progressBar: CustomProgressDialog? = null
    private val menuItemList = ArrayList<MenuDataModel>()
    private var selectMenuAdapter: MenuAdapter? = null
    private var i1 = 0
    private var viewPagerAdapter: MenuViewPagerAdapter? = null
    private var previousRoundJson: JsonObject = JsonObject()

    private fun addMenuItemData() {
        // Items are added only while the list is empty, so repeated calls do not duplicate the
        // menu.
        if (menuItemList.isEmpty()) {
            // Without a language model the menu falls back to fixed English labels. With one, each
            // label is force-unwrapped and throws if it is null.
            if (GlobalParams.languageModel != null) {
                // Order is distances, score, summary, leaderboard or scorecard, devices. Only the
                // first entry starts selected.
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.distances!!,
                        drawable.distance_svg,
                        true,
                        drawable.distance_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.score!!,
                        drawable.score_svg,
                        false,
                        drawable.score_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.summary!!,
                        drawable.summery_svg,
                        false,
                        drawable.summery_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                // Group or team rounds show a leaderboard in the fourth slot, and other rounds
                // show a scorecard. Both use the leaderboard icons.
                if (GlobalParams.courseDetailsModel.is_group || GlobalParams.courseDetailsModel.teamId != null) {
                    menuItemList.add(
                        MenuDataModel(
                            "LEADERBOARD",
                            drawable.leaderboard_svg,
                            false,
                            drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                } else {
                    menuItemList.add(
                        MenuDataModel(
                            GlobalParams.languageModel?.scorecard!!,
                            drawable.leaderboard_svg,
                            false,
                            drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                }
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.devices!!,
                        drawable.device_svg,
                        false,
                        drawable.device_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )

                // The adapter may not exist yet. In that case it picks up the filled list when it
                // is created.
                if (selectMenuAdapter != null) {
                    selectMenuAdapter!!.notifyDataSetChanged()
                }
            } else {
                menuItemList.add(
                    MenuDataModel(
                        "DISTANCES",
                        drawable.distance_svg,
                        true,
                        drawable.distance_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        "SCORE",
                        drawable.score_svg,
                        false,
                        drawable.score_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        "SUMMARY",
                        drawable.summery_svg,
                        false,
                        drawable.summery_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                if (GlobalParams.courseDetailsModel.is_group || GlobalParams.courseDetailsModel.teamId != null) {
                    menuItemList.add(
                        MenuDataModel(
                            "LEADERBOARD",
                            drawable.leaderboard_svg,
                            false,
                            drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                } else {
                    menuItemList.add(
                        MenuDataModel(
                            "SCORECARD",
                            drawable.leaderboard_svg,
                            false,
                            drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                }
                menuItemList.add(
                    MenuDataModel(
                        "DEVICES",
                        drawable.device_svg,
                        false,
                        drawable.device_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )

                if (selectMenuAdapter != null) {
                    selectMenuAdapter!!.notifyDataSetChanged()
                }
            }

        }
    }

    private fun initMenuViewPager() {
        // Pager positions 0 to 3 follow the first four menu entries in the same order.
        val viewPagerArrayList: ArrayList<Fragment> = arrayListOf(
            CombineDistancesFragment(), CombineScoreFragment(), SummeryFragment(),
            CombineScoreCardFragment()
        )

        viewPagerAdapter = MenuViewPagerAdapter(
            viewPagerArrayList,
            supportFragmentManager,
            lifecycle
        )

        viewPager?.adapter = viewPagerAdapter

        // Swiping is disabled, so the page changes only when code sets it.
        viewPager?.isUserInputEnabled = false
    }

    private var strElevationJSON: String? = null
    private var strRoundCreatedResponse: String? = null
    /**
     * Errors from building the request are caught and printed here. The response is handled by
     * RestApiCallCallback, keyed by actionCode.
     */
    private fun restApiCall(actionCode: GlobalConstants, reqBody: JsonObject) {
        try {
            CustomApiCall(
                applicationContext,
                UrlBuilder().buildUrl(actionCode), reqBody,
                RestApiCallCallback(actionCode, this)
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    private fun callCourseScoreCardDetailsApi() {
        val requestObject = JsonObject()
        // The scorecard request asks for detail level 1.
        requestObject.addProperty("detailLevel", 1)
        // id_course is left out of the body when combineCourseId is null.
        if (GlobalParams.courseDetailsModel.combineCourseId != null) {
            requestObject.addProperty(
                "id_course",
                GlobalParams.courseDetailsModel.combineCourseId
            )
        }

        try {
            restApiCall(GlobalConstants.COURSE_SCORECARD_DETAILS, requestObject)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    private fun callElevationDetailsApi() {
        // The progress dialog shown here is dismissed in the round-creation callbacks below.
        progressBar?.show()
        val requestObject = JsonObject()
        if (GlobalParams.courseDetailsModel.combineCourseId != null) {
            requestObject.addProperty(
                "id_course",
                GlobalParams.courseDetailsModel.combineCourseId
            )
        }
        try {
            CustomApiCall(
                applicationContext, UrlBuilder().buildUrl(GlobalConstants.COURSE_ELEVATION_DATA_DETAILS),
                requestObject, object : CustomApiCall.ResponseCallback {
                    // Elevation data is optional. Every outcome except a thrown exception still
                    // moves on to the scorecard details request.
                    override fun onSuccess(response: String, code: Int) {
                        if (code == 200) {
                            reqCurseElevationJSON(response)
                        } else {
                            callCourseScoreCardDetailsApi()
                        }
                    }

                    override fun onFailure(e: java.lang.Exception) {
                        callCourseScoreCardDetailsApi()
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Elevation takes two fetches: this response only carries jsonFullUrl, and the second request
     * downloads the data from that URL.
     */
    private fun reqCurseElevationJSON(response: String) {
        try {
            val jsonObject = JSONObject(response)
            CustomApiCall(
                this, jsonObject.optString("jsonFullUrl"),
                object : CustomApiCall.ResponseCallback {
                    override fun onSuccess(response: String, code: Int) {
                        // A non-200 reply leaves strElevationJSON unchanged, and the scorecard
                        // request still follows.
                        if (code == 200) {
                            strElevationJSON = response
                        }
                        callCourseScoreCardDetailsApi()
                    }

                    override fun onFailure(e: java.lang.Exception) {
                        callCourseScoreCardDetailsApi()
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun callGpsVectorDetailsAPI() {
        val requestObject = JsonObject()
        if (GlobalParams.courseDetailsModel.combineCourseId != null) {
            requestObject.addProperty(
                "id_course",
                GlobalParams.courseDetailsModel.combineCourseId
            )
        }

        try {
            restApiCall(GlobalConstants.COURSE_GPS_VECTOR_DETAILS, requestObject)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    fun callGpsDetailsApi() {
        val requestObject = JsonObject()
        if (GlobalParams.courseDetailsModel.combineCourseId != null) {
            requestObject.addProperty(
                "id_course",
                GlobalParams.courseDetailsModel.combineCourseId
            )
        }

        try {
            restApiCall(GlobalConstants.COURSE_GPS_DETAILS, requestObject)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    private fun createRoundDetailsAPI() {
        try {
            val courseDetails = JsonObject()
            courseDetails.addProperty(
                "courseId",
                GlobalParams.courseDetailsModel.combineCourseId
            )
            courseDetails.addProperty(
                "courseName",
                GlobalParams.courseDetailsModel.combineCourseName
            )
            courseDetails.addProperty("courseTitle", GlobalParams.courseDetailsModel.s3)
            courseDetails.addProperty("courseSubtitle", GlobalParams.courseDetailsModel.s4)
            courseDetails.addProperty("courseLatitude", GlobalParams.courseDetailsModel.lat)
            courseDetails.addProperty("courseLongitude", GlobalParams.courseDetailsModel.lng)
            courseDetails.addProperty("teeBox", GlobalParams.courseDetailsModel.teeBoxName)
            courseDetails.addProperty("teeBoxOrder", GlobalParams.courseDetailsModel.teeBoxOrder)
            // Indexing teeBoxLocationList needs courseCurrentHoleIndex to be within the list. An
            // empty list throws here, before any request is built, and the outer catch only prints
            // it.
            courseDetails.addProperty(
                "teeBoxLatitude",
                teeBoxLocationList[courseCurrentHoleIndex].lat
            )
            courseDetails.addProperty(
                "teeBoxLongitude",
                teeBoxLocationList[courseCurrentHoleIndex].lng
            )
            // totalTime is always sent as an empty string.
            courseDetails.addProperty("totalTime", "")
            // totalHoles is the number of GPS holes, for example 18 for an 18-entry courseGpsList.
            courseDetails.addProperty("totalHoles", courseGpsList.size)
            courseDetails.addProperty("courseCity", GlobalParams.courseDetailsModel.city)
            courseDetails.addProperty("courseState", GlobalParams.courseDetailsModel.stateShort)
            courseDetails.addProperty("roundType", GlobalParams.courseDetailsModel.roundType)
            // A null playedBy is sent as an empty string rather than JSON null.
            courseDetails.addProperty(
                "commute",
                GlobalParams.courseDetailsModel.playedBy ?: ""
            )

            // payload roundData hole array
            val jsonArrayOfHole = JsonArray()
            // Each index i reads parData[i] and hcpData[i], so both lists must hold at least
            // courseGpsList.size entries. A shorter list throws, the outer catch only prints it,
            // and no request is sent.
            for (i in 0 until courseGpsList.size) {
                val holeData = JsonObject()
                // Hole numbers are 1-based, so index 0 is sent as hole 1.
                holeData.addProperty("hole", i + 1)
                holeData.addProperty("par", parData[i])
                holeData.addProperty("hcp", hcpData[i])
                // Gson stores a null Number as JSON null, so a null totalYardsHole sends null for
                // every hole. A non-null list shorter than courseGpsList throws on get(i).
                holeData.addProperty("tBoxDistance", GlobalParams.courseDetailsModel.totalYardsHole?.get(i))
                // Holes past the end of teeBoxLocationList still get an entry, with 0 for both
                // start coordinates instead of being skipped.
                if (i < teeBoxLocationList.size) {
                    holeData.addProperty("startLat", teeBoxLocationList[i].lat)
                    holeData.addProperty("startLon", teeBoxLocationList[i].lng)
                } else {
                    holeData.addProperty("startLat", 0)
                    holeData.addProperty("startLon", 0)
                }

                jsonArrayOfHole.add(holeData)
            }
            courseDetails.add("roundData", jsonArrayOfHole)

            // payload roundData main
            val payloadJsonObj = JsonObject()
            // previousRoundJson starts as an empty object, so "data" is sent as {} unless it is
            // assigned first.
            payloadJsonObj.add("data", previousRoundJson)
            payloadJsonObj.add("roundInfo", courseDetails)

            val urlBuilder =
                "https://api.roundtracker.example/api/user-golf-round/combined-round"
            CustomApiCallWithHeader(
                this,
                urlBuilder, payloadJsonObj,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    // Only status 200 counts as success. Any other code shows the same failure
                    // toast and closes the activity.
                    override fun onSuccess(response: String?, statusCode: Int) {
                        if (statusCode == 200) {
                            try {
                                // The stored round is deleted before the response body is parsed.
                                // If parsing or the insert then throws, the catch shows the toast
                                // and finishes the activity with the delete already done.
                                realmDataBaseProvider?.deleteRound(
                                    GlobalParams.courseDetailsModel.roundId
                                )

                                val jsonObject1 = org.json.JSONObject(
                                    response!!
                                ).getJSONObject("data")
                                realmDataBaseProvider?.insertCombineRoundDetails(
                                    jsonObject1
                                )

                                strRoundCreatedResponse = response
                                // The response is stored before the callback runs, so the callback
                                // can read strRoundCreatedResponse.
                                bottomSheetStateCallBack()

                                progressBar?.dismiss()
                                // The viewer is marked loaded only after the local store has been
                                // updated with the combined round.
                                isViewerLoaded = true
                            } catch (e: java.lang.Exception) {
                                progressBar?.dismiss()
                                this@CombineCourseMapActivity.showToast(
                                    "failed to combine round"
                                )
                                finish()
                            }
                        } else {
                            progressBar?.dismiss()
                            this@CombineCourseMapActivity.showToast(
                                "failed to combine round"
                            )
                            finish()
                        }
                    }

                    // Every transport error is reported as no connection, and the activity is
                    // closed.
                    override fun onFailure(e: java.lang.Exception?) {
                        progressBar?.dismiss()
                        this@CombineCourseMapActivity.showToast("No Internet!")
                        finish()
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
