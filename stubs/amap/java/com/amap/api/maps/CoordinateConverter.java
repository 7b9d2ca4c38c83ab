// Stand-in for the AMap SDK's CoordinateConverter: turns GPS (WGS-84) points into the map's GCJ-02 points.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {

    /**
     * CoordType defines only GPS in this stub, while the SDK's enum also lists other sources, such
     * as BAIDU and GOOGLE, each with its own conversion.
     */
    public enum CoordType {GPS}

    // Krasovsky 1940 ellipsoid: semi-major axis and first eccentricity squared.
    private static final double AXIS = 6378245.0;
    private static final double ECC2 = 0.00669342162296594323;

    private CoordType type;
    private LatLng source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        this.type = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        source = latLng;
        return this;
    }

    public LatLng convert() {
        if (source == null || type != CoordType.GPS) {
            return source;
        }
        double x = source.longitude - 105;
        double y = source.latitude - 35;
        double common = 20 * Math.sin(6 * Math.PI * x) + 20 * Math.sin(2 * Math.PI * x);
        double offLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (common + 20 * Math.sin(Math.PI * y) + 40 * Math.sin(Math.PI * y / 3)
                + 160 * Math.sin(Math.PI * y / 12) + 320 * Math.sin(Math.PI * y / 30)) * 2 / 3;
        double offLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (common + 20 * Math.sin(Math.PI * x) + 40 * Math.sin(Math.PI * x / 3)
                + 150 * Math.sin(Math.PI * x / 12) + 300 * Math.sin(Math.PI * x / 30)) * 2 / 3;
        double rad = Math.toRadians(source.latitude);
        double w = 1 - ECC2 * Math.sin(rad) * Math.sin(rad);
        double metresPerRadLat = AXIS * (1 - ECC2) / (w * Math.sqrt(w));
        double metresPerRadLon = AXIS / Math.sqrt(w) * Math.cos(rad);
        return new LatLng(source.latitude + Math.toDegrees(offLat / metresPerRadLat),
                source.longitude + Math.toDegrees(offLon / metresPerRadLon));
    }
}
