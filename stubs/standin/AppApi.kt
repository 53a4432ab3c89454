// Stand-in for the app's own API server (the hosts the app's URLs name under /api/...): keeps in memory
// what the app posts and answers from it in the JSON shapes of com.jalsano.data's *Model classes. Users,
// the club catalogue, survey questions, problem levels and the friend directory come from app.json.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Instant
import java.util.UUID

class AppApi(seed: File, private val weather: WeatherKit) {

    /** Where the server side sends socket events: (event name, payload). */
    var emit: (String, JsonElement) -> Unit = { _, _ -> }

    private val data = JsonParser.parseString(seed.readText()).asJsonObject
    private val users = HashMap<String, JsonObject>()          // token -> profile (UserProfileResponseModel.Data)
    private val clubs = HashMap<String, JsonArray>()           // userId -> GolfClubModel.Data list
    val rounds = LinkedHashMap<String, JsonObject>()           // roundId -> RoundDetailsModel.Data
    private val teams = HashMap<String, MutableList<String>>() // teamId -> round ids
    private val trails = HashMap<String, JsonArray>()          // roundId -> its holes' trails
    private val friends = HashMap<String, JsonArray>()         // userId -> FriendsSearchModel.Data list
    private val leaderboards = HashMap<String, JsonArray>()    // tournamentId -> players
    val tournamentRounds = LinkedHashMap<String, JsonObject>()  // roundId -> TournamentRoundDetailsAllResponseModel.Data
    /** Everything else posted (survey answers, problem reports, mails, pictures, guests), by path. */
    val posted = HashMap<String, JsonArray>()

    init {
        for (u in data.getAsJsonArray("users")) {
            val user = u.asJsonObject
            users[user["token"].asString] = user.getAsJsonObject("profile")
        }
    }

    /** The user whose access token is on the request (header x-access-token), or null. */
    fun userFor(token: String?): JsonObject? = token?.let { users[it] }

