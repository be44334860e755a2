// Stand-in for the Tencent IM SDK's manager (the SDK is not served here and needs its native library): an IM inside
// this process, among the clients inited with one application. Each instance is one client; getInstance() is the app's.
// A run acts as another user (the policyholder or the insured) through its own `new V2TIMManager()`: initSDK,
// addSimpleMsgListener, login as that user, send that party's C2C text to the app's user, and read what the app sent in
// its listener. Text for a user who is not logged in waits and comes when that user logs in. The user signature has the
// backend stand-in's form `<issue second>.<MAC>` and lasts 86400 s (the MAC itself is that server's secret): then the
// user is logged out and told, and logs in again with a new one. Without a network the connection fails. Callbacks
// come on the main looper after the call returns.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class V2TIMManager {
    private static final int ERR_SDK_NOT_INITIALIZED = 6013;
    private static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    private static final int ERR_SDK_NET_DISCONNECT = 9508;
    private static final int ERR_INVALID_PARAMETERS = 6017;
    private static final int ERR_USER_SIG_EXPIRED = 70001;
    private static final int ERR_USER_SIG_INVALID = 70003;
    private static final long SIG_LIFETIME_SECONDS = 86400;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final Map<Context, Im> IMS = new WeakHashMap<>();
    private static final AtomicInteger LAST_MSG_ID = new AtomicInteger();

    /** One application's IM: the client each user is logged in on, and text for users who are not ({msgID, sender, text}). */
    private static class Im {
        final Map<String, V2TIMManager> online = new HashMap<>();
        final Map<String, List<String[]>> waiting = new HashMap<>();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<V2TIMSimpleMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    private V2TIMSDKListener sdkListener;
    private final Runnable sigExpiry = () -> {
        logout();
        sdkListener.onUserSigExpired();
    };
    private Im im;
    private boolean initialized;
    private String userID;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    /** Connects at once, unless the app id is not one the IM could have issued or the device has no network. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        sdkListener = listener;
        im = IMS.computeIfAbsent(context.getApplicationContext(), app -> new Im());
        initialized = sdkAppID > 0;
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        main.post(() -> {
            listener.onConnecting();
            NetworkInfo active = network.getActiveNetworkInfo();
            if (!initialized) {
                listener.onConnectFailed(ERR_INVALID_PARAMETERS, "invalid sdkAppID " + sdkAppID);
            } else if (active == null || !active.isConnected()) {
                listener.onConnectFailed(ERR_SDK_NET_DISCONNECT, "network unavailable");
            } else {
                listener.onConnectSuccess();
            }
        });
        return initialized;
    }

    /** Logs out and drops the message listeners; the next initSDK starts afresh. */
    public void unInitSDK() {
        logout();
        initialized = false;
        msgListeners.clear();
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        msgListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        msgListeners.remove(listener);
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        main.post(() -> {
            long issued = issueSecond(userSig);
            if (!initialized) {
                callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            } else if (userID == null || userID.isEmpty()) {
                callback.onError(ERR_INVALID_PARAMETERS, "empty userID");
            } else if (issued < 0) {
                callback.onError(ERR_USER_SIG_INVALID, "userSig invalid");
            } else if (issued + SIG_LIFETIME_SECONDS <= System.currentTimeMillis() / 1000) {
                callback.onError(ERR_USER_SIG_EXPIRED, "userSig expired");
            } else {
                logout();
                V2TIMManager other = im.online.put(userID, this);
                if (other != null) {
                    other.logout();
                    other.sdkListener.onKickedOffline();
                }
                this.userID = userID;
                main.postDelayed(sigExpiry, (issued + SIG_LIFETIME_SECONDS) * 1000 - System.currentTimeMillis());
                callback.onSuccess();
                List<String[]> waiting = im.waiting.remove(userID);
                if (waiting != null) {
                    for (String[] message : waiting) {
                        receive(message[0], message[1], message[2]);
                    }
                }
            }
        });
    }

    /** Sends text to userID; the send callback comes first, then the receiver's listeners. */
    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        String msgID = String.valueOf(LAST_MSG_ID.incrementAndGet());
        main.post(() -> {
            String sender = this.userID;
            if (sender == null) {
                callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            callback.onSuccess(new V2TIMMessage());
            V2TIMManager receiver = im.online.get(userID);
            if (receiver != null) {
                receiver.receive(msgID, sender, text);
            } else {
                im.waiting.computeIfAbsent(userID, id -> new ArrayList<>()).add(new String[] {msgID, sender, text});
            }
        });
        return msgID;
    }

    private void receive(String msgID, String sender, String text) {
        for (V2TIMSimpleMsgListener listener : msgListeners) {
            listener.onRecvC2CTextMessage(msgID, new V2TIMUserInfo(sender), text);
        }
    }

    private void logout() {
        main.removeCallbacks(sigExpiry);
        if (userID != null) {
            im.online.remove(userID, this);
            userID = null;
        }
    }

    /** The issue time of a signature `<second>.<MAC>`, or -1 for any other text. */
    private static long issueSecond(String userSig) {
        int dot = userSig == null ? -1 : userSig.indexOf('.');
        if (dot <= 0 || dot == userSig.length() - 1) {
            return -1;
        }
        try {
            return Long.parseLong(userSig.substring(0, dot));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
