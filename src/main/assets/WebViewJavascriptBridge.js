// The page side of the yy:// bridge, injected by the app when a page has loaded.
// The app joins the lines of this file and drops full-line // comments, so every statement ends
// with a semicolon and no line ends in a comment.
// Page to app: a message is queued and a hidden frame opens yy://__QUEUE_MESSAGE__/; the app then
// calls _fetchQueue, whose answer opens yy://return/_fetchQueue/<the queue as encoded JSON>.
// App to page: the app calls _handleMessageFromNative with one message as JSON text; messages
// wait until the page calls init.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var frame;
    var sendQueue = [];
    var receiveQueue = [];
    var handlers = {};
    var callbacks = {};
    var nextId = 1;

    function notifyApp(url) {
        frame.src = url;
    }

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (nextId++) + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        notifyApp('yy://__QUEUE_MESSAGE__/');
    }

    function fetchQueue() {
        var queue = JSON.stringify(sendQueue);
        sendQueue = [];
        notifyApp('yy://return/_fetchQueue/' + encodeURIComponent(queue));
    }

    function dispatch(messageJSON) {
        setTimeout(function () {
            var message = JSON.parse(messageJSON);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var reply;
            if (message.callbackId) {
                var responseId = message.callbackId;
                reply = function (responseData) {
                    doSend({responseId: responseId, responseData: responseData});
                };
            }
            var handler = message.handlerName ? handlers[message.handlerName] : bridge._messageHandler;
            if (handler) {
                handler(message.data, reply);
            } else if (reply) {
                reply('');
            }
        });
    }

    var bridge = window.WebViewJavascriptBridge = {
        init: function (messageHandler) {
            if (bridge._messageHandler) {
                throw new Error('WebViewJavascriptBridge.init called twice');
            }
            bridge._messageHandler = messageHandler;
            var waiting = receiveQueue;
            receiveQueue = null;
            for (var i = 0; i < waiting.length; i++) {
                dispatch(waiting[i]);
            }
        },
        send: function (data, responseCallback) {
            doSend({data: data}, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({handlerName: handlerName, data: data}, responseCallback);
        },
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: function (messageJSON) {
            if (receiveQueue) {
                receiveQueue.push(messageJSON);
            } else {
                dispatch(messageJSON);
            }
        }
    };

    frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady');
    ready.bridge = bridge;
    document.dispatchEvent(ready);
})();