    fun handle(x: Exchange): Reply {
        val user = userFor(x.headers["x-access-token"]) ?: return Reply.envelope(401, "Unauthorized")
        val userId = user["_id"].asString
        val body = if (x.body.isBlank()) JsonObject() else JsonParser.parseString(x.body).asJsonObject
        val p = x.path.removePrefix("/api/")
        fun last() = p.substringAfterLast('/')
        return when {
            x.method == "GET" && p == "user-details" -> Reply.envelope(200, "User details", user)
            x.method == "POST" && p == "user/update-profile" -> {
                body.entrySet().forEach { (key, value) -> setDotted(user, key, value) }
                Reply.envelope(200, "Profile updated", user)
            }
            x.method == "GET" && p == "user/golfclub/list" -> Reply.envelope(200, "Golf clubs", clubsOf(user))
            x.method == "POST" && p == "user/golfclub/update" -> updateClub(user, body)
            x.method == "POST" && p == "user-golf-round/create" -> Reply.envelope(200, "Round created", createRound(user, body))
            x.method == "POST" && p == "user-golf-round/combined-round" -> Reply.envelope(200, "Round created", combineRound(user, body))
            x.method == "POST" && p == "user-golf-round/multiple-round" -> endRounds(user, body)
            x.method == "PUT" && p == "user-golf-round/commute/update" -> withRound(body["round_id"]?.asString) {
                it.add("commute", body["commute"]); Reply.envelope(200, "Commute updated", it)
            }
            x.method == "PUT" && p.startsWith("user-golf-round/score-update/") -> withRound(last()) {
                mergeHoles(it, JsonArray().apply { add(body) }); Reply.envelope(200, "Score updated", withTotals(it))
            }
            x.method == "POST" && p == "user-golf-round/trail/line" -> storeTrail(body).let { stored ->
                // the app marks the holes named in hole_ids as synced
                Reply.json(200, JsonObject().apply {
                    add("data", stored); add("hole_ids", JsonArray().apply { stored.forEach { add(it.asJsonObject["hole_id"]) } })
                    addProperty("message", "Trail stored"); addProperty("type", "success")
                })
            }
            x.method == "POST" && p == "user-golf-round/post/round/mail" -> withRound(body["round_id"]?.asString) {
                keep(p, body); Reply.envelope(200, "Mail sent to ${user["email"]?.asString}")
            }
            x.method == "GET" && p.startsWith("user-golf-round/") -> withRound(last()) { Reply.envelope(200, "Round details", withTotals(it)) }
            x.method == "POST" && p == "golfcourseimage/create" -> {
                val image = JsonObject()
                x.form.forEach { (k, v) -> image.addProperty(k, v) }
                image.addProperty("size", x.files["image"] ?: return Reply.envelope(422, "image is required"))
                image.addProperty("userId", userId)
                Reply.envelope(200, "Image uploaded", keep(p, image))
            }
            x.method == "GET" && p == "survey-master/list" -> Reply.json(200, JsonObject().apply {
                add("data", data["survey"]); addProperty("message", "Survey"); addProperty("type", "success")
                addProperty("show_survey_popup", (posted["user-survey/create"] ?: JsonArray()).none {
                    it.asJsonObject["courseId"]?.asString == x.query["courseId"] && it.asJsonObject["userId"]?.asString == userId
                })
            })
            x.method == "POST" && p == "user-survey/create" -> Reply.envelope(200, "Survey saved", keep(p, body.also { it.addProperty("userId", userId) }))
            x.method == "GET" && p == "problem/level" -> Reply.envelope(200, "Problem levels", data["problems"])
            x.method == "POST" && p.startsWith("problem/report") -> Reply.envelope(200, "Problem reported", keep("problem/report", body))
            p.startsWith("team/details/") -> teamDetails(x.method, last(), body)
            x.method == "POST" && p == "team/game/end" -> endTeam(user, body["team_id"]?.asString)
            x.method == "POST" && p == "team/round/end" -> withRound(body["round_id"]?.asString) {
                it.addProperty("isRoundComplete", true)
                emit("${it["team_id"]?.asString}endround", withTotals(it))
                Reply.envelope(200, "Round ended", it)
            }
            x.method == "POST" && (p == "team/add/members" || p == "team/guest/invite") -> Reply.envelope(200, "Invitation sent", keep(p, body))
            x.method == "GET" && p == "friend" -> Reply.envelope(200, "Friends", friendsOf(userId))
            x.method == "POST" && p == "friend/search" -> {
                val value = body["value"]?.asString.orEmpty().lowercase()
                Reply.envelope(200, "Search", JsonArray().apply {
                    directory().filter { it["_id"].asString != userId && value.isNotEmpty() &&
                        (it["name"].asString.lowercase().contains(value) || it["phone"].asString.contains(value)) }
                        .forEach { add(it) }
                })
            }
            x.method == "POST" && p == "friend/contact/check" -> Reply.envelope(200, "Contacts", JsonArray().apply {
                body.getAsJsonArray("contacts")?.forEach { c ->
                    val phone = c.asJsonObject["phone"]?.asString.orEmpty()
                    val known = directory().firstOrNull { it["phone"].asString == phone }
                    add((known ?: c.asJsonObject.deepCopy()).deepCopy().apply { addProperty("is_user", known != null) })
                }
            })
            x.method == "PUT" && p == "tournament/leaderboard/add/player" -> leaderboard(body) { board ->
                (body["exMember"] ?: body["member"])?.let { board.add(it) } ?: board.add(body)
            }
            x.method == "PUT" && p == "tournament/leaderboard/remove/player" -> leaderboard(body) { board ->
                board.removeAll { it.isJsonObject && it.asJsonObject["user_id"]?.asString == body["user_id"]?.asString }
            }
            x.method == "POST" && p == "tournament/join" -> joinTournament(user, body)
            x.method == "POST" && p == "tournament/leaderboard/join" -> tournament(body) { t ->
                if (body["passCode"]?.asString != t["passCode"].asString) Reply.envelope(403, "Wrong pass code")
                else leaderboard(body) { board -> if (board.none { it.asJsonObject["user_id"]?.asString == userId }) board.add(JsonObject().apply { addProperty("user_id", userId) }) }
            }
            x.method == "POST" && p == "tournament/holes/update" -> Reply.envelope(200, "Holes updated", syncTournamentHoles(body))
            x.method == "POST" && p == "tournament/scorecard/details" -> tournament(body) { tournamentDetails(it, body["round_sequence"]?.asInt ?: 1) }
            x.method == "GET" && p == "utils/ios/weather/token" ->
                Reply.envelope(200, "Weather token", JsonObject().apply { addProperty("token", weather.issueToken()) })
            else -> Reply.envelope(404, "No route ${x.method} /api/$p")
        }
    }

