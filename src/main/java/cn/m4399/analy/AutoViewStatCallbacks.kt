/*
 * Reports page views on its own once enabled. It registers itself for activity lifecycle events,
 * starts a new PageViewTracker on each resume and ends the latest one on each pause. The
 * pageTracker field holds only the tracker from the most recent resume.
 */
package cn.m4399.analy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import cn.m4399.analy.api.MobileAnalytics

internal class AutoViewStatCallbacks : Application.ActivityLifecycleCallbacks,AnalyticsModule{

    private var pageTracker: PageViewTracker? = null

    override fun preInit(context: Context) {
        throw NullPointerException()
    }

    override fun init(initializer: MobileAnalytics.Initializer) {
        val isDefaultNamespace = SdkConfig.namespace.isEmpty()
        // Registers only for the default namespace, meaning an empty SdkConfig.namespace, and only
        // with autoViewStat on. An Activity context is swapped for its Application, and any other
        // context type returns without registering.
        if (isDefaultNamespace && initializer.options.autoViewStat) {
            val app = when (val context = SdkConfig.context) {
                // 获取 Activity 的 Application 以监听生命周期
                is Activity -> context.application
                is Application -> context
                else -> return
            }
            app.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // Each resume builds a fresh tracker, so start's once-only guard never blocks a later
        // resume of the same activity.
        PageViewTracker(activity).also {
            it.start()
            pageTracker = it
        }
    }

    override fun onActivityPaused(activity: Activity) {
        pageTracker?.end()
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
