// Stand-in for WeatherKit's REST API (GET /api/v1/weather/{lang}/{lat}/{lng}?dataSets=...&timeZone=...,
// bearer token): answers for the location asked from the observations in weather.json, taking the
// station nearest to it; only tokens that the app API stand-in issued are accepted.
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Instant
import java.util.UUID
import kotlin.math.cos
import kotlin.math.hypot

/**
 * Answers weather requests from the fixed observations of the station nearest the asked point and
 * stamps each data set with fresh metadata; unlike WeatherKit, which checks a JWT signed with a
 * developer key, it accepts only the random tokens that issueToken handed out.
 */
class WeatherKit(observations: File) {

    private val stations = JsonParser.parseString(observations.readText()).asJsonObject.getAsJsonArray("stations")
        .map { it.asJsonObject }
    private val tokens = HashSet<String>()

    fun issueToken(): String = UUID.randomUUID().toString().also { synchronized(tokens) { tokens.add(it) } }

    fun handle(x: Exchange): Reply {
        val token = x.headers["authorization"]?.removePrefix("Bearer ")
        if (token == null || synchronized(tokens) { token !in tokens }) return Reply.json(401, JsonObject().apply { addProperty("reason", "NOT_ENABLED") })
        // /api/v1/weather/{lang}/{lat}/{lng}
        val parts = x.path.split('/').filter { it.isNotEmpty() }
        val lat = parts.getOrNull(4)?.toDoubleOrNull()
        val lng = parts.getOrNull(5)?.toDoubleOrNull()
        if (lat == null || lng == null || lat !in -90.0..90.0 || lng !in -180.0..180.0)
            return Reply.json(400, JsonObject().apply { addProperty("reason", "MALFORMED_REQUEST") })
        val station = stations.minByOrNull {
            hypot(it["latitude"].asDouble - lat, (it["longitude"].asDouble - lng) * cos(Math.toRadians(lat)))
        } ?: return Reply.json(404, JsonObject())
        val now = Instant.now()
        val answer = JsonObject()
        for (set in x.query["dataSets"].orEmpty().split(',').filter { it.isNotEmpty() }) {
            val data = station.getAsJsonObject(set)?.deepCopy() ?: continue
            data.addProperty("name", set.replaceFirstChar { it.uppercase() })
            data.add("metadata", JsonObject().apply {
                addProperty("attributionURL", "${x.origin}/attribution")
                addProperty("expireTime", now.plusSeconds(3600).toString())
                addProperty("latitude", lat); addProperty("longitude", lng)
                addProperty("readTime", now.toString()); addProperty("reportedTime", station["reportedTime"].asString)
                addProperty("units", "m"); addProperty("version", 1); addProperty("sourceType", "modeled")
            })
            if (set == "currentWeather") data.addProperty("asOf", now.toString())
            answer.add(set, data)
        }
        return Reply.json(200, answer)
    }
}