    private fun withRound(id: String?, action: (JsonObject) -> Reply): Reply =
        rounds[id]?.let(action) ?: Reply.envelope(404, "Round $id not found")

    private fun keep(path: String, item: JsonObject): JsonObject {
        item.addProperty("_id", newId())
        posted.getOrPut(path) { JsonArray() }.add(item)
        return item
    }

    /** "customize_settings.post_round_email" = true sets that nested field. */
    private fun setDotted(target: JsonObject, key: String, value: JsonElement) {
        val parts = key.split('.')
        var obj = target
        for (part in parts.dropLast(1)) obj = obj.getAsJsonObject(part) ?: JsonObject().also { obj.add(part, it) }
        obj.add(parts.last(), value)
    }

    private fun clubsOf(user: JsonObject): JsonArray {
        val list = clubs.getOrPut(user["_id"].asString) { data.getAsJsonArray("clubs").deepCopy() }
        val selected = user.getAsJsonArray("selected_golfclub_ids")?.map { it.asJsonObject["clubId"].asString }.orEmpty()
        list.forEach { it.asJsonObject.addProperty("isSelected", it.asJsonObject["_id"].asString in selected) }
        return list
    }

    private fun updateClub(user: JsonObject, body: JsonObject): Reply {
        val list = clubsOf(user)
        body["clubId"]?.asString?.let { id ->
            val club = list.firstOrNull { it.asJsonObject["_id"].asString == id }?.asJsonObject
                ?: return Reply.envelope(404, "Club $id not found")
            body["distance"]?.let { club.add("distance", it) }
        }
        // Each selected club comes as its id or as {clubId, distance}; a distance given sets the club's.
        body.getAsJsonArray("selected_golfclub_ids")?.let { ids ->
            user.add("selected_golfclub_ids", JsonArray().apply {
                ids.forEach { item ->
                    val id = if (item.isJsonObject) item.asJsonObject["clubId"].asString else item.asString
                    val club = list.firstOrNull { it.asJsonObject["_id"].asString == id }?.asJsonObject ?: return@forEach
                    if (item.isJsonObject) item.asJsonObject["distance"]?.let { club.add("distance", it) }
                    add(JsonObject().apply {
                        addProperty("_id", newId()); addProperty("clubId", id); add("distance", club["distance"])
                        add("short_title", club["short_title"]); add("title", club["title"])
                    })
                }
            })
        }
        return Reply.envelope(200, "Club updated", clubsOf(user))
    }

    private fun createRound(user: JsonObject, body: JsonObject): JsonObject {
        val round = body.deepCopy()
        val id = newId()
        round.addProperty("_id", id)
        round.addProperty("userId", user["_id"].asString)
        round.addProperty("createdAt", Instant.now().toString())
        round.addProperty("finishScorecard", false)
        round.addProperty("isRoundComplete", false)
        // The app creates rounds with totalTime "" and reads it back as a number, as a typed server column gives it.
        round.addProperty("totalTime", round["totalTime"]?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull() ?: 0.0)
        val holes = round.getAsJsonArray("roundData") ?: JsonArray().also { round.add("roundData", it) }
        holes.forEach { hole ->
            hole.asJsonObject.apply {
                addProperty("_id", newId()); addProperty("roundId", id); addProperty("isCompleted", false)
                for (k in holeCounters) if (!has(k)) addProperty(k, 0)
                if (!has("allShots")) add("allShots", JsonArray())
                addProperty("updatedAt", Instant.now().toString())
            }
        }
        var creator = false
        if (body["is_group"]?.asBoolean == true || body.has("team_id")) {
            val teamId = body["team_id"]?.asString?.takeIf { it.isNotEmpty() && teams.containsKey(it) }
                ?: newId().also { teams[it] = ArrayList(); creator = true }
            teams.getValue(teamId).add(id)
            round.addProperty("team_id", teamId)
        }
        round.add("user_profile", JsonObject().apply {
            for (k in listOf("_id", "first_name", "last_name", "profile_image", "city")) add(k, user[k])
            addProperty("is_creator", creator)
        })
        rounds[id] = round
        return withTotals(round)
    }

