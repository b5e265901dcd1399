/*
 * Copies the three app-life values stored under plain keys in AppPrefs into PreferenceStore under
 * "app_life." keys. Each old key is removed once it has been copied.
 */
package cn.m4399.analy

// Moves the app life records from the old preferences into the preference store.
internal class AppLifeMigrator {
    // 记录 APP 存活时间，格式：毫秒
    private val kAppAliveTime = "app_alive_milliseconds"

    // 记录 APP 启动完成时间，格式：毫秒
    private val kAppStartTime = "app_start_milliseconds"

    // 记录 事件 APP 结束已经上报
    private val kAppEndComplete = "app_end_complete"

    /**
     * A key is moved only if it is present, so a second run finds nothing and writes nothing.
     */
    fun migrateAppLife() {
        val preference = PreferenceStore.instance
        val edit = preference.edit()

        AppPrefs.instance.apply {
            if (contains(kAppStartTime)) {
                // contains checks the plain key, but the long is read through prefs() under
                // prefixed(key). If that prefixed entry is missing, 0 is copied.
                val time = if (prefs().contains(prefixed(kAppStartTime)))
                    prefs().getLong(prefixed(kAppStartTime), 0L) else 0L
                edit.putLong("app_life.app_start_milliseconds", time)
                remove(kAppStartTime)
            }

            if (contains(kAppAliveTime)) {
                val time = if (prefs().contains(
                        prefixed(kAppAliveTime)
                    )
                ) prefs().getLong(prefixed(kAppAliveTime), 0L) else 0L
                edit.putLong("app_life.app_alive_milliseconds", time)
                remove(kAppAliveTime)
            }

            if (contains(kAppEndComplete)) {
                val bool = getBoolean(kAppEndComplete)
                // The boolean goes to the key "app_end_completed", which is not the old key's
                // name.
                edit.putBoolean("app_life.app_end_completed", bool)
                remove(kAppEndComplete)
            }
        }
    }
}
