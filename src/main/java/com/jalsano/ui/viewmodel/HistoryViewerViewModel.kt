/*
 * Holds the LiveData channels that the history viewer's screens share: hole and par changes, round
 * score details, the user profile, club updates and the selected scorecard hole as an Int.
 */
package com.jalsano.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalsano.data.GolfClubModel
import com.jalsano.data.HoleParLiveDataModel
import com.jalsano.data.RoundDetailsModel
import com.jalsano.data.UserProfileResponseModel

class HistoryViewerViewModel: ViewModel() {

    // hole and par change data

    var holeChangeLiveData = MutableLiveData<HoleParLiveDataModel>()

    var scoreUpdateLiveData = MutableLiveData<RoundDetailsModel>()

    var profileSetUpLiveData = MutableLiveData<UserProfileResponseModel>()

    var clubUpdateLiveData = MutableLiveData<GolfClubModel>()

    var onSelectScorecardHoleLiveData = MutableLiveData<Int> ()

}
