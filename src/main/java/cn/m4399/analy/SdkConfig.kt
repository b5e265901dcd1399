package cn.m4399.analy

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

/** The settings the start was given, and the debug switch that the config sets. */
@SuppressLint("StaticFieldLeak")
object SdkConfig {
    const val sdkName = "analy"

    @Volatile
    var debug = false
    lateinit var context: Context
    var namespace = ""
    var appId = ""
    @JvmField
    var mediaId = ""
    var channel = ""
    var aesKeyCipherText = ""

    val isMiui: Boolean
        get() = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

    fun getMediaId(): String = mediaId
}

/** Writes to the Android log at or above [level]. */
object Logger {
    private const val TAG = "Analytics"

    @Volatile
    var level = Log.WARN

    fun log(t: Throwable) {
        if (level <= Log.ERROR) Log.e(TAG, t.toString(), t)
    }

    fun log(message: Any) {
        log(Log.DEBUG, "%s", message)
    }

    fun log(level: Int, format: String, vararg args: Any?) {
        if (level >= this.level) Log.println(level, TAG, String.format(format, *args))
    }
}

/** The main thread, where the lifecycle, the flush timer's schedule and HTTP replies run. */
internal object UiThread {
    val handler = Handler(Looper.getMainLooper())
}
