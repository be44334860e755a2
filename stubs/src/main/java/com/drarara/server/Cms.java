/*
 * Stand-in (backend servers, see README "Stand-ins"): the CMS block store, with the operations of
 * the app's UploadApi (com.drarara.base.data.api.upload). An upload gets an id for a file of known
 * size, block count and MD5; blocks come one by one with their own MD5, which is checked; the merge
 * joins them in order and checks the whole file's size and MD5, moving the merge result through
 * WAITING, RUNNING and SUCCESS or FAILED (a failed merge drops the blocks to be sent again). The
 * first result query after the join asks the VCS about the MergeInfo (cmsCallback), which may
 * answer NoData, ConfirmBook, Sign or WorkVerStatus instead of SUCCESS. Errors: 401 for an unknown
 * or expired CMS token, 404 (block state) and 902 (merge) for an unknown upload id.
 */
package com.drarara.server;

import com.drarara.server.BackendServer.Fail;
import com.drarara.server.BackendServer.Raw;
import com.drarara.server.BackendServer.Req;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps every upload in memory under a random id and, once its merge passes, keeps the joined
 * bytes under "bucket/objectId", which the download route serves back as a raw file. Each route
 * handler runs inside the server's lock, and the single merge thread takes the same lock. It does
 * so once it moves a merge to RUNNING after 300 ms, and again when it joins the blocks 500 ms
 * later, so polls never see a half-changed upload. The result route caches the VCS's verdict in
 * checked. A new merge request clears it, and only a SUCCESS verdict records the object id as
 * merged.
 */
