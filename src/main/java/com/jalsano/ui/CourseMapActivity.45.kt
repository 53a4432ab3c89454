package com.jalsano.ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.MenuDataModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.MenuAdapter
import com.facebook.react.ReactActivity
import java.util.ArrayList

class CourseMapActivity : ReactActivity() {

    private var selectMenuAdapter: MenuAdapter? = null
    private var viewPager: ViewPager2? = null
    private var deviceContainer: FragmentContainerView? = null
    var isScoreSectionOpened = false
    private val menuItemList = ArrayList<MenuDataModel>()
    private var parData: ArrayList<Int> = arrayListOf()
    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var selectedShortCutCl: ConstraintLayout? = null

    private var animationStart: Animation? = null
    private var animationEnd: Animation? = null
    private var isPreviousHole = false
    private var i1 = 0

    /**
     * Builds the gross and net scoring flags for one hole from strokes and putts. Fairway and
     * approach values are copied from the stored round data for that hole.
     */
    fun updateScore(
        strokes: Int,
        putts: Int,
        index: Int,
        realmRoundDetailsModel: RealmRoundDetailsModel?
    ) {
        // Any failure, such as an index outside parData or a missing round row, is only printed,
        // and no score is stored for that hole.
        try {
            val par = parData.get(index)
            val scoreDataModel = ScoreDataModel()
            scoreDataModel.apply {
                this.strokes = strokes
                // Net strokes subtract this hole's handicap allowance, or 0 without round data.
                // For example, 5 strokes with an allowance of 1 gives 4.
                this.net_strokes = strokes - (realmRoundDetailsModel?.roundData?.get(index)?.handicap_allowances ?: 0)
                // A putts value of -1 stores 0. Otherwise putts are capped one below strokes, so
                // strokes 4 with putts 5 stores 3.
                this.putts = if (putts == -1) 0 else if (putts < strokes) putts else strokes - 1
                this.par = par
                this.puttsGiven = true
                this.fairwayRight = realmRoundDetailsModel?.roundData?.get(index)?.fairwayRight ?: 0
                this.fairwayLeft = realmRoundDetailsModel?.roundData?.get(index)?.fairwayLeft ?: 0
                this.fairwayCenter = realmRoundDetailsModel?.roundData?.get(index)?.fairwayCenter ?: 0
                this.fairwaysGiven =
                    realmRoundDetailsModel?.roundData?.get(index)?.isFairwaysGiven == true
                this.approach_position_green =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_green ?: 0
                this.approach_position_left =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_left ?: 0
                this.approach_position_long =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_long ?: 0
                this.approach_position_short =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_short ?: 0
                this.approach_position_right =
                    realmRoundDetailsModel?.roundData?.get(index)?.approach_position_right ?: 0
                this.girGiven =
                    realmRoundDetailsModel?.roundData?.get(index)?.isGirGiven == true
                this.completed = strokes > 0

                // An ace overrides every other gross category. Otherwise the flag is chosen by par
                // minus strokes: par 4 with 6 strokes gives -2, which is a double bogey.
                this.user_ace = if (strokes == 1) 1 else 0
                this.user_par = if (par - strokes == 0 && this.user_ace == 0) 1 else 0
                this.user_birdie = if (par - strokes == 1 && this.user_ace == 0) 1 else 0
                this.user_eagle = if (par - strokes == 2 && this.user_ace == 0) 1 else 0
                this.user_albatross = if (par - strokes == 3 && this.user_ace == 0) 1 else 0
                this.user_bogey = if (par - strokes == -1 && this.user_ace == 0) 1 else 0
                this.user_double_bogey = if (par - strokes == -2 && this.user_ace == 0) 1 else 0
                this.user_triple_bogey = if (par - strokes == -3 && this.user_ace == 0) 1 else 0
                this.user_over = if (par - strokes < -3 && this.user_ace == 0) 1 else 0

                // The net flags follow the gross rules but use net_strokes. A net score of 1
                // counts as a net ace even when gross strokes are higher.
                this.net_user_ace = if (this.net_strokes == 1) 1 else 0
                this.net_user_par = if (par - this.net_strokes == 0 && this.net_user_ace == 0) 1 else 0
                this.net_user_birdie =
                    if (par - this.net_strokes == 1 && this.net_user_ace == 0) 1 else 0
                this.net_user_eagle =
                    if (par - this.net_strokes == 2 && this.net_user_ace == 0) 1 else 0
                this.net_user_albatross =
                    if (par - this.net_strokes == 3 && this.net_user_ace == 0) 1 else 0
                this.net_user_bogey =
                    if (par - this.net_strokes == -1 && this.net_user_ace == 0) 1 else 0
                this.net_user_double_bogey =
                    if (par - this.net_strokes == -2 && this.net_user_ace == 0) 1 else 0
                this.net_user_triple_bogey =
                    if (par - this.net_strokes == -3 && this.net_user_ace == 0) 1 else 0
                this.net_user_over =
                    if (par - this.net_strokes < -3 && this.net_user_ace == 0) 1 else 0
            }
            // A green in regulation that was not recorded is inferred from the score. A par with 2
            // putts or a birdie with 1 putt means the green was reached. On a par 5, a birdie with
            // 2 putts also counts.
            if (!scoreDataModel.girGiven) {
                if (scoreDataModel.user_par == 1 && scoreDataModel.putts == 2) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.girGiven = true
                } else if (scoreDataModel.user_birdie == 1 && scoreDataModel.putts == 1) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.girGiven = true
                } else if (scoreDataModel.par == 5 && scoreDataModel.user_birdie == 1) {
                    if (scoreDataModel.putts == 2) {
                        scoreDataModel.approach_position_green = 1
                        scoreDataModel.girGiven = true
                    }
                }
            }
            // The !! throws when the round row or its id is missing. The catch then swallows it,
            // and the score is not saved.
            realmDataBaseProvider?.insertOrUpdateScore(
                scoreDataModel,
                GlobalParams.courseDetailsModel.roundId,
                realmRoundDetailsModel?.roundData?.get(index)?.get_id()!!,
                GlobalParams.courseDetailsModel.isCombine
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same scoring as updateScore. Here fairway and approach arrive as codes and do not come from
     * stored round data.
     */
    private fun updateScoreForPlayMaker(
        strokes: Int,
        putts: Int,
        index: Int,
        fairway: Int,
        approach: Int,
        realmRoundDetailsModel: RealmRoundDetailsModel?
    ) {
        try {
            val par = parData.get(index)
            val scoreDataModel = ScoreDataModel()
            scoreDataModel.apply {
                this.strokes = strokes
                this.net_strokes = strokes - (realmRoundDetailsModel?.roundData?.get(index)?.handicap_allowances ?: 0)
                this.putts = if (putts == -1) 0 else if (putts < strokes) putts else strokes - 1
                this.par = par
                this.puttsGiven = true
                // Fairway codes are 1 for left, 2 for centre and 3 for right. Any other value sets
                // no fairway flag.
                this.fairwayLeft = if (fairway == 1) 1 else 0
                this.fairwayCenter = if (fairway == 2) 1 else 0
                this.fairwayRight = if (fairway == 3) 1 else 0
                // Approach codes are 5 for green, 3 for left, 1 for long, 2 for short and 4 for
                // right.
                this.approach_position_green = if (approach == 5) 1 else 0
                this.approach_position_left = if (approach == 3) 1 else 0
                this.approach_position_long = if (approach == 1) 1 else 0
                this.approach_position_short = if (approach == 2) 1 else 0
                this.approach_position_right = if (approach == 4) 1 else 0
                this.fairwaysGiven = fairway >= 1 && fairway < 4
                // girGiven is true for any approach code from 1 to 5, not only the green.
                // Inference below therefore runs only when no code was given.
                this.girGiven = approach >= 1 && approach < 6
                this.completed = strokes > 0

                this.user_ace = if (strokes == 1) 1 else 0
                this.user_par = if (par - strokes == 0 && this.user_ace == 0) 1 else 0
                this.user_birdie = if (par - strokes == 1 && this.user_ace == 0) 1 else 0
                this.user_eagle = if (par - strokes == 2 && this.user_ace == 0) 1 else 0
                this.user_albatross = if (par - strokes == 3 && this.user_ace == 0) 1 else 0
                this.user_bogey = if (par - strokes == -1 && this.user_ace == 0) 1 else 0
                this.user_double_bogey = if (par - strokes == -2 && this.user_ace == 0) 1 else 0
                this.user_triple_bogey = if (par - strokes == -3 && this.user_ace == 0) 1 else 0
                this.user_over = if (par - strokes < -3 && this.user_ace == 0) 1 else 0

                this.net_user_ace = if (this.net_strokes == 1) 1 else 0
                this.net_user_par = if (par - this.net_strokes == 0 && this.net_user_ace == 0) 1 else 0
                this.net_user_birdie =
                    if (par - this.net_strokes == 1 && this.net_user_ace == 0) 1 else 0
                this.net_user_eagle =
                    if (par - this.net_strokes == 2 && this.net_user_ace == 0) 1 else 0
                this.net_user_albatross =
                    if (par - this.net_strokes == 3 && this.net_user_ace == 0) 1 else 0
                this.net_user_bogey =
                    if (par - this.net_strokes == -1 && this.net_user_ace == 0) 1 else 0
                this.net_user_double_bogey =
                    if (par - this.net_strokes == -2 && this.net_user_ace == 0) 1 else 0
                this.net_user_triple_bogey =
                    if (par - this.net_strokes == -3 && this.net_user_ace == 0) 1 else 0
                this.net_user_over =
                    if (par - this.net_strokes < -3 && this.net_user_ace == 0) 1 else 0
            }
            if (!scoreDataModel.girGiven) {
                if (scoreDataModel.user_par == 1 && scoreDataModel.putts == 2) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.girGiven = true
                } else if (scoreDataModel.user_birdie == 1 && scoreDataModel.putts == 1) {
                    scoreDataModel.approach_position_green = 1
                    scoreDataModel.girGiven = true
                } else if (scoreDataModel.par == 5 && scoreDataModel.user_birdie == 1) {
                    if (scoreDataModel.putts == 2) {
                        scoreDataModel.approach_position_green = 1
                        scoreDataModel.girGiven = true
                    }
                }
            }
            // Unlike updateScore, this call passes no isCombine argument.
            realmDataBaseProvider?.insertOrUpdateScore(
                scoreDataModel,
                GlobalParams.courseDetailsModel.roundId,
                realmRoundDetailsModel?.roundData?.get(index)?.get_id()!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun selectMenu(position: Int) {
        // This flag is set before the range check, so it changes even when the position is
        // ignored.
        isScoreSectionOpened = position == 1 && !isPreviousHole
        // Positions beyond the menu are ignored and leave the current views unchanged.
        if (position < menuItemList.size) {
            if (deviceContainer?.visibility == View.VISIBLE)
                deviceContainer?.visibility = View.GONE
            if (viewPager?.visibility != View.VISIBLE)
                viewPager?.visibility = View.VISIBLE
            // Passing false makes the tab switch jump directly instead of scrolling smoothly.
            viewPager?.setCurrentItem(position, false)
            viewPager?.scrollTo(0, 0)
            // Exactly one menu item ends up marked as clicked.
            menuItemList.indices.forEach {
                menuItemList[it].clicked = it == position
            }
            selectMenuAdapter?.notifyDataSetChanged()
        }
    }

    internal fun startToEndShortcutTransition(
        activeLayout: ConstraintLayout,
        inactiveLayout: ConstraintLayout
    ) {
        // Remembers the layout that is being brought into view.
        selectedShortCutCl = inactiveLayout
        // The animation fields are replaced on every call, so they always hold the latest
        // transition.
        animationStart =
            AnimationUtils.loadAnimation(this@CourseMapActivity, R.anim.exit_to_left)
        animationEnd =
            AnimationUtils.loadAnimation(this@CourseMapActivity, R.anim.enter_from_right)

        animationStart?.setAnimationListener(ShortcutStartAnimationListener(activeLayout))
        animationEnd?.setAnimationListener(
            ShortcutEndAnimationListener(
                inactiveLayout,
                this,
                activeLayout
            )
        )

        // Both animations start together, so the outgoing and incoming layouts slide at the same
        // time.
        activeLayout.startAnimation(animationStart)
        inactiveLayout.startAnimation(animationEnd)
    }

    /**
     * Parameters are in the reverse order of startToEndShortcutTransition. Here activeLayout
     * enters from the left while inactiveLayout exits to the right.
     */
    private fun endToStartShortcutTransition(
        inactiveLayout: ConstraintLayout,
        activeLayout: ConstraintLayout
    ) {
        animationStart =
            AnimationUtils.loadAnimation(this@CourseMapActivity, R.anim.enter_from_left)
        animationEnd = AnimationUtils.loadAnimation(this@CourseMapActivity, R.anim.exit_to_right)

        animationStart?.setAnimationListener(
            ReverseStartAnimationListener(
                activeLayout,
                this,
                inactiveLayout
            )
        )
        animationEnd?.setAnimationListener(ReverseEndAnimationListener(inactiveLayout))

        activeLayout.startAnimation(animationStart)
        inactiveLayout.startAnimation(animationEnd)
    }
}
