/*
 * Mutable holder for a hole's course values, four hazard slots, score totals, unit settings and
 * par, stroke and putt lists; fields start at zero, an empty string or an empty list, except
 * golfMode at 3.
 */
package com.jalsano.ble

import java.util.ArrayList

class DeviceCourseDataModel {
    var hole = 0
    var par = 0
    var hcp = 0
    var front = 0
    var center = 0
    var back = 0
    var drivingDistance = 0
    var hazard1 = 0
    var hazard2 = 0
    var hazard3 = 0
    var hazard4 = 0
    var hazardIcon1 = 0
    var hazardIcon2 = 0
    var hazardIcon3 = 0
    var hazardIcon4 = 0
    var hazardType1 = ""
    var hazardType2 = ""
    var hazardType3 = ""
    var hazardType4 = ""
    var avgScore = 0
    var totalScore = 0
    var totalHoleVisited = 0
    var centerDistanceOnly = 0
    var holeRange = 0
    var unit = 0
    var deviceUnit = 0
    var parList = ArrayList<Int>()
    var strokesList = ArrayList<Int>()
    var puttsList = ArrayList<Int>()
    var gpsScreen = 0
    var golfMode = 3
}
