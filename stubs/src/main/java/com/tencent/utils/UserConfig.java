// Stand-in for the QCloud TTS SDK's settings holder (the SDK is not served).
package com.tencent.utils;

public class UserConfig {
    private String secretId;
    private String secretKey;
    private String token;
    private int voiceType;
    private int volume;
    private int language = 1;
    private int speed;
    private int projectId;

    public String getSecretId() { return secretId; }

    public void setSecretId(String secretId) { this.secretId = secretId; }

    public String getSecretKey() { return secretKey; }

    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public int getVoiceType() { return voiceType; }

    public void setVoiceType(int voiceType) { this.voiceType = voiceType; }

    public int getVolume() { return volume; }

    public int getLanguage() { return language; }

    public int getSpeed() { return speed; }

    public void setSpeed(int speed) { this.speed = speed; }

    public int getProjectId() { return projectId; }

    public void setProjectId(int projectId) { this.projectId = projectId; }
}
