/*
 * A small JSON model over Android's streaming JsonReader and JsonWriter. JsonBase.parse feeds a
 * reader to readFrom, and toJsonString drives writeTo. JsonValueReader and JsonValueWriter map
 * each token or value between JSON and Kotlin types, and nested objects and arrays recurse through
 * them. JsonConverter brings org.json values, lists and maps into the same model, and the wrappers
 * give objects and arrays to extensions as JSON text.
 */
package cn.m4399.analy

import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import cn.m4399.analy.extend.json.AnalyticsExtendJsonArray
import cn.m4399.analy.extend.json.AnalyticsExtendJsonObject
import org.json.JSONArray
import org.json.JSONObject
import java.io.StringReader
import java.io.StringWriter

/** A JSON value that reads and writes itself; integers read as Long, other numbers as Double. */
abstract class JsonBase {
    abstract fun readFrom(reader: JsonReader)

    abstract fun writeTo(writer: JsonWriter)

    fun parse(json: String) {
        val reader = JsonReader(StringReader(json))
        readFrom(reader)
        // readFrom has already filled this object before the check, so when the parse fails on
        // trailing text the object still holds the value it read.
        if (reader.peek() != JsonToken.END_DOCUMENT) throw JsonException("unexpected text after the value")
    }

    /** An empty indent gives the compact form. */
    fun toJsonString(indent: String): String {
        val out = StringWriter()
        JsonWriter(out).apply {
            setIndent(indent)
            writeTo(this)
            // The flush pushes any buffered output into the StringWriter before its text is read.
            flush()
        }
        return out.toString()
    }
}

class JsonArray : JsonBase() {
    val list = ArrayList<Any?>()

    val size: Int
        get() = list.size

    /**
     * A null element or one of another type throws JsonException, and an index outside the list
     * throws from ArrayList.
     */
    fun getString(index: Int): String = list[index] as? String ?: throw JsonException("not a string at $index")

    override fun readFrom(reader: JsonReader) {
        // The list is cleared so that reading again replaces its contents rather than appending to
        // them.
        list.clear()
        reader.beginArray()
        while (reader.hasNext()) list.add(JsonValueReader.read(reader))
        reader.endArray()
    }

    override fun writeTo(writer: JsonWriter) {
        writer.beginArray()
        list.forEach { JsonValueWriter.write(writer, it) }
        writer.endArray()
    }
}

class JsonException(message: String) : Exception(message)

/** Something that fills itself from a parsed JSON object. */
interface JsonDeserializable {
    fun fromJsonObject(jsonObject: JsonObject)
}

internal object JsonValueReader {
    fun read(reader: JsonReader): Any? = when (reader.peek()) {
        JsonToken.BEGIN_OBJECT -> JsonObject().also { it.readFrom(reader) }
        JsonToken.BEGIN_ARRAY -> JsonArray().also { it.readFrom(reader) }
        JsonToken.BOOLEAN -> reader.nextBoolean()
        JsonToken.NULL -> reader.nextNull().let { null }
        // The number is read as text first: 42 becomes Long 42, while 4.2 or 1e3 become Double,
        // and a whole number beyond Long's range, such as 9223372036854775808, fails toLongOrNull
        // and becomes a Double.
        JsonToken.NUMBER -> reader.nextString().let { it.toLongOrNull() ?: it.toDouble() }
        else -> reader.nextString()
    }
}

internal object JsonValueWriter {
    fun write(writer: JsonWriter, value: Any?) {
        when (value) {
            // Float is widened to Double and Int, Short and Byte to Long, which matches what the
            // reader produces; any other type, such as a Map, throws JsonException.
            null -> writer.nullValue()
            is String -> writer.value(value)
            is Boolean -> writer.value(value)
            is Double, is Float -> writer.value((value as Number).toDouble())
            is Long, is Int, is Short, is Byte -> writer.value((value as Number).toLong())
            is JsonBase -> value.writeTo(writer)
            else -> throw JsonException("unsupported value type: " + value.javaClass.name)
        }
    }
}

/** Turns org.json values, lists and maps into the library's JSON, widening Int and Float. */
internal object JsonConverter {
    fun convert(jo: JSONObject): JsonObject =
        JsonObject().also { o -> jo.keys().forEach { o.fields[it] = value(jo.opt(it)) } }

    fun convert(ja: JSONArray): JsonArray =
        JsonArray().also { a -> for (i in 0 until ja.length()) a.list.add(value(ja.opt(i))) }

    fun convert(list: List<*>): JsonArray = JsonArray().also { a -> list.forEach { a.list.add(value(it)) } }

    /**
     * Keys are turned into text with toString, so an Int key 1 becomes "1", and when two keys give
     * the same text the later one wins.
     */
    fun convert(map: Map<*, *>): JsonObject =
        JsonObject().also { o -> map.forEach { (k, v) -> o.fields[k.toString()] = value(v) } }

    /**
     * JSONObject.NULL becomes a Kotlin null. Other values, such as Long, Double, String and
     * Boolean, pass through unchanged, as does any unknown type, and JsonValueWriter would reject
     * such a type when writing.
     */
    private fun value(v: Any?): Any? = when (v) {
        null, JSONObject.NULL -> null
        is JSONObject -> convert(v)
        is JSONArray -> convert(v)
        is Map<*, *> -> convert(v)
        is List<*> -> convert(v)
        is Int, is Short, is Byte -> (v as Number).toLong()
        is Float -> v.toDouble()
        else -> v
    }
}

/** A dotted path into a JSON object, such as data.code. */
class FieldPath(val path: String) {
    /**
     * Splitting on the dot turns data.code into [data, code], and an empty path into one empty
     * name.
     */
    val names: List<String> = path.split('.')
}

internal class JsonObjectWrapper(val jsonObject: JsonObject) : AnalyticsExtendJsonObject {
    override fun toJsonString(): String = jsonObject.toJsonString("")
}

internal class JsonArrayWrapper(val jsonArray: JsonArray) : AnalyticsExtendJsonArray {
    override fun toJsonString(): String = jsonArray.toJsonString("")
}
