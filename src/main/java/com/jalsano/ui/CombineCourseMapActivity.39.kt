package com.jalsano.ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.MenuDataModel
import com.jalsano.data.ScoreDataModel
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.adapter.MenuAdapter
import com.jalsano.ui.adapter.SelectClubViewPagerAdapter
import com.facebook.react.ReactActivity

class CombineCourseMapActivity : ReactActivity() {

    private val menuItemList = arrayListOf<MenuDataModel>()
    internal var parData = ArrayList<Int>()


    private var viewPager: ViewPager2? = null
    private var selectMenuAdapter: MenuAdapter? = null

    private val clubList = arrayListOf<ClubSelectionModel>()


    private var deviceContainer: FragmentContainerView? = null
    private var selectClubViewPagerAdapter: SelectClubViewPagerAdapter? = null
    internal var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    internal var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var isPreviousHole = false
    internal var isScoreSectionOpened = false
    internal lateinit var selectedShortCutCl: ConstraintLayout

    private var i1 = 0
    private var i2 = 0
    private var i3 = 0
    private var i4 = 0

    internal fun updateScore(strokes: Int, putts: Int, index: Int) {
        try {
            val par = parData[index]
            val actualUserScore = strokes
            var scoreModel: ScoreDataModel? = null

            scoreModel = ScoreDataModel()
            scoreModel.strokes = strokes
            // The handicap allowance and every stored stat below come from the round entry at
            // index + 9, while par comes from parData[index]; index 0 reads roundData[9]. A
            // missing allowance counts as 0, so strokes 5 with allowance 1 gives net 4.
            scoreModel.net_strokes = strokes - (realmRoundDetailsModel?.roundData?.get(index +9)?.handicap_allowances ?: 0)
            // A putts value of -1 is stored as 0 putts. Any other value is capped one below
            // strokes: strokes 4 with putts 5 stores 3.
            if (putts == -1) {
                scoreModel.putts = 0
            } else {
                if (putts < strokes) {
                    scoreModel.putts = putts
                } else {
                    scoreModel.putts = strokes - 1
                }
            }
            scoreModel.par = par
            scoreModel.puttsGiven = true

            // carry over the stored fairway and approach values of the round entry at index + 9
            scoreModel.fairwayRight = realmRoundDetailsModel?.roundData?.get(index +9)?.fairwayRight ?: 0
            scoreModel.fairwayLeft = realmRoundDetailsModel?.roundData?.get(index +9)?.fairwayLeft ?: 0
            scoreModel.fairwayCenter = realmRoundDetailsModel?.roundData?.get(index +9)?.fairwayCenter ?: 0
            scoreModel.isFairwaysGiven = realmRoundDetailsModel?.roundData?.get(index +9)?.isFairwaysGiven == true

            scoreModel.approach_position_green = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_green ?: 0
            scoreModel.approach_position_left = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_left ?: 0
            scoreModel.approach_position_long = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_long ?: 0
            scoreModel.approach_position_short = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_short ?: 0
            scoreModel.approach_position_right = realmRoundDetailsModel?.roundData?.get(index +9)?.approach_position_right ?: 0
            scoreModel.isGirGiven = realmRoundDetailsModel?.roundData?.get(index +9)?.isGirGiven == true

            // set other values

            scoreModel.completed = strokes > 0
            // An ace clears every other gross flag, so a hole-in-one on a par 3 sets user_ace
            // only, not user_albatross. Otherwise par - strokes picks the flag: par 4 in 3 is a
            // birdie, par 4 in 7 is user_over.
            scoreModel.user_ace = if (actualUserScore == 1) 1 else 0
            scoreModel.user_par =
                if (par - actualUserScore == 0 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_birdie =
                if (par - actualUserScore == 1 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_eagle =
                if (par - actualUserScore == 2 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_albatross =
                if (par - actualUserScore == 3 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_bogey =
                if (par - actualUserScore == -1 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_double_bogey =
                if (par - actualUserScore == -2 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_triple_bogey =
                if (par - actualUserScore == -3 && scoreModel.user_ace == 0) 1 else 0
            scoreModel.user_over =
                if (par - actualUserScore < -3 && scoreModel.user_ace == 0) 1 else 0
            // The net flags use the same rules on net_strokes. With par 4, strokes 5 and allowance
            // 1, net is 4, so gross is a bogey and net is a par.
            scoreModel.net_user_ace = if (scoreModel.net_strokes == 1) 1 else 0
            scoreModel.net_user_par =
                if (par - scoreModel.net_strokes == 0 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_birdie =
                if (par - scoreModel.net_strokes == 1 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_eagle =
                if (par - scoreModel.net_strokes == 2 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_albatross =
                if (par - scoreModel.net_strokes == 3 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_bogey =
                if (par - scoreModel.net_strokes == -1 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_double_bogey =
                if (par - scoreModel.net_strokes == -2 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_triple_bogey =
                if (par - scoreModel.net_strokes == -3 && scoreModel.net_user_ace == 0) 1 else 0
            scoreModel.net_user_over =
                if (par - scoreModel.net_strokes < -3 && scoreModel.net_user_ace == 0) 1 else 0

            // Greens in regulation are inferred only when the entry did not already record them. A
            // par in two putts, a birdie in one putt, or a birdie in two putts on a par 5 marks
            // the approach as on the green.
            if(!scoreModel.isGirGiven) {
                if(scoreModel.user_par == 1 && scoreModel.putts == 2) { //on the green
                    scoreModel.approach_position_green = 1
                    scoreModel.isGirGiven = true
                } else if(scoreModel.user_birdie == 1 && scoreModel.putts == 1) {
                    scoreModel.approach_position_green = 1

                    scoreModel.isGirGiven = true
                } else if(scoreModel.par == 5) {
                    if(scoreModel.user_birdie == 1 && scoreModel.putts == 2) { //on the green
                        scoreModel.approach_position_green = 1

                        scoreModel.isGirGiven = true
                    }
                }
            }

            realmDataBaseProvider?.insertOrUpdateScore(
                scoreModel,
                GlobalParams.courseDetailsModel.roundId,
                realmRoundDetailsModel?.roundData?.get(index +9)?._id!!,
                true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun selectMenu(index: Int) {
        // This is set before the bounds check, so an out-of-range index still updates
        // isScoreSectionOpened. It is true only for page 1 when isPreviousHole is false.
        isScoreSectionOpened = index == 1 && !isPreviousHole
        if (index < menuItemList.size) {
            // The device container and the pager are shown in turn: opening a menu page hides the
            // container and brings the pager back.
            if (deviceContainer != null) {
                if (deviceContainer?.visibility == View.VISIBLE) {
                    deviceContainer?.visibility = View.GONE
                }
            }

            viewPager?.let {
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                }
            }
            viewPager?.setCurrentItem(index, true)

            // set and refresh data
            menuItemList.forEachIndexed { pos, _ ->
                menuItemList[pos].clicked = pos == index
            }
            // Exactly one menu item keeps clicked set, the one at index.
            selectMenuAdapter?.notifyDataSetChanged()
        }
    }

    private var selectedClubID: String? = null
    private var animationStart: Animation? = null
    private var animationEnd: Animation? = null

    internal fun startToEndShortcutTransition(
        startCl: ConstraintLayout, endCl: ConstraintLayout
    ) {
        // The incoming layout is remembered as the current shortcut panel before the slide starts.
        selectedShortCutCl = endCl
        // Both animations are stored in shared fields, so a new transition replaces the listeners
        // of any earlier one.
        animationStart = AnimationUtils.loadAnimation(this, R.anim.exit_to_left)
        animationEnd = AnimationUtils.loadAnimation(this, R.anim.enter_from_right)

        animationStart?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {

                startCl.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        animationEnd?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // The incoming layout is made visible as its enter animation begins, so it slides
                // in in view. The outgoing one is hidden only when its exit ends.
                endCl.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                if (isLandscape) {

                    if (startCl == resetHoleUpCl || startCl == scoreLandscapeCl) {
                        // 146 is in dp and is turned into pixels: at density 2.0 the layout sits
                        // at y = 292 px. Both branches set the same value.
                        endCl.y = 146f * resources.displayMetrics.density
                    } else {
                        endCl.y = 146f * resources.displayMetrics.density
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })

        startCl.startAnimation(animationStart)
        endCl.startAnimation(animationEnd)

    }

    /**
     * The parameters are taken in reverse order, with the panel leaving first and the panel coming
     * back second.
     */
    private fun endToStartShortcutTransition(
        endCl: ConstraintLayout, startCl: ConstraintLayout
    ) {
        animationStart = AnimationUtils.loadAnimation(this, R.anim.enter_from_left)
        animationEnd = AnimationUtils.loadAnimation(this, R.anim.exit_to_right)

        animationStart?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Unlike the forward transition, the returning layout is made visible only after
                // its enter animation ends, and in landscape it is then pinned at y = 146 dp.
                startCl.visibility = View.VISIBLE
                if (isLandscape) {
                    startCl.y = 146f * resources.displayMetrics.density
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        animationEnd?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                endCl.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })

        startCl.startAnimation(animationStart)
        endCl.startAnimation(animationEnd)

    }

    private fun addClubData(data: GolfClubModel) {

        clubList.clear()

        // The old selection is dropped because the pages are rebuilt from scratch.
        selectedClubID = null

        val selectedClubList = arrayListOf<GolfClubModel.Data>()
        selectedClubList.clear()
        data.data.forEach {
            // A null isSelected counts as not selected.
            if (it.isSelected == true) {
                selectedClubList.add(it)
            }
        }
        if (selectedClubList.isNotEmpty()) {
            // Selected clubs are packed three per page, and any remainder goes on a last page
            // padded with nulls. Seven selected clubs give pages [0,1,2], [3,4,5] and
            // [6,null,null].
            val pageCount = selectedClubList.size / 3
            val remainingItemCount = selectedClubList.size % 3
            if (pageCount > 0) {
                // One full page is built exactly as the loop below would build it with i = 0.
                if (pageCount == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            selectedClubList[0]._id,
                            selectedClubList[0].short_title,
                            selectedClubList[0].short_image,
                            selectedClubList[0].title,
                            false,
                            selectedClubList[0].dark_image,
                            selectedClubList[0].light_image,
                            selectedClubList[1]._id,
                            selectedClubList[1].short_title,
                            selectedClubList[1].short_image,
                            selectedClubList[1].title,
                            false,
                            selectedClubList[1].dark_image,
                            selectedClubList[1].light_image,
                            selectedClubList[2]._id,
                            selectedClubList[2].short_title,
                            selectedClubList[2].short_image,
                            selectedClubList[2].title,
                            false,
                            selectedClubList[2].dark_image,
                            selectedClubList[2].light_image
                        )
                    )
                }
                if (pageCount > 1) {
                    var i = 0
                    for (x in 1..pageCount) {

                        clubList.add(
                            ClubSelectionModel(
                                selectedClubList[i]._id,
                                selectedClubList[i].short_title,
                                selectedClubList[i].short_image,
                                selectedClubList[i].title,
                                false,
                                selectedClubList[i].dark_image,
                                selectedClubList[i].light_image,
                                selectedClubList[i + 1]._id,
                                selectedClubList[i + 1].short_title,
                                selectedClubList[i + 1].short_image,
                                selectedClubList[i + 1].title,
                                false,
                                selectedClubList[i + 1].dark_image,
                                selectedClubList[i + 1].light_image,
                                selectedClubList[i + 2]._id,
                                selectedClubList[i + 2].short_title,
                                selectedClubList[i + 2].short_image,
                                selectedClubList[i + 2].title,
                                false,
                                selectedClubList[i + 2].dark_image,
                                selectedClubList[i + 2].light_image
                            )
                        )
                        i += 3
                    }
                }
            }

            if (remainingItemCount > 0) {
                val index = pageCount * 3
                if (remainingItemCount == 1) {


                    clubList.add(
                        ClubSelectionModel(
                            selectedClubList[index]._id,
                            selectedClubList[index].short_title,
                            selectedClubList[index].short_image,
                            selectedClubList[index].title,
                            false,
                            selectedClubList[index].dark_image,
                            selectedClubList[index].light_image,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null
                        )
                    )
                }

                if (remainingItemCount == 2) {


                    clubList.add(
                        ClubSelectionModel(
                            selectedClubList[index]._id,
                            selectedClubList[index].short_title,
                            selectedClubList[index].short_image,
                            selectedClubList[index].title,
                            false,
                            selectedClubList[index].dark_image,
                            selectedClubList[index].light_image,
                            selectedClubList[index + 1]._id,
                            selectedClubList[index + 1].short_title,
                            selectedClubList[index + 1].short_image,
                            selectedClubList[index + 1].title,
                            false,
                            selectedClubList[index + 1].dark_image,
                            selectedClubList[index + 1].light_image,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null
                        )
                    )
                }
            }
        } else {
            // With no club selected, the pager still gets one all-null page, so clubList is never
            // empty after this call.
            clubList.add(
                ClubSelectionModel(
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null
                )
            )
        }
        // The adapter is refreshed after clubList is rebuilt, so the pager sees the new pages and
        // the reset selection.
        selectClubViewPagerAdapter?.notifyDataSetChanged()
    }

}
