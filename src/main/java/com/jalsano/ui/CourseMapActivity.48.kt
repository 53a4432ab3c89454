package com.jalsano.ui

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.data.GlobalParams
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.ScorecardDetailsResponseModel
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.ScoreMemberAdapter
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.fragments.main.ScoreFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

class CourseMapActivity : ReactActivity() {

    internal var viewerViewModel: ViewerViewModel? = null

    private var scoreMemberAdapter: ScoreMemberAdapter? = null
    private var isPreviousHole = false

    internal lateinit var viewBlank: View
    internal var oneTimeDynamicShortcutAnimation = true

    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    internal var isScoreSectionOpened: Boolean = false
    private var strokes = 0
    internal var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    private var parData: ArrayList<Int> = ArrayList()
    private var rlDistances: RelativeLayout? = null
    private var rlScore: RelativeLayout? = null
    private var rlSummery: RelativeLayout? = null
    internal var listOfShortcuts: ArrayList<ConstraintLayout> = ArrayList()
    internal var courseCurrentHoleIndex = 0
    private var btnEditScore: AppCompatButton? = null
    private var btnSaveScore: AppCompatButton? = null
    private var tvHoleStrokes: TextView? = null

    internal var selectedShortCutCl: ConstraintLayout? = null

    internal var scorecardDetailsResponseModel: ScorecardDetailsResponseModel? = null
    private lateinit var btnEndRound: AppCompatButton

    private var viewPager: androidx.viewpager2.widget.ViewPager2? = null


