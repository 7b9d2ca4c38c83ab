// Stand-in for the AMap SDK's place data: the places file amap-places.csv (province,city,district,name,lat,lon), loaded once.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    private static List<PoiItem> places;

    private Places() {
    }

    public static synchronized List<PoiItem> all() {
        if (places == null) {
            places = Collections.unmodifiableList(load());
        }
        return places;
    }

    /** The place nearest to the point, or null without places. */
    public static PoiItem nearest(double latitude, double longitude) {
        PoiItem best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PoiItem place : all()) {
            double d = distance(place, latitude, longitude);
            if (d < bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Metres from the place to the point. */
    public static double distance(PoiItem place, double latitude, double longitude) {
        LatLonPoint p = place.getLatLonPoint();
        return AMapUtils.calculateLineDistance(new LatLng(p.getLatitude(), p.getLongitude()), new LatLng(latitude, longitude));
    }

    private static List<PoiItem> load() {
        List<PoiItem> list = new ArrayList<>();
        try (InputStream in = Places.class.getResourceAsStream("/amap-places.csv")) {
            if (in == null) {
                throw new IllegalStateException("amap-places.csv not on the class path");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split(",");
                if (f.length == 6) {
                    list.add(new PoiItem(f[0], f[1], f[2], f[3],
                            new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("amap-places.csv unreadable", e);
        }
        return list;
    }
}
