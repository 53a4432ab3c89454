/*
 * A singleton profile-setup callback whose invoke ignores the UserProfileResponseModel it
 * receives.
 */
package com.jalsano.ui.fragments.main

import com.jalsano.data.UserProfileResponseModel

internal object ScoreFragmentProfileSetUpListener : (UserProfileResponseModel) -> Unit {
    override fun invoke(userProfileResponseModel: UserProfileResponseModel) {

    }
}
