/*
 * Lists widget kinds as plain constants.
 */
package com.jalsano.data

enum class WidgetEnum {

    flyover,
    score,
    weather,
    greenView,
    shotTracking,
    leaderboard,
    record,
    activityTracker,
    scorecard,
    trueDistance,
    hdcp,
    gameImprovement,
    roundTimer,
    editWidgets,
    calibrate,
    reset,
    cross,
    playerGPS,
    matchScoreboard,
    advertising,
    /**
     * valueOf is case-sensitive, so name lookups must match these mixed-case spellings exactly.
     */
    None,
    fit,
    hideScoreSection
}