    /**
     * A combined round ({data: the round played so far, roundInfo: the next course with its roundData}): a new round
     * of the next course whose holes are the earlier round's, as played, then the next course's.
     */
    private fun combineRound(user: JsonObject, body: JsonObject): JsonObject {
        val round = createRound(user, body.getAsJsonObject("roundInfo"))
        val holes = JsonArray()
        body.getAsJsonObject("data")?.getAsJsonArray("roundData")?.forEach {
            holes.add(it.asJsonObject.deepCopy().apply { addProperty("_id", newId()); add("roundId", round["_id"]) })
        }
        holes.addAll(round.getAsJsonArray("roundData"))
        round.add("roundData", holes)
        return withTotals(round)
    }

    /** End of rounds ({data: [rounds]}): each known round takes the posted holes and is complete; unknown ones are stored. */
    private fun endRounds(user: JsonObject, body: JsonObject): Reply {
        val ended = JsonArray()
        body.getAsJsonArray("data")?.forEach { item ->
            val posted = item.asJsonObject
            val id = posted["_id"]?.asString ?: posted["round_id"]?.asString
            val round = rounds[id] ?: createRound(user, posted)
            posted.getAsJsonArray("roundData")?.let { mergeHoles(round, it) }
            round.add("totalTime", posted["totalTime"])
            round.addProperty("finishScorecard", posted["finishScorecard"]?.asBoolean ?: true)
            round.addProperty("isRoundComplete", true)
            round.addProperty("end_time", Instant.now().toString())
            ended.add(withTotals(round))
        }
        return Reply.envelope(200, "Rounds saved", ended)
    }

    /**
     * Posted holes replace the stored hole they name by holeId or _id, else the one of the same number (a combined
     * round has each number twice).
     */
    fun mergeHoles(round: JsonObject, holes: JsonArray) {
        val stored = round.getAsJsonArray("roundData").map { it.asJsonObject }
        holes.forEach { h ->
            val hole = h.asJsonObject
            val target = stored.firstOrNull { it["_id"] == (hole["holeId"] ?: hole["_id"]) }
                ?: stored.firstOrNull { hole.has("hole") && it["hole"] == hole["hole"] } ?: return@forEach
            hole.entrySet().forEach { (k, v) -> if (k !in listOf("_id", "roundId", "holeId")) target.add(k, v) }
            target.addProperty("updatedAt", Instant.now().toString())
        }
    }

    private fun withTotals(round: JsonObject): JsonObject {
        val holes = round.getAsJsonArray("roundData").map { it.asJsonObject }
        val played = holes.filter { (it["strokes"]?.asInt ?: 0) > 0 }
        round.addProperty("totalStrokes", played.sumOf { it["strokes"].asInt })
        round.addProperty("totalPutts", played.sumOf { it["putts"]?.asInt ?: 0 })
        round.addProperty("totalPar", holes.sumOf { it["par"]?.asInt ?: 0 })
        round.addProperty("TotalScore", played.sumOf { it["strokes"].asInt - (it["par"]?.asInt ?: 0) })
        // Each played hole counts once by its score against par; a hole in one counts as an ace.
        val kinds = played.map {
            val strokes = it["strokes"].asInt
            if (strokes == 1) "ace" else when (strokes - (it["par"]?.asInt ?: 0)) {
                in Int.MIN_VALUE..-3 -> "albatross"; -2 -> "eagle"; -1 -> "birdie"; 0 -> "par"
                1 -> "bogey"; 2 -> "double_bogey"; 3 -> "triple_bogey"; else -> "over"
            }
        }
        for (k in scoreKinds) round.addProperty("total_$k", kinds.count { it == k })
        // The share of tee shots (holes with any fairway mark) and of approaches that ended on each side.
        shares(round, holes, listOf("fairwayLeft", "fairwayCenter", "fairwayRight")) { "total_$it" }
            .also { round.addProperty("totalHoleCountFairway", it) }
        shares(round, holes, approachSides.map { "approach_position_$it" }) { it + "_percentage" }
        return round
    }

