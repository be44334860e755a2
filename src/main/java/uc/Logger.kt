/*
 * Forwards each debug log message to LogUtil.log unchanged.
 */
package uc

import log.LogUtil

/** 调试日志 */
object Logger {
    fun log(msg: String) = LogUtil.log(msg)
}
