/*
 * Enables a debug mode. When SdkConfig.debug is set, init registers DebugActivityCallbacks on the
 * application reached from SdkConfig.context. enableDebugMode sends a session string to
 * EventQuery.queryFilter, whose callback reports the outcome with a toast.
 */
package cn.m4399.analy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.Toast
import cn.m4399.analy.api.MobileAnalytics

class DebugModeModule : AnalyticsModule {
    val debugActivityCallbacks = DebugActivityCallbacks()
    internal val debugRegistry = EventQuery
    override fun init(initializer: MobileAnalytics.Initializer) {
        if (SdkConfig.debug) {
            // 注册回调以进入调试模式。
            val ctx = SdkConfig.context
            when (ctx) {
                is Activity -> ctx.application
                is Application -> ctx
                else -> null
            }?.registerActivityLifecycleCallbacks(debugActivityCallbacks)
        }
    }

    override fun preInit(context: Context) {
        throw NullPointerException()
    }

    fun enableDebugMode(session: String) {
        debugRegistry.queryFilter(session) { e: Exception?, b: Boolean? -> onDebugModeResult(e, b) }
    }

    companion object {
        @JvmStatic
        fun onDebugModeResult(e: Exception?, b: Boolean?) {
            if (e != null && SdkConfig.debug) Logger.log(e)
            if (b != null && b) {
                Toast.makeText(SdkConfig.context, "debug mode enable succeed", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(SdkConfig.context, "debug mode enable failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
