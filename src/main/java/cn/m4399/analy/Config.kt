/*
 * Holds the config values and the types exchanged with the config server. The caller sets
 * FetchRequest's fields, and body() turns them into a form-encoded body. ApiClient posts that body
 * through RequestSender, which parses the JSON reply into a new object and calls back with the
 * result or the error. ResponseData and SidRequest fill themselves from the parsed reply, and
 * SidRequestBody builds the JSON body of the SID request.
 */
package cn.m4399.analy

import java.net.URL

/** The config in force: the initializer's values, the stored ones or the server's. */
data class ConfigSnapshot(
    val networkRetryCount: Int,
    val sendBatchNum: Int,
    val sendInterval: Int,
    val sessionInterval: Int,
    val debuggable: Boolean,
    val verifyVid: Boolean,
    val autoTrace: Boolean,
    val useHeartbeat: Boolean,
    val heartbeatInterval: Int,
    val cancelledEvents: Set<String>,
    val queryInstalledApps: Boolean,
    val reportCrash: Boolean
)

/** What the config server is told about the device and the build. */
internal class FetchRequest : BodyProvider {
    var mediaId = ""
    var isNamespaceEmpty = true
    var deviceId = ""
    var model = ""
    var brand = ""
    var osVersion = ""
    var androidId = ""
    var channel = ""
    var packageName = ""
    var versionName = ""

    /**
     * Each field becomes one form pair, URL-encoded in UTF-8, and the Boolean is sent as the text
     * true or false; a model of "A 1" goes out as model=A+1.
     */
    override fun body() = RequestBodies.from(
        mapOf(
            "media_id" to mediaId, "namespace_empty" to isNamespaceEmpty.toString(), "device_id" to deviceId,
            "model" to model, "brand" to brand, "os_version" to osVersion, "android_id" to androidId,
            "channel" to channel, "package_name" to packageName, "version_name" to versionName
        )
    )
}

/** The config server's data; a field it leaves out is null. */
class ResponseData : JsonDeserializable {
    var sendBatchNum: Int? = null
    var sendInterval: Int? = null
    var sessionInterval: Int? = null
    var debuggable: Boolean? = null
    var verifyVid: Boolean? = null
    var autoTrace: Boolean? = null
    var useHeartbeat: Boolean? = null
    var heartbeatInterval: Int? = null
    /**
     * The list is kept as raw JSON, so its elements are not checked here; JsonArray.getString
     * throws for any element that is not a string.
     */
    var cancelledEvents: JsonArray? = null
    var queryInstalledApps: Boolean? = null
    var reportCrash: Boolean? = null

    override fun fromJsonObject(jsonObject: JsonObject) {
        jsonObject.apply {
            // The ?.toInt() keeps a null as null and otherwise keeps only the low 32 bits of the
            // Long, so 4294967297 would become 1; the same holds for each Int field below.
            sendBatchNum = getLong("send_batch_num")?.toInt()
            sendInterval = getLong("send_interval")?.toInt()
            sessionInterval = getLong("session_interval")?.toInt()
            debuggable = getBoolean("debuggable")
            verifyVid = getBoolean("verify_vid")
            autoTrace = getBoolean("auto_trace")
            useHeartbeat = getBoolean("use_heartbeat")
            heartbeatInterval = getLong("heartbeat_interval")?.toInt()
            cancelledEvents = getJsonArray("cancelled_event")
            queryInstalledApps = getBoolean("query_installed_apps")
            reportCrash = getBoolean("report_crash")
        }
    }
}

internal class ApiClient : RequestSender() {
    /**
     * The reply reaches the callback on the main thread, because DispatcherCallback posts it
     * there; when HttpDefaults.server is set, the host of this URL is replaced and its path is
     * kept.
     */
    fun fetch(request: FetchRequest, callback: DebugResultCallback<ApiResponse>) =
        send(URL("https://analytics.example/config"), request, ::ApiResponse, callback)
}

/** The getSid reply. */
class SidRequest : JsonDeserializable {
    var code: Long? = null
    var sid: String? = null

    override fun fromJsonObject(jsonObject: JsonObject) {
        code = jsonObject.getLong("code")
        sid = jsonObject.getString("sid")
    }
}

/** Asks for a SID for this visitor and app, as JSON text. */
class SidRequestBody(val vid: String, val appId: String) : TextBodyFactory() {
    /**
     * An empty indent gives compact text, so a vid of v1 and an appId of a are sent with no spaces
     * or line breaks.
     */
    override fun body(): RequestBody =
        textBody(JsonObject().apply { fields["vid"] = vid; fields["app_id"] = appId }.toJsonString(""))
}
