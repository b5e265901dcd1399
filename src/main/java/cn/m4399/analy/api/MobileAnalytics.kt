package cn.m4399.analy.api

import android.content.Context
import cn.m4399.analy.ViewStatModule
import cn.m4399.analy.AppContext
import cn.m4399.analy.AppLifecycleModule
import cn.m4399.analy.DebugModeModule
import cn.m4399.analy.Environment
import cn.m4399.analy.EventTracker
import cn.m4399.analy.EventUploader
import cn.m4399.analy.ExtendRegistry
import cn.m4399.analy.MdidLoader
import cn.m4399.analy.RemoteConfigManager
import cn.m4399.analy.SdkConfig
import cn.m4399.analy.SessionManager
import cn.m4399.analy.UploadClient

/**
 * The library's start: [init] sets [SdkConfig] from the initializer, then creates and initialises
 * the modules and the registered extensions.
 */
object MobileAnalytics {

    class Options {
        var networkRetryCount = 3
        var flushSize = 20
        var flushInterval = 15000
        var debuggable = false
        var verifyVid = false
        var autoTrace = true
        var heartbeat = false
        var autoViewStat = true
    }

    class Initializer(val context: Context, val appId: String) {
        var mediaId = ""
        var channel = ""
        var namespace = ""
        var aesKeyCipherText = ""
        val options = Options()
    }

    /**
     * The config comes first, since the uploader and the lifecycle read it. preInit is called only
     * where it does work: the config, view-stat and debug modules' preInit throw.
     */
    @JvmStatic
    fun init(initializer: Initializer) {
        val context = initializer.context
        SdkConfig.context = context
        SdkConfig.appId = initializer.appId
        SdkConfig.namespace = initializer.namespace
        SdkConfig.mediaId = initializer.mediaId
        SdkConfig.channel = initializer.channel
        SdkConfig.aesKeyCipherText = initializer.aesKeyCipherText
        SessionManager.session = null

        val extensions = ExtendRegistry.holder.manager.extensions
        extensions.forEach { it.configInitializer(initializer) }

        AppContext.config = RemoteConfigManager().also { it.init(initializer) }
        EventTracker.uploader = EventUploader("events", UploadClient()).also {
            it.preInit(context)
            it.init(initializer)
        }
        AppLifecycleModule().also {
            it.preInit(context)
            it.init(initializer)
        }
        ViewStatModule().init(initializer)
        DebugModeModule().init(initializer)
        extensions.forEach {
            it.preInit(context)
            it.init(initializer)
        }
        MdidLoader.requestMdid(context) { Environment.mdid = it }
    }
}
