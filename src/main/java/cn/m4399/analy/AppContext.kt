package cn.m4399.analy

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import java.util.UUID

/** Where the modules reach the shared parts: sessions, the tracker, the config and the device. */
internal object AppContext {
    val sessions = SessionManager()
    val eventTracker = EventTracker
    lateinit var config: RemoteConfigManager
    val environment = Environment
}

/**
 * The device, the build and the ids the server is told about. The identity, device and build
 * views are this one object.
 */
internal object Environment {
    @Volatile
    var mdid: MdidInfo? = null

    val sdk get() = SdkConfig
    val identity get() = this
    val deviceInfo get() = this
    val buildInfo get() = this

    // Phone ids need a permission the library does not ask for.
    val imei = ""
    val imsi = ""
    val uid = ""
    val oaid get() = mdid?.oaid ?: ""
    val vaid get() = mdid?.vaid ?: ""
    val aaid get() = mdid?.aaid ?: ""
    val vid get() = AppContext.sessions.current.vid
    val distinctId get() = vid
    val sid get() = AppContext.sessions.current.sessionId
    val channel get() = SdkConfig.channel

    @get:SuppressLint("HardwareIds")
    val androidId: String
        get() = Settings.Secure.getString(SdkConfig.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    val deviceId get() = androidId
    val model: String get() = Build.MODEL
    val brand: String get() = Build.BRAND
    val osVersion: String get() = Build.VERSION.RELEASE
    val packageName: String get() = SdkConfig.context.packageName
    val versionName: String
        get() = try {
            SdkConfig.context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
}

/**
 * One session a start: every manager shares it. The visitor id is kept in the preference store,
 * so it lasts across starts.
 */
class SessionManager {
    class Session(val vid: String, val sessionId: String)

    val current: Session
        get() = start()

    fun start(): Session = synchronized(SessionManager) {
        session ?: Session(visitorId(), UUID.randomUUID().toString()).also { session = it }
    }

    private fun visitorId(): String =
        PreferenceStore.DEFAULT.getString("session.vid")
            ?: UUID.randomUUID().toString().also { PreferenceStore.DEFAULT.edit().putString("session.vid", it) }

    companion object {
        @Volatile
        internal var session: Session? = null
    }
}
