/*
 * Enumerates ten slug constants; names mix cases, so name lookups must match exactly.
 */
package com.jalsano.data

enum class DeviceSlug {
    player_p,
    ringer,
    player_go,
    SPEAKER_UPDATE,
    LCD_UPDATE,
    RINGER_FIRMWARE,
    RINGER_COURSE,
    watch,
    playmaker_plus,
    player_p2,
}
