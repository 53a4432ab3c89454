/*
 * Shows a past golf round read-only: the player's clubs appear in two paged carousels, each with
 * its own dot indicator, and the current hole's shots fill a nine-row table with the longest shot
 * beside it. All data comes from LiveData on an activity-scoped HistoryViewerViewModel: club
 * updates, round details, hole changes and profile updates. Each observer refills lists that the
 * adapters hold by reference, then calls notifyDataSetChanged. The order of calls matters: the
 * view model is fetched in onCreate, views are bound in onCreateView, and adapters are built
 * before the observers are registered in onViewCreated. The shot table is only rebuilt once both
 * the round details and the club model have arrived.
 */
package com.jalsano.ui.fragments.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.LatLng
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.ShotTrackingDataModel
import com.jalsano.data.UserProfileResponseModel
import com.jalsano.ui.adapter.HistoryClubViewPagerAdapter
import com.jalsano.ui.adapter.SelectClubViewPagerAdapter
import com.jalsano.ui.adapter.ShotTrackingAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.viewmodel.HistoryViewerViewModel
import com.jalsano.utils.toYards
import kotlin.math.roundToInt

/**
 * Acts as the club-selection listener for the club pager and as the reset callback for the shot
 * table adapter.
 */
class HistoryDistancesFragment : Fragment(), SelectClubViewPagerAdapter.OnClubSelectedListener,
    ShotTrackingAdapter.OnResetClubCallback {

    /**
     * Stored in onAttach; init, the adapter builders and the dot code all dereference it with !!,
     * so they must only run while the fragment is attached.
     */
    private var ctx: Context? = null
    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    private var viewAlpha: ConstraintLayout? = null
    private var btnAddClub: AppCompatButton? = null
    private var btnLogClub: AppCompatButton? = null
    private var selectClubViewPager: ViewPager2? = null
    private var historyViewPager: ViewPager2? = null
    private var golfClubModel: GolfClubModel? = null
    /**
     * One entry per club-pager page, holding up to three clubs in its id1..id3 slots. The
     * club-pager adapter keeps this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val clubList = ArrayList<ClubSelectionModel>()
    private lateinit var llDot1: LinearLayout
    /**
     * Shared scratch value: both dot builders overwrite it with their own adapter's page count.
     */
    private var dotCount: Int = 0
    private lateinit var llDot2: LinearLayout
    private var cardDot: CardView? = null
    private lateinit var drivingDistanceText: TextView
    /**
     * Dot views indexed by page position; the page-change callbacks look up the selected dot by
     * that position.
     */
    private var dots1 = ArrayList<ImageView>()
    private var dots2 = ArrayList<ImageView>()
    private var selectedClubID: String? = null
    private var selectClubViewPagerAdapter: SelectClubViewPagerAdapter? = null
    private var historyClubViewPagerAdapter: HistoryClubViewPagerAdapter? = null
    /**
     * Pages of at most `size` selected clubs, shared by reference with HistoryClubViewPagerAdapter
     * and rebuilt in addDataToAverageClubData.
     */
    private val averageClubList: ArrayList<ArrayList<GolfClubModel.Data>> =
        ArrayList()
    private var viewerViewModel: HistoryViewerViewModel? = null
    var progressBar: CustomProgressDialog? = null
    private var tvLongestDrive: TextView? = null
    private var tvLongestDriveUnit: TextView? = null
    private var btnAddDistance: AppCompatButton? = null
    private var roundDetailsModel: RoundDetailsModel? = null
    /**
     * Index into roundData, set by the hole-change observer; addDataToShotTrack does nothing while
     * this is not below the roundData size.
     */
    private var holeIndex = 0
    private var holePar = 0
    private var clStartShot: ConstraintLayout? = null
    private var clShotTracking: ConstraintLayout? = null
    private var clClubSelectionBlock: ConstraintLayout? = null
    private var rvShotTrack: RecyclerView? = null
    private var backgroundList: ArrayList<LatLng>? = null
    private var teeBoxList: ArrayList<LatLng>? = null
    private var shotTrackingAdapter: ShotTrackingAdapter? = null
    private lateinit var tvShotTracking: TextView
    private lateinit var tvAvgDistanceText: TextView
    private lateinit var tvThisIsAvgText: TextView

    /**
     * The view model is looked up before super.onCreate; onAttach has already run, so activity is
     * normally available here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_distances, container, false)
        init(view)

        return view
    }

    private var rlDot: CardView? = null
    /**
     * Rows for the shot-tracking list, shared by reference with ShotTrackingAdapter;
     * addDataToShotTrack clears and refills it.
     */
    private var holeShotList: ArrayList<ShotTrackingDataModel> =
        ArrayList<ShotTrackingDataModel>()

    /**
     * Binds every view that later methods touch; the lateinit TextViews must be set here before
     * setUpLanguage or addDots* run. The tee-box and background lists are read once from
     * GlobalParams.courseDetailsModel at view creation.
     */
    private fun init(view: View) {
        drivingDistanceText = view.findViewById(R.id.driving_distance_text)
        progressBar = CustomProgressDialog(ctx)
        viewAlpha = view.findViewById(R.id.view_alpha)
        btnAddClub = view.findViewById(R.id.btn_add_club)
        btnAddDistance = view.findViewById(R.id.btn_add_distances)
        btnLogClub = view.findViewById(R.id.btn_log_club)
        selectClubViewPager = view.findViewById(R.id.viewpager_select_club)
        llDot1 = view.findViewById(R.id.ll_dot1)
        llDot2 = view.findViewById(R.id.ll_dot2)
        cardDot = view.findViewById(R.id.card_dot)
        historyViewPager = view.findViewById(R.id.viewpager_history)
        tvLongestDrive = view.findViewById(R.id.tv_longest_drive)
        tvLongestDriveUnit = view.findViewById(R.id.tv_longest_drive_unit)
        teeBoxList = GlobalParams.courseDetailsModel.teeBoxList
        backgroundList = GlobalParams.courseDetailsModel.backgroundList
        rlDot = view.findViewById(R.id.rl_dot)

        clStartShot = view.findViewById(R.id.cl_start_shot)
        clShotTracking = view.findViewById(R.id.cl_shot_tracking)
        clClubSelectionBlock = view.findViewById(R.id.cl_1)
        rvShotTrack = view.findViewById(R.id.rv_shot_tracking)
        // The fragment is passed as the OnResetClubCallback, so reset requests from rows arrive at
        // onResetClub.
        shotTrackingAdapter = ShotTrackingAdapter(holeShotList, this, ctx!!)
        rvShotTrack?.adapter = shotTrackingAdapter
        tvShotTracking = view.findViewById(R.id.tv_shot_tracking)
        tvAvgDistanceText = view.findViewById(R.id.tv_avg_distance_text)
        tvThisIsAvgText = view.findViewById(R.id.tv_this_is_avg)

    }

    /**
     * Must run after init and before any observer fires, because the dot builders dereference both
     * adapters with !!.
     */
    private fun initViewPagerAdapter() {
        selectClubViewPagerAdapter = SelectClubViewPagerAdapter(clubList, this, false, ctx!!)
        selectClubViewPager?.adapter = selectClubViewPagerAdapter
        addDots1AccordingToSelectClub()
        selectClubPageChangeListener()

        historyClubViewPagerAdapter = HistoryClubViewPagerAdapter(ctx!!, averageClubList)
        historyViewPager?.adapter = historyClubViewPagerAdapter
        addDotsAccordingToHistoryClub()
        historyClubPageChangeListener()
    }

    /**
     * Order matters: views are put into history mode and labelled first, then adapters are
     * created, and only then are the observers attached, since their callbacks depend on those
     * adapters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        hideButtons()
        setUpLanguage()
        initViewPagerAdapter()
        clubUpdateListener()
        roundDetailsListener()
        onHoleChangeListener()
        onProfileUpdateListener()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Puts the layout into history mode: the add/log buttons and the start-shot block are hidden,
     * shot tracking and club selection are shown, and viewAlpha stays visible but disabled.
     */
    private fun hideButtons() {
        btnAddClub?.visibility = View.GONE
        btnLogClub?.visibility = View.GONE
        btnAddDistance?.visibility = View.GONE
        clShotTracking?.visibility = View.VISIBLE
        clClubSelectionBlock?.visibility = View.VISIBLE
        clStartShot?.visibility = View.GONE
        viewAlpha?.visibility = View.VISIBLE
        viewAlpha?.isEnabled = false
        if (cardDot != null) {
            // The cast assumes cardDot sits directly inside a ConstraintLayout; its bottom is then
            // anchored to the cl_1 block.
            val params = cardDot?.layoutParams as ConstraintLayout.LayoutParams
            params.bottomToBottom = R.id.cl_1
            cardDot?.layoutParams = params
        }
    }

    /**
     * On a profile change, the average-distance pager is redrawn. The shot table is rebuilt only
     * if the current hole exists and has at least one shot, so that it picks up
     * GlobalParams.userSettingModel.metrics again.
     */
    private fun onProfileUpdateListener() {
        viewerViewModel?.profileSetUpLiveData?.observe(
            viewLifecycleOwner,
            Observer<UserProfileResponseModel> {
                historyClubViewPagerAdapter?.notifyDataSetChanged()
                if (roundDetailsModel != null) {
                    if (holeIndex < (roundDetailsModel?.data?.roundData?.size ?: 0)) {
                        // allShots!! throws if the hole has no shot list.
                        if (roundDetailsModel?.data?.roundData?.get(holeIndex)?.allShots!!.size > 0) {
                            addDataToShotTrack()
                        }
                    }
                }

            })
    }


    /**
     * Scoped to the activity, so this fragment gets the same instance, and the same LiveData, as
     * its activity. If there is no activity, a toast is shown and viewerViewModel stays null, so
     * none of the observers are registered.
     */
    private fun initViewModel() {
        if (activity != null) {
            viewerViewModel =
                ViewModelProvider(this.requireActivity())[HistoryViewerViewModel::class.java]

        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each club update triggers, in order: regroup all clubs into pages of three, redraw the first
     * dot row, regroup the selected clubs into pages of eight, redraw the second dot row, then
     * rebuild the shot table.
     */
    private fun clubUpdateListener() {
        viewerViewModel?.clubUpdateLiveData?.observe(viewLifecycleOwner) {
            this.golfClubModel = it
            if (golfClubModel != null) {
                addClubData(golfClubModel!!)
            }
            addDots1AccordingToSelectClub()
            // Unlike addClubData above, this call has no null guard; it!! throws if a null model
            // is posted.
            addDataToAverageClubData(it!!)
            addDotsAccordingToHistoryClub()
            addDataToShotTrack()
        }
    }

    /**
     * Stores the round and rebuilds the table; nothing is drawn until a club model has also
     * arrived.
     */
    private fun roundDetailsListener() {
        viewerViewModel?.scoreUpdateLiveData?.observe(
            viewLifecycleOwner,
            Observer<RoundDetailsModel> { it ->
                roundDetailsModel = it
                addDataToShotTrack()
            })
    }

    /**
     * Updates the current hole and its par, then rebuilds the shot table for that hole.
     */
    private fun onHoleChangeListener() {
        viewerViewModel?.holeChangeLiveData?.observe(
            viewLifecycleOwner,
            Observer<HoleParLiveDataModel> { it ->
                holeIndex = it.hole
                holePar = it.par
                addDataToShotTrack()
            })
    }

    /**
     * Builds exactly nine rows for the current hole. Example: a hole with four shots gives rows
     * 1–4 from those shots and rows 5–9 as blanks with an empty id, zero distance and isShot not
     * set. Only the first nine shots become rows, but the longest-shot value below is taken over
     * every shot.
     */
    private fun addDataToShotTrack() {
        if (roundDetailsModel != null && golfClubModel != null) {
            // roundData!! throws if the round has no per-hole data.
            if (holeIndex < roundDetailsModel?.data?.roundData?.size!!) {
                holeShotList.clear()
                val list = roundDetailsModel?.data?.roundData?.get(holeIndex)?.allShots!!

                for (i in 0..(9 - 1)) {
                    val shotNumber: Int = i + 1
                    if (i < list.size) {
                        // The elvis binds tighter than !=, so a null club_name counts as empty.
                        // Such shots get a row without club icons.
                        if (list[i].club_name ?: "" != "") {
                            holeShotList.add(
                                ShotTrackingDataModel(
                                    id = list[i]._id,
                                    shotNo = shotNumber,
                                    clubIconDark = list[i].dark_image ?: "",
                                    clubIconLight = list[i].light_image ?: "",
                                    clubName = list[i].club_name!!,
                                    distance = list[i].distance.roundToInt(),
                                    isShot = true,
                                    clubUnit = GlobalParams.userSettingModel.metrics!!,
                                    isFromHistory = true
                                )
                            )
                        } else {
                            holeShotList.add(
                                ShotTrackingDataModel(
                                    id = list[i]._id,
                                    shotNo = shotNumber,
                                    clubName = list[i].club_name ?: "",
                                    distance = list[i].distance.roundToInt(),
                                    isShot = true,
                                    clubUnit = GlobalParams.userSettingModel.metrics!!,
                                    isFromHistory = true
                                )
                            )
                        }
                    } else {
                        holeShotList.add(
                            ShotTrackingDataModel(
                                id = "",
                                shotNo = shotNumber,
                                clubIconDark = "",
                                clubIconLight = "",
                                clubName = "",
                                distance = 0,
                                isFromHistory = true
                            )
                        )
                    }
                }

                // Takes the largest distance among all shots on the hole, whatever club was used.
                // Example: shots of 212.6 and 148.2 with metrics "meters" show "213" and "M". Any
                // other metrics value shows the toYards conversion with "Y".
                var longestDrive = 0.0
                if (list.size > 0) {
                    longestDrive = list.maxByOrNull { it.distance }?.distance ?: 0.0
                }
                if (GlobalParams.userSettingModel.metrics == "meters") {
                    tvLongestDrive?.text = longestDrive.roundToInt().toString()
                    tvLongestDriveUnit?.text = "M"
                } else {
                    tvLongestDrive?.text = longestDrive.toYards()
                    tvLongestDriveUnit?.text = "Y"
                }
                // One full refresh, because the whole list was cleared and rebuilt above.
                shotTrackingAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * On each page change, every dot is reset to default and then the one at the new position is
     * highlighted. The size check stops an out-of-range position from reaching dots1.get.
     */
    private fun selectClubPageChangeListener() {
        selectClubViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (dots1.isNotEmpty() && position < dots1.size) {

                    for (i in dots1) {
                        i.setImageDrawable(
                            AppCompatResources.getDrawable(
                                ctx!!,
                                R.drawable.default_dot
                            )
                        )
                    }
                    dots1.get(position).setImageDrawable(
                        AppCompatResources.getDrawable
                            (ctx!!, R.drawable.selected_dot)
                    )
                }
                super.onPageSelected(position)
            }

        })
    }

    private fun historyClubPageChangeListener() {
        historyViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Also requires more than one page, matching addDotsAccordingToHistoryClub, which
                // hides the row when there are one or no pages.
                if (dots2.isNotEmpty() && position < dots2.size && averageClubList.size > 1) {
                    for (i in dots2) {
                        i.setImageDrawable(
                            AppCompatResources.getDrawable
                                (ctx!!, R.drawable.default_dot)
                        )
                    }
                    dots2.get(position).setImageDrawable(
                        AppCompatResources.getDrawable(
                            ctx!!, R.drawable.selected_dot
                        )
                    )
                }
                super.onPageSelected(position)
            }
        })
    }


    /**
     * Draws one dot per club-pager page, with the first one highlighted. A single page hides the
     * row; zero pages leaves the row visible but empty. Each dot is inserted at index i of dots1,
     * which shifts any entries already there to the right.
     */
    private fun addDots1AccordingToSelectClub() {
        dotCount = selectClubViewPagerAdapter!!.itemCount
        llDot1.removeAllViews()

        if (dotCount == 1) {
            llDot1.visibility = View.GONE
        } else {
            llDot1.visibility = View.VISIBLE
            for (i in 0 until dotCount) {
                dots1.add(i, ImageView(ctx))
                if (i == 0) {
                    dots1[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            ctx!!,
                            R.drawable.selected_dot
                        )
                    )
                } else {
                    dots1[i].setImageDrawable(
                        AppCompatResources.getDrawable
                            (ctx!!, R.drawable.default_dot)
                    )
                }

                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // setMargins takes raw pixels, so the gap does not scale with screen density.
                params.setMargins(8, 8, 8, 8)
                llDot1.addView(dots1[i], params);
            }
        }
    }

    /**
     * Same dot drawing for the averages pager, except the row is hidden whenever there is at most
     * one page, including zero.
     */
    private fun addDotsAccordingToHistoryClub() {
        dotCount = historyClubViewPagerAdapter!!.itemCount
        llDot2.removeAllViews()

        if (dotCount > 1) {
            llDot2.visibility = View.VISIBLE
            for (i in 0 until dotCount) {
                dots2.add(i, ImageView(ctx))
                if (i == 0) {
                    dots2[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            ctx!!,
                            R.drawable.selected_dot
                        )
                    )
                } else {
                    dots2[i].setImageDrawable(
                        AppCompatResources.getDrawable
                            (ctx!!, R.drawable.default_dot)
                    )
                }
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(8, 8, 8, 8)
                llDot2.addView(dots2[i], params);
            }
        } else {
            llDot2.visibility = View.GONE
        }
    }

    /**
     * Splits every club, selected or not, into pages of three for the selection pager. Example: 8
     * clubs give mainListSize 2 and a remainder of 2, so the pages are [0,1,2], [3,4,5] and [6,7].
     * An empty club list still yields one blank ClubSelectionModel so the pager has a page. data!!
     * throws if the model has no data.
     */
    private fun addClubData(clubModel: GolfClubModel) {
        clubList.clear()
        val clubGroupList: ArrayList<GolfClubModel.Data> = ArrayList()
        clubGroupList.clear()
        for (i in clubModel.data!!) {
            clubGroupList.add(i)
        }

        if (clubGroupList.isNotEmpty()) {
            val mainListSize = clubGroupList.size / 3
            val subGroupLastElementsCount = clubGroupList.size % 3

            if (mainListSize > 0) {
                // With exactly one full page, the first three clubs are used directly; this gives
                // the same result as the general loop below starting at 0.
                if (mainListSize == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            id1 = clubGroupList[0]._id,
                            clubName1 = clubGroupList[0].short_title,
                            clubText1 = clubGroupList[0].title,
                            darkImage1 = clubGroupList[0].dark_image,
                            lightImage1 = clubGroupList[0].light_image,
                            id2 = clubGroupList[1]._id,
                            clubName2 = clubGroupList[1].short_title,
                            clubText2 = clubGroupList[1].title,
                            darkImage2 = clubGroupList[1].dark_image,
                            lightImage2 = clubGroupList[1].light_image,
                            id3 = clubGroupList[2]._id,
                            clubName3 = clubGroupList[2].short_title,
                            clubText3 = clubGroupList[2].title,
                            darkImage3 = clubGroupList[2].dark_image,
                            lightImage3 = clubGroupList[2].light_image
                        )
                    )
                }

                if (mainListSize > 1) {
                    // Start index of the next triple, advanced by three per page.
                    var string = 0
                    for (i in 1..mainListSize) {
                        clubList.add(
                            ClubSelectionModel(
                                id1 = clubGroupList[string]._id,
                                clubName1 = clubGroupList[string].short_title,
                                clubText1 = clubGroupList[string].title,
                                darkImage1 = clubGroupList[string].dark_image,
                                lightImage1 = clubGroupList[string].light_image,
                                id2 = clubGroupList[string + 1]._id,
                                clubName2 = clubGroupList[string + 1].short_title,
                                clubText2 = clubGroupList[string + 1].title,
                                darkImage2 = clubGroupList[string + 1].dark_image,
                                lightImage2 = clubGroupList[string + 1].light_image,
                                id3 = clubGroupList[string + 2]._id,
                                clubName3 = clubGroupList[string + 2].short_title,
                                clubText3 = clubGroupList[string + 2].title,
                                darkImage3 = clubGroupList[string + 2].dark_image,
                                lightImage3 = clubGroupList[string + 2].light_image
                            )
                        )
                        string += 3
                    }
                }
            }

            if (subGroupLastElementsCount > 0) {
                // First index after the full pages; the one or two leftover clubs fill the slots
                // of a last, partly empty page.
                val string = mainListSize * 3
                if (subGroupLastElementsCount == 1) {


                    clubList.add(
                        ClubSelectionModel(
                            id1 = clubGroupList[string]._id,
                            clubName1 = clubGroupList[string].short_title,
                            clubText1 = clubGroupList[string].title,
                            darkImage1 = clubGroupList[string].dark_image,
                            lightImage1 = clubGroupList[string].light_image
                        )
                    )
                }
                if (subGroupLastElementsCount == 2) {
                    clubList.add(
                        ClubSelectionModel(
                            id1 = clubGroupList[string]._id,
                            clubName1 = clubGroupList[string].short_title,
                            clubText1 = clubGroupList[string].title,
                            darkImage1 = clubGroupList[string].dark_image,
                            lightImage1 = clubGroupList[string].light_image,
                            id2 = clubGroupList[string + 1]._id,
                            clubName2 = clubGroupList[string + 1].short_title,
                            clubText2 = clubGroupList[string + 1].title,
                            darkImage2 = clubGroupList[string + 1].dark_image,
                            lightImage2 = clubGroupList[string + 1].light_image,
                        )
                    )
                }
            }

        } else {
            clubList.add(
                ClubSelectionModel()
            )
        }
        selectClubViewPagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Number of clubs per page in the average-distance pager.
     */
    private val size: Int = 8

    /**
     * Keeps only clubs with isSelected set and splits them into pages of `size`. Example: 19
     * selected clubs give two full pages of 8 and a last page of 3. With none selected,
     * averageClubList stays empty and the adapter is notified anyway.
     */
    private fun addDataToAverageClubData(it: GolfClubModel) {
        averageClubList.clear()
        val clubList = ArrayList<GolfClubModel.Data>()
        for (i in it.data!!) {
            if (i.isSelected) {
                clubList.add(i)
            }
        }

        val mainListSize = clubList.size / size
        val subGroupLastElementsCount = clubList.size % size

        if (mainListSize > 0) {
            var string = 0
            for (i in 1..mainListSize) {
                val clubGroupList: ArrayList<GolfClubModel.Data> = ArrayList()
                clubGroupList.clear()
                for (j in 0 until size) {
                    // string is the offset of the current page's first club; it advances by `size`
                    // after each page.
                    clubGroupList.add(clubList[string + j])
                }
                string += size
                averageClubList.add(clubGroupList)
            }
        }

        if (subGroupLastElementsCount > 0) {
            // Offset of the first club after the full pages; the remaining clubs form the last,
            // shorter page.
            val string = mainListSize * size
            val clubGroupList: ArrayList<GolfClubModel.Data> = ArrayList()
            clubGroupList.clear()
            for (j in 0 until subGroupLastElementsCount) {
                clubGroupList.add(clubList[string + j])
            }
            averageClubList.add(clubGroupList)
        }

        historyClubViewPagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Clears the flags on every page first, so at most one slot in the whole pager is marked.
     * subPosition 1, 2 or 3 maps to slot id1, id2 or id3. Any other value leaves all slots cleared
     * and selectedClubID unchanged. position must be a valid clubList index.
     */
    override fun onSelectClub(position: Int, subPosition: Int) {
        for (j in clubList) {
            j.isFirst = false
            j.isSecond = false
            j.isThird = false
        }
        if (subPosition == 1) {
            clubList[position].isFirst = true
            selectedClubID = clubList[position].id1
        } else if (subPosition == 2) {
            clubList[position].isSecond = true
            selectedClubID = clubList[position].id2
        } else if (subPosition == 3) {
            clubList[position].isThird = true
            selectedClubID = clubList[position].id3
        }
        selectClubViewPagerAdapter?.notifyDataSetChanged()
    }


    /**
     * Labels are only applied when GlobalParams.languageModel is set; a missing entry becomes an
     * empty string. The lateinit TextViews must already be bound by init.
     */
    private fun setUpLanguage() {

        //set language
        if (GlobalParams.languageModel != null) {
            drivingDistanceText.text =
                GlobalParams.languageModel?.driving_distance ?: ""
            btnLogClub?.text = GlobalParams.languageModel?.log_club ?: ""
            btnAddClub?.text = GlobalParams.languageModel?.add_club ?: ""
            tvShotTracking.text = GlobalParams.languageModel?.shot_tracking ?: ""
            btnAddDistance?.text = GlobalParams.languageModel?.add_distances ?: ""
            tvAvgDistanceText.text = GlobalParams.languageModel?.my_clubs_average_distance ?: ""
            tvThisIsAvgText.text =
                GlobalParams.languageModel?.this_is_the_average_distance_for_each_club ?: ""
        }

    }


    /**
     * Resets requested by ShotTrackingAdapter have no effect in this fragment.
     */
    override fun onResetClub(id: String) {
    }
}
