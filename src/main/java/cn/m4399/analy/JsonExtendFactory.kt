/*
 * Exposes JSON creation and conversion only through the AnalyticsExtendJson interfaces, wrapping
 * internal JsonObject and JsonArray values in JsonObjectWrapper or JsonArrayWrapper. The parse
 * methods build an empty container and fill it from the string. The toJson methods delegate maps,
 * lists and org.json values to JsonConverter. The new methods wrap empty containers.
 */
package cn.m4399.analy

import cn.m4399.analy.extend.json.AnalyticsExtendJson
import cn.m4399.analy.extend.json.AnalyticsExtendJsonArray
import cn.m4399.analy.extend.json.AnalyticsExtendJsonObject

import org.json.JSONArray
import org.json.JSONObject

/** JSON 构造工具；输出类型均为接口 */
class JsonExtendFactory : AnalyticsExtendJson {
  /**
   * The container is created first and then filled by parse, so a string that parse rejects fails
   * here before any wrapper exists.
   */
  override fun parse(json: String): AnalyticsExtendJsonObject =
    JsonObjectWrapper(JsonObject().also { o: JsonObject -> o.parse(json) })

  override fun parseArray(json: String): AnalyticsExtendJsonArray =
    JsonArrayWrapper(JsonArray().also { a: JsonArray -> a.parse(json) })

  override fun toJsonArray(list: MutableList<*>): AnalyticsExtendJsonArray =
    JsonArrayWrapper(JsonConverter.convert(list))

  override fun toJsonObject(map: MutableMap<*, *>): AnalyticsExtendJsonObject =
    JsonObjectWrapper(JsonConverter.convert(map))

  override fun toJsonArray(ja: JSONArray): AnalyticsExtendJsonArray =
    JsonArrayWrapper(JsonConverter.convert(ja))

  override fun toJsonObject(jo: JSONObject): AnalyticsExtendJsonObject =
    JsonObjectWrapper(JsonConverter.convert(jo))

  override fun newJsonArray(): AnalyticsExtendJsonArray =
    JsonArrayWrapper(JsonArray())

  override fun newJsonObject(): AnalyticsExtendJsonObject =
    JsonObjectWrapper(JsonObject())
}
