/*
 * Drives the tournament distances screen: club selection pages, average-distance pages, per-hole
 * shot tracking, a true-distance widget and a device reconnect banner. Most state arrives through
 * LiveData on the activity-scoped TournamentViewerViewModel. Club lists rebuild both pagers, round
 * data and hole changes rebuild the nine-slot shot list, and reconnect statuses and true-distance
 * pairs restyle their widgets. User actions go back the same way, as values posted to the view
 * model to log, start or reset shots. Club distance edits instead go to a REST call whose result
 * is posted back as a club update. The view model must exist before the view is built, and the
 * empty per-hole shot lists must exist before any observer runs, because hole lookups are checked
 * against them.
 */
package com.jalsano.ui.fragments.tournament

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.data.TrueDistanceDataModel
import com.jalsano.data.TrueDistanceEnum
import com.jalsano.locationService.LocationUpdateService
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
import com.jalsano.ui.viewmodel.TournamentViewerViewModel
import com.jalsano.utils.Intersection
import com.jalsano.utils.MyUtils
import com.jalsano.utils.formatCustom
import com.jalsano.utils.showToast
import com.jalsano.utils.toMeters
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elritor.google.maps.android.PolyUtil
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.bson.codecs.ObjectIdGenerator

/**
 * Keeps a reference to every widget it updates, plus the lists behind its adapters. Observers can
 * therefore clear and refill those lists in place and then only notify the adapters. The shot
 * tracking adapter is the exception: it is created anew on every rebuild.
 */
class TournamentDistancesFragment : Fragment() {

    private lateinit var drivingDistanceText: TextView

    private lateinit var llDot1: LinearLayout
    private lateinit var llDot2: LinearLayout

    private var tvLongestDriveUnit: TextView? = null
    var tvLongestDrive: TextView? = null
    private var btnAddClub: AppCompatButton? = null

    private var clTrueDistances: ConstraintLayout? = null
    var clClubSelectionBlock: ConstraintLayout? = null
    var clStartShot: ConstraintLayout? = null
    private lateinit var clShotTracking: ConstraintLayout

    /**
     * Shown while the club distance update request runs, and dismissed in both the success and the
     * failure callback.
     */
    var progressBar: CustomProgressDialog? = null

    private var btnAddDistances: AppCompatButton? = null
    private var btnLogClub: AppCompatButton? = null
    private var btnResetClub: AppCompatButton? = null
    private var ctx: Context? = null

    /**
     * Dot views for the club selection pager. addDots1AccordingToSelectClub inserts each new dot
     * at index i, so dots1[i] is the view just placed in llDot1. The page-change callback then
     * highlights dots by page position.
     */
    private var dots1 = ArrayList<ImageView>()

    /**
     * Dot views for the history pager, filled and indexed the same way as dots1 by
     * addDotsAccordingToHistoryClub.
     */
    private var dots2 = ArrayList<ImageView>()


    /**
     * Scratch page count written by both dot builders; it holds whichever pager was counted last,
     * so it only has meaning inside those two methods.
     */
    private var dotCount: Int = 0

    private var selectClubViewPager: ViewPager2? = null
    private var historyViewPager: ViewPager2? = null


    private var rvAddDistances: RecyclerView? = null
    private var addDistancesAdapter: AddDistancesAdapter? = null
    /**
     * Editable copies of the selected clubs for the add-distances popup. The list is refilled each
     * time the popup opens and is read by clubDistanceUpdateApiCall, so edits last only until the
     * next popup.
     */
    private val dynamicClubList = ArrayList<AddClubDataModel>()

    /**
     * Shared with the host activity through ViewModelProvider(requireActivity()). It stays null
     * only if initViewModel ran without an activity; every observer and post below then does
     * nothing because of the safe calls.
     */
    private var viewerViewModel: TournamentViewerViewModel? = null

    /**
     * Latest club data, from clubUpdateLiveData or from a successful distance update. It is needed
     * to rebuild club pages on hole change or after logging, and to open the add-club sheet and
     * the distances popup.
     */
    private var golfClubModel: GolfClubModel? = null

    /**
     * Pages for the selection pager, three clubs per page. SelectClubViewPagerAdapter receives
     * this same list, so addClubData clears and refills it and then only notifies the adapter.
     */
    private val clubList = ArrayList<ClubSelectionModel>()

    /**
     * Pages for the history pager, eight clubs per page, rebuilt in place by
     * addDataToAverageClubData.
     */
    private val averageClubList = ArrayList<ArrayList<GolfClubModel.Data>>()


    private var selectClubViewPagerAdapter: SelectClubViewPagerAdapter? = null

    private var historyClubViewPagerAdapter: HistoryClubViewPagerAdapter? = null


    /**
     * Club picked in the selection pager, copied from the chosen slot of a ClubSelectionModel.
     * addClubData resets it to null, so after every page rebuild Log Club asks for a fresh pick.
     */
    private var selectedClubID: String? = null

    private var selectedClubIconLight: String? = null

    private var selectedClubIconDark: String? = null

    private var selectedTittle: String? = null

    private var selectedShortTittle: String? = null

    private var rvShotTrack: RecyclerView? = null
    private var btnStartShot: AppCompatButton? = null
    private var shotTrackingAdapter: ShotTrackingAdapter? = null
    /**
     * Slots shown for the current hole; reassigned to an element of totalShotList on every
     * rebuild.
     */
    private var holeShotList: ArrayList<ShotTrackingDataModel> = arrayListOf()
    /**
     * One list of nine slots per hole, created empty in onViewCreated with totalHole entries. Any
     * hole index must be checked against its size before it is used here.
     */
    private val totalShotList: ArrayList<ArrayList<ShotTrackingDataModel>> = arrayListOf()

    /**
     * This course's round, picked out of tournament score updates by roundId. It stays null until
     * the first match, and most handlers do nothing until it is set.
     */
    var realmRoundDetailsModel: TournamentRoundDetailsAllResponseModel.Data? = null



    private lateinit var tvShotTracking: TextView

    private lateinit var tvDeviceReconnectText: TextView
    private lateinit var tvDescReconnect: TextView

    private var btnReconnect: AppCompatButton? = null
    private var ivReconnectCross: ImageView? = null
    private var clReconnectBlock: ConstraintLayout? = null

    private lateinit var viewAlpha: View
    private lateinit var viewAlpha1: View

    // true distance
    private var trueDistanceDataModel: TrueDistanceDataModel? = null
    /**
     * Its tag holds the widget mode: 0 for the true distance view, 1 for the straight line view.
     * init sets it to 0 and observeTrueDistanceButtonClick flips it.
     */
    private var clTrueDistanceWidget: ConstraintLayout? = null
    private var rvTrueDistance: RecyclerView? = null
    private var trueDistanceDataAdapter: TrueDistanceDataAdapter? = null
    private var dropDownTrueDistance: RelativeLayout? = null
    private var clTrueDistanceText: ConstraintLayout? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null
    private var icDropDrown: ShapeableImageView? = null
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
    private lateinit var tvAvgDistanceText: TextView
    private lateinit var tvThisIsAvgText: TextView
    private var trueDistanceSwitch: CustomSwitch? = null

