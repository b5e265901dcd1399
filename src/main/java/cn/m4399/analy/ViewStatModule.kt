/*
 * Module wrapper that forwards init to an AutoViewStatCallbacks instance. Its own preInit does
 * nothing and never calls the callbacks' preInit.
 */
package cn.m4399.analy

import android.content.Context

import cn.m4399.analy.api.MobileAnalytics

internal class ViewStatModule : AnalyticsModule {

    private val activityCallbacks = AutoViewStatCallbacks()

    override fun preInit(context: Context) {
    }

    override fun init(initializer: MobileAnalytics.Initializer) {
        this.activityCallbacks.init(initializer)
    }
}
