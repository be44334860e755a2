// Stand-in for the TRTC SDK's TRTCCloudDef (the SDK is native and its served version has another API):
// only the parameter classes and constants that the app uses.
package com.tencent.trtc;

import android.opengl.EGLContext;

/**
 * Declares only a few of the SDK's constants and parameter classes, each with fewer fields than
 * the SDK's; the SDK's TRTCAudioFrame, for one, also carries a timestamp.
 */
public class TRTCCloudDef {
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_ROTATION_180 = 2;
    public static final int TRTC_VIDEO_BUFFER_TYPE_TEXTURE = 3;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public int roomId;
        public String userSig;
        public int role;
    }

    public static class TRTCVideoEncParam {
        public int videoFps;
        public int videoBitrate;
        public int videoResolutionMode;
        public boolean enableAdjustRes;
    }

    public static class TRTCRenderParams {
        public int fillMode;
    }

    public static class TRTCNetworkQosParam {
        public int controlMode;
        public int preference;
    }

    public static class TRTCAudioFrameCallbackFormat {
        public int sampleRate;
        public int channel;
        public int samplesPerCall;
    }

    /** 16-bit little-endian PCM. */
    public static class TRTCAudioFrame {
        public byte[] data;
        public int sampleRate;
        public int channel;
    }

    public static class TRTCTexture {
        public int textureId;
        public EGLContext eglContext14;
    }

    public static class TRTCVideoFrame {
        public TRTCTexture texture;
        public int width;
        public int height;
        public int pixelFormat;
        public int bufferType;
        public int rotation;
    }
}
