/*
 * Owns a SQLite key-value store. It holds a KvDbHelper named with the shared prefix and a database
 * that KvDatabaseOpener opens lazily on the first getDatabase call.
 */
package cn.m4399.analy

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import java.io.Closeable

class KvStore(context: Context, name: String) : Closeable {

    /**
     * For the name "events" the helper is given SdkConfig.sdkName + "_kv_events".
     */
    val dbHelper: KvDbHelper = KvDbHelper(context, tablePrefix + name)
    private val database = lazy(KvDatabaseOpener(this))

    override fun close() {
        try {
            this.dbHelper.close()
        } catch (e: Throwable) {
            if (SdkConfig.debug) {
                Logger.log(e)
            }
        }
    }

    fun getDatabase(): SQLiteDatabase {
        return this.database.value
    }

    companion object {

        val tablePrefix = SdkConfig.sdkName + "_kv_"
        /**
         * There is one table per value type, each keyed by a unique text k. A key holds at most
         * one value per type but may appear in several tables.
         */
        val createTableStatements = arrayOf(
            "CREATE TABLE kv_string(k TEXT NOT NULL PRIMARY KEY, v TEXT NOT NULL);",
            "CREATE TABLE kv_boolean(k TEXT NOT NULL PRIMARY KEY, v BOOLEAN NOT NULL);",
            "CREATE TABLE kv_int(k TEXT NOT NULL PRIMARY KEY, v INT(4) NOT NULL);",
            "CREATE TABLE kv_long(k TEXT NOT NULL PRIMARY KEY, v INT(8) NOT NULL);",
            "CREATE TABLE kv_float(k TEXT NOT NULL PRIMARY KEY, v FLOAT NOT NULL);",
            "CREATE TABLE kv_double(k TEXT NOT NULL PRIMARY KEY, v DOUBLE NOT NULL);"
        )
    }
}
