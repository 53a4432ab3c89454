package com.jalsano.ui

import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.apiService.CustomApiCall
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.DeviceDataModel
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.data.MenuDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.MenuViewPagerAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.fragments.main.DistancesFragment
import com.jalsano.ui.fragments.main.ScoreCardFragment
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.fragments.main.SummeryFragment
import com.jalsano.utils.showToast
import com.jalsano.utils.UrlBuilder
import com.facebook.react.ReactActivity
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import org.json.JSONObject

class CourseMapActivity : ReactActivity() {
    private var viewPager: ViewPager2? = null
    private var viewPagerAdapter: MenuViewPagerAdapter? = null
    private var selectMenuAdapter: MenuAdapter? = null
    private val menuItemList = arrayListOf<MenuDataModel>()

    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    internal var progressBar: CustomProgressDialog? = null

    private var dialog: Dialog? = null

    /**
     * Builds the tab menu once; later calls do nothing while the list holds items. Tab order is
     * distances, score, summary, scorecard or leaderboard, devices.
     */
    private fun addMenuItemData() {

        if (menuItemList.isEmpty()) {

            if (GlobalParams.languageModel != null) {
                // Only the first tab starts checked, so the menu opens on distances.
                menuItemList.add(MenuDataModel(GlobalParams.languageModel?.distances!!, R.drawable.distance_svg,isChecked = true,R.drawable.distance_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))
                menuItemList.add(MenuDataModel(GlobalParams.languageModel?.score!!, R.drawable.score_svg, isChecked = false,R.drawable.score_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))

                menuItemList.add(MenuDataModel(GlobalParams.languageModel?.summary!!, R.drawable.summery_svg,false,R.drawable.summery_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))

                // A solo round (not a group and no team id) shows the scorecard tab; a group or
                // team round shows the leaderboard in its place.
                if (!GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId == null) {
                    menuItemList.add(MenuDataModel(GlobalParams.languageModel?.scorecard!!, R.drawable.leaderboard_svg,false, R.drawable.leaderboard_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))
                } else {
                    // Unlike the other labels, the leaderboard label has a fixed fallback when the
                    // translation is missing.
                    menuItemList.add(MenuDataModel(GlobalParams.languageModel?.leaderboard ?: "LEADERBOARD", R.drawable.leaderboard_svg,false,  R.drawable.leaderboard_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))
                }

                menuItemList.add(MenuDataModel(GlobalParams.languageModel?.devices!!, R.drawable.device_svg,false, R.drawable.device_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))

                selectMenuAdapter?.notifyDataSetChanged()

            } else {
                // Without a language model the same five tabs are built with fixed English labels.
                menuItemList.add(MenuDataModel("DISTANCES", R.drawable.distance_svg,true, R.drawable.distance_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))
                menuItemList.add(MenuDataModel("SCORE", R.drawable.score_svg,false,  R.drawable.score_svg_selected, GlobalParams.courseDetailsModel.isDarkMode))

                menuItemList.add(MenuDataModel("SUMMARY", R.drawable.summery_svg,false,  R.drawable.summery_svg_selected,GlobalParams.courseDetailsModel.isDarkMode))

                if (!GlobalParams.courseDetailsModel.is_group && GlobalParams.courseDetailsModel.teamId == null) {
                    menuItemList.add(MenuDataModel("SCORECARD", R.drawable.leaderboard_svg,false, R.drawable.leaderboard_svg_selected,GlobalParams.courseDetailsModel.isDarkMode))
                } else {
                    menuItemList.add(MenuDataModel("LEADERBOARD", R.drawable.leaderboard_svg,false,  R.drawable.leaderboard_svg_selected,GlobalParams.courseDetailsModel.isDarkMode))
                }

                menuItemList.add(MenuDataModel("DEVICES", R.drawable.device_svg,false,  R.drawable.device_svg_selected,GlobalParams.courseDetailsModel.isDarkMode))

                selectMenuAdapter?.notifyDataSetChanged()
            }

        }

    }

    /**
     * Pages are added in the same order as the first four menu tabs, so a tab position maps to the
     * page at that index.
     */
    private fun initMenuViewPager() {
        val fragments = arrayListOf<Fragment>()
        fragments.add(DistancesFragment())
        fragments.add(ScoreFragment())
        fragments.add(SummeryFragment())
        fragments.add(ScoreCardFragment())

        viewPagerAdapter = MenuViewPagerAdapter(fragments, supportFragmentManager, lifecycle)
        viewPager?.adapter = viewPagerAdapter
        // Swiping is turned off, so pages change only when the code sets the current item.
        viewPager?.isUserInputEnabled = false
    }

