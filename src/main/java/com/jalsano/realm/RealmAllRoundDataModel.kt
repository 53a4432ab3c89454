/*
 * Realm record keyed by teamId that holds that team's list of round details.
 */
package com.jalsano.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmAllRoundDataModel : RealmObject() {

    @PrimaryKey
    var teamId: String? = null
    var roundList: RealmList<RealmRoundDetailsModel>? = null
}
