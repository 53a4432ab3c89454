package com.jalsano.ui

import android.location.Location
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.EditWidgets
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.LatLng
import com.jalsano.data.MenuDataModel
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreAllShortsDataModel
import com.jalsano.data.WidgetEnum
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.realm.RealmAllRoundDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.custom.SingleClickListener
import com.jalsano.ui.fragments.bottomsheet.LeaderBoardFragment
import com.jalsano.ui.fragments.bottomsheet.ScorecardWidgetFragment
import com.jalsano.ui.fragments.combine.CombineScoreFragment.Companion.putts
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.Intersection
import com.jalsano.utils.MyUtils
import com.jalsano.utils.calculateOffset
import com.jalsano.utils.gone
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.imageview.ShapeableImageView
import com.elritor.viewer.Course3DViewer
import io.realm.RealmList
import java.util.Locale
import org.bson.codecs.ObjectIdGenerator

/**
 * Course map screen that combines the 3D viewer, the bottom sheet menu and the shortcut panels.
 * View fields stay null until bound, so every handler reaches them through safe calls and skips
 * any view that is not present.
 */
class CombineCourseMapActivity : ReactActivity() {
    private var scoreSaveFromShortCut = false
    private var clMenu: ConstraintLayout? = null
    private var clHoleView: ConstraintLayout? = null
    private var isHoleViewVisible = false
    private var motionScoreShortcut: MotionLayout? = null
    private var btnScoreShortcut: AppCompatButton? = null
    private var clTrueDistanceText: ConstraintLayout? = null
    private var viewScoreShortcut: View? = null
    private var btnSummeryShortcutNext: AppCompatButton? = null
    private var tvhGreens: TextView? = null
    private var tvhFairway: TextView? = null
    private var tvCenterGreens: TextView? = null
    private var tvCenterFairway: TextView? = null
    private var tvTotalScore: TextView? = null
    private var tvTotalPutts: TextView? = null
    private var tvhStrokes: TextView? = null
    private var tvhPutts: TextView? = null
    internal var currentLocation: Location? = null
    private var booleanValues = false
    private var deviceContainer: FragmentContainerView? = null
    private var isScoreSaveFromWidget = false
    /**
     * Zero-based hole index shown by the scorecard widget, kept within holeStart to holeLast - 1
     * by the previous and next buttons. It must be set before those buttons or Save are tapped,
     * because they dereference it with !!.
     */
    private var scoreSaveHoleIndex: Int? = null
    internal var holeLast = 0
    internal var holeStart = 0
    private var tvHoleStrokes: TextView? = null
    internal var viewerViewModel: ViewerViewModel? = null
    private var clShortcutReconnect: ConstraintLayout? = null
    internal var btnStartShot: AppCompatButton? = null
    private var tvScoreShortcutText: TextView? = null
    private var i1 = 0
    private var nsvBottomSheet: LinearLayout? = null
    private var rlLeaderBoardCross: RelativeLayout? = null
    private var btnViewAll: AppCompatButton? = null
    internal var rgScorecardHoleType: RadioGroup? = null
    private var rlCrossScorecard: RelativeLayout? = null
    private var btnViewAllScorecard: AppCompatButton? = null
    private var rlScorecardNext: RelativeLayout? = null
    private var rlScorecardPrevious: RelativeLayout? = null
    private var tvPutts: TextView? = null
    private var tvStrokes: TextView? = null
    private var rlPlusPutts: RelativeLayout? = null
    internal var clTrack: ConstraintLayout? = null
    private var rlMinusPutts: RelativeLayout? = null
    private var btnCalibrateYes: AppCompatButton? = null
    private var btnCalibrateNo: AppCompatButton? = null
    private var clCalibrate: ConstraintLayout? = null
    private var rlPlusScore: RelativeLayout? = null
    private var viewFrontCenterBack: View? = null
    internal var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    internal var imgArrow: ShapeableImageView? = null
    private var rlScoreMinus: RelativeLayout? = null
    private var rlScorePlus: RelativeLayout? = null
    internal var llDistances: LinearLayoutCompat? = null
    private var clScoreSection: ConstraintLayout? = null
    private var clScorecardSection: ConstraintLayout? = null
    internal var isScoreSectionOpened: Boolean = false
    private var end = 0
    private var start = 0
    private var rlEditWidgets: RelativeLayout? = null
    private var rlShortcutReconnectDevice: RelativeLayout? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null
    private var rlTrueDistanceCross: RelativeLayout? = null
    private var selectedClubIconDark: String? = null
    private var selectedClubIconLight: String? = null
    private var selectedShortTittle: String? = null
    private var selectedTittle: String? = null
    private var selectedClubID: String? = null
    private var rvMember2: RecyclerView? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var btnEditScore: AppCompatButton? = null
    private var rlMinusScore: RelativeLayout? = null
    private var btnSaveScore: AppCompatButton? = null
    private var golfClubModel: GolfClubModel? = null
    private var rlScore: RelativeLayout? = null
    private var rlScoreBack: RelativeLayout? = null
    private var rlDistancesBack: RelativeLayout? = null
    private var rlDistances: RelativeLayout? = null
    private var rlArrow: RelativeLayout? = null
    private var isCalibrate = false
    private var rlCrossScore: RelativeLayout? = null
    private var rlSummery: RelativeLayout? = null
    private var rlSummeryBack: RelativeLayout? = null
    private var isFromShortcut = false
    private var viewPager: ViewPager2? = null
    private var calibrateTapLocation: Location? = null
    private var selectMenuAdapter: MenuAdapter? = null
    private var rlMenuDistanceShortcut: RelativeLayout? = null
    private var rlMenuScoreShortcut: RelativeLayout? = null
    private var rlMenuSummeryShortcut: RelativeLayout? = null
    private var rlMenuScorecardShortcut: RelativeLayout? = null
    private var rlMenuDeviceShortcut: RelativeLayout? = null
    internal var btnShortcutTrack: AppCompatButton? = null
    internal var btnShortcutReconnect: AppCompatButton? = null
    private var btnCalibrate: AppCompatButton? = null
    internal var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var btnBatteryRestricted: AppCompatButton? = null
    private var realmRoundDataModel: RealmRoundDataModel? = null
    private var clLeaderBoardSection: ConstraintLayout? = null
    internal var course3DViewer: Course3DViewer? = null
    internal var parData: ArrayList<Int> = arrayListOf()
    /**
     * Strokes for the score shortcut panel. They are kept apart from widgetStrokes and
     * widgetPutts, which belong to the scorecard widget, so that the two editors never overwrite
     * each other.
     */
    private var strokes = 0
    internal var selectClubViewPager: ViewPager2? = null
    private var widgetPutts = 0
    private var widgetStrokes = 0
    private val menuItemList = arrayListOf<MenuDataModel>()
    private var rlMemberPrevious: RelativeLayout? = null
    private var rlMemberNext: RelativeLayout? = null
    /**
     * Order matters: index 0 is the shortcut menu, 1 distances, 2 score, 3 summary. The click
     * handlers below look panels up by these positions.
     */
    internal var listOfShortcuts: ArrayList<ConstraintLayout> = arrayListOf()
    internal var drawerItemList: ArrayList<EditWidgets> = arrayListOf()
    /**
     * Zero-based index into parData, teeBoxList, centralPathList and the tee box location list.
     * roundData is read at this index + 9, so hole 0 uses roundData[9].
     */
    internal var courseCurrentHoleIndex = 0

