/*
 * Passes each id from a response's hole_ids array to updateSyncTrailData.
 */
package com.jalsano.ui

import org.json.JSONArray
import org.json.JSONObject

/**
 * Sync trail holes
 *
 */
fun CourseMapActivity.syncTrailHoles(trailHolesResponse: String) {
    val responseJson = JSONObject(trailHolesResponse)
    // A malformed response or a missing hole_ids key throws JSONException here.
    val jsonArray: JSONArray = responseJson.getJSONArray("hole_ids")
    for (x in 0 until jsonArray.length()) {
        val holeSystemId = jsonArray.getString(x)
        realmDataBaseProvider?.updateSyncTrailData(holeSystemId)
    }
}
