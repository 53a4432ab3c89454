/*
 * Drives a golf round's distance screen. It measures the player's GPS position against the current
 * hole's last logged shot or start point, lets the player pick a club from paged groups and log a
 * shot into the Realm round record, and shows per-hole shot slots, pages of club averages, a
 * reconnect banner and a true/straight-line distance widget. Data arrives through the
 * activity-scoped ViewerViewModel LiveData and the location service's LiveData, and each observer
 * rebuilds its own list and adapter. Realm writes report back through the listener set in
 * initRealm, which re-reads the round and posts it to scoreUpdateLiveData, so the shot list
 * refreshes along the same path. The view model and Realm provider are created in onCreate, views
 * are bound in onCreateView, and observers are wired in onViewCreated in an order that the dot
 * helpers rely on.
 */
package com.jalsano.ui.fragments.combine

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.AddClubDataModel
import com.jalsano.data.ClubSelectionModel
import com.jalsano.data.GlobalParams
import com.jalsano.data.GolfClubModel
import com.jalsano.data.LatLng
import com.jalsano.data.ReconnectStatus
import com.jalsano.data.ScoreAllShortsDataModel
import com.jalsano.data.ShotTrackingDataModel
import com.jalsano.data.TrueDistanceDataModel
import com.jalsano.data.TrueDistanceEnum
import com.jalsano.locationService.LocationUpdateService
import com.jalsano.realm.OnRealmDataSetChangeListener
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.realm.RealmTransactionType
import com.jalsano.ui.adapter.AddDistancesAdapter
import com.jalsano.ui.adapter.HistoryClubViewPagerAdapter
import com.jalsano.ui.adapter.SelectClubViewPagerAdapter
import com.jalsano.ui.adapter.ShotTrackingAdapter
import com.jalsano.ui.adapter.TrueDistanceDataAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.ui.custom.CustomSwitch
import com.jalsano.ui.custom.GridSpacingItemDecoration
import com.jalsano.ui.custom.TextViewOutline
import com.jalsano.ui.fragments.bottomsheet.AddClubBottomSheetDialogFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.Intersection
import com.jalsano.utils.MyUtils
import com.jalsano.utils.applyOffset
import com.jalsano.utils.formatCustom
import com.jalsano.utils.showToast
import com.jalsano.utils.toIntYards
import com.jalsano.utils.toMeters
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elritor.google.maps.android.PolyUtil
import org.bson.codecs.ObjectIdGenerator

/**
 * Keeps all screen state in fields. Most views are nullable and reached with safe calls, but the
 * lateinit views must be bound by init before setUpLanguage or the dot helpers touch them.
 */
class CombineDistancesFragment : Fragment() {
    /**
     * Pages for the club selection pager, each holding up to three selected clubs. The list is
     * passed by reference to SelectClubViewPagerAdapter, so addClubData clears and refills it in
     * place and never replaces it.
     */
    private val clubList = ArrayList<ClubSelectionModel>()

    private var viewRootsTrueDistance: View? = null
    private var rlIconTrueDistance: RelativeLayout? = null
    private var icTrueDistance: ShapeableImageView? = null
    private var tvTrueTitle: TextView? = null
    private var tvTrueSubTitle: TextView? = null
    private var tvTrueCenterDistance: TextView? = null
    private var tvCenterText: TextView? = null
    private var tvTrueUnit: TextView? = null
    private var tvTrueUnit2: TextView? = null
    private var tvTrueAddition: TextViewOutline? = null
    private var tvAdj: TextView? = null
    private var viewTrueDivider: View? = null
    private var selectClubViewPagerAdapter: SelectClubViewPagerAdapter? = null
    private var historyClubViewPagerAdapter: HistoryClubViewPagerAdapter? = null
    private var shotTrackingAdapter: ShotTrackingAdapter? = null
    private var trueDistanceDataAdapter: TrueDistanceDataAdapter? = null
    private var ctx: Context? = null
    private var btnAddClub: AppCompatButton? = null
    private var btnReconnect: AppCompatButton? = null
    private var clTrueDistanceText: ConstraintLayout? = null
    private var dropDownTrueDistance: RelativeLayout? = null
    private var selectClubViewPager: ViewPager2? = null
    private var historyViewPager: ViewPager2? = null
    private var btnLogClub: AppCompatButton? = null
    private var btnResetClub: AppCompatButton? = null
    private var btnAddDistances: AppCompatButton? = null
    private var btnStartShot: AppCompatButton? = null
    private var clStartShot: ConstraintLayout? = null
    private var clTrueDistances: ConstraintLayout? = null
    private var clReconnectBlock: ConstraintLayout? = null
    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null
    private var ivReconnectCross: ImageView? = null
    private var clClubSelectionBlock: ConstraintLayout? = null
    private lateinit var llDot1: LinearLayout
    private lateinit var llDot2: LinearLayout
    /**
     * Indicator views kept so the page-change callbacks can re-tint them. dots1 belongs to the
     * club selection pager and dots2 to the history pager.
     */
    private var dots1: ArrayList<ImageView> = ArrayList()
    private var dots2: ArrayList<ImageView> = ArrayList()
    /**
     * Scratch count shared by both dot builders. Each builder overwrites it with its own adapter's
     * item count before using it.
     */
    private var dotCount = 0
    private var tvLongestDrive: TextView? = null
    private var rvShotTrack: RecyclerView? = null
    /**
     * The selected* fields are copied from the chosen slot in onSelectClub and read when a shot is
     * logged. addClubData sets selectedClubID back to null, so after any club-page rebuild the
     * player has to pick a club again.
     */
    private var selectedClubID: String? = null
    private var selectedTittle: String? = null
    private var selectedShortTittle: String? = null
    private var selectedClubIconLight: String? = null
    private var selectedClubIconDark: String? = null
    private lateinit var drivingDistanceText: TextView
    private var tvLongestDriveUnit: TextView? = null
    private lateinit var tvShotTracking: TextView
    private lateinit var tvAvgDistanceText: TextView
    private lateinit var tvThisIsAvgText: TextView
    /**
     * Latest position from LocationUpdateService, with GlobalParams.offset applied when an offset
     * is set.
     */
    private var currentLocation: Location? = null
    /**
     * Rows for the add-distances popup. Their isSelected and distance values become the body of
     * the club distance update request.
     */
    private val dynamicClubList = arrayListOf<AddClubDataModel>()
    private var viewerViewModel: ViewerViewModel? = null
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var icDropDrown: ShapeableImageView? = null
    /**
     * The nine slots of the current hole that are handed to ShotTrackingAdapter. It refers to an
     * entry of totalShotList, not to a copy.
     */
    private var holeShotList = arrayListOf<ShotTrackingDataModel>()
    private var rvTrueDistance: RecyclerView? = null