    var distance: Int? = null
    /**
     * Read by Log Club and Start Shot; both skip their work while it is null.
     */
    var currentLocation: Location? = null

    /**
     * Job of the latest location coroutine, cancelled in onDestroy.
     */
    private var locationJob: Job? = null

    /**
     * Location updates start work only while this is false.
     */
    var isLocationFunctionExecuting = false

    /**
     * Index of the hole on screen, from holeChangeLiveData. It is null until the first hole
     * change, and shot list rebuilds check it against totalShotList first.
     */
    var holeIndex: Int? = null



    /**
     * Kept so observeReconnectionAll can drop an earlier registration and onDestroy can remove it.
     * It is registered with observeForever, so no lifecycle removes it automatically.
     */
    private var reconnectObserver: Observer<ReconnectStatus>? = null

    /**
     * Texts cached from the latest true-distance pair: the first value, the formatted difference,
     * and the second value. The widget toggle swaps between them without waiting for a new pair.
     */
    private var centerTrueDistance = ""
    private  var AdjTrueDistance = ""
    private  var center1TrueDistance = ""



    /**
     * Keeps the context for adapters, dialogs and drawables. Later code dereferences it with !!,
     * so it must be set before the view is built.
     */
    override fun onAttach(context: Context) {
        this.ctx = context
        super.onAttach(context)
    }

