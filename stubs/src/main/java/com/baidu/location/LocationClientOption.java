// Stand-in for the Baidu location SDK (not served here): what a LocationClient is asked for. The stand-in gives one fix
// per start whatever the other settings, so only the address setting changes what comes back.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;
    private boolean needNewVersionRgc;
    private boolean onceLocation;
    private boolean needAltitude;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
        this.needNewVersionRgc = needNewVersionRgc;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isNeedAltitude() {
        return needAltitude;
    }

    public void setNeedAltitude(boolean needAltitude) {
        this.needAltitude = needAltitude;
    }
}
