/*
 * Sends a debug-session query to the event analysis server and reports whether it succeeded.
 * queryFilter gathers identity fields and the channel into a sorted map, signs them with a digest
 * token and queues a PUT request on the shared HttpDispatcher. handleResponse later parses the
 * reply JSON and hands a success flag, or the exception, to the caller's callback.
 */
package cn.m4399.analy

import android.widget.Toast
import java.net.URL
import java.util.TreeMap

/**
 * Queries the realtime event analysis server for a debug session.
 */
internal object EventQuery {

    /**
     * Query realtime analytics
     * @param session id of the queried session
     * @param callback receives the result of the query
     */
    fun queryFilter(session: String, callback: DebugResultCallback<Boolean>) {
        val config = AppContext.environment
        // TreeMap keeps keys sorted (aaid, androidId, channel, distinctId, …), so the concatenated
        // values are in a fixed order.
        var headerParams = TreeMap<String, String>()
        headerParams.putAll(
            hashMapOf(
                "imei" to config.identity.imei,
                "imsi" to config.identity.imsi,
                "oaid" to config.identity.oaid,
                "vaid" to config.identity.vaid,
                "aaid" to config.identity.aaid,
                "vid" to config.identity.vid,
                "uid" to config.identity.uid,
                "distinctId" to config.identity.distinctId,
                "sid" to config.identity.sid,
                "androidId" to config.identity.androidId
            )
        )
        headerParams.put("channel", config.identity.channel)
        headerParams.put("secretkey", "YOUR_SECRET_KEY")
        // The token is a digest of all values in key order, including the secret key.
        val tempString = StringBuilder()
        headerParams.forEach {
            tempString.append(it.value)
        }
        var token = ""
        if (!Texts.isEmpty(tempString.toString())) {
            try {
                // If hashing throws, the token stays empty and the request is still sent.
                token = Digests.hash(tempString.toString().toByteArray(Charsets.UTF_8))
            } catch (e: Exception) {
            }
        }
        headerParams["token"] = token
        // The secret key only feeds the digest and is removed before the map becomes the request
        // body.
        headerParams.remove("secretkey")
        Toast.makeText(
            SdkConfig.context,
            headerParams.toString(),
            Toast.LENGTH_SHORT
        ).show()
        var url = URL("https://analytics.example/event-analysis-server/query/filter/${session}")
        val requestBody: RequestBody = RequestBodies.from(headerParams)
        val dispatcher = HttpDispatcher.instance
        val responseCallback = HttpCallback { handleResponse(callback, it) }
        val request = HttpRequest(HttpMethod.PUT, url)
        request.content = requestBody
        val call = HttpCall(
            request,
            ResponseContentFactory.instance,
            DispatcherCallback(dispatcher, responseCallback)
        )
        dispatcher.queue.add(call)
        dispatcher.dispatch()
    }

    fun handleResponse(callback: DebugResultCallback<Boolean>, content: HttpResponse) {
        var cause: Exception? = null
        var success = false
        try {
            val json = (content.content as TextContent).toString()
            var jsonObject = JsonObject()
            jsonObject.parse(json)
            val code = jsonObject.getCode()
            // Only reply code 100 counts as success. Any other code gives false with no cause,
            // while a parse or cast failure gives false with the exception.
            if (code == 100L) {
                success = true
            }
        } catch (e: Exception) {
            cause = e
        }
        callback.onCallback(cause, success)
    }


}
