// Stand-in for the AMap SDK's AMapLocationClient: delivers fixes from the system property "amap.location" ("lat,lon", GCJ-02).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

public class AMapLocationClient {
    /** The "device": the current position as "lat,lon", read at every fix. */
    private static final String POSITION_PROPERTY = "amap.location";
    private static final int ERROR_NO_POSITION = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike the SDK client, which uses it to reach the
     * device's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate() {
        AMapLocation location = new AMapLocation();
        location.setTime(System.currentTimeMillis());
        double lat;
        double lon;
        try {
            String[] parts = System.getProperty(POSITION_PROPERTY, "").split(",");
            lat = Double.parseDouble(parts[0].trim());
            lon = Double.parseDouble(parts[1].trim());
            if (parts.length != 2 || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                throw new NumberFormatException();
            }
        } catch (RuntimeException e) {
            location.errorCode = ERROR_NO_POSITION;
            location.locationDetail = "无法获取位置信息";
            return location;
        }
        location.setLatitude(lat);
        location.setLongitude(lon);
        PoiItem place = Places.nearest(lat, lon);
        if (place != null) {
            location.city = place.getCityName();
            location.street = place.toString();
            location.aoiName = place.toString();
            location.description = "在" + place + "附近";
        }
        return location;
    }
}
