/*
 * For non-creators only, shows a blocking dialog saying the leader ended the game. Ok ends the
 * group round, passing an empty string when there is no teamId.
 */
package com.jalsano.ui

import androidx.appcompat.app.AlertDialog

import com.jalsano.data.GlobalParams

fun CourseMapActivity.showRoundEndedDialog() {
    if (!GlobalParams.courseDetailsModel.is_creator){
        val dialog =
            AlertDialog.Builder(this).create()

        dialog.setTitle("This Game is Ended by the Leader.")
        dialog.setMessage("Please, return to the round details.")
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, "Ok"
        ) { _, _ ->
            onGroupEndRound(
                GlobalParams.courseDetailsModel.teamId ?: ""
            )
        }
        // Back presses and outside taps cannot close the dialog; only Ok dismisses it.
        dialog.setCancelable(false)
        dialog.show()
    }


}