    /**
     * Reapplies the score controls and the current hole's strokes whenever the observed user's
     * round changes. This only applies to group rounds.
     */
    private fun onUserChangeListener() {
        viewerViewModel?.onUserChangeLiveData?.observe(this) { roundDetailsModel ->
            if (GlobalParams.courseDetailsModel.is_group) {
                // The member list is refreshed before any per-hole values are read.
                scoreMemberAdapter?.notifyDataSetChanged()
                var realmRoundDataModel: RealmRoundDataModel? = null
                if (roundDetailsModel != null) {
                    // roundData is indexed by the current hole, so it must hold at least
                    // courseCurrentHoleIndex + 1 entries. With no round details the model stays
                    // null, and strokes and putts fall back to 0 and then to par.
                    realmRoundDataModel = roundDetailsModel.roundData?.get(courseCurrentHoleIndex)
                }
                if (!GlobalParams.courseDetailsModel.is_creator) {
                    if (realmRoundDetailsModel?.userId == GlobalParams.courseDetailsModel.userId) {
                        if (GlobalParams.courseDetailsModel.isViewer) {
                            // The overlay and the replayed click are skipped while
                            // oneTimeDynamicShortcutAnimation is still true.
                            if (!oneTimeDynamicShortcutAnimation) {
                                viewBlank.visibility = View.VISIBLE

                                // Clicking the selected shortcut's panel again makes it redraw
                                // with the new data. Shortcut 0 has no action here. A match reads
                                // listOfShortcuts at index 1 to 3 in order.
                                selectedShortCutCl?.let {
                                    when {
                                        it == listOfShortcuts[1] -> {
                                            rlDistances?.performClick()
                                        }
                                        it == listOfShortcuts[2] -> {
                                            rlScore?.performClick()
                                        }
                                        it == listOfShortcuts[3] -> {
                                            rlSummery?.performClick()
                                        }
                                    }
                                }
                            }
                            // A viewer of their own round can't end it, save or edit. The half
                            // alpha shows the buttons as disabled.
                            btnEndRound.visibility = View.GONE
                            btnSaveScore?.isClickable = false
                            btnSaveScore?.isEnabled = false
                            btnSaveScore?.alpha = 0.5f
                            btnEditScore?.isClickable = false
                            btnEditScore?.isEnabled = false
                            btnEditScore?.alpha = 0.5f
                        } else {
                            btnSaveScore?.isClickable = true
                            btnSaveScore?.isEnabled = true
                            btnSaveScore?.alpha = 1F
                            btnEditScore?.isClickable = true
                            btnEditScore?.isEnabled = true
                            btnEditScore?.alpha = 1F
                            btnEndRound.visibility = View.VISIBLE
                            viewBlank.visibility = View.GONE
                        }
                    } else {
                        // This is another member's round, so save and edit are always disabled.
                        // Only End Round depends on viewer status.
                        if (!oneTimeDynamicShortcutAnimation) {
                            viewBlank.visibility = View.VISIBLE

                            selectedShortCutCl?.let {
                                when {
                                    it == listOfShortcuts[1] -> {
                                        rlDistances?.performClick()
                                    }
                                    it == listOfShortcuts[2] -> {
                                        rlScore?.performClick()
                                    }
                                    it == listOfShortcuts[3] -> {
                                        rlSummery?.performClick()
                                    }
                                }
                            }
                        }
                        btnSaveScore?.isClickable = false
                        btnSaveScore?.isEnabled = false
                        btnSaveScore?.alpha = 0.5f
                        btnEditScore?.isClickable = false
                        btnEditScore?.isEnabled = false
                        btnEditScore?.alpha = 0.5f
                        if (GlobalParams.courseDetailsModel.isViewer) {
                            btnEndRound.visibility = View.GONE
                        } else {
                            btnEndRound.visibility = View.VISIBLE
                        }
                    }

                    strokes = realmRoundDataModel?.strokes ?: 0
                    // putts is read through the ScoreFragment class, so it is shared by every
                    // ScoreFragment and not held per instance.
                    ScoreFragment.putts = realmRoundDataModel?.putts ?: 0

                    // Zero strokes means no score is stored for this hole, so the hole's par is
                    // shown instead, with two putts. For example, par 4 shows 4 strokes and 2
                    // putts. If par is 0 the putts stay 0. parData must hold an entry for
                    // courseCurrentHoleIndex.
                    if (strokes == 0) {
                        strokes = parData[courseCurrentHoleIndex]
                        if (strokes > 0) {
                            ScoreFragment.putts = 2
                        } else {
                            ScoreFragment.putts = 0
                        }
                    }
                    tvHoleStrokes?.text = strokes.toString()
                } else {
                    if (GlobalParams.courseDetailsModel.isViewer) {
                        if (!oneTimeDynamicShortcutAnimation) {
                            viewBlank.visibility = View.VISIBLE

                            selectedShortCutCl?.let {
                                when {
                                    it == listOfShortcuts[1] -> {
                                        rlDistances?.performClick()
                                    }
                                    it == listOfShortcuts[2] -> {
                                        rlScore?.performClick()
                                    }
                                    it == listOfShortcuts[3] -> {
                                        rlSummery?.performClick()
                                    }
                                }
                            }
                        }
                        btnSaveScore?.isClickable = false
                        btnSaveScore?.isEnabled = false
                        btnSaveScore?.alpha = 0.5f
                        btnEditScore?.isClickable = false
                        btnEditScore?.isEnabled = false
                        btnEditScore?.alpha = 0.5f
                    } else {
                        viewBlank.visibility = View.GONE
                        btnSaveScore?.isClickable = true
                        btnSaveScore?.isEnabled = true
                        btnSaveScore?.alpha = 1F
                        btnEditScore?.isClickable = true
                        btnEditScore?.isEnabled = true
                        btnEditScore?.alpha = 1F
                    }

                    strokes = realmRoundDataModel?.strokes ?: 0
                    ScoreFragment.putts = realmRoundDataModel?.putts ?: 0

                    // For the creator the selected panel is clicked again without checking
                    // oneTimeDynamicShortcutAnimation.
                    selectedShortCutCl?.let {
                        when {
                            it == listOfShortcuts[1] -> {
                                rlDistances?.performClick()
                            }
                            it == listOfShortcuts[2] -> {
                                rlScore?.performClick()
                            }
                            it == listOfShortcuts[3] -> {
                                rlSummery?.performClick()
                            }
                        }
                    }
                    if (strokes == 0) {
                        strokes = parData[courseCurrentHoleIndex]
                        if (strokes > 0) {
                            ScoreFragment.putts = 2
                        } else {
                            ScoreFragment.putts = 0
                        }
                    }
                    tvHoleStrokes?.text = strokes.toString()
                }
                if (roundDetailsModel != null) {
                    // A null isCompleted counts as not completed.
                    isPreviousHole = if (realmRoundDataModel?.isCompleted == true) true else false
                    // The score section counts as open only when the hole is not completed, the
                    // pager is on page 1 and the bottom sheet is fully expanded. Any null here
                    // counts as closed.
                    isScoreSectionOpened =
                        !(isPreviousHole || viewPager == null || viewPager?.currentItem != 1 || bottomSheetBehavior == null || bottomSheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED)
                }
                if (scorecardDetailsResponseModel != null) {
                    roundDetailsModel?.gender?.let {
                        createParDataAndHcpData(it)
                        setUpPar(courseCurrentHoleIndex)

                        // postValue delivers on a later main-thread pass, and only the latest
                        // posted value is kept. Par is read after createParDataAndHcpData rebuilds
                        // parData for the player's gender.
                        viewerViewModel?.holeChangeLiveData?.postValue(
                            HoleParLiveDataModel(
                                courseCurrentHoleIndex,
                                parData[courseCurrentHoleIndex]
                            )
                        )
                    }
                }
                // This runs last so the widget sees the strokes, putts and par set above.
                setUpScoreWidgetUI()
            }
        }
    }

}
