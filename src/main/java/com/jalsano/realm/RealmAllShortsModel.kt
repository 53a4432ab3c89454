/*
 * Realm record for one shot, holding club, distance, coordinates, images and computed intersection
 * values, keyed by _id.
 */
package com.jalsano.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmAllShortsModel : RealmObject() {
    /**
     * Realm primary key, so each stored shot needs a distinct _id.
     */
    @PrimaryKey
    var _id: String? = null
    var clubId: String? = null
    var club_name: String? = null
    var distance: Int? = null
    /**
     * Coordinates are kept as strings here, unlike the Double intersection fields below.
     */
    var lat: String? = null
    var lng: String? = null
    var short_title: String? = null
    var club_icon: String? = null
    var dark_image: String? = null
    var light_image: String? = null
    var shot_type: String? = null
    var centerIntersectDistance: Double? = null
    var intersectionLat: Double? = null
    var intersectionLng: Double? = null
    /**
     * Starts as an empty string rather than null.
     */
    var side: String? = ""
}
