/*
 * Holds the mutable state of one course round in a single value object: course identity and
 * location, tee box coordinates, hole data, media links, group, tournament and USGA flags, plus an
 * optional nested USGA record. It has no methods of its own. Kotlin generates equals, hashCode,
 * toString, copy and componentN from every constructor property.
 */
package com.jalsano.data

/**
 * Most properties are var so callers can change them after construction. members, guest,
 * USGADetails and hcpList are val and are set only through the constructor or copy. Nullable
 * fields default to null, except s3 and s4, which start as empty strings. selectedHole and
 * roundSequence start at 1, gender at "men" and isSync at true. Because hashCode reads the var
 * fields, changing one alters the hash of an instance already stored in a hash-based collection.
 */
data class CourseDetailsModel(
    var accessToken: String? = null,
    var city: String? = null,
    var courseId: String? = null,
    var courseName: String? = null,
    var isNineHole: Boolean? = null,
    var languageCode: String? = null,
    var lat: Double? = null,
    var lng: Double? = null,
    var roundId: String = "",
    var roundType: String = "",
    var s1: String? = null,
    var s2: String? = null,
    var s3: String? = "",
    var s4: String? = "",
    var selectedHole: Int = 1,
    var stateShort: String? = null,
    var teeBoxName: String? = null,
    var teeBoxOrder: Int = 0,
    var totalYardsHole: List<Int>? = null,
    var totalHole: Int = 0,

    var teeBoxList: ArrayList<LatLng>? = null,
    var autoHoleTeeBoxLocationList1: ArrayList<LatLng>? = null,
    var backgroundList: ArrayList<LatLng>? = null,
    var teeboxPosition: Int? = null,

    var device_sound_url: String? = null,
    var player_plus_url: String? = null,
    var ringer_url: String? = null,
    var playmaker_plus_url: String? = null,
    var player_go_url: String? = null,
    var golfMode: Int? = null,
    var playedBy: String? = null,
    var isSubscriptionAvailable: Boolean = false,
    var combineCourseId : String? = null,
    var isCombine : Boolean = false,
    var combineCourseName : String = "",
    var isCombineActivated : Boolean = false,
    val members : List<String>? = null,
    val guest : List<Guest>? = null,
    var is_group : Boolean = false,
    var is_creator : Boolean = false,
    var teamId : String? = null,
    var userId : String? = null,
    var isViewer : Boolean = false,
    var isPlayerGoVisible: Boolean = false,
    var shot_type : String? = null,

    var isDarkMode: Int = 0,


    var USGA: Boolean = false,
    val USGADetails: USGADetail? = null,
    val hcpList : List<Int>? =  null,
    var gender : String = "men",
    var tournamentId : String = "",
    var roundSequence : Int = 1,
    var USGA_HOLE_COUNT : Int = 0,
    var isSync : Boolean = true,
    var isScramble : Boolean = false,
    var isUsgaSync: Boolean = false,
    var invitation_code: String? = null,
    var isPromptToScoringScreen: Boolean = false,
    var isPlayMakerRound: Boolean = false,
    var passCode : String? = null,
    var isVerifyScoreCardVisible : Boolean = false,
    var qrImage : String? = null,
    var invitationUrl : String? = null,
    var publicUrl : String? = null,
    var scoring_options : ArrayList<String>? = null
) {
    // Immutable and fully nullable, so an empty USGADetail() is valid. As a nested rather than
    // inner class, it holds no reference to its enclosing model.
    data class USGADetail(
        val courseId: String? = null,
        val course_name: String? = null,
        val facility_id: String? = null,
        val gender: String? = null,
        val golferId: String? = null,
        val state: String? = null,
        val teeSetId: String? = null,
        val igolfCourseId: String? = null,
        val scoreType: String? = null
    )

}
