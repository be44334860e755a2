// Stand-in for the Baidu location SDK's client (not served here; there is no device to locate): each start() gives one
// fix to the registered listeners on the main looper, at the place the run sets in the system property
// `drarara.location` as "<province>,<city>" (e.g. "广东省,深圳市"). With the property unset there is no fix, and the
// listeners get null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        main.post(() -> {
            String place = System.getProperty("drarara.location");
            BDLocation fix = null;
            if (place != null) {
                String[] parts = (place + ",").split(",", -1);
                fix = option.isNeedAddress ? new BDLocation(parts[0].trim(), parts[1].trim()) : new BDLocation(null, null);
            }
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(fix);
            }
        });
    }
}
