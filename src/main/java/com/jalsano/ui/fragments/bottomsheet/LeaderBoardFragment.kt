/*
 * Shows a golf tournament leaderboard in a full-height bottom sheet, with a header card for the
 * signed-in player, a panel of that player's hole-by-hole scores, and a scrolling list of every
 * player. Round data arrives as a RealmAllRoundDataModel, either through the constructor or later
 * through the LeaderBoardUpdateListener that is registered on CourseMapActivity. Each time it
 * arrives, addDataToHoleData turns a round into score capsules and addDataToLeaderBoard builds,
 * sorts and binds the player rows, and then setUpUI fills the header from the current player's
 * row. The scoring type selected in CourseMapActivity.tournamentTypes drives every step: it
 * chooses the gross or net stroke fields, the points columns, the TOT or PTS label and the sort
 * order. Whether the hole panel is showing, together with isDarkMode, decides the header colours,
 * and the header tap, a row tap and setUpUI all keep these in step.
 */
package com.jalsano.ui.fragments.bottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.jalsano.R
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScoreDataModel
import com.jalsano.data.TournamentHoleDataModel
import com.jalsano.data.TournamentLeaderBoardDataModel
import com.jalsano.data.TournamentTypesEnum
import com.jalsano.realm.RealmAllRoundDataModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.CourseMapActivity
import com.jalsano.ui.adapter.TournamentAllLeaderBoardAdapter
import com.jalsano.ui.adapter.TournamentHoleDetailsAdapter
import com.jalsano.ui.adapter.TournamentRoundAdapter
import com.jalsano.ui.custom.CustomProgressDialog
import com.jalsano.utils.calculateAvgScore
import com.jalsano.utils.isGrossCheck
import com.jalsano.utils.isPtsCheck
import com.jalsano.utils.sortLeaderData
import com.jalsano.utils.sortPTSLeaderData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.abs

/**
 * Takes the round data and a callback that runs after the user picks another scoring type; both
 * have defaults, and newInstance passes both explicitly.
 */
