/*
 * Holds one JSON object as an ordered map from name to value. readFrom fills the map from a
 * JsonReader, the typed getters read values back, and writeTo emits the same map. The lenient
 * getters return null for a missing, null or mistyped field and log the mismatch only in debug
 * mode, while getCode throws JsonException in those cases.
 */
package cn.m4399.analy

import android.util.JsonReader
import android.util.JsonWriter
import android.util.Log

class JsonObject : JsonBase() {

    /**
     * LinkedHashMap keeps insertion order, so writeTo outputs fields in the order readFrom met
     * them or callers added them.
     */
    val fields = LinkedHashMap<String, Any?>()

    fun getBoolean(name: String): Boolean? {
        return this.fields[name]?.let {
            if (it is Boolean?) {
                it
            } else {
                if (SdkConfig.debug) {
                    Logger.log(Log.ERROR,"field value type not is Boolean: %s -> %s", name, it)
                }
                null
            }
        }
    }

    fun getJsonArray(name: String): JsonArray? {
        return this.fields[name]?.let {
            if (it is JsonArray) {
                it
            } else {
                if (SdkConfig.debug) {
                    Logger.log(Log.ERROR, "field value type not is JsonArray: %s -> %s", name, it)
                }
                null
            }
        }
    }

    fun getJsonObject(name: String): JsonObject? {
        return this.fields[name]?.let {
            if (it is JsonObject) {
                it
            } else {
                if (SdkConfig.debug) {
                    Logger.log(Log.ERROR, "field value type not is JsonObject: %s -> %s", name, it)
                }
                null
            }
        }
    }

    fun getLong(name: String): Long? {
        return this.fields[name]?.let {
            // The check is exact on the boxed type, so a field holding Int 5 gives null here
            // rather than 5L.
            if (it is Long?) {
                it
            } else {
                if (SdkConfig.debug) {
                    Logger.log(Log.ERROR, "field value type not is Long: %s -> %s", name, it)
                }
                null
            }
        }
    }

    fun getString(name: String): String? {
        return this.fields[name]?.let {
            if (it is String?) {
                it
            } else {
                if (SdkConfig.debug) {
                    Logger.log(Log.ERROR, "field value type not is String: %s -> %s", name, it)
                }
                null
            }
        }
    }

    fun getCode(): Long {
        // containsKey tells an absent key apart from one mapped to null, and each case gets its
        // own exception message.
        if (!this.fields.containsKey("code")) {
            throw JsonException("no exists field: " + "code")
        }

        val value = this.fields["code"] ?: throw JsonException("field value is null: " + "code")

        if (value is Long) {
            return value
        }

        throw JsonException("field value type not is Long: " + "code" + " ->" + " " + value)
    }

    override fun readFrom(reader: JsonReader) {
        // Clearing first means a reused object keeps no field from an earlier read. A name
        // repeated inside one object keeps its last value.
        this.fields.clear()

        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val value = JsonValueReader.read(reader)
            this.fields[name] = value
        }
        reader.endObject()
    }

    override fun writeTo(writer: JsonWriter) {
        writer.beginObject()
        this.fields.forEach { (name, value) ->
            JsonValueWriter.write(writer.name(name), value)
        }
        writer.endObject()
    }
}
