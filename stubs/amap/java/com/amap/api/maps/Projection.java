// Stand-in for the AMap SDK's Projection: Web-Mercator pixels (256 px tiles, 2^zoom) around the camera target at the view centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Camera tilt and bearing play no part in these conversions, unlike the SDK's projection, which
 * follows a rotated or tilted map.
 */
public class Projection {
    private final double scale;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.scale = Math.pow(2, camera.zoom);
        this.centreX = worldX(camera.target.longitude) * scale;
        this.centreY = worldY(camera.target.latitude) * scale;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2.0 + worldX(latLng.longitude) * scale - centreX),
                (int) Math.round(height / 2.0 + worldY(latLng.latitude) * scale - centreY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - width / 2.0 + centreX) / scale;
        double y = (point.y - height / 2.0 + centreY) / scale;
        return new LatLng(worldLatitude(y), worldLongitude(x));
    }

    /** Pixel x of a longitude on the 256 px world at zoom 0. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    static double worldLongitude(double x) {
        return x / 256 * 360 - 180;
    }

    static double worldLatitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 256))));
    }
}
