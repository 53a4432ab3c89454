package com.jalsano.ui

import android.app.Dialog
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import com.jalsano.R
import com.jalsano.ble.PlayerPlusBleWrite
import com.jalsano.data.CourseGpsModel
import com.jalsano.data.GlobalParams
import com.jalsano.realm.RealmDataBaseProvider
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.ui.fragments.bottomsheet.VerifyScorecardFragment
import com.jalsano.ui.viewmodel.ViewerViewModel
import com.jalsano.utils.PrefUtils
import com.jalsano.utils.showToast
import com.facebook.react.ReactActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

class CourseMapActivity : ReactActivity() {
    private var value: Double = 0.0
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var holeNumberIndex: Int = 0
    private var nsvBottomSheet: LinearLayout? = null

    var isRoundEnding: Boolean = true
    var holeStart: Int = 0
    var holeLast: Int = 0
    var courseGpsList: ArrayList<CourseGpsModel.GPS> = ArrayList()
    var playerPlusBleWrite: PlayerPlusBleWrite? = null
    var mSpeakerBluetoothGatt: BluetoothGatt? = null
    var viewerViewModel: ViewerViewModel? = null
    var courseCurrentHoleIndex: Int = 0

    var realmDataBaseProvider: RealmDataBaseProvider? = null
    var isDestroyManually: Boolean = false


    private fun showIncompleteRoundDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.incomplete_round_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val h1 = dialog.findViewById<TextView>(R.id.h1)
        val btnInputMissingScore = dialog.findViewById<AppCompatButton>(R.id.btn_input_missing_score)
        val btnPostRoundAnyway = dialog.findViewById<AppCompatButton>(R.id.btn_post_round_anyway)
        h1.text = GlobalParams.languageModel?.your_current_round_is_incomplete
        btnInputMissingScore.text = GlobalParams.languageModel?.input_Missing_scores
        btnPostRoundAnyway.text = GlobalParams.languageModel?.post_round_anyway

