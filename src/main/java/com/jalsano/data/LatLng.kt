/*
 * Mutable lat and lng both default to null, so LatLng() starts without coordinates.
 */
package com.jalsano.data

data class LatLng(var lat: Double? = null, var lng: Double? = null)
