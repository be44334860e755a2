/*
 * Both methods pass msg to LogUtil.log unformatted, since no args follow.
 */
package logging

import log.LogUtil

/** 调试日志 */
object Logger {
    fun debug(msg: String) = LogUtil.log(msg)

    fun log(msg: String) = LogUtil.log(msg)
}
