/*
 * Describes one dropdown entry tied to a device slug, with an optional icon.
 */
package com.jalsano.data

data class DropdownItemDataModel(
    val id: String,
    val name: String,
    val value: Int,
    val slug: DeviceSlug,
    val type: String,
    val icon: Int? = null,
    var isSelected: Boolean = false,
) {
    /**
     * Passes its arguments to the primary constructor in order, so every item built this way
     * starts unselected.
     */
    constructor(deviceId: String, item: String, itemValue: Int, deviceName: DeviceSlug, type: String, image: Int? = null) : this(deviceId, item, itemValue, deviceName, type, image, false)
}
