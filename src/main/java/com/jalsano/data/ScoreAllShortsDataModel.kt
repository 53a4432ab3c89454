/*
 * Mutable holder for one shot; every field starts null, so readers must handle absent values,
 * except isFirstShot, which starts true.
 */
package com.jalsano.data

class ScoreAllShortsDataModel {
    var short_title: String?=null
    var side: String?=null
    var clubIcon: String?=null
    var club_name: String?=null
    var distance: Int? =null
    var _id: String? =null
    var holeId: String? =null
    var clubId: String? =null
    var roundId: String? =null
    /**
     * lat and lng are strings, unlike the Double intersection coordinates below.
     */
    var lng: String? =null
    var lat: String? =null
    var intersectionLat: Double? =null
    var intersectionLng: Double? =null
    var centerIntersectDistance: Double? =null
    var clubIconDark: String? =null
    var clubIconLight: String? =null
    var isFirstShot=true
}
