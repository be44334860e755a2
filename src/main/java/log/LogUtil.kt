package log

import android.util.Log

/** 调试日志；message is a format string when args are given. */
object LogUtil {
    private const val TAG = "DualRecord"

    fun log(message: String, vararg args: Any?) {
        Log.d(TAG, if (args.isEmpty()) message else String.format(message, *args))
    }
}
