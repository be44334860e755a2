/*
 * Works like WebBridgeHandler with three routes: kinds 0 and 1 pass the call's data and callback
 * to two WebFragment handlers, and every other kind goes to WebDialogView, with target cast to
 * suit each route.
 */
package com.drarara.base.ui.web;

import com.drarara.record.ui.dialog.WebDialogView;
import com.weltevo.jsbridge.handler.BridgeHandler;
import com.weltevo.jsbridge.handler.CallbackFunction;

public final class WebBridgeRouter implements BridgeHandler {

    public final int kind;
    public final Object target;

    public WebBridgeRouter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.weltevo.jsbridge.handler.BridgeHandler
    public final void handler(String str, CallbackFunction callbackFunction) {
        switch (this.kind) {
            case 0:
                WebFragment.handleWaitDealsInfo((WebFragment) this.target, str, callbackFunction);
                return;
            case 1:
                WebFragment.handleNextStep((WebFragment) this.target, str, callbackFunction);
                return;
            // Every kind other than 0 and 1 reaches this branch, negative kinds included, so
            // target must then be a WebDialogView.
            default:
                WebDialogView.onSwitchToNext((WebDialogView) this.target, str, callbackFunction);
                return;
        }
    }
}