        btnPostRoundAnyway.setOnClickListener {
            dialog.dismiss()
            // Creator is checked before group, so a creator always ends the whole team game by
            // team_id. A group member ends only their own round by round_id.
            if (GlobalParams.courseDetailsModel.is_creator()) {
                val endRoundObj = JsonObject().apply {
                    addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                }
                multiUserEndRoundApiCall(
                    endRoundObj,
                    "https://api.example/api/team/game/end"
                )
            } else if (GlobalParams.courseDetailsModel.is_group()) {
                val teamRoundData =
                    realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                val endRoundObj = JsonObject().apply {
                    // If no round details are found, round_id is added as JSON null.
                    addProperty("round_id", teamRoundData?._id)
                }
                multiUserEndRoundApiCall(
                    endRoundObj,
                    "https://api.example/api/team/round/end"
                )
            } else {
                this.endRoundApiCall()
            }
        }
        btnInputMissingScore.setOnClickListener {
            dialog.dismiss()
            val d = realmDataBaseProvider?.getCurrentUserRoundDetails(
                GlobalParams.courseDetailsModel.userId
            )
            // d may be null if no round details exist for the user.
            VerifyScorecardFragment(d).show(supportFragmentManager, "")
        }
        dialog.show()
    }

    /**
     * h3 stays hidden. Okay always ends the whole team game by team_id, without the creator check.
     */
    private fun showGuestUserInformationDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.guest_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )
        val h1 = dialog.findViewById<TextView>(R.id.h1)
        val h2 = dialog.findViewById<TextView>(R.id.h2)
        val h3 = dialog.findViewById<TextView>(R.id.h3)
        h1.visibility = View.VISIBLE
        h2.visibility = View.VISIBLE
        h3.visibility = View.GONE
        val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btn_okay)
        btnOkay.setOnClickListener {
            dialog.dismiss()
            val teamJsonObj = JsonObject().apply {
                addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
            }
            multiUserEndRoundApiCall(teamJsonObj, "https://api.example/api/team/game/end")
        }
        dialog.show()
    }


    /**
     * Work runs in lifecycleScope, so it is cancelled if the activity is destroyed first.
     */
    private fun onRoundEnding(
        roundId: String,
        showProgressDialog: Boolean = true,
        sendEvent: Boolean = true
    ) {
        lifecycleScope.launch {
            onRoundEndingBody(
                showProgressDialog,
                this@CourseMapActivity,
                sendEvent,
                roundId
            )
        }
    }

    private fun onGroupEndRound(
        teamId: String, showProgressDialog: Boolean = true,
        sendEvent: Boolean = true
    ) {
        lifecycleScope.launch {
            onGroupEndRoundBody(
                showProgressDialog,
                this@CourseMapActivity,
                teamId,
                sendEvent
            )
        }
    }

    private fun onGroupCandidateEndRound(
        teamId: String, showProgressDialog: Boolean = true,
        sendEvent: Boolean = true
    ) {
        lifecycleScope.launch {
            onGroupCandidateEndRoundBody(
                showProgressDialog,
                this@CourseMapActivity,
                teamId,
                sendEvent
            )
        }
    }

    /**
     * true ends the round at once. false first checks the stored round's completeness, then picks
     * a dialog.
     */
    private fun onEndRoundListener() {
        viewerViewModel?.endRoundLiveData?.observe(
            this
        ) {
            if (it) {
                if (GlobalParams.courseDetailsModel.is_creator()) {
                    val endRoundObj = JsonObject().apply {
                        addProperty("team_id", GlobalParams.courseDetailsModel.teamId)
                    }
                    multiUserEndRoundApiCall(
                        endRoundObj,
                        "https://api.example/api/team/game/end"
                    )
                } else if (GlobalParams.courseDetailsModel.is_group()) {
                    val teamRoundData =
                        realmDataBaseProvider?.getCurrentUserRoundDetails(GlobalParams.courseDetailsModel.userId)
                    val endRoundObj = JsonObject().apply {
                        addProperty("round_id", teamRoundData?._id)
                    }
                    multiUserEndRoundApiCall(
                        endRoundObj,
                        "https://api.example/api/team/round/end"
                    )
                } else {
                    this.endRoundApiCall()
                }
            } else {
                val r = realmDataBaseProvider?.getCurrentUserRoundDetails(
                    GlobalParams.courseDetailsModel.userId
                )
                if (r == null) {
                    // Requires languageModel and unable_to_save to be loaded, or the !! throws.
                    // The activity closes because there is no round to save.
                    showToast(GlobalParams.languageModel?.unable_to_save!!)
                    finish()
                } else {
                    showDialogAccordingToRoundComplete(r)
                }
            }
        }
    }


    /**
     * Picks the 0-based hole index range [startHole, endHole) to check. Example: 18 holes,
     * nine-hole "BACK 9" gives 9..17, and "FRONT 9" gives 0..8. A nine-hole round on more than
     * nine holes with any other roundType leaves 0..0, an empty range.
     */
    private fun showDialogAccordingToRoundComplete(realmRoundDetailsModel: RealmRoundDetailsModel) {
        var startHole = 0
        var endHole = 0
        if (GlobalParams.courseDetailsModel.isNineHole == true) {
            if (GlobalParams.courseDetailsModel.totalHole > 9) {
                if (GlobalParams.courseDetailsModel.roundType == "FRONT 9") {
                    startHole = 0
                    endHole = 9
                } else if (GlobalParams.courseDetailsModel.roundType == "BACK 9") {
                    startHole = 9
                    endHole = GlobalParams.courseDetailsModel.totalHole
                }
            } else {
                startHole = 0
                endHole = GlobalParams.courseDetailsModel.totalHole
            }
        } else {
            endHole = GlobalParams.courseDetailsModel.totalHole
            startHole = 0
        }

        // True only if the range has holes and none of them is marked incomplete
        var isHoleFirstComplete = false
        // Ends true only if the range has at least one entry and no entry has isCompleted ==
        // false. A null isCompleted counts as complete. The !! requires roundData to be non-null.
        for ((index, value) in realmRoundDetailsModel.roundData?.withIndex()!!) {
            if (index in startHole until endHole) {
                if (value.isCompleted == false) {
                    isHoleFirstComplete = false
                    break
                }
                isHoleFirstComplete = true
            }
        }
        // True if at least one hole in the range is not marked incomplete
        var isHoleAfterCompleted = false
        for ((index, value) in realmRoundDetailsModel.roundData?.withIndex()!!) {
            if (index in startHole until endHole) {
                // Null counts as completed here too; only an explicit false is incomplete.
                if (value.isCompleted != false) {
                    isHoleAfterCompleted = true
                    break
                }
            }
        }
        // Example for holes 0..8: hole 3 false and the rest true shows the incomplete dialog when
        // a subscription is available. All true, all false, an empty range, or no subscription
        // shows the plain end-round dialog.
        if (!isHoleFirstComplete && GlobalParams.courseDetailsModel.isSubscriptionAvailable) {
            if (isHoleAfterCompleted) {
                showIncompleteRoundDialog()
            } else {
                showEndRoundDialog()
            }
        } else {
            showEndRoundDialog()
        }
    }

    /**
     * On a combine course this offers a jump to the next course. Otherwise it turns the current
     * round into a full-length round over every hole.
     */
    private fun onContinueRoundListener() {
        viewerViewModel?.continueRoundLiveData?.observe(
            this
        ) {
            if (GlobalParams.courseDetailsModel.isCombine) {
                val builder = AlertDialog.Builder(
                    this
                )
                builder.setTitle("Do you want to navigate to the next combine course?")
                builder.setPositiveButton(
                    "Yes"
                ) { dialog, which ->

                    isRoundEnding = false
                    isDestroyManually = true
                    bottomSheetBehavior?.state =
                        BottomSheetBehavior.STATE_COLLAPSED
                    val courseMapAcitvity = Intent(
                        this,
                        CombineCourseMapActivity::class.java
                    )
                    courseMapAcitvity.putExtra(
                        "isDarkMode",
                        GlobalParams.courseDetailsModel.isDarkMode
                    )
                    courseMapAcitvity.putExtra("fistTimeStart", true)
                    courseMapAcitvity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this.startActivity(courseMapAcitvity)
                    finish()

                }
                builder.setNegativeButton(
                    "No"
                ) { dialog, which -> builder.create().dismiss() }
                val dialog = builder.create()
                dialog.show()
            } else {
                // Posted so the scroll reset runs after the views queued on the UI thread are laid
                // out.
                nsvBottomSheet?.post {
                    nsvBottomSheet?.scrollTo(
                        0,
                        0
                    )
                }
                // Clearing nine-hole mode and roundType makes the round span holeStart 0 to every
                // GPS entry.
                GlobalParams.courseDetailsModel.isNineHole = false
                GlobalParams.courseDetailsModel.roundType = ""
                holeStart = 0
                holeLast = courseGpsList.size
                holeNumberIndex = courseCurrentHoleIndex
                // Hole numbers are 1-based and the index is 0-based: index 4 is shown as hole 5.
                addDataToHoleNumber(courseCurrentHoleIndex + 1)
                addDataToHoleView(
                    courseGpsList.size,
                    courseCurrentHoleIndex + 1
                )
                setUpHoleTypeBeforeAutoHole()
                // Must follow the reset above so the stored roundType becomes the empty value for
                // this roundId.
                realmDataBaseProvider?.changeRoundType(
                    GlobalParams.courseDetailsModel.roundType,
                    GlobalParams.courseDetailsModel.roundId
                )
                // Copied to a local so the null check and the writes see the same non-null value;
                // the mutable property cannot be smart cast.
                val gatt = mSpeakerBluetoothGatt
                if (gatt != null) {
                    // holeStart was reset to 0 above, so only codes 1 or 0 are written here.
                    // Example: 18 GPS entries write 1; 9 entries, or an empty list, write 0.
                    if (holeLast > 9 && holeStart == 0) {
                        playerPlusBleWrite?.writeTotalHole(
                            gatt,
                            1
                        )
                    } else if (holeLast < 10 && holeStart == 0) {
                        playerPlusBleWrite?.writeTotalHole(
                            gatt,
                            0
                        )
                    } else if (holeStart == 9 && holeLast > 9) {
                        playerPlusBleWrite?.writeTotalHole(
                            gatt,
                            2
                        )
                    }
                }
                // The whole course model is saved to preferences so the full-round change persists
                // with it.
                val newRoundData = Gson().toJson(GlobalParams.courseDetailsModel)
                val prefUtils = PrefUtils()
                prefUtils.saveCourseDetails(newRoundData, this)
            }
        }
    }
}
