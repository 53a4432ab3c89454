/*
 * Defines a Realm-persisted record of per-hole data within a round, covering course figures, start
 * coordinates, stroke, putt, fairway and approach counts, gross and net outcome tallies, sync
 * flags, and linked shot, path and scoring objects. The class only declares fields.
 */
package com.jalsano.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Open so Realm can subclass the model.
 */
open class RealmRoundDataModel : RealmObject(){

    /**
     * Realm keeps _id unique in this table.
     */
    @PrimaryKey
    var _id: String? = null

    var roundId: String? = null;

    var hole: Int? = null;

    var par: Int? = null;

    var hcp: Int? = null;

    var isHoleVisited: Boolean = false;
    var isHoleVisitedFromAutoHole: Boolean = false;

    var isFSPlaymaker : Boolean = true;

    var isCustomStartLocation : Boolean = false;

    var distance: Int? = null;

    var startLat: Double? = null;
    var startLon: Double? = null;

    var strokes: Int? = null;
    var putts: Int? = null;

    var fairwayLeft: Int? = null;
    var fairwayRight: Int? = null;
    var fairwayCenter: Int? = null;

    var approach_position_left: Int? = null
    var approach_position_short: Int? = null
    var approach_position_right: Int? = null
    var approach_position_long: Int? = null
    var approach_position_green: Int? = null

    /**
     * Nullable, unlike trail_line, which starts as an empty RealmList.
     */
    var allShots : RealmList<RealmAllShortsModel>? = null;

    var net_strokes :Int?=null

    var user_double_bogey:Int?=null
    var user_bogey:Int?=null
    var user_par:Int?=null
    var user_birdie:Int?=null
    var user_eagle:Int?=null
    var user_triple_bogey:Int?=null
    var user_ace:Int?=null
    var user_over:Int?=null
    var user_albatross:Int?=null
    var isLastUpdatedHole: Boolean = false

    /**
     * The net tallies default to 0, while the gross user_ tallies start null, so only the gross
     * ones can mark "never set".
     */
    var net_user_double_bogey: Int = 0
    var net_user_bogey: Int = 0
    var net_user_par: Int = 0
    var net_user_birdie: Int = 0
    var net_user_eagle: Int = 0
    var net_user_triple_bogey: Int = 0
    var net_user_ace: Int = 0
    var net_user_over: Int = 0
    var net_user_albatross: Int = 0
    var handicap_allowances: Int = 0
    var tBoxDistance: Int = 0



    /**
     * Both sync flags start true on a newly built object.
     */
    var isSync = true

    var isSyncTrail = true

    /**
     * Nullable booleans give three states, where null differs from false.
     */
    var isFairwaysGiven : Boolean? =null
    var isPuttsGiven :Boolean?=null
    var isGirGiven :Boolean?=null

    var isCompleted :Boolean?=null


    var trail_line : RealmList<RealmTrackPathModel> = RealmList()


    /**
     * A single linked object, null until assigned.
     */
    var scoring_value: RealmTotalScoringValueModel? = null


}
