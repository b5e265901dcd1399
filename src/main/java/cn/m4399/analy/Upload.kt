package cn.m4399.analy

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPOutputStream

/** Posts a batch to the server; the reply is true for HTTP 200. */
internal class UploadClient {
    fun send(body: RequestBody, type: Int, reply: (Boolean) -> Unit) {
        val request = HttpRequest(HttpMethod.POST, URL("https://analytics.example/upload?type=$type"))
        request.content = body
        HttpDispatcher.instance.send(request) { reply(it.status.statusCode == 200) }
    }

    companion object {
        fun isAvailable() =
            SdkConfig.context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
    }
}

/** Whether the device is online, checked at most once a second. */
internal object UploadGate {
    class Throttle {
        // Never checked yet: the first check is always due.
        var lastCheckTime = -1000L
    }

    val throttle = Throttle()

    @Volatile
    var open = false

    fun check(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}

/** Every [interval] ms while running, hands the block to the tracker's thread; the schedule stays on the main thread. */
internal class FlushTimer(private val interval: Int, private val block: () -> Unit) {
    val running = AtomicBoolean(false)
    val runnable: Runnable = object : Runnable {
        override fun run() {
            EventTracker.execute(block)
            if (running.get()) UiThread.handler.postDelayed(this, interval.toLong())
        }
    }

    fun start() {
        if (running.compareAndSet(false, true)) UiThread.handler.postDelayed(runnable, interval.toLong())
    }
}

/** Base64 of the text's bytes, gzipped first when asked. */
internal object DataEncoder {
    fun encode(text: String, gzip: Boolean): String {
        val bytes = text.toByteArray(HttpDefaults.charset)
        val out = if (!gzip) bytes else ByteArrayOutputStream().also { b -> GZIPOutputStream(b).use { it.write(bytes) } }.toByteArray()
        return Base64.encodeToString(out, Base64.NO_WRAP)
    }
}
