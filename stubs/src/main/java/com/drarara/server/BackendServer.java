/*
 * Stand-in for the app's backend servers (see README "Stand-ins"), which can't be had here: the
 * VCS server (login, configuration, transactions, tips, record checks, pages, commits), the CMS
 * block store and the guohua host, all on one loopback HTTP server built on the JDK's
 * com.sun.net.httpserver. It starts from the data file backend/data.json and keeps its state in
 * memory. JSON answers use the app's envelope {code, message, content}: code 0 is success, 401
 * makes the app log out and 402 asks it to upgrade (HttpConstants).
 *
 * In process (tests, runs): BackendServer.start() takes a free port on 127.0.0.1 and points the
 * settings drarara.vcsHost and drarara.guohuaHost at itself. Standalone: see main.
 */
package com.drarara.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.tts.TtsServer;

public final class BackendServer {
    public static final String VCS_HOST = "drarara.vcsHost";
    public static final String GUOHUA_HOST = "drarara.guohuaHost";
    public static final String USER_TOKEN_KEY = "drarara.userTokenKey";
    public static final String TTS_HOST = "drarara.ttsHost";
    /** The user token's DES key when drarara.userTokenKey is not set. */
    static final String DEFAULT_USER_TOKEN_KEY = "YOUR_USER_TOKEN_KEY";

    /** The TTS server stand-in that the temporary cloud credentials are good for: one per process; each start points the app at it. */
    private static TtsServer tts;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    final String base;
    final Login login;
    final Vcs vcs;
    final Cms cms;

    private BackendServer(JsonObject data, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        login = new Login(this, data);
        vcs = new Vcs(this, data);
        cms = new Cms(this, data);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        synchronized (BackendServer.class) {
            if (tts == null) {
                tts = new TtsServer();
            }
            System.setProperty(TTS_HOST, tts.url());
        }
    }

    /** Lets the TTS server stand-in accept requests signed with these temporary credentials. */
    static synchronized void allowTts(String secretId, String secretKey) {
        tts.addKey(secretId, secretKey);
    }

    /** Starts in process from the bundled data file and points the app's settings at itself. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer(bundledData(), 0);
        System.setProperty(VCS_HOST, server.base);
        System.setProperty(GUOHUA_HOST, server.base);
        if (System.getProperty(USER_TOKEN_KEY) == null) {
            System.setProperty(USER_TOKEN_KEY, DEFAULT_USER_TOKEN_KEY);
        }
        return server;
    }

    /** Standalone: {@code BackendServer [port] [data.json]}; port 0 or none takes a free one. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        JsonObject data;
        if (args.length > 1) {
            try (Reader reader = Files.newBufferedReader(Paths.get(args[1]))) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
        } else {
            data = bundledData();
        }
        BackendServer server = new BackendServer(data, port);
        System.out.println("Backend stand-in at " + server.base + " ; start the app with -D" + VCS_HOST + "="
                + server.base + " -D" + GUOHUA_HOST + "=" + server.base + " -D" + TTS_HOST + "=" + tts.url());
    }

    private static JsonObject bundledData() throws IOException {
        try (Reader reader = new InputStreamReader(resource("data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    static InputStream resource(String name) {
        return BackendServer.class.getResourceAsStream("/backend/" + name);
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        cms.stop();
    }

    /** The latest text sent to a phone (login codes and invitations), like an SMS inbox. */
    public synchronized String lastMessage(String phone) {
        return login.lastMessage(phone);
    }

    /** The digits of the latest picture captcha, as a person reads them off the picture. */
    public synchronized String lastCaptcha() {
        return login.lastCaptcha;
    }

    void sms(String phone, String text) {
        login.deliver(phone, text);
    }

    // ---- routing ----

    interface Handler {
        Object handle(Req request, Matcher path) throws Exception;
    }

    private record Route(String method, Pattern path, boolean auth, Handler handler) {
    }

    /** Adds a route; auth routes need a valid user token (code 401) and a current client (402). */
    void route(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), auth, handler));
    }

    /** An answer outside the envelope: a page or a file. */
    record Raw(String type, byte[] body) {
    }

    /** A refused call: answered in the envelope with this code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            Req request = new Req(exchange);
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(request.path);
                if (!route.method.equals(request.method) || !matcher.matches()) {
                    continue;
                }
                Object out;
                int code = 0;
                String message = "success";
                try {
                    synchronized (this) {
                        if (route.auth) {
                            request.agent = login.agentOf(request);
                        }
                        out = route.handler.handle(request, matcher);
                    }
                } catch (Fail fail) {
                    out = null;
                    code = fail.code;
                    message = fail.getMessage();
                }
                if (out instanceof Raw raw) {
                    send(exchange, 200, raw.type, raw.body);
                } else {
                    Map<String, Object> envelope = new LinkedHashMap<>();
                    envelope.put("code", code);
                    envelope.put("message", message);
                    envelope.put("content", out);
                    send(exchange, 200, "application/json; charset=utf-8",
                            GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
                }
                System.out.println("[backend] " + request.method + " /" + request.path + " -> " + code);
                return;
            }
            send(exchange, 404, "text/plain; charset=utf-8", ("No such path: /" + request.path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    /** One request: path without the leading slash (double slashes folded), query, headers, body. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final HttpExchange exchange;
        final byte[] body;
        JsonObject agent;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
            query = decodeForm(exchange.getRequestURI().getRawQuery());
            body = exchange.getRequestBody().readAllBytes();
        }

        String q(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        JsonObject json() {
            JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!element.isJsonObject()) {
                throw new Fail(500, "请求体格式错误");
            }
            return element.getAsJsonObject();
        }

        Map<String, String> form() {
            return decodeForm(new String(body, StandardCharsets.US_ASCII));
        }

        /** The parts of a multipart/form-data body by name. */
        Map<String, byte[]> parts() {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(header("Content-Type"));
            if (!m.find()) {
                throw new Fail(500, "不是分段上传请求");
            }
            byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.US_ASCII);
            Map<String, byte[]> parts = new HashMap<>();
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                }
                at = next;
            }
            return parts;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static Raw page(String name) throws IOException {
        if (name.contains("..")) {
            throw new Fail(404, "页面不存在");
        }
        try (InputStream in = resource(name)) {
            if (in == null) {
                throw new Fail(404, "页面不存在");
            }
            String type = name.endsWith(".js") ? "application/javascript; charset=utf-8"
                    : name.endsWith(".css") ? "text/css; charset=utf-8" : "text/html; charset=utf-8";
            return new Raw(type, in.readAllBytes());
        }
    }
}
