package com.weltevo.jsbridge.handler;

/**
 * Handles a message that the page sends to a registered handler name.
 */
public interface BridgeHandler {
    void handler(String data, CallbackFunction function);
}
