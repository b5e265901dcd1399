package cn.m4399.analy

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors

object HttpDefaults {
    val charset: Charset = Charsets.UTF_8
    const val timeoutMs = 15000

    /**
     * Where the library's HTTP calls go instead of the hosts its URLs name, such as
     * http://127.0.0.1:8080; the path and query stay. Set by the system property analy.server;
     * unset, the code's own URLs stand.
     */
    @JvmStatic
    var server: String? = System.getProperty("analy.server")
}

enum class HttpMethod { GET, POST, PUT }

class HttpRequest(val method: HttpMethod, val url: URL) {
    var content: RequestBody? = null
}

class ByteArrayBuffer(capacity: Int) {
    private val out = ByteArrayOutputStream(capacity)

    fun append(bytes: ByteArray, length: Int) = out.write(bytes, 0, length)

    fun toByteArray(): ByteArray = out.toByteArray()
}

class RequestBody(val data: ByteArrayBuffer, val contentType: String)

/** Makes a request's body. */
interface BodyProvider {
    fun body(): RequestBody
}

internal object RequestBodies {
    /** A form-encoded body. */
    fun from(fields: Map<String, String>): RequestBody {
        val cs = HttpDefaults.charset
        val form = fields.entries.joinToString("&") { URLEncoder.encode(it.key, cs) + "=" + URLEncoder.encode(it.value, cs) }
        return RequestBody(TextBodyFactory.textBody(form).data, "application/x-www-form-urlencoded; charset=${cs.name()}")
    }
}

interface HttpContent

class TextContent(val text: String) : HttpContent {
    override fun toString() = text
}

class ResponseHeader(val fields: Map<String, List<String>>)

class ResponseContentFactory {
    /** Reads the body as text, in the charset the content type names, else the default one. */
    fun create(header: ResponseHeader, bytes: ByteArray): HttpContent {
        val type = header.fields.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value?.firstOrNull()
        val name = type?.substringAfter("charset=", "")?.trim()
        return TextContent(String(bytes, if (name.isNullOrEmpty()) HttpDefaults.charset else Charset.forName(name)))
    }

    companion object {
        val instance = ResponseContentFactory()
    }
}

fun interface HttpCallback {
    fun onResponse(response: HttpResponse)
}

/** Hands the reply to the main thread, then lets the dispatcher send what has queued meanwhile. */
class DispatcherCallback(private val dispatcher: HttpDispatcher, private val callback: HttpCallback) : HttpCallback {
    override fun onResponse(response: HttpResponse) {
        UiThread.handler.post { callback.onResponse(response) }
        dispatcher.dispatch()
    }
}

/** One request; a failure to connect answers with status -1 and an empty body. */
class HttpCall(
    private val request: HttpRequest,
    private val factory: ResponseContentFactory,
    private val callback: HttpCallback
) : Runnable {
    override fun run() {
        val response = try {
            execute()
        } catch (e: IOException) {
            if (SdkConfig.debug) Logger.log(e)
            HttpResponse(HttpStatus(-1, e.toString()), ResponseHeader(emptyMap()), TextContent(""))
        }
        callback.onResponse(response)
    }

    private fun execute(): HttpResponse {
        val url = HttpDefaults.server?.let { URL(URL(it), request.url.file) } ?: request.url
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = request.method.name
            conn.connectTimeout = HttpDefaults.timeoutMs
            conn.readTimeout = HttpDefaults.timeoutMs
            request.content?.let { body ->
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", body.contentType)
                conn.outputStream.use { it.write(body.data.toByteArray()) }
            }
            val code = conn.responseCode
            val bytes = (if (code >= 400) conn.errorStream else conn.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
            val header = ResponseHeader(conn.headerFields.filterKeys { it != null })
            return HttpResponse(HttpStatus(code, conn.responseMessage ?: ""), header, factory.create(header, bytes))
        } finally {
            conn.disconnect()
        }
    }
}

/** Sends queued calls, one at a time, off the main thread. */
class HttpDispatcher {
    val queue = ConcurrentLinkedQueue<HttpCall>()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "analy-http").apply { isDaemon = true } }

    fun dispatch() {
        while (true) executor.execute(queue.poll() ?: return)
    }

    fun send(request: HttpRequest, callback: HttpCallback) {
        queue.add(HttpCall(request, ResponseContentFactory.instance, DispatcherCallback(this, callback)))
        dispatch()
    }

    companion object {
        val instance = HttpDispatcher()
    }
}

fun interface DebugResultCallback<T> {
    fun onCallback(e: Exception?, result: T?)
}

/** Posts a body and reads the JSON reply into a new T; an HTTP error or bad reply is the error. */
internal abstract class RequestSender {
    fun <T : JsonDeserializable> send(url: URL, body: BodyProvider, factory: () -> T, callback: DebugResultCallback<T>) {
        val request = HttpRequest(HttpMethod.POST, url).also { it.content = body.body() }
        HttpDispatcher.instance.send(request) { response ->
            var result: T? = null
            var error: Exception? = null
            try {
                if (response.status.statusCode != 200) {
                    throw IOException("HTTP ${response.status.statusCode} ${response.status.statusText}")
                }
                result = factory().also { it.fromJsonObject(JsonObject().apply { parse(response.content.toString()) }) }
            } catch (e: Exception) {
                error = e
            }
            callback.onCallback(error, result)
        }
    }
}
