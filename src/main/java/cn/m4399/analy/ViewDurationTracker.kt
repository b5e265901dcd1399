/*
 * Pairs a $ViewStart and a $ViewEnd event for each open and close cycle, and lets the subclass add
 * properties to each before EventTracker.track. Both methods are synchronized and share the
 * mStartCommitted flag, so a start without a matching end, or an end without a start, is ignored.
 */
package cn.m4399.analy

import android.os.SystemClock

/**
 * 统计视图的打开和结束之间的时长.
 */
internal abstract class ViewDurationTracker {

    private var mStartT: Long = 0

    private var mStartCommitted: Boolean = false

    /** 上报视图关闭事件 */
    @Synchronized
    fun end() {
        // 确保只在打开后才关闭
        if (!mStartCommitted) return

        // 计算从打开到关闭的时长，精确到 ms
        // SystemClock.elapsedRealtime()到设备启动到当前的时间，包含休眠，精确到ms
        val duration = SystemClock.elapsedRealtime() - this.mStartT

        // For example, a start at elapsedRealtime 10000 and an end at 12500 give a $duration of
        // 2500 ms.
        val event = Event("\$ViewEnd", true).apply {
            data.put("\$duration", duration)
        }

        // 事件属性和属性待子类实现
        this.eventProperty(ViewEvent.END, event)

        EventTracker.track(event.data)

        this.mStartCommitted = false
    }

    /**
     * 事件属性待子类实现
     *
     * @param event 按照事件的生命周期，区分是打开视图事件还是关闭视图事件
     * @param eventProperty 事件属性更改器
     */
    abstract fun eventProperty(event: ViewEvent, eventProperty: Event)

    /** 上报视图打开事件 */
    @Synchronized
    fun start() {
        // 确保只打开一次
        if (this.mStartCommitted) return

        this.mStartT = SystemClock.elapsedRealtime()
        val event = Event("\$ViewStart", true)

        // 事件属性和属性待子类实现
        this.eventProperty(ViewEvent.START, event)

        EventTracker.track(event.data)

        // The flag is set only after tracking, so if eventProperty or track throws, a later start
        // tries again.
        this.mStartCommitted = true
    }
}
