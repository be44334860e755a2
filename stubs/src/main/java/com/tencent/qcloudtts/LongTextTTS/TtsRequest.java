// Stand-in for the QCloud TTS SDK's request model (the SDK is not served): the TextToVoice
// parameters of the cloud API, key-sorted, with the timestamp and nonce fixed at creation so
// that the map signed and the map sent are the same.
package com.tencent.qcloudtts.LongTextTTS;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class TtsRequest {
    private final long timestamp = System.currentTimeMillis() / 1000;
    private final int nonce = new Random().nextInt(Integer.MAX_VALUE);
    private final String sessionId = UUID.randomUUID().toString();
    private String text;
    private int voiceType;
    private int volume;
    private int primaryLanguage = 1;
    private int speed;
    private int projectId;
    private String secretId;
    private String token;

    public void setText(String text) { this.text = text; }

    public void setVoiceType(int voiceType) { this.voiceType = voiceType; }

    public void setVolume(int volume) { this.volume = volume; }

    public void setPrimaryLanguage(int primaryLanguage) { this.primaryLanguage = primaryLanguage; }

    public void setSpeed(int speed) { this.speed = speed; }

    public void setProjectId(int projectId) { this.projectId = projectId; }

    public void setSecretId(String secretId) { this.secretId = secretId; }

    public void setToken(String token) { this.token = token; }

    /** A fresh, mutable, key-sorted map each time. */
    public Map<String, Object> toParams() {
        Map<String, Object> p = new TreeMap<>();
        p.put("Action", "TextToVoice");
        p.put("Version", "2019-08-23");
        p.put("Timestamp", timestamp);
        p.put("Nonce", nonce);
        p.put("SecretId", secretId == null ? "" : secretId);
        p.put("SessionId", sessionId);
        p.put("Text", text == null ? "" : text);
        p.put("VoiceType", voiceType);
        p.put("Volume", volume);
        p.put("Speed", speed);
        p.put("ProjectId", projectId);
        p.put("PrimaryLanguage", primaryLanguage);
        p.put("Codec", "wav");
        p.put("SampleRate", 16000);
        if (token != null) p.put("Token", token);
        return p;
    }
}
