/*
 * Keeps properties that are added to every event: fixed super properties, and late properties
 * whose values come from providers. mergeInto copies the super properties first and the late ones
 * after, so a late property replaces a super property or existing field with the same key.
 */
package cn.m4399.analy

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class EventPropertyMerger {
    val superProperties = JsonObject()
    val lateProperties = LatePropertyMap()

    /**
     * Removes the name from both maps. An unknown name is ignored.
     */
    fun removeProperty(name: String) {
        superProperties.takeIf { it.fields.containsKey(name) }?.let {
            superProperties.fields.remove(name)
        }
        lateProperties.takeIf { it.map.containsKey(name) }?.let {
            lateProperties.map.remove(name)
        }
    }

    fun mergeInto(jsonObject: JsonObject) {
        jsonObject.fields.putAll(superProperties.fields)
        for ((key, value) in lateProperties.map) {
            // A value is fetched again on each merge when isCached is set or nothing is cached
            // yet. Otherwise the stored value is reused.
            if (value.isCached || null == value.cached) {
                value.cached = value.provider[value.key]
            }
            // Int widens to Long and Float to Double, and org.json objects and arrays are
            // converted with JsonConverter.
            when (val resolvedValue = value.cached) {
                is Boolean -> jsonObject.fields.put(key, resolvedValue)
                is Int -> jsonObject.fields.put(key, resolvedValue.toLong())
                is Long -> jsonObject.fields.put(key, resolvedValue)
                is Float -> jsonObject.fields.put(key, resolvedValue.toDouble())
                is Double -> jsonObject.fields.put(key, resolvedValue)
                is String -> jsonObject.fields.put(key, resolvedValue)
                is JSONObject -> jsonObject.fields.put(key, JsonConverter.convert(resolvedValue))
                is JSONArray -> jsonObject.fields.put(key, JsonConverter.convert(resolvedValue))
                // A null value removes the key, even one that came from the super properties or
                // the caller.
                null -> {
                    if (jsonObject.fields.containsKey(key)) jsonObject.fields.remove(key)
                }
                else -> Logger.log(Log.ERROR, "late property unsupported type: %s", resolvedValue.javaClass.canonicalName)
            }
        }
    }
}
