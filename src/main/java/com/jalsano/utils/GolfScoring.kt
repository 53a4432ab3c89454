package com.jalsano.utils

fun Int.modifiedStablefordPoints(
  par: Int,
): Int {
  val score = this
  // Modified Stableford scoring, e.g. 3 strokes on a par 5 is -2, worth 5 points.
  return when (score - par) {
    in Int.MIN_VALUE..-3 -> 8 // Albatross or better
    -2 -> 5 // Eagle
    -1 -> 2 // Birdie
    0 -> 0 // Par
    1 -> -1 // Bogey
    else -> -3 // Worse than Bogey
  }
}

fun Int.stablefordPoints(
  par: Int,
): Int {
  val score = this
  // Standard Stableford scoring, e.g. 6 strokes on a par 4 is +2, worth 0.
  return when (score - par) {
    in Int.MIN_VALUE..-4 -> 6 // Better than albatross
    -3 -> 5 // Albatross
    -2 -> 4 // Eagle
    -1 -> 3 // Birdie
    0 -> 2 // Par
    1 -> 1 // Bogey
    else -> 0 // Double bogey or worse
  }
}