    /** Stores each field's percentage of the holes marked in any of the fields; returns how many were marked. */
    private fun shares(round: JsonObject, holes: List<JsonObject>, fields: List<String>, name: (String) -> String): Int {
        fun JsonObject.marked(field: String) = (this[field]?.asDouble ?: 0.0) > 0
        val marked = holes.filter { h -> fields.any { h.marked(it) } }
        for (f in fields) round.addProperty(name(f), if (marked.isEmpty()) 0.0 else 100.0 * marked.count { it.marked(f) } / marked.size)
        return marked.size
    }

    private val approachSides = listOf("left", "short", "right", "long", "green")
    private val scoreKinds = listOf("ace", "albatross", "eagle", "birdie", "par", "bogey", "double_bogey", "triple_bogey", "over")
    /** The per-hole counters a new hole of a round or a tournament round starts with, at 0. */
    private val holeCounters = listOf("strokes", "putts", "fairwayLeft", "fairwayCenter", "fairwayRight", "isGirHole") +
        approachSides.map { "approach_position_$it" } + scoreKinds.map { "user_$it" }

    /** Stores each item under its hole's round and gives back the items stored (those of holes of a known round). */
    private fun storeTrail(body: JsonObject): JsonArray {
        val points = body.getAsJsonArray("data") ?: JsonArray()
        val stored = JsonArray()
        // Each item is a hole's whole trail ({hole_id, trail_line}): it replaces that hole's earlier one.
        points.forEach { p ->
            val holeId = p.asJsonObject["hole_id"] ?: return@forEach
            val round = rounds.values.firstOrNull { r -> r.getAsJsonArray("roundData").any { it.asJsonObject["_id"] == holeId } } ?: return@forEach
            trails.getOrPut(round["_id"].asString) { JsonArray() }.apply { removeAll { it.asJsonObject["hole_id"] == holeId } }.add(p)
            stored.add(p)
        }
        return stored
    }

    /** A stored-trail socket message: stored like trail/line, answered to the user as {data}. */
    fun socketTrail(userId: String, body: JsonObject) =
        emit("${userId}trail_logged", JsonObject().apply { add("data", storeTrail(body)) })

    private fun teamDetails(method: String, teamId: String, body: JsonObject): Reply {
        if (teamId !in teams) return Reply.envelope(404, "Team $teamId not found")
        if (method == "POST") syncHoles(body)
        return Reply.envelope(200, "Team details", JsonArray().apply { teamRounds(teamId).forEach(::add) })
    }

    /** {roundData: [hole with round_id]}: merges each hole into its round; returns the holes, roundId set. */
    fun syncHoles(body: JsonObject): JsonArray {
        val holes = body.getAsJsonArray("roundData") ?: return JsonArray()
        holes.forEach { h ->
            val hole = h.asJsonObject
            val round = rounds[hole["round_id"]?.asString ?: hole["roundId"]?.asString] ?: return@forEach
            hole.addProperty("roundId", round["_id"].asString)
            mergeHoles(round, JsonArray().apply { add(hole) })
        }
        return holes
    }

    fun teamRounds(teamId: String?): List<JsonObject> = teams[teamId].orEmpty().map { withTotals(rounds.getValue(it)) }

    private fun endTeam(user: JsonObject, teamId: String?): Reply {
        val ids = teams[teamId] ?: return Reply.envelope(404, "Team $teamId not found")
        val creator = ids.map { rounds.getValue(it) }.firstOrNull { it["user_profile"].asJsonObject["is_creator"].asBoolean }
        if (creator?.get("userId")?.asString != user["_id"].asString) return Reply.envelope(403, "Only the creator ends the game")
        ids.forEach { rounds.getValue(it).addProperty("isRoundComplete", true) }
        emit("${teamId}gameover", JsonObject().apply { addProperty("team_id", teamId) })
        return Reply.envelope(200, "Game ended")
    }

    private fun directory(): List<JsonObject> = data.getAsJsonArray("users").map { u ->
        val profile = u.asJsonObject.getAsJsonObject("profile")
        JsonObject().apply {
            addProperty("_id", profile["_id"].asString); addProperty("user_id", profile["_id"].asString)
            addProperty("is_user", true); addProperty("status", "active")
            addProperty("name", "${profile["first_name"].asString} ${profile["last_name"].asString}")
            add("phone", profile["phone"]); add("profile_image", profile["profile_image"])
        }
    }

