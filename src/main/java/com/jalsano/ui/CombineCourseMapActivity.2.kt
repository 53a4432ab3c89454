package com.jalsano.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.jalsano.BleReactModule
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.facebook.react.ReactActivity
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CombineCourseMapActivity : ReactActivity() {
    private var drawerLayout: DrawerLayout? = null
    private var clScoreSection: ConstraintLayout? = null
    private var rlCrossScore: RelativeLayout? = null
    private var clLeaderBoardSection: ConstraintLayout? = null
    private var rlLeaderBoardCross: RelativeLayout? = null
    private var rgLeaderBoardType: RadioGroup? = null
    private var clScorecardSection: ConstraintLayout? = null
    private var rlCrossScorecard: RelativeLayout? = null
    private var btnViewAllScorecard: AppCompatButton?= null
    var rgScorecardHoleType: RadioGroup?= null

    var golfClubModel: GolfClubModel? = null
    var file: File? = null
    var availableLastGreenDialog = true
    var isScoreSectionOpened=false
    private var mode = 0
    private var btnViewAll: AppCompatButton?= null
    private var checkFirstCombine = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bringToFront only acts once this is set, so it must be assigned before any other setup
        // runs.
        instance = this
        // The theme must be applied before setContentView so inflated views use it; values other
        // than 0, 1 or 2 keep the manifest theme.
        mode = intent?.extras?.getInt("isDarkMode", 0) ?: 0
        // The extra key is read exactly as spelled, so the sender must use the same spelling.
        checkFirstCombine = intent?.extras?.getBoolean("fistTimeStart") ?: false
        when (mode) {
            0 -> setTheme(R.style.AppTheme)
            1 -> setTheme(R.style.LightAppTheme)
            2 -> setTheme(R.style.ClassicAppTheme)
        }
        setContentView(R.layout.activity_course_map)
        val rootView = findViewById<DrawerLayout>(R.id.drawerLayout).rootView
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Push the drawer layout below the system bars with a top margin
            findViewById<DrawerLayout>(R.id.drawerLayout)?.apply drawer@{
                (layoutParams as FrameLayout.LayoutParams).apply {
                    // Reassigning layoutParams is what triggers the relayout; the cast requires
                    // the drawer's parent to be a FrameLayout.
                    topMargin = systemBarsInsets.top
                    this@drawer.layoutParams = this
                }
            }


            // Pass insets to other views
            ViewCompat.onApplyWindowInsets(view, insets)
        }

        initRealm()
        init()
        initTTS()
        initNavView()
        setUpLanguage()
        initViewModel()
        initBottomSheet()
        initBLE()
        initDrawer()
        initRegisterDialog()
        onClickFlyoverSection()
        navigationModeChangeListener()
        onHoleChangeListener()
        onEnterLastHoleGreenListener()
        setCalibrateTapChangeListener()
        drawerListener()
        autoHoleTimerObserve()
        onReceiveBroadcastFromViewer()
        addScoreCardHoleSelectListener()
        distanceChangeListener()
        onClicks()
        onShortcutMotionListener()

      // The fragment is attached first, then location and the previous-round request wait 2500 ms.
      lifecycleScope.launch {
            attachDeviceFragment()
            delay(2500)
            initLocation()
            userPreviousRoundApiCall()
        }
        // The score popup opens automatically only on a first start when the course has a
        // subscription.
        if (checkFirstCombine && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            showScorePopUp()
        }

        BleReactModule.setFinishCallback( object : BleReactModule.FinishCallback {
            override fun onFinished() {
                finish()
                // The callback clears itself so it can finish this activity only once.
                BleReactModule.setFinishCallback(null) // Clean up callback
            }
        })
    }

    private fun showScorePopUp() {
        // Cleared so a later toggle is never treated as the first-start popup.
        checkFirstCombine = false
        // A null section counts as closed, so the else branch runs and opens it.
        if (clScoreSection!=null && clScoreSection!!.visibility == View.VISIBLE) {
            clScoreSection?.visibility = View.GONE
            rlCrossScore?.visibility = View.GONE
            isScoreSectionOpened=false
        } else {
            // Opening the score section hides the leaderboard and scorecard sections so only one
            // panel shows.
            clScoreSection?.visibility = View.VISIBLE
            rlCrossScore?.visibility = View.VISIBLE
            clLeaderBoardSection?.visibility = View.GONE
            rlLeaderBoardCross?.visibility = View.GONE
            rgLeaderBoardType?.visibility = View.GONE
            btnViewAll?.visibility = View.GONE
            clScorecardSection?.visibility = View.GONE
            btnViewAllScorecard?.visibility = View.GONE
            rlCrossScorecard?.visibility = View.GONE
            rgScorecardHoleType?.visibility = View.GONE
            isScoreSectionOpened=true
        }

    }
    companion object {
        var instance:CombineCourseMapActivity?=null
        @RequiresApi(Build.VERSION_CODES.R)
        fun bringToFront(currentActivity: Activity?){
            currentActivity ?: return
            // Does nothing unless this activity has been created at least once.
            instance?:return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val context:Context = currentActivity
            val intent = Intent(context, CombineCourseMapActivity::class.java)
            // REORDER_TO_FRONT moves the existing instance forward instead of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            context.startActivity(intent)
        }
        }
    }
}
