/*
 * Drives the distances screen of a golf round: a paged club picker, paged average club distances,
 * nine shot slots per hole, a true distance widget and a device reconnect banner. Data comes in
 * through the activity-scoped ViewerViewModel LiveData streams and through Realm callbacks. Each
 * Realm change re-reads the round and posts it back to scoreUpdateLiveData, and that emission
 * rebuilds the shot list and the edit lock. Logging a club checks the position and the selection,
 * then inserts a shot into Realm. onCreate must create the view model and the Realm provider
 * before onViewCreated registers observers, and the per-hole shot slots must exist before any hole
 * or round emission is handled.
 */
package com.jalsano.ui.fragments.main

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
import androidx.core.view.isVisible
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
import com.jalsano.socket.SocketManager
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
import com.jalsano.utils.TrueDistanceCalculation
import com.jalsano.utils.formatCustom
import com.jalsano.utils.showToast
import com.jalsano.utils.toJson
import com.jalsano.utils.toMeters
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.elritor.google.maps.android.PolyUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.bson.codecs.ObjectIdGenerator
import kotlin.ranges.coerceAtMost

class DistancesFragment : Fragment() {
    private var viewerViewModel: ViewerViewModel? = null
    private var realmDataBaseProvider: RealmDataBaseProvider? = null
    private var golfClubModel: GolfClubModel? = null
    /**
     * The latest round read from Realm. It is refreshed on every Realm success callback and every
     * scoreUpdateLiveData emission, and its presence guards logging, starting a shot and hole
     * changes.
     */
    internal var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    /**
     * Last known device position. Logging a club and storing a start point both do nothing while
     * it is null.
     */
    internal var currentLocation: Location? = null

    /**
     * While this is true, incoming location emissions launch no update. onDestroy resets it to
     * false.
     */
    internal var isLocationFunctionExecuting = false

    /**
     * Holds only the most recently launched location update, so onDestroy can cancel only that
     * one.
     */
    private var locationJob: Job? = null

    internal var distance: Int? = null
    private lateinit var drivingDistanceText: TextView
    private var dropDownTrueDistance: RelativeLayout? = null
    private var rlCrossTrueDistanceWidget: RelativeLayout? = null
    private var clTrueDistanceWidget: ConstraintLayout? = null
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
    private var btnAddClub: AppCompatButton? = null
    private var btnAddDistances: AppCompatButton? = null
    private var btnLogClub: AppCompatButton? = null
    private var btnResetClub: AppCompatButton? = null
    private var trueDistanceSwitch: CustomSwitch? = null
    private var trueDistanceDataAdapter: TrueDistanceDataAdapter? = null
    private var selectClubViewPagerAdapter: SelectClubViewPagerAdapter? = null
    private var historyClubViewPagerAdapter: HistoryClubViewPagerAdapter? = null
    private var selectClubViewPager: ViewPager2? = null
    private var rvAddDistances: RecyclerView? = null
    private var addDistancesAdapter: AddDistancesAdapter? = null
    /**
     * Pages of up to three clubs for the selection pager. The adapter is built on this same
     * instance, so it is cleared and refilled in place and never replaced.
     */
    private val clubList: ArrayList<ClubSelectionModel> = ArrayList()
    private lateinit var llDot1: LinearLayout
    private lateinit var llDot2: LinearLayout
    /**
     * Shared by both dot builders, so it holds whichever page count was computed last.
     */
    private var dotCount = 0
    private var trueDistanceDataModel: TrueDistanceDataModel? = null
    /**
     * Indicator images for the club picker. The page callback indexes them by pager position.
     */
    private var dots1 = ArrayList<ImageView>()
    private var dots2 = ArrayList<ImageView>()
    /**
     * Editable copies of the selected clubs for the add distances popup, rebuilt each time the
     * popup opens.
     */
    private val dynamicClubList = ArrayList<AddClubDataModel>()
    /**
     * Pages of up to eight selected clubs for the average distance pager. The history adapter
     * holds this same instance.
     */
    private val averageClubList = ArrayList<ArrayList<GolfClubModel.Data>>()
    private var historyViewPager: ViewPager2? = null
    /**
     * The club chosen in the picker. Logging requires it to be non-null, and addClubData resets it
     * to null on every rebuild, so the player picks again after each log, reset or hole change.
     */
    private var selectedClubID: String? = null
    private var selectedTittle: String? = null
    private var selectedShortTittle: String? = null
    private var selectedClubIconLight: String? = null
    private var selectedClubIconDark: String? = null
    internal var tvLongestDrive: TextView? = null
    private var tvLongestDriveUnit: TextView? = null
    private lateinit var tvShotTracking: TextView
    private var rvShotTrack: RecyclerView? = null
    private var rvTrueDistance: RecyclerView? = null
    var progressBar: CustomProgressDialog? = null
    private var btnStartShot: AppCompatButton? = null
    internal var clStartShot: ConstraintLayout? = null
    internal var clClubSelectionBlock: ConstraintLayout? = null
    private lateinit var clShotTracking: ConstraintLayout
    private var shotTrackingAdapter: ShotTrackingAdapter? = null
    /**
     * The current hole's nine slots. It refers to the matching entry of totalShotList.
     */
    private var holeShotList = ArrayList<ShotTrackingDataModel>()
    /**
     * One list of nine slots per hole, indexed by hole index. It is filled with empty slots in
     * onViewCreated and replaced hole by hole as round data arrives.
     */
    private val totalShotList = ArrayList<ArrayList<ShotTrackingDataModel>>()
    /**
     * Set by holeChangeLiveData and null until the first hole arrives. Code that reads it with !!
     * expects that emission to have happened first.
     */
    internal var holeIndex: Int? = null
    private lateinit var viewAlpha1: View
    private lateinit var viewAlpha: View
    /**
     * Registered with observeForever, so it is removed by hand before it is registered again and
     * in onDestroy.
     */
    private var reconnectObserver: Observer<ReconnectStatus>? = null
    private var btnReconnect: AppCompatButton? = null
    private var ivReconnectCross: ImageView? = null
    private var clReconnectBlock: ConstraintLayout? = null
    private lateinit var tvDeviceReconnectText: TextView
    private lateinit var tvDescReconnect: TextView
    private lateinit var tvAvgDistanceText: TextView
    private lateinit var tvThisIsAvgText: TextView
    private var clTrueDistances : ConstraintLayout? = null
    private var  clTrueDistanceText : ConstraintLayout? = null
    /**
     * Captured in onAttach. It is used for the progress dialog, adapters, dot images and toasts.
     */
    private var ctx: Context? = null
    private var icDropDrown: ShapeableImageView? = null
    /**
     * Cached text for the true distance widget: the first value of the last pair.
     */
    private var centerTrueDistance = ""
    /**
     * The first value minus the second, formatted by formatCustom. It is shown as the adjustment
     * in both widget modes.
     */
    private var AdjTrueDistance = ""
    /**
     * The second value of the last pair, shown when the widget is in straight line mode.
     */
    private var center1TrueDistance = ""
    private var trueDistanceCalculation = TrueDistanceCalculation()

