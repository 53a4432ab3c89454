/*
 * A singleton function object that takes a user profile response and ignores it.
 */
package com.jalsano.ui.fragments.combine

import com.jalsano.data.UserProfileResponseModel

private object ProfileSetUpListener : (UserProfileResponseModel) -> Unit {
    override fun invoke(e: UserProfileResponseModel) {

    }
}
