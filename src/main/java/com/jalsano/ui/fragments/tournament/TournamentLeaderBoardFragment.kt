/*
 * Shows a tournament leaderboard in a full-height bottom sheet. It has the current user's summary
 * row, that user's hole-by-hole scorecard, a sorted list of every player, a round picker and,
 * outside scramble play, a scoring-type picker. setupDialog runs init, setUpLanguage,
 * addDataToLeaderBoard, setUpUI, onClicks and observeScoreUpdate in that order. init must come
 * first because it binds the views and sets roundPosition and the hole range that the later steps
 * read. Data arrives from the constructor model, from live updates pushed through
 * TournamentMapActivity, or from fetchTournamentDetails when another round is picked. Each path
 * rebuilds holeDataList, then listOfLeader, then the summary row, and each reads
 * TournamentMapActivity.tournamentTypes again to decide gross, net or points values.
 */
package com.jalsano.ui.fragments.tournament

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import coil.request.ImageRequest
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.Pos
import com.jalsano.data.ScoreDataModel
import com.jalsano.data.TournamentHoleDataModel
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.data.TournamentRoundDataModel
import com.jalsano.data.TournamentRoundDetailsAllResponseModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.ui.TournamentMapActivity
import com.jalsano.ui.adapter.TournamentAllLeaderBoardAdapter
import com.jalsano.ui.adapter.TournamentHoleDetailsAdapter
import com.jalsano.ui.adapter.TournamentRoundAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.MyUtils
import com.jalsano.utils.getPosModel
import com.jalsano.utils.isGrossCheck
import com.jalsano.utils.isPtsCheck
import com.jalsano.utils.showToast
import com.jalsano.utils.sortLeaderData
import com.jalsano.utils.sortPTSLeaderData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonObject
import org.json.JSONObject
import kotlin.math.abs

/**
 * The response model may be null; the leaderboard then stays empty until a live update or a round
 * fetch supplies data. roundSequenceTypeList is copied into roundSequenceList in init. listener
 * receives the scoring-type entry the user picks in the type picker.
 */