    private var realmRoundDetailsModel: RealmRoundDetailsModel? = null
    /**
     * The hole value from holeChangeLiveData plus 9. It indexes roundData and totalShotList
     * directly, and holeIndex - 9 indexes centralPathList and the tee box location list.
     */
    private var holeIndex: Int? = null
    private var trueDistanceDataModel: TrueDistanceDataModel? = null
    private var rvAddDistances: RecyclerView? = null
    private var addDistancesAdapter: AddDistancesAdapter? = null
    /**
     * Distance from the hole's reference point to the player, set by the location observer. It is
     * 0 when holeIndex lies past roundData.
     */
    private var distance: Int? = null
    private var golfClubModel: GolfClubModel? = null
    /**
     * Strings cached from the last true-distance pair, so toggling the widget mode can redisplay
     * values without waiting for a new pair.
     */
    private var centerTrueDistance: String = ""
    private var AdjTrueDistance: String = ""
    private var center1TrueDistance: String = ""
    /**
     * One list of nine shot slots per hole, indexed by holeIndex.
     */
    private val totalShotList = arrayListOf<ArrayList<ShotTrackingDataModel>>()
    /**
     * Registered with observeForever, so the reference is kept to remove it on re-registration and
     * in onDestroy.
     */
    private var reconnectObserver: Observer<ReconnectStatus>? = null
    private var trueDistanceSwitch: CustomSwitch? = null
    /**
     * Pages of up to eight selected clubs for the history pager, filled by
     * addDataToAverageClubData.
     */
    private val averageClubList = arrayListOf<ArrayList<GolfClubModel.Data>>()
    var progressBar: CustomProgressDialog? = null

