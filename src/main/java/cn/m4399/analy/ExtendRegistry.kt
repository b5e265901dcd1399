package cn.m4399.analy

import cn.m4399.analy.extend.AnalyticsExtend
import cn.m4399.analy.extend.AnalyticsExtendContext
import cn.m4399.analy.extend.AnalyticsExtendInternalGlobalProperties
import cn.m4399.analy.extend.json.AnalyticsExtendJson
import java.util.concurrent.CopyOnWriteArrayList

/** The registered extensions; the start configures and initialises each. */
internal class ExtendRegistry {
    val extensions = CopyOnWriteArrayList<AnalyticsExtend>()

    private val context = object : AnalyticsExtendContext {
        override val globalProperties: AnalyticsExtendInternalGlobalProperties = GlobalPropertiesImpl()
        override val json: AnalyticsExtendJson = JsonExtendFactory()
    }

    /** False for an extension already registered, or one whose id is. */
    fun register(extend: AnalyticsExtend): Boolean {
        if (extensions.any { it === extend || (extend.id != null && it.id == extend.id) }) return false
        extensions.add(extend)
        extend.onRegistered(context)
        return true
    }

    object holder {
        val manager = ExtendRegistry()
    }
}
