/*
 * Defines what an analytics extension supplies: an id, an environment, initialization hooks from
 * AnalyticsModule, and a callback run after registration.
 */
package cn.m4399.analy.extend

import android.content.Context
import cn.m4399.analy.AnalyticsModule
import cn.m4399.analy.api.MobileAnalytics

/**
 * 分析模块扩展接口。
 */
interface AnalyticsExtend : AnalyticsModule {

    val id: String?

    val env: String

    /**
     * Does nothing unless an implementer overrides it.
     */
    override fun preInit(context: Context) {}

    override fun init(initializer: MobileAnalytics.Initializer)

    fun configInitializer(initializer: MobileAnalytics.Initializer?)

    /**
     * 扩展注册完成之后的逻辑。
     */
    fun onRegistered(analyticsExtendContext: AnalyticsExtendContext?)
}