    private fun friendsOf(userId: String) = friends.getOrPut(userId) {
        JsonArray().apply { directory().filter { it["_id"].asString != userId }.forEach { add(it) } }
    }

    private fun leaderboard(body: JsonObject, change: (JsonArray) -> Unit): Reply {
        val id = body["tournament_id"]?.asString ?: return Reply.envelope(422, "tournament_id is required")
        val board = leaderboards.getOrPut(id) { JsonArray() }
        change(board)
        return Reply.envelope(200, "Leaderboard", board)
    }

    private fun tournament(body: JsonObject, action: (JsonObject) -> Reply): Reply {
        val id = body["tournament_id"]?.asString ?: return Reply.envelope(422, "tournament_id is required")
        return data.getAsJsonArray("tournaments")?.map { it.asJsonObject }?.firstOrNull { it["_id"].asString == id }?.let(action)
            ?: Reply.envelope(404, "Tournament $id not found")
    }

    /** The user's round of that tournament round (made on the first join) with the tournament's course. */
    private fun joinTournament(user: JsonObject, body: JsonObject): Reply = tournament(body) { t ->
        val userId = user["_id"].asString
        val sequence = body["round_sequence"]?.asInt ?: 1
        val round = tournamentRounds.values.firstOrNull {
            it["tournament_id"].asString == t["_id"].asString && it["userId"].asString == userId && it["tournament_round_sequence"].asInt == sequence
        } ?: JsonObject().apply {
            val id = newId()
            addProperty("_id", id); addProperty("userId", userId); addProperty("tournament_id", t["_id"].asString)
            addProperty("tournament_round_sequence", sequence); addProperty("roundType", t["course"].asJsonObject["roundType"].asString)
            add("weather_forecast", body["weather_forecast"])
            add("members_details", JsonObject().apply { for (k in listOf("first_name", "last_name", "profile_image", "city")) add(k, user[k]) })
            add("roundData", JsonArray().apply {
                t.getAsJsonArray("holes").forEach { h ->
                    add(h.asJsonObject.deepCopy().apply {
                        addProperty("_id", newId()); addProperty("isCompleted", false)
                        for (k in holeCounters) addProperty(k, 0)
                        add("allShots", JsonArray())
                    })
                }
            })
            tournamentRounds[id] = this
        }
        Reply.envelope(200, "Tournament joined", round.deepCopy().apply { add("course", t["course"]) })
    }

    /** {roundData: [hole with round_id]} of TournamentRoundDetailsAllResponseModel.Data.toJson: merged into the stored rounds. */
    private fun syncTournamentHoles(body: JsonObject): JsonArray {
        val holes = body.getAsJsonArray("roundData") ?: return JsonArray()
        holes.forEach { h ->
            val round = tournamentRounds[h.asJsonObject["round_id"]?.asString] ?: return@forEach
            mergeHoles(round, JsonArray().apply { add(h) })
        }
        return holes
    }

    /** Every member's round of the sequence, and "pos": per user id, gross total to par and holes played. */
    private fun tournamentDetails(t: JsonObject, sequence: Int): Reply {
        val rounds = tournamentRounds.values.filter { it["tournament_id"].asString == t["_id"].asString && it["tournament_round_sequence"].asInt == sequence }
        val pos = JsonObject()
        rounds.forEach { round ->
            val played = round.getAsJsonArray("roundData").map { it.asJsonObject }.filter { it["isCompleted"]?.asBoolean == true }
            pos.add(round["userId"].asString, JsonObject().apply {
                addProperty("TOT", played.sumOf { it["strokes"].asInt - it["par"].asInt })
                addProperty("playedHoles", played.size); addProperty("hole_played", played.isNotEmpty())
                addProperty("tournament_round_sequence", sequence)
            })
        }
        return Reply.json(200, JsonObject().apply {
            add("data", JsonArray().apply { rounds.forEach { add(withTotals(it)) } }); addProperty("pos", pos.toString())
            addProperty("message", "Scorecard details"); addProperty("type", "success")
        })
    }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(24)
}
