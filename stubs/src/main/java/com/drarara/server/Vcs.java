/*
 * Stand-in (backend servers, see README "Stand-ins"): the VCS server and the guohua host. It keeps
 * the agents' transactions (to do, rebutted, uploaded, terminated), builds the tips of a
 * transaction from the tip templates and its meta, hands out configuration and temporary
 * credentials, checks ID cards, faces and signatures against the people it holds, serves the
 * documents, banners, menus and web pages, and moves committed transactions to uploaded.
 */
package com.drarara.server;

import com.drarara.server.BackendServer.Fail;
import com.drarara.server.BackendServer.Raw;
import com.drarara.server.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Vcs {
    private static final long CMS_TOKEN_LIFE = 2 * 3600_000L;
    private static final Set<String> SCORED = Set.of("VOICE", "PDF_VOICE", "SIGNATURE_VOICE", "SIGNATURE_RESULT_VOICE",
            "ID_CARD", "FACE_ID");
    private static final Set<String> SIGNED = Set.of("SIGNATURE", "PDF_SIGNATURE", "SIGNATURE_VOICE");

    private final BackendServer server;
    private final JsonObject data;
    private final JsonObject config;
    private final List<Tx> transactions = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String accKey = hex(8);
    private final String secret = hex(16);
    private final Map<String, Long> cmsTokens = new HashMap<>();
    private String cmsToken;
    private final Map<String, byte[]> signatures = new HashMap<>();
    /** Per agent: the meta of the transaction whose tips were fetched last, and the ID-card turn. */
    private final Map<String, JsonArray> currentMeta = new HashMap<>();
    private final Map<String, Integer> idCardTurn = new HashMap<>();
    private int nextId = 1;

    /** One transaction; list is TODO, REBUT, UPLOADED or TERMINATION. */
    private static final class Tx {
        int id;
        String no;
        String account;
        String list;
        String auditState;
        String makeTime;
        String reason;
        JsonArray meta;
        Set<String> requires = new HashSet<>();
        long updateTime;
    }

    Vcs(BackendServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        config = data.getAsJsonObject("config");
        for (JsonElement e : data.getAsJsonArray("transactions")) {
            JsonObject o = e.getAsJsonObject();
            Tx tx = new Tx();
            tx.id = nextId++;
            tx.account = o.get("account").getAsString();
            tx.list = o.get("list").getAsString();
            tx.auditState = o.get("auditState").getAsString();
            tx.makeTime = o.get("makeTime").getAsString();
            tx.reason = o.has("reason") ? o.get("reason").getAsString() : null;
            tx.meta = expandMeta(o.getAsJsonObject("meta"));
            tx.no = value(tx.meta, "insuranceNo");
            if (o.has("requires")) {
                o.getAsJsonArray("requires").forEach(r -> tx.requires.add(r.getAsString()));
            }
            transactions.add(tx);
        }
        // Kit common
        server.route("GET", "vcs/api/client/version", false, (r, m) -> upgrade(r.q("type")));
        server.route("GET", "vcs/api/client-banner/list", true, (r, m) -> banners());
        server.route("GET", "vcs/api/client-setup-menu/app/list", true, (r, m) -> menus());
        // Base common
        server.route("GET", "vcs/api/client/config", true, (r, m) -> clientConfig());
        server.route("GET", "vcs/api/client/cmsToken", true, (r, m) -> newCmsToken());
        server.route("GET", "vcs/api/secret/getServiceAuth", true, (r, m) -> serviceAuth());
        // Transactions
        server.route("GET", "vcs/api/transaction/getInsuranceAppSearchListByUser", true, (r, m) -> lists(r.agent));
        server.route("GET", "vcs/api/transaction-todo/del/([^/]+)", true, (r, m) -> delete(r.agent, m.group(1)));
        server.route("POST", "vcs/api/transaction-todo/update/insuranceNo", true, (r, m) -> renumber(r.agent, r.json()));
        server.route("POST", "vcs/api/tips", true, (r, m) -> tips(r.agent, r.json()));
        server.route("POST", "vcs/api/transaction/commit/app", true, (r, m) -> commit(r.agent, r.json()));
        server.route("GET", "vcs/api/code/message", true, (r, m) -> invite(r));
        // Record
        server.route("GET", "vcs/api/secret/livePush", true, (r, m) -> userSig(r.q("userId")));
        server.route("POST", "vcs/api/tippdf/address/([^/]+)", true, (r, m) -> pdfUrl(m.group(1)));
        server.route("POST", "vcs/api/tippdf/content/([^/]+)", true, (r, m) -> document(m.group(1)).get("text").getAsString());
        server.route("POST", "vcs/api/insurance/pdf", true, (r, m) -> pdfAndImages(r.json()));
        server.route("POST", "vcs/api/baidu/idcard", true, (r, m) -> idCard(r.agent, r.json()));
        server.route("POST", "vcs/api/sign/faceCheck", true, (r, m) -> faceCheck(r.agent, r.json()));
        server.route("POST", "vcs/api/sign/download/(\\w+)", true, (r, m) -> signature(m.group(1)));
        server.route("GET", "vcs/api/user/getLicense", true, (r, m) -> license(r.agent));
        // Called by the stand-in's own pages
        server.route("GET", "vcs/api/client/form", false, (r, m) -> data.getAsJsonArray("fields"));
        server.route("POST", "vcs/api/transaction-todo/save", true, (r, m) -> save(r.agent, r.body));
        server.route("GET", "vcs/api/transaction/rebut/([^/]+)", true, (r, m) -> rebut(r.agent, m.group(1)));
        server.route("POST", "vcs/api/sign/upload/(\\w+)", false, (r, m) -> storeSignature(m.group(1), r.json()));
        // Pages and files
        server.route("GET", "vcs/((?:client|signaturer)/[\\w.-]+)", false, (r, m) -> BackendServer.page(m.group(1)));
        // The guohua host's root is the invitation page: the app copies <guohuaHost>?role=..&roomId=..
        server.route("GET", "", false, (r, m) -> BackendServer.page("guohua/share.html"));
        server.route("GET", "vcs/pages/(banner|menu)-(\\d+)\\.html", false, (r, m) -> listPage(m.group(1), Integer.parseInt(m.group(2))));
        server.route("GET", "vcs/pages/doc/(\\w+)\\.html", false, (r, m) -> docPage(m.group(1)));
        server.route("GET", "vcs/files/img/([\\w-]+)\\.png", false, (r, m) -> image(m.group(1)));
        server.route("GET", "vcs/files/pdf/(\\w+)\\.pdf", false, (r, m) -> pdf(m.group(1)));
        server.route("GET", "vcs/files/pdf/(\\w+)-(\\d+)\\.png", false, (r, m) -> pdfPage(m.group(1), Integer.parseInt(m.group(2))));
        server.route("GET", "vcs/files/sign/(\\w+)\\.png", false, (r, m) -> signatureImage(m.group(1)));
        server.route("GET", "vcs/files/app/DualRecord_([\\w.]+)\\.apk", false,
                (r, m) -> new Raw("application/vnd.android.package-archive", Media.upgradePackage(m.group(1))));
    }

    // ---- meta ----

    /** The meta array {key, name, type, value} of the app from the data file's key/value form. */
    private JsonArray expandMeta(JsonObject compact) {
        JsonArray meta = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject();
            String key = field.get("key").getAsString();
            if (!compact.has(key)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("key", key);
            item.addProperty("name", field.get("name").getAsString());
            item.addProperty("type", field.get("type").getAsString());
            if ("enums".equals(field.get("type").getAsString())) {
                JsonArray values = new JsonArray();
                values.add(compact.get(key).getAsString());
                item.add("value", values);
            } else {
                item.addProperty("value", compact.get(key).getAsString());
            }
            meta.add(item);
        }
        return meta;
    }

    /** A meta value by key (the first choice of an enums item), or "". */
    static String value(JsonArray meta, String key) {
        for (JsonElement e : meta) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("key") && key.equals(item.get("key").getAsString()) && item.has("value")) {
                JsonElement v = item.get("value");
                if (v.isJsonArray()) {
                    return v.getAsJsonArray().isEmpty() ? "" : v.getAsJsonArray().get(0).getAsString();
                }
                return v.isJsonNull() ? "" : v.getAsString();
            }
        }
        return "";
    }

    /** The person of a role in the meta: name, idNo, mobile, address (the insured may be the holder). */
    private static Map<String, String> person(JsonArray meta, String role, JsonObject agent) {
        Map<String, String> p = new HashMap<>();
        if ("SALESMAN".equals(role)) {
            p.put("name", agent.get("name").getAsString());
            return p;
        }
        String prefix = "INSURED".equals(role) && !"是".equals(value(meta, "sameToAppnt")) ? "insured" : "appnt";
        p.put("name", value(meta, prefix + "Name"));
        p.put("idNo", value(meta, prefix + "IdNo"));
        p.put("mobile", value(meta, prefix + "Mobile"));
        p.put("address", value(meta, prefix + "Address"));
        return p;
    }

    private Tx find(String account, String no) {
        return transactions.stream()
                .filter(t -> t.no.equals(no) && (account == null || t.account.equals(account)))
                .findFirst().orElse(null);
    }

    private static String account(JsonObject agent) {
        return agent.get("account").getAsString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // ---- kit common ----

    private Map<String, Object> upgrade(String type) {
        if (!"Android".equals(type)) {
            throw new Fail(500, "不支持的客户端类型");
        }
        JsonObject client = data.getAsJsonObject("client");
        String file = server.base + "vcs/files/app/DualRecord_" + client.get("versionName").getAsString() + ".apk";
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("checkVersion", client.get("version").getAsInt());
        out.put("version", client.get("versionName").getAsString());
        if (!client.has("fullFile") || client.get("fullFile").getAsBoolean()) {
            out.put("fullFile", file);
        }
        out.put("upgradeUrl", file);
        out.put("type", "Android");
        out.put("updateDetails", client.get("updateDetails").getAsString());
        out.put("updateTime", client.get("updateTime").getAsLong());
        return out;
    }

    private List<Map<String, String>> banners() {
        List<Map<String, String>> out = new ArrayList<>();
        JsonArray banners = data.getAsJsonArray("banners");
        for (int i = 0; i < banners.size(); i++) {
            JsonObject b = banners.get(i).getAsJsonObject();
            out.add(Map.of("title", b.get("title").getAsString(), "description", b.get("description").getAsString(),
                    "imgUrl", server.base + "vcs/files/img/banner-" + i + ".png",
                    "skipUrl", server.base + "vcs/pages/banner-" + i + ".html"));
        }
        return out;
    }

    private List<Map<String, String>> menus() {
        List<Map<String, String>> out = new ArrayList<>();
        JsonArray menus = data.getAsJsonArray("menus");
        for (int i = 0; i < menus.size(); i++) {
            out.add(Map.of("text", menus.get(i).getAsJsonObject().get("text").getAsString(),
                    "iconUrl", server.base + "vcs/files/img/menu-" + i + ".png",
                    "skipUrl", server.base + "vcs/pages/menu-" + i + ".html"));
        }
        return out;
    }

    // ---- base common ----

    private Map<String, Object> clientConfig() {
        Map<String, Object> cms = new LinkedHashMap<>();
        cms.put("accKey", accKey);
        cms.put("id", "cms-01");
        cms.put("ipAddr", server.base);
        cms.put("secret", secret);
        cms.put("type", "ycore");
        cms.put("vcsCommitUrl", server.base + "vcs/api/transaction/commit/app");
        for (String bucket : new String[]{"videoBucket", "pdfBucket", "photoBucket"}) {
            cms.put(bucket, config.get(bucket).getAsString());
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("allowRtc", config.get("allowRtc").getAsBoolean());
        out.put("cmsLocation", cms);
        out.put("cmsToken", cmsToken != null && cmsTokenValid(cmsToken) ? cmsToken : newCmsToken());
        out.put("encrypt", config.get("encrypt").getAsBoolean());
        return out;
    }

    private String newCmsToken() {
        cmsToken = hex(16);
        cmsTokens.put(cmsToken, System.currentTimeMillis() + CMS_TOKEN_LIFE);
        return cmsToken;
    }

    boolean cmsTokenValid(String token) {
        Long expiry = cmsTokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    boolean bucketKnown(String bucket) {
        return bucket.equals(config.get("videoBucket").getAsString()) || bucket.equals(config.get("pdfBucket").getAsString())
                || bucket.equals(config.get("photoBucket").getAsString());
    }

    /** Temporary cloud credentials, valid for an hour. */
    private Map<String, Object> serviceAuth() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("AppId", config.get("tencentAppId").getAsString());
        String secretId = "AKID" + hex(12);
        String secretKey = hex(16);
        BackendServer.allowTts(secretId, secretKey);
        out.put("TmpSecretId", secretId);
        out.put("TmpSecretKey", secretKey);
        out.put("Token", hex(32));
        out.put("ProjectId", config.get("projectId").getAsInt());
        out.put("ExpiredTime", System.currentTimeMillis() / 1000 + 3600);
        return out;
    }

    // ---- transactions ----

    private Map<String, Object> item(Tx tx) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", tx.id);
        out.put("transactionNo", tx.no);
        out.put("transactionTitle", value(tx.meta, "productName"));
        out.put("policyHolderName", value(tx.meta, "appntName"));
        out.put("auditState", tx.auditState);
        out.put("makeTime", tx.makeTime);
        out.put("transactionMeta", BackendServer.GSON.toJson(tx.meta));
        out.put("updateTime", tx.updateTime);
        return out;
    }

    private Map<String, Object> lists(JsonObject agent) {
        Map<String, Object> out = new LinkedHashMap<>();
        String[][] lists = {{"TODO", "insuranceAppSearchesWaiting"}, {"REBUT", "insuranceAppSearchesRejected"},
                {"UPLOADED", "insuranceAppSearchesUploaded"}, {"TERMINATION", "insuranceAppSearchesTermination"}};
        for (String[] list : lists) {
            out.put(list[1], transactions.stream()
                    .filter(t -> t.account.equals(account(agent)) && t.list.equals(list[0])).map(this::item).toList());
        }
        return out;
    }

    private String delete(JsonObject agent, String no) {
        Tx tx = find(account(agent), no);
        if (tx == null || !"TODO".equals(tx.list)) {
            throw new Fail(500, "业务单不存在或不可删除");
        }
        transactions.remove(tx);
        return "删除成功";
    }

    private String renumber(JsonObject agent, JsonObject info) {
        Tx tx = find(account(agent), info.get("defaultInsuranceNo").getAsString());
        String newNo = info.get("newInsuranceNo").getAsString().trim();
        if (tx == null || !("TODO".equals(tx.list) || "REBUT".equals(tx.list))) {
            throw new Fail(500, "业务单不存在或不可修改");
        }
        if (newNo.isEmpty() || find(null, newNo) != null) {
            throw new Fail(500, "新业务单号为空或已被使用");
        }
        tx.no = newNo;
        for (JsonElement e : tx.meta) {
            if ("insuranceNo".equals(e.getAsJsonObject().get("key").getAsString())) {
                e.getAsJsonObject().addProperty("value", newNo);
            }
        }
        tx.updateTime = System.currentTimeMillis();
        return newNo;
    }

    /** Commit after upload: the transaction named in the MergeInfo, whose file the CMS merged, is uploaded. */
    private String commit(JsonObject agent, JsonObject mergeInfo) {
        Set<String> values = strings(mergeInfo);
        Tx tx = transactions.stream().filter(t -> t.account.equals(account(agent)) && values.contains(t.no))
                .findFirst().orElse(null);
        if (tx == null) {
            throw new Fail(500, "业务单不存在");
        }
        if ("UPLOADED".equals(tx.list)) {
            return "提交成功";
        }
        if (!"TODO".equals(tx.list) && !"REBUT".equals(tx.list)) {
            throw new Fail(500, "该业务单已终止");
        }
        if (values.stream().noneMatch(server.cms::merged)) {
            throw new Fail(500, "视频文件尚未合并完成");
        }
        tx.list = "UPLOADED";
        tx.auditState = "WAITING";
        tx.reason = null;
        tx.updateTime = System.currentTimeMillis();
        return "提交成功";
    }

    /**
     * The VCS side of a merge callback: NoData without an open transaction in the MergeInfo, a
     * confirmation the transaction still needs (ConfirmBook, Sign, WorkVerStatus), else SUCCESS.
     */
    String checkMerge(JsonObject agent, JsonObject mergeInfo) {
        Set<String> values = strings(mergeInfo);
        Tx tx = transactions.stream()
                .filter(t -> values.contains(t.no) && (agent == null || t.account.equals(account(agent))))
                .filter(t -> "TODO".equals(t.list) || "REBUT".equals(t.list)).findFirst().orElse(null);
        if (tx == null) {
            return "NoData";
        }
        for (String flag : new String[]{"confirmBook", "sign", "workVerStatus"}) {
            JsonElement given = mergeInfo.get(flag);
            if (tx.requires.contains(flag) && (given == null || !"Y".equals(given.getAsString()))) {
                return Character.toUpperCase(flag.charAt(0)) + flag.substring(1);
            }
        }
        return "SUCCESS";
    }

    private static Set<String> strings(JsonObject o) {
        Set<String> values = new HashSet<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                values.add(e.getValue().getAsString());
            }
        }
        return values;
    }

    /** Sends the remote-recording invitation to the policyholder (HOLDER) or insured (INSURE). */
    private String invite(Req r) {
        Tx tx = find(account(r.agent), r.q("businessNo"));
        if (tx == null) {
            throw new Fail(500, "业务单不存在");
        }
        String role = r.q("role");
        if (!"HOLDER".equals(role) && !"INSURE".equals(role)) {
            throw new Fail(500, "分享角色无效");
        }
        Map<String, String> person = person(tx.meta, "HOLDER".equals(role) ? "POLICYHOLDER" : "INSURED", r.agent);
        if (person.get("mobile").isEmpty()) {
            throw new Fail(500, "该客户没有登记手机号");
        }
        server.sms(person.get("mobile"), "【双录】" + r.agent.get("name").getAsString() + "邀请您以"
                + ("HOLDER".equals(role) ? "投保人" : "被保人") + "身份参加远程双录：" + server.base
                + "?role=" + role + "&roomId=" + r.q("roomId"));
        return "发送成功";
    }

    // ---- tips ----

    /** The tips of a transaction: every template of the data file, filled from its meta. */
    private List<Map<String, Object>> tips(JsonObject agent, JsonObject info) {
        JsonArray meta = JsonParser.parseString(info.get("transactionData").getAsString()).getAsJsonArray();
        currentMeta.put(account(agent), meta);
        idCardTurn.put(account(agent), 0);
        boolean alone = "是".equals(value(meta, "sameToAppnt"));
        List<Map<String, Object>> tips = new ArrayList<>();
        for (JsonElement n : data.getAsJsonArray("tips")) {
            JsonObject node = n.getAsJsonObject();
            List<Map<String, Object>> seconds = new ArrayList<>();
            for (JsonElement i : node.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                String type = item.get("type").getAsString();
                String role = item.has("role") ? item.get("role").getAsString() : null;
                Map<String, String> person = role == null ? Map.of() : person(meta, role, agent);
                String say = fill(item.get("say").getAsString(), meta, agent, person);
                Map<String, Object> t = new LinkedHashMap<>();
                if (SCORED.contains(type)) {
                    t.put("buckleScore", "60");
                }
                if (role != null) {
                    t.put("executeRole", role);
                    t.put("executeName", person.get("name"));
                }
                if (item.has("answer")) {
                    t.put("voiceParam", item.get("answer").getAsString());
                }
                t.put("speechContent", say);
                t.put("voiceContent", say.replaceAll("<[^>]*>", ""));
                if (SIGNED.contains(type)) {
                    t.put("signType", item.has("signType") ? item.get("signType").getAsString() : "BOARD");
                }
                if (item.has("signSay")) {
                    String signSay = fill(item.get("signSay").getAsString(), meta, agent, person);
                    t.put("signVoiceContent", signSay);
                    t.put("signSpeechContent", signSay);
                }
                if (item.has("riskCare")) {
                    t.put("riskCare", item.get("riskCare").getAsString());
                }
                if ("ID_CARD".equals(type) || "FACE_ID".equals(type)) {
                    t.put("cardName", person.get("name"));
                    t.put("cardId", person.get("idNo"));
                }
                if ("SIGNATURE_RESULT_VOICE".equals(type)) {
                    String no = value(meta, "insuranceNo");
                    t.put("executeIdCard", person.get("idNo"));
                    t.put("insuranceNo", no);
                    t.put("userId", account(agent));
                    t.put("signUrl", server.base + "vcs/files/img/sign-result-" + no.replaceAll("\\W", "") + ".png");
                    t.put("signSkipUrl", server.base + "vcs/signaturer/signature.html?insuranceNo=" + no);
                }
                Map<String, Object> face = new LinkedHashMap<>();
                face.put("isOpen", true);
                face.put("buckleScore", "70");
                face.put("localFaceNumber", "1");
                face.put("rtcLocalFaceNumber", "1");
                face.put("rtcDistalFaceNumber", alone ? "0" : "1");
                Map<String, Object> second = new LinkedHashMap<>();
                second.put("subTitle", item.get("sub").getAsString());
                second.put("groupInfo", node.get("name").getAsString());
                second.put("canPlayVoice", true);
                second.put("canSkip", item.has("skip") && item.get("skip").getAsBoolean());
                second.put("isAutoChoose", item.has("isAutoChoose") && item.get("isAutoChoose").getAsBoolean());
                second.put("amendmentCausePreset", "");
                second.put("auditCausePreset", "");
                second.put("templateDesc", item.get("sub").getAsString());
                second.put("templateType", type);
                second.put("template", t);
                second.put("face", face);
                seconds.add(second);
            }
            Map<String, Object> tip = new LinkedHashMap<>();
            tip.put("mainNode", node.get("node").getAsString());
            tip.put("mainName", node.get("name").getAsString());
            tip.put("mainTitle", node.get("title").getAsString());
            tip.put("tipsList", seconds);
            tips.add(tip);
        }
        return tips;
    }

    private String fill(String text, JsonArray meta, JsonObject agent, Map<String, String> person) {
        String out = text.replace("{vcsHost}", server.base)
                .replace("{agentName}", agent.get("name").getAsString())
                .replace("{agentAccount}", account(agent))
                .replace("{appnt}", person(meta, "POLICYHOLDER", agent).get("name"))
                .replace("{insured}", person(meta, "INSURED", agent).get("name"))
                .replace("{name}", person.getOrDefault("name", ""));
        for (JsonElement e : meta) {
            String key = e.getAsJsonObject().get("key").getAsString();
            out = out.replace("{" + key + "}", value(meta, key));
        }
        return out;
    }

    // ---- record ----

    private Map<String, Object> userSig(String userId) throws Exception {
        if (userId.isEmpty()) {
            throw new Fail(500, "缺少用户标识");
        }
        int appId = config.get("tencentAppId").getAsInt();
        long now = System.currentTimeMillis() / 1000;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String content = "TLS.identifier:" + userId + "\nTLS.sdkappid:" + appId + "\nTLS.time:" + now + "\nTLS.expire:86400\n";
        String sig = Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        return Map.of("sdkAppId", appId, "userSig", now + "." + sig);
    }

    private JsonObject document(String code) {
        JsonObject docs = data.getAsJsonObject("documents");
        if (!docs.has(code)) {
            throw new Fail(404, "文件不存在");
        }
        return docs.getAsJsonObject(code);
    }

    private String pdfUrl(String code) {
        document(code);
        return server.base + "vcs/files/pdf/" + code + ".pdf";
    }

    private Map<String, Object> pdfAndImages(JsonObject info) {
        String code = info.get("id").getAsString();
        JsonObject doc = document(code);
        List<String> images = new ArrayList<>();
        for (int i = 0; i < Media.pageCount(doc.get("text").getAsString()); i++) {
            images.add(server.base + "vcs/files/pdf/" + code + "-" + i + ".png");
        }
        return Map.of("pdfUrl", pdfUrl(code), "pdfImgUrl", images);
    }

    /** A picture of a JPEG or PNG, else null. */
    private static byte[] picture(JsonObject body, String key) {
        try {
            byte[] image = Base64.getMimeDecoder().decode(body.get(key).getAsString().replaceFirst("^data:[^,]*,", ""));
            boolean jpeg = image.length > 100 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8;
            boolean png = image.length > 50 && (image[0] & 0xFF) == 0x89 && image[1] == 'P';
            return jpeg || png ? image : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads the card as the next person of the agent's current transaction (holder, then insured). */
    private String idCard(JsonObject agent, JsonObject info) {
        if (picture(info, "imgbase64") == null) {
            throw new Fail(500, "未识别到身份证，请重新拍摄");
        }
        if (info.has("idCardSide") && !"front".equals(info.get("idCardSide").getAsString())) {
            throw new Fail(500, "请拍摄身份证人像面");
        }
        JsonArray meta = currentMeta.get(account(agent));
        if (meta == null) {
            throw new Fail(500, "未找到当前业务单");
        }
        List<Map<String, String>> people = new ArrayList<>();
        people.add(person(meta, "POLICYHOLDER", agent));
        if (!"是".equals(value(meta, "sameToAppnt"))) {
            people.add(person(meta, "INSURED", agent));
        }
        int turn = idCardTurn.merge(account(agent), 1, Integer::sum) - 1;
        Map<String, String> p = people.get(turn % people.size());
        String id = p.get("idNo");
        // The card fields do not come from the photo. The photo is only checked for a JPEG or PNG
        // header by picture, and the name, ID number and address are copied from the current
        // transaction's meta. The nation is always 汉, and the birthday and sex are worked out from
        // an 18-digit ID number. A real ID-card reader takes all of these from the image itself.
        Map<String, String> card = new LinkedHashMap<>();
        card.put("address", p.get("address"));
        card.put("birthday", id.length() == 18 ? id.substring(6, 14) : "");
        card.put("idNumber", id);
        card.put("name", p.get("name"));
        card.put("nation", "汉");
        card.put("sex", id.length() == 18 ? ((id.charAt(16) - '0') % 2 == 1 ? "男" : "女") : "");
        return BackendServer.GSON.toJson(card);
    }

    /** True when the picture is an image and name and ID number are a person of the agent's transactions. */
    private boolean faceCheck(JsonObject agent, JsonObject info) {
        // No face in the photo is compared with anything. Only the image header is checked, and
        // the result depends solely on whether the given name and ID number match a policyholder
        // or insured person in the agent's transactions. A real face check would match the face in
        // the picture against that person.
        if (picture(info, "imageBase64") == null) {
            throw new Fail(500, "未检测到人脸，请重新拍摄");
        }
        String idCard = info.get("idCard").getAsString();
        String name = info.get("name").getAsString();
        List<JsonArray> metas = new ArrayList<>();
        transactions.stream().filter(t -> t.account.equals(account(agent))).forEach(t -> metas.add(t.meta));
        if (currentMeta.containsKey(account(agent))) {
            metas.add(currentMeta.get(account(agent)));
        }
        for (JsonArray meta : metas) {
            for (String role : new String[]{"POLICYHOLDER", "INSURED"}) {
                Map<String, String> p = person(meta, role, agent);
                if (idCard.equals(p.get("idNo")) && name.equals(p.get("name"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private String signature(String id) {
        if (!signatures.containsKey(id)) {
            throw new Fail(500, "客户尚未完成签名");
        }
        return server.base + "vcs/files/sign/" + id + ".png";
    }

    private String license(JsonObject agent) {
        return agent.has("license") ? server.base + "vcs/files/img/license-" + account(agent) + ".png" : "";
    }

    // ---- the pages' own calls ----

    /** Creates or edits a to-do transaction from the meta array of the transaction page. */
    private Map<String, String> save(JsonObject agent, byte[] body) {
        JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        JsonArray meta = parsed.isJsonArray() ? parsed.getAsJsonArray() : parsed.getAsJsonObject().getAsJsonArray("meta");
        String no = value(meta, "insuranceNo").trim();
        if (no.isEmpty() || value(meta, "appntName").isEmpty()) {
            throw new Fail(500, "请填写投保单号和投保人姓名");
        }
        Tx tx = find(null, no);
        if (tx != null && !tx.account.equals(account(agent))) {
            throw new Fail(500, "该业务单号已被其他业务员使用");
        }
        if (tx != null && !"TODO".equals(tx.list) && !"REBUT".equals(tx.list)) {
            throw new Fail(500, "该业务单已上传，无法新建或编辑");
        }
        if (tx == null) {
            tx = new Tx();
            tx.id = nextId++;
            tx.no = no;
            tx.account = account(agent);
            tx.list = "TODO";
            tx.auditState = "TODO";
            tx.makeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            transactions.add(tx);
        }
        tx.meta = meta;
        tx.updateTime = System.currentTimeMillis();
        return Map.of("transactionNo", no);
    }

    private Map<String, Object> rebut(JsonObject agent, String no) {
        Tx tx = find(account(agent), no);
        if (tx == null || !"REBUT".equals(tx.list)) {
            throw new Fail(500, "没有查询到该驳回业务单");
        }
        Map<String, Object> out = item(tx);
        out.put("reason", tx.reason == null ? "" : tx.reason);
        return out;
    }

    private String storeSignature(String id, JsonObject body) {
        byte[] image = picture(body, "image");
        if (image == null) {
            throw new Fail(500, "签名图片无效");
        }
        signatures.put(id, image);
        return "签名已保存";
    }

    // ---- pages and files ----

    private Raw listPage(String kind, int index) {
        JsonArray list = data.getAsJsonArray("banner".equals(kind) ? "banners" : "menus");
        if (index >= list.size()) {
            throw new Fail(404, "页面不存在");
        }
        JsonObject o = list.get(index).getAsJsonObject();
        return "banner".equals(kind) ? html(o.get("title").getAsString(), o.get("text").getAsString(), false)
                : html(o.get("text").getAsString(), o.get("body").getAsString(), false);
    }

    /** A document as a web page; in the record dialog its buttons close it or go to the next step. */
    private Raw docPage(String code) {
        JsonObject doc = document(code);
        return html(doc.get("title").getAsString(), doc.get("text").getAsString(), true);
    }

    private static Raw html(String title, String text, boolean bridge) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html lang=\"zh\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + escape(title)
                + "</title><link rel=\"stylesheet\" href=\"/vcs/client/style.css\"></head><body><h2>" + escape(title) + "</h2>");
        for (String line : text.split("\n")) {
            page.append("<p>").append(escape(line)).append("</p>");
        }
        if (bridge) {
            page.append("<script src=\"/vcs/client/bridge.js\"></script><div class=\"bar\">")
                    .append("<button onclick=\"App.call('closeDialog', '')\">关闭</button>")
                    .append("<button class=\"primary\" onclick=\"App.call('switchToNext', '')\">已阅读，下一步</button></div>");
        }
        return new Raw("text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Raw image(String name) {
        int[] size = name.startsWith("banner") ? new int[]{750, 300} : name.startsWith("menu") ? new int[]{96, 96}
                : name.startsWith("license") ? new int[]{600, 400} : new int[]{400, 300};
        return new Raw("image/png", Media.placeholder(name, size[0], size[1]));
    }

    private Raw pdf(String code) {
        JsonObject doc = document(code);
        return new Raw("application/pdf", Media.pdf(doc.get("title").getAsString(), doc.get("text").getAsString()));
    }

    private Raw pdfPage(String code, int page) {
        JsonObject doc = document(code);
        if (page >= Media.pageCount(doc.get("text").getAsString())) {
            throw new Fail(404, "页面不存在");
        }
        return new Raw("image/png", Media.pagePreview(doc.get("title").getAsString(), doc.get("text").getAsString(), page));
    }

    private Raw signatureImage(String id) {
        byte[] image = signatures.get(id);
        if (image == null) {
            throw new Fail(404, "签名不存在");
        }
        return new Raw("image/png", image);
    }
}
