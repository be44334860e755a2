/*
 * Routes one bridge handler call to a static method on either WebFragment or WebDialogView, chosen
 * by kind at construction; target is cast to the matching type only when a call arrives.
 */
package com.drarara.base.ui.web;

import com.drarara.record.ui.dialog.WebDialogView;
import com.weltevo.jsbridge.handler.BridgeHandler;
import com.weltevo.jsbridge.handler.CallbackFunction;

public final class WebBridgeHandler implements BridgeHandler {

    public final int kind;
    public final Object target;

    public WebBridgeHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.weltevo.jsbridge.handler.BridgeHandler
    public final void handler(String str, CallbackFunction callbackFunction) {
        switch (this.kind) {
            case 0:
                WebFragment.handleImagePicker((WebFragment) this.target, str, callbackFunction);
                return;
            // Any kind other than 0 lands here, so target must then be a WebDialogView or the cast
            // throws ClassCastException.
            default:
                WebDialogView.onCloseDialog((WebDialogView) this.target, str, callbackFunction);
                return;
        }
    }
}