    override fun onAttach(context: Context) {
        // Stored before super.onAttach so later lifecycle steps can use it.
        ctx = context
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both run before super.onCreate. Every observer and click handler set up in onViewCreated
        // depends on the view model and the Realm provider being in place.
        initViewModel()
        initRealm()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container, which the fragment manager handles. init
        // then binds the views before onViewCreated runs.
        val view = inflater.inflate(R.layout.fragment_distances, container, false)
        init(view)
        return view
    }

    private fun initRealm() {
        // The listener receives the outcome of each Realm write made through this provider: shot
        // insert, shot delete and start location.
        realmDataBaseProvider = RealmDataBaseProvider()
        realmDataBaseProvider!!.init(object : OnRealmDataSetChangeListener {
            override fun onDataSetChangedSuccess(type: RealmTransactionType) {
                when (type) {
                    RealmTransactionType.CLUB_UPDATE -> {
                        // Re-reads the stored round so the new shot is included.
                        realmRoundDetailsModel =
                            realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        // postValue delivers on the main thread later, and roundDetailsListener
                        // then rebuilds the shot slots and the edit lock from this round.
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        // Rebuilding the club pages clears selectedClubID, so no club stays
                        // selected after a shot is logged.
                        golfClubModel?.let {
                            addClubData(it)
                        }
                        // Unlike the other toasts this one has no fallback text, so it needs
                        // GlobalParams.languageModel and this string to be loaded.
                        showToast(GlobalParams.languageModel?.club_logged_successfully!!)
                        // Pushes the current hole to the team socket. It does nothing outside team
                        // rounds or while the socket is down.
                        sendUserDataToSocket()
                    }

                    RealmTransactionType.CLUB_DELETE -> {
                        // A delete refreshes the same way as an update, but shows no success
                        // toast.
                        realmRoundDetailsModel =
                            realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        sendUserDataToSocket()
                        golfClubModel?.let {
                            addClubData(it)
                        }
                    }

                    RealmTransactionType.SET_START_LOCATION -> {
                        // A new start location only needs the round re-read and shared. The club
                        // pages are not rebuilt, so the current selection survives.
                        realmRoundDetailsModel =
                            realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                        viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                        sendUserDataToSocket()
                    }

                    else -> {}
                }
            }

            // Failures for the start location type show nothing, but every failure is logged.
            override fun onDataSetChangedFailure(type: RealmTransactionType, e: java.lang.Exception) {
                when (type) {
                    RealmTransactionType.CLUB_UPDATE -> {
                        showToast(GlobalParams.languageModel?.unable_to_log_club!!)
                    }

                    RealmTransactionType.CLUB_DELETE -> {
                        showToast("Unable to Reset")
                    }

                    else -> {}
                }
                // The exception text is logged under the realmError tag for each failure type.
                Log.d("realmError", e.toString())
            }
        })
    }

