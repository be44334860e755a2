// Stand-in for the Tencent Cloud TTS server (TextToVoice), which can't be had here: a small HTTP
// server on the loopback address. It checks the HmacSHA1 signature of the form-encoded request
// with the secret key registered for its SecretId, and answers with a 16 kHz mono WAV whose length
// follows the text (a tone per character), base64 in {"Response":{"Audio",...}}, or with an
// {"Response":{"Error":{"Code","Message"}}}. Point the app at it with -Ddrarara.ttsHost=url().
package standin.tts;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TtsServer {
    /** The host name that clients sign, whatever address they post to. */
    public static final String DOMAIN = "tts.tencentcloudapi.com";
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TtsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String json = answer(new String(body, StandardCharsets.UTF_8));
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public void addKey(String secretId, String secretKey) {
        keys.put(secretId, secretKey);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String form) {
        Map<String, String> p = new TreeMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String requestId = UUID.randomUUID().toString();
        String signature = p.remove("Signature");
        // Unlike the real service, this stub checks only that the SecretId is known and that the
        // HmacSHA1 signature matches. Timestamp and Nonce are signed but never checked for age or
        // reuse, and SignatureMethod is ignored.
        String key = keys.get(p.getOrDefault("SecretId", ""));
        if (key == null) return error("AuthFailure.SecretIdNotFound", "unknown SecretId", requestId);
        StringBuilder s = new StringBuilder("POST" + DOMAIN + "/?");
        for (Map.Entry<String, String> e : p.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        s.setLength(s.length() - 1);
        if (!sign(key, s.toString()).equals(signature)) return error("AuthFailure.SignatureFailure", "signature mismatch", requestId);
        // TextToVoice is the only action served. Codec, SampleRate, VoiceType and Volume are
        // ignored, so every answer is 16 kHz mono WAV.
        if (!"TextToVoice".equals(p.get("Action"))) return error("InvalidAction", "unsupported action", requestId);
        String text = p.getOrDefault("Text", "");
        if (text.isEmpty()) return error("InvalidParameterValue.TextEmpty", "Text is empty", requestId);
        int speed = parseInt(p.get("Speed"));
        return "{\"Response\":{\"Audio\":\"" + Base64.getEncoder().encodeToString(synthesize(text, speed))
                + "\",\"SessionId\":\"" + p.getOrDefault("SessionId", "") + "\",\"RequestId\":\"" + requestId + "\"}}";
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String error(String code, String message, String requestId) {
        return "{\"Response\":{\"Error\":{\"Code\":\"" + code + "\",\"Message\":\"" + message + "\"},\"RequestId\":\"" + requestId + "\"}}";
    }

    private static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A 16 kHz mono 16-bit WAV: 200 ms per character (speed -2..6 shortens or lengthens it by
     * 10% a step), a tone whose pitch follows the character, 20 ms of silence after each.
     */
    public static byte[] synthesize(String text, int speed) {
        // Tones replace speech. At speed 0 each character gets 3200 samples, and at speed 6 it
        // gets 3200/1.6 = 2000; the last 320 samples of each are silent.
        int rate = 16000;
        int perChar = (int) (rate * 0.2 / (1 + 0.1 * speed));
        int gap = rate / 50;
        int n = text.codePointCount(0, text.length());
        ByteBuffer pcm = ByteBuffer.allocate(n * perChar * 2).order(ByteOrder.LITTLE_ENDIAN);
        text.codePoints().forEach(cp -> {
            double hz = 200 + cp % 400;
            for (int i = 0; i < perChar; i++) {
                pcm.putShort(i < perChar - gap ? (short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)) : 0);
            }
        });
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.capacity()).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        h.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.capacity());
        wav.write(h.array(), 0, 44);
        wav.write(pcm.array(), 0, pcm.capacity());
        return wav.toByteArray();
    }
}
