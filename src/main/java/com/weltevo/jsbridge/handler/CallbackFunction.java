package com.weltevo.jsbridge.handler;

/**
 * Sends a reply back to the page.
 */
public interface CallbackFunction {
    void onCallBack(String data);
}
