package cn.m4399.analy

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The way into debug mode: an activity opened with a link carrying analy_debug_session asks the
 * server to enable that session, once per session.
 */
class DebugActivityCallbacks : Application.ActivityLifecycleCallbacks {
    private var lastSession: String? = null

    override fun onActivityResumed(activity: Activity) {
        val session = activity.intent?.data?.getQueryParameter("analy_debug_session")
        if (Texts.isEmpty(session) || session == lastSession) return
        lastSession = session
        EventQuery.queryFilter(session!!) { e, b -> DebugModeModule.onDebugModeResult(e, b) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
