/*
 * Holds one course's per-hole GPS data as JSON response fields, with the course id, a status code,
 * an error message and a last-modified value beside the list. Gson reads the GPSList key through
 * its annotation; every other field is read from a key that matches its property name exactly,
 * including the capitalised ErrorMessage and Status.
 */
package com.jalsano.data

import com.google.gson.annotations.SerializedName

/**
 * gpsList (JSON key GPSList) is nullable, so callers must handle both null and an empty list.
 */
data class CourseGpsModel(val ErrorMessage: String,
                          @SerializedName("GPSList") val gpsList: List<GPS>?,
                          val Status: Int,
                          val id_course: String,
                          val lastModified: String
                          ){
    /**
     * Each entry describes one hole, identified by holeNumber. It has required front, center and
     * back coordinates, up to four optional custom points and up to five optional tee points. A
     * latitude and longitude that share an index form one point, so both must be read together.
     * Only the customName fields are var, so they can be changed after parsing.
     */
    data class GPS(val backLat: Double,
                   val backLon: Double,
                   val centerLat: Double,
                   val centerLon: Double,
                   val customDesc1: String,
                   val customDesc2: String,
                   val customDesc3: String,
                   val customDesc4: String,
                   val customLat1: Double?=null,
                   val customLat2: Double?=null,
                   val customLat3: Double?=null,
                   val customLat4: Double?=null,
                   val customLon1: Double?=null,
                   val customLon2: Double?=null,
                   val customLon3: Double?=null,
                   val customLon4: Double?=null,
                   var customName1: String?=null,
                   var customName2: String?=null,
                   var customName3: String?=null,
                   var customName4: String?=null,
                   val frontLat: Double,
                   val frontLon: Double,
                   val holeNumber: Int,
                   val teeLat1: Double?=null,
                   val teeLat2: Double?=null,
                   val teeLat3: Double?=null,
                   val teeLat4: Double?=null,
                   val teeLat5: Double?=null,
                   val teeLon1: Double?=null,
                   val teeLon2: Double?=null,
                   val teeLon3: Double?=null,
                   val teeLon4: Double?=null,
                   val teeLon5: Double?=null)
}
