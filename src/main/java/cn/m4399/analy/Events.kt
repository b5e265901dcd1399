package cn.m4399.analy

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The type of a tracked event. */
interface Schema

/**
 * An event the tracker can store and send. It is not Cloneable itself: an implementation names
 * Cloneable, so that its super.clone() is Object's own.
 */
interface Trackable : JsonDeserializable {
    val schema: Schema?
    val isReportable: Boolean
    val timestamp: Long?

    fun copy(): Trackable

    fun fillSessionIds()

    fun setClientTimestamp(ts: Long?)

    fun setReportingId(id: String?)

    fun update()

    fun toJsonObject(): JsonObject
}

/** An event whose body is raw bytes of the given type. */
open class BaseEvent(val data: ByteArrayBuffer, val type: String)

internal enum class ViewEvent { START, END }

/** An event being built: [data] is what gets tracked. */
internal class Event(type: String, val auto: Boolean) {
    val data = AnalyticsEvent(type)
}

internal fun AnalyticsEvent.put(key: String, value: Any?) {
    properties.fields[key] = value
}

/** A page view of one activity, named by its class and title. */
internal class PageViewTracker(private val activity: Activity) : ViewDurationTracker() {
    override fun eventProperty(event: ViewEvent, eventProperty: Event) {
        eventProperty.data.put("\$screen_name", activity.javaClass.name)
        eventProperty.data.put("\$title", activity.title?.toString())
    }
}

/** A value resolved when an event is tracked. */
interface PropertyGetter {
    operator fun get(property: String): Any?
}

class LatePropertyMap {
    class Entry(val key: String, val provider: PropertyGetter, val isCached: Boolean) {
        var cached: Any? = null
    }

    val map = LinkedHashMap<String, Entry>()
}

/**
 * Tracks events with the global properties and session ids and hands them to the uploader. All
 * work runs in order on one background thread.
 */
internal object EventTracker {
    private val merger = EventPropertyMerger()
    val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "analy-tracker").apply { isDaemon = true } }

    @Volatile
    var uploader: EventUploader? = null

    fun execute(block: () -> Unit) {
        executor.execute {
            try {
                block()
            } catch (t: Throwable) {
                if (SdkConfig.debug) Logger.log(t)
            }
        }
    }

    fun track(type: String) = track(AnalyticsEvent(type))

    /** The event's own properties win over the global ones. */
    fun track(event: AnalyticsEvent) {
        event.setClientTimestamp(System.currentTimeMillis())
        execute {
            val merged = JsonObject()
            merger.mergeInto(merged)
            merged.fields.putAll(event.properties.fields)
            event.properties = merged
            event.fillSessionIds()
            uploader?.saveProduct(event)
        }
    }

    private fun putValue(name: String, value: Any) = execute { merger.superProperties.fields[name] = value }

    fun put(name: String, value: Double) = putValue(name, value)

    fun put(name: String, value: Float) = putValue(name, value.toDouble())

    fun putInt(value: Int, name: String) = putValue(name, value.toLong())

    fun put(name: String, value: Long) = putValue(name, value)

    fun put(name: String, value: String) = putValue(name, value)

    fun put(name: String, value: Boolean) = putValue(name, value)

    fun putLate(name: String, isCached: Boolean, getter: PropertyGetter) =
        execute { merger.lateProperties.map[name] = LatePropertyMap.Entry(name, getter, isCached) }

    fun remove(name: String) = execute { merger.removeProperty(name) }
}

/** Stored events, in table store: flag 0 pending, 1 sent and awaiting the reply, 2 unreadable. */
internal class EventStore(context: Context, name: String) {
    val helper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE store(id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL, flag INTEGER NOT NULL DEFAULT 0)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
    private val supplier = WritableDatabaseSupplier(this)

    fun database() = supplier()

    fun insert(item: StoreItem) {
        item.id = database().insertOrThrow("store", null, ContentValues(1).apply { put("json", item.json) })
    }

    /** The oldest pending rows, at most [limit]. */
    fun fetch(limit: Int): List<StoreItem> =
        database().query("store", arrayOf("id", "json"), "flag = ?", arrayOf("0"), null, null, "id", limit.toString())
            .use { c -> buildList { while (c.moveToNext()) add(StoreItem(c.getString(1)).also { it.id = c.getLong(0) }) } }
}

internal class StoreItem(val json: String) {
    var id = 0L
}
