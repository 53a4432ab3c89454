package com.jalsano.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.apiService.CustomApiCall
import com.jalsano.data.CourseScoreCardModel
import com.jalsano.data.GlobalConstants
import com.jalsano.data.GlobalParams
import com.jalsano.data.GpsDetailsModel
import com.jalsano.data.MenuDataModel
import com.jalsano.data.NumberDataModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.MenuViewPagerAdapter
import com.jalsano.ui.adapter.SelectHoleNumberAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.fragments.history.HistoryDevicesFragment
import com.jalsano.ui.fragments.history.HistoryDistancesFragment
import com.jalsano.ui.fragments.history.HistoryScoreCardFragment
import com.jalsano.ui.fragments.history.HistoryScoreFragment
import com.jalsano.ui.fragments.history.HistorySummeryFragment
import com.jalsano.utils.AES
import com.jalsano.utils.UrlBuilder
import com.facebook.react.ReactActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject

// Course history screen: bottom menu pager, hole number lists and the API calls
// that load course score card, elevation and GPS data.
class HistoryCourseActivity : ReactActivity() {
    private var holeNumberIndex: Int = 0
    private var holeStart: Int = 0
    private var holeLast: Int = 0
    private var strElevationJSON: String? = null

    private var rvHoleNumber: RecyclerView? = null
    private var selectHoleAdapter: SelectHoleNumberAdapter? = null
    private var selectMenuAdapter: MenuAdapter? = null
    private var viewPager: ViewPager2? = null
    private var viewPagerAdapter: MenuViewPagerAdapter? = null
    var progressBar: CustomProgressDialog? = null

    private val holeNumberList = ArrayList<NumberDataModel>()
    private val menuItemList = ArrayList<MenuDataModel>()
    private var viewPagerHoleList = ArrayList<ArrayList<NumberDataModel>>()

    private fun initBottomViewPager() {
        viewPager = findViewById(R.id.viewpager)
        // The page order must match the menuItemList order: distances, score, summary, score card
        // or leaderboard, devices.
        val fragments = arrayListOf<Fragment>(
            HistoryDistancesFragment(),
            HistoryScoreFragment(),
            HistorySummeryFragment(),
            HistoryScoreCardFragment(),
            HistoryDevicesFragment(),
        )
        viewPagerAdapter = MenuViewPagerAdapter(fragments, supportFragmentManager, lifecycle)

        viewPager?.adapter = viewPagerAdapter
        // Pages change only from code, so swiping cannot move the pager away from the page chosen
        // in the menu.
        viewPager?.isUserInputEnabled =
            false // to disable scroll
        // Opens the score page, which matches the only menu item created with selected set to
        // true.
        viewPager?.setCurrentItem(1)
    }


    /**
     * Lists holes holeStart + 1 through holeLast inclusive, so holeStart 0 and holeLast 18 give
     * holes 1-18. If holeLast is not above holeStart, the list stays empty.
     */
    private fun addDataToHoleNumber(currentHole: Int) {
        holeNumberList.clear()
        for (i in holeStart + 1..holeLast) {
            if (i == currentHole) {
                holeNumberList.add(NumberDataModel(i, true))
            } else {
                holeNumberList.add(NumberDataModel(i, false))
            }
        }

        rvHoleNumber?.adapter = selectHoleAdapter
        // holeNumberIndex is treated as a 1-based position in holeNumberList.
        rvHoleNumber?.scrollToPosition(holeNumberIndex - 1)
        selectHoleAdapter?.notifyDataSetChanged()
    }

    /**
     * Splits count holes into pages of nine and marks currentHole as selected. For count 14,
     * quotient 1 and remainder 5 give pages 1-9 and 10-14. For count 18, the pages are 1-9 and
     * 10-18. Pages are built only once, while viewPagerHoleList is still empty.
     */
    private fun addDataToHoleView(count: Int, currentHole: Int) {
        if (viewPagerHoleList.isEmpty()) {
            val quotient = count / 9
            val remainder = count % 9
            if (quotient > 0) {
                if (quotient == 1) {
                    val _holeList = ArrayList<NumberDataModel>()
                    _holeList.clear()
                    for (i in 1..9) {
                        if (i == currentHole) {
                            _holeList.add(NumberDataModel(i, true))
                        } else {
                            _holeList.add(NumberDataModel(i, false))
                        }
                    }
                    viewPagerHoleList.add(_holeList)
                }
                // tmpNum shifts each full page by nine holes, so the second page holds 10-18 and
                // the third 19-27.
                var tmpNum = 0
                if (quotient > 1) {
                    for (i in 1..quotient) {
                        val _holeList = ArrayList<NumberDataModel>()
                        _holeList.clear()
                        for (element in 1..9) {
                            val tmpHole = element + tmpNum
                            if (tmpHole == currentHole) {
                                _holeList.add(NumberDataModel(tmpHole, true))
                            } else {
                                _holeList.add(NumberDataModel(tmpHole, false))
                            }
                        }
                        tmpNum += 9
                        viewPagerHoleList.add(_holeList)
                    }
                }
            }
            // A count of 0 adds no page, yet initBottomHoleView still runs.
            if (remainder > 0) {
                // The leftover page continues the numbering after the full pages, so with quotient
                // 1 it starts at hole 10.
                var rHole: Int = quotient * 9
                val _holeList = ArrayList<NumberDataModel>()
                _holeList.clear()
                for (i in 1..remainder) {
                    val tmpHole = rHole + i
                    if (tmpHole == currentHole) {
                        _holeList.add(NumberDataModel(tmpHole, true))
                    } else {
                        _holeList.add(NumberDataModel(tmpHole, false))
                    }
                }
                viewPagerHoleList.add(_holeList)
            }
            initBottomHoleView()
        }
    }

