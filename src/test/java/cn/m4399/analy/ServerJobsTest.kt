/*
 * Drives the analytics SDK under Robolectric against a local test server, checking event upload,
 * remote config, debug mode and SID fetching. Each test resets the harness, starts the SDK once or
 * twice, then polls with await until the server's record or the stored row flags reach the
 * expected state. flags() lists one flag per stored event row; going by the waits, 0 marks a
 * pending row, 1 a row taken for sending and 2 a row that would not parse. The unreachable address
 * makes uploads and fetches fail without stopping the server.
 */
package cn.m4399.analy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import cn.m4399.analy.AnalyticsHarness.await
import cn.m4399.analy.AnalyticsHarness.flags
import cn.m4399.analy.AnalyticsHarness.server
import cn.m4399.analy.AnalyticsHarness.settle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** Events to the server, remote config, debug mode and SID, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private val app get() = AnalyticsHarness.app
    private val store get() = PreferenceStore.DEFAULT
    private val unreachable = "http://127.0.0.1:1"

    @Before
    fun reset() {
        AnalyticsHarness.reset()
    }

    @Test
    fun pendingEventsGoAsOneBatchOnceTheBatchSizeIsReached() {
        // Each start stores two rows, $AppStart and $AppEnd, so with a batch size of 3 the third
        // event tracked here fills the batch and all three go in one request.
        AnalyticsHarness.start { flushSize = 3 }
        assertEquals(listOf(0, 0), flags())
        EventTracker.track("third")
        await("the batch") { server.batches == listOf(3) }
        assertEquals(listOf("\$AppStart", "\$AppEnd", "third"), server.events.map { it.getString("type") })
        assertTrue(server.events.all { it.has("\$flush_time") && it.getString("vid") == AppContext.sessions.current.vid })
        await("rows deleted") { flags().isEmpty() }
    }

    @Test
    fun theFlushTimerSendsWhatIsPendingInTurnWithTheSaves() {
        AnalyticsHarness.start { flushInterval = 2000 }
        assertEquals(listOf(0, 0), flags())
        val saving = CountDownLatch(1)
        EventTracker.execute { saving.await() }
        // Advances the main looper's clock by one flush interval so the timer fires while the
        // latch still holds the tracker's thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        // While the tracker's thread is busy, the timer reads no row that a save could read too.
        assertEquals(listOf(0, 0), flags())
        // Once the save finishes the flush goes ahead: the two start rows go as one batch and are
        // deleted.
        saving.countDown()
        await("the flush") { server.batches == listOf(2) && flags().isEmpty() }
    }

    @Test
    fun rowsOfAFailedUploadArePendingAgainAtTheNextStart() {
        HttpDefaults.server = unreachable
        AnalyticsHarness.start { flushSize = 2 }
        // With the server unreachable the batch of two fails but its rows keep flag 1; the next
        // start must make them pending again, so flags reads the two old rows plus two new start
        // rows, all 0.
        await("rows marked sent") { flags() == listOf(1, 1) }
        HttpDefaults.server = server.url()
        AnalyticsHarness.start()
        assertEquals(listOf(0, 0, 0, 0), flags())
    }

    @Test
    fun aRowThatWontParseIsMarkedAndLeft() {
        // With a batch size of 2 the flush takes the bad row and one start row; the test expects
        // the bad row flagged 2 and kept, a batch of one sent, and the other start row left
        // pending.
        EventStore(app, "events").insert(StoreItem("{not json"))
        AnalyticsHarness.start { flushSize = 2 }
        await("the batch") { server.batches == listOf(1) }
        await("the sent row deleted") { flags() == listOf(2, 0) }
    }

    @Test
    fun eventsLeftInTheOldPreferencesMoveIntoTheStoreOnce() {
        // Stores one event under the hashed old preference name, next to an int entry that is not
        // an event string.
        app.getSharedPreferences(NameHasher.hash("app1_events"), Context.MODE_PRIVATE).edit()
            .putString("1", """{"type":"old"}""").putInt("2", 7).commit()
        AnalyticsHarness.start()
        AnalyticsHarness.start()
        val stored = EventStore(app, "events").fetch(10).map { it.json }
        assertEquals(1, stored.count { it == """{"type":"old"}""" })
        // Two starts add four start rows, so 5 means the old event moved exactly once and the int
        // entry was not carried over.
        assertEquals(5, stored.size)
    }

    @Test
    fun theFirstStartOfTheDayFetchesStoresAndAppliesTheConfig() {
        server.config = JSONObject("""{"send_batch_num":2,"send_interval":9000,"debuggable":false,"cancelled_event":["x"]}""")
        AnalyticsHarness.start()
        await("the config stored") { store.getLong("config.last_fetch_config_time") != null }
        assertEquals(app.packageName, server.configRequests.single()["package_name"])
        assertEquals(2, store.getInt("config.send_batch_num"))
        assertEquals("[\"x\"]", store.getString("config.cancelled_event"))
        assertEquals(setOf("x"), AppContext.config.current().cancelledEvents)
        // With no config offered, the second start on the same day must not ask again and must use
        // the stored values: interval 9000 and batches of 2, so the four start rows go as two
        // batches of 2.
        server.config = null
        AnalyticsHarness.start()
        assertEquals(1, server.configRequests.size)
        assertEquals(9000, AppContext.config.current().sendInterval)
        await("batches of the stored size") { server.batches == listOf(2, 2) && flags().isEmpty() }
    }

    @Test
    fun aConfigFetchedOnAnotherDayIsFetchedAgain() {
        SdkConfig.context = app
        // A last fetch two days back counts as another day, so the start must request the config
        // again.
        store.edit().putLong("config.last_fetch_config_time", System.currentTimeMillis() - 2 * 86_400_000L)
        AnalyticsHarness.start()
        await("a config request") { server.configRequests.size == 1 }
    }

    @Test
    fun aBadCodeOrServerErrorStoresNothing() {
        server.config = JSONObject("""{"send_batch_num":2}""")
        // The server answers with a result code other than the default, so the answer must not be
        // stored or applied.
        server.configCode = 5
        AnalyticsHarness.start { flushSize = 30 }
        await("a config request") { server.configRequests.size == 1 }
        HttpDefaults.server = unreachable
        // The second start cannot reach the server at all; settle lets pending work finish before
        // the checks.
        AnalyticsHarness.start { flushSize = 30 }
        settle()
        assertNull(store.getLong("config.last_fetch_config_time"))
        assertNull(store.getInt("config.send_batch_num"))
        // Nothing was applied, so the batch size set at start, 30, stays in force.
        assertEquals(30, AppContext.config.current().sendBatchNum)
    }

    @Test
    fun debugModeShowsWhatTheServerAnswered() {
        server.sessions.add("s1")
        AnalyticsHarness.start()
        // The server knows only session s1, so enabling s1 succeeds and s2 fails, each shown as a
        // toast.
        DebugModeModule().enableDebugMode("s1")
        await("success") { ShadowToast.getTextOfLatestToast() == "debug mode enable succeed" }
        DebugModeModule().enableDebugMode("s2")
        await("failure") { ShadowToast.getTextOfLatestToast() == "debug mode enable failed" }
    }

    @Test
    fun aDebugLinkOpensDebugModeInDebugBuilds() {
        server.sessions.add("s9")
        AnalyticsHarness.start { debuggable = true }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("app://debug?analy_debug_session=s9"))
        // Starting a plain activity with a link carrying analy_debug_session is enough for the
        // debuggable SDK to enable debug mode for s9.
        Robolectric.buildActivity(Activity::class.java, link).setup()
        await("success") { ShadowToast.getTextOfLatestToast() == "debug mode enable succeed" }
    }

    @Test
    fun sidFetcherGivesTheSidTheServerHandedOutOrTheError() {
        AnalyticsHarness.start()
        val answers = mutableListOf<Pair<Exception?, SidRequest?>>()
        // On success the answer carries the one SID the server handed out; with the server
        // unreachable the second call gets an exception and no answer.
        SidFetcher().fetchSid(SidRequestBody("v1", "app1")) { e, r -> answers.add(e to r) }
        await("the SID") { answers.size == 1 }
        assertEquals(server.sids.single(), answers[0].second!!.sid)
        HttpDefaults.server = unreachable
        SidFetcher().fetchSid(SidRequestBody("v1", "app1")) { e, r -> answers.add(e to r) }
        await("the error") { answers.size == 2 }
        assertTrue(answers[1].first != null && answers[1].second == null)
    }
}
