/*
 * Both methods pass msg to LogUtil.log unformatted, since no args follow.
 */
package logger

import log.LogUtil

/** 调试日志 */
object Logger {
    fun d(msg: String) = LogUtil.log(msg)

    fun log(msg: String) = LogUtil.log(msg)
}
