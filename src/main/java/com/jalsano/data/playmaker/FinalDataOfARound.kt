/*
 * Holds the stored record of a round as three nested levels: round-level totals and percentages, a
 * list of holes, and for each hole a list of shots. Every property is a nullable var that defaults
 * to null, so any level can be built with no arguments and filled in later. Because these are data
 * classes, equals, hashCode, copy and toString use the constructor properties. A field that was
 * never set therefore stays null rather than zero.
 */
package com.jalsano.data.playmaker

/**
 * Nothing here derives the totals or percentages from holeList. They are stored separately, so
 * they match the holes only if the code that fills them keeps them in step.
 */
data class FinalDataOfARound(
    var holeList: List<Hole>? = null,
    var approach_position_green_percentage: Int? = null,
    var approach_position_left_percentage: Int? = null,
    var approach_position_long_percentage: Int? = null,
    var approach_position_right_percentage: Int? = null,
    var approach_position_short_percentage: Int? = null,
    var avg_drive: Double? = null,
    var clubData: ClubData? = null,
    var courseCity: String? = null,
    var courseId: String? = null,
    var courseName: String? = null,
    var courseState: String? = null,
    var finishScorecard: Boolean? = null,
    var holeTotalPar: Int? = null,
    var holeTotalPutts: Int? = null,
    var isRoundComplete: Int? = null,
    var isRoundSave: Boolean? = null,
    var longest_drive: Int? = null,
    var roundType: String? = null,
    var round_category: String? = null,
    var teeBox: String? = null,
    var teeBoxLatitude: String? = null,
    var teeBoxLongitude: String? = null,
    var timeStamp: String? = null,
    var totalHcp: Int? = null,
    var totalHoles: Int? = null,
    var totalPar: Int? = null,
    var totalPutts: Int? = null,
    var totalScore: Int? = null,
    var totalStrokes: Int? = null,
    var totalTime: Int? = null,
    var total_ace: Int? = null,
    var total_albatross: Int? = null,
    var total_birdie: Int? = null,
    var total_bogey: Int? = null,
    var total_double_bogey: Int? = null,
    var total_eagle: Int? = null,
    var total_fairwayCenter: Int? = null,
    var total_fairwayLeft: Int? = null,
    var total_fairwayRight: Int? = null,
    var total_over: Int? = null,
    var total_par: Int? = null,
    var total_triple_bogey: Int? = null
) {

    // A plain, empty class, so it uses identity equality. Two rounds that differ only by holding
    // different ClubData instances compare unequal, even though neither instance has any fields.
    class ClubData {

    }

    // Per-hole values sit beside shotList. The is…Given flags and user_* counters are separate
    // nullable fields, and nothing here checks them against each other.
    data class Hole(
        var shotList: List<Shot>? = null,
        var approach_position_green: Int? = null,
        var approach_position_left: Int? = null,
        var approach_position_long: Int? = null,
        var approach_position_right: Int? = null,
        var approach_position_short: Int? = null,
        var courseLatitude: String? = null,
        var courseLongitude: String? = null,
        var fairwayCenter: Int? = null,
        var fairwayLeft: Int? = null,
        var fairwayRight: Int? = null,
        var hcp: Int? = null,
        var hole: Int? = null,
        var isCompleted: Boolean? = null,
        var isFairwaysGiven: Boolean? = null,
        var isGirGiven: Boolean? = null,
        var isPuttsGiven: Boolean? = null,
        var par: Int? = null,
        var putts: Int? = null,
        var startLat: String? = null,
        var startLon: String? = null,
        var strokes: Int? = null,
        var tBoxDistance: Int? = null,
        var user_ace: Int? = null,
        var user_albatross: Int? = null,
        var user_birdie: Int? = null,
        var user_bogey: Int? = null,
        var user_double_bogey: Int? = null,
        var user_eagle: Int? = null,
        var user_over: Int? = null,
        var user_par: Int? = null,
        var user_triple_bogey: Int? = null
    ) {
        /**
         * Coordinates are kept as Strings, so any distance or map math must parse lat and lng
         * first and handle null or unparsable text.
         */
        data class Shot(
            var clubId: String?=null,
            var club_name: String? = null,
            var distance: Int? = null,
            var lat: String? = null,
            var lng: String? = null,
            var locate_by: String? = null,
            var short_title: String? = null,
        )
    }
}
