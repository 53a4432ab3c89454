/*
 * Kinds of Realm write or event that callers can name when recording a change.
 */
package com.jalsano.realm

enum class RealmTransactionType {
	INSERT,
	UPDATE,
	VISIT,
	CLUB_UPDATE,
	CLUB_DELETE,
	SET_START_LOCATION,
	INSERT_MULTI,
	HOLE_UPDATE,
	SHORTCUT_UPDATE,
	TRACK_PATH,
	COMMUTE_UPDATE,
	HOLE_UPDATE_PLAYMAKER,
}