    /**
     * Resolves the view model before super.onCreate. The activity is already attached by then, and
     * every observer registered from onCreateView onward depends on this model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The true-distance observer is registered here rather than in onViewCreated, after init
        // has created the widget views it writes to.
        val view = inflater.inflate(R.layout.fragment_distances, container, false)
        init(view)
        observeTrueDistanceRecycleClick()
        return view
    }

    private fun init(view: View) {
        progressBar = CustomProgressDialog(this.ctx)
        drivingDistanceText = view.findViewById(R.id.driving_distance_text)
        btnAddClub = view.findViewById(R.id.btn_add_club)
        clTrueDistances = view.findViewById(R.id.cl_true_distances)
        // Made visible here, but the same view is looked up again below and its visibility is then
        // set by the global true-distance setting.
        clTrueDistances?.visibility = View.VISIBLE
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
        clShotTracking = view.findViewById(R.id.cl_shot_tracking)
        tvShotTracking = view.findViewById(R.id.tv_shot_tracking)
        // The unit label is M only when metrics is exactly "meters"; any other value, including
        // null, shows Y.
        val unit = if(GlobalParams.userSettingModel.metrics=="meters") "M"  else "Y"
        tvLongestDriveUnit?.text = unit
        viewAlpha1 = view.findViewById(R.id.view_alpha)
        viewAlpha = view.findViewById(R.id.view_alpha_start)
        ivReconnectCross = view.findViewById(R.id.iv_reconnect_cross)
        btnReconnect = view.findViewById(R.id.btn_reconnect)
        clReconnectBlock = view.findViewById(R.id.cl_reconnect_block)
        tvDeviceReconnectText = view.findViewById(R.id.tv_device_reconnect_text)
        tvDescReconnect = view.findViewById(R.id.tv_desc_reconnect)
        tvAvgDistanceText = view.findViewById(R.id.tv_avg_distance_text)
        tvThisIsAvgText = view.findViewById(R.id.tv_this_is_avg)
        clTrueDistances = view.findViewById(R.id.cl_true_distances)
        if (GlobalParams.userSettingModel.isEnableGlobalTrueDistance == true){
            clTrueDistances?.visibility = View.VISIBLE
        }else{
            clTrueDistances?.visibility = View.GONE
        }
        clTrueDistanceText = view.findViewById(R.id.cl_true_distance_text)
        rvTrueDistance = view.findViewById(R.id.rv_true_distance)
        dropDownTrueDistance = view.findViewById(R.id.iv_true_distances)
        clTrueDistanceWidget = view.findViewById(R.id.cl_true_distance_widget)
        // Starts the widget in true distance mode; observeTrueDistanceButtonClick and
        // trueDistanceTextSet both branch on this tag.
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
        // The adapter shares GlobalParams.listTureDistance. Each tap flips isSelectedStraightLine
        // on the shared entry itself, sets its background colour resource, and refreshes only that
        // row. For WIND both branches set the same colour, so only the flag changes; the other
        // four types switch between two colours. Any other event value changes nothing but still
        // refreshes the row.
        trueDistanceDataAdapter = TrueDistanceDataAdapter(
            GlobalParams.listTureDistance,pageCheck = true,listUpdateCallback = { event, position ->
                val trueDistanceDataModel = GlobalParams.listTureDistance[position]
                when (event) {
                    TrueDistanceEnum.WIND -> {
                        if (trueDistanceDataModel.isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        }
                    }
                    TrueDistanceEnum.SLOPE -> {
                        if (trueDistanceDataModel.isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }
                    TrueDistanceEnum.HUMIDITY -> {
                        if (trueDistanceDataModel.isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }
                    TrueDistanceEnum.ELEVATION -> {
                        if (trueDistanceDataModel.isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }
                    TrueDistanceEnum.TEMPERATURE -> {
                        if (trueDistanceDataModel.isSelectedStraightLine) {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        } else {
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }
                    else -> {}
                }
                trueDistanceDataAdapter?.notifyItemChanged(position)
            })
        rvTrueDistance?.adapter = trueDistanceDataAdapter
    }

    private fun observeReconnectionAll(){
        // Removes any earlier observer first, so repeated calls leave exactly one registration.
        reconnectObserver?.let { this.viewerViewModel?.deviceReconnectLiveData?.removeObserver(it) }
        // RECONNECT disables the button and shows the connecting text, and TIMEOUT enables it
        // again with the reconnect text. DISCONNECTED shows the banner. CONNECTED and DISMISS hide
        // the banner and reset the button, but only when the banner is visible, so a repeated
        // value changes nothing.
        reconnectObserver = Observer { newValue ->
            when (newValue) {
                ReconnectStatus.RECONNECT -> {
                    btnReconnect?.isClickable = false
                    btnReconnect?.isEnabled = false
                    // Uses the loaded language model text when present, else the string resource.
                    btnReconnect?.text = GlobalParams.languageModel?.connecting?: getString(R.string.connecting)
                }
                ReconnectStatus.TIMEOUT ->{
                    btnReconnect?.isClickable = true
                    btnReconnect?.isEnabled = true
                    btnReconnect?.text =  GlobalParams.languageModel?.reconnect ?: getString(R.string.reconnect)
                }
                ReconnectStatus.CONNECTED -> {
                    if (clReconnectBlock?.visibility == View.VISIBLE){
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text =  GlobalParams.languageModel?.reconnect ?: getString(R.string.reconnect)
                    }
                }
                ReconnectStatus.DISCONNECTED ->{
                    clReconnectBlock?.visibility = View.VISIBLE
                }
                ReconnectStatus.DISMISS ->{
                    if (clReconnectBlock?.visibility == View.VISIBLE){
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true
                        btnReconnect?.isEnabled = true
                        btnReconnect?.text =  GlobalParams.languageModel?.reconnect ?: getString(R.string.reconnect)
                    }
                }
                else -> {}
            }
        }

        // observeForever keeps this observer active outside the view lifecycle, so statuses arrive
        // even while the view is stopped; onDestroy removes it.
        this.viewerViewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)
    }

    private fun initViewPagerAdapter() {
        // page is the pager page and mainData the slot, 1 to 3, on that page. Flags on every page
        // are cleared first so that only one club stays marked. The slot's id, titles and icons
        // are then copied into the selected fields used by Log Club. Example: page 1, slot 3 is
        // the sixth selected club, index 5, as laid out by addClubData. Negative values are
        // ignored. A slot outside 1 to 3 clears every mark without changing the selected fields.
        selectClubViewPagerAdapter = SelectClubViewPagerAdapter(clubList, object : SelectClubViewPagerAdapter.OnClubSelectedListener {
            override fun onSelectClub(page: Int, mainData: Int) {
                if (page > -1 && mainData > -1) {
                    for (model in clubList) {
                        model.isFirst = false
                        model.isSecond = false
                        model.isThird = false
                    }
                    if (mainData == 1) {
                        clubList[page].isFirst = true
                        this@TournamentDistancesFragment.selectedClubID = clubList[page].id1
                        this@TournamentDistancesFragment.selectedTittle = clubList[page].clubText1
                        this@TournamentDistancesFragment.selectedShortTittle = clubList[page].clubName1
                        this@TournamentDistancesFragment.selectedClubIconLight = clubList[page].lightImage1
                        this@TournamentDistancesFragment.selectedClubIconDark = clubList[page].darkImage1
                    } else if (mainData == 2) {
                        clubList[page].isSecond = true
                        this@TournamentDistancesFragment.selectedClubID = clubList[page].id2
                        this@TournamentDistancesFragment.selectedTittle = clubList[page].clubText2
                        this@TournamentDistancesFragment.selectedShortTittle = clubList[page].clubName2
                        this@TournamentDistancesFragment.selectedClubIconLight = clubList[page].lightImage2
                        this@TournamentDistancesFragment.selectedClubIconDark = clubList[page].darkImage2
                    } else if (mainData == 3) {
                        clubList[page].isThird = true
                        this@TournamentDistancesFragment.selectedClubID = clubList[page].id3
                        this@TournamentDistancesFragment.selectedTittle = clubList[page].clubText3
                        this@TournamentDistancesFragment.selectedShortTittle = clubList[page].clubName3
                        this@TournamentDistancesFragment.selectedClubIconLight = clubList[page].lightImage3
                        this@TournamentDistancesFragment.selectedClubIconDark = clubList[page].darkImage3
                    }
                    this@TournamentDistancesFragment.selectClubViewPagerAdapter?.notifyDataSetChanged()
                }
            }
        }, ctx = this.ctx!!)
        selectClubViewPager?.adapter = selectClubViewPagerAdapter
        // Dots and page callbacks are set up right after each adapter exists, because the dot
        // builders read the adapter's itemCount with !!.
        addDots1AccordingToSelectClub()
        selectClubPageChangeListener()

        historyClubViewPagerAdapter = HistoryClubViewPagerAdapter(this.ctx!!, averageClubList)
        historyViewPager?.adapter = historyClubViewPagerAdapter
        addDotsAccordingToHistoryClub()
        historyClubPageChangeListener()

    }

    /**
     * The order matters. Empty shot slots come first, so the hole index checks in later observers
     * have a list to test against. The pager adapters are created before clubUpdateListener,
     * because its observer rebuilds dots from those adapters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        addDataToShotTrackList()
        setUpLanguage()
        initViewPagerAdapter()
        onClicks()
        clubUpdateListener()
        roundDetailsListener()
        onHoleChangeListener()
        getCurrentLocation()
        profileUpdateListener()
        onUserChangeListener()
        observeReconnectionAll()
        onNewUserAdded()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun getCurrentLocation() {
       // Each location update starts a Main-dispatcher coroutine that hands the point to
       // updateCurrentLocation, unless isLocationFunctionExecuting is true. Only the newest Job is
       // kept, for cancellation in onDestroy.
       LocationUpdateService.liveData.observe(viewLifecycleOwner){    location ->
                   if (isLocationFunctionExecuting == false ){
                       locationJob =CoroutineScope(Dispatchers.Main).launch {
                           updateCurrentLocation(location)
                       }
                   }
       }
    }

    /**
     * With no attached activity the view model stays null and only a toast is shown, so the later
     * setup registers nothing.
     */
    private fun initViewModel() {
        var activity = activity
        if (activity != null) {
            viewerViewModel = ViewModelProvider(
                requireActivity()
            ).get(TournamentViewerViewModel::class.java)
        } else {
            Toast.makeText(this.ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun clubUpdateListener() {
        // Each club update rebuilds both pagers and their dots: three clubs per selection page and
        // eight per history page. The value is dereferenced with !!, so the posted model must not
        // be null.
        viewerViewModel?.clubUpdateLiveData?.observe(viewLifecycleOwner) {
            golfClubModel = it
            addClubData(golfClubModel!!)
            addDots1AccordingToSelectClub()
            addDataToAverageClubData(it!!)
            addDotsAccordingToHistoryClub()
        }
    }
    /**
     * Picks this course's round from the tournament-wide score data by matching roundId, stopping
     * at the first match. If none matches, the previously found round stays in place. When a round
     * is present, the current hole's shot list is rebuilt if holeIndex is known and in range, and
     * input permissions are reapplied.
     */
    private fun roundDetailsListener() {
        viewerViewModel?.tournamentAllScoreChangeLiveData?.observe(viewLifecycleOwner, Observer {
            for (i in it?.data!!) {
                if (i?._id == GlobalParams.courseDetailsModel.roundId) {
                    realmRoundDetailsModel = i
                    break
                }
            }
            realmRoundDetailsModel?.let { it1 ->
                if (holeIndex != null && holeIndex!! < totalShotList.size){
                    addDataToShotTrackList(realmRoundDetailsModel = it1, holeIndex ?: 0)
                }
                setUpViews(it1)

            }
        })
    }

    /**
     * Applies input permissions only in group rounds. A creator may act unless in viewer mode, a
     * non-creator viewer never may, and any other user may act only when the round's userId is
     * their own. Solo rounds keep whatever state the overlays already have.
     */
    private fun setUpViews(it: TournamentRoundDetailsAllResponseModel.Data?) {
        if (GlobalParams.courseDetailsModel.is_group) {
            if (GlobalParams.courseDetailsModel.is_creator){
                onUserChange(!GlobalParams.courseDetailsModel.isViewer)
            }else {
                if (GlobalParams.courseDetailsModel.isViewer){
                    onUserChange(false)
                }else{
                    onUserChange(GlobalParams.courseDetailsModel.userId == it?.userId)
                }

            }
        }
    }

    /**
     * On a hole change the club pages are rebuilt, which also clears the selected club, and the
     * shot slots are rebuilt for the new hole. Both wait for a loaded round; without one,
     * holeIndex is only stored for the next round update.
     */
    private fun onHoleChangeListener() {
        viewerViewModel?.holeChangeLiveData?.observe(
            viewLifecycleOwner
        ) {
            holeIndex = it.hole
            if (realmRoundDetailsModel != null) {
                if (golfClubModel != null){
                    addClubData(golfClubModel!!)
                }
                  if (holeIndex!! < totalShotList.size){
                      addDataToShotTrackList(realmRoundDetailsModel = realmRoundDetailsModel!!,holeIndex!!)
                }
            }
        }

    }

    /**
     * Builds nine empty slots, numbered 1 to 9, for every hole of the course, so that
     * totalShotList[holeIndex] exists before any round data arrives. Example: an 18-hole course
     * gives 18 lists of nine slots each.
     */
    private fun addDataToShotTrackList(){
        for (i in 0 until GlobalParams.courseDetailsModel.totalHole){
            val shortShotList = arrayListOf<ShotTrackingDataModel>()
            for (index in 0 until 9) {
                shortShotList.add(ShotTrackingDataModel( id = "", shotNo = (index+1), "", clubIconLight = "", "",0))
            }
            totalShotList.add(shortShotList)
        }
    }

    /**
     * Rebuilds one hole's nine slots from the round's logged shots, stores them in totalShotList,
     * and gives the RecyclerView a new adapter over them. Callers must pass a holeIndex below
     * totalShotList.size, because the lookup after the branch is unchecked. A hole outside
     * roundData keeps its current slots, and shots past the ninth are not shown.
     */
    private fun addDataToShotTrackList(realmRoundDetailsModel: TournamentRoundDetailsAllResponseModel.Data,holeIndex: Int) {
        val scrollIndex: Int
        if (holeIndex < realmRoundDetailsModel.roundData!!.size && holeIndex> -1) {
            val shortShotList = arrayListOf<ShotTrackingDataModel>()
            val allShots = realmRoundDetailsModel.roundData?.get(holeIndex)?.allShots
            if (allShots != null) {
                // The scroll target is the last logged shot. Example: five shots give index 4, and
                // no shots give 0.
                scrollIndex = if (allShots.isNotEmpty()){
                    allShots.size - 1
                } else{
                     0
                }

                // Every hole shows nine shot slots; unused slots stay empty
                for (index in 0 until 9) {
                    if (index < allShots.size) {
                        // The hole is read-only when the creator looks at a saved round, when the
                        // round belongs to another user and the current user is not the creator,
                        // or in viewer mode. Every filled slot is then marked as history, and the
                        // last slot is left unselected.
                        val isGuest = (GlobalParams.courseDetailsModel.is_creator && realmRoundDetailsModel.isRoundSave == true) ||
                                (realmRoundDetailsModel.userId != GlobalParams.courseDetailsModel.userId && !GlobalParams.courseDetailsModel.is_creator) ||
                                GlobalParams.courseDetailsModel.isViewer
                        if (index == allShots.lastIndex) {
                            // Only the latest shot may be edited
                            shortShotList.add(
                                ShotTrackingDataModel(
                                    id = allShots[index]?._id?: "", shotNo = (index + 1), allShots[index]?.dark_image?: "",
                                    clubIconLight = allShots[index]?.light_image?: "",allShots[index]?.club_name?: "",
                                    allShots[index]?.distance?.roundToInt() ?:0,true,
                                    isSelected = isGuest.not(),
                                    clubUnit = GlobalParams.userSettingModel.metrics!!,
                                    isFromHistory = isGuest
                                )
                            )
                        } else {
                            shortShotList.add(
                                ShotTrackingDataModel(
                                    id = allShots[index]?._id?: "", shotNo = (index + 1), allShots[index]?.dark_image?: "",
                                    clubIconLight = allShots[index]?.light_image?: "",allShots[index]?.club_name?: "",
                                    allShots[index]?.distance?.roundToInt() ?:0,true,
                                    clubUnit = GlobalParams.userSettingModel.metrics!!,
                                    isFromHistory = isGuest
                                )
                            )
                        }
                    }else {
                        // Slots beyond the logged shots stay empty, with only their number set.
                        shortShotList.add(
                            ShotTrackingDataModel(
                                id = "", shotNo = (index + 1), "", clubIconLight = "",
                                "",0,
                            )
                        )
                    }
                }
                // Once a hole has shots, the club selection block replaces the Start Shot block,
                // the same switch the Start Shot button makes.
                if (allShots.isNotEmpty()) {
                    if (clClubSelectionBlock != null && clClubSelectionBlock?.visibility != View.VISIBLE) {
                        clClubSelectionBlock?.visibility = View.VISIBLE
                        clStartShot?.visibility = View.GONE
                    }
                }
            }else{
                (0 until 9).forEach {
                    // A null shot list is shown as nine empty slots.
                    shortShotList.add(ShotTrackingDataModel( id = "", shotNo = (it+1), "", clubIconLight = "","",0))
                }
                scrollIndex=0
            }
            if (holeIndex < totalShotList.size){
                totalShotList[holeIndex] =shortShotList
            }
        }
        else{
            scrollIndex = 0
        }
        // Reads the slots back even when the hole was skipped above, so a hole outside the round
        // data shows its prepared slots.
        holeShotList = totalShotList[holeIndex]
        // The reset callback does not use the id it receives. It posts the current hole index to
        // tournamentShotResetLiveData, but only when that hole lies inside the round data.
        shotTrackingAdapter = ShotTrackingAdapter(this.holeShotList, object : ShotTrackingAdapter.OnResetClubCallback {
            override fun onResetClub(id: String) {
                val currentHole = this@TournamentDistancesFragment.holeIndex
                if (currentHole!! < this@TournamentDistancesFragment.realmRoundDetailsModel?.roundData?.size!!){
                    val lastShotIndex = this@TournamentDistancesFragment.realmRoundDetailsModel?.roundData?.get(this@TournamentDistancesFragment.holeIndex!!)?.allShots?.lastIndex
                    viewerViewModel?.tournamentShotResetLiveData?.postValue(this@TournamentDistancesFragment.holeIndex?: 0)
                }
            }
        }, this.ctx!!)
        rvShotTrack?.adapter = shotTrackingAdapter
        // Only filled slots are counted, and the list scrolls to the last shot once more than five
        // are filled. Example: seven shots give scrollIndex 6 and a scroll; four shots leave the
        // list at the top.
        val list = this.holeShotList.filter {
            it.id!=""
        }
        if (list.size>5){
               rvShotTrack?.scrollToPosition(scrollIndex)
        }
    }

    private fun profileUpdateListener() {
        // Refreshes the unit label and the history pages after a profile change, but only once a
        // round is loaded.
        viewerViewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) {
            if (realmRoundDetailsModel != null) {
              val unit = if(GlobalParams.userSettingModel.metrics=="meters"){
                    "M"
                }  else "Y"
              tvLongestDriveUnit?.text = unit
                historyClubViewPagerAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun onClicks() {
        viewRootsTrueDistance?.setOnClickListener {
            observeTrueDistanceButtonClick()
        }
        // Opens or closes the list of true-distance factors, turning the arrow 180 degrees while
        // the list is open.
        dropDownTrueDistance?.setOnClickListener {
            if (rvTrueDistance?.visibility==View.VISIBLE){
                rvTrueDistance?.visibility = View.GONE
                icDropDrown?.rotation = 0f
            }else{
                icDropDrown?.rotation = 180f
                rvTrueDistance?.visibility = View.VISIBLE
            }
        }
        btnAddClub?.setOnClickListener {
            // Opens the add-club sheet only after club data has loaded.
            golfClubModel?.let { it1 ->
                AddClubBottomSheetDialogFragment.newInstance(it1)
                    .show(childFragmentManager, "")
            }
        }
        // Log Club checks, in order: location and round known, position inside the course outline
        // with a tee box list present, a club picked, the hole present in roundData, and fewer
        // than nine shots. The distance is measured from the last logged shot, or from the round
        // start when the hole has no shots. Each failing check shows its own toast. The exceptions
        // are a missing location or round and a missing hole, which end the click silently.
        btnLogClub?.setOnClickListener {
            if (currentLocation != null && realmRoundDetailsModel!=null) {
              val isInTheCourse =  isInTheCourse( currentLocation!!.latitude,currentLocation!!.longitude)
                if (isInTheCourse && GlobalParams.courseDetailsModel.teeBoxList != null) {
                    if (selectedClubID != null) {
                        val roundData = holeIndex?.let { realmRoundDetailsModel?.roundData?.getOrNull(it) } ?: return@setOnClickListener
                        // At most nine shots can be logged per hole
                        if (roundData?.allShots?.size!! <9){
                            val data = ScoreAllShortsDataModel()
                            val distance = if (holeIndex!! < realmRoundDetailsModel?.roundData?.size!!){
                                if (roundData.allShots!!.size >0){
                                    MyUtils().distanceBetween(true,roundData.allShots?.last()?.lat?.toDouble() ?: 0.0, roundData.allShots?.last()?.lng?.toDouble() ?: 0.0 ,currentLocation!!.latitude,currentLocation!!.longitude)
                                }else{
                                    MyUtils().distanceBetween(true,roundData.startLat!!, roundData.startLon!! , currentLocation!!.latitude,currentLocation!!.longitude )
                                }
                            }else 0
                            // The stored distance is capped at 999, while the zero check below
                            // uses the uncapped value. Example: a measured 1040 is stored as 999
                            // and still logged.
                            data.distance = minOf(distance, 999)
                            data.clubId = selectedClubID
                            data.lat =  currentLocation?.latitude.toString()
                            data.lng = currentLocation?.longitude.toString()
                            data.roundId = GlobalParams.courseDetailsModel.roundId
                            data.holeId = realmRoundDetailsModel?.roundData?.get(holeIndex!!)?._id
                            // A newly generated BSON ObjectId string becomes the shot's id.
                            data._id = ObjectIdGenerator().generate().toString()
                            data.club_name = selectedTittle
                            data.short_title = selectedShortTittle
                            data.clubIcon = selectedClubIconLight
                            data.clubIconLight = selectedClubIconLight
                            data.clubIconDark = selectedClubIconDark
                            // When a central path exists for this hole, the shot position and the
                            // hole's entry from autoHoleTeeBoxLocationList1 go to Intersection.
                            // The returned side, distance to the path and crossing point are
                            // stored on the shot.
                            if (holeIndex!! < GlobalParams.centralPathList.size) {
                                val intersection = Intersection()
                                val centralPath = GlobalParams.centralPathList[holeIndex!!]
                                val userSwingStartPoint =
                                LatLng(
                                    currentLocation?.latitude!!,
                                    currentLocation?.longitude!!
                                )
                                val swingEndPoint =
                                com.jalsano.data.LatLng(lat = GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(holeIndex!!)?.lat!!,
                                    lng = GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(holeIndex!!)?.lng!!)
                                val intersectionPoint = intersection.getIntersection(
                                    pathString = centralPath,
                                    shotLatLng = userSwingStartPoint,
                                    teeBoxLatLng1 = swingEndPoint)
                                data.side = intersectionPoint.side
                                data.centerIntersectDistance = intersectionPoint.distance
                                data.intersectionLat =  intersectionPoint.intersectionLatLng.lat
                                data.intersectionLng =  intersectionPoint.intersectionLatLng.lng
                            }
                            // A zero distance is refused. Before posting, the club pages are
                            // rebuilt, which clears the selection, so the next shot needs a fresh
                            // pick.
                            if (distance >0) {
                                golfClubModel?.let { it1 -> addClubData(it1)  }
                                viewerViewModel?.tournamentShotLogLiveData?.postValue(data)
                            } else {
                                showToast(GlobalParams.languageModel?.you_cant_log_0_track_distance ?: "You can't log 0 track distance")
                            }
                        }else{
                            showToast(GlobalParams.languageModel?.you_have_reached_the_maximum_shot_limit ?: "You have reached the maximum shot limit")
                        }

                    } else {
                        showToast(
                            GlobalParams.languageModel?.please_select_a_club ?: "Please select a club"
                        )
                    }
                } else {
                    showToast(
                        GlobalParams.languageModel?.your_location_is_outside_of_the_course ?: "Your location is outside of the course"
                    )
                    // Outside the course the pages and dots are rebuilt, which also clears the
                    // selected club.
                    golfClubModel?.let { it1 -> addClubData(it1)  }
                    addDots1AccordingToSelectClub()
                }
            }
        }

        btnResetClub?.setOnClickListener {
        }


        btnAddDistances?.setOnClickListener {
            showAddDistancePopUpWindow()
        }

        // The blocks switch even without a round or location; the start request goes to the view
        // model only when both are known.
        btnStartShot?.setOnClickListener {
            clStartShot?.visibility = View.GONE
            clClubSelectionBlock?.visibility = View.VISIBLE
            if (realmRoundDetailsModel != null && currentLocation != null){
                viewerViewModel?.tournamentStartShotLiveData?.postValue(holeIndex)
            }
        }
        btnReconnect?.setOnClickListener {
            // Posting RECONNECT makes the reconnect observer disable this button and show the
            // connecting text.
            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }
        ivReconnectCross?.setOnClickListener {
            // DISMISS hides the banner and resets the button through the same observer.
            this.viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISMISS)

        }
    }

    /**
     * Flips the widget between its two modes using the tag. Mode 1 shows the cached second value
     * and hides the adjustment row. Mode 0 shows the cached first value and shows the row again.
     * Titles and colours change with the mode. The cached texts come from
     * observeTrueDistanceRecycleClick, so until a pair arrives they keep their initial values.
     */
    private fun observeTrueDistanceButtonClick() {
        if (clTrueDistanceWidget?.tag==0){
            clTrueDistanceWidget?.tag =1
            viewRootsTrueDistance?.backgroundTintList = AppCompatResources.getColorStateList(requireContext(), R.color.c_FF)
            rlIconTrueDistance?.backgroundTintList = AppCompatResources.getColorStateList(requireContext(), R.color.c_OD_10)
            icTrueDistance?.imageTintList = AppCompatResources.getColorStateList(requireContext(), R.color.c_OD)
            tvTrueTitle?.text = "STRAIGHT"
            tvTrueTitle?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueSubTitle?.text = "LINE DISTANCE"
            tvTrueCenterDistance?.text = center1TrueDistance
            tvTrueAddition?.text = AdjTrueDistance
            tvTrueSubTitle?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueCenterDistance?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvCenterText?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueUnit?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueUnit2?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueAddition?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvAdj?.setTextColor(requireContext().getColor(R.color.c_OD))

            // The divider, adjustment label, addition and second unit are hidden together, keyed
            // off the divider's visibility.
            if (viewTrueDivider?.visibility==View.VISIBLE){
                viewTrueDivider?.visibility = View.GONE
                tvAdj?.visibility = View.GONE
                tvTrueAddition?.visibility = View.GONE
                tvTrueUnit2?.visibility = View.GONE
            }
        }else{
            clTrueDistanceWidget?.tag = 0
            viewRootsTrueDistance?.backgroundTintList = AppCompatResources.getColorStateList(requireContext(), R.color.blue)
            rlIconTrueDistance?.backgroundTintList = AppCompatResources.getColorStateList(requireContext(), R.color.c_FF_10)
            icTrueDistance?.imageTintList = AppCompatResources.getColorStateList(requireContext(), R.color.c_FF)
            tvTrueTitle?.text = "TRUE"
            tvTrueTitle?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvTrueSubTitle?.text = "DISTANCE"
            tvTrueSubTitle?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvTrueCenterDistance?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvCenterText?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvTrueUnit?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvTrueUnit2?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvTrueAddition?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvAdj?.setTextColor(requireContext().getColor(R.color.c_FF))
            tvTrueCenterDistance?.text = centerTrueDistance
            tvTrueAddition?.text = AdjTrueDistance

            if (viewTrueDivider != null && viewTrueDivider?.visibility!=View.VISIBLE){
                viewTrueDivider?.visibility = View.VISIBLE
                tvAdj?.visibility = View.VISIBLE
                tvTrueAddition?.visibility = View.VISIBLE
                tvTrueUnit2?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Sends the selected popup entries in a POST with the course access token, as
     * selected_golfclub_ids, each an object with clubId and distance. A 200 response is parsed
     * into a GolfClubModel and posted to clubUpdateLiveData, so clubUpdateListener rebuilds both
     * pagers. Any other status, or a failure, dismisses the progress dialog and shows a toast.
     * Nothing is sent before a round is loaded.
     */
    private fun clubDistanceUpdateApiCall() {
        if (realmRoundDetailsModel != null) {
            try {
                progressBar?.show()
                val params = JsonObject()
                val clubArray = JsonArray()
                for (club in dynamicClubList) {
                    if (club.isSelected) {
                        val clubObject = JsonObject()
                        clubObject.addProperty("clubId", club._id)
                        clubObject.addProperty("distance", club.distance)
                        clubArray.add(clubObject)
                    }
                }
                params.add("selected_golfclub_ids", clubArray)
                CustomApiCallWithHeader(this.ctx,  "https://api.example/api/user/golfclub/update", params,
                    GlobalParams.courseDetailsModel.accessToken, CustomApiCallWithHeader.RESTActions.POST,
                    object : CustomApiCallWithHeader.ResponseCallback {
                        override fun onSuccess(response: String, statusCode: Int) {
                            if (statusCode == 200) {
                                golfClubModel =  MyUtils().getObjectFromJson(response, GolfClubModel::class.java)
                                viewerViewModel?.clubUpdateLiveData?.postValue(golfClubModel)
                                showToast("Distances are updated successfully")
                                progressBar?.dismiss()
                            } else {
                                progressBar?.dismiss()
                                showToast(
                                    GlobalParams.languageModel?.fail_to_update_log_club!!
                                )
                            }
                        }

                        override fun onFailure(e: Exception?) {
                            progressBar?.dismiss()
                            showToast(GlobalParams.languageModel?.fail_to_update_log_club!!)
                        }
                    })
            } catch (e: java.lang.Exception) {
                // Only errors thrown while building or starting the request are caught here.
                e.printStackTrace()
            }
        }
    }

    /**
     * Resets every dot and then highlights the one for the selected page; positions past the end
     * of the dot list are skipped.
     */
    private fun selectClubPageChangeListener() {
        selectClubViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (dots1.isNotEmpty()){
                        if (position<dots1.size){
                            for (i in dots1) {
                                i.setImageDrawable(AppCompatResources.getDrawable(ctx!!, R.drawable.default_dot))
                            }
                            dots1[position].setImageDrawable(AppCompatResources.getDrawable(ctx!!, R.drawable.selected_dot))
                        }
                    }
                    super.onPageSelected(position)
                }
            })
    }

    /**
     * Works like the selection pager callback, but only when there is more than one history page.
     */
    private fun historyClubPageChangeListener() {
        historyViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (dots2.isNotEmpty()) {
                        if (position < dots2.size && averageClubList.size > 1) {
                            for (i in dots2) {
                                i.setImageDrawable(
                                    AppCompatResources.getDrawable(
                                        ctx!!,
                                        R.drawable.default_dot
                                    )
                                )
                            }
                            dots2[position].setImageDrawable(
                                AppCompatResources.getDrawable(
                                    ctx!!,
                                    R.drawable.selected_dot
                                )
                            )
                        }
                    }
                    super.onPageSelected(position)
                }
            })
    }


    /**
     * Recreates the selection pager's dots from the adapter's item count. Exactly one page hides
     * the row. Otherwise one dot per page is added with 8 pixel margins, and the dot for the
     * current item is highlighted. The adapter must already exist.
     */
    private fun addDots1AccordingToSelectClub() {
        dotCount = selectClubViewPagerAdapter!!.itemCount
        llDot1.removeAllViews()
        if (dotCount == 1) {
            llDot1.visibility = View.GONE
        } else {
            llDot1.visibility = View.VISIBLE
            for (i in 0 until dotCount) {
                dots1.add(i, ImageView(this.ctx))
                if (i == selectClubViewPager?.currentItem) {
                    dots1[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            this.ctx!!,
                            R.drawable.selected_dot
                        )
                    )
                } else {
                    dots1[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            this.ctx!!,
                            R.drawable.default_dot
                        )
                    )
                }
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.setMargins(8, 8, 8, 8)
                llDot1.addView(dots1[i], layoutParams)
            }
        }
    }

    /**
     * Recreates the history dots. The row shows only for two or more pages, and the first dot is
     * highlighted because addDataToAverageClubData moves the pager to item 0.
     */
    private fun addDotsAccordingToHistoryClub() {
        dotCount = historyClubViewPagerAdapter!!.itemCount
        llDot2.removeAllViews()
        if (dotCount >1) {
            llDot2.visibility = View.VISIBLE
            for (i in 0 until dotCount) {
                dots2.add(i, ImageView(this.ctx))
                if (i == 0) {
                    dots2[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            this.ctx!!,
                            R.drawable.selected_dot
                        )
                    )
                } else {
                    dots2[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            this.ctx!!,
                            R.drawable.default_dot
                        )
                    )
                }
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.setMargins(8, 8, 8, 8)
                llDot2.addView(dots2[i], layoutParams)
            }
        }else{
            llDot2.visibility = View.GONE
        }
    }

    /**
     * Groups the selected clubs into pages of three for the selection pager and clears the current
     * selection. Example: seven clubs give quotient 2 and remainder 1, so the pages hold indexes 0
     * to 2, 3 to 5, and 6. With no selected clubs one empty page is added, so the pager always has
     * at least one page. Unselected clubs are skipped, and data must not be null.
     */
    private fun addClubData(clubModel: GolfClubModel) {
        clubList.clear()
        selectedClubID = null
        val globalList = ArrayList<GolfClubModel.Data>()
        globalList.clear()
        for (data in clubModel.data!!) {
            if (data.isSelected) {
                globalList.add(data)
            }
        }
        if (globalList.isNotEmpty()) {
            // Clubs are shown three per page
            val quotient = globalList.size / 3
            val remainder = globalList.size % 3
            // A single full page is built directly from indexes 0 to 2. Two or more full pages go
            // through the loop below, where each page starts at its page index times three.
            if (quotient > 0) {
                if (quotient == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            id1 = globalList[0]._id,
                            clubName1 = globalList[0].short_title,
                            clubIcon1 = globalList[0].short_image,
                            clubText1 = globalList[0].title,
                            darkImage1 = globalList[0].dark_image,
                            lightImage1 = globalList[0].light_image,
                            id2 = globalList[1]._id,
                            clubName2 = globalList[1].short_title,
                            clubIcon2 = globalList[1].short_image,
                            clubText2 = globalList[1].title,
                            darkImage2 = globalList[1].dark_image,
                            lightImage2 = globalList[1].light_image,
                            id3 = globalList[2]._id,
                            clubName3 = globalList[2].short_title,
                            clubIcon3 = globalList[2].short_image,
                            clubText3 = globalList[2].title,
                            darkImage3 = globalList[2].dark_image,
                            lightImage3 = globalList[2].light_image

                        )
                    )
                }
                if (quotient > 1) {
                    for (index in 1..quotient) {
                        val currentIndex = (index - 1) * 3
                        clubList.add(
                            ClubSelectionModel(
                                id1 = globalList[currentIndex]._id,
                                clubName1 = globalList[currentIndex].short_title,
                                clubIcon1 = globalList[currentIndex].short_image,
                                clubText1 = globalList[currentIndex].title,
                                darkImage1 = globalList[currentIndex].dark_image,
                                lightImage1 = globalList[currentIndex].light_image,
                                id2 = globalList[currentIndex + 1]._id,
                                clubName2 = globalList[currentIndex + 1].short_title,
                                clubIcon2 = globalList[currentIndex + 1].short_image,
                                clubText2 = globalList[currentIndex + 1].title,
                                darkImage2 = globalList[currentIndex + 1].dark_image,
                                lightImage2 = globalList[currentIndex + 1].light_image,
                                id3 = globalList[currentIndex + 2]._id,
                                clubName3 = globalList[currentIndex + 2].short_title,
                                clubIcon3 = globalList[currentIndex + 2].short_image,
                                clubText3 = globalList[currentIndex + 2].title,
                                darkImage3 = globalList[currentIndex + 2].dark_image,
                                lightImage3 = globalList[currentIndex + 2].light_image
                            )
                        )
                    }
                }
            }
            // A short last page holds the one or two leftover clubs, starting at quotient times
            // three; its remaining slots keep their defaults.
            if (remainder > 0) {
                val currentIndex = quotient * 3
                if (remainder == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            id1 = globalList[currentIndex]._id,
                            clubName1 = globalList[currentIndex].short_title,
                            clubIcon1 = globalList[currentIndex].short_image,
                            clubText1 = globalList[currentIndex].title,
                            darkImage1 =  globalList[currentIndex].dark_image,
                            lightImage1 = globalList[currentIndex].light_image,
                        )
                    )
                }
                if (remainder == 2) {
                    clubList.add(
                        ClubSelectionModel(
                            id1 = globalList[currentIndex]._id,
                            clubName1 = globalList[currentIndex].short_title,
                            clubIcon1 = globalList[currentIndex].short_image,
                            clubText1 = globalList[currentIndex].title,
                            darkImage1 = globalList[currentIndex].dark_image,
                            lightImage1 = globalList[currentIndex].light_image,
                            id2 = globalList[currentIndex+1]._id,
                            clubName2 = globalList[currentIndex+1].short_title,
                            clubIcon2 = globalList[currentIndex+1].short_image,
                            clubText2 = globalList[currentIndex+1].title,
                            darkImage2 =  globalList[currentIndex+1].dark_image,
                            lightImage2 = globalList[currentIndex+1].light_image,
                        )
                    )
                }
            }
        } else {
            clubList.add(ClubSelectionModel())
        }
        selectClubViewPagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Splits the selected clubs into pages of eight for the history pager, then moves the pager
     * back to its first page. Example: 19 clubs give two full pages and one page of three. With no
     * selected clubs the list stays empty, and addDotsAccordingToHistoryClub then hides the dots.
     */
    private fun addDataToAverageClubData(clubModel: GolfClubModel) {
        averageClubList.clear()
        val globalList = ArrayList<GolfClubModel.Data>()
        for (data in clubModel.data!!) {
            if (data.isSelected) {
                globalList.add(data)
            }
        }
        val gridConst = 8
        val quotient = globalList.size / gridConst
        val remainder = globalList.size % gridConst
        if (quotient > 0) {
            for (index in 1..quotient) {
                val clubList = ArrayList<GolfClubModel.Data>()
                clubList.clear()
                val currentIndex = (index - 1) * gridConst
                for (i in 0..7) {
                    clubList.add(globalList[currentIndex + i])
                }
                averageClubList.add(clubList)
            }
        }
        if (remainder > 0) {
            val currentIndex = quotient * gridConst
            val clubList = ArrayList<GolfClubModel.Data>()
            clubList.clear()
            for (i in 0 until remainder) {
                clubList.add(globalList[currentIndex + i])
            }
            averageClubList.add(clubList)
        }
        historyClubViewPagerAdapter?.notifyDataSetChanged()
        historyViewPager?.setCurrentItem(0)
    }

    /**
     * Returns true only when the course outline has points and the position lies inside it. No
     * outline, or an error while testing, gives false, which Log Club reports as being outside the
     * course.
     */
    internal fun isInTheCourse(ltn: Double, lng: Double): Boolean {
        try {

            if (!GlobalParams.courseDetailsModel.backgroundList.isNullOrEmpty()) {
                return isInThePolygon(LatLng(ltn, lng), GlobalParams.courseDetailsModel.backgroundList!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Converts each outline point, reading null coordinates as 0.0, and passes the outline and the
     * position to PolyUtil.containsLocation.
     */
    private fun isInThePolygon(latLng: LatLng, list: List<LatLng>): Boolean {
        val polypoints = ArrayList<com.elritor.LatLng>()
        polypoints.clear()
        for (pt in list) {
            polypoints.add(com.elritor.LatLng(pt.lat?:0.0, pt.lng?:0.0))
        }
        return PolyUtil.containsLocation(latLng.lat?:0.0, latLng.lng?:0.0, polypoints, false)
    }

    /**
     * Cancels the pending location coroutine and removes the reconnect observer. Because it was
     * added with observeForever, it would otherwise stay attached to the activity's view model
     * after this fragment is gone.
     */
    override fun onDestroy() {
        locationJob?.cancel()
        isLocationFunctionExecuting = false
        reconnectObserver?.let { this.viewerViewModel?.deviceReconnectLiveData?.removeObserver(it) }
        super.onDestroy()
    }

    /**
     * Applies translated texts when a language model is loaded; otherwise the views keep the texts
     * from the layout.
     */
    private fun setUpLanguage() {
        if (GlobalParams.languageModel != null) {
            drivingDistanceText.text = GlobalParams.languageModel?.driving_distance
            btnLogClub?.text = GlobalParams.languageModel?.log_club
            btnAddClub?.text = GlobalParams.languageModel?.add_club
            btnResetClub?.text = GlobalParams.languageModel?.reset_club
            tvShotTracking.text = GlobalParams.languageModel?.shot_tracking
            btnStartShot?.text = GlobalParams.languageModel?.start_shot
            btnAddDistances?.text = GlobalParams.languageModel?.add_distances
            tvDeviceReconnectText.text = GlobalParams.languageModel?.player_plus_disconnect
            tvDescReconnect.text = GlobalParams.languageModel?.you_are_far_away_from_player_plus
            tvAvgDistanceText.text = GlobalParams.languageModel?.my_clubs_average_distance
            tvThisIsAvgText.text = GlobalParams.languageModel?.this_is_the_average_distance_for_each_club
        }
    }

    /**
     * Opens a full-screen popup listing the selected clubs for distance editing. The entries are
     * fresh copies, so edits change only dynamicClubList until Save is pressed. Back just
     * dismisses the popup, while Save dismisses it and sends the distances.
     */
    private fun showAddDistancePopUpWindow(){
        val inflater = getLayoutInflater()
        val customView = inflater.inflate(R.layout.add_club_distances_popup_layout, null)
        val popupWindow = PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rvAddDistances = customView.findViewById(R.id.rv_add_distance)
        val rlBack = customView.findViewById<RelativeLayout>(R.id.rl_back)
        val btnSaveDistances = customView.findViewById<AppCompatButton>(R.id.btn_save_distances)
        popupWindow.inputMethodMode = 32
        rlBack.setOnClickListener {
            popupWindow.dismiss()
        }
        btnSaveDistances.setOnClickListener {
            popupWindow.dismiss()
        }
        // Refilled from the current club data on every open; if club data has not loaded yet, the
        // popup shows an empty list.
        dynamicClubList.clear()
        golfClubModel?.let { data ->
            data.data?.forEach {
                if (it.isSelected){
                    dynamicClubList.add(AddClubDataModel(_id = it._id,
                        isSelected =  true, distance = it.distance, short_image = it.short_image,
                        dark_image = it.dark_image, light_image = it.light_image, short_title = it.short_title,
                        title = it.title))
                }
            }
        }
        // Setting the listener again replaces the one above, so Save both closes the popup and
        // sends the request.
        btnSaveDistances.setOnClickListener {
            popupWindow.dismiss()
            clubDistanceUpdateApiCall()
        }
        addDistancesAdapter = AddDistancesAdapter(dynamicClubList, object : AddDistancesAdapter.OnDistanceEditClickListener {
            // Edited values are stored after toMeters; positions outside the list are ignored.
            override fun onDistanceEdit(position: Int, distance: Double) {
                if (position < dynamicClubList.size){
                    dynamicClubList[position].distance = distance.toMeters()
                }
            }
        })
        rvAddDistances?.adapter = addDistancesAdapter
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        val view = inflater.inflate(R.layout.activity_course_map, null)
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * true hides both overlay views and shows Start Shot; false shows the overlays and leaves
     * Start Shot as it was.
     */
    private fun onUserChange(isCurrentUser: Boolean) {
        if (isCurrentUser) {
            viewAlpha1.visibility = View.GONE
            viewAlpha.visibility = View.GONE
            btnStartShot?.visibility = View.VISIBLE
        } else {
            viewAlpha1.visibility = View.VISIBLE
            viewAlpha.visibility = View.VISIBLE
        }
    }

    /**
     * When a user is added, input rights are checked again. Viewers never act, a creator on a
     * saved round never acts, and a non-creator acts only on their own round. A creator on an
     * unsaved round keeps the current state. The shot list is then rebuilt so its history and
     * editable flags follow the same rules.
     */
    private fun onNewUserAdded() {
        viewerViewModel?.onNewUserAddObserver?.observe(viewLifecycleOwner) {
            if (realmRoundDetailsModel != null) {
                if (GlobalParams.courseDetailsModel.isViewer==true) {
                    onUserChange(false)
                } else {
                    if (realmRoundDetailsModel?.isRoundSave?: false && GlobalParams.courseDetailsModel.is_creator)
                        onUserChange(false)
                    else{
                        if (GlobalParams.courseDetailsModel.is_creator.not()){
                            onUserChange(GlobalParams.courseDetailsModel.userId == realmRoundDetailsModel?.userId)
                        }
                    }
                }
                if (holeIndex != null && holeIndex!! < totalShotList.size){
                    addDataToShotTrackList(realmRoundDetailsModel = realmRoundDetailsModel!!,holeIndex!!)
                }
            }
        }
    }

    private fun onUserChangeListener() {
    }


    /**
     * Sets both unit labels, then the distances. In mode 0 the center shows trueDisMain, in mode 1
     * it shows goDis, and in both modes the addition shows their difference through formatCustom.
     * Example: for 152 and 140 the center shows 152 or 140, and the difference is 12.
     */
    private fun trueDistanceTextSet(trueDisMain: Int, goDis: Int) {
        val metrics = if (GlobalParams.userSettingModel.metrics!="meters") "Y" else "M"
        tvTrueUnit?.text = metrics
        tvTrueUnit2?.text = metrics
        if (clTrueDistanceWidget?.tag == 0){
            tvTrueCenterDistance?.text = trueDisMain.toString()
            val n = trueDisMain - goDis
            tvTrueAddition?.text = n.formatCustom()
        }else{
            val n = trueDisMain - goDis
            tvTrueCenterDistance?.text = goDis.toString()
            tvTrueAddition?.text = n.formatCustom()
        }
    }

    /**
     * Each pair from the view model is cached as text for the mode toggle and written to the
     * widget for the current mode, and then the factor list is refreshed.
     */
    private fun observeTrueDistanceRecycleClick(){
        viewerViewModel?.trueDistanceRecyclerLiveData?.observe(viewLifecycleOwner){
            centerTrueDistance =  it.first.toString()
            val n = it.first - it.second
            AdjTrueDistance =  n.formatCustom()
            center1TrueDistance = it.second.toString()
            trueDistanceTextSet(it.first,it.second)
            trueDistanceDataAdapter?.notifyDataSetChanged()
        }

    }


}
