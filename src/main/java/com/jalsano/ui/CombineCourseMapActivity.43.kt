package com.jalsano.ui

import android.app.Dialog
import android.location.Location
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalsano.R
import com.jalsano.apiService.CustomApiCallWithHeader
import com.jalsano.data.GlobalParams
import com.jalsano.data.ScoreCardSummeryModel
import com.jalsano.realm.RealmRoundDetailsModel
import com.jalsano.ui.custom.CustomBottomSheetBehavior
import com.jalsano.utils.checkSymbolAccordingToScore
import com.facebook.react.ReactActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonObject
import com.elritor.viewer.Course3DViewer

class CombineCourseMapActivity : ReactActivity() {

    var rgScorecardHoleType: RadioGroup? = null

    // Score Card Summary
    private var tvTotalOutHoleFairway: TextView? = null
    private var tvTotalOutFairway: TextView? = null
    private var tvTotalOutHoleGir: TextView? = null
    private var tvTotalOutGir: TextView? = null
    private var tvTotalOutPar: TextView? = null
    private var tvTotalOutScore: TextView? = null
    private var tvTotalOutPutts: TextView? = null

    private var start = 0
    private var end = 0
    var parData = arrayListOf<Int>()
    private var summeryList: ArrayList<ScoreCardSummeryModel> = arrayListOf()

    // Score widget
    private var bottomSheetBehavior: CustomBottomSheetBehavior? = null
    private var tvStrokes: TextView? = null
    private var tvPutts: TextView? = null
    private var ivStrokes: ShapeableImageView? = null
    private var tvScorecardHole: TextView? = null
    private var tvScorecardPar: TextView? = null
    private var rlMinusScore: RelativeLayout? = null
    private var rlPlusScore: RelativeLayout? = null
    private var rlPlusPutts: RelativeLayout? = null
    private var rlMinusPutts: RelativeLayout? = null
    private var btnEditScore: AppCompatButton? = null
    private var btnSaveScore: AppCompatButton? = null
    private var widgetStrokes = 0
    private var widgetPutts = 0
    private var scoreSaveHoleIndex: Int? = null
    private var calibrateTapLocation: Location? = null

    // Calibrate Course Feature
    private var clCalibrate: ConstraintLayout? = null

    var course3DViewer: Course3DViewer? = null

    var realmRoundDetailsModel: RealmRoundDetailsModel? = null

    private fun calculateAvgScore() {
        var total_out_par = 0
        var total_out_score = 0
        var total_out_putts = 0
        var total_out_hole_fw = 0
        var total_out_fw = 0
        var total_out_girs = 0
        var total_out_gir = 0

        // Only completed holes count toward any total, so unfinished holes don't lower the
        // averages.
        summeryList.forEach {
            if (it.isHoleCompleted) {
                val total = it.score + it.par
                total_out_score += it.score
                total_out_putts += it.putts
                // This counts completed holes, the GIR denominator.
                total_out_gir++

                if (it.par > 3)
                    total_out_fw++

                if (it.fairway == R.drawable.fairway_center_svg)
                    total_out_hole_fw++

                if (it.gir == R.drawable.gir_thik_mark)
                    total_out_girs++

                total_out_par += it.par
            }
        }

        tvTotalOutPar?.text = total_out_par.toString()
        tvTotalOutScore?.text = total_out_score.toString()
        tvTotalOutPutts?.text = total_out_putts.toString()
        tvTotalOutHoleFairway?.text = total_out_hole_fw.toString()
        tvTotalOutFairway?.text = total_out_fw.toString()
        tvTotalOutHoleGir?.text = total_out_girs.toString()
        tvTotalOutGir?.text = total_out_gir.toString()
    }

    private fun setUpScorecardWidget() {
        // Resets to the all-holes range 0 to 18 and checks the matching radio button, so the list
        // and the selection agree.
        start = 0
        end = 18
        rgScorecardHoleType?.check(R.id.rd_all_holes)

        filterSummeryList(start, end)
    }

