/*
 * A WebView that exchanges JSON messages with a page through the bridge script. callHandler
 * messages wait until the first finished page load, then go out by evaluating
 * _handleMessageFromNative. A pending reply is kept in responseCallbacks under a generated
 * callbackId. When the page signals queued messages, onMessage asks for them with _fetchQueue and
 * the answer returns through onReturn. handleMessages then either completes a pending reply or
 * calls a registered handler with a reply function.
 */
package com.weltevo.jsbridge.tencent

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import bridge.BridgeCallback
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.weltevo.jsbridge.handler.BridgeHandler
import com.weltevo.jsbridge.handler.CallbackFunction
import com.weltevo.jsbridge.original.BridgeWebViewClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * X5 web view speaking the yy:// bridge of the asset WebViewJavascriptBridge.js. Pages call the
 * handlers registered here; callHandler calls the page's handlers. The URL bookkeeping is
 * BridgeWebViewClient's, fed from an X5 client.
 */
class X5BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs), BridgeCallback {

    /**
     * Handlers the page may call, keyed by name. Registering the same name again replaces the
     * earlier handler.
     */
    private val handlers = HashMap<String, BridgeHandler>()
    /**
     * Pending one-shot callbacks keyed by callbackId, plus the _fetchQueue key while a fetch is
     * running. Each entry is removed when it is answered.
     */
    private val responseCallbacks = HashMap<String, CallbackFunction>()

    /** Messages for the page wait here until its first onReady; null after that. */
    private var startupMessages: MutableList<JSONObject>? = ArrayList()
    private var callbackCount = 0

    private val bridgeClient = BridgeWebViewClient().also { it.setBridgeCallback(this) }

    init {
        setWebViewClient(object : WebViewClient() {
            // The bridge client's answer decides whether the WebView loads the URL. Both overloads
            // route to it, so either call path behaves the same.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) =
                bridgeClient.handleBridgeUrl(url)

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                bridgeClient.handleBridgeUrl(request.url.toString())

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) =
                bridgeClient.onPageStarted(null, url, favicon)

            override fun onPageFinished(view: WebView, url: String) {
                // Injects the script on each finished load, except for about:blank or when the
                // bridge client's skipBridgeInject is set. onReady runs either way.
                if (!url.contains("about:blank") && !bridgeClient.skipBridgeInject) {
                    // Full-line // comments are dropped and the lines joined, as BridgeWebViewClient does.
                    val script = context.assets.open(BRIDGE_SCRIPT).bufferedReader().useLines { lines ->
                        lines.filterNot { it.matches(Regex("^\\s*//.*")) }.joinToString("")
                    }
                    evaluateJavascript(script, null)
                }
                // Only the first call flushes startupMessages. Later loads find it null and
                // return.
                onReady()
            }
        })
    }

    fun registerHandler(handlerName: String, handler: BridgeHandler?) {
        if (handler != null) handlers[handlerName] = handler
    }

    /** Calls the page's handler [handlerName]; its answer goes to [callBack]. */
    fun callHandler(handlerName: String, data: String?, callBack: CallbackFunction?) {
        val message = JSONObject().put("handlerName", handlerName).put("data", data)
        if (callBack != null) {
            // Example: the third call with a callback gets JAVA_CB_3_ followed by the current time
            // in milliseconds.
            val callbackId = "JAVA_CB_${++callbackCount}_${System.currentTimeMillis()}"
            responseCallbacks[callbackId] = callBack
            message.put("callbackId", callbackId)
        }
        // Before onReady, add returns true, so the elvis branch is skipped and the message waits.
        // Afterwards startupMessages is null, so the message is sent at once.
        startupMessages?.add(message) ?: dispatch(message)
    }

    /** The page has messages queued: ask for them; they come back through onReturn. */
    override fun onMessage() {
        // Replaced on every signal. onReturn removes it when the queue arrives, so it answers only
        // once.
        responseCallbacks[FETCH_QUEUE] = CallbackFunction { handleMessages(it) }
        evaluateJavascript("WebViewJavascriptBridge.$FETCH_QUEUE();", null)
    }

    /** [url] is yy://return/<function>/<data>, already URL-decoded. */
    override fun onReturn(url: String) {
        val rest = url.removePrefix(RETURN_PREFIX)
        val function = rest.substringBefore('/')
        responseCallbacks.remove(function)?.onCallBack(rest.substringAfter('/', ""))
    }

    override fun onReady() {
        val messages = startupMessages ?: return
        // Cleared before sending, so any callHandler from now on dispatches directly.
        startupMessages = null
        messages.forEach { dispatch(it) }
    }

    private fun handleMessages(data: String) {
        if (data.isEmpty()) return
        val messages = JSONArray(data)
        for (i in 0 until messages.length()) {
            val message = messages.getJSONObject(i)
            // A responseId marks the page's answer to an earlier callHandler. Its callback is
            // removed and run once.
            val responseId = message.optString("responseId")
            if (responseId.isNotEmpty()) {
                responseCallbacks.remove(responseId)?.onCallBack(message.optString("responseData"))
                continue
            }
            val callbackId = message.optString("callbackId")
            // The reply sends responseData back under the page's callbackId. If the page sent no
            // callbackId, replying does nothing.
            val reply = CallbackFunction { responseData ->
                if (callbackId.isNotEmpty()) {
                    dispatch(JSONObject().put("responseId", callbackId).put("responseData", responseData))
                }
            }
            // A message with an unknown handlerName is dropped without a reply.
            handlers[message.optString("handlerName")]?.handler(message.optString("data"), reply)
        }
    }

    private fun dispatch(message: JSONObject) {
        // Backslashes are doubled first and single quotes escaped second, so the JSON fits in the
        // single-quoted JS literal below; for example, it's becomes it\'s. Doing the quotes first
        // would double the backslashes added for them.
        val json = message.toString().replace("\\", "\\\\").replace("'", "\\'")
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative('$json');", null)
    }

    private companion object {
        const val BRIDGE_SCRIPT = "WebViewJavascriptBridge.js"
        const val RETURN_PREFIX = "yy://return/"
        const val FETCH_QUEUE = "_fetchQueue"
    }
}
