package com.jalsano.ui

import com.jalsano.apiService.CustomApiCallWithHeader

/**
 * Both results are ignored; the sync outcome never reaches the screen.
 */
class TrailSyncCallback :
    CustomApiCallWithHeader.ResponseCallback {
    override fun onSuccess(response: String?, statusCode: Int) {

    }

    override fun onFailure(e: Exception?) {
    }
}