    private fun postRoundApiCall(dialog: Dialog) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("round_id", realmRoundDetailsModel?._id)

        CustomApiCallWithHeader(
            this,
            "https://api.golfapp.example/api/user-golf-round/post/round/mail",
            jsonObject,
            GlobalParams.courseDetailsModel.accessToken,
            CustomApiCallWithHeader.RESTActions.POST,
            PostRoundApiResponse(dialog, this)
        )
    }

    private fun setUpScoreWidgetUI() {
        // A set scoreSaveHoleIndex is offset by 9 into roundData, so index 0 reads roundData[9];
        // with no index, roundData[0] is read.
        val scoreModel =  realmRoundDetailsModel?.roundData?.get(if (scoreSaveHoleIndex != null) scoreSaveHoleIndex!! + 9 else 0)
        widgetStrokes = scoreModel?.strokes ?: 0
        widgetPutts = scoreModel?.putts ?: 0

        // Zero strokes means no score is stored yet, so the widget starts at this hole's par from
        // parData, or 0 if parData has no entry for it.
        if (widgetStrokes == 0) {
            widgetStrokes = if (scoreSaveHoleIndex!! < parData.size) parData[scoreSaveHoleIndex!!] else 0
            // A prefilled par score starts at 2 putts; with no par, putts stay 0.
            widgetPutts = if (widgetStrokes > 0) 2 else 0
        }

        tvStrokes?.text = widgetStrokes.toString()
        tvPutts?.text = widgetPutts.toString()
        tvScorecardHole?.text =
            GlobalParams.languageModel?.hole?.uppercase() + " " + (scoreSaveHoleIndex?.plus(10)).toString()
        tvScorecardPar?.text =
            (GlobalParams.languageModel?.par ?: "PAR") + " " + scoreModel?.par

        // A completed hole is locked: only Edit shows, and the four steppers are dimmed and
        // unclickable until editing reopens them.
        if (scoreModel?.isCompleted == true) {
            btnEditScore?.visibility = View.VISIBLE
            btnSaveScore?.visibility = View.INVISIBLE

            rlMinusScore?.alpha = 0.2F
            rlPlusScore?.alpha = 0.2F
            rlPlusPutts?.alpha = 0.2F
            rlMinusPutts?.alpha = 0.2F

            rlMinusScore?.isClickable = false
            rlPlusScore?.isClickable = false
            rlPlusPutts?.isClickable = false
            rlMinusPutts?.isClickable = false
        } else {
            btnEditScore?.visibility = View.INVISIBLE
            btnSaveScore?.visibility = View.VISIBLE

            rlMinusScore?.alpha = 1F
            rlPlusScore?.alpha = 1F
            rlPlusPutts?.alpha = 1F
            rlMinusPutts?.alpha = 1F

            rlMinusScore?.isClickable = true
            rlPlusScore?.isClickable = true
            rlPlusPutts?.isClickable = true
            rlMinusPutts?.isClickable = true
        }

        setScoreSymbolToUI()
    }

    private fun setScoreSymbolToUI() {
        val scoreSymbol = checkSymbolAccordingToScore(widgetStrokes,
            parData[scoreSaveHoleIndex ?: 0]
        )

        // A positive value is a drawable resource; otherwise the image is cleared to transparent.
        if (scoreSymbol > 0)
            ivStrokes?.setImageResource(scoreSymbol)
        else ivStrokes?.setImageResource(R.color.transparent)
    }

    private fun setCalibrateTapChangeListener() {
        val viewer = course3DViewer?.viewer

        viewer?.setCalibrateTapListener { location ->
            this.runOnUiThread {
                calibrateTapLocation = location
                // Swipe is disabled only when the panel first appears; later taps just replace the
                // stored location.
                if (clCalibrate != null && clCalibrate?.visibility != View.VISIBLE) {
                    clCalibrate?.visibility = View.VISIBLE
                    bottomSheetBehavior?.isSwipeEnabled(false)
                }
            }
        }
    }

}
