/*
 * Immutable location and timing record; no field has a default, so all nine must be given.
 */
package com.jalsano.data

data class Metadata(
    val attributionURL: String,
    val expireTime: String,
    val latitude: Double,
    val longitude: Double,
    val readTime: String,
    val reportedTime: String,
    val units: String,
    val version: Int,
    val sourceType: String
)
