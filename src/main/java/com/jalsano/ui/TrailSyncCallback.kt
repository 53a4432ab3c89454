package com.jalsano.ui

import com.jalsano.apiService.CustomApiCallWithHeader

/**
 * Marks the holes the server reports as stored ("hole_ids"), so they are not sent again; a failure is ignored.
 */
class TrailSyncCallback(private val activity: CourseMapActivity) :
    CustomApiCallWithHeader.ResponseCallback {
    override fun onSuccess(response: String?, statusCode: Int) {
        if (statusCode == 200 && response != null) activity.syncTrailHoles(response)
    }

    override fun onFailure(e: Exception?) {
    }
}