class LeaderBoardFragment (
    private var roundDetailsAllResponseModel: RealmAllRoundDataModel? = null,
    private val listener: () -> Unit = {}
) : BottomSheetDialogFragment() {

    private var progressBar: CustomProgressDialog? = null
    private var rvLeaderBoard: RecyclerView? = null
    private var tournamentRoundAdapter: TournamentRoundAdapter? = null
    private var rvTournamentRound: RecyclerView? = null
    private var tvUserSerialNo: TextView? = null
    private var tvUserName: TextView? = null
    private var tvUserHandicap: TextView? = null
    private var tvUserTOT: TextView? = null
    private var tvUserTHRU: TextView? = null
    private var tvUserRound: TextView? = null
    private var ivUserProfile: ImageView? = null
    private var viewDivider: View? = null
    private var rvHoleData: RecyclerView? = null
    // Capsules for the current player's own hole panel; the list is replaced, not mutated, each
    // time the data or the scoring type changes, and a new adapter is built around it.
    private var holeDataList: ArrayList<TournamentHoleDataModel> = arrayListOf()
    private var tournamentHoleDetailsAdapter: TournamentHoleDetailsAdapter? = null
    private var tvRoundText: TextView? = null
    private var tvRoundText2: TextView? = null
    private var viewOnClick: View? = null
    private var clPlayerProfile: ConstraintLayout? = null
    // Bound directly to the leaderboard adapter, so it is refilled in place with clear and addAll,
    // and the adapter keeps seeing the same list instance.
    var listOfLeader: ArrayList<TournamentLeaderBoardDataModel> = arrayListOf()
    private var tournamentLeaderBoardAdapter: TournamentAllLeaderBoardAdapter? = null
    // Id of the row currently toggled open in the leaderboard, or null when no row is selected;
    // the header tap and onDestroy both reset it.
    private var userId: String? = null
    private var tvLeaderBoard: TextView? = null
    private var tvPlayerText: TextView? = null
    private var tvPlayerText2: TextView? = null
    private var tvThruText: TextView? = null
    private var tvThruText2: TextView? = null
    private var rdGross: TextView? = null
    private var rdNet: TextView? = null
    private var clHeader2: ConstraintLayout? = null
    private var viewBackground: View? = null
    private var clLeaderboard: ConstraintLayout? = null
    private var llLeaderBordType: LinearLayoutCompat? = null
    private var rvLeaderBoardType: RecyclerView? = null
    private var leaderBoardTypeAdapter: TournamentRoundAdapter? = null
    private var tvTotText: TextView? = null
    private var tvTotText2: TextView? = null
    // The current player's own row, taken from listOfLeader in setUpUI; the colour logic in the
    // click handlers reads its tot.
    private var userDetails: TournamentLeaderBoardDataModel? = null
    // Kept from onAttach and used for every getColor call in the click handlers and in setUpUI.
    private var ctx: Context? = null
    // Window of round indices, start inclusive and end exclusive, used when addDataToHoleData
    // builds a single capsule; setHoleType sets it from the current player's round, and the same
    // window then applies to every player's round.
    private var holeStart = 0
    private var holeLast = 0

    companion object {
        /**
         * Factory that requires both arguments, unlike the constructor defaults.
         */
        fun newInstance(roundDetailsAllResponseModel: RealmAllRoundDataModel, listener: () -> Unit) =
            LeaderBoardFragment(roundDetailsAllResponseModel, listener)
    }

    // The onAttach method is called when the Fragment instance is associated with an Activity.
    override fun onAttach(context: Context) {
        // Stored before super.onAttach so the context is available for colour lookups once the
        // dialog is built.
        this.ctx = context
        super.onAttach(context)
    }

    @SuppressLint("SetTextI18n", "UseCompatTextViewDrawableApis")
    override fun setupDialog(dialog: Dialog, style: Int) {

        // The view is inflated without a parent and set on the dialog directly, so every view
        // lookup in init runs on this contentView.
        val contentView = View.inflate(context, R.layout.fragment_widget_leader_board, null)
        dialog.setContentView(contentView)

        // set transparent background
        (contentView.parent as View).setBackgroundColor(Color.TRANSPARENT)

        // The order matters: init finds the views and sets the hole window, the language and click
        // setup need those views, and setUpUI reads listOfLeader, so addDataToLeaderBoard must
        // fill it first.
        init(contentView)
        setUpLanguage()
        onClicks()

        // With no model nothing is bound; setUpUI then finds no own row, and its exception is
        // caught inside setUpUI.
        roundDetailsAllResponseModel?.let { addDataToLeaderBoard(it) }
        setUpUI()

        // The base call runs last, after the content view is set and filled.
        super.setupDialog(dialog, style)
    }

    @SuppressLint("SetTextI18n")
    private fun setHoleType(model: RealmRoundDetailsModel?) {
        // Defaults to the whole round: for example, 18 entries in roundData give indices 0 to 17,
        // and a null roundData falls back to the course's totalHole.
        holeStart = 0
        holeLast = model?.roundData?.size ?: GlobalParams.courseDetailsModel.totalHole
        if (GlobalParams.courseDetailsModel.isNineHole == true) {
            // Back nine applies only when the round has more than 9 holes: with 18 holes the
            // window becomes indices 9 to 17, and holeLast stays at 18.
            if ((GlobalParams.courseDetailsModel.roundType == "BACK 9") && model?.roundData?.size!! > 9) { //back
                holeStart = 9
            } else { // front
                holeStart = 0
                // Front nine caps the end at 9: a round of 18 gives 0 to 8, and a round of 6 gives
                // 0 to 5.
                holeLast = if (model?.roundData?.size!! < 9) {
                    model?.roundData?.size ?: 9
                } else {
                    9
                }
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setUpLanguage() {
        // Runs only when a language model is loaded; otherwise the labels keep the text from the
        // layout.
        GlobalParams.languageModel?.let { languageModel ->
            tvLeaderBoard?.text = languageModel.leaderboard.uppercase()
            tvPlayerText?.text = languageModel.player.uppercase()
            tvPlayerText2?.text = languageModel.player.uppercase()
            tvThruText?.text = languageModel.thru.uppercase()
            tvThruText2?.text = languageModel.thru.uppercase()
            rdGross?.text = languageModel.gross.uppercase()
            rdNet?.text = languageModel.net.uppercase()
        }
    }

    private fun onClicks() {
        // Tapping the header card toggles the player's hole panel, and the card colours follow the
        // panel state so setUpUI can later pick the matching TOT colour from the panel's
        // visibility.
        viewOnClick?.setOnClickListener {
            // Panel visible: hide it and switch the card to the styling with the panel hidden.
            if (rvHoleData != null && rvHoleData?.visibility == View.VISIBLE) {
                viewDivider?.visibility = View.INVISIBLE
                rvHoleData?.visibility = View.GONE

                // The card colours change only when isDarkMode equals 2; any other value leaves
                // the colours as they are.
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    2 -> {
                        clPlayerProfile?.setBackgroundResource(R.drawable.tournament_capsule_10)
                        tvUserSerialNo?.setTextColor(ctx?.getColor(R.color.white)!!)
                        tvUserName?.setTextColor(ctx?.getColor(R.color.white)!!)
                        tvUserHandicap?.setTextColor(ctx?.getColor(R.color.white)!!)
                        tvUserTHRU?.setTextColor(ctx?.getColor(R.color.white)!!)
                        tvUserRound?.setTextColor(ctx?.getColor(R.color.white)!!)
                        // Outside the stableford types, whose total shows points, a negative
                        // total keeps the c_D8 colour in both states.
                        if (!CourseMapActivity.tournamentTypes.isPtsCheck() && userDetails?.tot ?: 0 < 0) {
                            tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                        } else {
                            tvUserTOT?.setTextColor(ctx?.getColor(R.color.white)!!)
                        }
                    }
                }

            } else { // similar to background click
                // Showing the panel again also clears any row opened in the leaderboard, because a
                // row tap hides the panel and the two states are meant to exclude each other.
                viewDivider?.visibility = View.VISIBLE
                rvHoleData?.visibility = View.VISIBLE
                listOfLeader.forEach { it.isClicked = false }
                userId = null
                tournamentLeaderBoardAdapter?.notifyDataSetChanged()

                // With the panel shown and isDarkMode equal to 2, the card uses the _3 capsule
                // with black text; a negative stroke total keeps c_D8.
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    2 -> {
                        clPlayerProfile?.setBackgroundResource(R.drawable.tournament_capsule_10_3)
                        tvUserSerialNo?.setTextColor(ctx?.getColor(R.color.black)!!)
                        tvUserName?.setTextColor(ctx?.getColor(R.color.black)!!)
                        tvUserHandicap?.setTextColor(ctx?.getColor(R.color.black)!!)
                        tvUserTHRU?.setTextColor(ctx?.getColor(R.color.black)!!)
                        tvUserRound?.setTextColor(ctx?.getColor(R.color.black)!!)
                        if (!CourseMapActivity.tournamentTypes.isPtsCheck() && userDetails?.tot ?: 0 < 0) {
                            tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                        } else {
                            tvUserTOT?.setTextColor(ctx?.getColor(R.color.black)!!)
                        }
                    }
                }
            }

        }
    }

    @SuppressLint("SetTextI18n")
    private fun setUpUI() {
        try {
            // With only one player there is nothing to compare, so the second header and the list
            // are hidden and only the player's own card remains.
            if (listOfLeader.size > 1) {
                clHeader2?.visibility = View.VISIBLE
                clLeaderboard?.visibility = View.VISIBLE
            } else {
                clHeader2?.visibility = View.INVISIBLE
                clLeaderboard?.visibility = View.GONE
            }

            // for showing the selected filter on the screen
            var leaderBoardType = "TOT"
            // The column label follows the scoring type: points types show PTS, all others show
            // TOT.
            if (CourseMapActivity.tournamentTypes.isPtsCheck()) {
                leaderBoardType = "PTS"
            }
            tvTotText?.text = leaderBoardType
            tvTotText2?.text = leaderBoardType


            // first throws when the current user has no row; the catch below then stops the rest
            // of the header update, and the card keeps its earlier values.
            userDetails =
                listOfLeader.first { it.userId == GlobalParams.courseDetailsModel.userId }

            tvUserSerialNo?.text = userDetails?.position
            tvUserName?.text = userDetails?.userName
            tvUserHandicap?.text = userDetails?.handicap

            // Starts from c_OD, then for isDarkMode 2 switches to black while the hole panel is
            // visible or white while it is hidden, matching the header-tap styling.
            tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_OD)!!)
            // for checking that screen is in background or foreground mode
            if (rvHoleData?.visibility == View.VISIBLE) {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    2 -> {
                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.black)!!) // similar to background click
                    }
                }
            } else {
                when (GlobalParams.courseDetailsModel.isDarkMode) {
                    2 -> {
                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.white)!!) // similar to foreground click
                    }
                }
            }
            // Before the player has any strokes, every score cell shows a dash.
            if (userDetails?.hole_played == true) {
                when (CourseMapActivity.tournamentTypes) {
                    TournamentTypesEnum.gross -> {
                        // Relative score formatting: 0 shows "E", -3 shows "-3" in c_D8, and 2
                        // shows "+2".
                        tvUserTOT?.text = if (userDetails?.tot == 0) "E" else if (userDetails?.tot!! < 0) "${userDetails?.tot}" else "+${userDetails?.tot}"
                        if (userDetails?.tot!! < 0) tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                    }
                    TournamentTypesEnum.net -> {
                        tvUserTOT?.text = if (userDetails?.net_tot == 0) "E" else if (userDetails?.net_tot!! < 0) "${userDetails?.net_tot}" else "+${userDetails?.net_tot}"
                        if (userDetails?.net_tot!! < 0) tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                    }
                    TournamentTypesEnum.stableford_gross,
                    TournamentTypesEnum.stableford_net,
                    TournamentTypesEnum.modified_stableford_gross,
                    TournamentTypesEnum.modified_stableford_net -> {
                        // Points types show the raw points total, with no sign and no colour
                        // change.
                        tvUserTOT?.text = "${userDetails?.pts}"
                    }
                    else -> {

                    }
                }
                tvUserTHRU?.text = userDetails?.thru
                // The round column shows r1 as text, and the labels above it are set to "R" below.
                tvUserRound?.text = "${userDetails?.r1}"
            } else {
                tvUserTOT?.text = "-"
                tvUserTHRU?.text = "-"
                tvUserRound?.text = "-"
            }
            // An image string that already holds the avatar-service address is loaded as it is;
            // any other value is treated as a file name and appended to the asset bucket's base
            // path.
            if (userDetails?.userImage?.contains("https://ui-avatars.com/api/") == true) {
                ivUserProfile?.let {
                    Coil.imageLoader(it.context).enqueue(ImageRequest.Builder(it.context).data(userDetails?.userImage).target(it).build())
                }
            } else {
                ivUserProfile?.let {
                    Coil.imageLoader(it.context).enqueue(ImageRequest.Builder(it.context).data("https://assets-bucket.example/app-images/${userDetails?.userImage}").target(it).build())
                }
            }

            tvRoundText?.text = "R"
            tvRoundText2?.text = "R"
        } catch (e: Exception) {
            // Any failure in the header update is logged and swallowed, so the sheet stays open
            // with whatever was filled in up to that point.
            e.printStackTrace()
        }
    }

    private fun init(contentView: View?) {
        // The progress dialog is only created here; nothing else in this class shows it.
        progressBar = CustomProgressDialog(requireContext())
        rvLeaderBoard = contentView?.findViewById(R.id.rv_leader_board)
        rvTournamentRound = contentView?.findViewById(R.id.rv_round_type)
        rvTournamentRound?.adapter = tournamentRoundAdapter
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

        // find returns null when the current user has no round, and the hole window and panel are
        // then left empty.
        val data =
            roundDetailsAllResponseModel?.roundList?.find { it?.userId == GlobalParams.courseDetailsModel.userId }

        // setHoleType must run before addDataToHoleData, because the single-capsule branch reads
        // holeStart and holeLast.
        data?.let { setHoleType(it) }
        data?.let { holeDataList = addDataToHoleData(it) }

        // The adapter is bound even when the list is empty, so the panel exists before any later
        // update replaces it.
        tournamentHoleDetailsAdapter = TournamentHoleDetailsAdapter(holeDataList)
        rvHoleData?.adapter = tournamentHoleDetailsAdapter

        clPlayerProfile = contentView?.findViewById(R.id.cl_player_profile)
        tvLeaderBoard = contentView?.findViewById(R.id.tv_leaderboard_text)
        tvPlayerText = contentView?.findViewById(R.id.tv_player_text)
        tvPlayerText2 = contentView?.findViewById(R.id.tv_player_text2)
        tvThruText = contentView?.findViewById(R.id.tv_thru_text)
        tvThruText2 = contentView?.findViewById(R.id.tv_thru_text2)
        rdGross = contentView?.findViewById(R.id.rd_gross)
        rdNet = contentView?.findViewById(R.id.rd_net)
        clHeader2 = contentView?.findViewById(R.id.cl_header2)
        viewBackground = contentView?.findViewById(R.id.view_background)
        clLeaderboard = contentView?.findViewById(R.id.cl_leaderboard)
        llLeaderBordType = contentView?.findViewById(R.id.ll_leader_board_type)
        rvLeaderBoardType = contentView?.findViewById(R.id.rv_leader_board_type)

        // The horizontal selector of scoring types shares CourseMapActivity.listOfTournamentTypes,
        // so a choice made here changes the scoring type for the whole activity.
        leaderBoardTypeAdapter = TournamentRoundAdapter(
            CourseMapActivity.listOfTournamentTypes!!,
            object : TournamentRoundAdapter.OnItemClickListener {
                @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
                override fun onItemClick(position: Int) { // round click
                    val item = CourseMapActivity.listOfTournamentTypes?.get(position)
                    // Tapping the type that is already selected does nothing, which avoids a
                    // needless rebuild.
                    if (item?.isClicked == false) {
                        // The global type is set first, because addDataToHoleData and
                        // addDataToLeaderBoard both read it while they rebuild.
                        CourseMapActivity.tournamentTypes = item.slug!!
                        // Exactly the entries whose slug matches are marked, so only one type
                        // stays highlighted.
                        CourseMapActivity.listOfTournamentTypes?.forEachIndexed { index, tournamentTypeModel ->
                            tournamentTypeModel.isClicked = item.slug == tournamentTypeModel.slug
                        }
                        // first throws when the current user has no round; the catch keeps the old
                        // hole panel, and the leaderboard still rebuilds below.
                        try { // update the hole details
                            roundDetailsAllResponseModel?.let { responseModel ->
                                val tempData =
                                    responseModel.roundList?.first { it?.userId == GlobalParams.courseDetailsModel.userId }
                                holeDataList = addDataToHoleData(tempData)
                                tournamentHoleDetailsAdapter = TournamentHoleDetailsAdapter(holeDataList)
                                rvHoleData?.adapter = tournamentHoleDetailsAdapter
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Rebuilds the rows with the new scoring fields and sort order, then
                        // refreshes the header from the new own row.
                        roundDetailsAllResponseModel?.let { responseModel ->
                            addDataToLeaderBoard(responseModel)
                            setUpUI()
                        }

                        // The callback runs after the sheet has rebuilt, so the caller sees the
                        // new scoring type already in place.
                        listener.invoke()
                        leaderBoardTypeAdapter?.notifyDataSetChanged()
                        rvLeaderBoardType?.scrollToPosition(position)
                    }
                }
            },
            2
        )
        rvLeaderBoardType?.adapter = leaderBoardTypeAdapter
        // indexOfFirst gives -1 when nothing is marked, and scrolling then goes to -1 rather than
        // to the fallback of 0, which applies only when the list is null.
        val selected =
            CourseMapActivity.listOfTournamentTypes?.indexOfFirst { it.isClicked }
        rvLeaderBoardType?.scrollToPosition(selected ?: 0)

        // registered so the leaderboard can be refreshed from outside this sheet
        CourseMapActivity.leaderBoardUpdateListener = object : LeaderBoardUpdateListener {
            // Called by CourseMapActivity with fresh round data; the stored model is replaced so
            // that later type changes rebuild from it.
            override fun onUpdate(model: RealmAllRoundDataModel) {
                try {
                    roundDetailsAllResponseModel = model
                    roundDetailsAllResponseModel?.let { responseModel ->
                        val tempData =
                            responseModel.roundList?.find { it?.userId == GlobalParams.courseDetailsModel.userId }
                        // When the current user is missing from the new data, the previous hole
                        // capsules are kept and bound again.
                        tempData?.let {
                            holeDataList = addDataToHoleData(it)
                        }
                        // A new adapter is created rather than notifying the old one, because
                        // holeDataList may now be a different list instance.
                        tournamentHoleDetailsAdapter = TournamentHoleDetailsAdapter(holeDataList)
                        rvHoleData?.adapter = tournamentHoleDetailsAdapter
                        addDataToLeaderBoard(model)
                        setUpUI()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // These labels are found after the other views, but before setUpUI runs, which sets their
        // text.
        tvTotText = contentView?.findViewById(R.id.tv_tot_text)
        tvTotText2 = contentView?.findViewById(R.id.tv_tot_text2)
    }

    // to expand the bottom sheet
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        // Looks up the Material bottom sheet container inside the dialog; the non-null assertion
        // expects the standard BottomSheetDialog layout.
        val bottomSheet = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        // Opens the sheet fully expanded instead of at its peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // With skipCollapsed, a downward drag passes over the collapsed state rather than stopping
        // at it.
        behavior.skipCollapsed = true
    }

    override fun onStart() { // to expand the bottom sheet
        // The show listener is set before super.onStart, which shows the dialog, so the expansion
        // runs on the first show.
        dialog?.setOnShowListener { dialog ->
            setupFullHeight(dialog as BottomSheetDialog)
        }
        super.onStart()
    }

    // to add the player's data into the leaderboard
    @SuppressLint("NotifyDataSetChanged")
    private fun addDataToLeaderBoard(realmAllRoundDataModel: RealmAllRoundDataModel) {
        // An empty or null round list leaves the previous rows and adapter in place.
        if ((realmAllRoundDataModel.roundList?.size ?: 0) > 0) {
            // Cleared in place because the current adapter holds this same list.
            listOfLeader.clear()
            val tempData = arrayListOf<TournamentLeaderBoardDataModel>()

            realmAllRoundDataModel.roundList?.forEachIndexed { index, roundData ->
                val holesPlayed = roundData.calculateAvgScore(CourseMapActivity.tournamentTypes.isGrossCheck())
                // Gross shows no handicap; for other types 12.4 shows "12.4" and -2.0 shows
                // "+2.0", so a plus handicap takes the sign and loses the minus.
                val handicap = if (CourseMapActivity.tournamentTypes != TournamentTypesEnum.gross) { if ((roundData.user_profile?.handicap ?: 0.0) >= 0) "${roundData.user_profile?.handicap ?: 0.0}" else "+${abs(roundData.user_profile?.handicap ?: 0.0)}" } else ""

                // The hole count that means a finished round: 9 for a nine-hole round, or fewer on
                // a shorter course, and the course's totalHole otherwise.
                val totalHoleCount = if (GlobalParams.courseDetailsModel.isNineHole!!) {
                    if ((GlobalParams.courseDetailsModel.roundType == "BACK 9") && GlobalParams.courseDetailsModel.totalHole > 9) { //back
                        9
                    } else { // front

                        if (GlobalParams.courseDetailsModel.totalHole >= 9) {
                            9
                        } else {
                            GlobalParams.courseDetailsModel.totalHole // Use the full hole count
                        }
                    }
                } else {
                    GlobalParams.courseDetailsModel.totalHole // Use the full hole count
                }

                // Each row holds a serial of "0" plus the list position before sorting ("01",
                // "02"), the first name followed by the last name's initial and a period, the
                // points for the chosen stableford type or 0 otherwise, and THRU as "F" when the
                // hole count equals totalHoleCount (9 of 9 gives "F", 5 gives "5"). It also gets
                // this player's hole capsules and a flag that is true once the player has any
                // strokes.
                tempData.add(
                    TournamentLeaderBoardDataModel(
                        "0${index + 1}",
                        roundData.user_profile?.profile_image
                                ?: "",
                        R.drawable.arrow_up,
                        1,
                        "${roundData.user_profile?.first_name} ${
                            if (roundData.user_profile?.last_name?.length!! > 0) "${
                                roundData.user_profile?.last_name?.first()
                            }." else ""
                        }",
                        handicap,
                        holesPlayed.first ?: 0,
                        holesPlayed.first ?: 0,
                        when (CourseMapActivity.tournamentTypes) {
                            // Only the four stableford types carry a points total; every other
                            // type stores 0 here.
                            TournamentTypesEnum.stableford_gross -> roundData.total_scoring_value?.stableford_gross ?: 0
                            TournamentTypesEnum.stableford_net -> roundData.total_scoring_value?.stableford_net ?: 0
                            TournamentTypesEnum.modified_stableford_gross -> roundData.total_scoring_value?.modified_stableford_gross ?: 0
                            TournamentTypesEnum.modified_stableford_net -> roundData.total_scoring_value?.modified_stableford_net ?: 0
                            else -> {
                                0
                            }
                        },
                        CourseMapActivity.tournamentTypes.isPtsCheck(),
                        if (holesPlayed.third == totalHoleCount) "F" else holesPlayed.third.toString(),
                        holesPlayed.second,
                        false,
                        roundData.userId,
                        ArrayList(addDataToHoleData(roundData)),
                        0,
                        roundData.totalStrokes > 0,
                        holesPlayed.third
                    )
                )
            }

            // Points types use their own sort; the others use sortLeaderData, both from the utils
            // package.
            val playersList = if (CourseMapActivity.tournamentTypes.isPtsCheck()) {
                tempData.sortPTSLeaderData()
            } else {
                tempData.sortLeaderData()
            }
            // The sorted rows are copied into the list that the adapter and setUpUI read.
            listOfLeader.addAll(playersList)

            // A new adapter is built on every rebuild, so the row-click handler below always works
            // on the current listOfLeader.
            tournamentLeaderBoardAdapter = TournamentAllLeaderBoardAdapter(listOfLeader, object : TournamentAllLeaderBoardAdapter.ItemCallback {
                override fun onItemClicked(position: Int) {
                    // Positions outside the list are ignored, which guards against a stale click
                    // after the list has shrunk.
                    if (position > -1 && position < listOfLeader.size) {
                        // Every other row is closed first, so at most one row is open at a time.
                        for (i in 0 until listOfLeader.size) {
                            if (i != position) {
                                listOfLeader[i].isClicked = false
                            }
                        }
                        // Toggling lets a second tap on the same row close it again.
                        listOfLeader[position].isClicked = !listOfLeader[position].isClicked

                        // The selection id follows the toggle: the row's user id while it is open,
                        // null once it is closed.
                        userId = if (listOfLeader[position].isClicked) listOfLeader[position].userId else null
                        tournamentLeaderBoardAdapter?.notifyDataSetChanged()

                        // for checking that screen is in background or foreground mode
                        if (rvHoleData != null && rvHoleData?.visibility == View.VISIBLE) {
                            // Opening or closing a row hides the player's own hole panel and
                            // applies the same styling as the header tap, so the card colours
                            // match the panel state that setUpUI checks.
                            viewDivider?.visibility = View.INVISIBLE
                            rvHoleData?.visibility = View.GONE

                            // The colours change only when isDarkMode equals 2: white text, with
                            // c_D8 kept for a negative stroke total.
                            when (GlobalParams.courseDetailsModel.isDarkMode) {
                                2 -> {
                                    clPlayerProfile?.setBackgroundResource(R.drawable.tournament_capsule_10)
                                    tvUserSerialNo?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    tvUserName?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    tvUserHandicap?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    tvUserTHRU?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    tvUserRound?.setTextColor(ctx?.getColor(R.color.white)!!)

                                    if (!CourseMapActivity.tournamentTypes.isPtsCheck() && userDetails?.tot ?: 0 < 0) {
                                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.c_D8)!!)
                                    } else {
                                        tvUserTOT?.setTextColor(ctx?.getColor(R.color.white)!!)
                                    }
                                }
                            }
                        }
                    }
                }
            })
            rvLeaderBoard?.adapter = tournamentLeaderBoardAdapter
        }
    }

    // to add the holes data
    private fun addDataToHoleData(data: RealmRoundDetailsModel?): ArrayList<TournamentHoleDataModel> {
        // A null round gives an empty list; otherwise the result holds one capsule of holes, par,
        // score and total rows, or two capsules for a round longer than nine holes.
        val holesList = arrayListOf<TournamentHoleDataModel>()
        data?.let {
            val holesDataList = arrayListOf<ScoreDataModel>() // for holes
            val parDataList = arrayListOf<ScoreDataModel>() // for par
            val scoreDataList = arrayListOf<ScoreDataModel>() // for scores
            val totalDataList = arrayListOf<ScoreDataModel>() // for total( stroke / pts )

            // A nine-hole course is always treated as 9 holes, which sends it to the
            // single-capsule branch that uses the holeStart to holeLast window.
            val totalHole = if (GlobalParams.courseDetailsModel.isNineHole == true) {
                9 // Use only 9 holes if it's a 9-hole course
            } else {
                it.roundData?.size ?:0 // Use the full hole count
            }

            // Only rounds of more than 9 holes on a full course reach here: with 18 holes, indices
            // 0 to 8 form the front capsule and 9 to 17 the back capsule.
            if (totalHole > 9) { // make a FRONT 9 and a BACK 9 capsule
                // Rows are gathered in the shared lists until the capsule is closed at index 8 or
                // at the last index.
                it.roundData?.indices!!.forEach { index ->
                    // every hole goes into the capsule that is currently being filled
                    holesDataList.add(
                        ScoreDataModel().apply {
                            // The hole row stores the hole number in strokes and is always marked
                            // completed, so the number shows whether or not the hole has been
                            // played.
                            strokes = it.roundData?.get(index)?.hole ?: 0
                            isCompleted = true
                            handicap_allowances = it.roundData?.get(index)?.handicap_allowances ?: 0
                            symbol = 0
                        }
                    )
                    parDataList.add(
                        ScoreDataModel().apply {
                            strokes = it.roundData?.get(index)?.par ?: 0
                            isCompleted = true
                            symbol = 0
                        }
                    )
                    // Per-hole points for the chosen stableford type, or 0 for gross and net.
                    totalDataList.add(
                        ScoreDataModel().apply {
                            strokes = when (CourseMapActivity.tournamentTypes) {
                                TournamentTypesEnum.modified_stableford_gross -> it.roundData?.get(index)?.scoring_value?.modified_stableford_gross ?: 0
                                TournamentTypesEnum.modified_stableford_net -> it.roundData?.get(index)?.scoring_value?.modified_stableford_net ?: 0
                                TournamentTypesEnum.stableford_gross -> it.roundData?.get(index)?.scoring_value?.stableford_gross ?: 0
                                TournamentTypesEnum.stableford_net -> it.roundData?.get(index)?.scoring_value?.stableford_net ?: 0
                                else -> 0
                            }
                            // Only the total and score rows follow the hole's own completed flag;
                            // the hole and par rows are always marked completed.
                            isCompleted = it.roundData?.get(index)?.isCompleted == true
                            symbol = 0
                        }
                    )
                    // Gross and gross-based stableford types use raw strokes and the gross result
                    // flags; net types use the net fields; any other type adds no score row.
                    when (CourseMapActivity.tournamentTypes) {
                        TournamentTypesEnum.gross, TournamentTypesEnum.stableford_gross, TournamentTypesEnum.modified_stableford_gross -> {
                            scoreDataList.add(
                                ScoreDataModel().apply {
                                    strokes = it.roundData?.get(index)?.strokes
                                        ?: 0
                                    isCompleted = it.roundData?.get(index)?.isCompleted == true
                                    // Marker choice, in order of priority: an eagle flag, or an
                                    // ace on a par 3, gives a double circle; a birdie gives a
                                    // circle; a bogey gives a square; a double bogey, triple bogey
                                    // or over flag gives a double square; otherwise 0 means no
                                    // marker.
                                    symbol = if (1 == if (1 == (it.roundData?.get(index)?.user_eagle
                                            ?: 0)
                                    ) 1 else {
                                        if (1 == (it.roundData?.get(index)?.user_ace
                                                ?: 0)
                                        ) { if (3 == (it.roundData?.get(index)?.par ?: 0)) 1 else 0 } else 0
                                    }
                                    ) {
                                        R.drawable.double_circle_black
                                    } else if (1 == (it.roundData?.get(index)?.user_birdie
                                            ?: 0)
                                    ) {
                                        R.drawable.circle_black
                                    } else if (1 == (it.roundData?.get(index)?.user_bogey
                                            ?: 0)
                                    ) {
                                        R.drawable.square_black
                                    } else if (1 == if (1 == (it.roundData?.get(index)?.user_double_bogey
                                            ?: 0)
                                    ) 1 else {
                                        if (1 == (it.roundData?.get(index)?.user_triple_bogey
                                                ?: 0)
                                        ) 1 else {
                                            if (1 == (it.roundData?.get(index)?.user_over
                                                    ?: 0)
                                            ) 1 else 0
                                        }
                                    }
                                    ) {
                                        R.drawable.double_square_black
                                    } else {
                                        0
                                    }
                                }
                            )
                        }
                        // Same marker rules as the gross branch, but read from the net flags, with
                        // net_strokes as the value.
                        TournamentTypesEnum.net, TournamentTypesEnum.stableford_net, TournamentTypesEnum.modified_stableford_net -> {
                            scoreDataList.add(
                                ScoreDataModel().apply {
                                    strokes = it.roundData?.get(index)?.net_strokes
                                        ?: 0
                                    isCompleted = it.roundData?.get(index)?.isCompleted == true
                                    symbol = if (1 == if (1 == (it.roundData?.get(index)?.net_user_eagle
                                            ?: 0)
                                    ) 1 else {
                                        if (1 == (it.roundData?.get(index)?.net_user_ace
                                                ?: 0)
                                        ) { if (3 == (it.roundData?.get(index)?.par ?: 0)) 1 else 0 } else 0
                                    }
                                    ) {
                                        R.drawable.double_circle_black
                                    } else if (1 == (it.roundData?.get(index)?.net_user_birdie
                                            ?: 0)
                                    ) {
                                        R.drawable.circle_black
                                    } else if (1 == (it.roundData?.get(index)?.net_user_bogey
                                            ?: 0)
                                    ) {
                                        R.drawable.square_black
                                    } else if (1 == if (1 == (it.roundData?.get(index)?.net_user_double_bogey
                                            ?: 0)
                                    ) 1 else {
                                        if (1 == (it.roundData?.get(index)?.net_user_triple_bogey
                                                ?: 0)
                                        ) 1 else {
                                            if (1 == (it.roundData?.get(index)?.net_user_over
                                                    ?: 0)
                                            ) 1 else 0
                                        }
                                    }
                                    ) {
                                        R.drawable.double_square_black
                                    } else {
                                        0
                                    }
                                }
                            )
                        }
                        else -> {
                        }
                    }

                    // Index 8 is the ninth hole, so the front capsule closes here with the first
                    // flag true and the second false.
                    if (index == 8) { // close the FRONT 9 capsule
                        val tempHolesData = arrayListOf<ScoreDataModel>()
                        // The rows are copied into new lists before the working lists are cleared
                        // below; otherwise the capsule would hold the same lists and be emptied
                        // with them.
                        tempHolesData.addAll(holesDataList)

                        val tempParData = arrayListOf<ScoreDataModel>()
                        tempParData.addAll(parDataList)

                        val tempScoreData = arrayListOf<ScoreDataModel>()
                        tempScoreData.addAll(scoreDataList)

                        val tempTotalData = arrayListOf<ScoreDataModel>()
                        tempTotalData.addAll(totalDataList)

                        holesList.add(
                            TournamentHoleDataModel(
                                tempHolesData,
                                tempParData,
                                tempScoreData,
                                tempTotalData,
                                true,
                                false,
                                "R",
                                CourseMapActivity.tournamentTypes.isPtsCheck()
                            )
                        )
                        // Emptied so the back capsule starts at the tenth hole.
                        holesDataList.clear()
                        parDataList.clear()
                        scoreDataList.clear()
                        totalDataList.clear()
                    } else if (index == it.roundData?.lastIndex) { // close the BACK 9 capsule
                        // At the last index the back capsule closes with the first flag false and
                        // the second true, holding holes 10 up to the end of the round.
                        val tempHolesData = arrayListOf<ScoreDataModel>()
                        tempHolesData.addAll(holesDataList)

                        val tempParData = arrayListOf<ScoreDataModel>()
                        tempParData.addAll(parDataList)

                        val tempScoreData = arrayListOf<ScoreDataModel>()
                        tempScoreData.addAll(scoreDataList)

                        val tempTotalData = arrayListOf<ScoreDataModel>()
                        tempTotalData.addAll(totalDataList)

                        holesList.add(
                            TournamentHoleDataModel(
                                tempHolesData,
                                tempParData,
                                tempScoreData,
                                tempTotalData,
                                false,
                                true,
                                "R",
                                CourseMapActivity.tournamentTypes.isPtsCheck()
                            )
                        )
                    }
                }

            } else { // make full container

                // Only indices inside the holeStart to holeLast window are taken: for a back nine
                // of 18 holes that is 9 to 17, giving holes 10 to 18.
                it.roundData?.indices!!.forEach { index ->
                    if (index in holeStart until holeLast) {
                        // Same hole, par, total and score rows as in the split branch, but
                        // everything lands in one capsule.
                        holesDataList.add(
                            ScoreDataModel().apply {
                                strokes = it.roundData?.get(index)?.hole ?: 0
                                isCompleted = true
                                handicap_allowances = it.roundData?.get(index)?.handicap_allowances ?: 0
                                symbol = 0
                            }
                        )
                        parDataList.add(
                            ScoreDataModel().apply {
                                strokes = it.roundData?.get(index)?.par ?: 0
                                isCompleted = true
                                symbol = 0
                            }
                        )
                        // Points follow the same type choice as in the split branch; non-points
                        // types store 0.
                        totalDataList.add(
                            ScoreDataModel().apply {
                                strokes = when (CourseMapActivity.tournamentTypes) {
                                    TournamentTypesEnum.modified_stableford_gross -> it.roundData?.get(index)?.scoring_value?.modified_stableford_gross ?: 0
                                    TournamentTypesEnum.modified_stableford_net -> it.roundData?.get(index)?.scoring_value?.modified_stableford_net ?: 0
                                    TournamentTypesEnum.stableford_gross -> it.roundData?.get(index)?.scoring_value?.stableford_gross ?: 0
                                    TournamentTypesEnum.stableford_net -> it.roundData?.get(index)?.scoring_value?.stableford_net ?: 0
                                    else -> 0
                                }
                                isCompleted = it.roundData?.get(index)?.isCompleted == true
                                symbol = 0
                            }
                        )
                        // The stroke source and the marker rules match the split branch exactly.
                        when (CourseMapActivity.tournamentTypes) {
                            TournamentTypesEnum.gross, TournamentTypesEnum.stableford_gross, TournamentTypesEnum.modified_stableford_gross -> {
                                scoreDataList.add(
                                    ScoreDataModel().apply {
                                        strokes = it.roundData?.get(index)?.strokes
                                            ?: 0
                                        isCompleted = it.roundData?.get(index)?.isCompleted == true
                                        symbol = if (1 == if (1 == (it.roundData?.get(index)?.user_eagle
                                                ?: 0)
                                        ) 1 else {
                                            if (1 == (it.roundData?.get(index)?.user_ace
                                                    ?: 0)
                                            ) { if (3 == (it.roundData?.get(index)?.par ?: 0)) 1 else 0 } else 0
                                        }
                                        ) {
                                            R.drawable.double_circle_black
                                        } else if (1 == (it.roundData?.get(index)?.user_birdie
                                                ?: 0)
                                        ) {
                                            R.drawable.circle_black
                                        } else if (1 == (it.roundData?.get(index)?.user_bogey
                                                ?: 0)
                                        ) {
                                            R.drawable.square_black
                                        } else if (1 == if (1 == (it.roundData?.get(index)?.user_double_bogey
                                                ?: 0)
                                        ) 1 else {
                                            if (1 == (it.roundData?.get(index)?.user_triple_bogey
                                                    ?: 0)
                                            ) 1 else {
                                                if (1 == (it.roundData?.get(index)?.user_over
                                                        ?: 0)
                                                ) 1 else 0
                                            }
                                        }
                                        ) {
                                            R.drawable.double_square_black
                                        } else {
                                            0
                                        }
                                    }
                                )
                            }
                            TournamentTypesEnum.net, TournamentTypesEnum.stableford_net, TournamentTypesEnum.modified_stableford_net -> {
                                scoreDataList.add(
                                    ScoreDataModel().apply {
                                        strokes = it.roundData?.get(index)?.net_strokes
                                            ?: 0
                                        isCompleted = it.roundData?.get(index)?.isCompleted == true
                                        symbol = if (1 == if (1 == (it.roundData?.get(index)?.net_user_eagle
                                                ?: 0)
                                        ) 1 else {
                                            if (1 == (it.roundData?.get(index)?.net_user_ace
                                                    ?: 0)
                                            ) { if (3 == (it.roundData?.get(index)?.par ?: 0)) 1 else 0 } else 0
                                        }
                                        ) {
                                            R.drawable.double_circle_black
                                        } else if (1 == (it.roundData?.get(index)?.net_user_birdie
                                                ?: 0)
                                        ) {
                                            R.drawable.circle_black
                                        } else if (1 == (it.roundData?.get(index)?.net_user_bogey
                                                ?: 0)
                                        ) {
                                            R.drawable.square_black
                                        } else if (1 == if (1 == (it.roundData?.get(index)?.net_user_double_bogey
                                                ?: 0)
                                        ) 1 else {
                                            if (1 == (it.roundData?.get(index)?.net_user_triple_bogey
                                                    ?: 0)
                                            ) 1 else {
                                                if (1 == (it.roundData?.get(index)?.net_user_over
                                                        ?: 0)
                                                ) 1 else 0
                                            }
                                        }
                                        ) {
                                            R.drawable.double_square_black
                                        } else {
                                            0
                                        }
                                    }
                                )
                            }
                            else -> {
                            }
                        }
                    }
                }

                // One capsule with both flags true, holding all the holes in the window; it is
                // added even when the window selects no holes.
                val tempHolesData = arrayListOf<ScoreDataModel>()
                tempHolesData.addAll(holesDataList)

                val tempParData = arrayListOf<ScoreDataModel>()
                tempParData.addAll(parDataList)

                val tempScoreData = arrayListOf<ScoreDataModel>()
                tempScoreData.addAll(scoreDataList)

                val tempTotalData = arrayListOf<ScoreDataModel>()
                tempTotalData.addAll(totalDataList)

                // one container holding all the selected holes
                holesList.add(
                    TournamentHoleDataModel(
                        tempHolesData,
                        tempParData,
                        tempScoreData,
                        tempTotalData,
                        true,
                        true,
                        "R",
                        CourseMapActivity.tournamentTypes.isPtsCheck()
                    )
                )
            }
        }
        // The caller either keeps this as the own-player panel or copies it into a leaderboard
        // row.
        return holesList
    }

    override fun onDestroy() {
        // Clears the shared lists so no rows remain after the fragment is gone.
        holeDataList.clear()
        listOfLeader.clear()
        // Removing the registration stops CourseMapActivity from calling into this fragment after
        // it is destroyed.
        CourseMapActivity.leaderBoardUpdateListener = null
        userId = null
        super.onDestroy()
    }

    // interface for leaderboard update
    interface LeaderBoardUpdateListener {
        /**
         * Receives a full new set of round data; the implementation registered in init rebuilds
         * the hole panel, the leaderboard and the header from it.
         */
        fun onUpdate(model: RealmAllRoundDataModel)
    }
}
