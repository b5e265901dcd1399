/*
 * Declares the JSON services an extension gets from its context: parsing text, converting lists,
 * maps or org.json values, and making empty containers, each result showing only its JSON text.
 */
package cn.m4399.analy.extend.json

import org.json.JSONArray
import org.json.JSONObject

/** JSON building for extensions; results are seen only through these interfaces. */
interface AnalyticsExtendJson {
    fun parse(json: String): AnalyticsExtendJsonObject

    fun parseArray(json: String): AnalyticsExtendJsonArray

    fun toJsonArray(list: MutableList<*>): AnalyticsExtendJsonArray

    fun toJsonObject(map: MutableMap<*, *>): AnalyticsExtendJsonObject

    /**
     * Overloads on org.json types are chosen by the argument's static type.
     */
    fun toJsonArray(ja: JSONArray): AnalyticsExtendJsonArray

    fun toJsonObject(jo: JSONObject): AnalyticsExtendJsonObject

    fun newJsonArray(): AnalyticsExtendJsonArray

    fun newJsonObject(): AnalyticsExtendJsonObject
}

interface AnalyticsExtendJsonObject {
    fun toJsonString(): String
}

interface AnalyticsExtendJsonArray {
    fun toJsonString(): String
}
