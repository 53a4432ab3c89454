/*
 * Holds a course's scorecard response: status, error text, and men's and women's per-hole par and
 * handicap lists.
 */
package com.jalsano.data

data class ScorecardDetailsResponseModel(
	val ErrorMessage: String,
	val Status: Int,
	val id_course: String,
	val lastModified: String,
	val menScorecardList: List<MenScorecard>,
	val wmnScorecardList: List<WmnScorecard>
) {

	/**
	 * Same fields as MenScorecard; being a separate type keeps the two lists apart.
	 */
	data class WmnScorecard(
		val hcpHole: List<Int>,
		val parHole: List<Int>,
		val parIn: Int,
		val parOut: Int,
		val parTotal: Int
	)

	data class MenScorecard(
		val hcpHole: List<Int>,
		val parHole: List<Int>,
		val parIn: Int,
		val parOut: Int,
		val parTotal: Int
	)

}