    private fun onClicks() {
        rlMemberNext?.setOnClickListener {
            // Jumps one item past the last visible member. The cast assumes the list was given a
            // LinearLayoutManager.
            val linearLayoutManager = rvMember2?.layoutManager as LinearLayoutManager
            rvMember2?.scrollToPosition(linearLayoutManager.findLastVisibleItemPosition() + 1)
        }
        rlMemberPrevious?.setOnClickListener {
            val linearLayoutManager = rvMember2?.layoutManager as LinearLayoutManager
            rvMember2?.scrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() - 1)
        }
        btnViewAllScorecard?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val fragment = ScorecardWidgetFragment(
                    { _ -> setUpScoreWidgetUI() },
                    rgScorecardHoleType?.checkedRadioButtonId ?: 0
                )
                fragment.setIsFromCombine()
                fragment.show(supportFragmentManager, "")
            }

        })
        rgScorecardHoleType?.setOnCheckedChangeListener { radioGroup, selectedId ->
            when (selectedId) {
                // Hole bounds are zero-based, and the back nine begins at 9, where the front nine
                // ends. These values must match how filterSummeryList reads start and end.
                R.id.rd_front9 -> {
                    start = 0
                    end = 9
                    filterSummeryList(start, end)
                }

                R.id.rd_back9 -> {
                    start = 9
                    end = 18
                    filterSummeryList(start, end)
                }

                R.id.rd_all_holes -> {
                    start = 0
                    end = 18
                    filterSummeryList(start, end)
                }
            }
        }
        rlCrossScorecard?.setOnClickListener {
            clScorecardSection?.visibility = View.GONE
            btnViewAllScorecard?.visibility = View.GONE
            rlCrossScorecard?.visibility = View.GONE
            rgScorecardHoleType?.visibility = View.GONE
        }
        btnViewAll?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val leaderBoardFragment =
                    LeaderBoardFragment(RealmAllRoundDataModel().apply {
                        roundList = RealmList()
                        roundList?.add(realmRoundDetailsModel)
                    }, {})
                leaderBoardFragment.show(supportFragmentManager, "")
            }
        })
        rlLeaderBoardCross?.setOnClickListener {
            clLeaderBoardSection?.visibility = View.GONE
            rlLeaderBoardCross?.visibility = View.GONE
        }
        rlScorecardPrevious?.setOnClickListener {
            // Previous wraps around: on the first hole (holeStart) it jumps to holeLast - 1. With
            // holeStart 0 and holeLast 18, index 0 goes to 17.
            if (scoreSaveHoleIndex?.plus(1)!! > (holeStart.plus(1))) {
                scoreSaveHoleIndex = scoreSaveHoleIndex?.minus(1)
            } else {
                if (scoreSaveHoleIndex?.plus(1) == holeStart.plus(1)) {
                    scoreSaveHoleIndex = holeLast.minus(1)
                }
            }
            setUpScoreWidgetUI()
        }
        rlScorecardNext?.setOnClickListener {
            // Next wraps around: on the last hole (holeLast - 1) it returns to holeStart. With
            // holeStart 0 and holeLast 18, index 17 goes to 0.
            if (scoreSaveHoleIndex?.plus(1)!! < holeLast) {
                scoreSaveHoleIndex = scoreSaveHoleIndex?.plus(1)
            } else {
                if ((scoreSaveHoleIndex?.plus(1)) == holeLast) {
                    scoreSaveHoleIndex = holeStart
                }
            }
            setUpScoreWidgetUI()
        }

        btnSaveScore?.setOnClickListener {
            // A hole with 0 strokes is never saved. The flag is set before updateScore so the save
            // can be traced to the widget rather than the shortcut.
            if (widgetStrokes > 0) {
                isScoreSaveFromWidget = true
                updateScore(widgetStrokes, widgetPutts, scoreSaveHoleIndex!!)
            }
        }
        btnEditScore?.setOnClickListener {
            // Edit mode swaps Edit for Save and makes the four steppers fully opaque and clickable
            // again.
            btnEditScore?.visibility = View.INVISIBLE
            btnSaveScore?.visibility = View.VISIBLE
            rlMinusScore?.alpha = 1.0f
            rlPlusScore?.alpha = 1.0f
            rlPlusPutts?.alpha = 1.0f
            rlMinusPutts?.alpha = 1.0f
            rlMinusScore?.isClickable = true
            rlPlusScore?.isClickable = true
            rlPlusPutts?.isClickable = true
            rlMinusPutts?.isClickable = true
        }


        rlMinusPutts?.setOnClickListener {
            val strokes = widgetStrokes
            // Putts stay between 0 and strokes - 1. With 4 strokes, minus works only while putts
            // are 1 to 3.
            if (widgetPutts in 1..strokes.minus(1)) {
                widgetPutts -= 1
                tvPutts?.text = widgetPutts.toString()
            }
        }
        rlPlusPutts?.setOnClickListener {
            // Plus is allowed only up to strokes - 2, so after the increment putts are at most
            // strokes - 1. With 4 strokes, putts stop at 3.
            if (widgetPutts in 0..widgetStrokes.minus(2)) {
                widgetPutts += 1
                tvPutts?.text = widgetPutts.toString()
            }
        }
        rlMinusScore?.setOnClickListener {
            // Strokes never drop below 1. Putts are pulled down to strokes - 1 when they would
            // equal or exceed strokes: 3 strokes with 2 putts becomes 2 strokes with 1 putt.
            if (widgetStrokes in 2..99) {
                widgetStrokes -= 1
                tvStrokes?.text = widgetStrokes.toString()
                if (widgetPutts >= widgetStrokes) {
                    widgetPutts = widgetStrokes - 1
                    tvPutts?.text = widgetPutts.toString()
                }
                setScoreSymbolToUI()
            }
        }
        rlPlusScore?.setOnClickListener {
            // Strokes are capped at 99. The same putts clamp runs afterwards, although raising
            // strokes alone can never push putts over the limit.
            if (widgetStrokes in 0..98) {
                widgetStrokes += 1
                tvStrokes?.text = widgetStrokes.toString()
                if (widgetPutts >= widgetStrokes) {
                    widgetPutts = widgetStrokes - 1
                    tvPutts?.text = widgetPutts.toString()
                }
                setScoreSymbolToUI()
            }
        }
        rlArrow?.setOnClickListener {
            // A rotation of 0 means the drawer is collapsed. Expanding shows every drawer item;
            // collapsing shows only the first 2.
            if (imgArrow?.rotation?.toInt() == 0) {
                booleanValues = true
                imgArrow?.rotation = 180f
                leftSideDrawer(drawerItemList.size)
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_10_with_outline)
            } else {
                booleanValues = false
                imgArrow?.rotation = 0f
                leftSideDrawer(2)
                rlEditWidgets?.setBackgroundResource(R.drawable.capsule_34_with_outline)
            }

        }

        rlCrossScore?.setOnClickListener {
            clScoreSection?.visibility = View.GONE
            rlCrossScore?.visibility = View.GONE
        }
        rlDistancesBack?.setOnClickListener {
            // Back buttons reuse the forward handler, which runs the reverse transition to the
            // menu. The click still passes through SingleClickListener.
            rlDistances?.performClick()
        }
        rlScoreBack?.setOnClickListener {
            rlScore?.performClick()
        }
        rlSummeryBack?.setOnClickListener {
            rlSummery?.performClick()
        }
        // Shortcut button tag 0 edits strokes, tag 1 edits putts
        rlScoreMinus?.setOnClickListener {
            if (btnScoreShortcut?.tag == 0) {
                if (strokes in 2..99) {
                    strokes -= 1
                    tvHoleStrokes?.text = strokes.toString()
                    // putts is the companion field shared with CombineScoreFragment, so this clamp
                    // also changes the value that fragment sees.
                    if (putts >= strokes) {
                        putts = strokes - 1
                    }
                }
            } else {
                // Shortcut putts follow the same bounds as the widget: 0 to strokes - 1.
                if (putts in 1..strokes.minus(1)) {
                    putts -= 1
                    tvHoleStrokes?.text = putts.toString()
                }
            }
        }
        rlScorePlus?.setOnClickListener {
            if (btnScoreShortcut?.tag == 0) {
                if (strokes in 0..98) {
                    strokes += 1
                    tvHoleStrokes?.text = strokes.toString()
                    if (putts >= strokes) {
                        putts = strokes - 1
                    }
                }
            } else {
                if (putts in 0..strokes.minus(2)) {
                    putts += 1
                    tvHoleStrokes?.text = putts.toString()
                }

            }
        }
        rlDistances?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[1]
                endToStartShortcutTransition(layoutTo, layoutFrom)
                val model = getGolfClubModel()
                if (model != null) {
                    addClubData(model)
                }
                btnShortcutTrack?.text = GlobalParams.languageModel?.track ?: "Track"
                selectClubViewPager?.visibility = View.GONE
                llDistances?.visibility = View.VISIBLE
                btnShortcutTrack?.tag = 0
            }
        })
        rlScore?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[2]
                endToStartShortcutTransition(layoutTo, layoutFrom)
                // Reset first so a previous hole's strokes never show when the round has no entry
                // for this hole.
                strokes = 0
                if (realmRoundDetailsModel != null && courseCurrentHoleIndex + 9 < realmRoundDetailsModel?.roundData?.size!!) {
                    realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                    strokes = realmRoundDataModel?.strokes ?: 0
                    putts = realmRoundDataModel?.putts ?: 0
                }
                // 0 strokes means nothing has been recorded yet. The panel then starts at par with
                // 2 putts, or 0 putts when par is 0.
                if (strokes == 0) {
                    strokes = parData[courseCurrentHoleIndex]
                    if (strokes > 0) {
                        putts = 2
                    } else {
                        putts = 0
                    }
                }
                btnScoreShortcut?.text = GlobalParams.languageModel?.score ?: "Score"
                btnScoreShortcut?.tag = 0
                // This label ignores the language model and uses a fixed word, unlike the button
                // text above it.
                tvScoreShortcutText?.text = "Score".uppercase()
                tvHoleStrokes?.text = strokes.toString()
            }
        })
        rlSummery?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[3]
                endToStartShortcutTransition(layoutTo, layoutFrom)
                tvhFairway?.visibility = View.VISIBLE
                tvhGreens?.visibility = View.VISIBLE
                tvCenterFairway?.visibility = View.VISIBLE
                tvCenterGreens?.visibility = View.VISIBLE
                btnSummeryShortcutNext?.tag = 0
                tvhStrokes?.visibility = View.GONE
                tvhPutts?.visibility = View.GONE
                tvTotalScore?.visibility = View.GONE
                tvTotalPutts?.visibility = View.GONE
            }
        })
        viewScoreShortcut?.setOnClickListener {
            // The sheet toggles only when no calibration prompt is showing, a subscription is
            // active and the shortcut motion has finished at its end state.
            if (clCalibrate != null && clCalibrate?.visibility != View.VISIBLE && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                if (motionScoreShortcut?.currentState == motionScoreShortcut?.endState) {
                    if (bottomSheetBehavior != null && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                        // Scrolling to the top before collapsing makes the next expansion start at
                        // the top of the sheet.
                        nsvBottomSheet?.scrollTo(0, 0)
                        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                    } else {
                        isFromShortcut = true
                        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                        selectMenu(1)
                    }
                }
            }
        }

        rlMenuDistanceShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[1]
                startToEndShortcutTransition(layoutFrom, layoutTo)
            }
        })

        rlMenuScoreShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[2]
                startToEndShortcutTransition(layoutFrom, layoutTo)
            }
        })
        rlMenuSummeryShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val layoutFrom = listOfShortcuts[0]
                val layoutTo = listOfShortcuts[3]
                startToEndShortcutTransition(layoutFrom, layoutTo)
            }
        })
        rlMenuScorecardShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                if (isHoleViewVisible) {
                    clHoleView?.visibility = View.GONE
                    clMenu?.visibility = View.VISIBLE
                    isHoleViewVisible = false
                }
                isFromShortcut = true
                if (bottomSheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
                selectMenu(3)
            }
        })
        rlMenuDeviceShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                if (isHoleViewVisible) {
                    clHoleView?.visibility = View.GONE
                    clMenu?.visibility = View.VISIBLE
                    isHoleViewVisible = false
                }
                isFromShortcut = true
                if (bottomSheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
                viewPager?.visibility = View.GONE
                deviceContainer?.visibility = View.VISIBLE
                isScoreSectionOpened = false
                // Index 4 is the device entry. Only that item is marked as selected, and the score
                // section flag is cleared because the device container replaces the pager.
                for (i in 0 until menuItemList.size) {
                    if (i == 4) {
                        menuItemList[i].clicked = true
                        continue
                    }
                    menuItemList[i].clicked = false
                }
                selectMenuAdapter?.notifyDataSetChanged()
            }
        })
        // Tag 0 shows the fairway and greens view, tag 1 shows the strokes and putts totals. Each
        // tap flips between them.
        btnSummeryShortcutNext?.setOnClickListener {
            if (btnSummeryShortcutNext?.tag == 0) {
                tvTotalScore?.visibility = View.VISIBLE
                tvTotalPutts?.visibility = View.VISIBLE
                tvhStrokes?.visibility = View.VISIBLE
                tvhPutts?.visibility = View.VISIBLE
                tvCenterFairway?.visibility = View.GONE
                tvCenterGreens?.visibility = View.GONE
                tvhFairway?.visibility = View.GONE
                tvhGreens?.visibility = View.GONE
                btnSummeryShortcutNext?.tag = 1
            } else {
                tvhFairway?.visibility = View.VISIBLE
                tvhGreens?.visibility = View.VISIBLE
                tvCenterFairway?.visibility = View.VISIBLE
                tvCenterGreens?.visibility = View.VISIBLE
                btnSummeryShortcutNext?.tag = 0
                tvhStrokes?.visibility = View.GONE
                tvhPutts?.visibility = View.GONE
                tvTotalScore?.visibility = View.GONE
                tvTotalPutts?.visibility = View.GONE
            }
        }
        btnScoreShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                // Every switch between strokes and putts saves both values for the current hole,
                // so nothing typed is lost when the mode changes.
                scoreSaveFromShortCut = true
                if (btnScoreShortcut?.tag == 0) {
                    btnScoreShortcut?.text = "Putts"
                    btnScoreShortcut?.tag = 1
                    tvScoreShortcutText?.text = "Putts".uppercase(Locale.ROOT)
                    tvHoleStrokes?.text = putts.toString()
                    updateScore(strokes, putts, courseCurrentHoleIndex)
                } else {
                    btnScoreShortcut?.text = GlobalParams.languageModel?.score ?: "Score"
                    btnScoreShortcut?.tag = 0
                    tvScoreShortcutText?.text = "Score".uppercase(Locale.ROOT)
                    tvHoleStrokes?.text = strokes.toString()
                    updateScore(strokes, putts, courseCurrentHoleIndex)
                }
            }

        })
        btnStartShot?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                btnStartShot?.visibility = View.GONE
                clTrack?.visibility = View.VISIBLE
                // Records the player's position as this hole's custom start point. Nothing happens
                // without both a location and a round.
                if (realmRoundDetailsModel != null && currentLocation != null) {
                    realmDataBaseProvider?.setCustomStartLocation(
                        currentLocation!!,
                        realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?._id!!
                    )
                }
            }

        })
        btnShortcutTrack?.setOnClickListener {
            // This button works in two steps. With tag 0 it opens the club picker; with tag 1 it
            // logs a shot at the current location.
            if (btnShortcutTrack?.tag == 0) {
                llDistances?.visibility = View.INVISIBLE
                selectClubViewPager?.visibility = View.VISIBLE
                btnShortcutTrack?.tag = 1
                btnShortcutTrack?.text = GlobalParams.languageModel?.log ?: "Log"
            } else {
                // A shot is logged only when a round exists, the location is inside the course and
                // tee box data is loaded. Otherwise the panel falls back to the distance view.
                currentLocation?.takeIf { realmRoundDetailsModel != null }?.let { it ->
                    if (this@CombineCourseMapActivity.isInTheCourse(
                            it.latitude,
                            it.longitude
                        ) && GlobalParams.courseDetailsModel.teeBoxList != null
                    ) {
                        if (selectedClubID != null) {
                            if (courseCurrentHoleIndex < GlobalParams.courseDetailsModel.teeBoxList?.size!!) {
                                // Each hole keeps at most 9 shots. Once the limit is reached, the
                                // club data is reloaded and a toast is shown instead.
                                if (realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?.allShots?.size!! < 9) {
                                    val scoreAllShortsDataModel = ScoreAllShortsDataModel()
                                    var distance = 0
                                    // Distance stays 0 when roundData has no entry for this hole,
                                    // and a shot with 0 distance is refused further down.
                                    if (courseCurrentHoleIndex + 9 < realmRoundDetailsModel?.roundData?.size!!) {
                                        val holeRoundData =
                                            realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)
                                        // Distance is measured from the previous shot, or from the
                                        // hole's start point for the first shot.
                                        if (holeRoundData?.allShots?.size!! > 0) {
                                            val allShotsData2 =
                                                holeRoundData.allShots?.last()
                                            distance = MyUtils().distanceBetween(
                                                true,
                                                allShotsData2?.lat?.toDouble()!!,
                                                allShotsData2?.lng?.toDouble()!!,
                                                currentLocation?.latitude!!,
                                                currentLocation?.longitude!!
                                            )
                                        } else {
                                            distance = MyUtils().distanceBetween(
                                                true,
                                                holeRoundData.startLat!!,
                                                holeRoundData.startLon!!,
                                                currentLocation?.latitude!!,
                                                currentLocation?.longitude!!
                                            )
                                        }
                                    }
                                    // Stored distance is capped at 999. A measured 1200 is saved
                                    // as 999.
                                    scoreAllShortsDataModel.distance = 999.coerceAtMost(distance)
                                    scoreAllShortsDataModel.clubId = selectedClubID
                                    scoreAllShortsDataModel.lat = currentLocation?.latitude.toString()
                                    scoreAllShortsDataModel.lng = currentLocation?.longitude.toString()
                                    scoreAllShortsDataModel.roundId = GlobalParams.courseDetailsModel.roundId
                                    scoreAllShortsDataModel.holeId = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex + 9)?._id
                                    scoreAllShortsDataModel._id =
                                        ObjectIdGenerator().generate().toString()
                                    scoreAllShortsDataModel.club_name = selectedTittle
                                    scoreAllShortsDataModel.short_title =selectedShortTittle
                                    scoreAllShortsDataModel.clubIcon = selectedClubIconLight
                                    scoreAllShortsDataModel.clubIconLight = selectedClubIconLight
                                    scoreAllShortsDataModel.clubIconDark = selectedClubIconDark
                                    // Side and center-line intersection are filled in only when a
                                    // central path exists for this hole, so these fields can stay
                                    // unset.
                                    if (courseCurrentHoleIndex < GlobalParams.centralPathList.size) {
                                        val result = Intersection().getIntersection(
                                            GlobalParams.centralPathList[courseCurrentHoleIndex],
                                            LatLng(
                                                currentLocation!!.latitude,
                                                currentLocation!!.longitude
                                            ),
                                            LatLng(
                                                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1!![courseCurrentHoleIndex].lat!!,
                                                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1!![courseCurrentHoleIndex].lng!!
                                            )
                                        )
                                        scoreAllShortsDataModel.side = result.side
                                        scoreAllShortsDataModel.centerIntersectDistance = result.distance
                                        scoreAllShortsDataModel.intersectionLat = result.intersectionLatLng.lat
                                        scoreAllShortsDataModel.intersectionLng = result.intersectionLatLng.lng
                                    }
                                    // 0 means the player has not moved since the last shot, or no
                                    // distance could be measured. Such a shot is rejected.
                                    if (distance > 0) {
                                        realmDataBaseProvider?.insertClub(scoreAllShortsDataModel)
                                    } else {
                                        showToast(
                                            GlobalParams.languageModel?.you_cant_log_0_track_distance
                                                ?: "You can't log 0 track distance"
                                        )
                                    }
                                } else {
                                    val model = golfClubModel
                                    if (model != null) {
                                        addClubData(model)
                                    }
                                    showToast(
                                        GlobalParams.languageModel?.you_have_reached_the_maximum_shot_limit
                                            ?: "You have reached the maximum shot limit"
                                    )
                                }
                            } else {
                                showToast(
                                    GlobalParams.languageModel?.please_select_a_club!!
                                )
                            }
                        } else {
                            showToast(
                                GlobalParams.languageModel?.please_select_a_club!!
                            )
                        }
                    } else {
                        showToast(
                            GlobalParams.languageModel?.your_location_is_outside_of_the_course!!
                        )
                        val model = golfClubModel
                        if (model != null) {
                            addClubData(model)
                        }
                        btnShortcutTrack?.text = GlobalParams.languageModel?.track ?: "Track"
                        selectClubViewPager?.visibility = View.GONE
                        llDistances?.visibility = View.VISIBLE
                        btnShortcutTrack?.tag = 0
                    }
                }
            }
        }
        btnShortcutReconnect?.setOnClickListener {
            // postValue lets the reconnect request be delivered through LiveData to its observer
            // on the main thread.
            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }
        rlShortcutReconnectDevice?.setOnClickListener {
            // Closing the reconnect panel restores the button to its clickable, enabled state and
            // its original label.
            if (clShortcutReconnect?.visibility == View.VISIBLE) {
                clShortcutReconnect?.visibility = View.GONE
                btnShortcutReconnect?.isClickable = true
                btnShortcutReconnect?.isEnabled = true
                btnShortcutReconnect?.text = getString(R.string.reconnect)
            }
        }
        btnBatteryRestricted?.setOnClickListener {
            setUpBatteryOptimizationDialog()
        }
        btnCalibrate?.setOnClickListener {
            // Removing the offset and reposting the last known fix redraws the map right away with
            // the uncorrected position.
            GlobalParams.offset = null
            if (LocationUpdateService.myLocation != null) {
                LocationUpdateService.liveData.postValue(LocationUpdateService.myLocation!!)
            }
            bottomSheetBehavior?.isSwipeEnabled(true)
            btnCalibrate?.visibility = View.GONE
            isCalibrate = false
            course3DViewer?.viewer?.setCalibrateToViewer(false)
        }
        btnCalibrateYes?.setOnClickListener {
            if (calibrateTapLocation != null) {
                // Both the player's position and the tapped point must lie inside the course
                // before an offset is stored.
                if (isInTheCourse(
                        currentLocation?.latitude,
                        currentLocation?.longitude
                    ) && isInTheCourse(
                        calibrateTapLocation?.latitude,
                        calibrateTapLocation?.longitude
                    )
                ) {
                    // The offset is computed between the current fix and the tapped point. It
                    // stays null when there is no current location.
                    GlobalParams.offset =
                        currentLocation?.let { it1 -> calculateOffset(it1, calibrateTapLocation!!) }
                    // Reposting the last fix applies the new offset at once instead of waiting for
                    // the next location update.
                    if (LocationUpdateService.myLocation != null) {
                        LocationUpdateService.liveData.postValue(LocationUpdateService.myLocation!!)
                    }
                    bottomSheetBehavior?.isSwipeEnabled(true)
                    btnCalibrate?.visibility = View.VISIBLE
                    clCalibrate?.visibility = View.GONE
                    course3DViewer?.viewer?.setCalibrateToViewer(false)
                    isCalibrate = false
                } else {
                    showToast(
                        GlobalParams.languageModel?.your_location_is_outside_of_the_course ?: "",
                        true
                    )
                }
            } else {
                showToast("Tap Location is Empty.")
            }
        }
        btnCalibrateNo?.setOnClickListener {
            // Declining leaves any existing offset in place and only ends calibration mode.
            clCalibrate?.visibility = View.GONE
            bottomSheetBehavior?.isSwipeEnabled(true)
            course3DViewer?.viewer?.setCalibrateToViewer(false)
            isCalibrate = false
        }
        rlTrueDistanceCross?.setOnClickListener {
            clTrueDistanceText?.gone()
        }
        rlCrossTrueDistanceWidget?.setOnClickListener {
            selectWidget(WidgetEnum.reset)
        }
        viewFrontCenterBack?.setOnClickListener {
            // Menu index 0 opens only with an active subscription.
            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                selectMenu(0)
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

}