    /**
     * Builds the five menu items once. Localized labels come from GlobalParams.languageModel, and
     * without it fixed English labels are used.
     */
    private fun addMenuItemData() {
        if (menuItemList.isEmpty()) {
            // Each localized label is read with !!, so a null label throws a NullPointerException
            // here.
            if (GlobalParams.languageModel != null) {
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.distances!!,
                        R.drawable.distance_svg,
                        false,
                        R.drawable.distance_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.score!!,
                        R.drawable.score_svg,
                        true,
                        R.drawable.score_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.summary!!,
                        R.drawable.summery_svg,
                        false,
                        R.drawable.summery_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )

                // Group or team rounds label the fourth item LEADERBOARD. Both variants share the
                // same icons and lead to the fourth page.
                if (GlobalParams.courseDetailsModel.is_group || GlobalParams.courseDetailsModel.teamId != null) {
                    menuItemList.add(
                        MenuDataModel(
                            "LEADERBOARD",
                            R.drawable.leaderboard_svg,
                            false,
                            R.drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                } else {
                    menuItemList.add(
                        MenuDataModel(
                            GlobalParams.languageModel?.scorecard!!,
                            R.drawable.leaderboard_svg,
                            false,
                            R.drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                }
                menuItemList.add(
                    MenuDataModel(
                        GlobalParams.languageModel?.devices!!,
                        R.drawable.device_svg,
                        false,
                        R.drawable.device_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                // The adapter is told about the new items only if it already exists; a null
                // selectMenuAdapter skips the refresh.
                selectMenuAdapter?.notifyDataSetChanged()
            } else {
                menuItemList.add(
                    MenuDataModel(
                        "DISTANCES", R.drawable.distance_svg,
                        false,
                        R.drawable.distance_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        "SCORE",
                        R.drawable.score_svg,
                        true,
                        R.drawable.score_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                menuItemList.add(
                    MenuDataModel(
                        "SUMMARY",
                        R.drawable.summery_svg,
                        false,
                        R.drawable.summery_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                if (GlobalParams.courseDetailsModel.is_group || GlobalParams.courseDetailsModel.teamId != null) {
                    menuItemList.add(
                        MenuDataModel(
                            "LEADERBOARD",
                            R.drawable.leaderboard_svg,
                            false,
                            R.drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                } else {
                    menuItemList.add(
                        MenuDataModel(
                            "SCORECARD",
                            R.drawable.leaderboard_svg,
                            false,
                            R.drawable.leaderboard_svg_selected,
                            GlobalParams.courseDetailsModel.isDarkMode
                        )
                    )
                }

                menuItemList.add(
                    MenuDataModel(
                        "DEVICES",
                        R.drawable.device_svg,
                        false,
                        R.drawable.device_svg_selected,
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                )
                selectMenuAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The requests run in a chain: score card details, then GPS details, then GPS vector details,
     * and then the map screen opens. A failure at any step only hides the progress dialog, so the
     * chain stops there.
     */
    private fun restApiCall(actionCode: GlobalConstants, reqBody: JsonObject) {
        try {
            com.jalsano.apiService.CustomApiCall(
                applicationContext,
                UrlBuilder().buildUrl(actionCode),
                reqBody,
                object : CustomApiCall.ResponseCallback {
                    override fun onSuccess(strResponse: String, responseCode: Int) {
                        // Decryption and JSON parsing run off the main thread, and anything
                        // touching views goes through runOnUiThread.
                        doAsync {
                            val base64DecodedResponse =
                                AES().decrypt(strResponse, GlobalParams.token)
                            when (actionCode) {
                                GlobalConstants.COURSE_SCORECARD_DETAILS -> {
                                    val courseCardModel = Gson().fromJson(
                                        base64DecodedResponse,
                                        CourseScoreCardModel::class.java
                                    )
                                    GlobalParams.courseScoreCardModel = courseCardModel
                                    callGpsDetailsApi()
                                }
                                GlobalConstants.COURSE_GPS_DETAILS -> {
                                    val gpsDetailsModel = Gson().fromJson(
                                        base64DecodedResponse,
                                        GpsDetailsModel::class.java
                                    )
                                    GlobalParams.gpsDetailsModel = gpsDetailsModel
                                    // Call Gps coordinates Vector Api
                                    callGpsVectorDetailsAPI()
                                }
                                // This is the last step of the chain. The map activity is started
                                // with a bare Intent and no extras, so the selected hole and the
                                // elevation data must be in GlobalParams before it starts.
                                GlobalConstants.COURSE_GPS_VECTOR_DETAILS -> {
                                    GlobalParams.elevationJSON = base64DecodedResponse
                                    GlobalParams.gpsDetailsModel = null
                                    GlobalParams.courseDetailsModel.selectedHole = holeNumberIndex
                                    runOnUiThread {
                                        progressBar?.hide()
                                        // finish() takes this screen off the back stack, so
                                        // pressing back on the map does not return here.
                                        finish()
                                        startActivity(
                                            Intent(
                                                applicationContext,
                                                HistoryCourseMapActivity::class.java
                                            )
                                        )
                                        overridePendingTransition(
                                            R.anim.fade_out,
                                            R.anim.fade_in
                                        )
                                    }
                                }

                                else -> {}
                            }
                        }
                    }

                    override fun onFailure(e: Exception) {
                        runOnUiThread { progressBar?.hide() }
                    }
                })
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    private fun callCourseScoreCardDetailsApi() {
        val reqBodyUser = JsonObject()
        reqBodyUser.addProperty("detailLevel", 1)
        // Without a course id the request is still sent, just without id_course; the GPS requests
        // below follow the same rule.
        if(GlobalParams.courseDetailsModel.courseId!= null){
            reqBodyUser.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_SCORECARD_DETAILS, reqBodyUser)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }

    /**
     * This starts the loading chain and shows the progress dialog. Elevation data is optional: a
     * non-200 response or a failure still goes on to the score card request.
     */
    private fun callElevationDetailsApi() {
        progressBar?.show();
        val reqBody = JsonObject()
        if(GlobalParams.courseDetailsModel.courseId!= null){
            reqBody.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            com.jalsano.apiService.CustomApiCall(
                applicationContext,
                UrlBuilder().buildUrl(GlobalConstants.COURSE_ELEVATION_DATA_DETAILS),
                reqBody,
                object : CustomApiCall.ResponseCallback {
                    override fun onSuccess(strResponse: String, responseCode: Int) {
                        if (responseCode == 200) {
                            reqCurseElevationJSON(strResponse)
                        } else {
                            callCourseScoreCardDetailsApi()
                        }
                    }

                    override fun onFailure(e: Exception) {
                        callCourseScoreCardDetailsApi()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The response carries a jsonFullUrl, which is fetched in a second request. The score card
     * request follows whether or not that fetch succeeds, and only a 200 body is kept in
     * strElevationJSON.
     */
    private fun reqCurseElevationJSON(response: String) {
        try {
            val invoiceObj = JSONObject(response)
            println("I am json url:" + invoiceObj.optString("jsonFullUrl"))
            CustomApiCall(this, invoiceObj.optString("jsonFullUrl"), object : CustomApiCall.ResponseCallback {
                override fun onSuccess(strResponse: String, responseCode: Int) {
                    if (responseCode == 200){
                        strElevationJSON = strResponse
                    }
                    callCourseScoreCardDetailsApi()
                }

                override fun onFailure(e: Exception) {
                    callCourseScoreCardDetailsApi()
                }

            })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun callGpsVectorDetailsAPI() {
        val reqBodyUser = JsonObject()
        if(GlobalParams.courseDetailsModel.courseId!= null){
            reqBodyUser.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_GPS_VECTOR_DETAILS, reqBodyUser)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }


    fun callGpsDetailsApi() {
        val reqBodyUser = JsonObject()
        if(GlobalParams.courseDetailsModel.courseId!= null){
            reqBodyUser.addProperty("id_course", GlobalParams.courseDetailsModel.courseId)
        }
        try {
            restApiCall(GlobalConstants.COURSE_GPS_DETAILS, reqBodyUser)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
    }
}
