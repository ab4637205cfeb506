// Stand-in for the Baidu location SDK (not available here): reports the position that the System properties
// baidu.location.lat / .lng / .addr / .city give (default: a point in Hefei) to the registered listeners on the
// main looper: at start() and then every scan span (1000 ms or more) while started, and once per requestLocation().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        deliver(true);
    }

    public void stop() {
        started = false;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver(false);
        return 0;
    }

    /** The configured position: System properties, else a point on 长江西路 in Hefei (the address begins with the country). */
    public static BDLocation currentLocation() {
        double lat = parse(System.getProperty("baidu.location.lat"), 31.8206);
        double lng = parse(System.getProperty("baidu.location.lng"), 117.2272);
        String addr = System.getProperty("baidu.location.addr", "中国安徽省合肥市蜀山区长江西路");
        String city = System.getProperty("baidu.location.city", "合肥市");
        return new BDLocation(lat, lng, addr, city);
    }

    private static double parse(String s, double def) {
        try {
            return s == null ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void deliver(final boolean repeat) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation loc = currentLocation();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(loc);
                }
                if (repeat && option.scanSpan >= 1000) {
                    handler.postDelayed(this, option.scanSpan);
                }
            }
        });
    }
}
