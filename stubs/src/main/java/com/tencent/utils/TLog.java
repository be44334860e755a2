// Stand-in for the QCloud TTS SDK's logger (the SDK is not served).
package com.tencent.utils;

import android.util.Log;

public class TLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
