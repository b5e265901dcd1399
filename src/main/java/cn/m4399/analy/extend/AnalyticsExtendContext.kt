package cn.m4399.analy.extend

import cn.m4399.analy.extend.json.AnalyticsExtendJson

/** What a registered extension reaches the library through. */
interface AnalyticsExtendContext {
    val globalProperties: AnalyticsExtendInternalGlobalProperties

    val json: AnalyticsExtendJson
}

/** Properties added to every tracked event. */
interface AnalyticsExtendInternalGlobalProperties {
    fun put(name: String, value: Double)

    fun put(name: String, value: Float)

    fun put(name: String, value: Int)

    fun put(name: String, value: Long)

    fun put(name: String, value: String)

    fun put(name: String, value: Boolean)

    /** The getter is asked when an event is tracked; with isCached set, on every event. */
    fun late(name: String, isCached: Boolean, getter: AnalyticsExtendPropertyGetter<*>)

    fun remove(name: String)
}
