/*
 * Groups fourteen string fields into one value, all non-null except choose_time_display.
 */
package com.jalsano.data

data class LanguageModelExtras(
    val find_your_playmaker: String,
    val find_watch: String,
    val live_sync: String,
    val sync_health_information: String,
    val sync_all_rounds: String,
    val bluetooth: String,
    val watch_faces: String,
    val watch_face_shortcuts: String,
    val choose_time_display: String?,
    val choose_map_color: String,
    val choose_dynamic_display: String,
    val modified_stableford_gross: String,
    val stableford_gross: String,
    val stableford_net: String
)
