package com.jalsano.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm subclasses model classes with generated proxies, so this class has to stay open.
 */
open class RealmAllShortsModel : RealmObject() {
    /**
     * Primary key: copyToRealm throws on a second object with the same _id, while
     * copyToRealmOrUpdate replaces it.
     */
    @PrimaryKey
    private var _id: String? = null
    private var clubId: String? = null
    private var club_name: String? = null
    /**
     * The boxed type lets Realm store null, so an unset distance is null rather than zero.
     */
    private var distance: Int? = null
    /**
     * These coordinates are kept as text, unlike the Double intersection fields, so parse them
     * before any arithmetic.
     */
    private var lat: String? = null
    private var lng: String? = null
    private var short_title: String? = null
    private var club_icon: String? = null
    private var dark_image: String? = null
    private var light_image: String? = null
    private var shot_type: String? = null
    private var centerIntersectDistance: Double? = null
    private var intersectionLat: Double? = null
    private var intersectionLng: Double? = null
    /**
     * Starts as an empty string rather than null, and setSide takes only non-null values; the
     * getter stays nullable to match the field type.
     */
    private var side: String? = ""

    fun get_id(): String? {
        return _id
    }

    fun set_id(_id: String?) {
        this._id = _id
    }

    fun getClubId(): String? {
        return clubId
    }

    fun setClubId(clubId: String?) {
        this.clubId = clubId
    }

    fun getClub_name(): String? {
        return club_name
    }

    fun setClub_name(club_name: String?) {
        this.club_name = club_name
    }

    fun getDistance(): Int? {
        return distance
    }

    fun setDistance(distance: Int?) {
        this.distance = distance
    }

    fun getLat(): String? {
        return lat
    }

    fun setLat(lat: String?) {
        this.lat = lat
    }

    fun getLng(): String? {
        return lng
    }

    fun setLng(lng: String?) {
        this.lng = lng
    }

    fun getShort_title(): String? {
        return short_title
    }

    fun setShort_title(short_title: String?) {
        this.short_title = short_title
    }

    fun getClub_icon(): String? {
        return club_icon
    }

    fun setClub_icon(club_icon: String?) {
        this.club_icon = club_icon
    }

    fun getDark_image(): String? {
        return dark_image
    }

    fun setDark_image(dark_image: String?) {
        this.dark_image = dark_image
    }

    fun getLight_image(): String? {
        return light_image
    }

    fun setLight_image(light_image: String?) {
        this.light_image = light_image
    }

    fun getShot_type(): String? {
        return shot_type
    }

    fun setShot_type(shot_type: String?) {
        this.shot_type = shot_type
    }

    fun getCenterIntersectDistance(): Double? {
        return centerIntersectDistance
    }

    fun setCenterIntersectDistance(centerIntersectDistance: Double?) {
        this.centerIntersectDistance = centerIntersectDistance
    }

    fun getIntersectionLat(): Double? {
        return intersectionLat
    }

    fun setIntersectionLat(intersectionLat: Double?) {
        this.intersectionLat = intersectionLat
    }

    fun getIntersectionLng(): Double? {
        return intersectionLng
    }

    fun setIntersectionLng(intersectionLng: Double?) {
        this.intersectionLng = intersectionLng
    }

    fun getSide(): String? {
        return side
    }

    fun setSide(side: String) {
        this.side = side
    }
}
