// Stand-in for the QCloud TTS SDK's network helpers (the SDK is not served): asks Android's
// ConnectivityManager; a null context counts as no network.
package com.tencent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static NetworkInfo info(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo i = info(context);
        return i != null && i.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo i = info(context);
        return i != null && i.isAvailable();
    }

    public static String getNetworkTypeDesc(Context context) {
        NetworkInfo i = info(context);
        return i == null ? "NONE" : i.getTypeName();
    }
}
