/*
 * Stand-in (backend servers, see README "Stand-ins"): helper of the stand-in's pages. It talks to
 * the app through the JS bridge that the app's BridgeWebViewClient injects (yy:// protocol,
 * window.WebViewJavascriptBridge) and calls the stand-in's API with the user token the app pushes.
 * Page -> app handlers: nextStep, waitDealsInfo, imagePicker, scanQrCode, closeDialog,
 * switchToNext, _commitSign.
 * App -> page handlers (registered here): webCallToken (the user token), transactionInfo (a
 * transaction's meta array); each replies "ok".
 */
var App = {
  token: null,
  root: location.href.replace(/(vcs|guohua)\/.*$/, ''),
  handlers: {},
  bridge: null,
  waiting: [],
  ready: function (fn) {
    if (App.bridge) fn(App.bridge); else App.waiting.push(fn);
  },
  call: function (name, data, cb) {
    App.ready(function (b) { b.callHandler(name, data, cb || function () {}); });
  },
  on: function (name, fn) {
    App.handlers[name] = fn;
    if (App.bridge) App.register(name);
  },
  register: function (name) {
    App.bridge.registerHandler(name, function (data, reply) { App.handlers[name](data); if (reply) reply('ok'); });
  },
  api: function (method, path, body, cb) {
    var x = new XMLHttpRequest();
    x.open(method, App.root + path);
    if (App.token) x.setRequestHeader('x-ycore-auth-user-token', App.token);
    if (body != null) x.setRequestHeader('Content-Type', 'application/json; charset=utf-8');
    x.onload = function () {
      var r;
      try { r = JSON.parse(x.responseText); } catch (e) { r = {code: x.status, message: '网络异常'}; }
      cb(r);
    };
    x.onerror = function () { cb({code: -1, message: '网络异常'}); };
    x.send(body == null ? null : JSON.stringify(body));
  },
  query: function (name, text) {
    var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(text || location.href);
    return m ? decodeURIComponent(m[1]) : '';
  }
};

App.on('webCallToken', function (token) { App.token = token; if (App.onToken) App.onToken(); });

(function () {
  function attach(bridge) {
    if (App.bridge) return;
    App.bridge = bridge;
    for (var name in App.handlers) App.register(name);
    // The injected bridge queues the app's messages until init is called.
    if (bridge.init) { try { bridge.init(function (data, reply) { if (reply) reply('ok'); }); } catch (e) {} }
    var waiting = App.waiting; App.waiting = [];
    for (var i = 0; i < waiting.length; i++) waiting[i](bridge);
  }
  if (window.WebViewJavascriptBridge) attach(window.WebViewJavascriptBridge);
  else document.addEventListener('WebViewJavascriptBridgeReady', function () { attach(window.WebViewJavascriptBridge); }, false);
})();