    private fun init(view: View) {
        // The dialog is created here and shown only while a club distance update call is running.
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
        clShotTracking = view.findViewById(R.id.cl_shot_tracking)
        tvShotTracking = view.findViewById(R.id.tv_shot_tracking)
        // The unit letter is M when the user setting is exactly "meters" and Y for any other
        // value, null included.
        tvLongestDriveUnit?.text = if (GlobalParams.userSettingModel.metrics == "meters") "M" else "Y"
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
        // The whole true distance section appears only when the global true distance setting is
        // on.
        if(GlobalParams.userSettingModel.isEnableGlobalTrueDistance){
            clTrueDistances?.visibility = View.VISIBLE
        }else{
            clTrueDistances?.visibility = View.GONE
        }
        clTrueDistanceText = view.findViewById(R.id.cl_true_distance_text)
        rvTrueDistance = view.findViewById(R.id.rv_true_distance)
        dropDownTrueDistance = view.findViewById(R.id.iv_true_distances)
        clTrueDistanceWidget = view.findViewById(R.id.cl_true_distance_widget)
        // The widget tag holds the display mode: 0 shows the true distance look with the
        // adjustment row, 1 shows the straight line look. observeTrueDistanceButtonClick flips it
        // and trueDistanceTextSet reads it.
        clTrueDistanceWidget?.tag = 0;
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
        rvTrueDistance?.addItemDecoration(GridSpacingItemDecoration(2, 32, false))
        // Each tap flips isSelectedStraightLine on the tapped factor in the global list and sets a
        // new background color. The state lives in GlobalParams, so it stays the same when this
        // fragment is recreated.
        trueDistanceDataAdapter = TrueDistanceDataAdapter(
            GlobalParams.listTureDistance,true ,  {it , position ->
                // it -> trueDistanceEnum
                when (it){
                    TrueDistanceEnum.WIND ->{
                        if(GlobalParams.listTureDistance[position].isSelectedStraightLine){
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        }else{
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_D8
                        }
                    }
                    // For slope, humidity, elevation and temperature, turning the flag on uses
                    // c_OD_10 and turning it off uses c_FF_10.
                    TrueDistanceEnum.SLOPE ->{
                        if(GlobalParams.listTureDistance[position].isSelectedStraightLine){
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        }else{
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }
                    TrueDistanceEnum.HUMIDITY ->{
                        if(GlobalParams.listTureDistance[position].isSelectedStraightLine){
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        }else{
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }
                    TrueDistanceEnum.ELEVATION ->{
                        if(GlobalParams.listTureDistance[position].isSelectedStraightLine){
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        }else{
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }
                    TrueDistanceEnum.TEMPERATURE ->{
                        if(GlobalParams.listTureDistance[position].isSelectedStraightLine){
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = false
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_FF_10
                        }else{
                            GlobalParams.listTureDistance[position].isSelectedStraightLine = true
                            GlobalParams.listTureDistance[position].bgColor = R.color.c_OD_10
                        }
                    }
                    else -> {}
                }
                // Only the tapped row is rebound, since the callback changes only that entry.
                trueDistanceDataAdapter?.notifyItemChanged(position)
        })
        rvTrueDistance?.adapter = trueDistanceDataAdapter

    }

    private fun observeReconnectionAll() {
        // Removing the old observer first means a recreated view does not stack a second
        // forever-observer on the same LiveData.
        reconnectObserver?.let { viewerViewModel?.deviceReconnectLiveData?.removeObserver(it) }
        reconnectObserver = Observer<ReconnectStatus> { it ->
            when (it) {
                // While a reconnect is in progress the button is disabled and shows the connecting
                // text. The string resource is used when the language model has no entry.
                ReconnectStatus.RECONNECT -> {
                    btnReconnect?.isClickable = false;
                    btnReconnect?.isEnabled = false;
                    btnReconnect?.text = GlobalParams.languageModel?.connecting
                        ?: getString(R.string.connecting)
                }

                // A timeout makes the button usable again, with the reconnect label.
                ReconnectStatus.TIMEOUT -> {
                    btnReconnect?.isClickable = true;
                    btnReconnect?.isEnabled = true;
                    btnReconnect?.text = GlobalParams.languageModel?.reconnect
                        ?: getString(R.string.reconnect)
                }

                // Connected hides the banner and resets the button, but only if the banner was
                // showing. Otherwise nothing changes.
                ReconnectStatus.CONNECTED -> {
                    if (clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true;
                        btnReconnect?.isEnabled = true;
                        btnReconnect?.text = GlobalParams.languageModel?.reconnect
                            ?: getString(R.string.reconnect)
                    }
                }

                // Only a disconnect makes the banner visible.
                ReconnectStatus.DISCONNECTED -> {
                    clReconnectBlock?.visibility = View.VISIBLE
                }

                // DISMISS, posted by the cross icon, resets the banner the same way as CONNECTED.
                ReconnectStatus.DISMISS -> {
                    if (clReconnectBlock?.visibility == View.VISIBLE) {
                        clReconnectBlock?.visibility = View.GONE
                        btnReconnect?.isClickable = true;
                        btnReconnect?.isEnabled = true;
                        btnReconnect?.text = GlobalParams.languageModel?.reconnect
                            ?: getString(R.string.reconnect)
                    }
                }

                else -> {}
            }
        }
        viewerViewModel?.deviceReconnectLiveData?.observeForever(reconnectObserver!!)
    }

    private fun initViewPagerAdapter() {
        // The listener keeps a single selection across all pages: it clears the three flags on
        // every page, then sets only the tapped slot. For example, position 2 with subPosition 3
        // sets clubList[2].isThird and takes id3 and its titles and icons.
        selectClubViewPagerAdapter = SelectClubViewPagerAdapter(
            clubList,
            object : SelectClubViewPagerAdapter.OnClubSelectedListener {
                override fun onSelectClub(position: Int, subPosition: Int) {
                    // Negative page or slot indexes are ignored and leave the current selection
                    // untouched.
                    if (position > -1 && subPosition > -1) {
                        clubList.forEach { model ->
                            model.isFirst = false
                            model.isSecond = false
                            model.isThird = false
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
                        // The whole adapter is refreshed because the flags on other pages may have
                        // been cleared as well.
                        selectClubViewPagerAdapter?.notifyDataSetChanged()
                    }
                }
            },
            false, ctx!!
        )
        selectClubViewPager?.adapter = selectClubViewPagerAdapter
        // The dots are built after the adapter is attached, since the dot count is read from the
        // adapter's itemCount with !!.
        addDots1AccordingToSelectClub()
        selectClubPageChangeListener()


        // The history pager is also built on a shared list, averageClubList, which
        // addDataToAverageClubData refills in place.
        historyClubViewPagerAdapter = HistoryClubViewPagerAdapter(ctx!!, averageClubList)
        historyViewPager?.adapter = historyClubViewPagerAdapter
        addDotsAccordingToHistoryClub()
        historyClubPageChangeListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs first so that every hole has nine empty slots before the hole and round
        // observers compare holeIndex with totalShotList.size.
        addDataToShotTrackList()
        setUpLanguage()
        // The adapters must exist before clubUpdateListener, because its handler rebuilds dots
        // from the adapters' item counts.
        initViewPagerAdapter()
        onClicks()
        clubUpdateListener()
        roundDetailsListener()
        onHoleChangeListener()
        getCurrentLocation()
        profileUpdateListener()
        onUserChangeListener()
        // The reconnect observer is registered forever and is therefore removed in onDestroy, not
        // by the view lifecycle.
        observeReconnectionAll()
        onNewUserAdded()
        observeTrueDistanceRecycleClick()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun getCurrentLocation() {
        // The observation is tied to the view lifecycle, so emissions stop when the view is
        // destroyed.
        LocationUpdateService.liveData.observe(viewLifecycleOwner) { location ->
            if (!isLocationFunctionExecuting) {
                // Each emission builds a new scope on the main dispatcher. That scope is not bound
                // to the fragment, so only the job stored last can be cancelled in onDestroy.
                locationJob = CoroutineScope(Dispatchers.Main).launch {
                    // The updater receives the fragment itself and the new location.
                    DistancesLocationUpdater(this@DistancesFragment, location).update()
                }
            }
        }
    }


    private fun initViewModel() {
        if (activity != null) {
            // The view model is scoped to the activity, so other screens of the same activity
            // share its LiveData with this fragment.
            viewerViewModel = ViewModelProvider(requireActivity()).get(
                ViewerViewModel::class.java
            )
        } else {
            // Without an activity the view model stays null, and every observer registration
            // written with ?. then does nothing.
            Toast.makeText(ctx, "Null Activity", Toast.LENGTH_SHORT).show()
        }
    }

    private fun clubUpdateListener() {
        viewerViewModel?.clubUpdateLiveData?.observe(viewLifecycleOwner) {
            // The model is kept so that later hole changes and Realm callbacks can rebuild the
            // club pages without waiting for a new emission.
            golfClubModel = it
            addClubData(golfClubModel!!)
            // Each list is rebuilt before its dots, so the dot count matches the new number of
            // pages.
            addDots1AccordingToSelectClub()
            addDataToAverageClubData(it)
            addDotsAccordingToHistoryClub()
        }
    }

    private fun roundDetailsListener() {
        viewerViewModel?.scoreUpdateLiveData?.observe(viewLifecycleOwner) {
            realmRoundDetailsModel = it
            realmRoundDetailsModel?.let { it1 ->
                if (holeIndex != null && holeIndex!! < totalShotList.size) {
                    addDataToShotTrackList(it1, holeIndex ?: 0)
                }
                setUpViews(it1)
            }

        }
    }


    private fun onUserChangeListener() {
        viewerViewModel?.onUserChangeLiveData?.observe(viewLifecycleOwner) {
            setUpViews(it)
        }
    }

    /**
     * Acts only in group rounds. A viewer is always locked out. A creator who is not a viewer can
     * always edit. Any other member can edit only when the round's userId equals their own. In a
     * solo round nothing changes here.
     */
    private fun setUpViews(
        it: RealmRoundDetailsModel
    ) {
        // The !! calls throw if the group, creator or viewer flag is missing from the course
        // details.
        if (GlobalParams.courseDetailsModel?.is_group!!) {
            if (GlobalParams.courseDetailsModel?.is_creator!!) {
                if (GlobalParams.courseDetailsModel?.isViewer!!) {
                    onUserChange(false)
                } else {
                    onUserChange(true)
                }
            } else {
                if (GlobalParams.courseDetailsModel?.isViewer!!) {
                    onUserChange(false)
                } else {
                    onUserChange((GlobalParams.courseDetailsModel!!.userId == it.userId))
                }
            }
        }
    }

    private fun onHoleChangeListener() {
        // Hole changes before the round is loaded only store the index. The club pages and shots
        // are rebuilt on the next round emission.
        viewerViewModel?.holeChangeLiveData?.observe(viewLifecycleOwner) {
            holeIndex = it.hole
            if (realmRoundDetailsModel != null) {
                // Rebuilding the pages clears the club selection, so each new hole starts with no
                // club chosen.
                golfClubModel?.let { it1 ->
                    addClubData(it1)
                }
                if (holeIndex!! < totalShotList.size) {
                    addDataToShotTrackList(realmRoundDetailsModel!!, holeIndex!!)
                }
            }

        }
    }

    private fun addDataToShotTrackList() {
        // Builds totalHole lists of nine empty slots, numbered 1 to 9. An 18-hole course gives 18
        // lists of nine, 162 slots in all. These placeholders are replaced hole by hole by the
        // overload below.
        for (i in 0 until GlobalParams.courseDetailsModel!!.totalHole) {
            val list = ArrayList<ShotTrackingDataModel>()
            // This loop reuses the name i. Inside it, i is the slot index, not the hole index.
            for (i in 0..8) {
                list.add(
                    ShotTrackingDataModel(
                        id = "",
                        shotNo = i + 1,
                        clubIconDark = "",
                        clubIconLight = "",
                        clubName = "",
                        distance = 0
                    )
                )
            }
            totalShotList.add(list)
        }
    }

    private fun addDataToShotTrackList(
        realmRoundDetailsModel: RealmRoundDetailsModel, holeIndex: Int
    ) {
        // Throws if the round has no roundData, because the size is force-unwrapped.
        val size = realmRoundDetailsModel.roundData?.size!!
        var lastIndex = 0
        // The stored slots are replaced only for holes that exist in roundData. For other holes
        // the list built earlier is shown unchanged.
        if (holeIndex < size && holeIndex > -1) {
            val list = ArrayList<ShotTrackingDataModel>()
            var allShots = realmRoundDetailsModel.roundData?.get(holeIndex)?.allShots
            if (allShots != null) {
                if (allShots.size > 0) {
                    // The index of the last recorded shot, used below to scroll to it. It stays 0
                    // for a hole with no shots.
                    lastIndex = allShots.size - 1
                }
                for (i in 0..8) {
                    if (i < allShots.size) {
                        val isDeleteVisible =
                            (((GlobalParams.courseDetailsModel?.is_creator == true && realmRoundDetailsModel.isRoundSave == true) || (realmRoundDetailsModel.userId != GlobalParams.courseDetailsModel?.userId && GlobalParams.courseDetailsModel?.is_creator == false))||(GlobalParams.courseDetailsModel?.isViewer == true))
                        // Only the last recorded shot gets an isSelected value. It is true when
                        // none of the lock cases apply and the round is the user's own or the user
                        // is the creator. For example, a creator on an unsaved round of their own
                        // gets isFromHistory false and isSelected true.
                        if (i == allShots.lastIndex) list.add(
                            ShotTrackingDataModel(
                                id = allShots[i]?._id ?: "",
                                shotNo = i + 1,
                                clubIconDark = allShots[i]?.dark_image ?: "",
                                clubIconLight = allShots[i]?.light_image ?: "",
                                clubName = allShots[i]?.club_name ?: "",
                                distance = allShots[i]?.distance ?: 0,
                                isShot = true,
                                isSelected = !(GlobalParams.courseDetailsModel?.isViewer!!||((GlobalParams.courseDetailsModel?.is_creator == true && realmRoundDetailsModel.isRoundSave == true) || (realmRoundDetailsModel.userId != GlobalParams.courseDetailsModel?.userId && GlobalParams.courseDetailsModel?.is_creator == false))) && (realmRoundDetailsModel.userId == GlobalParams.courseDetailsModel?.userId || GlobalParams.courseDetailsModel?.is_creator == true),
                                clubUnit = GlobalParams.userSettingModel.metrics!!,
                                isFromHistory = isDeleteVisible
                            )
                        )
                        else list.add(
                            ShotTrackingDataModel(
                                id = allShots[i]?._id ?: "",
                                shotNo = i + 1,
                                clubIconDark = allShots[i]?.dark_image ?: "",
                                clubIconLight = allShots[i]?.light_image ?: "",
                                clubName = allShots[i]?.club_name ?: "",
                                distance = allShots[i]?.distance ?: 0,
                                isShot = true,
                                clubUnit = GlobalParams.userSettingModel.metrics!!, isFromHistory = isDeleteVisible
                            )
                        )
                    } else {
                        // Slots after the recorded shots stay empty placeholders, so the list
                        // always has nine entries when allShots is present.
                        list.add(
                            ShotTrackingDataModel("", i + 1, "", "", "", 0)
                        )
                    }
                }
                // A hole that already has shots skips the start shot step and shows the club
                // selection block directly.
                if (allShots.size > 0 && clClubSelectionBlock?.isVisible == false) {
                    clClubSelectionBlock?.visibility = View.VISIBLE
                    clStartShot?.visibility = View.GONE
                }
            }
            // When allShots is null, the list stays empty and the hole's slots are replaced by
            // that empty list.
            if (holeIndex < totalShotList.size) totalShotList[holeIndex] = list
        }


        // Read outside the roundData check, so callers must ensure holeIndex is less than
        // totalShotList.size. Every shown caller checks this before calling.
        holeShotList = totalShotList[holeIndex]
        // A new adapter is built on each rebuild. A reset deletes the shot from Realm, and the
        // CLUB_DELETE callback then refreshes the round, which rebuilds this list.
        shotTrackingAdapter =
            ShotTrackingAdapter(holeShotList, object : ShotTrackingAdapter.OnResetClubCallback {
                override fun onResetClub(id: String) {
                    // The guard reads the fragment's current holeIndex. The hole id passed to
                    // deleteClub uses the holeIndex parameter captured when this adapter was
                    // built.
                    if (this@DistancesFragment.holeIndex!! < this@DistancesFragment.realmRoundDetailsModel?.roundData?.size!!) {
                        realmDataBaseProvider?.deleteClub(
                            GlobalParams.courseDetailsModel.roundId,
                            id,
                            this@DistancesFragment.realmRoundDetailsModel?.roundData?.get(holeIndex)?._id
                        )
                    }
                }
            }, ctx!!)
        rvShotTrack?.adapter = shotTrackingAdapter
        // Filled slots are those with a non-empty id. With more than five, the list scrolls to the
        // last shot. For example, seven shots give lastIndex 6, so slot 7 is shown.
        if (holeShotList.filter {
                it?.id != ""
            }.size > 5) {
            rvShotTrack?.scrollToPosition(lastIndex)
        }
    }


    private fun profileUpdateListener() {
        viewerViewModel?.profileSetUpLiveData?.observe(viewLifecycleOwner) {
            // Settings changes are applied only once a round is loaded, since the refreshed round
            // drives the shot slots that display units.
            if (realmRoundDetailsModel != null) {
                // The unit shows M in meters mode, otherwise Y.
                tvLongestDriveUnit?.text =
                    if (GlobalParams.userSettingModel.metrics == "meters") "M" else "Y"
                if (holeIndex != null) {
                    // The round is re-read and re-posted only when a hole is known, so the shot
                    // slots are rebuilt with the new unit.
                    realmRoundDetailsModel =
                        realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                    viewerViewModel?.scoreUpdateLiveData?.postValue(realmRoundDetailsModel)
                }
                // Redraws the average distance pages, for example when the distance unit has
                // changed.
                historyClubViewPagerAdapter?.notifyDataSetChanged()
            }

        }
    }

    private fun onClicks() {
        // Tapping the widget switches between true distance and straight line display.
        viewRootsTrueDistance?.setOnClickListener {
            observeTrueDistanceButtonClick()
        }
        dropDownTrueDistance?.setOnClickListener {
            // Toggles the factor list. The arrow turns 180 degrees while the list is open and goes
            // back to 0 when it closes.
            if (rvTrueDistance?.isVisible == true){
                rvTrueDistance?.visibility = View.GONE
                icDropDrown?.rotation = 0F
            }else{
                icDropDrown?.rotation = 180F
                rvTrueDistance?.visibility = View.VISIBLE
            }
        }

        btnAddClub?.setOnClickListener {
            // The add club sheet opens only after club data has arrived.
            golfClubModel?.let { golfClubModel ->
                AddClubBottomSheetDialogFragment.newInstance(golfClubModel).show(
                    childFragmentManager, ""
                )
            }
        }
        btnLogClub?.setOnClickListener {
            // The checks run in this order: location and round present, inside the course polygon
            // with a tee box list, club chosen, hole in range, fewer than nine shots. Each failure
            // except the hole check shows its own toast.
            if (currentLocation != null && realmRoundDetailsModel != null) {
                if (isInTheCourse(
                        currentLocation?.latitude!!, currentLocation?.longitude!!
                    ) && GlobalParams.courseDetailsModel!!.teeBoxList != null
                ) {
                    if (selectedClubID != null) {
                        // A missing or out-of-range hole returns silently, with no toast.
                        if (holeIndex == null || holeIndex!! >= (realmRoundDetailsModel?.roundData?.size ?: 0)) return@setOnClickListener

                        val size =
                            realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.allShots?.size
                        // A hole holds at most nine shots, which matches the nine slots built per
                        // hole in the shot list. This line throws if the hole's allShots is
                        // missing, because size is force-unwrapped.
                        if (size!! < 9) {
                            val allShotsModel = ScoreAllShortsDataModel()
                            var distance = 0
                            if (holeIndex!! < realmRoundDetailsModel?.roundData?.size!!) {
                                val roundDataModel =
                                    realmRoundDetailsModel?.roundData?.get(holeIndex!!)
                                // Distance is measured from the hole's last logged shot or, for
                                // the first shot, from the hole's stored start point, to the
                                // current position. startLat and startLon are force-unwrapped, so
                                // the first shot needs a start point.
                                if (roundDataModel?.allShots?.size!! > 0) {
                                    distance = MyUtils().distanceBetween(
                                        true,
                                        roundDataModel.allShots!!.last()?.lat?.toDouble() ?: 0.0,
                                        roundDataModel.allShots!!.last()?.lng?.toDouble() ?: 0.0,
                                        currentLocation?.latitude!!,
                                        currentLocation?.longitude!!
                                    )
                                } else {
                                    distance = MyUtils().distanceBetween(
                                        true,
                                        roundDataModel.startLat!!,
                                        roundDataModel.startLon!!,
                                        currentLocation?.latitude!!,
                                        currentLocation?.longitude!!
                                    )
                                }
                            }

                            // The distance is capped at 999. For example, 1200 is stored as 999
                            // and 150 stays 150.
                            allShotsModel.distance = 999.coerceAtMost(distance)
                            allShotsModel.clubId = selectedClubID
                            allShotsModel.lat = currentLocation?.latitude.toString()
                            allShotsModel.lng = currentLocation?.longitude.toString()
                            allShotsModel.roundId = GlobalParams.courseDetailsModel!!.roundId
                            allShotsModel.holeId =
                                realmRoundDetailsModel?.roundData?.get(holeIndex!!)?._id
                            // The shot id is generated locally as a BSON ObjectId, so the shot has
                            // an id from the moment it is inserted, and reset can delete it by
                            // that id.
                            allShotsModel._id = ObjectIdGenerator().generate().toString()
                            allShotsModel.club_name = selectedTittle
                            allShotsModel.short_title = selectedShortTittle
                            // clubIcon takes the light icon as well.
                            allShotsModel.clubIcon = selectedClubIconLight
                            allShotsModel.clubIconLight = selectedClubIconLight
                            allShotsModel.clubIconDark = selectedClubIconDark
                            // The projection onto the hole's central path is computed only when a
                            // path exists for this hole. Otherwise side, centerIntersectDistance
                            // and the intersection coordinates keep the model's defaults.
                            if (holeIndex!! < GlobalParams.centralPathList.size) {
                                val intersection = Intersection()
                                val autoCenterLocation1 = GlobalParams.centralPathList[holeIndex!!]
                                val ballLatLng =
                                    LatLng(currentLocation?.latitude!!, currentLocation?.longitude!!)
                                // The hole's tee position is force-unwrapped, so a path entry
                                // without a matching tee location throws here.
                                val teeBoxLatLng = LatLng(
                                    GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(
                                        holeIndex!!
                                    )?.lat!!,
                                    GlobalParams.courseDetailsModel.autoHoleTeeBoxLocationList1?.get(
                                        holeIndex!!
                                    )?.lng!!
                                )
                                val getIntersection = intersection.getIntersection(
                                    autoCenterLocation1, ballLatLng, teeBoxLatLng
                                )
                                allShotsModel.side = getIntersection.side
                                allShotsModel.centerIntersectDistance =
                                    getIntersection.distance
                                allShotsModel.intersectionLat =
                                    getIntersection.intersectionLatLng.lat
                                allShotsModel.intersectionLng =
                                    getIntersection.intersectionLatLng.lng
                            }
                            // Distance stays 0 when the player is standing where the last shot
                            // was logged. The shot is then not saved and a message is shown instead.
                            if (distance > 0) {
                                // Success and failure come back through the Realm listener set up
                                // in initRealm.
                                realmDataBaseProvider?.insertClub(allShotsModel)
                            } else {
                                showToast(
                                    GlobalParams.languageModel?.you_cant_log_0_track_distance
                                        ?: "You can't log 0 track distance"
                                )
                            }

                        } else {
                            showToast(
                                GlobalParams.languageModel?.you_have_reached_the_maximum_shot_limit
                                    ?: "You have reached the maximum shot limit"
                            )
                        }
                    } else {
                        showToast(
                            GlobalParams.languageModel?.please_select_a_club ?: "Please select a club"
                        )
                    }
                } else {
                    // Outside the course, the round is re-read and re-posted and the club pages
                    // are rebuilt. This also clears the selected club.
                    showToast(GlobalParams.languageModel?.your_location_is_outside_of_the_course ?: "Your location is outside of the course")
                    realmRoundDetailsModel =
                        realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
                    viewerViewModel?.scoreUpdateLiveData?.postValue(
                        realmRoundDetailsModel
                    )
                    golfClubModel?.let { it1 ->
                        addClubData(it1)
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
        btnStartShot?.setOnClickListener {
            // The block switch happens right away. The start point is stored only when both the
            // round and a location are known.
            clStartShot?.visibility = View.GONE
            clClubSelectionBlock?.visibility = View.VISIBLE
            if(realmRoundDetailsModel!= null && currentLocation != null){
                // Uses holeIndex with !!, so a hole must have been received before a start point
                // can be stored.
                realmDataBaseProvider?.setCustomStartLocation(currentLocation!!, realmRoundDetailsModel?.roundData?.get(holeIndex!!)?._id!!)
            }
        }
        btnReconnect?.setOnClickListener {
            // Posting RECONNECT makes the observer above disable the button and show the
            // connecting text.
            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.RECONNECT)
        }
        ivReconnectCross?.setOnClickListener {
            // The cross posts DISMISS, which hides the banner through the same observer.
            viewerViewModel?.deviceReconnectLiveData?.postValue(ReconnectStatus.DISMISS)
        }
    }

    /**
     * Flips the widget tag and restyles it. Tag 0 becomes 1 and shows center1TrueDistance with the
     * adjustment row hidden. Tag 1 becomes 0 and shows centerTrueDistance with the row visible
     * again. The cached strings let the switch show the right value without a new calculation.
     */
    private fun observeTrueDistanceButtonClick() {
        if (clTrueDistanceWidget?.tag == 0){
            clTrueDistanceWidget?.tag = 1;
            viewRootsTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(
                    requireContext(),
                    R.color.c_FF
                )
            rlIconTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(requireContext(), R.color.c_OD_10)
            icTrueDistance?.imageTintList =
                AppCompatResources.getColorStateList(requireContext(), R.color.c_OD)
            tvTrueTitle?.text = "STRAIGHT"
            tvTrueTitle?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueSubTitle?.text = "LINE DISTANCE"
            tvTrueCenterDistance?.text = center1TrueDistance
            // The adjustment text is set in both modes, even though its row is hidden in straight
            // line mode.
            tvTrueAddition?.text = AdjTrueDistance
            tvTrueSubTitle?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueCenterDistance?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvCenterText?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueUnit?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueUnit2?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvTrueAddition?.setTextColor(requireContext().getColor(R.color.c_OD))
            tvAdj?.setTextColor(requireContext().getColor(R.color.c_OD))
            if (viewTrueDivider?.visibility == View.VISIBLE){
                viewTrueDivider?.visibility = View.GONE
                tvAdj?.visibility = View.GONE
                tvTrueAddition?.visibility = View.GONE
                tvTrueUnit2?.visibility = View.GONE
            }
        }else{
            clTrueDistanceWidget?.tag = 0;
            viewRootsTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(
                    requireContext(),
                    R.color.blue
                )
            rlIconTrueDistance?.backgroundTintList =
                AppCompatResources.getColorStateList(requireContext(), R.color.c_FF_10)
            icTrueDistance?.imageTintList =
                AppCompatResources.getColorStateList(requireContext(), R.color.c_FF)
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
            // The null check on the divider keeps the row hidden if the layout has no divider.
            if (viewTrueDivider?.visibility != View.VISIBLE && viewTrueDivider != null){
                viewTrueDivider?.visibility = View.VISIBLE
                tvAdj?.visibility = View.VISIBLE
                tvTrueAddition?.visibility = View.VISIBLE
                tvTrueUnit2?.visibility = View.VISIBLE
            }
        }

    }

    private fun clubDistanceUpdateApiCall() {
        // The update is sent only while a round is loaded. Without one, the edits made in the
        // popup are not sent.
        if (realmRoundDetailsModel != null) {
            try {
                progressBar?.show()
                val mainObj = JsonObject()
                val jsonArray = JsonArray()
                // Only entries flagged isSelected are sent. The popup creates every entry with
                // isSelected true, so all shown clubs are sent unless the flag is changed
                // afterwards.
                dynamicClubList.forEach {
                    if (it.isSelected) {
                        val obj = JsonObject()
                        obj.addProperty("clubId", it._id)
                        obj.addProperty("distance", it.distance)
                        jsonArray.add(obj)
                    }
                }

                // The request body has the form {"selected_golfclub_ids": [{"clubId": ...,
                // "distance": ...}, ...]}.
                mainObj.add("selected_golfclub_ids", jsonArray)
                CustomApiCallWithHeader(ctx,
                    "https://api.company.example/api/user/golfclub/update",
                    mainObj,
                    GlobalParams.courseDetailsModel.accessToken,
                    CustomApiCallWithHeader.RESTActions.POST,
                    object : CustomApiCallWithHeader.ResponseCallback {
                        override fun onSuccess(jsonString: String, responseCode: Int) {
                            // Only a 200 response is treated as success. The returned clubs go
                            // through clubUpdateLiveData, which rebuilds both pagers and their
                            // dots.
                            if (responseCode == 200) {
                                golfClubModel = MyUtils().getObjectFromJson(
                                    jsonString, GolfClubModel::class.java
                                )
                                viewerViewModel?.clubUpdateLiveData?.postValue(golfClubModel)
                                showToast(
                                    "Distances are updated successfully"
                                )
                                // The progress dialog is dismissed on every callback path.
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
                            showToast(
                                GlobalParams.languageModel?.fail_to_update_log_club!!
                            )
                        }
                    })
            } catch (e: java.lang.Exception) {
                // Exceptions thrown while the request is being built are only printed.
                e.printStackTrace()
            }
        }
    }

    private fun selectClubPageChangeListener() {
        selectClubViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Every dot is reset, then only the current page's dot is highlighted. The bounds
                // check skips pages that have no dot.
                if (dots1.isNotEmpty() && position < dots1.size) {
                    for (i in 0 until dots1.size) {
                        dots1[i].setImageDrawable(
                            AppCompatResources.getDrawable(
                                ctx!!, R.drawable.default_dot
                            )
                        )
                    }
                    dots1[position].setImageDrawable(
                        AppCompatResources.getDrawable(
                            ctx!!, R.drawable.selected_dot
                        )
                    )
                }
                super.onPageSelected(position)
            }
        })
    }

    private fun historyClubPageChangeListener() {
        historyViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The highlight is applied only when there is more than one history page.
                if (dots2.isNotEmpty() && position < dots2.size && averageClubList.size > 1) {
                    for (i in dots2.indices) {
                        dots2[i].setImageDrawable(
                            AppCompatResources.getDrawable(
                                ctx!!, R.drawable.default_dot
                            )
                        )
                    }
                    dots2[position].setImageDrawable(
                        AppCompatResources.getDrawable(
                            ctx!!, R.drawable.selected_dot
                        )
                    )
                }
                super.onPageSelected(position)
            }
        })
    }

    private fun addDots1AccordingToSelectClub() {
        // The count comes from the adapter with !!, so the adapter must be attached first. A
        // single page hides the dots.
        dotCount = selectClubViewPagerAdapter?.itemCount!!
        llDot1.removeAllViews()
        if (dotCount == 1) {
            llDot1.visibility = View.GONE
        } else {
            llDot1.visibility = View.VISIBLE
            for (i in 0 until dotCount) {
                // Each new dot is inserted at index i, so the dots now in the layout occupy
                // indexes 0 to dotCount minus 1 and match pager positions. Older images move to
                // higher indexes.
                dots1.add(i, ImageView(ctx))
                // The highlighted dot follows the pager's current page, which keeps its position
                // across rebuilds.
                if (selectClubViewPager != null && i == selectClubViewPager?.currentItem) {
                    dots1[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            ctx!!, R.drawable.selected_dot
                        )
                    )
                } else {
                    dots1[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            ctx!!, R.drawable.default_dot
                        )
                    )
                }
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Margins are set in raw pixels.
                layoutParams.setMargins(8, 8, 8, 8)
                llDot1.addView(dots1[i], layoutParams)
            }
        }
    }

    private fun addDotsAccordingToHistoryClub() {
        // With zero or one page the dots are hidden. Otherwise the first dot is highlighted,
        // matching the reset to page 0 in addDataToAverageClubData.
        dotCount = historyClubViewPagerAdapter?.itemCount!!
        llDot2.removeAllViews()
        if (dotCount > 1) {
            llDot2.visibility = View.VISIBLE
            for (i in 0 until dotCount) {
                dots2.add(i, ImageView(ctx))
                if (i == 0) {
                    dots2[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            ctx!!, R.drawable.selected_dot
                        )
                    )
                } else {
                    dots2[i].setImageDrawable(
                        AppCompatResources.getDrawable(
                            ctx!!, R.drawable.default_dot
                        )
                    )
                }
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.setMargins(8, 8, 8, 8)
                llDot2.addView(dots2[i], layoutParams)
            }
        } else {
            llDot2.visibility = View.GONE
        }
    }

