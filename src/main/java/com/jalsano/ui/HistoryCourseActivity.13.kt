package com.jalsano.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.widget.TextView
import com.jalsano.ui.viewmodel.HistoryViewerViewModel
import com.facebook.react.ReactActivity
import kotlin.math.min

class HistoryCourseActivity : ReactActivity() {

    companion object {
        var instance: HistoryCourseActivity? = null
        fun bringToFront(currentActivity: Activity?) {
            if (currentActivity == null) return
            // Reordering happens only when an instance exists and the device runs Android 11 or
            // later; otherwise nothing happens.
            if (instance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val intent = Intent(currentActivity, HistoryCourseActivity::class.java)
                // Brings the existing activity forward instead of starting a new copy.
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                currentActivity.startActivity(intent)
            }
        }
    }

    private var viewerViewModel: HistoryViewerViewModel? = null

    private var totalScore: Int = 0
    private var avgScore: Int? = null


    private var tvHeaderCalculatedScore: TextView? = null
    private var tvHeaderTotalScore: TextView? = null


    private fun onScoreUpdateListener() {
        viewerViewModel?.scoreUpdateLiveData?.observeForever { scoreData ->
            if (scoreData == null) return@observeForever

            totalScore = scoreData.data.totalStrokes

            // Score relative to par over the completed holes
            avgScore = 0
            var counter = false
            for (i in scoreData.data.roundData.indices) {
                if (scoreData.data.roundData[i].isCompleted) {
                    counter = true
                    avgScore = avgScore?.plus((scoreData.data.roundData[i].strokes - scoreData.data.roundData[i].par))
                }
            }


            // With no completed hole the calculated header keeps its previous text, while the
            // total strokes below are still refreshed.
            if (counter && avgScore != null) {
                var scoreString = "E"
                if (avgScore != 0) {
                    // Over par is capped at +99, under par shows uncapped with its own minus sign,
                    // and exactly par shows "E". Example: holes of 5/4, 6/4 and 3/4 give +2.
                    scoreString = if (avgScore!! > 0) {
                        "+" + min(99, avgScore!!)
                    } else {
                        avgScore.toString()
                    }
                }


                tvHeaderCalculatedScore?.text = scoreString
            }

            tvHeaderTotalScore?.text = totalScore.toString()

        }

    }
}
