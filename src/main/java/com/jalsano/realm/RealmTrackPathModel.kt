/*
 * Realm-persisted point recorded along a track, carrying its hole, point type, creation time and
 * coordinates.
 */
package com.jalsano.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmTrackPathModel : RealmObject() {
	/**
	 * Each point is unique by _id.
	 */
	@PrimaryKey
	var _id: String? = null
	var createdAt: String? = null
	var dotType: String? = null
	var holeId: String? = null
	var lng: Double? = null
	var lat: Double? = null
}
