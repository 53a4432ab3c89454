/*
 * Realm-persisted score totals for one round, stored as gross and net values under two Stableford
 * variants.
 */
package com.jalsano.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmTotalScoringValueModel : RealmObject() {
	/**
	 * The primary key makes roundId unique, so there is at most one totals record per round.
	 */
	@PrimaryKey
	var roundId: String? = null
	/**
	 * Each total is a nullable Int, so an unset score stays null instead of reading as zero.
	 */
	var stableford_gross: Int? = null
	var stableford_net: Int? = null
	var modified_stableford_gross: Int? = null
	var modified_stableford_net: Int? = null
}
