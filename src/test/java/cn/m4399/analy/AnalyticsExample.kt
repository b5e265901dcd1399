package cn.m4399.analy

import android.app.Activity
import android.os.Looper
import cn.m4399.analy.extend.AnalyticsExtendContext
import cn.m4399.analy.extend.AnalyticsExtendManager
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The README's example: the replacement server on loopback, the library started on an Activity
 * under Robolectric and pointed at it, one extension setting a global property, the activity
 * taken through start, resume, pause and stop, and what the server received printed.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsExample {
    @Test
    fun run() {
        val server = AnalyticsHarness.reset()
        AnalyticsExtendManager.register(object : RecordingExtension("example") {
            override fun onRegistered(analyticsExtendContext: AnalyticsExtendContext?) {
                analyticsExtendContext!!.globalProperties.put("example", "hello")
            }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).create()
        AnalyticsHarness.start(activity.get()) { flushSize = 1 }
        activity.start().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        activity.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        AnalyticsHarness.await("the app's end") { AnalyticsHarness.received("\$AppEnd").size == 2 }
        server.events.forEach { println("server received: $it") }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            exitProcess(if (JUnitCore().run(AnalyticsExample::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
