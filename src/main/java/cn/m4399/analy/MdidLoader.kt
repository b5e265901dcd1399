/*
 * Answers an mdid request with at most one callback delivery. If a cached MdidInfo in
 * SdkPreferences parses, it is delivered at once. A provider is then chosen by resolving its SDK
 * members, and its result passes through notifyResult, which caches a changed value and forwards
 * it only if nothing was delivered yet. If no provider fits, callback gets null directly. The
 * provider objects live in this singleton, and their resolved members are reassigned on each
 * request.
 */
package cn.m4399.analy

import android.content.Context
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

internal object MdidLoader {

    private val miuiProvider = XiaomiMdidProvider()
    private val vivoProvider = VivoMdidProvider()
    private val oppoProvider = OppoMdidProvider()
    private val huaweiProvider = HuaweiMdidProvider()
    private val lenovoProvider = LenovoMdidProvider()

    fun requestMdid(
       context: Context,
       callback: MdidCallback
    ) {
        val notified = AtomicBoolean(false)

        // Use the cached data as the first response, if found
        val cached = SdkPreferences.shared.getString("mdid.data")
        // Cached JSON that fails to parse is logged in debug mode and treated as absent, so a
        // corrupt entry does not stop a fresh request.
        val prevMdid: MdidInfo? = if (cached != null) {
            try {
                MdidInfo().also { info ->
                    val json = JsonObject()
                    json.parse(cached)
                    info.fromJsonObject(json)
                }
            } catch (e: Throwable) {
                if (SdkConfig.debug) {
                    Logger.log(e)
                }
                null
            }
        } else {
            null
        }
        // After this early reply notified is true, so the provider's later result only refreshes
        // the cache and is not passed to callback.
        if (prevMdid != null) {
            callback.onResult(prevMdid)
            notified.set(true)
        }

        // Binds the cached value and the shared flag into each provider result, so every path runs
        // the same compare-and-deliver logic.
        val wrappedCallback = MdidCallback { mdidInfo: MdidInfo? ->
            this.notifyResult(prevMdid, notified, callback, mdidInfo)
        }
        // Pick the first provider whose SDK parts can be resolved
        val provider: MdidProvider? =
            if (SdkConfig.isMiui) {
                this.miuiProvider
            } else if (try {
                    this.huaweiProvider.sdkClass = null
                    this.huaweiProvider.sdkObject = this.huaweiProvider.findSdkObject()
                    this.huaweiProvider.idMethod = this.huaweiProvider.findIdMethod()
                    this.huaweiProvider.supportMethod = this.huaweiProvider.findSupportMethod()
                    true
                } catch (e: Throwable) {
                    false
                }) {
                this.huaweiProvider
            } else if (try {
                    this.oppoProvider.sdkClass = this.oppoProvider.findSdkClass()
                    this.oppoProvider.sdkObject = this.oppoProvider.findSdkObject()
                    this.oppoProvider.idMethod = this.oppoProvider.findIdMethod()
                    this.oppoProvider.supportMethod = this.oppoProvider.findSupportMethod()
                    true
                } catch (e: Throwable) {
                    false
                }) {
                this.oppoProvider
            } else if (try {
                    this.vivoProvider.sdkClass = this.vivoProvider.findSdkClass()
                    this.vivoProvider.sdkObject = this.vivoProvider.findSdkObject()
                    this.vivoProvider.idMethod = this.vivoProvider.findIdMethod()
                    this.vivoProvider.supportMethod = this.vivoProvider.findSupportMethod()
                    true
                } catch (e: Throwable) {
                    false
                }) {
                this.vivoProvider
            } else {
                null
            }
        if (SdkConfig.debug && provider != null) {
            Logger.log(Log.DEBUG, "使用的MiitMdidProvider：%s", provider.javaClass.name)
        }
        if (provider != null) {
            provider.requestMdid(context, wrappedCallback)
        } else {
            if (SdkConfig.debug) {
                Logger.log("未找到适配的MiitMdidProvider")
            }
            callback.onResult(null)
        }
    }

    private fun notifyResult(
        prevMdid: MdidInfo?, notified: AtomicBoolean,
        callback: MdidCallback, mdidInfo: MdidInfo?
    ) {
        // Only a non-null result that differs from the cached one, by MdidInfo's equals, is
        // serialized again. A failure there is logged in debug mode and does not block delivery.
        if (mdidInfo != null && mdidInfo != prevMdid) {
            try {
                val json = mdidInfo.toJsonObject().toJsonString("")
                SdkPreferences.shared.edit().putString("mdid.data", json)
            } catch (e: Throwable) {
                if (SdkConfig.debug) {
                    Logger.log(e)
                }
            }
        }
        // compareAndSet keeps delivery to once, even if the provider calls back several times or
        // from another thread.
        if (notified.compareAndSet(false, true)) {
            callback.onResult(mdidInfo)
        }
    }
}