    /**
     * Sends reqBody to the URL built for actionCode and handles the reply according to that same
     * code; unknown codes are ignored.
     */
    private fun restApiCall(actionCode: GlobalConstants, reqBody: JsonObject) {
        try {
            CustomApiCall(applicationContext, UrlBuilder().buildUrl(actionCode = actionCode), reqBody,
                    object : CustomApiCall.ResponseCallback {
                        override fun onSuccess(response: String, httpRetCode: Int) {

                            when (actionCode) {

                                GlobalConstants.USER_AUTH_CODE -> {
                                    if (httpRetCode == 200) {
                                        if (response.isNotEmpty()) {

                                            val jsonObject = JSONObject(response)

                                            val gson = GsonBuilder().setPrettyPrinting().create()
                                            val deviceDataJson = jsonObject.optString("device_data")
                                            val deviceDataModelData = gson.fromJson(deviceDataJson, DeviceDataModel::class.java)

                                            GlobalParams.deviceDataModel = deviceDataModelData

                                            // "details" is required: getJSONObject throws when it
                                            // is missing, unlike the optString reads around it.
                                            val userDetails = jsonObject.getJSONObject("details")
                                            GlobalParams.courseDetailsModel.images = userDetails.getString("images")

                                            // For each field, a missing key clears the value to
                                            // "", while a key present with a JSON null keeps the
                                            // previous value.
                                            userDetails.let {
                                                if (it.has("user_id")) {
                                                    if (!it.isNull("user_id")) {
                                                        GlobalParams.courseDetailsModel.userId = it.optString("user_id")
                                                    }
                                                } else {
                                                    GlobalParams.courseDetailsModel.userId = ""
                                                }

                                                if (it.has("hcp_withouthph")) {
                                                    if (!it.isNull("hcp_withouthph")) {
                                                        GlobalParams.courseDetailsModel.userHandicap = it.optString("hcp_withouthph")
                                                    }
                                                } else {
                                                    GlobalParams.courseDetailsModel.userHandicap = ""
                                                }

                                                if (it.has("name")) {
                                                    if (!it.isNull("name")) {
                                                        GlobalParams.courseDetailsModel.userName = it.optString("name")
                                                    }
                                                } else {
                                                    GlobalParams.courseDetailsModel.userName = ""
                                                }
                                            }

                                            // The raw details object is appended, so each
                                            // successful auth adds one more entry to the shared
                                            // array.
                                            GlobalParams.jsonArray!!.put(userDetails)

                                            userProfileApiCall()
                                        }
                                    }
                                }

                                GlobalConstants.USER_TEAM_CODE -> {
                                    try {
                                        if (httpRetCode == 200) {
                                            if (response.isNotEmpty()) {
                                                val jsonObject = JSONObject(response)
                                                val data = jsonObject.getJSONObject("data")
                                                // A null golf_round_id means no team round is
                                                // locked, so the user falls back to a single round,
                                                // as with a 400 below.
                                                if (data.isNull("golf_round_id")) {
                                                    // teamId becomes an empty string, not null, so later
                                                    // checks for teamId == null treat it as set.
                                                    GlobalParams.courseDetailsModel.teamId = ""
                                                    userProfileApiCall()
                                                    showToast(
                                                            GlobalParams.languageModel?.there_is_no_team_lock_yet
                                                                    ?: "There is no team lock yet. Single round will be opened",
                                                            false
                                                    )
                                                } else {
                                                    // The team id is stored before the details call,
                                                    // which files every returned round under that stored
                                                    // value.
                                                    data.getString("golf_round_id")
                                                        .let {
                                                            GlobalParams.courseDetailsModel.teamId = it

                                                            userTeamDetailsApiCall(it)
                                                        }
                                                }
                                            }
                                        } else if (httpRetCode == 400) {
                                            GlobalParams.courseDetailsModel.teamId = ""
                                            userProfileApiCall()
                                            showToast(
                                                    GlobalParams.languageModel?.there_is_no_team_lock_yet
                                                            ?: "There is no team lock yet. Single round will be opened",
                                                    false
                                            )
                                        }
                                    } catch (e: Exception) {
                                        // Only this branch dismisses the progress dialog on a
                                        // parse error; the other action codes let it propagate.
                                        showToast("..Something went wrong!", false)
                                        e.printStackTrace()

                                        progressBar?.dismiss()
                                    }
                                }

                                GlobalConstants.SAVE_WEATHER_CODE -> {

                                    if (httpRetCode == 200) {

                                        if (response.isNotEmpty()) {

                                            val jsonObject = JSONObject(response)
                                            jsonObject.getJSONObject("data").getJSONArray("units").let { weatherJson ->
                                                for (i in 0 until weatherJson.length()) {
                                                    val angleJson = weatherJson.getJSONObject(i)
                                                    // Types are matched by substring; units matching
                                                    // neither TEMP nor WIND are ignored, and a later
                                                    // match overwrites an earlier one.
                                                    if (angleJson.getString("type").contains("TEMP")) {
                                                        GlobalParams.courseDetailsModel.temperatureUnit = angleJson.getString("value")
                                                    } else if (angleJson.getString("type").contains("WIND")) {
                                                        GlobalParams.courseDetailsModel.windSpeedUnit = angleJson.getString("value")
                                                    }
                                                }
                                            }

                                            // The angle-unit request is chained only for non-group
                                            // rounds, after the weather units are stored.
                                            if (!GlobalParams.courseDetailsModel.is_group) {
                                                restApiCall(
                                                        GlobalConstants.SAVE_ANGLE_CODE,
                                                        hashMapOf("club_id" to GlobalParams.courseDetailsModel.clubId, "user_id" to GlobalParams.courseDetailsModel.userId).toJson().asJsonObject()
                                                )
                                            }
                                        }
                                    }
                                }

                                GlobalConstants.SAVE_ANGLE_CODE -> {
                                    if (httpRetCode == 200 && response.isNotEmpty()) {
                                        // The distance unit is read from a top-level "value"
                                        // field, not from a "data" object like the other
                                        // responses.
                                        GlobalParams.courseDetailsModel.distanceUnit = JSONObject(response).getString("value")
                                    }
                                }

                                else -> {
                                }
                            }
                        }

                        // Failures only show a toast; the progress dialog is left as it is.
                        override fun onFailure(e: Exception) {
                            e.printStackTrace()
                            showToast(GlobalParams.languageModel?.oops_something_went_wrong ?: "OOPS! Something went wrong!", false)
                        }
                    })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Loads every player's round for the team, keeps them locally and restores this user's round,
     * or ends the round when none exists.
     */
    private fun userTeamDetailsApiCall(teamId: String) {

        try {
            val reqBody = JsonObject()

            // GET request authorised with the stored access token; the empty body is passed only
            // to satisfy the constructor.
            CustomApiCallWithHeader(this@CourseMapActivity, "https://api.example/api/team/details/$teamId", reqBody,
                    GlobalParams.courseDetailsModel.accessToken,
                    CustomApiCallWithHeader.RESTActions.GET,
                    object : CustomApiCallWithHeader.ResponseCallback {
                        override fun onSuccess(response: String?, httpRetCode: Int) {
                            if (httpRetCode == 200 && response != null) {
                                try {

                                    // The local round store is emptied before the response is
                                    // parsed, so a parse failure below still leaves it empty and
                                    // only this team's rounds can be stored afterwards.
                                    realmDataBaseProvider?.deleteAll()

                                    val data = JSONObject(response).getJSONArray("data")
                                    if (data.length() > 0) {
                                        // Store every player's round of the team locally
                                        for (i in 0 until data.length()) {
                                            with(GlobalParams.courseDetailsModel) {
                                                // Rows are stored under the team id held in the
                                                // course details, not the teamId parameter; while
                                                // that field is null nothing is inserted.
                                                this.teamId?.let {
                                                    realmDataBaseProvider?.insertRoundDetailsWithNoCallBack(it, data.getJSONObject(i))
                                                }
                                            }
                                        }

                                        // A team round without an entry for this user is treated
                                        // the same as an empty team: the game counts as ended.
                                        if (GlobalParams.courseDetailsModel.userId != null)
                                            realmRoundDetailsModel = realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)

                                        if (realmRoundDetailsModel != null) {
                                            // The stored round is applied to the course details
                                            // before the profile and leaderboard calls are made.
                                            patchCourseDetails(realmRoundDetailsModel!!)

                                            userProfileApiCall()
                                            addDataToLeaderBoard()
                                        } else {
                                            showToast(GlobalParams.languageModel?.this_game_is_ended_by_the_leader?:"This game has been ended.")
                                            progressBar?.dismiss()
                                            onGroupEndRound(teamId)
                                        }

                                    } else {
                                        showToast(GlobalParams.languageModel?.this_game_is_ended_by_the_leader?:"This game has been ended.")
                                        progressBar?.dismiss()
                                        onGroupEndRound(teamId)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    showToast(GlobalParams.languageModel?.unable_to_load ?: "Something went wrong!")
                                    progressBar?.dismiss()
                                    finish()
                                }

                            } else if (httpRetCode == 400) {
                                // A 400 is read as an ended game; the server's "message" is shown
                                // when a body exists, otherwise the fixed text.
                                val message = if (response != null) {
                                    JSONObject(response).getString("message")
                                } else {
                                    null
                                }
                                showToast(message ?: "This game has been ended.")
                                progressBar?.dismiss()
                                onGroupEndRound(teamId)
                            } else {
                                // Any other status code, and a network failure below, closes the
                                // activity instead of ending the round.
                                showToast("Something went wrong!")
                                progressBar?.dismiss()
                                finish()
                            }
                        }

                        override fun onFailure(e: Exception) {
                            showToast(GlobalParams.languageModel?.no_internet_connection?: "No Internet!")
                            progressBar?.dismiss()
                            finish()
                        }
                    })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
