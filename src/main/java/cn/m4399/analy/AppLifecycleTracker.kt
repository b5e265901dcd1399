/*
 * Tracks foreground, background, app start and app end by counting started activities on the UI
 * thread handler. Both activity callbacks post their work to handler, so the activities set is
 * only changed there. The first start and the last stop are the transitions that matter. On the
 * last stop, the alive time is saved and an end task is scheduled after aliveTimeout. A start
 * before that task runs cancels it. If endChecker.pending is set, the previous session's end is
 * reported from the stored times before a new start is recorded.
 */
package cn.m4399.analy

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import cn.m4399.analy.api.MobileAnalytics
import java.util.Collections
import java.util.WeakHashMap

internal class AppLifecycleTracker(val callback: ActivityTrackerListener?) : AnalyticsModule {
    val appLifeMigrator: AppLifeMigrator
    val handler = UiThread.handler
    private val activities: MutableSet<Activity>
    private val endChecker: EndChecker
    private val aliveChecker: AliveChecker

    /**
     * Delay in milliseconds, 30 000 by default, between the last activity stopping and the end
     * task running.
     */
    var aliveTimeout = 30 * 1000

    /** Whether the app's start and end are tracked; the config's autoTrace sets it. */
    var isEnabled = true

    init {
        appLifeMigrator = AppLifeMigrator()

        // Weak keys let a collected activity drop out of the set without a stop call, so size
        // counts only activities still referenced.
        activities = Collections.newSetFromMap(WeakHashMap())

        endChecker = EndChecker(this)
        aliveChecker = AliveChecker(this)
    }

    override fun preInit(context: Context) {

    }

    override fun init(initializer: MobileAnalytics.Initializer) {
        try {
            appLifeMigrator.migrateAppLife()
        } catch (t: Throwable) {
            if (SdkConfig.debug) Logger.log(t)
        }
    }

    fun onActivityStarted(activity: Activity) {
        handler.post {
            activities.add(activity)

            // Only the move from zero to one activity counts as coming to the foreground.
            if (activities.size == 1) {
                // Remove the `END` task started last time.
                val task = endChecker.task
                task.tracker.handler.removeCallbacks(task.runnable)

                // Before a new lifecycle starts, commit the last lifecycle if it's left.
                if (endChecker.pending) {
                    val tracker = endChecker.tracker
                    val appEndCompleted =
                        PreferenceStore.instance.getBoolean("app_life.app_end_completed")
                    // The previous end is reported only when the stored flag exists and is false.
                    // A missing flag skips onEnd.
                    if (appEndCompleted != null && !appEndCompleted) {
                        val aliveTime =
                            PreferenceStore.instance.getLong("app_life.app_alive_milliseconds")
                                ?: 0L
                        val startTime =
                            PreferenceStore.instance.getLong("app_life.app_start_milliseconds")
                                ?: 0L
                        // Both stamps come from elapsedRealtime. For example, a start at 10 000
                        // and a last alive stamp at 70 000 report 60 000 ms.
                        tracker.callback?.onEnd(aliveTime - startTime)
                        PreferenceStore.instance.edit()
                            .putBoolean("app_life.app_end_completed", true)
                    }

                    PreferenceStore.instance.edit().putBoolean("app_life.app_end_completed", false)

                    // Save `APP_START` time.
                    PreferenceStore.instance.edit().putLong(
                        "app_life.app_start_milliseconds",
                        SystemClock.elapsedRealtime()
                    )
                    tracker.callback?.onStart()

                    endChecker.pending = false
                }

                // Start periodically recording the alive time.
                PreferenceStore.instance.edit().putLong(
                    "app_life.app_alive_milliseconds",
                    SystemClock.elapsedRealtime()
                )
                aliveChecker.tracker.handler.removeCallbacks(aliveChecker.runnable)
                // Removing before posting keeps only one alive runnable queued.
                aliveChecker.tracker.handler.post(aliveChecker.runnable)
                aliveChecker.alive = true

                callback?.onForeground()
            }
        }
    }

    fun onActivityStopped(activity: Activity) {
        handler.post {
            activities.remove(activity)

            if (activities.size == 0) {
                // Stop recording the alive time.
                if (aliveChecker.alive) {
                    PreferenceStore.instance.edit().putLong(
                        "app_life.app_alive_milliseconds",
                        SystemClock.elapsedRealtime()
                    )
                }
                aliveChecker.tracker.handler.removeCallbacks(aliveChecker.runnable)
                aliveChecker.alive = false

                // Schedule the `END` task after the alive timeout.
                val task = endChecker.task
                task.tracker.handler.removeCallbacks(task.runnable)
                // Cancelling first keeps a single end task, timed from the latest stop.
                task.tracker.handler.postDelayed(
                    task.runnable,
                    task.tracker.aliveTimeout.toLong()
                )

                callback?.onBackground()
            }
        }
    }
}
