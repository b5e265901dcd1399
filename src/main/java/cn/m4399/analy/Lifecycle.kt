package cn.m4399.analy

import android.os.SystemClock

/** Tracks the app's start and end when the config's autoTrace is on, and its foreground state. */
internal class ActivityTrackerListener(private val module: AppLifecycleModule) {
    private fun name(event: String) = if (SdkConfig.namespace.isEmpty()) event else event + "_fork"

    fun onStart() {
        if (!module.activityTracker.isEnabled) return
        EventTracker.track(Event(name("\$AppStart"), true).data.apply { put("\$is_first_time", module.isFirstLaunch) })
    }

    fun onEnd(durationMs: Long) {
        if (!module.activityTracker.isEnabled) return
        EventTracker.track(Event(name("\$AppEnd"), true).data.apply { put("\$duration", durationMs) })
    }

    fun onForeground() {
        module.isPaused = false
    }

    fun onBackground() {
        module.isPaused = true
    }
}

/**
 * The END task: run aliveTimeout after the last stop, it ends the lifecycle with the time between
 * the stored start and alive times, and leaves the next start to begin a new one.
 */
internal class EndChecker(val tracker: AppLifecycleTracker) {
    /** True when no lifecycle is open: the next start begins one. */
    @Volatile
    var pending = true
    val task = this
    val runnable = Runnable {
        val store = PreferenceStore.instance
        if (store.getBoolean("app_life.app_end_completed") == false) {
            val aliveTime = store.getLong("app_life.app_alive_milliseconds") ?: 0L
            val startTime = store.getLong("app_life.app_start_milliseconds") ?: 0L
            tracker.callback?.onEnd(aliveTime - startTime)
            store.edit().putBoolean("app_life.app_end_completed", true)
        }
        pending = true
    }
}

/** Records the alive time every [INTERVAL] ms while the app is in the foreground. */
internal class AliveChecker(val tracker: AppLifecycleTracker) {
    @Volatile
    var alive = false
    val runnable: Runnable = object : Runnable {
        override fun run() {
            PreferenceStore.instance.edit().putLong("app_life.app_alive_milliseconds", SystemClock.elapsedRealtime())
            tracker.handler.postDelayed(this, INTERVAL)
        }
    }

    private companion object {
        const val INTERVAL = 5000L
    }
}
