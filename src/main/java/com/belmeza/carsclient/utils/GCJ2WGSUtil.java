/*
 * Converts a GCJ-02 point to an approximate WGS-84 point. delta evaluates the two transform
 * polynomials at the input, scales their outputs to degree offsets for the input latitude, and
 * subtracts them. The offset is computed once at the input point with no further refinement, and
 * the result comes back in a new map keyed "lat" and "lon".
 */
package com.belmeza.carsclient.utils;

import java.util.HashMap;

public class GCJ2WGSUtil {

        static double PI = 3.14159265358979324;

        /**
         * 将国测局的坐标转成即 GCJ02坐标系转成 WGS84坐标系
         *
         * 将火星坐标转成 84
         * @return 含 "lat"、"lon" 的转换后坐标
         */
        public static HashMap<String,Double> delta(double lat, double lon) {
                double dLat = transformLat(lon - 105.0, lat - 35.0);
                double dLong = transformLon(lon - 105.0, lat - 35.0);
                double radLat = lat / 180.0 * PI;
                // magic becomes 1 minus the constant times sin² of the latitude. At lat 0 it stays
                // 1, so sqrtMagic and cos are both 1 and dLong reduces to transformLon × 180 /
                // (6378245.0 × PI).
                double magic = Math.sin(radLat);
                magic = 1 - 0.00669342162296594323 * magic * magic;
                double sqrtMagic = Math.sqrt(magic);
                // Each divisor is a latitude-dependent radius times PI, so multiplying by 180
                // turns the raw transform output into a degree offset.
                dLat = (dLat * 180.0) / ((6378245.0 *(1 - 0.006693421622965943)) / (magic*sqrtMagic) * PI);
                dLong = (dLong * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * PI);
                HashMap<String,Double> map = new HashMap<>();
                // Subtracting the offset, rather than adding it, moves the point from GCJ-02 back
                // toward WGS-84.
                map.put("lat",lat - dLat);
                map.put("lon",lon - dLong);
                return map;
        }

        public static double transformLon(double x, double y) {
                double result = 300.0D + x + 2.0D * y + 0.1D * x * x + 0.1D * x * y + 0.1D * Math.sqrt(Math.abs(x));
                result += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(2.0D * x * PI)) * 2.0D / 3.0D;
                result += (20.0D * Math.sin(x * PI) + 40.0D * Math.sin(x / 3.0D * PI)) * 2.0D / 3.0D;
                result += (150.0D * Math.sin(x / 12.0D * PI) + 300.0D * Math.sin(x / 30.0D * PI)) * 2.0D / 3.0D;
                return result;
        }

        public static double transformLat(double x, double y) {
                double result = -100.0D + 2.0D * x + 3.0D * y + 0.2D * y * y + 0.1D * x * y + 0.2D * Math.sqrt(Math.abs(x));
                result += (20.0D * Math.sin(6.0D * x * PI) + 20.0D * Math.sin(2.0D * x * PI)) * 2.0D / 3.0D;
                result += (20.0D * Math.sin(y * PI) + 40.0D * Math.sin(y / 3.0D * PI)) * 2.0D / 3.0D;
                result += (160.0D * Math.sin(y / 12.0D * PI) + 320.0D * Math.sin(y * PI / 30.0D)) * 2.0D / 3.0D;
                return result;
        }
}
