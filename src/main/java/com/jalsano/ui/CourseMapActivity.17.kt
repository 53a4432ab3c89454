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
import com.jalsano.ui.fragments.main.ScoreFragment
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
import org.bson.codecs.ObjectIdGenerator

class CourseMapActivity : ReactActivity() {
    var viewerViewModel: ViewerViewModel? = null
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var viewPager: ViewPager2? = null
    private var parData = ArrayList<Int>()
    private val menuItemList = ArrayList<MenuDataModel>()
    private var selectMenuAdapter: MenuAdapter? = null
    private var isFromShortcut: Boolean = false
    private var motionScoreShortcut: MotionLayout? = null
    private var tvPutts: TextView? = null
    private var tvStrokes: TextView? = null
    private var btnEditScore: AppCompatButton? = null
    private var btnSaveScore: AppCompatButton? = null
    private var rlMinusPutts: RelativeLayout? = null
    private var rlPlusPutts: RelativeLayout? = null
    private var rlMinusScore: RelativeLayout? = null
    private var rlPlusScore: RelativeLayout? = null
    private var widgetStrokes: Int = 0
    private var widgetPutts: Int = 0
    private var isScoreSaveFromWidget: Boolean = false
    private var scoreSaveHoleIndex: Int?= null
    var btnShortcutReconnect: AppCompatButton? = null
    private var clShortcutReconnect: ConstraintLayout? = null
    private var rlShortcutReconnectDevice: RelativeLayout? = null
    private var btnViewAllScorecard: AppCompatButton? = null
    private var clScorecardSection: ConstraintLayout?=null
    var rgScorecardHoleType: RadioGroup?=null
    private var btnViewAll: AppCompatButton? = null
    private var rvMember2: RecyclerView? = null
    private var rlEditWidgets: RelativeLayout?=null
    private var drawerItemList = arrayListOf<EditWidgets>()
    private var rlLeaderBoardCross: RelativeLayout?=null
    var btnStartShot: AppCompatButton? = null
    var clTrack: ConstraintLayout? = null
    var listOfShortcuts = arrayListOf<ConstraintLayout>()
    var llDistances: LinearLayoutCompat? = null
    var selectClubViewPager: ViewPager2? = null
    var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var courseCurrentHoleIndex: Int = 0
    var holeStart: Int = 0
    var holeLast: Int = 0
    var currentLocation: Location? = null
    private var calibrateTapLocation: Location? = null
    var course3DViewer: Course3DViewer? = null
    var golfClubModel: GolfClubModel? = null
    private var selectedClubIconDark: String? = null
    private var selectedClubIconLight: String? = null
    private var strokes = 0
    private var realmRoundDataModel: RealmRoundDataModel? = null
    private var deviceContainer: FragmentContainerView? = null
    private var clMenu: ConstraintLayout? = null
    var isScoreSectionOpened: Boolean = false
    private var imgArrow: ShapeableImageView? = null
    private var rlArrow: RelativeLayout? = null
    private var booleanValues: Boolean = false
    private var selectedClubID: String? = null
    private var selectedTittle: String? = null
    private var selectedShortTittle: String? = null
    private var viewRootsTrueDistance: View? = null
    private var clScoreSection: ConstraintLayout? = null
    private var rlCrossScore: RelativeLayout?=null
    private var rlCrossTrueDistanceWidget: RelativeLayout?=null
    private var rlCrossScorecard: RelativeLayout?=null
    private var tvTotalScore: TextView?=null
    private var tvTotalPutts: TextView?=null
    private var tvhStrokes: TextView?=null
    private var tvhPutts: TextView?=null
    private var tvhFairway: TextView?=null
    private var tvhGreens: TextView?=null
    private var tvCenterFairway: TextView?=null
    private var tvCenterGreens: TextView?=null
    private var nsvBottomSheet: LinearLayout?=null
    private var btnSummeryShortcutNext: AppCompatButton?=null
    private var clHoleView: ConstraintLayout? = null
    private var isHoleViewVisible = false
    private var i1 = 0
    private var scoreSaveFromShortCut = false
    private var rlSummeryBack: RelativeLayout?=null
    private var rlDistancesBack: RelativeLayout?=null
    private var rlScoreBack: RelativeLayout?=null
    private var viewScoreShortcut: View?=null
    private var rlScoreMinus: RelativeLayout?=null
    private var rlScorePlus: RelativeLayout?=null
    private var btnScoreShortcut: AppCompatButton?=null
    private var tvHoleStrokes: TextView?=null
    private var tvScoreShortcutText: TextView?=null
    var btnShortcutTrack: AppCompatButton?= null
    private var rlDistances: RelativeLayout?= null
    private var rlScore: RelativeLayout?= null
    private var rlSummery: RelativeLayout?= null
    private var btnCalibrate: AppCompatButton?=null
    private var btnCalibrateYes: AppCompatButton?=null
    private var clCalibrate: ConstraintLayout? = null
    private var clTrueDistanceText: ConstraintLayout? = null
    private var rlTrueDistanceCross: RelativeLayout?=null
    private var btnCalibrateNo: AppCompatButton?=null
    private var viewFrontCenterBack: View?=null
    private var rlMenuScoreShortcut: RelativeLayout?=null
    private var rlMenuDistanceShortcut: RelativeLayout?=null
    private var rlMenuSummeryShortcut: RelativeLayout?=null
    private var rlMenuDeviceShortcut: RelativeLayout?=null
    private var rlMenuScorecardShortcut: RelativeLayout?=null
    private var isCalibrate: Boolean = false
    private var rlScorecardPrevious: RelativeLayout?=null
    private var rlScorecardNext: RelativeLayout?=null
    private var rlMemberPrevious: RelativeLayout?=null
    private var rlMemberNext: RelativeLayout?=null
    private var btnBatteryRestricted: AppCompatButton? = null


