package com.jalsano.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm subclasses model classes with generated proxies, so this class has to stay open.
 */
open class RealmAllRoundDataModel : RealmObject() {

    /**
     * Primary key, so Realm holds one stored object per teamId.
     */
    @PrimaryKey
    private var teamId: String? = null
    private var roundList: RealmList<RealmRoundDetailsModel>? = null

    fun getTeamId(): String? {
        return teamId
    }

    fun setTeamId(teamId: String?) {
        this.teamId = teamId
    }

    fun getRoundList(): RealmList<RealmRoundDetailsModel>? {
        return roundList
    }

    fun setRoundList(roundList: RealmList<RealmRoundDetailsModel>?) {
        this.roundList = roundList
    }
}
