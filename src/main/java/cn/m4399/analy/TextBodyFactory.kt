/*
 * Builds plain-text request bodies. textBody encodes a string with HttpDefaults.charset and pairs
 * it with a text/plain content type naming that charset.
 */
package cn.m4399.analy

import java.nio.charset.Charset

abstract class TextBodyFactory : BodyProvider {
    companion object {
        @JvmStatic
        fun textBody(string: String): RequestBody {
            val charset: Charset = HttpDefaults.charset
            val bytes = string.toByteArray(charset)
            val body = ByteArrayBuffer(16).apply {
                append(bytes, bytes.size)
            }
            val contentType = "text/plain; charset=${charset.name()}"
            return RequestBody(body, contentType)
        }
    }
}