class TournamentLeaderBoardFragment(
    private var tournamentRoundDetailsAllResponseModel: TournamentRoundDetailsAllResponseModel? = null,
    private val roundSequenceTypeList: ArrayList<TournamentRoundDataModel> = arrayListOf(),
    private val listener: ((TournamentRoundDataModel) -> Unit) = {}
) : BottomSheetDialogFragment() {

    // Set in onAttach. Every colour lookup here uses ctx?.getColor(...)!!, so those calls need the
    // fragment to be attached.
    private var ctx: Context? = null
    private var progressBar: CustomProgressDialog? = null
    // Rebuilt by addDataToLeaderBoard and then replaced by its sorted copy. The leaderboard
    // adapter is built from that same list, so isClicked changes made here show up in the adapter
    // after notifyDataSetChanged.
    private var listOfLeader = ArrayList<TournamentLeaderBoardDataModel>()
    // The current user's scorecard blocks from addDataToHoleData. A new
    // TournamentHoleDetailsAdapter is built each time this list is replaced.
    private var holeDataList = ArrayList<TournamentHoleDataModel>()
    // Holds the same model objects as roundSequenceTypeList, because adding to an ArrayList stores
    // references. Setting isClicked here therefore also changes the caller's items.
    private var roundSequenceList = ArrayList<TournamentRoundDataModel>()
    private var rvLeaderBoard: RecyclerView? = null
    private var rvTournamentRound: RecyclerView? = null
    private var rvHoleData: RecyclerView? = null
    private var tvUserSerialNo: TextView? = null
    private var tvUserName: TextView? = null
    private var tvUserHandicap: TextView? = null
    private var tvUserTOT: TextView? = null
    private var tvUserTHRU: TextView? = null
    private var tvUserRound: TextView? = null
    private var tournamentLeaderBoardAdapter: TournamentAllLeaderBoardAdapter? = null
    private var tournamentRoundAdapter: TournamentRoundAdapter? = null
    // Drives the scoring-type picker; it is created only when the round is not a scramble.
    private var tournamentLeaderBoardTypeAdapter: TournamentRoundAdapter? = null
    private var tournamentHoleDetailsAdapter: TournamentHoleDetailsAdapter? = null
    // The current user's row in listOfLeader, found by setUpUI. Its tot decides the TOT colour
    // when the scorecard is toggled.
    private var userDetails: TournamentLeaderBoardDataModel? = null
    private var ivUserProfile: ImageView? = null
    private var viewDivider: View? = null
    // Tapping this view opens or closes the user's scorecard (rvHoleData), as wired in onClicks.
    private var viewOnClick: View? = null
    // The 1-based round sequence on screen; it is 0 when no round is marked clicked. Live updates
    // are applied only when the user's tournament_round_sequence equals this value.
    var roundPosition = 0
    private var tvRoundText: TextView? = null
    private var tvRoundText2: TextView? = null
    // Id of the leaderboard row that is expanded, or null. addDataToLeaderBoard copies it into
    // each rebuilt row's isClicked, so the expanded row survives refreshes. It is cleared on a
    // round fetch, when the user's scorecard opens, and in onDestroy.
    private var userId: String? = null
    private var clPlayerProfile: ConstraintLayout? = null

    private var tvLeaderBoard: TextView? = null
    private var tvPlayerText: TextView? = null
    private var tvPlayerText2: TextView? = null
    private var tvThruText: TextView? = null
    private var tvThruText2: TextView? = null
    private var rdGross: TextView? = null
    private var rdNet: TextView? = null
    private var viewBackground: View? = null
    private var clLeaderboard: ConstraintLayout? = null
    private var rvLeaderBoardType: RecyclerView? = null
    private var llLeaderboardType: LinearLayoutCompat? = null
    private var tvTotText: TextView? = null
    private var tvTotText2: TextView? = null
    private var cardRoundType: CardView? = null

    // Builds the sheet content. init binds views and computes the hole range before
    // addDataToLeaderBoard and setUpUI read them.
    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        // Inflated without a parent and then handed to the dialog as its content view.
        val contentView: View = View.inflate(context, R.layout.fragment_tournament_leader_board, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)
        init(contentView)
        setUpLanguage()
        // With no model, the leaderboard is not built. setUpUI then finds no user row, its first()
        // throws, and the catch leaves the summary row unfilled.
        tournamentRoundDetailsAllResponseModel?.let { addDataToLeaderBoard(it) }
        setUpUI()
        onClicks()
        observeScoreUpdate()
        // The base setupDialog is called only after the content and listeners are in place.
        super.setupDialog(dialog, style)
    }

    // Copies localised labels in upper case. When languageModel is null the texts from the layout
    // remain. The TOT/PTS headers are set in setUpUI instead, because they depend on the scoring
    // type.
    private fun setUpLanguage() {
        GlobalParams.languageModel?.let {
            tvLeaderBoard?.text = it.leaderboard.uppercase()
            tvPlayerText?.text = it.player.uppercase()
            tvPlayerText2?.text = it.player.uppercase()
            tvThruText?.text = it.thru.uppercase()
            tvThruText2?.text = it.thru.uppercase()
            rdGross?.text = it.gross.uppercase()
            rdNet?.text = it.net.uppercase()
        }
    }

    // Registers a single update listener on TournamentMapActivity; onDestroy removes it by passing
    // null. An update replaces the model and rebuilds the scorecard, the leaderboard and the
    // summary, but only for the round currently on screen.
    private fun observeScoreUpdate() {
        TournamentMapActivity.setLeaderBoardUpdateListener(object : LeaderBoardUpdateListener {
            override fun onUpdate(model: TournamentRoundDetailsAllResponseModel) {
                try {
                    // first() throws NoSuchElementException when the user is not in the update.
                    // The outer catch then drops the whole update.
                    val data =
                        model.data?.first { item -> item?.userId == GlobalParams.courseDetailsModel.userId }
                    data?.let {
                        val sequence = it.tournament_round_sequence
                        val position = roundPosition

                        // Example: while round 2 is on screen (roundPosition 2), an update whose
                        // user row has sequence 1 is ignored. This keeps a round chosen through
                        // fetchTournamentDetails from being replaced by live data for another
                        // round.
                        if (sequence != null && sequence == position) {
                            tournamentRoundDetailsAllResponseModel = model

                            tournamentRoundDetailsAllResponseModel?.let { _model ->
                                try {
                                    // Reuses the holeStart and holeLast already set, because
                                    // setHoleType is not called on this path.
                                    holeDataList = addDataToHoleData(data)
                                    tournamentHoleDetailsAdapter = TournamentHoleDetailsAdapter(holeDataList)
                                    rvHoleData?.adapter = tournamentHoleDetailsAdapter
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // Leaderboard and summary are rebuilt after the scorecard, so
                                // setUpUI reads the new listOfLeader.
                                addDataToLeaderBoard(model)
                                setUpUI()
                            }

                            // Marks the displayed round again in the picker. The bounds check
                            // keeps roundPosition - 1 a valid index; with roundPosition 0 nothing
                            // is marked.
                            if (roundPosition > 0 && roundPosition <= roundSequenceList.size) {
                                roundSequenceList.forEach { model -> model.isClicked = false }
                                roundSequenceList[roundPosition - 1].isClicked = true
                                tournamentRoundAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    // Toggles the user's scorecard. Closing it hides the divider and rvHoleData. Opening it also
    // collapses any expanded leaderboard row, so only one detail view is open at a time. When
    // isDarkMode equals 2, text turns white with the tournament_capsule_10 background when closed,
    // and black with tournament_capsule_10_3 when open.
    private fun onClicks() {
        viewOnClick?.setOnClickListener {
            // The open or closed state is read from rvHoleData's visibility; there is no separate
            // flag.
            if (rvHoleData?.visibility == View.VISIBLE) {
                // INVISIBLE keeps the divider's space in the layout, while GONE removes the hole
                // list from it.
                viewDivider?.visibility = View.INVISIBLE
                rvHoleData?.visibility = View.GONE

                if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    clPlayerProfile?.setBackgroundResource(R.drawable.tournament_capsule_10)
                    tvUserSerialNo?.setTextColor(ctx?.getColor(R.color.white)!!)
                    tvUserName?.setTextColor(ctx?.getColor(R.color.white)!!)
                    tvUserHandicap?.setTextColor(ctx?.getColor(R.color.white)!!)
                    tvUserTHRU?.setTextColor(ctx?.getColor(R.color.white)!!)
                    tvUserRound?.setTextColor(ctx?.getColor(R.color.white)!!)
                    // Under the stableford types the total shows points, so the sign of tot
                    // does not pick the colour.
                    if (TournamentMapActivity.tournamentTypes.isPtsCheck()) {
                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.white)!!)
                    } else if ((userDetails?.tot ?: 0) < 0) {
                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                    } else {
                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.white)!!)
                    }
                }
            } else {
                viewDivider?.visibility = View.VISIBLE
                rvHoleData?.visibility = View.VISIBLE

                // Deselects every leaderboard row and forgets the expanded id, so the rows and the
                // scorecard are never open together.
                listOfLeader.forEach { model -> model.isClicked = false }
                userId = null
                tournamentLeaderBoardAdapter?.notifyDataSetChanged()

                if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    clPlayerProfile?.setBackgroundResource(R.drawable.tournament_capsule_10_3)
                    tvUserSerialNo?.setTextColor(ctx?.getColor(R.color.black)!!)
                    tvUserName?.setTextColor(ctx?.getColor(R.color.black)!!)
                    tvUserHandicap?.setTextColor(ctx?.getColor(R.color.black)!!)
                    tvUserTHRU?.setTextColor(ctx?.getColor(R.color.black)!!)
                    tvUserRound?.setTextColor(ctx?.getColor(R.color.black)!!)
                    // Same rule as the closed state, with black in place of white.
                    if (TournamentMapActivity.tournamentTypes.isPtsCheck()) {
                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.black)!!)
                    } else if ((userDetails?.tot ?: 0) < 0) {
                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                    } else {
                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.black)!!)
                    }
                }
            }
        }
    }

    // Fills the user's summary row from listOfLeader: position, name, handicap, total, holes
    // played, strokes, avatar and round label. The whole body sits in one try, so any failure
    // stops the fill at that point and keeps the earlier texts.
    private fun setUpUI() {
        try {
            // Points types label the total column PTS; every other type uses TOT.
            val totText = if (TournamentMapActivity.tournamentTypes.isPtsCheck()) {
                "PTS"
            } else {
                "TOT"
            }
            tvTotText?.text = totText
            tvTotText2?.text = totText

            // Throws when the user has no row, for example when the list is empty. The catch below
            // then skips the rest of the method.
            userDetails = listOfLeader.first { item -> item.userId == GlobalParams.courseDetailsModel.userId }
            tvUserSerialNo?.text = userDetails?.position
            tvUserName?.text = userDetails?.userName
            tvUserHandicap?.text = userDetails?.handicap
            // The colour is set in layers and the last setTextColor wins. c_OD is the default,
            // dark mode then swaps in black or white according to the scorecard, and an under-par
            // gross or net total finally sets c_D8.
            tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_OD)!!)

            if (rvHoleData?.visibility == View.VISIBLE) {
                if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvUserTOT?.setTextColor(ctx?.getColor(R.color.black)!!)
                }
            } else {
                if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                    tvUserTOT?.setTextColor(ctx?.getColor(R.color.white)!!)
                }
            }

            // Until the user has played a hole, total, thru and strokes all show "-".
            if (userDetails?.hole_played == true) {
                when (TournamentMapActivity.tournamentTypes) {
                    TournamentTypesEnum.gross -> {
                        // Formats a gross total relative to par. 0 gives "E", -3 gives "-3", 2
                        // gives "+2".
                        tvUserTOT?.text = if (userDetails?.tot == 0) "E" else if (userDetails?.tot!! < 0) "${userDetails?.tot}" else "+${userDetails?.tot}"
                        if (userDetails?.tot!! < 0) {
                            tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                        }
                    }
                    TournamentTypesEnum.net -> {
                        // Same formatting as gross, taken from net_tot, so a net total of 1 shows
                        // "+1".
                        tvUserTOT?.text = if (userDetails?.net_tot == 0) "E" else if (userDetails?.net_tot!! < 0) "${userDetails?.net_tot}" else "+${userDetails?.net_tot}"
                        if (userDetails?.net_tot!! < 0) {
                            tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                        }
                    }
                    TournamentTypesEnum.stableford_gross,
                    TournamentTypesEnum.stableford_net,
                    TournamentTypesEnum.modified_stableford_net,
                    TournamentTypesEnum.modified_stableford_gross -> {
                        // Points are shown without a sign and keep the colour chosen above.
                        tvUserTOT?.text = "${userDetails?.pts}"
                    }
                    else -> {}
                }
                // thru is either the played-hole count or "F", as decided in addDataToLeaderBoard.
                tvUserTHRU?.text = userDetails?.thru
                // r1 holds the total strokes, gross or net, as chosen in addDataToLeaderBoard.
                tvUserRound?.text = "${userDetails?.r1}"
            } else {
                tvUserTOT?.text = "-"
                tvUserTHRU?.text = "-"
                tvUserRound?.text = "-"
            }

            // A userImage that already contains the avatar-service address is loaded as it is. Any
            // other value is treated as a file name and appended to the media base address.
            if (userDetails?.userImage?.contains("https://ui-avatars.com/api/") == true) {
                ivUserProfile?.let { imageView ->
                    val url = userDetails?.userImage
                    // Uses Coil's shared image loader; enqueue loads in the background and then
                    // sets the image on imageView.
                    val imageLoader = coil.Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context)
                        .data(url)
                        .target(imageView)
                        .build()
                    imageLoader.enqueue(request)
                }
            } else {
                ivUserProfile?.let { imageView ->
                    val url = "https://media.example/app-images/${userDetails?.userImage}"
                    val imageLoader = coil.Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context)
                        .data(url)
                        .target(imageView)
                        .build()
                    imageLoader.enqueue(request)
                }
            }
            // Example: sequence 2 gives "R2", written to both round-label views.
            val roundText = "R${userDetails?.tournament_round_sequence}"
            tvRoundText?.text = roundText
            tvRoundText2?.text = roundText
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Starts from the course details. fetchTournamentDetails resets it from the fetched round's
    // roundType.
    private var isNineHole: Boolean? = GlobalParams.courseDetailsModel.isNineHole
    // holeStart and holeLast form the half-open range [holeStart, holeLast) of hole indices in
    // use. addDataToLeaderBoard's finished check and the single-block branch of addDataToHoleData
    // both read it. Both stay 0 until setHoleType runs.
    private var holeStart: Int = 0
    private var holeLast: Int = 0

    // Compared with "BACK 9" in setHoleType. fetchTournamentDetails replaces it with the fetched
    // round's value.
    private var roundType: String? = GlobalParams.courseDetailsModel.roundType

    // Limits the shown holes to the played nine on nine-hole rounds
    private fun setHoleType(model: TournamentRoundDetailsAllResponseModel.Data) {
        // Traced ranges: a round that is not nine-hole covers all holes, [0, size). A BACK 9 round
        // with 18 entries gives [9, 18). A FRONT 9 round with 18 entries gives [0, 9). A nine-hole
        // round with 7 entries gives [0, 7). A BACK 9 round with exactly 9 entries takes the else
        // branch, giving [0, 9).
        holeStart = 0
        holeLast = model.roundData?.size ?: 0
        if (isNineHole == true) {
            // roundData!! requires hole data whenever the round is nine-hole; a null list throws
            // here.
            if (roundType == "BACK 9" && model.roundData!!.size > 9) {
                holeStart = 9
            } else {
                holeStart = 0
                holeLast = if (model.roundData!!.size < 9) {
                    model.roundData!!.size
                } else {
                    9
                }
            }
        }
    }

    // Binds every view and sets the initial selection state. It builds the round picker, the
    // scorecard for the user's row, roundPosition, the optional scoring-type picker, the
    // round-picker width and the round card's visibility.
    private fun init(contentView: View?) {
        // Copies the caller's round entries into the fragment's own list.
        roundSequenceTypeList.forEach {
            roundSequenceList.add(it)
        }
        // Marks the round whose 1-based position equals courseDetailsModel.roundSequence. For
        // example, roundSequence 2 marks index 1.
        roundSequenceList.forEachIndexed { index, dataModel ->
            dataModel.isClicked = GlobalParams.courseDetailsModel.roundSequence == (index + 1)
        }
        // requireContext throws if the fragment is not attached; setupDialog runs only after
        // attachment.
        progressBar = CustomProgressDialog(requireContext())
        rvLeaderBoard = contentView?.findViewById(R.id.rv_leader_board)
        rvTournamentRound = contentView?.findViewById(R.id.rv_round_type)
        tournamentRoundAdapter = TournamentRoundAdapter(roundSequenceList, object : TournamentRoundAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // A tap on the round already marked does nothing. Any other valid tap fetches that
                // round by its 1-based sequence. The picker's mark moves only after a successful
                // response.
                if (position > -1 && position < roundSequenceList.size && !roundSequenceList[position].isClicked) {
                    fetchTournamentDetails(position + 1)
                }
            }
        })

        rvTournamentRound?.adapter = tournamentRoundAdapter

        // Scrolls the round picker to the marked round.
        rvTournamentRound?.scrollToPosition(roundSequenceList.indexOfFirst { item -> item.isClicked })
        tvUserSerialNo = contentView?.findViewById(R.id.tv_leader_serial_no)
        tvUserName = contentView?.findViewById(R.id.tv_profile_name)
        tvUserHandicap = contentView?.findViewById(R.id.tv_hcp)
        tvUserTOT = contentView?.findViewById(R.id.tv_tot)
        tvUserTHRU = contentView?.findViewById(R.id.tv_thru)
        tvUserRound = contentView?.findViewById(R.id.tv_r1)
        ivUserProfile = contentView?.findViewById(R.id.iv_profile)
        viewDivider = contentView?.findViewById(R.id.view_divider)
        rvHoleData = contentView?.findViewById(R.id.rv_hole_data)
        tvRoundText = contentView?.findViewById(R.id.tv_r1_text)
        tvRoundText2 = contentView?.findViewById(R.id.tv_r1_text2)
        viewOnClick = contentView?.findViewById(R.id.view_onclick)
        // If the user is not in the model, first() throws. setHoleType is then skipped, holeStart
        // and holeLast stay 0, and holeDataList stays empty.
        try {
            val data =
                tournamentRoundDetailsAllResponseModel?.data?.first { item -> item?.userId == GlobalParams.courseDetailsModel.userId }
            data?.let { item ->
                setHoleType(item)
            }
            // A null data, as when no model was passed, yields an empty list.
            holeDataList = addDataToHoleData(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The adapter is attached even when the list is empty, so later updates only need to
        // replace it.
        tournamentHoleDetailsAdapter = TournamentHoleDetailsAdapter(holeDataList)
        rvHoleData?.adapter = tournamentHoleDetailsAdapter
        clPlayerProfile = contentView?.findViewById(R.id.cl_player_profile)

        // The index of the marked round plus one. With no marked round, indexOfFirst returns -1
        // and this gives 0.
        roundPosition = roundSequenceList.indexOfFirst { item -> item.isClicked } + 1

        tvLeaderBoard = contentView?.findViewById(R.id.tv_leaderboard_text)
        tvPlayerText = contentView?.findViewById(R.id.tv_player_text)
        tvPlayerText2 = contentView?.findViewById(R.id.tv_player_text2)
        tvThruText = contentView?.findViewById(R.id.tv_thru_text)
        tvThruText2 = contentView?.findViewById(R.id.tv_thru_text2)
        rdGross = contentView?.findViewById(R.id.rd_gross)
        rdNet = contentView?.findViewById(R.id.rd_net)
        viewBackground = contentView?.findViewById(R.id.view_background)
        clLeaderboard = contentView?.findViewById(R.id.cl_leaderboard)
        llLeaderboardType = contentView?.findViewById(R.id.ll_leader_board_type)

        // The scoring-type picker is built only for non-scramble rounds; for scramble rounds its
        // whole row is hidden.
        if (!GlobalParams.courseDetailsModel.isScramble) {
            rvLeaderBoardType = contentView?.findViewById(R.id.rv_leader_board_type)
            // The adapter works directly on TournamentMapActivity.listOfTournamentTypes, so
            // isClicked changes made here are visible through that shared list.
            tournamentLeaderBoardTypeAdapter = TournamentRoundAdapter(TournamentMapActivity.listOfTournamentTypes,
                object : TournamentRoundAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        if (position > -1 && position < TournamentMapActivity.listOfTournamentTypes.size) {
                            val model = TournamentMapActivity.listOfTournamentTypes[position]
                            // Tapping the type already selected, or tapping with no model loaded,
                            // changes nothing.
                            if (!model.isClicked) {
                                tournamentRoundDetailsAllResponseModel?.let { _model ->
                                    TournamentMapActivity.listOfTournamentTypes.forEach { selectedModel ->
                                        selectedModel.isClicked = (model.slug == selectedModel.slug)
                                    }
                                    // The listener is called after the flags are updated and
                                    // before the rebuild. The rebuild then reads whatever
                                    // TournamentMapActivity.tournamentTypes holds once the
                                    // listener returns.
                                    listener(TournamentMapActivity.listOfTournamentTypes[position])
                                    tournamentLeaderBoardTypeAdapter?.notifyDataSetChanged()
                                    // Rebuilds the user's scorecard for the new type, keeping the
                                    // current hole range.
                                    try {
                                        val data =
                                            tournamentRoundDetailsAllResponseModel?.data?.first { item -> item?.userId == GlobalParams.courseDetailsModel.userId }
                                        holeDataList = addDataToHoleData(data)
                                        tournamentHoleDetailsAdapter = TournamentHoleDetailsAdapter(holeDataList)
                                        rvHoleData?.adapter = tournamentHoleDetailsAdapter
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    addDataToLeaderBoard(_model)
                                    setUpUI()

                                    // Keeps the tapped type in view after the adapter refresh.
                                    rvLeaderBoardType?.scrollToPosition(position)
                                }
                            }
                        }
                    }
                }, 1)
            rvLeaderBoardType?.adapter = tournamentLeaderBoardTypeAdapter
            // Opens the type picker scrolled to the type already selected.
            rvLeaderBoardType?.scrollToPosition(TournamentMapActivity.listOfTournamentTypes.indexOfFirst { item -> item.isClicked })
        } else {
            llLeaderboardType?.visibility = View.GONE
        }

        tvTotText = contentView?.findViewById(R.id.tv_tot_text)
        tvTotText2 = contentView?.findViewById(R.id.tv_tot_text2)

        // With more than three rounds, the picker is fixed at three item widths so the rest
        // scroll. measure(0, 0) passes UNSPECIFIED specs, giving the item's natural width; an 80
        // px item makes the picker 240 px wide.
        if (roundSequenceList.size > 3) {
            // Inflated only to measure one item; this view is never added to the screen.
            val view: View =
                LayoutInflater.from(ctx).inflate(R.layout.round_type_single_block, null)

            val holder: TournamentRoundAdapter.ViewHolder = TournamentRoundAdapter.ViewHolder(
                view
            )
            holder.itemView.measure(0, 0)
            val width: Int = holder.itemView.measuredWidth
            val params = rvTournamentRound?.layoutParams
            params?.width = width * 3
            rvTournamentRound?.layoutParams = params
        }

        cardRoundType = contentView?.findViewById(R.id.card_round_type)
        // The round card is shown only when there are at least two rounds. INVISIBLE keeps its
        // space in the layout.
        if (roundSequenceList.size > 1) {
            cardRoundType?.visibility = View.VISIBLE
        } else{
            cardRoundType?.visibility = View.INVISIBLE
        }
    }

    // Opens the sheet fully expanded. skipCollapsed makes a downward drag dismiss it instead of
    // stopping at the peek height. The !! requires the Material design_bottom_sheet container to
    // be present.
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.skipCollapsed = true
    }

    override fun onStart() {
        // Set before super.onStart, which shows the dialog, so the expansion takes effect on the
        // first show.
        dialog?.setOnShowListener { dialog -> setupFullHeight(dialog as BottomSheetDialog) }
        super.onStart()
    }

    // Turns each non-null response item into one leaderboard row, sorts the rows and attaches a
    // new adapter. When data is null or empty, nothing changes and the previous list and adapter
    // stay.
    private fun addDataToLeaderBoard(tournamentRoundDetailsAllResponseModel: TournamentRoundDetailsAllResponseModel) {
        if ((tournamentRoundDetailsAllResponseModel.data?.size ?: 0) > 0) {
            // Cleared only once data is known to be present, so an empty response does not blank
            // the leaderboard.
            listOfLeader.clear()
            tournamentRoundDetailsAllResponseModel.data!!.forEachIndexed { index, item ->
                if (item == null) return@forEachIndexed
                // Starts from the played-hole count; null gives "0".
                var thru = (item.playedHoles ?: 0).toString()
                var hasFinished = true

                // A hole in [holeStart, holeLast) whose isCompleted is false marks the player as
                // unfinished; null does not count. With range [0, 9), all nine true gives "F",
                // while one false keeps the count. A player with no roundData also gets "F".
                item.roundData?.forEachIndexed { holeIndex, hole ->
                    if (holeIndex < holeLast && holeStart <= holeIndex && hole?.isCompleted == false) {
                        hasFinished = false
                    }
                }

                if (hasFinished) {
                    thru = "F"
                }

                // Empty for plain gross; every other type shows the tournament handicap. Examples:
                // 5.4 gives "5.4", null gives "0.0", -2.0 gives "+2.0".
                val handicap = if (TournamentMapActivity.tournamentTypes != TournamentTypesEnum.gross) {
                    if ((item.members_details?.tournament_handicap ?: 0.0) >= 0) {
                        "${item.members_details?.tournament_handicap ?: 0.0}"
                    } else {
                        "+${abs(item.members_details?.tournament_handicap ?: 0.0)}"
                    }
                } else {
                    ""
                }

                // The position label comes from response order, zero-padded below 10: index 0
                // gives "01" and index 9 gives "10". The sort runs afterwards. isClicked carries
                // the expanded-row id across rebuilds.
                listOfLeader.add(
                    TournamentLeaderBoardDataModel(
                        position = if (index > 8) "${index + 1}" else "0${index + 1}",
                        userImage = item.members_details?.profile_image ?: "",
                        positionProgressArrow = R.drawable.arrow_up,
                        rank = 1,
                        userName = if (GlobalParams.courseDetailsModel.isScramble) {
                            // Scramble rows show the team name, falling back to the first name.
                            // Other rows show the first name and the last name's initial with a
                            // dot, or "-" when there is no last name.
                            item.members_details?.team_name ?: (item.members_details?.first_name ?: "")
                        } else {
                            "${item.members_details?.first_name} ${if ((item.members_details?.last_name?.length ?: 0) > 0) "${item.members_details!!.last_name!!.first()}." else "-"}"
                        },
                        handicap = handicap,
                        tot = if (TournamentMapActivity.tournamentTypes.isGrossCheck()) {
                            // Types that pass isGrossCheck use the gross total TOT; all others use
                            // netTOT, and a null becomes 0.
                            item.TOT ?: 0
                        } else {
                            item.netTOT ?: 0
                        },
                        listOfHole = ArrayList<TournamentHoleDataModel>().apply {
                            addAll(addDataToHoleData(item))
                        },
                        net_tot = item.netTOT ?: 0,
                        pts = when (TournamentMapActivity.tournamentTypes) {
                            // Takes the stableford total that matches the scoring type; every
                            // other type stores 0 points.
                            TournamentTypesEnum.modified_stableford_net -> item.total_scoring_value?.modified_stableford_net ?: 0
                            TournamentTypesEnum.modified_stableford_gross -> item.total_scoring_value?.modified_stableford_gross ?: 0
                            TournamentTypesEnum.stableford_gross -> item.total_scoring_value?.stableford_gross ?: 0
                            TournamentTypesEnum.stableford_net -> item.total_scoring_value?.stableford_net ?: 0
                            else -> 0
                        },
                        isPts = TournamentMapActivity.tournamentTypes.isPtsCheck(),
                        thru = thru,
                        r1 = if (TournamentMapActivity.tournamentTypes.isGrossCheck()) {
                            // Strokes follow the same gross-or-net choice as tot, with null
                            // becoming 0.
                            item.totalStrokes ?: 0
                        } else {
                            item.net_totalStrokes ?: 0
                        },
                        isClicked = this.userId == item.userId,
                        userId = item.userId,
                        tournament_round_sequence = item.tournament_round_sequence ?: 0,
                        hole_played = item.hole_played,
                        total_all_hole_played = item.total_playedHoles ?: 0
                    )
                )

            }
            // The choice of sort follows the scoring type. The sorted list replaces the field, so
            // the adapter built below gets the sorted order.
            listOfLeader = if (TournamentMapActivity.tournamentTypes.isPtsCheck()) {
                listOfLeader.sortPTSLeaderData()
            } else {
                listOfLeader.sortLeaderData()
            }
            // A new adapter is built on each rebuild so it holds the current list.
            tournamentLeaderBoardAdapter =
                TournamentAllLeaderBoardAdapter(listOfLeader, object : TournamentAllLeaderBoardAdapter.ItemCallback {
                    override fun onItemClicked(position: Int) {
                        // Single-selection toggle: every other row is cleared and the tapped row
                        // flips. Tapping row 2 twice expands and then collapses it, with userId
                        // set and then back to null.
                        if (position > -1 && position < listOfLeader.size) {
                            for (playerIndex in listOfLeader.indices) {
                                if (playerIndex != position) listOfLeader[playerIndex].isClicked = false
                            }
                            listOfLeader[position].isClicked = !listOfLeader[position].isClicked
                            userId = if (listOfLeader[position].isClicked) listOfLeader[position].userId else null

                            tournamentLeaderBoardAdapter?.notifyDataSetChanged()

                            // Expanding or collapsing a row also closes the user's scorecard when
                            // it is open, mirroring onClicks. The scorecard is not reopened.
                            if (rvHoleData?.visibility == View.VISIBLE) {
                                viewDivider?.visibility = View.INVISIBLE
                                rvHoleData?.visibility = View.GONE

                                // Applies the same dark-mode closed colours as onClicks.
                                if (GlobalParams.courseDetailsModel.isDarkMode == 2) {
                                    clPlayerProfile?.setBackgroundResource(R.drawable.tournament_capsule_10)
                                    tvUserSerialNo?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    tvUserName?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    tvUserHandicap?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    tvUserTHRU?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    tvUserRound?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    if (TournamentMapActivity.tournamentTypes.isPtsCheck()) {
                                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    } else if ((userDetails?.tot ?: 0) < 0) {
                                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                                    } else {
                                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    }
                                }
                            }
                        }
                    }
                })
            // Swapping the adapter redraws the whole list.
            rvLeaderBoard?.adapter = tournamentLeaderBoardAdapter
        }
    }

    // Builds scorecard blocks for one player. Each block holds four parallel lists: hole numbers
    // with handicap_allowances, par, strokes with a result symbol, and stableford points. Null
    // data returns an empty list.
    private fun addDataToHoleData(data: TournamentRoundDetailsAllResponseModel.Data?): ArrayList<TournamentHoleDataModel> {
        val listOfData = ArrayList<TournamentHoleDataModel>()
        data?.let {
            val holeSerialList = ArrayList<ScoreDataModel>()
            val holeParList = ArrayList<ScoreDataModel>()
            val holeScoreList = ArrayList<ScoreDataModel>()
            val holeScoreNetList = ArrayList<ScoreDataModel>()
            // Nine-hole play fixes the count at 9, so only full rounds longer than nine holes take
            // the two-block branch.
            val roundCount = if (isNineHole == true) 9 else (data.roundData?.size?:0)

            // Only a full round of more than nine holes reaches this branch, because nine-hole
            // play forces roundCount to 9. It builds two blocks: indices 0..8 become the OUT
            // block, and index 9 through the last index become the second block, marked isIn.
            // For 18 holes that is 9 + 9. holeStart and holeLast are not applied here.
            if (roundCount > 9) {
                // indices!! is reached only when roundCount > 9, which came from roundData's size,
                // so roundData is non-null here.
                data.roundData?.indices!!.forEach { holeIndex ->
                    if (holeIndex in 0..8) {
                        holeSerialList.add(
                            ScoreDataModel().apply {
                                // This strokes field carries the hole number rather than a score,
                                // and the number cell is always marked completed.
                                strokes = data.roundData?.get(holeIndex)?.hole ?: 0
                                isCompleted = true
                                handicap_allowances = data.roundData?.get(holeIndex)?.handicap_allowances ?: 0
                                symbol = 0
                            })
                        holeParList.add(
                            ScoreDataModel().apply {
                                strokes = data.roundData?.get(holeIndex)?.par ?: 0
                                isCompleted = true
                                symbol = 0
                            })
                        // Per-hole stableford points for the matching type, 0 for other types.
                        // They are stored with the hole's own completion flag.
                        val pts = when (TournamentMapActivity.tournamentTypes) {
                            TournamentTypesEnum.modified_stableford_net -> data.roundData?.get(holeIndex)?.scoring_value?.modified_stableford_net ?: 0
                            TournamentTypesEnum.modified_stableford_gross -> data.roundData?.get(holeIndex)?.scoring_value?.modified_stableford_gross ?: 0
                            TournamentTypesEnum.stableford_gross -> data.roundData?.get(holeIndex)?.scoring_value?.stableford_gross ?: 0
                            TournamentTypesEnum.stableford_net -> data.roundData?.get(holeIndex)?.scoring_value?.stableford_net ?: 0
                            else -> 0
                        }
                        holeScoreNetList.add(
                            ScoreDataModel().apply {
                                strokes = pts
                                isCompleted = data.roundData?.get(holeIndex)?.isCompleted == true
                                symbol = 0
                            })
                        // Gross-family types use gross strokes and the user_* flags. Net-family
                        // types use net_strokes and the net_user_* flags. Any other type adds no
                        // score cell, so holeScoreList ends shorter than the other three lists.
                        when (TournamentMapActivity.tournamentTypes) {
                            TournamentTypesEnum.gross, TournamentTypesEnum.stableford_gross, TournamentTypesEnum.modified_stableford_gross -> {
                                // Counts as eagle-or-ace when the eagle flag is 1, or when the ace
                                // flag is 1 on a par 3.
                                val isEagleOrAce =
                                    data.roundData?.get(holeIndex)?.user_eagle == 1 || ((data.roundData?.get(holeIndex)?.user_ace == 1) && (data.roundData?.get(
                                        holeIndex
                                    )?.par == 3))
                                // when(1) picks the first branch whose value equals 1. The
                                // priority is therefore eagle/ace, birdie, bogey, then double,
                                // triple or over; with no match the symbol is 0. A hole with both
                                // birdie and bogey flags set gets the circle.
                                val symbolHole = when (1) {
                                    (if (isEagleOrAce) 1 else 0) -> R.drawable.double_circle_black
                                    data.roundData?.get(holeIndex)?.user_birdie -> R.drawable.circle_black
                                    data.roundData?.get(holeIndex)?.user_bogey -> R.drawable.square_black
                                    data.roundData?.get(holeIndex)?.user_double_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.user_triple_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.user_over -> R.drawable.double_square_black

                                    else -> 0
                                }
                                holeScoreList.add(
                                    ScoreDataModel().apply {
                                        strokes = data.roundData?.get(holeIndex)?.strokes ?: 0
                                        isCompleted = data.roundData?.get(holeIndex)?.isCompleted == true
                                        symbol = symbolHole
                                    })
                            }

                            TournamentTypesEnum.net, TournamentTypesEnum.stableford_net, TournamentTypesEnum.modified_stableford_net -> {
                                val isEagleOrAce =
                                    data.roundData?.get(holeIndex)?.net_user_eagle == 1 || ((data.roundData?.get(holeIndex)?.net_user_ace == 1) && (data.roundData?.get(
                                        holeIndex
                                    )?.par == 3))
                                val symbolHole = when (1) {
                                    (if (isEagleOrAce) 1 else 0) -> R.drawable.double_circle_black
                                    data.roundData?.get(holeIndex)?.net_user_birdie -> R.drawable.circle_black
                                    data.roundData?.get(holeIndex)?.net_user_bogey -> R.drawable.square_black
                                    data.roundData?.get(holeIndex)?.net_user_double_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.net_user_triple_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.net_user_over -> R.drawable.double_square_black

                                    else -> 0
                                }
                                holeScoreList.add(
                                    ScoreDataModel().apply {
                                        strokes = data.roundData?.get(holeIndex)?.net_strokes ?: 0
                                        isCompleted = data.roundData?.get(holeIndex)?.isCompleted == true
                                        symbol = symbolHole
                                    })
                            }

                            else -> {}
                        }
                        // After hole index 8 the front block is closed. Copies go into it because
                        // the accumulators are cleared next; sharing them would empty the block.
                        if (holeIndex == 8) {
                            listOfData.add(
                                TournamentHoleDataModel(
                                    holeSerialList.run {
                                        ArrayList<ScoreDataModel>().apply {
                                            addAll(
                                                holeSerialList
                                            )
                                        }
                                    },
                                    holeParList.run {
                                        ArrayList<ScoreDataModel>().apply {
                                            addAll(
                                                holeParList
                                            )
                                        }
                                    },
                                    holeScoreList.run {
                                        ArrayList<ScoreDataModel>().apply {
                                            addAll(
                                                holeScoreList
                                            )
                                        }
                                    },
                                    holeScoreNetList.run {
                                        ArrayList<ScoreDataModel>().apply {
                                            addAll(
                                                holeScoreNetList
                                            )
                                        }
                                    },
                                    isOut = true,
                                    round = "R${data.tournament_round_sequence}",
                                    isPts = TournamentMapActivity.tournamentTypes.isPtsCheck(),
                                )
                            )
                            holeSerialList.clear()
                            holeParList.clear()
                            holeScoreList.clear()
                            holeScoreNetList.clear()
                        }
                    } else {
                        // Indices 9 onward fill the in block with the same cell rules as the front
                        // nine.
                        holeSerialList.add(
                            ScoreDataModel().apply {
                                strokes = data.roundData?.get(holeIndex)?.hole ?: 0
                                isCompleted = true
                                handicap_allowances = data.roundData?.get(holeIndex)?.handicap_allowances ?: 0
                                symbol = 0
                            })
                        holeParList.add(
                            ScoreDataModel().apply {
                                strokes = data.roundData?.get(holeIndex)?.par ?: 0
                                isCompleted = true
                                symbol = 0
                            })
                        val pts = when (TournamentMapActivity.tournamentTypes) {
                            TournamentTypesEnum.modified_stableford_net -> data.roundData?.get(holeIndex)?.scoring_value?.modified_stableford_net ?: 0
                            TournamentTypesEnum.modified_stableford_gross -> data.roundData?.get(holeIndex)?.scoring_value?.modified_stableford_gross ?: 0
                            TournamentTypesEnum.stableford_gross -> data.roundData?.get(holeIndex)?.scoring_value?.stableford_gross ?: 0
                            TournamentTypesEnum.stableford_net -> data.roundData?.get(holeIndex)?.scoring_value?.stableford_net ?: 0
                            else -> 0
                        }
                        holeScoreNetList.add(
                            ScoreDataModel().apply {
                                strokes = pts
                                isCompleted = data.roundData?.get(holeIndex)?.isCompleted == true
                                symbol = 0
                            })
                        when (TournamentMapActivity.tournamentTypes) {
                            TournamentTypesEnum.gross, TournamentTypesEnum.stableford_gross, TournamentTypesEnum.modified_stableford_gross -> {
                                val isEagleOrAce =
                                    data.roundData?.get(holeIndex)?.user_eagle == 1 || ((data.roundData?.get(holeIndex)?.user_ace == 1) && (data.roundData?.get(
                                        holeIndex
                                    )?.par == 3))
                                val symbolHole = when (1) {
                                    (if (isEagleOrAce) 1 else 0) -> R.drawable.double_circle_black
                                    data.roundData?.get(holeIndex)?.user_birdie -> R.drawable.circle_black
                                    data.roundData?.get(holeIndex)?.user_bogey -> R.drawable.square_black
                                    data.roundData?.get(holeIndex)?.user_double_bogey ?: 0, data.roundData?.get(
                                        holeIndex
                                    )?.user_triple_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.user_over -> R.drawable.double_square_black

                                    else -> 0
                                }
                                holeScoreList.add(
                                    ScoreDataModel().apply {
                                        strokes = data.roundData?.get(holeIndex)?.strokes ?: 0
                                        isCompleted = data.roundData?.get(holeIndex)?.isCompleted == true
                                        symbol = symbolHole
                                    })
                            }

                            TournamentTypesEnum.net, TournamentTypesEnum.stableford_net, TournamentTypesEnum.modified_stableford_net -> {
                                val isEagleOrAce =
                                    data.roundData?.get(holeIndex)?.net_user_eagle == 1 || ((data.roundData?.get(holeIndex)?.net_user_ace == 1) && (data.roundData?.get(
                                        holeIndex
                                    )?.par == 3))
                                val symbolHole = when (1) {
                                    (if (isEagleOrAce) 1 else 0) -> R.drawable.double_circle_black
                                    data.roundData?.get(holeIndex)?.net_user_birdie -> R.drawable.circle_black
                                    data.roundData?.get(holeIndex)?.net_user_bogey -> R.drawable.square_black
                                    data.roundData?.get(holeIndex)?.net_user_double_bogey ?: 0, data.roundData?.get(
                                        holeIndex
                                    )?.net_user_triple_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.net_user_over -> R.drawable.double_square_black

                                    else -> 0
                                }
                                holeScoreList.add(
                                    ScoreDataModel().apply {
                                        strokes = data.roundData?.get(holeIndex)?.net_strokes ?: 0
                                        isCompleted = data.roundData?.get(holeIndex)?.isCompleted == true
                                        symbol = symbolHole
                                    })
                            }

                            else -> {}
                        }
                        // The in block closes at the last index. With 18 holes it gets indices
                        // 9..17, nine cells; with 27 holes it gets 18 cells.
                        if (holeIndex == data.roundData?.lastIndex) {
                            listOfData.add(
                                TournamentHoleDataModel(
                                    holeSerialList.run {
                                        ArrayList<ScoreDataModel>().apply {
                                            addAll(
                                                holeSerialList
                                            )
                                        }
                                    },
                                    holeParList.run {
                                        ArrayList<ScoreDataModel>().apply {
                                            addAll(
                                                holeParList
                                            )
                                        }
                                    },
                                    holeScoreList.run {
                                        ArrayList<ScoreDataModel>().apply {
                                            addAll(
                                                holeScoreList
                                            )
                                        }
                                    },
                                    holeScoreNetList.run {
                                        ArrayList<ScoreDataModel>().apply {
                                            addAll(
                                                holeScoreNetList
                                            )
                                        }
                                    },
                                    isIn = true,
                                    round = "R${data.tournament_round_sequence}",
                                    isPts = TournamentMapActivity.tournamentTypes.isPtsCheck()
                                )
                            )
                        }
                    }
                }
            } else {
                // This covers rounds of up to nine shown holes. A single block, flagged both isOut
                // and isIn, holds only the indices in [holeStart, holeLast). For an 18-hole BACK
                // 9 round that is indices 9..17.
                data.roundData?.indices!!.forEach { holeIndex ->
                    if (holeIndex < holeLast && holeStart <= holeIndex) {
                        // Indices outside [holeStart, holeLast) are skipped entirely, so no list
                        // gets a cell for them.
                        holeSerialList.add(
                            ScoreDataModel().apply {
                                strokes = data.roundData?.get(holeIndex)?.hole ?: 0
                                isCompleted = true
                                handicap_allowances = data.roundData?.get(holeIndex)?.handicap_allowances ?: 0
                                symbol = 0
                            })
                        holeParList.add(
                            ScoreDataModel().apply {
                                strokes = data.roundData?.get(holeIndex)?.par ?: 0
                                isCompleted = true
                                symbol = 0
                            })
                        // Points use the same per-type choice as the two-block branch.
                        val pts = when (TournamentMapActivity.tournamentTypes) {
                            TournamentTypesEnum.modified_stableford_net -> data.roundData?.get(holeIndex)?.scoring_value?.modified_stableford_net ?: 0
                            TournamentTypesEnum.modified_stableford_gross -> data.roundData?.get(holeIndex)?.scoring_value?.modified_stableford_gross ?: 0
                            TournamentTypesEnum.stableford_gross -> data.roundData?.get(holeIndex)?.scoring_value?.stableford_gross ?: 0
                            TournamentTypesEnum.stableford_net -> data.roundData?.get(holeIndex)?.scoring_value?.stableford_net ?: 0
                            else -> 0
                        }
                        holeScoreNetList.add(
                            ScoreDataModel().apply {
                                strokes = pts
                                isCompleted = data.roundData?.get(holeIndex)?.isCompleted == true
                                symbol = 0
                            })
                        when (TournamentMapActivity.tournamentTypes) {
                            TournamentTypesEnum.gross, TournamentTypesEnum.stableford_gross, TournamentTypesEnum.modified_stableford_gross -> {
                                val isEagleOrAce =
                                    data.roundData?.get(holeIndex)?.user_eagle == 1 || ((data.roundData?.get(holeIndex)?.user_ace == 1) && (data.roundData?.get(
                                        holeIndex
                                    )?.par == 3))
                                val symbolHole = when (1) {
                                    (if (isEagleOrAce) 1 else 0) -> R.drawable.double_circle_black
                                    data.roundData?.get(holeIndex)?.user_birdie -> R.drawable.circle_black
                                    data.roundData?.get(holeIndex)?.user_bogey -> R.drawable.square_black
                                    data.roundData?.get(holeIndex)?.user_double_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.user_triple_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.user_over -> R.drawable.double_square_black

                                    else -> 0
                                }
                                holeScoreList.add(
                                    ScoreDataModel().apply {
                                        strokes = data.roundData?.get(holeIndex)?.strokes ?: 0
                                        isCompleted = data.roundData?.get(holeIndex)?.isCompleted == true
                                        symbol = symbolHole
                                    })
                            }

                            TournamentTypesEnum.net, TournamentTypesEnum.stableford_net, TournamentTypesEnum.modified_stableford_net -> {
                                val isEagleOrAce =
                                    data.roundData?.get(holeIndex)?.net_user_eagle == 1 || ((data.roundData?.get(holeIndex)?.net_user_ace == 1) && (data.roundData?.get(
                                        holeIndex
                                    )?.par == 3))
                                val symbolHole = when (1) {
                                    (if (isEagleOrAce) 1 else 0) -> R.drawable.double_circle_black
                                    data.roundData?.get(holeIndex)?.net_user_birdie -> R.drawable.circle_black
                                    data.roundData?.get(holeIndex)?.net_user_bogey -> R.drawable.square_black
                                    data.roundData?.get(holeIndex)?.net_user_double_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.net_user_triple_bogey, data.roundData?.get(
                                        holeIndex
                                    )?.net_user_over -> R.drawable.double_square_black

                                    else -> 0
                                }
                                holeScoreList.add(
                                    ScoreDataModel().apply {
                                        strokes = data.roundData?.get(holeIndex)?.net_strokes ?: 0
                                        isCompleted = data.roundData?.get(holeIndex)?.isCompleted == true
                                        symbol = symbolHole
                                    })
                            }

                            else -> {}
                        }
                    }
                }
                // This block is always added, even when the range is empty. With holeStart and
                // holeLast both 0 it holds four empty lists.
                listOfData.add(
                    TournamentHoleDataModel(
                        holeSerialList.run {
                            ArrayList<ScoreDataModel>().apply {
                                addAll(
                                    holeSerialList
                                )
                            }
                        },
                        holeParList.run {
                            ArrayList<ScoreDataModel>().apply {
                                addAll(
                                    holeParList
                                )
                            }
                        },
                        holeScoreList.run {
                            ArrayList<ScoreDataModel>().apply {
                                addAll(
                                    holeScoreList
                                )
                            }
                        },
                        holeScoreNetList.run {
                            ArrayList<ScoreDataModel>().apply {
                                addAll(
                                    holeScoreNetList
                                )
                            }
                        },
                        isOut = true,
                        isIn = true,
                        round = "R${data.tournament_round_sequence}",
                        isPts = TournamentMapActivity.tournamentTypes.isPtsCheck()
                    )
                )
            }
        }
        // Returns one block for a short round, two for a longer one, and none for null data.
        return listOfData
    }

    // Loads one round's full results and rebuilds the view for it. It posts the tournament id, a
    // fixed "gross" type and the requested sequence. On status 200 it merges per-player totals
    // from "pos", resets the nine-hole settings, rebuilds, and moves the round picker. The
    // progress dialog is dismissed on each response path shown.
    private fun fetchTournamentDetails(sequence: Int) {
        try {
            progressBar?.show()
            // JSON body for the POST request.
            val po = JsonObject()
            po.addProperty("tournament_id", GlobalParams.courseDetailsModel.tournamentId)
            po.addProperty("type", "gross")
            po.addProperty("round_sequence", sequence)
            // Sends the request with the course's access token; the result arrives in onSuccess or
            // onFailure.
            CustomApiCallWithHeader(
                requireContext(),
                "https://api.example/api/tournament/scorecard/details",
                po,
                GlobalParams.courseDetailsModel.accessToken,
                CustomApiCallWithHeader.RESTActions.POST,
                object : CustomApiCallWithHeader.ResponseCallback {
                    override fun onSuccess(response: String?, statusCode: Int) {
                        if (statusCode == 200) {
                            try {
                                // Clears the expanded row so no selection carries into another
                                // round.
                                userId = null
                                tournamentRoundDetailsAllResponseModel = MyUtils().getObjectFromJson(response, TournamentRoundDetailsAllResponseModel::class.java)
                                val jsonResponse = response?.let {
                                    JSONObject(it)
                                }
                                // "pos" is read as a raw string and passed with each player's id
                                // to getPosModel. Without "pos", every merged field below becomes
                                // null and hole_played becomes false.
                                val pos = if (jsonResponse?.has("pos") == true) jsonResponse.getString("pos") else null
                                // A response without data throws here, landing in the catch that
                                // shows an error toast.
                                tournamentRoundDetailsAllResponseModel?.data!!.forEach { item ->
                                    var posModel: Pos? = null
                                    if (pos != null) {
                                        val userId = item?.userId ?: ""
                                        posModel = pos.getPosModel(userId)
                                    }
                                    // Totals and counters from the pos entry overwrite the item's
                                    // own values.
                                    item?.TOT = posModel?.TOT
                                    item?.netTOT = posModel?.netTOT
                                    item?.total_playedHoles = posModel?.total_playedHoles
                                    item?.tournament_round_sequence = posModel?.tournament_round_sequence
                                    item?.playedHoles = posModel?.playedHoles
                                    item?.hole_played = posModel?.hole_played == true
                                    item?.total_scoring_value = posModel?.total_scoring_value
                                }
                                tournamentRoundDetailsAllResponseModel?.let {
                                    try {
                                        val data =
                                            it.data?.first { item -> item?.userId == GlobalParams.courseDetailsModel.userId }
                                        // Both settings are re-derived from the user's row. "FRONT
                                        // 9" or "BACK 9" in any letter case makes the round
                                        // nine-hole.
                                        roundType = data?.roundType ?: ""
                                        isNineHole = data?.roundType.equals("FRONT 9", true) || data?.roundType.equals("BACK 9", true)
                                        data?.let { item ->
                                            setHoleType(item)
                                        }
                                        // The scorecard is rebuilt with the fresh hole range
                                        // before the leaderboard, which reads the same range.
                                        holeDataList = addDataToHoleData(data)
                                        tournamentHoleDetailsAdapter = TournamentHoleDetailsAdapter(holeDataList)
                                        rvHoleData?.adapter = tournamentHoleDetailsAdapter
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    addDataToLeaderBoard(it)
                                    setUpUI()
                                }
                                // Marks the fetched round in the picker and sets roundPosition to
                                // it. From then on, live updates for this round are accepted and
                                // others are ignored.
                                if (sequence - 1 > -1 && sequence - 1 < roundSequenceList.size) {
                                    roundSequenceList.forEach { model -> model.isClicked = false }
                                    roundSequenceList[sequence - 1].isClicked = true
                                    tournamentRoundAdapter?.notifyDataSetChanged()
                                    roundPosition = sequence
                                    rvTournamentRound?.scrollToPosition(sequence - 1)
                                }
                                // Dismissed only after the rebuild, so the dialog covers the whole
                                // refresh.
                                progressBar?.dismiss()
                            } catch (e: Exception) {
                                // Any failure while parsing or rebuilding shows this text with the
                                // exception message.
                                showToast("Error Found${e.message}")
                                progressBar?.dismiss()
                            }
                        } else {
                            progressBar?.dismiss()
                            // On a non-200 status the server's "message" field is shown. The
                            // fallback text is used when the body is null, not JSON or has no message.
                            val errorMessage = response?.let { runCatching { JSONObject(it).getString("message") }.getOrNull() }
                                ?: "Unable to find round details"
                            // The round picker and view keep the previous round on a failed
                            // request.
                            showToast(errorMessage)
                        }
                    }

                    // Called when the request itself fails; the view keeps its current round.
                    override fun onFailure(e: Exception?) {
                        progressBar?.dismiss()
                        showToast("Connection Error${e?.message}")
                    }
                })
        } catch (e: Exception) {
            // Catches failures while building or sending the request.
            e.printStackTrace()
        }
    }

    // Keeps the context for colour lookups and inflation before the base class attaches.
    override fun onAttach(context: Context) {
        ctx = context
        super.onAttach(context)
    }

    // Unregistering the listener stops the activity from pushing updates into a destroyed
    // fragment. Clearing roundSequenceList affects only this fragment's list; the shared round
    // objects remain.
    override fun onDestroy() {
        holeDataList.clear()
        listOfLeader.clear()
        roundSequenceList.clear()
        TournamentMapActivity.setLeaderBoardUpdateListener(null)
        userId = null
        super.onDestroy()
    }

    // Implemented in observeScoreUpdate; TournamentMapActivity calls onUpdate with each full
    // refreshed response.
    interface LeaderBoardUpdateListener {
        fun onUpdate(model: TournamentRoundDetailsAllResponseModel)
    }

    companion object {

        /**
         * Same as calling the constructor directly, except that all three arguments are required
         * here.
         */
        fun newInstance(roundDetailsAllResponseModel: TournamentRoundDetailsAllResponseModel, roundSequenceTypeList: ArrayList<TournamentRoundDataModel>, listener: ((TournamentRoundDataModel) -> Unit)): TournamentLeaderBoardFragment {
            return TournamentLeaderBoardFragment(roundDetailsAllResponseModel, roundSequenceTypeList, listener)
        }
    }
}
