package cn.m4399.analy

import analytics.server.AnalyticsServer
import android.Manifest
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import cn.m4399.analy.api.MobileAnalytics
import cn.m4399.analy.extend.AnalyticsExtend
import cn.m4399.analy.extend.AnalyticsExtendContext
import com.heytap.openid.sdk.OpenIDSDK
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the library on the test's application, pointed at the replacement server. */
object AnalyticsHarness {
    val server: AnalyticsServer by lazy { AnalyticsServer(0, "YOUR_SECRET_KEY").start() }
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun reset(): AnalyticsServer {
        HttpDefaults.server = server.url()
        listOf(server.events, server.batches, server.configRequests, server.sids, server.sessions).forEach { it.clear() }
        server.config = null
        server.configCode = 1
        ExtendRegistry.holder.manager.extensions.clear()
        UploadGate.throttle.lastCheckTime = -1000L
        UploadGate.open = false
        OpenIDSDK.present = true
        SdkConfig.context = app
        SdkConfig.namespace = ""
        // Granted at install on a device; Robolectric grants nothing by itself.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // The wall clock of Android's code agrees with the library's, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        return server
    }

    fun start(context: android.content.Context = app, options: MobileAnalytics.Options.() -> Unit = {}) {
        MobileAnalytics.init(MobileAnalytics.Initializer(context, "app1").apply { this.options.options() })
        settle()
    }

    /** Lets the tracker's thread and the main looper run what they hold. */
    fun settle() {
        repeat(3) {
            EventTracker.executor.submit {}.get()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            settle()
            Thread.sleep(10)
        }
    }

    /** The flags of the stored events, oldest first. */
    fun flags(): List<Int> = EventStore(app, "events").database().rawQuery("SELECT flag FROM store ORDER BY id", null)
        .use { c -> buildList { while (c.moveToNext()) add(c.getInt(0)) } }

    fun received(type: String): List<JSONObject> = server.events.filter { it.getString("type") == type }
}

/** An extension that notes each step of the start it takes part in. */
open class RecordingExtension(override val id: String?) : AnalyticsExtend {
    val steps = mutableListOf<String>()
    override val env = "test"

    override fun preInit(context: android.content.Context) {
        steps.add("preInit")
    }

    override fun init(initializer: MobileAnalytics.Initializer) {
        steps.add("init")
    }

    override fun configInitializer(initializer: MobileAnalytics.Initializer?) {
        steps.add("config")
    }

    override fun onRegistered(analyticsExtendContext: AnalyticsExtendContext?) {
        steps.add("registered")
    }
}