final class Cms {
    private final BackendServer server;
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Set<String> merged = new HashSet<>();
    private final ScheduledExecutorService merger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-stand-in-merge");
        t.setDaemon(true);
        return t;
    });

    private static final class Upload {
        String id;
        String bucket;
        String objectId;
        String md5;
        long fileSize;
        byte[][] blocks;
        /** The MergeType of the merge so far; null until a merge is asked for. */
        String state;
        /** The VCS's answer on the MergeInfo once the file is joined; null until asked. */
        String checked;
        boolean joined;
        JsonObject mergeInfo;
        JsonObject agent;

        boolean complete() {
            for (byte[] block : blocks) {
                if (block == null) {
                    return false;
                }
            }
            return true;
        }
    }

    Cms(BackendServer server, JsonObject data) {
        this.server = server;
        server.route("POST", "cms/api/upload/init", false, (r, m) -> init(r));
        server.route("GET", "cms/api/upload/blocks", false, (r, m) -> profile(r));
        server.route("POST", "cms/api/upload/block", false, (r, m) -> block(r));
        server.route("POST", "cms/api/upload/merge", false, (r, m) -> merge(r));
        server.route("GET", "cms/api/upload/merge", false, (r, m) -> result(r));
        server.route("GET", "cms/(\\w+)/([\\w.-]+)", false, (r, m) -> download(m.group(1) + "/" + m.group(2)));
    }

    void stop() {
        merger.shutdownNow();
    }

    /** Whether the file of this object id was merged and accepted. */
    boolean merged(String objectId) {
        return merged.contains(objectId);
    }

    private void checkToken(Req r) {
        if (!server.vcs.cmsTokenValid(r.header("x-ycore-cms-token"))) {
            throw new Fail(401, "cmsToken已失效");
        }
    }

    private Upload upload(Req r, int unknownCode) {
        String id = r.q("uploadId").isEmpty() ? r.header("X-Ycore-Upload-Id") : r.q("uploadId");
        Upload upload = uploads.get(id);
        if (upload == null || !upload.bucket.equals(r.q("bucket")) || !upload.objectId.equals(r.q("objectId"))) {
            throw new Fail(unknownCode, "上传记录不存在");
        }
        return upload;
    }

    private Map<String, String> init(Req r) {
        checkToken(r);
        Upload upload = new Upload();
        try {
            upload.blocks = new byte[Integer.parseInt(r.q("blockCount"))][];
            upload.fileSize = Long.parseLong(r.q("fileSize"));
        } catch (NumberFormatException e) {
            throw new Fail(500, "分块数或文件大小错误");
        }
        upload.md5 = r.q("md5").toLowerCase();
        upload.bucket = r.q("bucket");
        upload.objectId = r.q("objectId");
        if (upload.blocks.length == 0 || upload.fileSize <= 0 || !upload.md5.matches("[0-9a-f]{32}")
                || !server.vcs.bucketKnown(upload.bucket) || upload.objectId.isEmpty()) {
            throw new Fail(500, "上传参数错误");
        }
        upload.id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(upload.id, upload);
        return Map.of("uploadId", upload.id);
    }

    private Map<String, String> profile(Req r) {
        checkToken(r);
        Upload upload = upload(r, 404);
        StringBuilder state = new StringBuilder();
        for (byte[] block : upload.blocks) {
            state.append(block == null ? '0' : '1');
        }
        Map<String, String> out = new LinkedHashMap<>();
        out.put("BlockState", state.toString());
        out.put("X-Ycore-Blocks", String.valueOf(upload.blocks.length));
        out.put("X-Ycore-Blocks-Complete", upload.complete() ? "yes" : "no");
        out.put("X-Ycore-Blocks-merge-Complete", "SUCCESS".equals(upload.checked) ? "yes" : "no");
        return out;
    }

    private Map<String, String> block(Req r) throws Exception {
        checkToken(r);
        Map<String, byte[]> parts = r.parts();
        Upload upload = upload(r, 404);
        int index;
        try {
            index = Integer.parseInt(r.q("blockIndex"));
        } catch (NumberFormatException e) {
            throw new Fail(500, "分块序号错误");
        }
        if (index < 0 || index >= upload.blocks.length || !parts.containsKey("file")
                || !String.valueOf(index).equals(text(parts.get("index")))
                || !upload.id.equals(text(parts.get("uploadId")))) {
            throw new Fail(500, "分块参数错误");
        }
        byte[] data = parts.get("file");
        String md5 = Login.md5(data);
        if (!md5.equalsIgnoreCase(r.header("X-Ycore-Block-MD5"))) {
            throw new Fail(500, "分块MD5校验失败");
        }
        long blockSize;
        try {
            blockSize = Long.parseLong(r.header("X-Ycore-Block-Size"));
        } catch (NumberFormatException e) {
            throw new Fail(500, "分块大小错误");
        }
        boolean last = index == upload.blocks.length - 1;
        if (data.length == 0 || (last ? data.length > blockSize : data.length != blockSize)) {
            throw new Fail(500, "分块大小错误");
        }
        upload.blocks[index] = data;
        return Map.of("X-Ycore-Block-MD5", md5);
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8);
    }

    private String merge(Req r) {
        checkToken(r);
        Upload upload = upload(r, 902);
        upload.mergeInfo = r.json();
        upload.agent = agentOrNull(r);
        upload.checked = null;
        if (!upload.complete()) {
            upload.state = "WAITING_UPLOADED";
        } else if (upload.joined) {
            upload.state = "SUCCESS";
        } else {
            upload.state = "WAITING";
            merger.schedule(() -> {
                synchronized (server) {
                    upload.state = "RUNNING";
                }
                merger.schedule(() -> join(upload), 500, TimeUnit.MILLISECONDS);
            }, 300, TimeUnit.MILLISECONDS);
        }
        return upload.id;
    }

    private JsonObject agentOrNull(Req r) {
        try {
            return server.login.agentOf(r);
        } catch (Fail e) {
            return null;
        }
    }

    private void join(Upload upload) {
        synchronized (server) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (byte[] block : upload.blocks) {
                file.writeBytes(block);
            }
            byte[] bytes = file.toByteArray();
            boolean whole;
            try {
                whole = bytes.length == upload.fileSize && Login.md5(bytes).equals(upload.md5);
            } catch (Exception e) {
                whole = false;
            }
            if (whole) {
                objects.put(upload.bucket + "/" + upload.objectId, bytes);
                upload.joined = true;
                upload.state = "SUCCESS";
            } else {
                upload.blocks = new byte[upload.blocks.length][];
                upload.state = "FAILED";
            }
        }
    }

    private String result(Req r) {
        checkToken(r);
        Upload upload = upload(r, 902);
        if (upload.state == null) {
            return "WAITING_UPLOADED";
        }
        if (!"SUCCESS".equals(upload.state)) {
            return upload.state;
        }
        if (upload.checked == null) {
            upload.checked = r.q("cmsCallback").isEmpty() ? "SUCCESS" : server.vcs.checkMerge(upload.agent, upload.mergeInfo);
        }
        if ("SUCCESS".equals(upload.checked)) {
            merged.add(upload.objectId);
        }
        return upload.checked;
    }

    private Raw download(String key) {
        byte[] file = objects.get(key);
        if (file == null) {
            throw new Fail(404, "文件不存在");
        }
        return new Raw("application/octet-stream", file);
    }
}
