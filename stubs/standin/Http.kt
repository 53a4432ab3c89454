// Stand-in plumbing for the app's servers (not the app): one request and one reply as the stand-in
// servers in this folder see them, and the netty handler that serves them over HTTP.
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.codec.http.multipart.Attribute
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory
import io.netty.handler.codec.http.multipart.FileUpload
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder
import java.nio.charset.StandardCharsets

/** One request: decoded path, query, lower-case headers, the body (text) or the form fields and file sizes. */
class Exchange(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: String,
    val form: Map<String, String> = emptyMap(),
    val files: Map<String, Long> = emptyMap(),
    /** scheme://host:port the client used, for URLs that point back at this server */
    val origin: String = ""
)

class Reply(val status: Int, val body: String) {
    companion object {
        fun json(status: Int, body: JsonElement) = Reply(status, body.toString())

        /** The app API's envelope: {data, message, type}. */
        fun envelope(status: Int, message: String, data: JsonElement? = null) = json(status, JsonObject().apply {
            if (data != null) add("data", data)
            addProperty("message", message)
            addProperty("type", if (status in 200..299) "success" else "error")
        })
    }
}

/** Serves every plain HTTP request that isn't socket.io's with route. */
class HttpHandler(private val route: (Exchange) -> Reply) : SimpleChannelInboundHandler<FullHttpRequest>() {
    override fun channelRead0(ctx: ChannelHandlerContext, req: FullHttpRequest) {
        val uri = QueryStringDecoder(req.uri())
        val headers = req.headers().associate { it.key.lowercase() to it.value }
        val form = HashMap<String, String>()
        val files = HashMap<String, Long>()
        var body = ""
        if (HttpPostRequestDecoder.isMultipart(req)) {
            val decoder = HttpPostRequestDecoder(DefaultHttpDataFactory(false), req)
            try {
                for (part in decoder.bodyHttpDatas) when (part) {
                    is FileUpload -> files[part.name] = part.length()
                    is Attribute -> form[part.name] = part.value
                }
            } finally {
                decoder.destroy()
            }
        } else {
            body = req.content().toString(StandardCharsets.UTF_8)
        }
        val exchange = Exchange(
            req.method().name(), uri.path(), uri.parameters().mapValues { it.value.firstOrNull() ?: "" },
            headers, body, form, files, "http://" + (headers["host"] ?: "127.0.0.1")
        )
        val reply = try {
            route(exchange)
        } catch (e: Exception) {
            Reply.envelope(400, "Bad request: $e")
        }
        val bytes = reply.body.toByteArray(StandardCharsets.UTF_8)
        val res = DefaultFullHttpResponse(
            HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(bytes)
        )
        res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8")
        res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, bytes.size)
        ctx.writeAndFlush(res)
    }
}
