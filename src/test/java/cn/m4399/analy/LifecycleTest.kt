/*
 * Drives activities through Robolectric, where idleFor on the main looper's shadow moves the clock
 * and runs what falls due. It checks the lifecycle records in PreferenceStore.DEFAULT, the events
 * the server gets, page views and device ids. As these tests show, a lifecycle opens at the first
 * started activity and, once the last stop is followed by 30 seconds with no return, ends
 * reporting the time from start to last stop. Calling settle between steps lets the tracker's
 * thread and the looper catch up.
 */
package cn.m4399.analy

import android.app.Activity
import android.content.Context
import android.os.Looper
import cn.m4399.analy.AnalyticsHarness.await
import cn.m4399.analy.AnalyticsHarness.received
import cn.m4399.analy.AnalyticsHarness.settle
import cn.m4399.analy.api.MobileAnalytics
import com.heytap.openid.sdk.OpenIDSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** App lifecycle, page views, sessions and device ids. */
@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    private val app get() = AnalyticsHarness.app
    private val store get() = PreferenceStore.DEFAULT
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun reset() {
        AnalyticsHarness.reset()
    }

    /** $AppEnd events the lifecycle sent, which carry a duration. */
    private fun ends() = received("\$AppEnd").filter { it.getJSONObject("properties").has("\$duration") }

    /** $AppStart events the lifecycle sent, once at least [count] are uploaded. */
    private fun starts(count: Int): List<JSONObject> {
        val starts = { received("\$AppStart").filter { it.getJSONObject("properties").has("\$is_first_time") } }
        await("\$AppStart") { starts().size >= count }
        return starts()
    }

    @Test
    fun aLifecycleBeginsAtTheFirstStartAndEndsAfterTheTimeout() {
        AnalyticsHarness.start { flushSize = 1 }
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        settle()
        // The !! holds because setup alone records the start time.
        val start = store.getLong("app_life.app_start_milliseconds")!!
        assertEquals(false, store.getBoolean("app_life.app_end_completed"))
        // first_time is already stored false, though the start event still says true.
        assertEquals(false, store.getBoolean("app_life.first_time"))
        looper.idleFor(Duration.ofSeconds(12))
        activity.pause().stop()
        settle()
        val alive = store.getLong("app_life.app_alive_milliseconds")!!
        // Twelve seconds resumed put the alive time 12000 to 12100 ms after the start.
        assertTrue(alive - start in 12_000..12_100)
        // There is no end 29 seconds after the stop and one after the 30th, which puts the timeout
        // between them.
        looper.idleFor(Duration.ofSeconds(29))
        settle()
        assertTrue(ends().isEmpty())
        looper.idleFor(Duration.ofSeconds(1))
        await("\$AppEnd") { ends().size == 1 }
        // The duration is the 12 s from start to stop, not counting the 30-second wait.
        assertEquals(alive - start, ends()[0].getJSONObject("properties").getLong("\$duration"))
        assertEquals(true, store.getBoolean("app_life.app_end_completed"))
        val first = starts(1).single()
        assertEquals(true, first.getJSONObject("properties").getBoolean("\$is_first_time"))
        // The first start is tagged with the session that is current now.
        assertEquals(AppContext.sessions.current.sessionId, first.getString("\$sid"))
    }

    @Test
    fun aReturnWithinTheTimeoutKeepsTheLifecycle() {
        AnalyticsHarness.start { flushSize = 1 }
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        activity.pause().stop()
        looper.idleFor(Duration.ofSeconds(20))
        // The return comes after 20 seconds, within the timeout, so the next 60 seconds bring no
        // end and the starts stay at one.
        activity.restart().resume()
        looper.idleFor(Duration.ofSeconds(60))
        settle()
        assertTrue(ends().isEmpty())
        assertEquals(1, starts(1).size)
    }

    @Test
    fun legacyRecordsMoveOnceAndAnUnendedLifecycleIsReportedAtTheNextStart() {
        // appId is set first so the legacy file's hashed name matches the one the start looks for.
        SdkConfig.appId = "app1"
        val legacy = app.getSharedPreferences(NameHasher.hash("app1"), Context.MODE_PRIVATE)
        // The legacy lifecycle started at 1000, was last alive at 4000, never ended, and is not a
        // first install.
        legacy.edit().putBoolean("\$first_install", false).putLong("analy.app_start_milliseconds", 1000)
            .putLong("analy.app_alive_milliseconds", 4000).putBoolean("analy.app_end_complete", false).commit()
        AnalyticsHarness.start { flushSize = 1 }
        settle()
        // The legacy file is emptied, so later starts have nothing to move again.
        assertTrue(legacy.all.isEmpty())
        assertEquals(false, store.getBoolean("app_life.first_time"))
        Robolectric.buildActivity(Activity::class.java).setup()
        await("the unended lifecycle") { ends().size == 1 }
        // The unended lifecycle is reported with 4000 - 1000 = 3000 ms once an activity starts.
        assertEquals(3000, ends()[0].getJSONObject("properties").getLong("\$duration"))
        assertEquals(false, starts(1).single().getJSONObject("properties").getBoolean("\$is_first_time"))
    }

    @Test
    fun aRepeatedStopLeavesTheAliveTime() {
        AnalyticsHarness.start()
        // The tracker is built directly and never registered, so only the calls here reach it.
        val tracker = AppLifecycleTracker(null)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        tracker.onActivityStarted(activity)
        tracker.onActivityStopped(activity)
        looper.idle()
        val alive = store.getLong("app_life.app_alive_milliseconds")
        looper.idleFor(Duration.ofSeconds(5))
        // A second stop with no start in between keeps the alive time from the first stop, even
        // five seconds later.
        tracker.onActivityStopped(activity)
        looper.idle()
        assertEquals(alive, store.getLong("app_life.app_alive_milliseconds"))
    }

    @Test
    fun eachResumedActivityIsAPageViewEndedByItsPause() {
        AnalyticsHarness.start { flushSize = 1 }
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        looper.idleFor(Duration.ofMillis(2500))
        activity.pause()
        await("\$ViewEnd") { received("\$ViewEnd").isNotEmpty() }
        val view = received("\$ViewEnd").single().getJSONObject("properties")
        // Paused after 2.5 s resumed, the view lasts 2500 to 2600 ms.
        assertTrue(view.getLong("\$duration") in 2500..2600)
        assertEquals(Activity::class.java.name, view.getString("\$screen_name"))
        assertEquals(1, received("\$ViewStart").size)
        // A new tracker's end adds no second $ViewEnd.
        PageViewTracker(activity.get()).end()
        settle()
        assertEquals(1, received("\$ViewEnd").size)
    }

    @Test
    fun withANamespaceNoPageViewsAreTracked() {
        MobileAnalytics.init(MobileAnalytics.Initializer(app, "app1").apply { namespace = "ns" })
        Robolectric.buildActivity(Activity::class.java).setup().pause()
        settle()
        // Only the namespaced database events:ns exists, journal files aside.
        assertEquals(listOf("events:ns"), app.databaseList().filter { it.startsWith("events") && !it.endsWith("-journal") })
        // Matching $View covers both $ViewStart and $ViewEnd in what was stored.
        assertTrue(EventStore(app, "events:ns").fetch(10).none { it.json.contains("\$View") })
    }

    @Test
    fun deviceIdsAnswerFromTheCacheFirstAndKeepANewId() {
        val answers = mutableListOf<MdidInfo?>()
        SdkPreferences.shared.edit().putString("mdid.data", MdidInfo("cached").toJsonObject().toJsonString(""))
        // With a cached value the only answer is that value, while the device's fresh id is what
        // gets stored.
        MdidLoader.requestMdid(app) { answers.add(it) }
        val device = OpenIDSDK().getOAID(app)
        assertEquals(listOf(MdidInfo("cached")), answers)
        assertTrue(SdkPreferences.shared.getString("mdid.data")!!.contains(device))
        SdkPreferences.shared.edit().putString("mdid.data", "{broken")
        // An unreadable cache is passed over and the device id is answered.
        MdidLoader.requestMdid(app) { answers.add(it) }
        assertEquals(MdidInfo(device), answers.last())
        OpenIDSDK.present = false
        // With no id provider present the answer is null.
        MdidLoader.requestMdid(app) { answers.add(it) }
        assertEquals(listOf(MdidInfo(device), null), answers.takeLast(2))
        assertFalse(SdkConfig.isMiui)
        assertNull(MdidInfo().oaid)
    }
}
