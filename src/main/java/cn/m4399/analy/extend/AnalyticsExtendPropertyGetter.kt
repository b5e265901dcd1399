/*
 * Declares a property getter for extensions whose get must return a non-null value.
 */
package cn.m4399.analy.extend

import cn.m4399.analy.PropertyGetter

/**
 * P 分析模块属性获取类型
 */
interface AnalyticsExtendPropertyGetter<P> : PropertyGetter {

    override operator fun get(property: String): Any

}