    override fun onAttach(context: Context) {
        // The context is stored at attach time. Adapters and drawable lookups later use it with
        // !!, so they expect the fragment to be attached.
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both setup steps run before super.onCreate. initViewModel must come first because the
        // Realm callbacks post to viewerViewModel.
        initViewModel()
        initRealm()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.fragment_distances, container, false)
        // init binds every view and builds the true-distance adapter before onViewCreated wires
        // the observers that use them.
        init(rootView)
        return rootView
    }

    private fun initRealm() {
        // This listener receives the results of the insertClub, deleteClub and
        // setCustomStartLocation calls made elsewhere in this fragment.
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider!!.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
                when (type) {
                    RealmTransactionType.CLUB_UPDATE -> {
                        // After a shot is logged, the round is read again from Realm and posted.
                        // roundDetailsListener then rebuilds the shot slots, and addClubData
                        // rebuilds the club pages, which also clears the selected club.
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                            GlobalParams.courseDetailsModel.roundId
                        )
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        golfClubModel?.let {
                            addClubData(it)
                        }
                        this@CombineDistancesFragment.showToast(GlobalParams.languageModel?.club_logged_successfully!!)
                    }

                    RealmTransactionType.CLUB_DELETE -> {
                        // A reset started from the shot list reloads the round the same way as a
                        // logged shot but shows no success toast.
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                            GlobalParams.courseDetailsModel.roundId
                        )
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        golfClubModel?.let {
                            addClubData(it)
                        }
                    }

                    RealmTransactionType.SET_START_LOCATION -> {
                        // Reposting the round after a custom start is saved lets the location
                        // observer see the hole's updated start state.
                        realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                            GlobalParams.courseDetailsModel.roundId
                        )
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                    }

                    else -> {
                    }
                }
            }

            // Only club updates and deletes show a failure toast. Every failure, whatever its
            // type, is logged.
            override fun onDataSetChangedFailure(type: RealmTransactionType, e: Exception) {
                when (type) {
                    RealmTransactionType.CLUB_UPDATE -> {
                        this@CombineDistancesFragment.showToast(GlobalParams.languageModel?.unable_to_log_club!!)
                    }

                    RealmTransactionType.CLUB_DELETE -> {
                        this@CombineDistancesFragment.showToast("Unable to Reset")
                    }

                    else -> {
                    }
                }
                Log.d("realmError", e.toString())
            }
        })
    }

    private fun init(view: View) {
        // Shown while the club distance update request is running and dismissed in each of its
        // callbacks.
        progressBar = CustomProgressDialog(ctx)
        drivingDistanceText = view.findViewById(R.id.driving_distance_text)
        btnAddClub = view.findViewById(R.id.btn_add_club)
        btnAddDistances = view.findViewById(R.id.btn_add_distances)
        btnLogClub = view.findViewById(R.id.btn_log_club)
        btnResetClub = view.findViewById(R.id.btn_reset_club)
        selectClubViewPager = view.findViewById(R.id.viewpager_select_club)
        llDot1 = view.findViewById(R.id.ll_dot1)
        llDot2 = view.findViewById(R.id.ll_dot2)
        historyViewPager = view.findViewById(R.id.viewpager_history)
        tvLongestDrive = view.findViewById(R.id.tv_longest_drive)
        tvLongestDriveUnit = view.findViewById(R.id.tv_longest_drive_unit)
        rvShotTrack = view.findViewById(R.id.rv_shot_tracking)
        btnStartShot = view.findViewById(R.id.btn_start_shot)
        clClubSelectionBlock = view.findViewById(R.id.cl_1)
        clStartShot = view.findViewById(R.id.cl_start_shot)
        // The label reads "M" only when metrics is exactly "meters". Any other value, null
        // included, gives "Y".
        tvLongestDriveUnit?.text =
            if (GlobalParams.userSettingModel.metrics == "meters") "M" else "Y"
        ivReconnectCross = view.findViewById(R.id.iv_reconnect_cross)
        btnReconnect = view.findViewById(R.id.btn_reconnect)
        clReconnectBlock = view.findViewById(R.id.cl_reconnect_block)
        tvShotTracking = view.findViewById(R.id.tv_shot_tracking)
        tvAvgDistanceText = view.findViewById(R.id.tv_avg_distance_text)
        tvThisIsAvgText = view.findViewById(R.id.tv_this_is_avg)
        clTrueDistances = view.findViewById<ConstraintLayout>(R.id.cl_true_distances)
        // Visibility of the true-distance block is taken from the global setting once, when the
        // view is created.
        if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance) {
            clTrueDistances?.visibility = View.VISIBLE
        } else {
            clTrueDistances?.visibility = View.GONE
        }
        clTrueDistanceText = view.findViewById(R.id.cl_true_distance_text)
        rvTrueDistance = view.findViewById(R.id.rv_true_distance)
        dropDownTrueDistance = view.findViewById(R.id.iv_true_distances)
        clTrueDistanceWidget = view.findViewById(R.id.cl_true_distance_widget)
        // Tag 0 means true-distance mode and tag 1 means straight-line mode. trueDistanceTextSet
        // and observeTrueDistanceButtonClick both read this tag.
        clTrueDistanceWidget?.tag = 0
        rlCrossTrueDistanceWidget = view.findViewById(R.id.rl_cross_true_distance_widget)
        icDropDrown = view.findViewById(R.id.ic_drop_drown)
        viewRootsTrueDistance = view.findViewById(R.id.view)
        rlIconTrueDistance = view.findViewById(R.id.rl_true_icon)
        icTrueDistance = view.findViewById(R.id.ic_true_distance)
        tvTrueTitle = view.findViewById(R.id.tv_true)
        tvTrueSubTitle = view.findViewById(R.id.tv_distance)
        tvTrueCenterDistance = view.findViewById(R.id.tv_true_center_distance)
        tvCenterText = view.findViewById(R.id.tv_center_text)
        tvTrueUnit = view.findViewById(R.id.tv_true_unit)
        tvTrueUnit2 = view.findViewById(R.id.tv_true_unit_2)
        tvTrueAddition = view.findViewById(R.id.tv_true_addition)
        tvAdj = view.findViewById(R.id.tv_adj)
        viewTrueDivider = view.findViewById(R.id.view_true_divider)

        rvTrueDistance?.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                32,
                false
            )
        )
        // The adapter works directly on GlobalParams.listTureDistance, so each toggle here changes
        // the shared global entry at that position.
        trueDistanceDataAdapter =
            TrueDistanceDataAdapter(GlobalParams.listTureDistance, true) { trueDistanceEnum, position ->
                when (trueDistanceEnum) {
                    // WIND flips isSelectedStraightLine but keeps the c_D8 background in both
                    // states.
                    TrueDistanceEnum.WIND -> {
                        if (GlobalParams.listTureDistance[position].isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        }
                    }

                    // For SLOPE, HUMIDITY, ELEVATION and TEMPERATURE, deselecting sets c_FF_10 and
                    // selecting sets c_OD_10. Any other enum value changes nothing but still
                    // redraws its row.
                    TrueDistanceEnum.SLOPE -> {
                        if (GlobalParams.listTureDistance[position].isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    TrueDistanceEnum.HUMIDITY -> {
                        if (GlobalParams.listTureDistance[position].isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    TrueDistanceEnum.ELEVATION -> {
                        if (GlobalParams.listTureDistance[position].isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    TrueDistanceEnum.TEMPERATURE -> {
                        if (GlobalParams.listTureDistance[position].isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }

                    else -> {}
                }
                // Only the tapped row is redrawn.
                trueDistanceDataAdapter?.notifyItemChanged(position)
            }
        rvTrueDistance?.adapter = trueDistanceDataAdapter
    }

    private fun initViewPagerAdapter() {
        // Builds the club picker on clubList. The callback keeps a single selection across all
        // pages.
        selectClubViewPagerAdapter =
            SelectClubViewPagerAdapter(
                clubList,
                object : SelectClubViewPagerAdapter.OnClubSelectedListener {
                    override fun onSelectClub(position: Int, subPosition: Int) {
                        // Negative indexes are ignored.
                        if (position > -1 && subPosition > -1) {
                            // Every flag on every page is cleared before one is set, so only one
                            // club is marked. For example, position 2 with subPosition 3 sets
                            // clubList[2].isThird and copies id3, clubText3, clubName3 and the
                            // third images into the selected fields. A subPosition outside 1 to 3
                            // clears all flags and leaves the selected fields unchanged.
                            clubList.forEach {
                                it.isFirst = false
                                it.isSecond = false
                                it.isThird = false
                            }
                            when (subPosition) {
                                1 -> {
                                    clubList[position].isFirst = true

                                    selectedClubID = clubList[position].id1
                                    selectedTittle = clubList[position].clubText1
                                    selectedShortTittle = clubList[position].clubName1
                                    selectedClubIconLight = clubList[position].lightImage1
                                    selectedClubIconDark = clubList[position].darkImage1
                                }

                                2 -> {
                                    clubList[position].isSecond = true
                                    selectedClubID = clubList[position].id2
                                    selectedTittle = clubList[position].clubText2
                                    selectedShortTittle = clubList[position].clubName2
                                    selectedClubIconLight = clubList[position].lightImage2
                                    selectedClubIconDark = clubList[position].darkImage2
                                }

                                3 -> {
                                    clubList[position].isThird = true
                                    selectedClubID = clubList[position].id3
                                    selectedTittle = clubList[position].clubText3
                                    selectedShortTittle = clubList[position].clubName3
                                    selectedClubIconLight = clubList[position].lightImage3
                                    selectedClubIconDark = clubList[position].darkImage3
                                }
                            }
                            // A full refresh is needed because cleared flags on other pages must
                            // be redrawn too.
                            selectClubViewPagerAdapter?.notifyDataSetChanged()
                        }
                    }
                },
                ctx = ctx!!
            )
        selectClubViewPager?.adapter = selectClubViewPagerAdapter
        // Both dot helpers read the adapter's itemCount with !!, so they can only run after the
        // adapter has been assigned.
        addDots1AccordingToSelectClub()
        selectClubPageChangeListener()

        //initializing history view pager
        historyClubViewPagerAdapter = HistoryClubViewPagerAdapter(ctx = ctx!!, list = averageClubList)
        historyViewPager?.adapter = historyClubViewPagerAdapter
        addDotsAccordingToHistoryClub()
        historyClubPageChangeListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Seeds totalShotList with empty nine-slot holes for the course's hole count, so the hole
        // and round observers can index it before round details arrive.
        addDataToShotTrackList(GlobalParams.courseDetailsModel.totalHole)
        setUpLanguage()
        // This must run before clubUpdateListener, because that observer calls dot helpers that
        // dereference the pager adapters with !!.
        initViewPagerAdapter()
        onClicks()
        clubUpdateListener()
        roundDetailsListener()
        onHoleChangeListener()
        getCurrentLocation()
        profileUpdateListener()
        observeReconnectionAll()
        observeTrueDistanceRecycleClick()
        super.onViewCreated(view, savedInstanceState)

    }

    private fun getCurrentLocation() {
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        LocationUpdateService.liveData.observe(viewLifecycleOwner) { location ->
            currentLocation = location
            if (GlobalParams.offset != null) {
                currentLocation = currentLocation?.applyOffset(GlobalParams.offset!!)
            }
            if (currentLocation != null) {
                // Distance and block visibility are computed only once both the hole and the round
                // are known. Otherwise only the course check below can update the label.
                if (holeIndex != null && realmRoundDetailsModel != null) {
                    if (holeIndex!! < realmRoundDetailsModel?.roundData?.size!!) {
                        // The reference point is the last logged shot's stored lat/lng strings,
                        // parsed to doubles. With no shots yet, the hole's start coordinates are
                        // used.
                        if (realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots?.size!! > 0) {
                            distance = MyUtils().distanceBetween(GlobalParams.userSettingModel.metrics == "meters", realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots?.last()?.lat!!.toDouble(), realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots?.last()?.lng!!.toDouble(), currentLocation!!.latitude, currentLocation!!.longitude)
                        } else {
                            distance =
                                MyUtils().distanceBetween(GlobalParams.userSettingModel.metrics == "meters", realmRoundDetailsModel?.roundData!![holeIndex!!].startLat!!, realmRoundDetailsModel?.roundData!![holeIndex!!].startLon!!, currentLocation!!.latitude, currentLocation!!.longitude)
                        }
                    } else {
                        // A hole past roundData gets 0, which skips the visibility switch below
                        // and shows 0 on the label.
                        distance = 0
                    }
                    // Far from the last shot (or start) shows club selection, close to it offers a new start
                    val roundDataModel = realmRoundDetailsModel?.roundData?.getOrNull(holeIndex!!)
                    // A hole with a custom start location, or a zero distance, falls to the final
                    // else, which forces club selection into view.
                    if (roundDataModel != null && !roundDataModel.isCustomStartLocation && distance!! > 0) {
                        // The threshold is 50. In meters mode the distance is first converted with
                        // toIntYards before the comparison. In yards mode, 72 shows club
                        // selection, 30 shows the start-shot block, and exactly 50 matches neither
                        // branch, so visibility stays as it was.
                        if (
                            ((GlobalParams.userSettingModel.metrics == "meters" && distance?.toIntYards()!! > 50) || (distance!! > 50 && GlobalParams.userSettingModel.metrics != "meters"))
                        ) {
                            // Visibility is only changed when the target block is not already
                            // shown.
                            if (clClubSelectionBlock != null && clClubSelectionBlock!!.visibility != View.VISIBLE) {
                                clClubSelectionBlock?.visibility = View.VISIBLE
                                clStartShot?.visibility = View.GONE
                            }
                        } else if (((GlobalParams.userSettingModel.metrics == "meters" && distance?.toIntYards()!! < 50) || (distance!! < 50 && GlobalParams.userSettingModel.metrics != "meters"))) {
                            if (clStartShot != null && clStartShot
                                    ?.visibility != View.VISIBLE
                            ) {
                                clClubSelectionBlock?.visibility = View.GONE
                                clStartShot?.visibility = View.VISIBLE
                            }
                        }
                    } else if (clClubSelectionBlock != null && clClubSelectionBlock!!.visibility != View.VISIBLE) {
                        clClubSelectionBlock?.visibility = View.VISIBLE
                        clStartShot?.visibility = View.GONE
                    }
                }
                // isInTheCourse gets the location as delivered, before the offset. Inside the
                // course with a known hole, the distance is shown capped at 999, so 1200 shows as
                // 999. Outside the course the label shows "--". Inside with no hole, the label is
                // left unchanged.
                if (holeIndex != null && isInTheCourse(location.latitude, location.longitude)) {
                    tvLongestDrive?.text = (
                        minOf(999, distance?:0)
                        ).toString()
                } else if (!isInTheCourse(location.latitude, location.longitude)) {
                    tvLongestDrive?.text = "--"
                }
            }
        }
    }

    private fun initViewModel() {
        // Needs the host activity. Without one it shows a toast and leaves viewerViewModel null,
        // and because every later use is a safe call, none of the observers get registered.
        viewerViewModel = if (activity != null) {
            ViewModelProvider(requireActivity()).get(ViewerViewModel::class.java)
        } else {
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
            return
        }
    }

    private fun clubUpdateListener() {
        // Each new club model rebuilds the selection pages and their dots, then the average pages
        // and their dots. Each dot helper must follow its list rebuild because it reads the
        // adapter item count.
        viewerViewModel?.clubUpdateLiveData?.observe(viewLifecycleOwner) {
            golfClubModel = it
            addClubData(golfClubModel!!)
            addDots1AccordingToSelectClub()
            addDataToAverageClubData(golfClubModel!!)
            addDotsAccordingToHistoryClub()
        }
    }

    private fun roundDetailsListener() {
        // Null posts are ignored. The slots are resized to roundData's size, falling back to the
        // course hole count, so every hole returns to empty slots and only the current hole is
        // refilled from stored shots.
        viewerViewModel?.scoreUpdateLiveData?.observe(viewLifecycleOwner) {
            realmRoundDetailsModel = it
            if (realmRoundDetailsModel != null) {
                addDataToShotTrackList(realmRoundDetailsModel?.roundData?.size ?: GlobalParams.courseDetailsModel.totalHole)
                if (holeIndex != null && holeIndex!! < totalShotList.size) {
                    addDataToShotTrackList(
                        realmRoundDetailsModel!!,
                        holeIndex!!
                    )
                }
            }
        }
    }

    private fun onHoleChangeListener() {
        viewerViewModel?.holeChangeLiveData?.observe(viewLifecycleOwner) {
            // This offset matches the holeIndex - 9 lookups used when logging a shot.
            holeIndex = it.hole + 9
            if (realmRoundDetailsModel != null) {
                (golfClubModel)?.let { it1 -> addClubData(it1) }
                if (holeIndex!! < totalShotList.size) {
                    addDataToShotTrackList(
                        realmRoundDetailsModel!!,
                        holeIndex!!
                    )
                }
            }
        }
    }

    private fun addDataToShotTrackList(value: Int) {
        // Discards any filled slots before rebuilding.
        totalShotList.clear()
        repeat(value) {
            val shotList = arrayListOf<ShotTrackingDataModel>()
            // For example, a value of 18 gives 18 lists of nine slots numbered 1 to 9, each with
            // an empty id and distance 0.
            repeat(9) { shortIndex ->
                shotList.add(
                    ShotTrackingDataModel(
                        "",
                        shortIndex + 1,
                        "",
                        "",
                        "",
                        0
                    )
                )
            }
            totalShotList.add(shotList)
        }
    }

    /**
     * Replaces one hole's slot list with its stored shots, then builds a new ShotTrackingAdapter
     * for that hole. Callers check that holeIndex is below totalShotList.size, which the read
     * after this block depends on.
     */
    private fun addDataToShotTrackList(
        realmRoundDetailsModel: RealmRoundDetailsModel,
        holeIndex: Int
    ) {
        var lastIndex = 0
        // Only holes inside roundData are rebuilt. For any other hole, the existing slots at
        // holeIndex are shown as they are.
        if (holeIndex < realmRoundDetailsModel.roundData?.size!!) {
            val shotList = arrayListOf<ShotTrackingDataModel>()
            val allRealmShortList = realmRoundDetailsModel.roundData?.get(holeIndex)?.allShots
            allRealmShortList?.let { list ->
                lastIndex = if (list.size > 0) {
                    list.size - 1
                } else {
                    0
                }
                // Stored shots fill the first slots and the rest stay empty. The last stored shot
                // is built with both boolean flags true, while earlier ones get true then false.
                // For example, 4 stored shots fill slots 1 to 4, flag slot 4 as the last, and
                // leave 5 to 9 empty. Beyond nine stored shots, only the first nine are shown.
                repeat(9) { shortIndex ->
                    if (shortIndex < list.size) {
                        if (shortIndex == allRealmShortList.lastIndex) {
                            shotList.add(
                                ShotTrackingDataModel(
                                    list[shortIndex]?._id ?: "",
                                    shortIndex + 1,
                                    list[shortIndex]?.dark_image ?: "",
                                    list[shortIndex]?.light_image ?: "",
                                    list[shortIndex]?.club_name ?: "",
                                    list[shortIndex]?.distance!!,
                                    true,
                                    true,
                                    GlobalParams.userSettingModel.metrics!!
                                )
                            )
                        } else {
                            shotList.add(
                                ShotTrackingDataModel(
                                    list[shortIndex]?._id!!,
                                    shortIndex + 1,
                                    list[shortIndex]?.dark_image ?: "",
                                    list[shortIndex]?.light_image ?: "",
                                    list[shortIndex]?.club_name ?: "",
                                    list[shortIndex]?.distance!!,
                                    true,
                                    false,
                                    GlobalParams.userSettingModel.metrics!!
                                )
                            )
                        }
                    } else {
                        shotList.add(
                            ShotTrackingDataModel(
                                "",
                                shortIndex + 1,
                                "",
                                "",
                                "",
                                0
                            )
                        )
                    }
                }
            }
            if (holeIndex < totalShotList.size) {
                // The new list is stored only when the hole has a slot entry.
                totalShotList[holeIndex] = shotList
            }

        }

        // holeShotList refers to the list inside totalShotList, so both see the same slots.
        holeShotList = totalShotList[holeIndex]
        shotTrackingAdapter =
            ShotTrackingAdapter(holeShotList, object : ShotTrackingAdapter.OnResetClubCallback {
                override fun onResetClub(id: String) {
                    realmDataBaseProvider?.deleteClub(
                        GlobalParams.courseDetailsModel.roundId,
                        id,
                        ""
                    )
                }
            }, ctx!!)
        rvShotTrack?.adapter = shotTrackingAdapter
        // Filled slots are the ones with a non-empty id.
        val holeList = holeShotList.filter {
            it.id != ""
        }
        // Scrolls only when more than five slots are filled. For example, 7 stored shots give
        // lastIndex 6, which is brought into view.
        if (holeList.size > 5) {
            rvShotTrack?.scrollToPosition(lastIndex)
        }

    }

    private fun profileUpdateListener() {
        // Acts only once a round is loaded. It updates the unit label, then re-reads and reposts
        // the round so the slots are rebuilt with the current metrics passed to each
        // ShotTrackingDataModel, and redraws the history pages.
        viewerViewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) {
            if (realmRoundDetailsModel != null) {
                if (GlobalParams.userSettingModel.metrics == "meters") {
                    tvLongestDriveUnit?.text = "M"
                } else {
                    tvLongestDriveUnit?.text = "Y"
                }

                if (holeIndex != null) {
                    realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                        GlobalParams.courseDetailsModel.roundId
                    )
                    viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                }
                historyClubViewPagerAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun onClicks() {
        // Tapping the widget switches between true and straight-line mode.
        viewRootsTrueDistance?.setOnClickListener {
            observeTrueDistanceButtonClick()
        }
        // The drop-down shows or hides the factor list, and the arrow is rotated 180 degrees while
        // the list is open.
        dropDownTrueDistance?.setOnClickListener {
            if (rvTrueDistance?.visibility == View.VISIBLE) {
                rvTrueDistance?.visibility = View.GONE
                icDropDrown?.rotation = 0f
            } else {
                icDropDrown?.rotation = 180f
                rvTrueDistance?.visibility = View.VISIBLE
            }
        }
        btnAddClub?.setOnClickListener {
            // The add-club sheet opens only after a club model has been received.
            golfClubModel?.let {
                AddClubBottomSheetDialogFragment.newInstance(it).show(childFragmentManager, "")
            }
        }
        btnLogClub?.setOnClickListener {
            // This local value shadows the distance field. Logging never changes what the location
            // observer stored.
            var distance: Int
            // Without a location or a loaded round, the tap does nothing.
            if (currentLocation != null && realmRoundDetailsModel != null) {
                // Logging needs the player inside the course outline and a tee box list. Otherwise
                // the else branch shows a toast and resyncs the screen.
                if (isInTheCourse(currentLocation!!.latitude, currentLocation!!.longitude) && GlobalParams.courseDetailsModel.teeBoxList != null) {
                    if (selectedClubID != null) {
                        // Leaves the click handler when the hole is unknown or lies past
                        // roundData.
                        if (holeIndex == null || holeIndex!! >= (realmRoundDetailsModel?.roundData?.size ?: 0)) return@setOnClickListener
                        // A hole accepts at most 9 shots, one for each slot in the shot list.
                        if (realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots?.size!! < 9) {
                            val model = ScoreAllShortsDataModel()

                            // Passes true as the first argument, the same value the location
                            // observer passes when the unit setting is meters, and measures from
                            // the last shot or, with no shots yet, from the hole's start.
                            distance = if (holeIndex!! < realmRoundDetailsModel?.roundData?.size!!) {
                                if (realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots?.size!! > 0) {
                                    MyUtils().distanceBetween(true,realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots?.last()?.lat!!.toDouble(), realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots?.last()?.lng!!.toDouble(), currentLocation!!.latitude, currentLocation!!.longitude)
                                } else {
                                    MyUtils().distanceBetween(true,realmRoundDetailsModel?.roundData!![holeIndex!!].startLat!!, realmRoundDetailsModel?.roundData!![holeIndex!!].startLon!!, currentLocation!!.latitude, currentLocation!!.longitude)
                                    }
                            } else {
                                0
                            }
                            // The stored distance is capped at 999, but the zero check below uses
                            // the uncapped value.
                            model.distance = minOf(999, distance)
                            model.clubId = selectedClubID
                            model.lat = currentLocation?.latitude.toString()
                            model.lng = currentLocation?.longitude.toString()
                            model.roundId = GlobalParams.courseDetailsModel.roundId

                            model.holeId = realmRoundDetailsModel?.roundData?.get(holeIndex!!)?._id
                            // A fresh ObjectId string becomes the local id of the shot. Resetting
                            // the shot later uses this same id.
                            model._id = ObjectIdGenerator().generate().toString()
                            model.club_name = selectedTittle
                            model.short_title = selectedShortTittle
                            model.clubIcon = selectedClubIconLight
                            model.clubIconLight = selectedClubIconLight
                            model.clubIconDark = selectedClubIconDark
                            // Runs only when the hole has a central path at holeIndex - 9. It
                            // passes that path, the player's position and the hole's tee box
                            // location to getIntersection, and copies the side, the distance and
                            // the intersection point into the shot.
                            if ((holeIndex!! - 9) < GlobalParams.centralPathList.size) {
                                val intersection = Intersection()
                                val x = intersection.getIntersection(
                                    GlobalParams.centralPathList[holeIndex!! - 9],
                                    LatLng(currentLocation!!.latitude, currentLocation!!.longitude),
                                    LatLng(GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(
                                            holeIndex!! - 9)?.lat!!,GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(
                                                holeIndex!! - 9)?.lng!!))
                                model.side = x.side
                                model.centerIntersectDistance  = x.distance
                                model.intersectionLat = x.intersectionLatLng.lat
                                model.intersectionLng = x.intersectionLatLng.lng
                            }
                            // A distance of zero or less is rejected with a toast. Otherwise
                            // insertClub runs, and its result arrives as CLUB_UPDATE in initRealm.
                            if(distance <= 0) {
                                showToast("You can't log 0 track distance")
                            } else {
                                realmDataBaseProvider?.insertClub(model)
                            }
                        } else {
                            showToast("You have reached the maximum shot limit")

                        }
                    } else {
                        showToast(GlobalParams.languageModel?.please_select_a_club ?: "Please select a club")
                    }
                } else {
                    showToast(GlobalParams.languageModel?.your_location_is_outside_of_the_course ?: "Your location is outside of the course")

                    // When outside the course, the round and club pages are reloaded so the screen
                    // matches the stored state. This also clears the selected club.
                    realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(
                        GlobalParams.courseDetailsModel.roundId
                    )
                    viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                    golfClubModel?.let {
                        addClubData(it)
                    }
                    addDots1AccordingToSelectClub()

                }
            }
        }
        btnResetClub?.setOnClickListener {
        }
        btnAddDistances?.setOnClickListener {
            showAddDistancePopUpWindow()
        }
        // Switches to club selection and stores the current position as the hole's custom start.
        // The result arrives as SET_START_LOCATION. This uses holeIndex with !!, so it expects a
        // known hole.
        btnStartShot?.setOnClickListener {
            clStartShot?.visibility = View.GONE
            clClubSelectionBlock?.visibility = View.VISIBLE
            if (realmRoundDetailsModel != null && currentLocation != null) {
                realmDataBaseProvider?.setCustomStartLocation(
                    currentLocation!!,
                    realmRoundDetailsModel?.roundData?.get(holeIndex!!)?._id!!
                )
            }
        }
        btnReconnect?.setOnClickListener {
            // The button and the cross only post a status. observeReconnectionAll reacts to these
            // same values to update the banner.
            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }
        ivReconnectCross?.setOnClickListener {
            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISMISS)
        }
    }

    /**
     * Runs only when a round is loaded. Each popup row still marked selected becomes a
     * clubId/distance object in the "selected_golfclub_ids" array, which is sent by POST with the
     * course access token.
     */
    private fun clubDistanceUpdateApiCall() {
       if (realmRoundDetailsModel != null) {
           try {
               progressBar?.show()
               val jsonObject = JsonObject()
               val growArray = JsonArray()
               for (growList in dynamicClubList) {
                   if (growList.isSelected) {
                       val obj = JsonObject()
                       obj.addProperty("clubId", growList._id)
                       obj.addProperty("distance", growList.distance)
                       growArray.add(obj)
                   }
               }

               jsonObject.add("selected_golfclub_ids", growArray)

               CustomApiCallWithHeader(
                   ctx,
                   "https://golfapi.example/api/user/golfclub/update",
                   jsonObject,
                   GlobalParams.courseDetailsModel.accessToken,
                   CustomApiCallWithHeader.RESTActions.POST,
                   object : CustomApiCallWithHeader.ResponseCallback {
                       override fun onSuccess(response: String, statusCode: Int) {
                           // Only status 200 counts as success. The response is parsed into a
                           // GolfClubModel and posted, and clubUpdateListener then rebuilds both
                           // pagers. Any other status shows the failure toast, and the progress
                           // dialog is dismissed on every callback path.
                           if (statusCode == 200) {
                               golfClubModel = MyUtils().getObjectFromJson(response, GolfClubModel::class.java)
                               viewerViewModel?.clubUpdateLiveData?.postValue(golfClubModel)
                               this@CombineDistancesFragment.showToast("Distances are updated successfully")
                               progressBar?.dismiss()
                           } else {
                               progressBar?.dismiss()
                               this@CombineDistancesFragment.showToast(GlobalParams.languageModel?.fail_to_update_log_club!!)
                           }
                       }

                       override fun onFailure(e: Exception) {
                           progressBar?.dismiss()
                           this@CombineDistancesFragment.showToast(GlobalParams.languageModel?.fail_to_update_log_club!!)
                       }
                   })
           } catch (ex: Exception) {
               // Exceptions thrown while building or starting the request are printed and not
               // shown to the player.
               ex.printStackTrace()
           }
       }
    }

    private fun selectClubPageChangeListener() {
        selectClubViewPager?.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                // Resets every dot to default and then highlights the selected page. Positions
                // beyond dots1 are ignored.
                override fun onPageSelected(position: Int) {
                    if (dots1.isNotEmpty()) {
                        if (position < dots1.size) {
                            for (dot in dots1) {
                                dot.setImageDrawable(
                                    AppCompatResources.getDrawable(ctx!!, R.drawable.default_dot)
                                )
                            }
                            dots1[position].setImageDrawable(
                                AppCompatResources.getDrawable(ctx!!, R.drawable.selected_dot)
                            )
                        }
                    }
                    super.onPageSelected(position)
                }
            })

    }

    private fun historyClubPageChangeListener() {
        historyViewPager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (dots2.isNotEmpty()) {
                    if (position < dots2.size) {
                        // History dots are re-tinted only when there is more than one page,
                        // matching addDotsAccordingToHistoryClub, which hides the row otherwise.
                        if (averageClubList.size>1) {
                            for (dot in dots2) {
                                dot.setImageDrawable(
                                    AppCompatResources.getDrawable(ctx!!, R.drawable.default_dot))
                            }
                            dots2[position].setImageDrawable(
                            AppCompatResources.getDrawable(ctx!!, R.drawable.selected_dot))
                        }
                    }
                }
                super.onPageSelected(position)
            }
        })
    }

    private fun addDots1AccordingToSelectClub() {
        // Reading itemCount with !! requires the adapter to be set.
        dotCount = selectClubViewPagerAdapter?.itemCount!!
        llDot1.removeAllViews()
        // With exactly one page, a single selected dot is added that is not kept in dots1, so the
        // page callback never touches it. With zero pages the loop runs zero times and the row
        // stays empty.
        if (dotCount == 1) {
            val image = ImageView(ctx)
            image.setImageDrawable(
                AppCompatResources.getDrawable(ctx!!, R.drawable.selected_dot)
            )
            val params =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(8, 8, 8, 8)
            llDot1.addView(image, params)
        } else {
            for (i in 0 until dotCount) {
                val dot = ImageView(ctx)
                // add(i, dot) inserts at index i, so dots1[i] below is the dot just created and
                // added to the layout.
                dots1.add(i, dot)
                // Highlights the dot for the pager's current page, so a rebuild keeps the visible
                // position marked.
                if (selectClubViewPager != null && i == selectClubViewPager?.currentItem) {
                    dots1[i].setImageDrawable(
                        AppCompatResources.getDrawable(ctx!!, R.drawable.selected_dot)
                    )
                } else {
                    dots1[i].setImageDrawable(
                        AppCompatResources.getDrawable(ctx!!, R.drawable.default_dot)
                    )
                }

                val params =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(8, 8, 8, 8)

                llDot1.addView(dots1[i], params)
            }
        }
    }

    private fun addDotsAccordingToHistoryClub() {
        dotCount = historyClubViewPagerAdapter?.itemCount!!
        llDot2.removeAllViews()
        // With more than one page, the row is shown and the first dot highlighted, because
        // addDataToAverageClubData resets the pager to page 0. With one page or none, the row is
        // hidden.
        if(dotCount > 1) {
            llDot2.visibility = View.VISIBLE
            for (i in 0 until dotCount) {
                val dot = ImageView(ctx)
                dots2.add(i, dot)

                if (i == 0) {
                    dots2[i].setImageDrawable(
                        AppCompatResources.getDrawable(ctx!!,R.drawable.selected_dot)
                    )
                } else {
                    dots2[i].setImageDrawable(
                        AppCompatResources.getDrawable(ctx!!,R.drawable.default_dot)
                    )
                }

                val params =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                params.setMargins(8,8,8,8)

                llDot2.addView(dots2[i],params)
            }
        } else {
            llDot2.visibility = View.GONE
        }
    }

    /**
     * Groups the selected clubs into pages of three. Each page keeps its clubs' ids, titles and
     * images, and every slot starts unselected.
     */
    private fun addClubData(clubModel: GolfClubModel) {
        clubList.clear()
        // Any earlier selection is dropped, because positions in the rebuilt pages may point at
        // different clubs.
        selectedClubID = null
        val myClubList = arrayListOf<GolfClubModel.Data>()
        myClubList.clear()
        clubModel.data.map {
            if (it.isSelected) {
                myClubList.add(it)
            }
        }

        // With 7 selected clubs, size is 2 and remainder 1, giving pages [0,1,2], [3,4,5] and [6].
        // Exactly 3 clubs hit the when branch for one page, and the loop, which starts at j = 0,
        // only runs when size is above 1. With 5 clubs there is one full page and then a two-club
        // page.
        if (myClubList.isNotEmpty()) {
            val size = myClubList.size / 3
            val remainderSize = myClubList.size % 3
            if (size > 0) {
                when (size) {
                    1 -> clubList.add(
                        ClubSelectionModel(
                            myClubList[0]._id,
                            myClubList[0].short_title,
                            myClubList[0].short_image,
                            myClubList[0].title,
                            false,
                            myClubList[0].dark_image,
                            myClubList[0].light_image,
                            myClubList[1]._id,
                            myClubList[1].short_title,
                            myClubList[1].short_image,
                            myClubList[1].title,
                            false,
                            myClubList[1].dark_image,
                            myClubList[1].light_image,
                            myClubList[2]._id,
                            myClubList[2].short_title,
                            myClubList[2].short_image,
                            myClubList[2].title,
                            false,
                            myClubList[2].dark_image,
                            myClubList[2].light_image
                        )
                    )

                    else -> {}
                }
                if (size > 1) {
                    for (i in 1..size) {
                        val j = (i - 1) * 3
                        clubList.add(
                            ClubSelectionModel(
                                myClubList[j]._id,
                                myClubList[j].short_title,
                                myClubList[j].short_image,
                                myClubList[j].title,
                                false,
                                myClubList[j].dark_image,
                                myClubList[j].light_image,
                                myClubList[j + 1]._id,
                                myClubList[j + 1].short_title,
                                myClubList[j + 1].short_image,
                                myClubList[j + 1].title,
                                false,
                                myClubList[j + 1].dark_image,
                                myClubList[j + 1].light_image,
                                myClubList[j + 2]._id,
                                myClubList[j + 2].short_title,
                                myClubList[j + 2].short_image,
                                myClubList[j + 2].title,
                                false,
                                myClubList[j + 2].dark_image,
                                myClubList[j + 2].light_image

                            )
                        )
                    }
                }
            }
            if (remainderSize > 0) {
                val j = size * 3
                when (remainderSize) {
                    1 -> clubList.add(
                        ClubSelectionModel(
                            myClubList[j]._id,
                            myClubList[j].short_title,
                            myClubList[j].short_image,
                            myClubList[j].title,
                            false,
                            myClubList[j].dark_image,
                            myClubList[j].light_image
                        )
                    )

                    2 -> clubList.add(
                        ClubSelectionModel(
                            myClubList[j]._id,
                            myClubList[j].short_title,
                            myClubList[j].short_image,
                            myClubList[j].title,
                            false,
                            myClubList[j].dark_image,
                            myClubList[j].light_image,
                            myClubList[j + 1]._id,
                            myClubList[j + 1].short_title,
                            myClubList[j + 1].short_image,
                            myClubList[j + 1].title,
                            false,
                            myClubList[j + 1].dark_image,
                            myClubList[j + 1].light_image
                        )
                    )
                }
            }
        } else {
            // With no selected clubs, one empty ClubSelectionModel is added so the pager still has
            // a page and a single dot.
            clubList.add(
                ClubSelectionModel()
            )
        }
        selectClubViewPagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Splits the selected clubs into pages of eight. For example, 19 clubs give pages of 8, 8 and
     * 3, and 0 clubs give no pages, which hides the history dots.
     */
    private fun addDataToAverageClubData(clubModel: GolfClubModel) {
        averageClubList.clear()
        val myClubList = arrayListOf<GolfClubModel.Data>()
        clubModel.data.map {
            if (it.isSelected) {
                myClubList.add(it)
            }
        }


        val size = myClubList.size/8 // total pages
        val remainderCount = myClubList.size%8 // last pages

        if (size > 0){

            for (i in 1..size) {
                val pageStartingIndex = (i-1) * 8
                val minList = arrayListOf<GolfClubModel.Data>()
                minList.clear()
                for(j in 0 until 8) {
                    minList.add(myClubList[pageStartingIndex + j])
                }
                averageClubList.add(minList)
            }

        }

        if(remainderCount > 0) {
            val pageStartingIndex = size * 8
            val minList = arrayListOf<GolfClubModel.Data>()
            minList.clear()
            for(i in 0 until remainderCount) {
                minList.add(myClubList[i + pageStartingIndex])
            }
            averageClubList.add(minList)

        }
        historyClubViewPagerAdapter?.notifyDataSetChanged()
        // Returns to the first page, which the history dot builder highlights.
        historyViewPager?.setCurrentItem(0)
    }

    /**
     * Returns false when the course outline is empty or when any exception occurs. A null
     * backgroundList makes the !! throw, and that is caught here.
     */
    private fun isInTheCourse(lat: Double, lon: Double): Boolean {
        var isInThePoligon = false
        try {
            if (GlobalParams.courseDetailsModel.backgroundList?.isNotEmpty()!!) {
                val latLng = LatLng(lat, lon)
                isInThePoligon =
                    isInThePolygon(latLng, GlobalParams.courseDetailsModel.backgroundList!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isInThePoligon
    }

    //Determine location contains in polygon or not
    private fun isInThePolygon(location: LatLng, poligon: List<LatLng>): Boolean {
        // Null coordinates become 0.0, both in the polygon vertices and in the point being tested.
        val l1List: MutableList<com.elritor.LatLng> = ArrayList()
        l1List.clear()
        for (latLng in poligon) {
            l1List.add(
                com.elritor.LatLng(
                    latLng.lat ?: 0.0,
                    latLng.lng ?: 0.0
                )
            )
        }
        return PolyUtil.containsLocation(
            location.lat ?: 0.0,
            location.lng ?: 0.0,
            l1List,
            false
        )
    }

    override fun onDestroy() {
        // The reconnect observer was added with observeForever and is not bound to a lifecycle, so
        // it is removed here. The other observers end with viewLifecycleOwner.
        currentLocation = null
        if(reconnectObserver != null){
            viewerViewModel?.deviceReconnectLiveData?.removeObserver(reconnectObserver!!)
        }
        super.onDestroy()
    }

    private fun setUpLanguage() {
        // Without a language model, the texts from the layout stay in place.
        if (GlobalParams.languageModel != null) {
            drivingDistanceText.text = GlobalParams.languageModel?.driving_distance
            btnLogClub?.text = GlobalParams.languageModel?.log_club
            btnAddClub?.text = GlobalParams.languageModel?.add_club
            btnResetClub?.text = GlobalParams.languageModel?.reset_club
            tvShotTracking.text = GlobalParams.languageModel?.shot_tracking
            btnStartShot?.text = GlobalParams.languageModel?.start_shot
            btnAddDistances?.text = GlobalParams.languageModel?.add_distances
            tvAvgDistanceText.text =
                GlobalParams.languageModel?.my_clubs_average_distance
            tvThisIsAvgText.text =
                GlobalParams.languageModel?.this_is_the_average_distance_for_each_club
        }
    }

    private fun showAddDistancePopUpWindow() {
        // The popup layout is inflated without a parent and shown at full width and height.
        val inflater =
            getLayoutInflater().inflate(R.layout.add_club_distances_popup_layout, null, false)
        val window = PopupWindow(inflater, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        rvAddDistances = inflater.findViewById(R.id.rv_add_distance)
        val rlBack = inflater.findViewById<RelativeLayout>(R.id.rl_back)
        val btnSaveData = inflater.findViewById<AppCompatButton>(R.id.btn_save_distances)

        // Pan mode keeps the distance row being edited visible while the keyboard is up.
        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN

        rlBack.setOnClickListener {
            window.dismiss()
        }
        btnSaveData.setOnClickListener {
            window.dismiss()
        }
        // Rebuilt on every open from the currently selected clubs, each starting as selected, so
        // edits left from an earlier open are discarded.
        dynamicClubList.clear()
        if (golfClubModel != null) {
            golfClubModel?.data?.let { list ->
                list.map {
                    if (it.isSelected) {
                        dynamicClubList.add(
                            AddClubDataModel(
                                it._id,
                                true,
                                it.distance,
                                it.short_image,
                                it.dark_image,
                                it.light_image,
                                it.short_title,
                                it.title,
                                )
                        )
                    }
                }
            }
        }
        // This replaces the dismiss-only listener set above. Saving now closes the popup and sends
        // the update, while back only closes it.
        btnSaveData.setOnClickListener {
            window.dismiss()
            clubDistanceUpdateApiCall()
        }
        addDistancesAdapter =
            AddDistancesAdapter(
                dynamicClubList,
                object : AddDistancesAdapter.OnDistanceEditClickListener {
                    // The edited value is stored after toMeters. Positions outside the list are
                    // ignored.
                    override fun onDistanceEdit(position: Int, distance: Double) {
                        if (position < dynamicClubList.size) {
                            dynamicClubList[position].distance = distance.toMeters()
                        }
                    }

                },
            )
        rvAddDistances?.adapter = addDistancesAdapter
        // Enabling outside touch and focus lets the popup take keyboard input and close when the
        // player taps outside it.
        window.isOutsideTouchable = true
        window.isFocusable = true

        // show the popup window centered
        window.showAtLocation(
            getLayoutInflater().inflate(R.layout.activity_course_map, null, false),
            Gravity.CENTER,
            0,
            0
        )
    }

    private fun observeReconnectionAll() {
        // Removes any earlier observer before creating a new one, so running onViewCreated again
        // does not stack observers.
        reconnectObserver?.let { viewerViewModel?.deviceReconnectLiveData?.removeObserver(it) }
        reconnectObserver = Observer {
            when (it) {
                // RECONNECT disables the button and shows the connecting text. TIMEOUT enables it
                // again with the reconnect text.
                ReconnectStatus.RECONNECT -> {
                    btnReconnect?.isClickable = false
                    btnReconnect?.isEnabled = false
                    btnReconnect?.text = getString(R.string.connecting)
                }

                ReconnectStatus.TIMEOUT -> {
                    btnReconnect?.isClickable = true
                    btnReconnect?.isEnabled = true
                    btnReconnect?.text = getString(R.string.reconnect)
                }

                ReconnectStatus.CONNECTED -> {
                    // CONNECTED and DISMISS hide the banner and restore the button only when the
                    // banner is visible. DISCONNECTED always shows it.
                    if(clReconnectBlock != null && clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }

                ReconnectStatus.DISCONNECTED -> {
                    clReconnectBlock?.visibility = View.VISIBLE
                }

                ReconnectStatus.DISMISS -> {
                    if (clReconnectBlock != null && clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text = getString(R.string.reconnect)
                    }
                }

                else -> {}
            }
        }
        reconnectObserver?.let {
            viewerViewModel?.deviceReconnectLiveData?.observeForever(it)
        }
    }

    /**
     * Sets the units, then picks the main number by mode. For example, center 150 and adj 142 show
     * 150 in tag-0 mode and 142 in tag-1 mode. The addition always shows 8, formatted by
     * formatCustom.
     */
    private fun trueDistanceTextSet(center: Int, adj: Int) {
        tvTrueUnit?.text =
            if (GlobalParams.userSettingModel.metrics != "meters") "Y" else "M"
        tvTrueUnit2?.text =
            if (GlobalParams.userSettingModel.metrics != "meters") "Y" else "M"

        if (clTrueDistanceWidget?.tag == 0) {
            tvTrueCenterDistance?.text = center.toString()
            tvTrueAddition?.text = (center - adj).formatCustom()
        } else {
            tvTrueCenterDistance?.text = adj.toString()
            tvTrueAddition?.text = (center - adj).formatCustom()
        }
    }

    private fun observeTrueDistanceButtonClick() {
        // Flips the tag and restyles the whole widget to match the new mode.
        if (clTrueDistanceWidget?.tag == 0) {
            clTrueDistanceWidget?.tag = 1
            viewRootsTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(
                    requireContext(),
                    R.color.c_FF
                )
            rlIconTrueDistance?.backgroundTintList = AppCompatResources.getColorStateList(
                requireContext(),
                R.color.c_OD_10
            )
            icTrueDistance?.imageTintList = AppCompatResources.getColorStateList(
                requireContext(),
                R.color.c_OD
            )
            tvTrueTitle?.text = "STRAIGHT"
            tvTrueTitle?.setTextColor(requireContext().getColor(R.color.c_OD))

            tvTrueSubTitle?.text = "LINE DISTANCE"
            // Straight-line mode shows the second value of the last pair and the cached
            // adjustment.
            tvTrueCenterDistance?.text = center1TrueDistance
            tvTrueAddition?.text = AdjTrueDistance

            tvTrueSubTitle?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueCenterDistance?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvCenterText?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueUnit?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueUnit2?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueAddition?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvAdj?.setTextColor(requireContext().getColor(R.color.c_OD))
            // Straight-line mode hides the divider, the adjustment text and the second unit.
            if (viewTrueDivider?.visibility == View.VISIBLE) {
                viewTrueDivider?.visibility = View.GONE
                tvAdj?.visibility = View.GONE
                tvTrueAddition?.visibility = View.GONE
                tvTrueUnit2?.visibility = View.GONE
            }
        } else {
            clTrueDistanceWidget?.tag = 0
            viewRootsTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(
                    requireContext(),
                    R.color.blue
                )
            rlIconTrueDistance?.backgroundTintList = AppCompatResources.getColorStateList(
                requireContext(),
                R.color.c_FF_10
            )
            icTrueDistance?.imageTintList = AppCompatResources.getColorStateList(
                requireContext(),
                R.color.c_FF
            )
            tvTrueTitle?.text = "TRUE"
            tvTrueTitle?.setTextColor(requireContext().getColor(R.color.c_FF))

            tvTrueSubTitle?.text = "DISTANCE"
            tvTrueSubTitle?.setTextColor(
                requireContext().getColor(
                    R.color.c_FF
                )
            )
            tvTrueCenterDistance?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvCenterText?.setTextColor(
                requireContext().getColor(
                    R.color.c_FF
                )
            )
            tvTrueUnit?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvTrueUnit2?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvTrueAddition?.setTextColor(
                requireContext().getColor(
                    R.color.c_FF
                )
            )
            tvAdj?.setTextColor(requireContext().getColor(R.color.c_FF))
            // True-distance mode shows the first value of the last pair.
            tvTrueCenterDistance?.text = centerTrueDistance
            tvTrueAddition?.text = AdjTrueDistance

            // The adjustment row is shown again only if it was hidden.
            if (viewTrueDivider != null && viewTrueDivider?.visibility != View.VISIBLE) {
                viewTrueDivider?.visibility = View.VISIBLE
                tvAdj?.visibility = View.VISIBLE
                tvTrueAddition?.visibility = View.VISIBLE
                tvTrueUnit2?.visibility = View.VISIBLE
            }
        }
    }
    private fun observeTrueDistanceRecycleClick() {
        // Caches the first value, the second value and their difference, so later mode toggles can
        // reuse them. For example, the pair (150, 142) stores "150", "142" and 8 formatted by
        // formatCustom, then updates the widget for the current tag and redraws the factor list.
        viewerViewModel?.trueDistanceRecyclerLiveData?.observe(viewLifecycleOwner) {
            centerTrueDistance = it.first.toString()
            AdjTrueDistance = (it.first - it.second).formatCustom()
            center1TrueDistance = it.second.toString()

            trueDistanceTextSet(it.first,it.second)
            trueDistanceDataAdapter?.notifyDataSetChanged()
        }
    }
}
