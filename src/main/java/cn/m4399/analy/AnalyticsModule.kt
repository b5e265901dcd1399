package cn.m4399.analy

import android.content.Context
import cn.m4399.analy.api.MobileAnalytics

/** A part of the library that the start prepares with [preInit] and sets up with [init]. */
interface AnalyticsModule {
    fun preInit(context: Context)

    fun init(initializer: MobileAnalytics.Initializer)
}

/** A module that sends stored data to the server. */
internal interface UploadModule : AnalyticsModule