    // Wires the listeners of the map screen's buttons, shortcuts and widgets.
    private fun onClicks() {
        viewRootsTrueDistance?.setOnClickListener {
            observeTrueDistanceButtonClick()
        }

        // Scrolling to one past the last visible position brings the next member into view.
        rlMemberNext?.setOnClickListener {
            // Jump one position past the last visible member
            val lastVisiblePosition =
                (rvMember2?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            rvMember2?.scrollToPosition(lastVisiblePosition + 1)

        }
        // Scrolling to one before the first visible position brings the previous member into view.
        rlMemberPrevious?.setOnClickListener {
            // Jump one position before the first visible member
            val firstVisiblePosition =
                (rvMember2?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            rvMember2?.scrollToPosition(firstVisiblePosition - 1)

        }
        // The dialog gets a callback that checks a radio button here, plus the currently checked
        // id. It receives 0 when the group is missing.
        btnViewAllScorecard?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                ScorecardWidgetFragment(
                    { checkedId: Int -> rgScorecardHoleType?.check(checkedId) },
                    rgScorecardHoleType?.checkedRadioButtonId ?: 0
                ).show(supportFragmentManager, "")
            }
        })
        rgScorecardHoleType?.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd_front9) {
                // On a nine-hole round of a course with more than 9 holes, Front 9 cannot show the
                // front half when the round played the back. The selection is bounced to Back 9
                // and the listener runs again for that choice.
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9) {
                    if (GlobalParams.courseDetailsModel.roundType?.equals("BACK 9") == true) {
                        rgScorecardHoleType?.check(R.id.rd_back9)
                    }
                } else {
                    // filterSummeryList takes a start index and an exclusive end, e.g. (0, 9)
                    // covers holes 1 to 9. A course with 9 or fewer holes shows all of them.
                    if (GlobalParams.courseDetailsModel.totalHole > 9) {
                        filterSummeryList(0, 9)
                    } else {
                        filterSummeryList(0, GlobalParams.courseDetailsModel.totalHole)
                    }
                }
            } else if (checkedId == R.id.rd_back9) {
                if (GlobalParams.courseDetailsModel.isNineHole == true && GlobalParams.courseDetailsModel.totalHole > 9) {
                    if (GlobalParams.courseDetailsModel.roundType?.equals("FRONT 9") == true) {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    }
                } else {
                    // A course with fewer than 10 holes has no back nine, so the choice falls back
                    // to Front 9.
                    if (GlobalParams.courseDetailsModel.totalHole < 10) {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    } else {
                        filterSummeryList(9, GlobalParams.courseDetailsModel.totalHole)
                    }
                }
            } else if (checkedId == R.id.rd_all_holes) {
                // A nine-hole round has no all-holes view, so the selection is redirected to the
                // half that was played. If roundType is neither label, the radio stays checked and
                // no filter runs.
                if (GlobalParams.courseDetailsModel.isNineHole == true) {
                    if (GlobalParams.courseDetailsModel.roundType?.equals("BACK 9") == true) {
                        rgScorecardHoleType?.check(R.id.rd_back9)
                    } else if (GlobalParams.courseDetailsModel.roundType?.equals("FRONT 9") == true) {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    }
                } else {
                    if (GlobalParams.courseDetailsModel.totalHole < 10) {
                        rgScorecardHoleType?.check(R.id.rd_front9)
                    } else {
                        filterSummeryList(0, GlobalParams.courseDetailsModel.totalHole)
                    }
                }
            }
        }
        rlCrossScorecard?.setOnClickListener {
            clScorecardSection?.visibility = View.GONE
            btnViewAllScorecard?.visibility = View.GONE
            rlCrossScorecard?.visibility = View.GONE
            rgScorecardHoleType?.visibility = View.GONE
        }
        btnViewAll?.setOnClickListener( object : SingleClickListener(){
            override fun onSingleClick(v: View) {
                var leaderBoardRealmData: RealmAllRoundDataModel? = null
                // A group round loads the team's rounds by teamId, with an empty id when it is
                // null. A solo round wraps the current round details into a one-item list, so the
                // leaderboard receives the same shape either way.
                if (GlobalParams.courseDetailsModel.is_group) {
                    leaderBoardRealmData =
                        realmDataBaseProvider?.getCurrentTeamDetails(GlobalParams.courseDetailsModel.teamId ?: "")
                }else{
                    leaderBoardRealmData = RealmAllRoundDataModel().apply {
                        this.roundList = RealmList()
                        this.roundList?.add(realmRoundDetailsModel)
                    }
                }
                LeaderBoardFragment(
                    leaderBoardRealmData, { selectWidget(WidgetEnum.reset) }
                ).show(supportFragmentManager, "")
            }
        })
        rlLeaderBoardCross?.setOnClickListener {
            selectWidget(WidgetEnum.reset)
        }
        rlScorecardPrevious?.setOnClickListener {
            // Comparing index + 1 with holeStart + 1 is the same as index > holeStart, so this
            // steps back one hole. From the first hole it wraps to holeLast - 1, e.g. holeStart 9
            // and holeLast 18 turns index 9 into 17. scoreSaveHoleIndex must already be set.
            if (scoreSaveHoleIndex?.plus(1)!! > holeStart + 1){
                scoreSaveHoleIndex = scoreSaveHoleIndex?.minus(1)
            } else if (scoreSaveHoleIndex?.plus(1) == holeStart+1){
                scoreSaveHoleIndex = holeLast - 1
            }
            setUpScoreWidgetUI()
        }
        rlScorecardNext?.setOnClickListener {
            // holeLast is exclusive. This steps forward one hole and wraps from holeLast - 1 back
            // to holeStart, e.g. with range 0..<9, index 8 goes to 0.
            if (scoreSaveHoleIndex!! + 1 < holeLast) {
                scoreSaveHoleIndex = scoreSaveHoleIndex?.plus(1)
            } else if (scoreSaveHoleIndex?.plus(1) == holeLast) {
                scoreSaveHoleIndex = holeStart
            }
            setUpScoreWidgetUI()
        }
        btnSaveScore?.setOnClickListener {
            // Nothing is saved until at least one stroke is entered. scoreSaveHoleIndex must be
            // set by then.
            if (widgetStrokes > 0) {
                isScoreSaveFromWidget = true
                updateScore(
                    widgetStrokes,
                    widgetPutts,
                    scoreSaveHoleIndex!!,
                    realmRoundDetailsModel
                )
            }
        }
        // Edit mode unlocks the four +/- controls by restoring full opacity and making them
        // clickable.
        btnEditScore?.setOnClickListener {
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
            val putts = widgetPutts
            // Putts stay between 0 and strokes - 1, so a hole always has at least one non-putt
            // stroke. With 4 strokes, putts can go down only while they are 1 to 3.
            if (putts in 1..<widgetStrokes) {
                widgetPutts--
                tvPutts?.text = "$widgetPutts"
            }
        }
        rlPlusPutts?.setOnClickListener {
            val putts = widgetPutts
            // Putts can rise only while they are below strokes - 1. With 4 strokes the maximum is
            // 3.
            if (putts in 0..<widgetStrokes - 1) {
                widgetPutts++
                tvPutts?.text = "$widgetPutts"
            }
        }
        rlMinusScore?.setOnClickListener {
            val strokes = widgetStrokes
            // Strokes stay in 1..99: decrement only from 2 and up, increment only below 99. After
            // each change putts are clamped to strokes - 1, e.g. lowering 3 strokes with 2 putts
            // gives 2 strokes and 1 putt.
            if (strokes in 2..<100) {
                widgetStrokes--
                tvStrokes?.text = "$widgetStrokes"
                if (widgetPutts >= widgetStrokes) {
                    widgetPutts = widgetStrokes - 1
                    tvPutts?.text = "$widgetPutts"
                }
                setScoreSymbolToUI()
            }
        }
        rlPlusScore?.setOnClickListener {
            val strokes = widgetStrokes
            if (strokes in 0..<99) {
                widgetStrokes++
                tvStrokes?.text = "$widgetStrokes"
                if (widgetPutts >= widgetStrokes) {
                    widgetPutts = widgetStrokes - 1
                    tvPutts?.text = "$widgetPutts"
                }
                setScoreSymbolToUI()
            }
        }
        // Arrow rotation 0 means the drawer is collapsed. Expanding shows every drawer item, and
        // collapsing shows only 2.
        rlArrow?.setOnClickListener {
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
        // Each back button reuses the matching shortcut's click handler so both paths restore the
        // same state.
        rlDistancesBack?.setOnClickListener {
            rlDistances?.performClick()
        }
        rlScoreBack?.setOnClickListener {
            rlScore?.performClick()
        }
        rlSummeryBack?.setOnClickListener {
            rlSummery?.performClick()
        }
        rlScoreMinus?.setOnClickListener {
            // Tag 0 means the shortcut is editing strokes and tag 1 means it is editing putts. The
            // same 1..99 and 0..strokes-1 ranges apply, but putts live in the shared
            // ScoreFragment.putts.
            if (btnScoreShortcut?.tag == 0) {
                if (strokes in 2..<100) {
                    strokes -= 1
                    tvHoleStrokes?.text = "$strokes"
                    if (ScoreFragment.putts >= strokes) {
                        ScoreFragment.putts = strokes - 1
                    }
                }
            } else {
                if (ScoreFragment.putts in 1..<strokes) {
                    ScoreFragment.putts -= 1
                    tvHoleStrokes?.text = "${ScoreFragment.putts}"
                }
            }
        }
        rlScorePlus?.setOnClickListener {
            if (btnScoreShortcut?.tag == 0) {
                if (strokes in 0..<99) {
                    strokes += 1
                    tvHoleStrokes?.text = "$strokes"
                    if (ScoreFragment.putts >= strokes) {
                        ScoreFragment.putts = strokes - 1
                    }
                }

            } else {
                if (ScoreFragment.putts in 0..<strokes - 1) {
                    ScoreFragment.putts += 1
                    tvHoleStrokes?.text = "${ScoreFragment.putts}"
                }
            }
        }
        rlDistances?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                    // listOfShortcuts holds the menu at 0, distances at 1, score at 2 and summary
                    // at 3. These back handlers animate from the end shortcut to the menu.
                    val currentShortcut = listOfShortcuts[0]
                    val  endShortcut = listOfShortcuts[1]
                    endToStartShortcutTransition(endShortcut, currentShortcut)
                    golfClubModel?.let { addClubData(it) }
                    // Leaving distances resets the track button to tag 0 and swaps the club picker
                    // back for the distance readout.
                    btnShortcutTrack?.text = GlobalParams.languageModel?.track
                    selectClubViewPager?.visibility = View.GONE
                    llDistances?.visibility = View.VISIBLE
                    btnShortcutTrack?.tag = 0
            }
        })

        rlScore?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                    val currentShortcut = listOfShortcuts[0]
                    val  endShortcut = listOfShortcuts[2]
                    endToStartShortcutTransition(endShortcut, currentShortcut)
                    // Resetting strokes here stops a value from a previously opened hole from
                    // carrying over when this hole has no saved data.
                    strokes = 0
                    // The current hole's saved strokes and putts are loaded when roundData reaches
                    // this index. Otherwise strokes stays at the 0 set just above.
                    if (realmRoundDetailsModel != null && courseCurrentHoleIndex < realmRoundDetailsModel?.roundData?.size!!) {
                        realmRoundDataModel = realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)
                        strokes = realmRoundDataModel?.strokes ?: 0
                        ScoreFragment.putts = realmRoundDataModel?.putts ?: 0
                    }
                    // An unscored hole starts at par with 2 putts. If the par is 0, putts start at
                    // 0 so they never reach strokes. parData must have an entry for
                    // courseCurrentHoleIndex.
                    if (strokes == 0) {
                        strokes = parData[courseCurrentHoleIndex]
                        if (strokes > 0) {
                            ScoreFragment.putts = 2
                        } else {
                            ScoreFragment.putts = 0
                        }
                    }
                    val toUpperCase = (GlobalParams.languageModel?.score ?: "Score").uppercase()
                    btnScoreShortcut?.text = toUpperCase
                    btnScoreShortcut?.tag = 0
                    tvScoreShortcutText?.text = toUpperCase
                    tvHoleStrokes?.text = "$strokes"
            }
        })
        rlSummery?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val currentShortcut = listOfShortcuts[0]
                val  endShortcut = listOfShortcuts[3]
                endToStartShortcutTransition(endShortcut, currentShortcut)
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
                // The score shortcut toggles the bottom sheet only when the calibration panel
                // exists and is hidden, the subscription is available, and the shortcut's motion
                // has reached its end state.
                if (clCalibrate != null && clCalibrate?.visibility != View.VISIBLE &&
                    GlobalParams.courseDetailsModel.isSubscriptionAvailable
                ) {
                    if (motionScoreShortcut?.currentState == motionScoreShortcut?.endState) {
                        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                            // Scrolling to the top before collapsing means the sheet opens at its
                            // top the next time it expands.
                            nsvBottomSheet?.scrollTo(0,0)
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
                val currentShortcut = listOfShortcuts[0]
                val  endShortcut = listOfShortcuts[1]
                startToEndShortcutTransition(currentShortcut, endShortcut)
            }
        })
        rlMenuScoreShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val currentShortcut = listOfShortcuts[0]
                val  endShortcut = listOfShortcuts[2]
                startToEndShortcutTransition(currentShortcut, endShortcut)
            }
        })
        rlMenuSummeryShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                val currentShortcut = listOfShortcuts[0]
                val  endShortcut = listOfShortcuts[3]
                startToEndShortcutTransition(currentShortcut, endShortcut)
            }
        })
        rlMenuScorecardShortcut?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                // The hole view is hidden and the menu restored before the sheet expands, so the
                // sheet opens on the menu.
                if (isHoleViewVisible){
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
                if (isHoleViewVisible){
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
                // Marks menu item 4 alone as clicked so the menu highlight matches the container
                // being shown.
                for (i in 0 until menuItemList.size) {
                    menuItemList[i].clicked = i == 4
                }
                selectMenuAdapter?.notifyDataSetChanged()

            }
        })
        // Tag 0 shows the fairway and greens page. Each press swaps to the other summary page and
        // flips the tag.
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
                    scoreSaveFromShortCut = true
                    // Each press switches between stroke and putt entry and saves both values, so
                    // whatever was just edited is stored on the switch.
                    if (btnScoreShortcut?.tag == 0) {
                        val puttsString = (GlobalParams.languageModel?.putts ?: "Putts").uppercase()
                        btnScoreShortcut?.text = puttsString
                        btnScoreShortcut?.tag = 1
                        tvScoreShortcutText?.text = puttsString
                        tvHoleStrokes?.text = "${ScoreFragment.putts}"
                        updateScore(strokes, ScoreFragment.putts,courseCurrentHoleIndex, realmRoundDetailsModel)
                    } else {
                        val scoreString = (GlobalParams.languageModel?.score ?: "Score").uppercase()
                        btnScoreShortcut?.text = scoreString
                        btnScoreShortcut?.tag = 0
                        tvScoreShortcutText?.text = scoreString
                        tvHoleStrokes?.text = "$strokes"
                        updateScore(strokes, ScoreFragment.putts,courseCurrentHoleIndex, realmRoundDetailsModel)
                    }
            }
        })
        btnStartShot?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                    btnStartShot?.visibility = View.GONE
                    clTrack?.visibility = View.VISIBLE
                    // The custom start is recorded only when both the round and a location fix
                    // exist. The current hole must already have an _id.
                    if (realmRoundDetailsModel != null && currentLocation != null) {
                        realmDataBaseProvider?.setCustomStartLocation(
                            currentLocation!!,
                            realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?._id!!
                        )
                    }
            }
        })
        btnShortcutTrack?.setOnClickListener {
                // Tracking takes two taps. Tag 0 reveals the club picker and relabels the button
                // to log, and tag 1 records the shot at the current location.
                if (btnShortcutTrack?.tag == 0) {
                    llDistances?.visibility = View.INVISIBLE
                    selectClubViewPager?.visibility = View.VISIBLE
                    btnShortcutTrack?.tag = 1
                    btnShortcutTrack?.text = GlobalParams.languageModel?.log
                } else {
                    if (currentLocation != null && realmRoundDetailsModel != null) {
                        val latitude = currentLocation?.latitude
                        val longitude = currentLocation?.longitude

                        if (isInTheCourse(
                                latitude,
                                longitude
                            ) && GlobalParams.courseDetailsModel.teeBoxList != null
                        ) {
                            if (selectedClubID != null && courseCurrentHoleIndex < (GlobalParams.courseDetailsModel.teeBoxList?.size
                                    ?: 0)
                            ) {
                                // A hole holds at most 9 shots. At the limit, the club selection
                                // is reset through addClubData and the shot is refused.
                                if (realmRoundDetailsModel?.roundData?.get(
                                        courseCurrentHoleIndex
                                    )?.allShots?.size!! < 9
                                ) {
                                    var myAllShot = ScoreAllShortsDataModel()
                                    // The distance is measured from the hole's last logged shot.
                                    // With no shots yet, it is measured from the hole's stored
                                    // start position. It is 0 when the hole index is past the end
                                    // of roundData.
                                    val distanceBetween =
                                        if (courseCurrentHoleIndex < (realmRoundDetailsModel?.roundData?.size
                                                ?: 0)
                                        ) if ((realmRoundDetailsModel?.roundData?.get(
                                                courseCurrentHoleIndex
                                            )?.allShots?.size ?: 0) > 0
                                        ) {
                                            MyUtils().distanceBetween(
                                                true,
                                                realmRoundDetailsModel?.roundData?.get(
                                                    courseCurrentHoleIndex
                                                )?.allShots?.last()?.lat?.toDouble()!!,
                                                realmRoundDetailsModel?.roundData?.get(
                                                    courseCurrentHoleIndex
                                                )?.allShots?.last()?.lng?.toDouble()!!,
                                                currentLocation!!.latitude,
                                                currentLocation!!.longitude
                                            )
                                        } else {
                                            MyUtils().distanceBetween(
                                                true,
                                                realmRoundDetailsModel?.roundData?.get(
                                                    courseCurrentHoleIndex
                                                )?.startLat!!,
                                                realmRoundDetailsModel?.roundData?.get(
                                                    courseCurrentHoleIndex
                                                )?.startLon!!,
                                                currentLocation!!.latitude,
                                                currentLocation!!.longitude
                                            )
                                        } else 0
                                    // Distances are capped at 999, so a bad fix far from the last
                                    // shot is stored as 999.
                                    myAllShot.distance = minOf(999, distanceBetween)
                                    myAllShot.clubId = selectedClubID
                                    myAllShot.lat = currentLocation?.latitude.toString()
                                    myAllShot.lng = currentLocation?.longitude.toString()
                                    myAllShot.roundId = GlobalParams.courseDetailsModel.roundId
                                    myAllShot.holeId =
                                        realmRoundDetailsModel?.roundData?.get(courseCurrentHoleIndex)?._id
                                    // Each shot gets a fresh ObjectId hex string as its key.
                                    myAllShot._id = ObjectIdGenerator().generate().toString()
                                    myAllShot.club_name = selectedTittle
                                    myAllShot.short_title = selectedShortTittle
                                    myAllShot.clubIcon = selectedClubIconLight
                                    myAllShot.clubIconLight = selectedClubIconLight
                                    myAllShot.clubIconDark = selectedClubIconDark

                                    //Intersection code
                                    if (courseCurrentHoleIndex < GlobalParams.centralPathList.size) {
                                        val intersectResult = Intersection().getIntersection(
                                            GlobalParams.centralPathList[courseCurrentHoleIndex] as String,
                                            LatLng(
                                                currentLocation!!.latitude,
                                                currentLocation!!.longitude
                                            ),
                                            LatLng(
                                                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(courseCurrentHoleIndex)?.lat!!,
                                                GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(courseCurrentHoleIndex)?.lng!!
                                            )
                                        )
                                        myAllShot.side = intersectResult.side

                                        myAllShot.centerIntersectDistance = intersectResult.distance

                                        myAllShot.intersectionLat = intersectResult.intersectionLatLng.lat
                                        myAllShot.intersectionLng = intersectResult.intersectionLatLng.lng
                                    }
                                    //Intersection ends
                                    if (distanceBetween > 0) {
                                        realmDataBaseProvider?.insertClub(myAllShot)
                                    } else {
                                        showToast(
                                            GlobalParams.languageModel?.you_cant_log_0_track_distance
                                            ?: "You can't log 0 track distance"
                                        )
                                    }
                                } else {
                                    golfClubModel?.let { addClubData(it) }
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
                            // Outside the course the shot is not logged. The shortcut returns to
                            // the distances view in tag 0, the same state rlDistances sets up.
                            showToast(
                                GlobalParams.languageModel?.your_location_is_outside_of_the_course!!
                            )
                            golfClubModel?.let { addClubData(it) }
                            btnShortcutTrack?.text = GlobalParams.languageModel?.track
                            selectClubViewPager?.visibility = View.GONE
                            llDistances?.visibility = View.VISIBLE
                            btnShortcutTrack?.tag = 0
                        }
                    }
                }
        }
        btnShortcutReconnect?.setOnClickListener {
            // The reconnect request goes through LiveData, so observers act on it. postValue also
            // allows posting from off the main thread.
            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)

        }
        // Closing the reconnect panel re-enables the reconnect button and restores its label for
        // the next attempt.
        rlShortcutReconnectDevice?.setOnClickListener {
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
        // Clears any calibration offset and re-posts the last fix, so observers show the
        // uncorrected position at once. Calibration mode ends and sheet swiping is allowed again.
        btnCalibrate?.setOnClickListener {
            GlobalParams.offset = null
            LocationUpdateService.myLocation?.let {
                LocationUpdateService.liveData.postValue(it)
            }
            course3DViewer?.viewer?.setCalibrateToViewer(false)
            bottomSheetBehavior?.isSwipeEnabled(true)
            btnCalibrate?.visibility = View.GONE
            isCalibrate = false
        }
        btnCalibrateYes?.setOnClickListener {
            // Calibration needs a tapped point, and both the device location and the tap must lie
            // inside the course. The stored offset is then computed from the current location to
            // the tapped one.
            if (calibrateTapLocation != null &&
                isInTheCourse(
                    currentLocation?.latitude,
                    currentLocation?.longitude
                ) &&
                isInTheCourse(
                    calibrateTapLocation?.latitude,
                    calibrateTapLocation?.longitude
                )
            ) {
                GlobalParams.offset =
                    currentLocation?.let { calibrateTapLocation?.let { it1 ->
                        it.calculateOffset(
                            it1
                        )
                    } }
                // Re-posting the last known location lets observers apply the new offset straight
                // away rather than waiting for the next fix.
                LocationUpdateService.myLocation?.let {
                    LocationUpdateService.liveData.postValue(it)
                }
                bottomSheetBehavior?.isSwipeEnabled(true)
                btnCalibrate?.visibility = View.VISIBLE
                clCalibrate?.visibility = View.GONE
                course3DViewer?.viewer?.setCalibrateToViewer(false)
                isCalibrate = false
            } else {
                // The toast tells the two failures apart: a missing tap versus a point outside the
                // course.
                if (calibrateTapLocation != null)
                    showToast(
                        GlobalParams.languageModel?.your_location_is_outside_of_the_course ?: "",
                        true
                    )
                else
                    showToast("Tap Location is Empty.")
            }
        }
        // Declining leaves GlobalParams.offset untouched and only leaves calibration mode.
        btnCalibrateNo?.setOnClickListener {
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
        // Tapping the front/centre/back distances opens menu 0 in the expanded sheet, but only
        // with an active subscription.
        viewFrontCenterBack?.setOnClickListener {
            if (GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
                selectMenu(0)
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    }
}
