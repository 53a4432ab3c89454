package com.jalsano.utils

import kotlin.math.roundToInt

// This file holds part of the top-level extension functions in this package. The part covers
// club distance adjustment and the conversions between metres and yards, plus profile name shortening.

// Offsets are 15, 10 and 20 yards expressed in metres.
fun Double.toClubMinDistance(clubName: String): Double {
    // Branch order matters: a name containing both "wood" and "iron" takes the 15-yard wood
    // offset. Wedges get 15 yards; other clubs get 20. Non-positive input returns 0.
    if(this > 0 && (clubName.lowercase().contains("wood") || clubName.lowercase().contains("hybrid") || clubName.lowercase().contains("utility")))
        return this - 13.716
    else if (this > 0 && clubName.lowercase().contains("iron")){
        return this - 9.144
    }else if (this > 0 && !clubName.lowercase().contains("wedge")){
        return this - 18.288
    }else if (this > 0){
        return this - 13.716
    }
    return 0.0
}

fun Int.toYards():String{
    return if(this>0){
        // 1.0936 yards per metre, capped at 999; 150 m gives 164.
        val yards = (this * 1.0936).roundToInt()
        yards.coerceAtMost(999).toString()
    }else
        "0"
}

/**
 * Unlike toYards, negative input is not clamped to 0.
 */
fun Int.metersToYards():Int{
    val yards = (this * 1.0936).roundToInt()
    return yards.coerceAtMost(999)
}

fun Double.toYards():String{
    return if(this>0){
        val yards = (1.0936 * this).roundToInt()
        yards.coerceAtMost(999).toString()
    }else
        "0"
}

fun Double.toIntYards():Int{
    return if(this>0){
        val yards = (1.0936 * this).roundToInt()
        yards.coerceAtMost(999)
    }else
        0
}

 fun String.toProfileName():String{
    val splitName = split(" ")
    try {
        if(splitName.size >1){
            // "Jane Doe" gives "Jane D."; a double space leaves an empty second part, so only
            // "Jane" is returned.
            return if(splitName[1].isNotEmpty())"${splitName[0]} ${splitName[1].first()}."
            else splitName[0]
        }else if(splitName.size ==1){
            return splitName[0]
        }
    }catch (e:Exception){
        e.printStackTrace()
    }
    return ""
}

fun Int.toMeters():Int{
    return  (this*0.9144).roundToInt()
}
