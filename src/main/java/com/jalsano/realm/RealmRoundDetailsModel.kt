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
    private var _id: String? = null
    /**
     * Nothing here bounds these percentages or makes the five values add up to any total.
     */
    private var approach_position_green_percentage: Double? = null
    private var approach_position_left_percentage: Double? = null
    private var approach_position_long_percentage : Double? = null
    private var approach_position_right_percentage: Double? = null
    private var approach_position_short_percentage: Double? = null
    private var courseCity: String? = null
    private var courseId: String? = null
    /**
     * Coordinates are stored as strings, so callers must parse them. Null or non-numeric text is
     * accepted as is.
     */
    private var courseLatitude: String? = null
    private var courseLongitude: String? = null
    private var courseName: String? = null
    private var courseTitle: String? = null
    private var courseSubtitle: String? = null
    private var courseState: String? = null
    /**
     * This is nullable, so callers must treat null separately from false.
     */
    private var finishScorecard: Boolean? = null
    /**
     * This is a plain string, and no format is checked here.
     */
    private var createdAt: String? = null
    private var isRoundSave: Boolean? = null
    private var roundType: String? = null
    private var teeBox: String? = null
    /**
     * This follows the same string storage as the course coordinates, with no parsing or checking.
     */
    private var teeBoxLatitude: String? = null
    private var teeBoxLongitude: String? = null
    private var teeBoxOrder: Int? = null
    private var commute: String? = null
    /**
     * This holds an Int rather than a Boolean, so callers compare values instead of testing truth.
     * The accessors keep the same type.
     */
    private var isUpdatedCommute: Int? = null
    private var totalHoleCountFairway: Int? = null
    /**
     * This count is held as a Double, so 18 holes reads back as 18.0. Convert it before comparing
     * it with the Int totals.
     */
    private var totalHoles: Double? = null
    /**
     * Non-null Int fields like this one default to 0, so an unset value reads the same as a real
     * zero. The nullable fields keep null to mean unset.
     */
    private var totalPutts: Int = 0
    private var totalStrokes: Int = 0
    private var totalTime: Double? = null
    private var total_ace: Int? = null
    private var total_albatross: Int? = null
    private var total_birdie: Int? = null
    private var total_bogey: Int? = null
    private var total_double_bogey: Int? = null
    private var total_eagle: Int? = null
    private var total_fairwayCenter: Double? = null
    private var total_fairwayLeft: Double? = null
    private var total_fairwayRight: Double? = null
    private var total_over: Int? = null
    private var total_par: Int? = null
    private var total_triple_bogey: Int? = null
    private var userId: String? = null
    private var longest_drive: Int = 0
    private var avg_drive: Double? = null
    private var totalHoleVisited: Int = 0
    private var totalHoleCompleted: Int = 0
    /**
     * On a managed object this returns a live list. Changes to it are writes and need a
     * transaction.
     */
    private var roundData: RealmList<RealmRoundDataModel>? = null
    /**
     * This value is kept apart from createdAt. Neither setter updates the other, and it reads 0
     * until it is set.
     */
    private var roundCreatedTimeMillis: Long = 0
    /**
     * Non-null Boolean fields like this one default to false, so an unset flag cannot be told
     * apart from an explicit false.
     */
    private var isCombineActivate: Boolean = false
    private var is_group: Boolean = false
    private var team_id: String? = null
    /**
     * This links to a separate Realm object. Deleting this round does not delete the linked
     * profile, and the same applies to the weather and scoring objects below.
     */
    private var user_profile: RealmUserProfileModel? = null
    private var hdcp_required: Boolean = false
    private var gender: String? = null
    private var round_category: String? = null
    private var playmaker_round_id: String? = null
    private var weather_forecast: RealmWeatherForecastModel? = null
    private var total_scoring_value: RealmTotalScoringValueModel? = null
    /**
     * This is a list of primitive strings, stored inline with the round rather than as separate
     * objects.
     */
    private var scoring_options: RealmList<String>? = null

    /**
     * None of the setters validate. Each stores exactly what it is given, and on a managed object
     * it must be called inside a write transaction or Realm throws.
     */
    fun get_id(): String? {
        return _id
    }

    fun set_id(_id: String?) {
        this._id = _id
    }

    fun getApproach_position_green_percentage(): Double? {
        return approach_position_green_percentage
    }

    fun setApproach_position_green_percentage(approach_position_green_percentage: Double?) {
        this.approach_position_green_percentage = approach_position_green_percentage
    }

    fun getApproach_position_left_percentage(): Double? {
        return approach_position_left_percentage
    }

    fun setApproach_position_left_percentage(approach_position_left_percentage: Double?) {
        this.approach_position_left_percentage = approach_position_left_percentage
    }

    fun getApproach_position_long_percentage(): Double? {
        return approach_position_long_percentage
    }

    fun setApproach_position_long_percentage(approach_position_long_percentage: Double?) {
        this.approach_position_long_percentage = approach_position_long_percentage
    }

    fun getApproach_position_right_percentage(): Double? {
        return approach_position_right_percentage
    }

    fun setApproach_position_right_percentage(approach_position_right_percentage: Double?) {
        this.approach_position_right_percentage = approach_position_right_percentage
    }

    fun getApproach_position_short_percentage(): Double? {
        return approach_position_short_percentage
    }

    fun setApproach_position_short_percentage(approach_position_short_percentage: Double?) {
        this.approach_position_short_percentage = approach_position_short_percentage
    }

    fun getCourseCity(): String? {
        return courseCity
    }

    fun setCourseCity(courseCity: String?) {
        this.courseCity = courseCity
    }

    fun getCourseId(): String? {
        return courseId
    }

    fun setCourseId(courseId: String?) {
        this.courseId = courseId
    }

    fun getCourseLatitude(): String? {
        return courseLatitude
    }

    fun setCourseLatitude(courseLatitude: String?) {
        this.courseLatitude = courseLatitude
    }

    fun getCourseLongitude(): String? {
        return courseLongitude
    }

    fun setCourseLongitude(courseLongitude: String?) {
        this.courseLongitude = courseLongitude
    }

    fun getCourseName(): String? {
        return courseName
    }

    fun setCourseName(courseName: String?) {
        this.courseName = courseName
    }

    fun getCourseTitle(): String? {
        return courseTitle
    }

    fun setCourseTitle(courseTitle: String?) {
        this.courseTitle = courseTitle
    }

    fun getCourseSubtitle(): String? {
        return courseSubtitle
    }

    fun setCourseSubtitle(courseSubtitle: String?) {
        this.courseSubtitle = courseSubtitle
    }

    fun getCourseState(): String? {
        return courseState
    }

    fun setCourseState(courseState: String?) {
        this.courseState = courseState
    }

    fun getFinishScorecard(): Boolean? {
        return finishScorecard
    }

    fun setFinishScorecard(finishScorecard: Boolean?) {
        this.finishScorecard = finishScorecard
    }

    fun getCreatedAt(): String? {
        return createdAt
    }

    fun setCreatedAt(createdAt: String?) {
        this.createdAt = createdAt
    }

    fun isRoundSave(): Boolean? {
        return isRoundSave
    }

    fun setRoundSave(roundSave: Boolean?) {
        isRoundSave = roundSave
    }

    fun getRoundData(): RealmList<RealmRoundDataModel>? {
        return roundData
    }

    fun setRoundData(roundData: RealmList<RealmRoundDataModel>?) {
        this.roundData = roundData
    }

    fun getRoundType(): String? {
        return roundType
    }

    fun setRoundType(roundType: String?) {
        this.roundType = roundType
    }

    fun getTeeBox(): String? {
        return teeBox
    }

    fun setTeeBox(teeBox: String?) {
        this.teeBox = teeBox
    }

    fun getTeeBoxLatitude(): String? {
        return teeBoxLatitude
    }

    fun setTeeBoxLatitude(teeBoxLatitude: String?) {
        this.teeBoxLatitude = teeBoxLatitude
    }

    fun getTeeBoxLongitude(): String? {
        return teeBoxLongitude
    }

    fun setTeeBoxLongitude(teeBoxLongitude: String?) {
        this.teeBoxLongitude = teeBoxLongitude
    }

    fun getTeeBoxOrder(): Int? {
        return teeBoxOrder
    }

    fun setTeeBoxOrder(teeBoxOrder: Int?) {
        this.teeBoxOrder = teeBoxOrder
    }

    fun getCommute(): String? {
        return commute
    }

    fun setCommute(commute: String?) {
        this.commute = commute
    }

    fun isUpdatedCommute(): Int? {
        return isUpdatedCommute
    }

    fun setUpdatedCommute(updatedCommute: Int?) {
        isUpdatedCommute = updatedCommute
    }

    fun getTotalHoleCountFairway(): Int? {
        return totalHoleCountFairway
    }

    fun setTotalHoleCountFairway(totalHoleCountFairway: Int?) {
        this.totalHoleCountFairway = totalHoleCountFairway
    }

    fun getTotalHoles(): Double? {
        return totalHoles
    }

    fun setTotalHoles(totalHoles: Double?) {
        this.totalHoles = totalHoles
    }

    fun getTotalPutts(): Int {
        return totalPutts
    }

    fun setTotalPutts(totalPutts: Int) {
        this.totalPutts = totalPutts
    }

    fun getTotalStrokes(): Int {
        return totalStrokes
    }

    fun setTotalStrokes(totalStrokes: Int) {
        this.totalStrokes = totalStrokes
    }

    fun getTotalTime(): Double? {
        return totalTime
    }

    fun setTotalTime(totalTime: Double?) {
        this.totalTime = totalTime
    }

    fun getTotal_ace(): Int? {
        return total_ace
    }

    fun setTotal_ace(total_ace: Int?) {
        this.total_ace = total_ace
    }

    fun getTotal_albatross(): Int? {
        return total_albatross
    }

    fun setTotal_albatross(total_albatross: Int?) {
        this.total_albatross = total_albatross
    }

    fun getTotal_birdie(): Int? {
        return total_birdie
    }

    fun setTotal_birdie(total_birdie: Int?) {
        this.total_birdie = total_birdie
    }

    fun getTotal_bogey(): Int? {
        return total_bogey
    }

    fun setTotal_bogey(total_bogey: Int?) {
        this.total_bogey = total_bogey
    }

    fun getTotal_double_bogey(): Int? {
        return total_double_bogey
    }

    fun setTotal_double_bogey(total_double_bogey: Int?) {
        this.total_double_bogey = total_double_bogey
    }

    fun getTotal_eagle(): Int? {
        return total_eagle
    }

    fun setTotal_eagle(total_eagle: Int?) {
        this.total_eagle = total_eagle
    }

    fun getTotal_fairwayCenter(): Double? {
        return total_fairwayCenter
    }

    fun setTotal_fairwayCenter(total_fairwayCenter: Double?) {
        this.total_fairwayCenter = total_fairwayCenter
    }

    fun getTotal_fairwayLeft(): Double? {
        return total_fairwayLeft
    }

    fun setTotal_fairwayLeft(total_fairwayLeft: Double?) {
        this.total_fairwayLeft = total_fairwayLeft
    }

    fun getTotal_fairwayRight(): Double? {
        return total_fairwayRight
    }

    fun setTotal_fairwayRight(total_fairwayRight: Double?) {
        this.total_fairwayRight = total_fairwayRight
    }

    fun getTotal_over(): Int? {
        return total_over
    }

    fun setTotal_over(total_over: Int?) {
        this.total_over = total_over
    }

    fun getTotal_par(): Int? {
        return total_par
    }

    fun setTotal_par(total_par: Int?) {
        this.total_par = total_par
    }

    fun getTotal_triple_bogey(): Int? {
        return total_triple_bogey
    }

    fun setTotal_triple_bogey(total_triple_bogey: Int?) {
        this.total_triple_bogey = total_triple_bogey
    }

    fun getUserId(): String? {
        return userId
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun getLongest_drive(): Int {
        return longest_drive
    }

    fun setLongest_drive(longest_drive: Int) {
        this.longest_drive = longest_drive
    }

    fun getAvg_drive(): Double? {
        return avg_drive
    }

    fun setAvg_drive(avg_drive: Double?) {
        this.avg_drive = avg_drive
    }

    fun getTotalHoleVisited(): Int {
        return totalHoleVisited
    }

    fun setTotalHoleVisited(totalHoleVisited: Int) {
        this.totalHoleVisited = totalHoleVisited
    }

    fun getTotalHoleCompleted(): Int {
        return totalHoleCompleted
    }

    fun setTotalHoleCompleted(totalHoleCompleted: Int) {
        this.totalHoleCompleted = totalHoleCompleted
    }

    fun getRoundCreatedTimeMillis(): Long {
        return roundCreatedTimeMillis
    }

    fun setRoundCreatedTimeMillis(roundCreatedTimeMillis: Long) {
        this.roundCreatedTimeMillis = roundCreatedTimeMillis
    }

    fun isCombineActivate(): Boolean {
        return isCombineActivate
    }

    fun setCombineActivate(combineActivate: Boolean) {
        isCombineActivate = combineActivate
    }

    fun is_group(): Boolean {
        return is_group
    }

    fun set_group(is_groupParam: Boolean) {
        is_group = is_groupParam
    }

    fun getTeam_id(): String? {
        return team_id
    }

    fun setTeam_id(teamId: String?) {
        team_id = teamId
    }

    fun getUser_profile(): RealmUserProfileModel? {
        return user_profile
    }

    fun setUser_profile(userProfile: RealmUserProfileModel?) {
        user_profile = userProfile
    }

    fun getHdcp_required(): Boolean {
        return hdcp_required
    }

    fun setHdcp_required(hdcpRequired: Boolean) {
        hdcp_required = hdcpRequired
    }

    fun getGender(): String? {
        return gender
    }

    fun setGender(gender: String?) {
        this.gender = gender
    }

    fun getRound_category(): String? {
        return round_category
    }

    fun setRound_category(roundCategory: String?) {
        round_category = roundCategory
    }

    fun getPlaymaker_round_id(): String? {
        return playmaker_round_id
    }

    fun setPlaymaker_round_id(playmakerRoundId: String?) {
        playmaker_round_id = playmakerRoundId
    }

    fun getWeather_forecast(): RealmWeatherForecastModel? {
        return weather_forecast
    }

    fun setWeather_forecast(weatherForecast: RealmWeatherForecastModel?) {
        weather_forecast = weatherForecast
    }

    fun getTotal_scoring_value(): RealmTotalScoringValueModel? {
        return total_scoring_value
    }

    fun setTotal_scoring_value(totalScoringValue: RealmTotalScoringValueModel?) {
        total_scoring_value = totalScoringValue
    }

    fun getScoring_options(): RealmList<String>? {
        return scoring_options
    }

    fun setScoring_options(scoringOptions: RealmList<String>?) {
        scoring_options = scoringOptions
    }
}
