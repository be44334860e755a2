// Stand-in for the TRTC SDK's device manager: keeps which camera is in use.
package com.tencent.liteav.device;

public class TXDeviceManager {
    private volatile boolean front = true;

    public int switchCamera(boolean frontCamera) {
        front = frontCamera;
        return 0;
    }

    public boolean isFrontCamera() {
        return front;
    }
}
