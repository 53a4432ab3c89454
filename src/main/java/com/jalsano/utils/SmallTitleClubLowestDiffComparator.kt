/*
 * Orders clubs by ascending lowestDiff; equal values compare as 0, so stable sorts keep them.
 */
package com.jalsano.utils

import com.elritor.viewer.parcer.ClubDataModel

internal val SmallTitleClubLowestDiffComparator = Comparator { o1: ClubDataModel, o2: ClubDataModel ->
  when {
    o1.lowestDiff == o2.lowestDiff -> 0
    o1.lowestDiff > o2.lowestDiff -> 1
    else -> -1
  }
}
