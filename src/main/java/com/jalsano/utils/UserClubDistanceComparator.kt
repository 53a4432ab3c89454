/*
 * Orders clubs by ascending distance; equal distances compare as 0, so stable sorts keep them.
 */
package com.jalsano.utils

import com.elritor.viewer.parcer.ClubDataModel

internal val UserClubDistanceComparator = Comparator { o1: ClubDataModel, o2: ClubDataModel ->
  when {
    o1.distance == o2.distance -> 0
    o1.distance > o2.distance -> 1
    else -> -1
  }
}
