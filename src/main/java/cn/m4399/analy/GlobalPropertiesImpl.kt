/*
 * Adapts the extension global-properties interface onto EventTracker. Each typed put, each late
 * getter registration and each removal is forwarded by name, with no checks or conversion here.
 */
package cn.m4399.analy

import cn.m4399.analy.extend.AnalyticsExtendInternalGlobalProperties
import cn.m4399.analy.extend.AnalyticsExtendPropertyGetter

internal class GlobalPropertiesImpl : AnalyticsExtendInternalGlobalProperties {

    override fun put(name: String, value: Double) {
        EventTracker.put(name, value)
    }

    override fun put(name: String, value: Float) {
        EventTracker.put(name, value)
    }

    override fun put(name: String, value: Int) {
        EventTracker.putInt(value, name)
    }

    override fun put(name: String, value: Long) {
        EventTracker.put(name, value)
    }

    override fun put(name: String, value: String) {
        EventTracker.put(name, value)
    }

    override fun put(name: String, value: Boolean) {
        EventTracker.put(name, value)
    }

    /**
     * Passes the getter and its isCached flag to EventTracker.putLate, so the property is backed
     * by the getter rather than by a value stored now.
     */
    override fun late(name: String, isCached: Boolean, getter: AnalyticsExtendPropertyGetter<*>) {
        EventTracker.putLate(name, isCached, getter)
    }

    override fun remove(name: String) {
        EventTracker.remove(name)
    }
}
