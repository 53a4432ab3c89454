// Stand-in for the servers the app talks to, all on one loopback port so that one setting
// (GlobalParams.API_HOST, and GlobalParams.BASE_URL for the course-data API) points the app at it:
// the app API (/api/...), WeatherKit (/api/v1/weather/...), the signed course-data API (/{action}/...)
// and the socket.io server of socket/SocketManager (netty-socketio), which relays the team events.
// Start: mvn -B -o exec:java -Dexec.mainClass=standin.StandInServersKt [-Dexec.args="PORT DATA_DIR"]
package standin

import com.corundumstudio.socketio.AuthTokenListener
import com.corundumstudio.socketio.AuthTokenResult
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOChannelInitializer
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.netty.channel.ChannelPipeline
import java.io.File

class StandInServers(val port: Int, dataDir: File = File("stubs/standin")) {

    val weather = WeatherKit(File(dataDir, "weather.json"))
    val appApi = AppApi(File(dataDir, "app.json"), weather)
    val courseApi = CourseApi(File(dataDir, "course.json"))
    val origin = "http://127.0.0.1:$port"

    private val socket: SocketIOServer

    init {
        val config = Configuration().apply {
            hostname = "127.0.0.1"
            this.port = this@StandInServers.port
            isAllowCustomRequests = true
            maxHttpContentLength = 16 * 1024 * 1024
            maxFramePayloadLength = 1024 * 1024
        }
        socket = SocketIOServer(config)
        socket.setPipelineFactory(object : SocketIOChannelInitializer() {
            override fun addSocketioHandlers(pipeline: ChannelPipeline) {
                super.addSocketioHandlers(pipeline)
                pipeline.addBefore(WRONG_URL_HANDLER, "standin-http", HttpHandler(::route))
            }
        })
        socket.getNamespace("").addAuthTokenListener(AuthTokenListener { auth, client ->
            val token = (auth as? Map<*, *>)?.get("x-access-token") as? String
            val user = synchronized(appApi) { appApi.userFor(token) }
                ?: return@AuthTokenListener AuthTokenResult(false, mapOf("message" to "Unauthorized"))
            client.set("userId", user["_id"].asString)
            AuthTokenResult.AuthTokenResultSuccess
        })
        appApi.emit = { event, data -> socket.broadcastOperations.sendEvent(event, toPlain(data)) }
        relay("holes-update") { _, body ->
            val holes = appApi.syncHoles(body)
            teamOf(holes)?.let { appApi.emit("${it}updatedholes", JsonObject().apply { add("roundData", holes) }) }
        }
        relay("scoreAdd") { _, body ->
            val holes = appApi.syncHoles(body)
            teamOf(holes)?.let { appApi.emit("${it}updatedholes", JsonObject().apply { add("roundData", holes) }) }
        }
        relay("store-trail") { client, body -> appApi.socketTrail(client.get("userId"), body) }
        relay("team-details") { client, body ->
            val teamId = body["team_id"]?.asString
            appApi.teamRounds(teamId).filter { it["userId"].asString == client.get<String>("userId") }
                .forEach { appApi.emit("${teamId}joined", it) }
        }
        relay("continue-round") { _, body ->
            val teamId = body["team_id"]?.asString
            if (!teamId.isNullOrEmpty()) appApi.emit("${teamId}continued", body)
        }
    }

    private fun teamOf(holes: com.google.gson.JsonArray): String? = holes.firstNotNullOfOrNull {
        it.asJsonObject["team_id"]?.asString ?: appApi.rounds[it.asJsonObject["roundId"]?.asString]?.get("team_id")?.asString
    }

    /** Handles a client event (its payload as a JSON object) under the app API's lock. */
    private fun relay(event: String, handler: (SocketIOClient, JsonObject) -> Unit) {
        socket.addEventListener(event, Any::class.java) { client, data, _ ->
            // The app emits gson JsonObjects, which org.json sends as JSON text in a string.
            val body = JsonParser.parseString(data as? String ?: Gson().toJson(data))
            if (body.isJsonObject) synchronized(appApi) { handler(client, body.asJsonObject) }
        }
    }

    /** Socket payloads go out as maps and lists, which the client receives as JSON. */
    private fun toPlain(data: JsonElement): Any = ObjectMapper().readValue(data.toString(), Any::class.java)

    fun route(x: Exchange): Reply = when {
        x.path.startsWith("/api/v1/weather/") -> weather.handle(x)
        x.path.startsWith("/api/") -> synchronized(appApi) { appApi.handle(x) }
        else -> courseApi.handle(x)
    }

    fun start(): StandInServers = apply { socket.start() }

    fun stop() = socket.stop()
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val servers = StandInServers(port, File(args.getOrNull(1) ?: "stubs/standin")).start()
    println("Stand-in servers on ${servers.origin}: set GlobalParams.API_HOST and GlobalParams.BASE_URL (setIGolfBaseURL) to it")
    Thread.currentThread().join()
}
