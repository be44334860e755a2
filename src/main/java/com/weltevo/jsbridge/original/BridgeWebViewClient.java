package com.weltevo.jsbridge.original;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;

import bridge.BridgeCallback;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeCallback bridgeCallback;
    /**
     * Set by handleBridgeUrl and cleared by onPageStarted; while it is true, onPageFinished does
     * not load the script.
     */
    public boolean skipBridgeInject;
    /**
     * Counts page starts since the last bridge URL; handleBridgeUrl resets it to zero.
     */
    public int pageStartCount;

    public final void setBridgeCallback(BridgeCallback listener) {
        this.bridgeCallback = listener;
    }

    public final boolean handleBridgeUrl(String url) {
        // Example: a bridge URL after one page start (count 1) sets the skip flag, but after two
        // starts (count 2) it does not.
        if (this.pageStartCount < 2) {
            this.skipBridgeInject = true;
        }
        this.pageStartCount = 0;
        // Stays empty if decoding fails, so it matches neither prefix and the URL is not
        // overridden.
        String newUrl = "";
        try {
            newUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (StringsKt.startsWith(newUrl, "yy://return/", false)) {
            BridgeCallback bridgeCallback = this.bridgeCallback;
            if (bridgeCallback != null) {
                bridgeCallback.onReturn(newUrl);
            }
            return true;
        } else if (StringsKt.startsWith(newUrl, "yy://", false)) {
            BridgeCallback bridgeCallback2 = this.bridgeCallback;
            if (bridgeCallback2 != null) {
                bridgeCallback2.onMessage();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        this.skipBridgeInject = false;
        this.pageStartCount++;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            if (!StringsKt.contains(url, "about:blank", false)
                    && !this.skipBridgeInject) {
                String jsFileName = "WebViewJavascriptBridge.js";
                AssetManager assets = view.getContext().getAssets();
                InputStream stream = assets.open(jsFileName);
                Reader inputStreamReader = new InputStreamReader(stream, Charsets.UTF_8);
                BufferedReader reader = inputStreamReader instanceof BufferedReader ? (BufferedReader) inputStreamReader : new BufferedReader(inputStreamReader, 8192);
                String jsContent = null;
                try {
                    StringBuilder builder = new StringBuilder();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Whole-line // comments are dropped because the lines are joined without
                        // newlines, and a kept comment would disable the code after it.
                        if (!Pattern.compile("^\\s*//.*").matcher(line).matches()) {
                            builder.append(line);
                        }
                    }
                    jsContent = builder.toString();
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        // Closes the reader while keeping the original exception; a failure during
                        // close is added to it as suppressed.
                        CloseableKt.closeFinally(reader, th);
                    }
                }
                CloseableKt.closeFinally(reader, null);
                view.loadUrl(Intrinsics.stringPlus("javascript:", jsContent));
            }
            BridgeCallback bridgeCallback = this.bridgeCallback;
            if (bridgeCallback != null) {
                bridgeCallback.onReady();
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions, such as a failed asset open, without declaring them;
            // onReady is not called in that case.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        return handleBridgeUrl(uri.toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleBridgeUrl(url);
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no ClassCastException occurs here; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
