/*
 * Offers one static entry point that passes extensions to the manager held by ExtendRegistry.
 */
package cn.m4399.analy.extend

import cn.m4399.analy.ExtendRegistry

class AnalyticsExtendManager {

    companion object {

        /**
         * 注册扩展
         */
        @JvmStatic
        fun register(analyticsExtend: AnalyticsExtend): Boolean {
            // Returns the manager's result unchanged.
            return ExtendRegistry.holder.manager.register(analyticsExtend)
        }
    }
}
