package com.jalsano.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm generates a proxy subclass for each model, so the class must stay open. Each field name is
 * also the stored column name, so renaming, retyping or changing the nullability of any field
 * changes the schema and needs a migration.
 */
open class RealmRoundDetailsModel : RealmObject() {

    /**
     * Realm enforces uniqueness on this key. copyToRealm with an existing id throws, while
     * copyToRealmOrUpdate overwrites that row. Only one row can hold a null id, and the key cannot
     * be changed once the object is managed.
     */
    @PrimaryKey
    var _id: String? = null
    /**
     * Nothing here bounds these percentages or makes the five values add up to any total.
     */
    var approach_position_green_percentage: Double? = null
    var approach_position_left_percentage: Double? = null
    var approach_position_long_percentage : Double? = null
    var approach_position_right_percentage: Double? = null
    var approach_position_short_percentage: Double? = null
    var courseCity: String? = null
    var courseId: String? = null
    /**
     * Coordinates are stored as strings, so callers must parse them. Null or non-numeric text is
     * accepted as is.
     */
    var courseLatitude: String? = null
    var courseLongitude: String? = null
    var courseName: String? = null
    var courseTitle: String? = null
    var courseSubtitle: String? = null
    var courseState: String? = null
    /**
     * This is nullable, so callers must treat null separately from false.
     */
    var finishScorecard: Boolean? = null
    /**
     * This is a plain string, and no format is checked here.
     */
    var createdAt: String? = null
    var isRoundSave: Boolean? = null
    var roundType: String? = null
    var teeBox: String? = null
    /**
     * This follows the same string storage as the course coordinates, with no parsing or checking.
     */
    var teeBoxLatitude: String? = null
    var teeBoxLongitude: String? = null
    var teeBoxOrder: Int? = null
    var commute: String? = null
    /**
     * This holds an Int rather than a Boolean, so callers compare values instead of testing truth.
     */
    var isUpdatedCommute: Int? = null
    var totalHoleCountFairway: Int? = null
    /**
     * This count is held as a Double, so 18 holes reads back as 18.0. Convert it before comparing
     * it with the Int totals.
     */
    var totalHoles: Double? = null
    /**
     * Non-null Int fields like this one default to 0, so an unset value reads the same as a real
     * zero. The nullable fields keep null to mean unset.
     */
    var totalPutts: Int = 0
    var totalStrokes: Int = 0
    var totalTime: Double? = null
    var total_ace: Int? = null
    var total_albatross: Int? = null
    var total_birdie: Int? = null
    var total_bogey: Int? = null
    var total_double_bogey: Int? = null
    var total_eagle: Int? = null
    var total_fairwayCenter: Double? = null
    var total_fairwayLeft: Double? = null
    var total_fairwayRight: Double? = null
    var total_over: Int? = null
    var total_par: Int? = null
    var total_triple_bogey: Int? = null
    var userId: String? = null
    var longest_drive: Int = 0
    var avg_drive: Double? = null
    var totalHoleVisited: Int = 0
    var totalHoleCompleted: Int = 0
    /**
     * On a managed object this returns a live list. Changes to it are writes and need a
     * transaction.
     */
    var roundData: RealmList<RealmRoundDataModel>? = null
    /**
     * This value is kept apart from createdAt. Neither write updates the other, and it reads 0
     * until it is set.
     */
    var roundCreatedTimeMillis: Long = 0
    /**
     * Non-null Boolean fields like this one default to false, so an unset flag cannot be told
     * apart from an explicit false.
     */
    var isCombineActivate: Boolean = false
    var is_group: Boolean = false
    var team_id: String? = null
    /**
     * This links to a separate Realm object. Deleting this round does not delete the linked
     * profile, and the same applies to the weather and scoring objects below.
     */
    var user_profile: RealmUserProfileModel? = null
    var hdcp_required: Boolean = false
    var gender: String? = null
    var round_category: String? = null
    var playmaker_round_id: String? = null
    var weather_forecast: RealmWeatherForecastModel? = null
    var total_scoring_value: RealmTotalScoringValueModel? = null
    /**
     * This is a list of primitive strings, stored inline with the round rather than as separate
     * objects.
     */
    var scoring_options: RealmList<String>? = null

    /*
     * None of the fields validate. Each stores exactly what it is given, and on a managed object
     * it must be written inside a write transaction or Realm throws.
     */
}