    // Groups the selected clubs into pages of three for the club picker
    private fun addClubData(clubModel: GolfClubModel) {
        // Cleared in place because the selection adapter holds this same list.
        clubList.clear()
        // The selection is dropped on every rebuild, since the page layout may have shifted.
        selectedClubID = null
        val tempClubList = ArrayList<GolfClubModel.Data>()
        tempClubList.clear()
        clubModel.data.forEach { clubData ->
            if (clubData.isSelected) {
                tempClubList.add(clubData)
            }
        }
        if (tempClubList.isNotEmpty()) {
            // For example, seven selected clubs give two full pages and one left over: [0,1,2],
            // [3,4,5] and [6].
            val quotientLevel = tempClubList.size / 3
            val remainderLevel = tempClubList.size % 3
            if (quotientLevel > 0) {
                // With exactly one full page, clubs 0, 1 and 2 fill its three slots directly.
                if (quotientLevel == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            tempClubList[0]._id,
                            tempClubList[0].short_title,
                            tempClubList[0].short_image,
                            tempClubList[0].title,
                            isFirst = false,
                            darkImage1 = tempClubList[0].dark_image,
                            lightImage1 = tempClubList[0].light_image,

                            tempClubList[1]._id,
                            tempClubList[1].short_title,
                            tempClubList[1].short_image,
                            tempClubList[1].title,
                            isSecond = false,
                            darkImage2 = tempClubList[1].dark_image,
                            lightImage2 = tempClubList[1].light_image,

                            tempClubList[2]._id,
                            tempClubList[2].short_title,
                            tempClubList[2].short_image,
                            tempClubList[2].title,
                            isThird = false,
                            darkImage3 = tempClubList[2].dark_image,
                            lightImage3 = tempClubList[2].light_image
                        )
                    )
                }
                if (quotientLevel > 1) {
                    var start1 = 0
                    var end1 = 1
                    var start3 = 2
                    // Page k takes clubs 3k, 3k+1 and 3k+2. All three indexes step by three after
                    // each page.
                    for (i in 1..quotientLevel) {
                        clubList.add(
                            ClubSelectionModel(
                                tempClubList[start1]._id,
                                tempClubList[start1].short_title,
                                tempClubList[start1].short_image,
                                tempClubList[start1].title,
                                isFirst = false,
                                darkImage1 = tempClubList[start1].dark_image,
                                lightImage1 = tempClubList[start1].light_image,

                                tempClubList[end1]._id,
                                tempClubList[end1].short_title,
                                tempClubList[end1].short_image,
                                tempClubList[end1].title,
                                isSecond = false,
                                darkImage2 = tempClubList[end1].dark_image,
                                lightImage2 = tempClubList[end1].light_image,

                                tempClubList[start3]._id,
                                tempClubList[start3].short_title,
                                tempClubList[start3].short_image,
                                tempClubList[start3].title,
                                isThird = false,
                                darkImage3 = tempClubList[start3].dark_image,
                                lightImage3 = tempClubList[start3].light_image
                            )
                        )
                        start1 += 3
                        end1 += 3
                        start3 += 3
                    }
                }

            }
            if (remainderLevel > 0) {
                // The leftover clubs start after the full pages. For example, eight clubs give
                // start 6 and one last page with two slots.
                val start = quotientLevel * 3
                if (remainderLevel == 1) {
                    clubList.add(
                        ClubSelectionModel(
                            tempClubList[start]._id,
                            tempClubList[start].short_title,
                            tempClubList[start].short_image,
                            tempClubList[start].title,
                            isFirst = false,
                            darkImage1 = tempClubList[start].dark_image,
                            lightImage1 = tempClubList[start].light_image
                        )
                    )
                }
                if (remainderLevel == 2) {
                    val end = start + 1
                    clubList.add(
                        ClubSelectionModel(
                            tempClubList[start]._id,
                            tempClubList[start].short_title,
                            tempClubList[start].short_image,
                            tempClubList[start].title,
                            isFirst = false,
                            darkImage1 = tempClubList[start].dark_image,
                            lightImage1 = tempClubList[start].light_image,
                            tempClubList[end]._id,
                            tempClubList[end].short_title,
                            tempClubList[end].short_image,
                            tempClubList[end].title,
                            isSecond = false,
                            darkImage2 = tempClubList[end].dark_image,
                            lightImage2 = tempClubList[end].light_image
                        )
                    )
                }
            }
        } else {
            // With no selected club, one empty page is added so the pager still has a page. With
            // one page, the dots are hidden.
            clubList.add(ClubSelectionModel())
        }
        selectClubViewPagerAdapter?.notifyDataSetChanged()
    }

    // Groups the selected clubs into pages of eight for the average distance pager
    private fun addDataToAverageClubData(clubModel: GolfClubModel) {
        // For example, 19 selected clubs give two pages of eight and a last page of three. With
        // none selected the list stays empty, so the history pager has no pages and its dots are
        // hidden.
        averageClubList.clear()
        val tempClubList = ArrayList<GolfClubModel.Data>()
        clubModel.data.forEach { clubData ->
            if (clubData.isSelected) {
                tempClubList.add(clubData)
            }
        }
        val quotientLevel = tempClubList.size / 8
        val remainderLevel = tempClubList.size % 8
        if (quotientLevel > 0) {
            var start = 0
            for (i in 1..quotientLevel) {
                val subList = ArrayList<GolfClubModel.Data>()
                subList.clear()
                for (j in 1..8) {
                    subList.add(tempClubList[start])
                    start++
                }
                averageClubList.add(subList)
            }
        }
        if (remainderLevel > 0) {
            val start = quotientLevel * 8
            val subList = ArrayList<GolfClubModel.Data>()
            subList.clear()
            for (i in 0 until remainderLevel) {
                subList.add(tempClubList[start + i])
            }
            averageClubList.add(subList)
        }
        historyClubViewPagerAdapter?.notifyDataSetChanged()
        // Returning to the first page matches the dot builder, which always highlights the first
        // dot.
        historyViewPager?.setCurrentItem(0)
    }

    /**
     * Returns true only when the course has a non-empty background polygon that contains the
     * point. A missing or empty polygon gives false, and so does any exception, which is printed.
     */
    internal fun isInTheCourse(lat: Double, lon: Double): Boolean {
        try {
            return if (GlobalParams.courseDetailsModel!!.backgroundList?.isNotEmpty() == true) {
                val ballLatLng = LatLng(lat, lon)
                isInThePolygon(ballLatLng, GlobalParams.courseDetailsModel!!.backgroundList!!)
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    private fun isInThePolygon(point: LatLng, polygon: List<LatLng>): Boolean {
        // Converts the course points to the polygon library's own LatLng type. A point with a
        // missing coordinate is mapped to 0.0.
        val customPolygon = ArrayList<com.elritor.LatLng>()
        customPolygon.clear()
        polygon.forEach {
            customPolygon.add(
                com.elritor.LatLng(
                    it.lat?.toDouble() ?: 0.0, it.lng?.toDouble() ?: 0.0
                )
            )
        }
        // The false argument selects non-geodesic edges for the containment test.
        return PolyUtil.containsLocation(
            point.lat?.toDouble() ?: 0.0, point.lng?.toDouble() ?: 0.0, customPolygon, false
        )
    }

    override fun onDestroy() {
        // Cancels the last launched location update and clears the busy flag, so a new instance
        // does not start blocked.
        locationJob?.cancel()
        isLocationFunctionExecuting = false
        if (reconnectObserver != null) {
            // Forever-observers are not removed by the lifecycle, so this one is removed here.
            viewerViewModel?.deviceReconnectLiveData?.removeObserver(reconnectObserver!!)
        }
        super.onDestroy()
    }


    private fun setUpLanguage() {
        // Without a loaded language model, the texts from the layout stay as they are.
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
            tvThisIsAvgText.text =
                GlobalParams.languageModel?.this_is_the_average_distance_for_each_club
        }
    }

    private fun showAddDistancePopUpWindow() {
        // Opens a full-screen popup where the selected clubs' distances can be edited and saved
        // through clubDistanceUpdateApiCall.
        val layout = layoutInflater.inflate(
            R.layout.add_club_distances_popup_layout, null, false
        )
        val window = PopupWindow(
            layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        rvAddDistances = layout.findViewById(R.id.rv_add_distance)
        val rlBack = layout.findViewById<RelativeLayout>(R.id.rl_back)
        val btnSaveChanges = layout.findViewById<AppCompatButton>(R.id.btn_save_distances)

        // Pan mode keeps the field being edited visible when the keyboard opens.
        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN


        rlBack.setOnClickListener {
            // Back closes the popup without sending anything. The edits are dropped when
            // dynamicClubList is rebuilt on the next open.
            window.dismiss()
        }

        btnSaveChanges.setOnClickListener {
            window.dismiss()
        }

        // Rebuilt each time the popup opens, from the currently selected clubs only.
        dynamicClubList.clear()
        golfClubModel?.data?.forEach {
            if (it.isSelected) dynamicClubList.add(
                AddClubDataModel(
                    _id = it._id,
                    isSelected = true,
                    distance = it.distance,
                    short_image = it.short_image,
                    dark_image = it.dark_image,
                    light_image = it.light_image,
                    short_title = it.short_title,
                    title = it.title
                )
            )
        }

        // This listener replaces the one set above, so saving closes the popup and then sends the
        // update.
        btnSaveChanges.setOnClickListener {
            window.dismiss()
            clubDistanceUpdateApiCall()
        }


        addDistancesAdapter =
            AddDistancesAdapter(dynamicClubList, object : AddDistancesAdapter.OnDistanceEditClickListener {
                override fun onDistanceEdit(position: Int, distance: Double) {
                    // The position is bounds-checked, and the entered value is stored after
                    // toMeters conversion.
                    if (position < dynamicClubList.size) dynamicClubList[position].distance = distance.toMeters()
                }
            })
        rvAddDistances?.adapter = addDistancesAdapter
        // Focusable is needed for the distance fields to receive keyboard input. Touches outside
        // the popup dismiss it.
        window.isOutsideTouchable = true
        window.isFocusable = true
        window.showAtLocation(
            layoutInflater.inflate(R.layout.activity_course_map, null, false),
            Gravity.CENTER,
            0,
            0
        )
    }

    private fun sendUserDataToSocket() {
        // Sends only in team rounds while the socket is connected. holeIndex and roundData are
        // force-unwrapped, so a hole and a loaded round are required.
        if (GlobalParams.courseDetailsModel!!.teamId != null && SocketManager.isConnected()) {
            if (holeIndex!! < realmRoundDetailsModel?.roundData?.size!!) {
                // Only the current hole is sent, with team_id added, as {"roundData": [hole]} on
                // the holes-update event.
                val roundDataJson = realmRoundDetailsModel?.roundData?.get(holeIndex!!)?.toJson()
                roundDataJson?.addProperty("team_id", GlobalParams.courseDetailsModel!!.teamId)
                val mainDataArray = JsonArray()
                mainDataArray.add(roundDataJson)
                val mainObj = JsonObject()
                mainObj.add("roundData", mainDataArray)
                if (roundDataJson != null) SocketManager.sendMessage("holes-update", mainObj)
            }
        }
    }

    private fun onUserChange(isUser: Boolean) {
        // Editable users get both alpha views hidden and the start shot button shown. Otherwise
        // both alpha views are shown and the button's visibility is left as it is.
        if (isUser) {
            viewAlpha1.visibility = View.GONE
            viewAlpha.visibility = View.GONE
            btnStartShot?.visibility = View.VISIBLE
        } else {
            viewAlpha1.visibility = View.VISIBLE
            viewAlpha.visibility = View.VISIBLE
        }
    }

    private fun onNewUserAdded() {
        viewerViewModel?.onNewUserAddObserver?.observe(viewLifecycleOwner) {
            // The round is read into a local variable, so the fragment's realmRoundDetailsModel is
            // not updated here.
            val realmRoundDetailsModel = realmDataBaseProvider?.getCurrentRoundDetails(GlobalParams.courseDetailsModel.roundId)
            if (realmRoundDetailsModel != null) {
                // A viewer, or a creator whose round is saved, is locked. A non-creator can edit
                // only their own round. A creator with an unsaved round keeps the current state.
                if (GlobalParams.courseDetailsModel?.isViewer!! || ((realmRoundDetailsModel.isRoundSave == true) && GlobalParams.courseDetailsModel!!.is_creator)) onUserChange(
                    false
                )
                else if (!GlobalParams.courseDetailsModel!!.is_creator) onUserChange((GlobalParams.courseDetailsModel!!.userId == realmRoundDetailsModel.userId))
                if (holeIndex != null && holeIndex!! < totalShotList.size) {
                    addDataToShotTrackList(realmRoundDetailsModel, holeIndex!!)
                }
            }
        }
    }

    /**
     * Tag 0 shows the center distance and tag 1 shows the true distance. The adjustment is always
     * center minus true. For example, center 150 and true 142 give an adjustment of 8, formatted
     * by formatCustom.
     */
    private fun trueDistanceTextSet(centerDistance : Int, truedistance :Int){
        tvTrueUnit?.text = if (GlobalParams.userSettingModel.metrics == "meters") "M" else "Y"
        tvTrueUnit2?.text = if (GlobalParams.userSettingModel.metrics == "meters") "M" else "Y"
        if (clTrueDistanceWidget?.tag == 0){
            tvTrueCenterDistance?.text = centerDistance.toString()
            val addCenter = centerDistance - truedistance
            tvTrueAddition?.text = addCenter.formatCustom()

        }else{
            val addCenter = centerDistance - truedistance
            tvTrueCenterDistance?.text = truedistance.toString()
            tvTrueAddition?.text = addCenter.formatCustom()
        }
    }

    private fun observeTrueDistanceRecycleClick(){
        // Each emitted pair holds the center distance first and the true distance second. The
        // texts are cached so the mode toggle can switch values later without a new emission.
        viewerViewModel?.trueDistanceRecyclerLiveData?.observe(viewLifecycleOwner){
            centerTrueDistance = it.first.toString()
            AdjTrueDistance = (it.first - it.second).formatCustom()
            center1TrueDistance = it.second.toString()
            trueDistanceTextSet(it.first ?: 0, it.second ?: 0)
            // All factor rows are rebound after a new calculation arrives.
            trueDistanceDataAdapter?.notifyDataSetChanged()
        }
    }

}
