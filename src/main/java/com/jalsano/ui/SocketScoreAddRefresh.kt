/*
 * Sends the round details for the current hole as a scoreAdd socket message. After 500 ms it
 * reloads the tournament details, and it does this even when there are no round details to send.
 */
package com.jalsano.ui

import com.jalsano.socket.SocketManager
import com.jalsano.utils.toJson
import com.google.gson.JsonObject
import kotlinx.coroutines.delay

internal suspend fun TournamentMapActivity.sendScoreAddThenRefresh() {
    roundDetailsModel?.let {
        val mainObject = JsonObject()
        val roundData = it.toJson(courseCurrentHoleIndex)
        mainObject.add("roundData", roundData)
        SocketManager.sendMessage("scoreAdd", mainObject)
    }
    delay(500)
    fetchTournamentDetails(true)
}
