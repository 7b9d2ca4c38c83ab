// Stand-in for the AMap SDK's SmoothMoveMarker: moves a marker along points over a set time on the main looper.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The marker moves at an even speed with the one angle given to setRotate, while the SDK's marker
 * turns to face each segment and also offers stopMove and setMoveListener.
 */
public class SmoothMoveMarker {
    private static final long FRAME_MS = 40;

    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<LatLng> points = new ArrayList<>();
    private BitmapDescriptor descriptor;
    private float rotate;
    private long durationMs;
    private long startTime;
    private Marker marker;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) durationMs);
            marker.setPosition(pointAt(t));
            if (t < 1f) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    /** Puts the marker (made on the first call) at the first point. */
    public void setPoints(List<LatLng> points) {
        handler.removeCallbacks(step);
        this.points = new ArrayList<>(points);
        if (this.points.isEmpty()) {
            return;
        }
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(this.points.get(0)).icon(descriptor).anchor(0.5f, 0.5f));
            marker.setRotateAngle(rotate);
        } else {
            marker.setPosition(this.points.get(0));
        }
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
        if (marker != null) {
            marker.setIcon(descriptor);
        }
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        if (marker != null) {
            marker.setRotateAngle(rotate);
        }
    }

    public void setTotalDuration(int seconds) {
        durationMs = seconds * 1000L;
    }

    public void startSmoothMove() {
        if (marker == null || points.isEmpty()) {
            return;
        }
        handler.removeCallbacks(step);
        if (durationMs <= 0) {
            marker.setPosition(points.get(points.size() - 1));
            return;
        }
        startTime = SystemClock.uptimeMillis();
        step.run();
    }

    public LatLng getPosition() {
        return marker == null ? null : marker.getPosition();
    }

    public Marker getMarker() {
        return marker;
    }

    public void destroy() {
        handler.removeCallbacks(step);
        if (marker != null) {
            marker.destroy();
        }
    }

    /** The point at fraction t of the path's length. */
    private LatLng pointAt(float t) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i));
        }
        double left = total * t;
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1);
            LatLng b = points.get(i);
            double length = AMapUtils.calculateLineDistance(a, b);
            if (length > 0 && left <= length) {
                double f = left / length;
                return new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
            }
            left -= length;
        }
        return points.get(points.size() - 1);
    }
}
