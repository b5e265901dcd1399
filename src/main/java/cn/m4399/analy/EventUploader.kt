/*
 * Persists tracked events in an SQLite-backed EventStore and uploads them in batches. Each row's
 * flag is 0 while pending, 1 after being sent, and 2 if it could not be parsed. preInit must run
 * before init. init resets flag-1 rows to 0, loads the batch size and interval from config, and
 * starts the flush timer. saveProduct inserts a row and uploads once enough rows are pending, and
 * the timer calls checkAndUpload until none are left. A successful reply deletes the sent rows.
 */
package cn.m4399.analy

import android.content.ContentValues
import android.content.Context
import android.os.SystemClock
import android.util.Log
import cn.m4399.analy.api.MobileAnalytics

/**
 * Uploader to report track events stored in database. Note that this is used internally.
 * <p>
 * Stored events are uploaded when enough of them are cached or when the flush timer fires.
 */
internal class EventUploader(private val name: String, private val uploadClient: UploadClient) :
    UploadModule {
    /**
     * Number of pending rows needed before saveProduct uploads. init replaces the default 2 with
     * the config value.
     */
    private var batchSize = 2
    /**
     * Always true, so sent rows are marked 1 and deleted on a successful reply rather than deleted
     * right away.
     */
    private val deleteUploaded = true

    private lateinit var store: EventStore

    private lateinit var flushTimer: FlushTimer

    override fun preInit(context: Context) {
        var name = name

        // The namespace suffix separates stores. For example, name "events" with namespace "x"
        // opens "events:x".
        if (SdkConfig.namespace.isNotEmpty()) name += ":${SdkConfig.namespace}"
        store = EventStore(context.applicationContext, name)
    }

    override fun init(initializer: MobileAnalytics.Initializer) {
        try {
            migrateSharedPrefs()
        } catch (t: Throwable) {
            if (SdkConfig.debug) Logger.log(t)
        }

        if (deleteUploaded) {
            // Items marked as uploading are pending again.
            try {
                var values: ContentValues = ContentValues(1)
                values.put("flag", 0);
                var db = store.database()
                // Rows still at 1 from a previous run got no reply and become pending again.
                db.update("store", values, "flag = ?", arrayOf("1"))
            } catch (e: Exception) {
                if (SdkConfig.debug) Logger.log(e)
            }
        }

        val uploadConfig = AppContext.config.current()
        this.batchSize = uploadConfig.sendBatchNum
        // Initialize flush timer
        val flushInterval = uploadConfig.sendInterval

        flushTimer = FlushTimer(flushInterval) { checkAndUpload() }
        flushTimer.start()
    }

    /**
     * 保存实际要发送的消息
     * @param product 要发送的消息
     */
    fun saveProduct(product: Trackable) {
        store.insert(StoreItem(product.toJsonObject().toJsonString("")))
        var db = store.database()
        val sqlCursor = db.query("store", arrayOf("COUNT(id) AS count"), "flag=?", arrayOf("0"), null, null, null)
        // A cursor with no row gives -1, which stays below any positive batchSize.
        val count = if (sqlCursor.moveToNext()) sqlCursor.getLong(sqlCursor.getColumnIndexOrThrow("count")) else -1L
        sqlCursor.close()
        // Upload tracking messages when they reach a certain number.
        if (count >= this.batchSize) {
            val context = SdkConfig.context
            val throttle = UploadGate.throttle
            var refresh = true
            // Re-check the gate at most once per second.
            synchronized(throttle) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                if (elapsedRealtime - throttle.lastCheckTime >= 1000L) {
                    throttle.lastCheckTime = elapsedRealtime
                } else {
                    refresh = false
                }
            }
            if (refresh) {
                UploadGate.open = UploadGate.check(context)
            }
            if (UploadGate.open) {
                if (UploadClient.isAvailable()) upload()
            }
        }
        // Start the flush timer.
        flushTimer.start()
    }

    private fun upload() {
        // Fetch `batchSize` messages and upload them to server.
        val items = store.fetch(this.batchSize)

        val messages = JsonArray()
        // Validate and collect all items to JSONArray.
        val flushStoreItemIdList = ArrayList<Long>(items.size)
        // Rows that parse are stamped with $flush_time and their ids are kept. Rows that fail are
        // set to flag 2, so later pending counts skip them.
        items.forEach { item ->
            val msg = try {
                JsonObject().apply {
                    parse(item.json)
                }
            } catch (t: Throwable) {
                if (SdkConfig.debug) Logger.log(t)
                null
            }

            if (msg != null) {
                val now = System.currentTimeMillis()
                msg.fields["\$flush_time"] = now

                messages.list.add(msg)

                if (SdkConfig.debug) Logger.log(Log.DEBUG, "%s", msg.toJsonString("    "))

                flushStoreItemIdList.add(item.id)
            } else {
                // Mark items that cannot be parsed.
                store.database().update(
                    "store", ContentValues(1).apply {
                        put("flag", 2)
                    }, """
                     id = ?
                """.trimIndent(), arrayOf(item.id.toString())
                )
            }

        }
        val client = uploadClient

        val json = messages.toJsonString("")

        // reply runs later with the server's answer. Only ok deletes the collected ids, so rows
        // from a failed batch stay at 1 until the next init.
        client.send(
            body = RequestBodies.from(
                hashMapOf(
                    "sdk" to AppContext.environment.sdk.sdkName,
                    "gzip" to "1",
                    "encrypt_key" to SdkConfig.aesKeyCipherText,
                    "data_list" to DataEncoder.encode(json, true)
                )
            ),
            type = 0,
            reply = { ok ->
                deleteUploadedIds(flushStoreItemIdList, ok)
            }
        )
        // Uses one placeholder per id; three ids give "id in (?,?,?)".
        if (deleteUploaded) {
            // Mark the sent items as uploading until the server replies.
            var db = store.database()

            val query = "id in (${flushStoreItemIdList.joinToString(",") { "?" }})"
            val updates = ContentValues(1)
            updates.put("flag", 1);
            val args = flushStoreItemIdList.map { it.toString() }.toTypedArray()
            db.update("store", updates, query, args)
        } else {
            var db = store.database()
            val query = "id in (${flushStoreItemIdList.joinToString(",") { "?" }})"
            val args = flushStoreItemIdList.map { it.toString() }.toTypedArray()
            db.delete("store", query, args)
        }

    }

    private fun checkAndUpload() {
        val db = store.database()

        val sqlCursor = db.query("store", arrayOf("COUNT(id) AS count"), "flag=?", arrayOf("0"), null, null, null)
        val count = if (sqlCursor.moveToNext()) sqlCursor.getLong(sqlCursor.getColumnIndexOrThrow("count")) else -1L
        sqlCursor.close()
        // Any pending row triggers an upload here, whereas saveProduct waits for a full batch.
        if (count > 0) {
            val context = SdkConfig.context
            val throttle = UploadGate.throttle
            var refresh = true
            // Re-check the gate at most once per second.
            synchronized(throttle) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                if (elapsedRealtime - throttle.lastCheckTime >= 1000L) {
                    throttle.lastCheckTime = elapsedRealtime
                } else {
                    refresh = false
                }
            }
            if (refresh) {
                UploadGate.open = UploadGate.check(context)
            }
            if (UploadGate.open) {
                if (UploadClient.isAvailable()) upload()
            }
        } else {
            // Nothing left to upload, stop the flush timer.
            if (flushTimer.running.compareAndSet(true, false)) {
                UiThread.handler.removeCallbacks(flushTimer.runnable)
            }
        }
    }

    /**
     * Rows are deleted only on ok. On failure they keep flag 1.
     */
    private fun deleteUploadedIds(ids: ArrayList<Long>, ok: Boolean) {
        if (deleteUploaded) {
            if (ok) {
                var db = store.database()
                val query = "id in (${ids.joinToString(",") { "?" }})"
                val args = ids.map { it.toString() }.toTypedArray()
                db.delete("store", query, args)
            }
        }
    }

    /**
     * The legacy file name hashes appId with the name that has no namespace suffix. Only String
     * values are copied, and the file is then cleared so the move runs once.
     */
    private fun migrateSharedPrefs() {
        // Move events left in the old SharedPreferences into the store.
        val legacyName = NameHasher.hash(SdkConfig.appId + "_" + name)
        val sp = SdkConfig.context.getSharedPreferences(legacyName, Context.MODE_PRIVATE)
        val all = sp.all
        if (all.isEmpty()) return

        for ((_, value) in all) {
            when (value) {
                is String -> {
                    store.insert(StoreItem(value))
                }
                else -> {}
            }
        }

        sp.edit().clear().apply()
    }
}
