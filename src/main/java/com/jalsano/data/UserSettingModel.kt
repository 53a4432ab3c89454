/*
 * Holds user settings as mutable fields in a plain class with no behaviour, so any caller can read
 * or overwrite each one on its own.
 */
package com.jalsano.data

class UserSettingModel {

    /**
     * These start as null, so an unset value can be told apart from an explicit one.
     */
    var language: String? = null
    var viewerMode: String? = null
    var metrics: String? = null
    var clubSuggestion: Boolean? = null
    var approachAssist: Boolean? = null
    var view3D: Boolean? = null
    var activeSlope: Boolean? = null

    var isEmailExist: Boolean = false
    var isEnableTrueDistance: Boolean = false
    var isEnableGlobalTrueDistance: Boolean = false
    var scoreIndicator: Boolean = false
    var usgaSettings: Boolean = false
    var postRoundEmail: Boolean = false
    /**
     * These default to on.
     */
    var scoreDisplay: Boolean = true
    var flyoverWidget: Boolean = true
    var dynamicShortcuts: Boolean = true
    var autoHoleAdvance: Boolean = true
    var isSurveyShow: Boolean = true
    var isPostRoundShow: Boolean = true
    var isLeaderBoardWidget: Boolean = true
}
