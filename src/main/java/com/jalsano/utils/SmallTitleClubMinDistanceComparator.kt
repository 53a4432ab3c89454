/*
 * Orders clubs by ascending minDistance; equal values compare as 0, so stable sorts keep them.
 */
package com.jalsano.utils

import com.elritor.viewer.parcer.ClubDataModel

internal val SmallTitleClubMinDistanceComparator = Comparator { o1: ClubDataModel, o2: ClubDataModel ->
  when {
    o1.minDistance == o2.minDistance -> 0
    o1.minDistance > o2.minDistance -> 1
    else -> -1
  }
}
