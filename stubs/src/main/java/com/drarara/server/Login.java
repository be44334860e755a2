/*
 * Stand-in (backend servers, see README "Stand-ins"): the login side. It knows the agents of the
 * data file, sends SMS or voice codes (logged and kept in an inbox, as an SMS gateway would),
 * draws picture captchas, verifies codes, logs agents in, and opens the user token that the app
 * sends in x-ycore-auth-user-token: URL-encoded Base64 of the DES-encrypted JSON
 * {lastLoginTime, account}, keyed by the setting drarara.userTokenKey.
 */
package com.drarara.server;

import com.drarara.server.BackendServer.Fail;
import com.drarara.server.BackendServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Login {
    private static final long CODE_LIFE = 5 * 60_000L;
    private static final long TOKEN_LIFE = 7 * 24 * 3600_000L;
    private static final int SMS_INTERVAL = 60;
    private static final int TRIES_BEFORE_CAPTCHA = 3;

    private final List<JsonObject> agents = new ArrayList<>();
    private final int minVersion;
    private final SecureRandom random = new SecureRandom();
    /** Per phone: the code last sent, with its id, time and wrong tries. */
    private final Map<String, Code> codes = new HashMap<>();
    /** Captcha id to its digits, each usable once. */
    private final Map<String, String> captchas = new HashMap<>();
    String lastCaptcha;
    /** One-time login tokens from a verified code, to the phone they were issued for. */
    private final Map<String, String> loginTokens = new HashMap<>();
    private final Map<String, List<String>> inbox = new HashMap<>();

    private static final class Code {
        String smsId;
        String digits;
        long sentAt;
        int wrongTries;
    }

    Login(BackendServer server, JsonObject data) {
        for (JsonElement agent : data.getAsJsonArray("agents")) {
            agents.add(agent.getAsJsonObject());
        }
        minVersion = data.getAsJsonObject("client").get("minVersion").getAsInt();
        server.route("GET", "vcs/api/code/getData/([^/]+)", false, (r, m) -> type(m.group(1)));
        server.route("GET", "vcs/api/code/picture", false, (r, m) -> picture());
        server.route("POST", "restful/customer/verify/sms", false, (r, m) -> sendCode(r.form()));
        server.route("GET", "restful/esp/account/login", false, (r, m) -> verify(r));
        server.route("GET", "vcs/api/code/_login", false, (r, m) -> smsLogin(r.header("mobile"), r.header("token")));
        server.route("POST", "vcs/api/user/_login", false, (r, m) -> passwordLogin(r));
    }

    JsonObject agentByPhone(String phone) {
        return agents.stream().filter(a -> a.get("phone").getAsString().equals(phone)).findFirst().orElse(null);
    }

    JsonObject agentByAccount(String account) {
        return agents.stream().filter(a -> a.get("account").getAsString().equals(account)).findFirst().orElse(null);
    }

    // ---- SMS inbox ----

    void deliver(String phone, String text) {
        inbox.computeIfAbsent(phone, p -> new ArrayList<>()).add(text);
        System.out.println("[backend] SMS to " + phone + ": " + text);
    }

    String lastMessage(String phone) {
        List<String> messages = inbox.get(phone);
        return messages == null ? null : messages.get(messages.size() - 1);
    }

    // ---- code login ----

    private Map<String, String> type(String phone) {
        if (agentByPhone(phone) == null) {
            throw new Fail(500, "该手机号未注册");
        }
        return Map.of("system", "gh", "type", "vcsapp");
    }

    private Map<String, String> picture() {
        String digits = digits(4);
        String id = UUID.randomUUID().toString().replace("-", "");
        captchas.put(id, digits);
        lastCaptcha = digits;
        return Map.of("graphId", id, "base64", Base64.getEncoder().encodeToString(Media.captcha(digits, random)));
    }

    /** Whether the captcha answers; it is used up either way. */
    private boolean captchaAnswered(String graphId, String graphCode) {
        String digits = captchas.remove(graphId);
        return digits != null && digits.equals(graphCode);
    }

    private Map<String, String> sendCode(Map<String, String> form) {
        String phone = form.getOrDefault("mobile", "");
        String smsType = "voice".equals(form.get("smsType")) ? "voice" : "sms";
        Map<String, String> result = smsResult(phone, smsType);
        if (agentByPhone(phone) == null) {
            return refuse(result, "1", "该手机号未注册");
        }
        Code last = codes.get(phone);
        // A second code within the interval needs the picture captcha.
        if (last != null && System.currentTimeMillis() - last.sentAt < SMS_INTERVAL * 1000L) {
            String graphId = form.getOrDefault("graphId", "");
            if (graphId.isEmpty()) {
                return refuse(result, "2", "请输入图形验证码");
            }
            if (!captchaAnswered(graphId, form.getOrDefault("graphCode", ""))) {
                return refuse(result, "1", "图形验证码错误");
            }
        }
        Code code = new Code();
        code.smsId = UUID.randomUUID().toString().replace("-", "");
        code.digits = digits(6);
        code.sentAt = System.currentTimeMillis();
        codes.put(phone, code);
        deliver(phone, ("voice".equals(smsType) ? "[语音] " : "") + "您的登录验证码为" + code.digits + "，5分钟内有效。");
        result.put("smsId", code.smsId);
        result.put("contextToken", UUID.randomUUID().toString().replace("-", ""));
        result.put("result", "0");
        result.put("resultMessage", "voice".equals(smsType) ? "语音验证码已发送，请注意接听" : "验证码已发送");
        return result;
    }

    private static Map<String, String> smsResult(String phone, String smsType) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String key : new String[]{"contextFix", "contextToken", "resRemark", "result", "resultMessage", "smsId",
                "thirdName", "thirdOtherNo", "thirdType"}) {
            result.put(key, "");
        }
        boolean full = phone.length() == 11;
        result.put("mobileStar", full ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        result.put("mobileSub", full ? phone.substring(7) : phone);
        result.put("smsInterval", String.valueOf(SMS_INTERVAL));
        result.put("smsType", smsType);
        return result;
    }

    private static Map<String, String> refuse(Map<String, String> result, String code, String message) {
        result.put("result", code);
        result.put("resultMessage", message);
        return result;
    }

    private Map<String, String> verify(Req r) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("token", "");
        result.put("refreshToken", "");
        String phone = r.q("mobile");
        Code code = codes.get(phone);
        if (!"gh".equals(r.q("system")) || !"vcsapp".equals(r.q("type"))) {
            return refuse(result, "1", "渠道错误");
        }
        if (code == null || !code.smsId.equals(r.q("smsId"))) {
            return refuse(result, "1", "请先获取验证码");
        }
        if (System.currentTimeMillis() - code.sentAt > CODE_LIFE) {
            codes.remove(phone);
            return refuse(result, "1", "验证码已过期，请重新获取");
        }
        if (code.wrongTries >= TRIES_BEFORE_CAPTCHA) {
            if (r.q("graphId").isEmpty()) {
                return refuse(result, "2", "请输入图形验证码");
            }
            if (!captchaAnswered(r.q("graphId"), r.q("graphCode"))) {
                return refuse(result, "1", "图形验证码错误");
            }
        }
        if (!code.digits.equals(r.q("smsCode"))) {
            code.wrongTries++;
            return refuse(result, "1", "验证码错误");
        }
        codes.remove(phone);
        String token = UUID.randomUUID().toString().replace("-", "");
        loginTokens.put(token, phone);
        result.put("token", token);
        result.put("refreshToken", UUID.randomUUID().toString().replace("-", ""));
        return refuse(result, "0", "验证成功");
    }

    private Map<String, Object> smsLogin(String phone, String token) {
        if (phone.isEmpty() || !phone.equals(loginTokens.remove(token))) {
            throw new Fail(500, "登录凭证无效，请重新获取验证码");
        }
        return Map.of("user", user(agentByPhone(phone)));
    }

    /** Password login: password is md5(salt + md5(the agent's password)), lower-case hex. */
    private Map<String, Object> passwordLogin(Req r) throws Exception {
        JsonObject info = r.json();
        JsonObject agent = agentByAccount(text(info, "account"));
        String expected = agent == null ? null
                : md5((text(info, "salt") + md5(agent.get("password").getAsString().getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
        if (expected == null || !expected.equals(text(info, "password"))) {
            throw new Fail(500, "账号或密码错误");
        }
        r.exchange.getResponseHeaders().set("x-ycore-auth-user-token",
                token(agent.get("account").getAsString(), System.currentTimeMillis()));
        return user(agent);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> user(JsonObject agent) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", agent.get("account").getAsString());
        user.put("account", agent.get("account").getAsString());
        user.put("username", agent.get("name").getAsString());
        user.put("orgName", agent.get("orgName").getAsString());
        user.put("agencyName", agent.get("orgName").getAsString());
        user.put("channelId", agent.get("channelId").getAsString());
        user.put("channelName", agent.get("channelName").getAsString());
        user.put("orgId", agent.get("orgId").getAsString());
        return user;
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    // ---- user token ----

    /** The agent of the request's user token, else 401; a client below minVersion gets 402. */
    JsonObject agentOf(Req r) {
        String version = r.header("x-ycore-client-version");
        if (version.matches("\\d+") && Long.parseLong(version) < minVersion) {
            throw new Fail(402, "当前版本过低，请升级");
        }
        JsonObject token;
        try {
            String raw = r.header("x-ycore-auth-user-token");
            byte[] sealed = Base64.getDecoder().decode(URLDecoder.decode(raw, StandardCharsets.UTF_8));
            token = BackendServer.GSON.fromJson(new String(des(Cipher.DECRYPT_MODE, sealed), StandardCharsets.UTF_8),
                    JsonObject.class);
        } catch (Exception e) {
            throw new Fail(401, "登录信息无效，请重新登录");
        }
        JsonObject agent = token == null ? null : agentByAccount(text(token, "account"));
        long time = token == null ? 0 : Long.parseLong(text(token, "lastLoginTime"));
        if (agent == null || System.currentTimeMillis() - time > TOKEN_LIFE) {
            throw new Fail(401, "登录已过期，请重新登录");
        }
        return agent;
    }

    /** A user token as the app makes it (DraraRaSDK.encryptUser). */
    static String token(String account, long time) throws Exception {
        Map<String, String> token = new LinkedHashMap<>();
        token.put("lastLoginTime", String.valueOf(time));
        token.put("account", account);
        byte[] sealed = des(Cipher.ENCRYPT_MODE, BackendServer.GSON.toJson(token).getBytes(StandardCharsets.UTF_8));
        return URLEncoder.encode(Base64.getEncoder().encodeToString(sealed), StandardCharsets.UTF_8);
    }

    private static byte[] des(int mode, byte[] data) throws Exception {
        String key = System.getProperty(BackendServer.USER_TOKEN_KEY, BackendServer.DEFAULT_USER_TOKEN_KEY);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher.doFinal(data);
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
