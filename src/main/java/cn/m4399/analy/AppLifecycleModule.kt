/*
 * Tracks the app lifecycle for analytics. It migrates and reads a first-launch flag, registers
 * itself for activity lifecycle callbacks, and forwards activity start and stop to an
 * AppLifecycleTracker. preInit tracks the app start and end events and registers the callbacks on
 * the application reached from SdkConfig.context. init sets isFirstLaunch, sets up the tracker
 * with the current autoTrace setting and starts the SessionManager. The last started activity is
 * held only through a weak reference.
 */
package cn.m4399.analy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import cn.m4399.analy.api.MobileAnalytics
import java.lang.ref.WeakReference

class AppLifecycleModule : AnalyticsModule, Application.ActivityLifecycleCallbacks {
    val sessionManager: SessionManager = SessionManager()
    /**
     * Being weak, it lets a finished activity be collected, so get() may return null.
     */
    var currentActivity = WeakReference<Activity>(null)
    var isFirstLaunch = false
    var isEnabled = false
    var isPaused = false

    internal val activityTracker = AppLifecycleTracker(ActivityTrackerListener(this))
    val pendingCallbacks = mutableListOf<() -> Unit>()

    /**
     * Moves a legacy $first_install value into app_life.first_time and deletes the old key, so the
     * value is moved only while the legacy key exists.
     */
    fun migrateFirstInstallFlag() {
        val legacyPrefs = AppPrefs.instance
        if (legacyPrefs.contains("\$first_install")) {
            val firstInstall = legacyPrefs.getBoolean("\$first_install")
            // Keys are encoded before they are written to the editor.
            PreferenceStore.DEFAULT.edit().editor.putBoolean(KeyEncoder.encode("app_life.first_time"), firstInstall)
            legacyPrefs.remove("\$first_install")
        }
    }

    override fun init(initializer: MobileAnalytics.Initializer) {
        // If the migration fails, the error is swallowed and logged only in debug, and init goes
        // on with whatever flag is already stored.
        try {
            // 将原先存储的首次安装 flag 迁移到统一的 flag 中。
            migrateFirstInstallFlag()
        } catch (e: Throwable) {
            if (SdkConfig.debug) {
                Logger.log(e)
            }
        }

        // An absent flag counts as a first launch. It is then stored as false so that later inits
        // read false.
        isFirstLaunch = PreferenceStore.DEFAULT.getBoolean("app_life.first_time") ?: true
        if (isFirstLaunch) {
            PreferenceStore.DEFAULT.edit().editor.putBoolean(KeyEncoder.encode("app_life.first_time"), false)
        }
        activityTracker.init(initializer)
        // Automatic tracing follows the config value that is current when init runs.
        activityTracker.isEnabled = AppContext.config.current().autoTrace
        sessionManager.start()
    }

    override fun preInit(context: Context) {
        // App start and end.
        AppContext.eventTracker.let {
            // When the namespace is non-empty, the _fork event names are used instead.
            it.track(if (SdkConfig.namespace.isEmpty()) "\$AppStart" else "\$AppStart_fork")
            it.track(if (SdkConfig.namespace.isEmpty()) "\$AppEnd" else "\$AppEnd_fork")
        }

        activityTracker.let {
            val ctx = SdkConfig.context
            // Only an Activity or Application context yields an Application. With any other
            // context, the callbacks are never registered.
            when (ctx) {
                is Activity -> ctx.application
                is Application -> ctx
                else -> null
            }?.registerActivityLifecycleCallbacks(this)
        }

        // Start tracking the activity that triggered pre-initialization.
        if (context is Activity) {
            // Registering callbacks reports only later events, so the activity that triggered
            // preInit is passed to the tracker directly.
            currentActivity = WeakReference(context)
            activityTracker.onActivityStarted(context)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    /**
     * Only start and stop reach the tracker, and the other callbacks do nothing.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivity = WeakReference(activity)
        activityTracker.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        activityTracker.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
