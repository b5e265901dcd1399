/*
 * Checks the library under Robolectric against the harness's loopback server: stored settings
 * outranking the initializer's, the order extensions step through the start, properties reaching
 * events, JSON and event round trips, the typed stores and the file lock. Each test starts from
 * the harness reset, since the config, registry and upload gate are singletons that outlast a
 * test. Tests needing an upload set flushSize to 1 and poll the server with await.
 */
package cn.m4399.analy

import android.util.Log
import cn.m4399.analy.AnalyticsHarness.await
import cn.m4399.analy.AnalyticsHarness.received
import cn.m4399.analy.AnalyticsHarness.server
import cn.m4399.analy.extend.AnalyticsExtendContext
import cn.m4399.analy.extend.AnalyticsExtendManager
import cn.m4399.analy.extend.AnalyticsExtendPropertyGetter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileOutputStream
import java.nio.channels.OverlappingFileLockException

/** The library's start, settings, JSON, storage, properties and extensions. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val app get() = AnalyticsHarness.app

    /**
     * The reset also puts the namespace back to empty, which the store test changes.
     */
    @Before
    fun reset() {
        AnalyticsHarness.reset()
    }

    @Test
    fun startRestoresTheStoredConfigOverTheInitializerAndStartsExtensions() {
        // A stored send_batch_num of 3 outranks the initializer's default flushSize of 20, while
        // sendInterval has no stored value and takes the 7000 passed to start. The fetch time of
        // now goes with expecting no config request.
        PreferenceStore.DEFAULT.edit().putInt("config.send_batch_num", 3).putBoolean("config.debuggable", true)
            .putLong("config.last_fetch_config_time", System.currentTimeMillis())
        val extension = RecordingExtension("e1")
        assertTrue(AnalyticsExtendManager.register(extension))
        // A second extension with an id already taken is refused, so only the first one's steps
        // are recorded.
        assertFalse(AnalyticsExtendManager.register(RecordingExtension("e1")))
        AnalyticsHarness.start { flushInterval = 7000 }
        val config = AppContext.config.current()
        assertEquals(3, config.sendBatchNum)
        assertEquals(7000, config.sendInterval)
        assertTrue(SdkConfig.debug)
        assertEquals(Log.VERBOSE, Logger.level)
        // registered comes at register time and config before any module starts, then preInit and
        // init after the built-in modules, as init orders them.
        assertEquals(listOf("registered", "config", "preInit", "init"), extension.steps)
        assertEquals(0, server.configRequests.size)
    }

    @Test
    fun globalPropertiesShowInTheNextTrackedEvent() {
        AnalyticsExtendManager.register(object : RecordingExtension("props") {
            override fun onRegistered(analyticsExtendContext: AnalyticsExtendContext?) {
                analyticsExtendContext!!.globalProperties.apply {
                    put("g_double", 1.5)
                    put("g_float", 2.5f)
                    put("g_int", 5)
                    put("g_long", 6L)
                    put("g_string", "x")
                    put("g_bool", true)
                    put("g_gone", "y")
                    remove("g_gone")
                    // The getter is handed the property's name, which is why the value reads
                    // late:g_late.
                    late("g_late", true, object : AnalyticsExtendPropertyGetter<String> {
                        override fun get(property: String): Any = "late:$property"
                    })
                }
            }
        })
        AnalyticsHarness.start { flushSize = 1 }
        await("\$AppStart upload") { received("\$AppStart").isNotEmpty() }
        val properties = received("\$AppStart")[0].getJSONObject("properties")
        assertEquals(1.5, properties.getDouble("g_double"), 0.0)
        // Through the server's parsed JSON the Float reads as the double 2.5, and the Int and the
        // Long both read as Int, hence the Int literals.
        assertEquals(2.5, properties.getDouble("g_float"), 0.0)
        assertEquals(5, properties.get("g_int"))
        assertEquals(6, properties.get("g_long"))
        assertEquals("x", properties.get("g_string"))
        assertEquals(true, properties.get("g_bool"))
        assertEquals("late:g_late", properties.get("g_late"))
        assertFalse(properties.has("g_gone"))
    }

    @Test
    fun mergerWidensLateValuesAndDropsNullOnes() {
        val asked = mutableListOf<String>()
        val getter = object : PropertyGetter {
            override fun get(property: String): Any? = asked.add(property).let {
                mapOf("i" to 1, "f" to 0.5f, "n" to null, "o" to JSONObject("{\"a\":[1]}"))[property]
            }
        }
        val merger = EventPropertyMerger()
        // A super property named n is set, yet the result has no n key at all.
        merger.superProperties.fields["n"] = "super"
        // i, f and n are made with the flag true and o with false, which decides whether a second
        // merge asks again.
        listOf("i", "f", "n").forEach { merger.lateProperties.map[it] = LatePropertyMap.Entry(it, getter, true) }
        merger.lateProperties.map["o"] = LatePropertyMap.Entry("o", getter, false)
        val out = JsonObject()
        merger.mergeInto(out)
        merger.mergeInto(JsonObject())
        assertEquals("""{"i":1,"f":0.5,"o":{"a":[1]}}""", out.toJsonString(""))
        assertEquals(1L, out.fields["i"])
        // Seven asks: all four on the first merge, then only i, f and n on the second, so o keeps
        // the value it got the first time; the Int 1 is also stored widened to 1L.
        assertEquals(listOf("i", "f", "n", "o", "i", "f", "n"), asked)
    }

    @Test
    fun jsonObjectWritesBackWhatItParsed() {
        // z before a shows that keys keep their parsed order instead of being sorted.
        val text = """{"z":1,"a":[true,null,2.5,"s"],"m":{"k":-3},"code":"x"}"""
        val json = JsonObject().apply { parse(text) }
        assertEquals(text, json.toJsonString(""))
        assertEquals(1L, json.getLong("z"))
        assertNull(json.getString("z"))
        assertEquals(listOf(true, null, 2.5, "s"), json.getJsonArray("a")!!.list)
        assertEquals(-3L, json.getJsonObject("m")!!.getLong("k"))
        // getCode fails alike for a string value, a null value and an absent key.
        assertThrows(JsonException::class.java) { json.getCode() }
        json.fields["code"] = null
        assertThrows(JsonException::class.java) { json.getCode() }
        json.fields.remove("code")
        assertThrows(JsonException::class.java) { json.getCode() }
        assertThrows(Exception::class.java) { JsonObject().parse("{\"a\":1} x") }
    }

    @Test
    fun extensionJsonBuildsFromTextListsMapsAndOrgJson() {
        val factory = JsonExtendFactory()
        assertEquals("""{"a":[1,2]}""", factory.parse("""{"a":[1,2]}""").toJsonString())
        assertEquals("""[1,"b"]""", factory.parseArray("""[1,"b"]""").toJsonString())
        // The Float 2.5f writes as 2.5, the null stays in place, and the nested map becomes an
        // object.
        assertEquals("""[1,2.5,null,{"k":true}]""", factory.toJsonArray(mutableListOf(1, 2.5f, null, mapOf("k" to true))).toJsonString())
        assertEquals("""{"k":[3]}""", factory.toJsonObject(mutableMapOf("k" to listOf(3))).toJsonString())
        assertEquals("""{"n":null,"a":[1]}""", factory.toJsonObject(JSONObject("""{"n":null,"a":[1]}""")).toJsonString())
        assertEquals("""[{"x":1}]""", factory.toJsonArray(JSONArray("""[{"x":1}]""")).toJsonString())
        assertEquals("{}", factory.newJsonObject().toJsonString())
        assertEquals("[]", factory.newJsonArray().toJsonString())
    }

    @Test
    fun eventsSurviveJsonAndCopiesOwnTheirProperties() {
        val event = AnalyticsEvent("t").apply {
            vid = "v"
            sessionId = "s"
            reportingId = "r"
            clientTimestamp = 42L
            properties.fields["p"] = "q"
        }
        val json = event.toJsonObject().toJsonString("")
        // ${'$'} puts a literal dollar sign in the raw string, so the key is $sid. The fields come
        // out in a fixed order: type, vid, $sid, reporting_id, client_timestamp, properties.
        assertEquals("""{"type":"t","vid":"v","${'$'}sid":"s","reporting_id":"r","client_timestamp":42,"properties":{"p":"q"}}""", json)
        val back = AnalyticsEvent("").apply { fromJsonObject(JsonObject().apply { parse(json) }) }
        assertEquals(json, back.toJsonObject().toJsonString(""))
        // The copy gets its own properties object, so changing the copy leaves the original's q.
        val copy = event.copy() as AnalyticsEvent
        copy.properties.fields["p"] = "changed"
        assertNotSame(event.properties, copy.properties)
        assertEquals("q", event.properties.getString("p"))
        assertEquals("", AnalyticsEvent("x").apply { fromJsonObject(JsonObject()) }.type)
        val bytes = "abc".toByteArray()
        // append with a count of 2 takes only the first two bytes of abc.
        val typed = TypedEvent(ByteArrayBuffer(1).apply { append(bytes, 2) }, "raw")
        assertEquals("raw", typed.type)
        assertEquals("ab", String(typed.data.toByteArray()))
    }

    @Test
    fun storesKeepTheirValues() {
        val tables = KvStore(app, "check").getDatabase()
            .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'kv_%' ORDER BY name", null)
            .use { c -> buildList { while (c.moveToNext()) add(c.getString(0)) } }
        assertEquals(listOf("kv_boolean", "kv_double", "kv_float", "kv_int", "kv_long", "kv_string"), tables)
        PreferenceStore(app, "p").edit().putBoolean("b", false).putInt("i", 7).putLong("l", 1L shl 40).putString("s", "v")
        // A second store on the same name overwrites i; a third sees 8 and keeps the other three
        // values.
        PreferenceStore(app, "p").edit().putInt("i", 8)
        val again = PreferenceStore(app, "p")
        assertEquals(false, again.getBoolean("b"))
        assertEquals(8, again.getInt("i"))
        assertEquals(1L shl 40, again.getLong("l"))
        assertEquals("v", again.getString("s"))
        assertNull(again.getString("i"))
        SdkConfig.namespace = "ns"
        // Setting a namespace after this store was made still hides i, so the namespace is taken
        // at lookup time.
        assertNull(again.getInt("i"))
        val body = TextBodyFactory.textBody("héllo")
        // The content type names UTF-8, and é decodes back from the body's bytes unchanged.
        assertEquals("text/plain; charset=UTF-8", body.contentType)
        assertEquals("héllo", String(body.data.toByteArray(), Charsets.UTF_8))
    }

    @Test
    fun lockedFileHoldsItsLockUntilClosed() {
        val file = File(app.filesDir, "lock")
        LockedFile(file).use {
            // While the LockedFile is open, a second channel in the same JVM cannot lock the file.
            FileOutputStream(file, true).channel.use { other ->
                assertThrows(OverlappingFileLockException::class.java) { other.tryLock() }
            }
        }
        FileOutputStream(file, true).channel.use { other -> other.tryLock()!!.release() }
    }
}
