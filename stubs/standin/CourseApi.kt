// Stand-in for the signed course-data API that utils/UrlBuilder addresses:
// {base}/{action}/{clientKey}/{apiVersion}/{sigVersion}/{sigMethod}/{signature}/{timestamp}/{format}, each
// request a JSON POST. It checks the signature as UrlBuilder makes it (HMAC of
// "action/key/apiVersion/sigVersion/method/timestamp/format" with the client's secret, URL-safe Base64
// without padding) and the timestamp's age, then answers from the courses in course.json in the shapes
// of CourseDetailsPlaymaker, ScorecardDetailsResponseModel, CourseGpsModel and GpsVectorDetailsResponseModel.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot

class CourseApi(data: File) {

    private val root = JsonParser.parseString(data.readText()).asJsonObject
    private val secrets = root.getAsJsonObject("clients").entrySet().associate { it.key to it.value.asString }
    private val courses = root.getAsJsonArray("courses").map { it.asJsonObject }

    /** Requests signed longer ago (or ahead) than this are refused. */
    private val maxAgeMillis = 15 * 60 * 1000L

    fun handle(x: Exchange): Reply {
        val parts = x.path.split('/').filter { it.isNotEmpty() }
        if (parts.size == 2 && parts[0] == "elevation") {
            val course = find(parts[1].removeSuffix(".json")) ?: return status(404, "Course not found")
            return Reply.json(200, course["elevation"])
        }
        if (parts.size != 8) return status(404, "Unknown request")
        val (action, key, apiVersion, sigVersion, method) = parts
        val signature = parts[5]
        val timestamp = parts[6]
        val format = parts[7]
        val secret = secrets[key] ?: return status(403, "Unknown client key")
        if (method != "HmacSHA256" || format != "JSON") return status(400, "Unsupported signature method or format")
        val expected = sign("$action/$key/$apiVersion/$sigVersion/$method/$timestamp/$format", secret)
        if (!MessageDigest.isEqual(expected.toByteArray(), signature.toByteArray())) return status(403, "Invalid signature")
        val signedAt = parseTimestamp(timestamp) ?: return status(400, "Invalid timestamp")
        if (abs(System.currentTimeMillis() - signedAt) > maxAgeMillis) return status(403, "Request expired")

        val body = if (x.body.isBlank()) JsonObject() else JsonParser.parseString(x.body).asJsonObject
        if (action == "CourseList") return Reply.json(200, courseList(body))
        val course = when (action) {
            "CourseResponseCodeDetails" -> courses.firstOrNull { it["id_courseInt"].asString == body["id_courseInt"]?.asString }
            else -> find(body["id_course"]?.asString)
        } ?: return status(404, "Course not found")
        val id = course["id_course"].asString
        val answer = when (action) {
            "CourseResponseCodeDetails" -> JsonObject().apply { addProperty("id_course", id) }
            "CourseDetails" -> JsonObject().apply {
                for (k in listOf("id_course", "courseName", "city", "latitude", "longitude", "otherState", "zipCode")) add(k, course[k])
            }
            "CourseScorecardDetails" -> course.getAsJsonObject("scorecard").deepCopy()
            "CourseGPSDetails" -> JsonObject().apply { add("GPSList", course["gps"]) }
            "CourseGPSVectorDetails" -> JsonObject().apply { add("vectorGPSObject", course["vector"]) }
            "CourseElevationDataDetails" -> JsonObject().apply { addProperty("jsonFullUrl", "${x.origin}/elevation/$id.json") }
            else -> return status(404, "Unknown action $action")
        }
        answer.addProperty("id_course", id)
        answer.addProperty("lastModified", course["lastModified"].asString)
        answer.addProperty("Status", 1)
        answer.addProperty("ErrorMessage", "")
        return Reply.json(200, answer)
    }

    /** Courses by name part and/or within radius (miles) of referenceLatitude/referenceLongitude. */
    private fun courseList(body: JsonObject): JsonObject {
        val name = body["courseName"]?.asString?.lowercase()
        val lat = body["referenceLatitude"]?.asDouble
        val lng = body["referenceLongitude"]?.asDouble
        val radius = body["radius"]?.asDouble ?: 25.0
        val list = JsonArray()
        for (c in courses) {
            if (name != null && !c["courseName"].asString.lowercase().contains(name)) continue
            if (lat != null && lng != null) {
                val miles = 69.0 * hypot(c["latitude"].asDouble - lat, (c["longitude"].asDouble - lng) * cos(Math.toRadians(lat)))
                if (miles > radius) continue
            }
            list.add(JsonObject().apply {
                for (k in listOf("id_course", "id_courseInt", "courseName", "city", "latitude", "longitude", "zipCode", "layoutHoles")) add(k, c[k])
            })
        }
        return JsonObject().apply {
            addProperty("Status", 1); addProperty("ErrorMessage", "")
            addProperty("totalCourses", list.size()); add("courseList", list)
        }
    }

    private fun find(id: String?) = courses.firstOrNull { it["id_course"].asString == id }

    private fun status(http: Int, message: String) = Reply.json(http, JsonObject().apply {
        addProperty("Status", 0); addProperty("ErrorMessage", message)
    })

    companion object {
        fun sign(text: String, secret: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(secret.toByteArray(StandardCharsets.UTF_8), mac.algorithm))
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.toByteArray(StandardCharsets.UTF_8)))
        }

        /** yyMMddHHmmss with the zone as +hhmm, +hh:mm or Z. */
        fun parseTimestamp(text: String): Long? = try {
            val zone = text.substring(12).replace(":", "").let { if (it == "Z") "+0000" else it }
            SimpleDateFormat("yyMMddHHmmssZ").apply { isLenient = false }.parse(text.substring(0, 12) + zone)?.time
        } catch (e: Exception) {
            null
        }
    }
}
