/*
 * Realm-persisted player profile. It declares no primary key, so stored records cannot be looked
 * up or replaced by a key.
 */
package com.jalsano.realm

import io.realm.RealmObject

open class RealmUserProfileModel: RealmObject() {
	var city: String? = null
	var first_name: String? = null
	var last_name: String? = null
	var profile_image: String? = null
	/**
	 * These fields are non-null with defaults, so false or 0.0 cannot be told apart from a value
	 * that was never set.
	 */
	var is_guest: Boolean = false
	var is_creator: Boolean = false
	var has_joined: Boolean = false
	var handicap: Double = 0.0
}
