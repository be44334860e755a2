/*
 * Forwards a bridge reply string to one of two static WebFragment handlers; kind picks which one,
 * and the two shared instances cover both kinds, so callers need not create new objects.
 */
package com.drarara.base.ui.web;

import com.weltevo.jsbridge.handler.CallbackFunction;

public final class WebCallbackFunction implements CallbackFunction {

    public static final WebCallbackFunction FIRST = new WebCallbackFunction(0);
    public static final WebCallbackFunction SECOND = new WebCallbackFunction(1);
    public final int kind;

    public WebCallbackFunction(int i) {
        this.kind = i;
    }

    @Override // com.weltevo.jsbridge.handler.CallbackFunction
    public final void onCallBack(String str) {
        switch (this.kind) {
            case 0:
                WebFragment.onTransactionInfoReply(str);
                return;
            // Every kind other than 0 goes to the token reply handler, not only kind 1.
            default:
                WebFragment.onWebCallTokenReply(str);
                return;
        }
    }
}
