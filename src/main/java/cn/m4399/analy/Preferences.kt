/*
 * Key-value storage for the library, kept in a SQLite database with one table per value type, plus
 * small helpers. Reads query a type's table for the encoded key. Writes go through Editor, which
 * adds the namespace to the key, and then RawEditor, which inserts with replace-on-conflict.
 * DEFAULT builds the store on the context the library was started with, and builds it again when
 * that context changes. AppPrefs reads flags from a SharedPreferences file named by the MD5 of the
 * app id.
 */
package cn.m4399.analy

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.security.MessageDigest

class KvDbHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // onCreate runs only when the database file is new; with version 1 and an empty onUpgrade,
        // a changed table layout is not applied to an existing file.
        KvStore.createTableStatements.forEach { db.execSQL(it) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}

internal class KvDatabaseOpener(private val store: KvStore) : () -> SQLiteDatabase {
    /**
     * Each call asks the helper for the writable database, and SQLiteOpenHelper opens or creates
     * it on first use.
     */
    override fun invoke(): SQLiteDatabase = store.dbHelper.writableDatabase
}

/** The namespace keeps each namespace's keys apart in a shared store. */
internal object KeyEncoder {
    /**
     * With the namespace ns, the key session.vid is stored as ns.session.vid, and an empty
     * namespace keeps it as session.vid; a key written under one namespace is not found under
     * another.
     */
    fun encode(key: String): String = if (SdkConfig.namespace.isEmpty()) key else "${SdkConfig.namespace}.$key"
}

/**
 * The library's preferences, on [KvStore]'s typed tables: a getter gives null for a key never
 * written, and each put is written at once.
 */
class PreferenceStore(val context: Context, name: String) {
    private val kv = KvStore(context, name)

    /**
     * A nonzero stored int reads as true.
     */
    fun getBoolean(key: String): Boolean? = read("kv_boolean", key) { it.getInt(0) != 0 }

    fun getInt(key: String): Int? = read("kv_int", key) { it.getInt(0) }

    fun getLong(key: String): Long? = read("kv_long", key) { it.getLong(0) }

    fun getString(key: String): String? = read("kv_string", key) { it.getString(0) }

    private fun <T> read(table: String, key: String, value: (Cursor) -> T): T? =
        kv.getDatabase().query(table, arrayOf("v"), "k = ?", arrayOf(KeyEncoder.encode(key)), null, null, null)
            .use { if (it.moveToFirst()) value(it) else null }

    /**
     * Each edit() makes a new editor, and each put writes at once, so there is no commit step.
     */
    fun edit() = Editor(RawEditor(kv))

    /** Encodes each key, then writes through [editor]. */
    class Editor(val editor: RawEditor) {
        fun putBoolean(key: String, value: Boolean) = apply { editor.putBoolean(KeyEncoder.encode(key), value) }

        fun putInt(key: String, value: Int) = apply { editor.putInt(KeyEncoder.encode(key), value) }

        fun putLong(key: String, value: Long) = apply { editor.putLong(KeyEncoder.encode(key), value) }

        fun putString(key: String, value: String) = apply { editor.putString(KeyEncoder.encode(key), value) }
    }

    /** Writes keys as given: they are already encoded. */
    class RawEditor(private val kv: KvStore) {
        fun putBoolean(key: String, value: Boolean) = write("kv_boolean", key) { put("v", value) }

        fun putInt(key: String, value: Int) = write("kv_int", key) { put("v", value) }

        fun putLong(key: String, value: Long) = write("kv_long", key) { put("v", value) }

        fun putString(key: String, value: String) = write("kv_string", key) { put("v", value) }

        private fun write(table: String, key: String, value: ContentValues.() -> Unit) {
            val values = ContentValues(2).apply { put("k", key) }.apply(value)
            // CONFLICT_REPLACE replaces any row that clashes with the new one on a unique
            // constraint of the table.
            kv.getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    companion object {
        private var default: PreferenceStore? = null

        /** The store of the context the library was started with. */
        val DEFAULT: PreferenceStore
            /**
             * The cached store is reused only while its context is the same object as the current
             * application context; otherwise a new store named default is built and cached. The
             * getter is synchronized, so concurrent callers do not build two stores.
             */
            @Synchronized get() = default?.takeIf { it.context === SdkConfig.context.applicationContext }
                ?: PreferenceStore(SdkConfig.context.applicationContext, "default").also { default = it }

        val instance: PreferenceStore
            get() = DEFAULT
    }
}

internal object SdkPreferences {
    val shared: PreferenceStore
        get() = PreferenceStore.DEFAULT
}

/**
 * The SharedPreferences file that older versions kept their flags in. Values stand under a plain
 * key or under the key with the SDK's prefix.
 */
internal class AppPrefs(private val sp: SharedPreferences) {
    fun prefs() = sp

    /**
     * With the sdkName x, the key k becomes x.k.
     */
    fun prefixed(key: String) = "${SdkConfig.sdkName}.$key"

    fun contains(key: String) = sp.contains(key) || sp.contains(prefixed(key))

    /**
     * The prefixed value wins, the plain key is the fallback, and when neither is present the
     * result is false.
     */
    fun getBoolean(key: String) = sp.getBoolean(prefixed(key), sp.getBoolean(key, false))

    fun remove(key: String) {
        // Both forms of the key are removed, and commit writes them synchronously.
        sp.edit().remove(key).remove(prefixed(key)).commit()
    }

    companion object {
        val instance: AppPrefs
            get() = AppPrefs(SdkConfig.context.getSharedPreferences(NameHasher.hash(SdkConfig.appId), Context.MODE_PRIVATE))
    }
}

internal object NameHasher {
    fun hash(name: String): String = Digests.hash(name.toByteArray(Charsets.UTF_8))
}

/** Lower-case hex MD5. */
internal object Digests {
    /**
     * Each of the 16 digest bytes gives two hex digits, and a negative byte is formatted unsigned,
     * so -1 gives ff.
     */
    fun hash(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}

internal object Texts {
    /**
     * Whitespace-only text such as a single space is not empty here.
     */
    fun isEmpty(text: CharSequence?) = text == null || text.isEmpty()
}
