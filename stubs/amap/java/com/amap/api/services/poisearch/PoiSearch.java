// Stand-in for the AMap SDK's PoiSearch: keyword search over the places file, by city or around a point, paged.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** Keyword (part of the name, "" for all), city ("" for the whole country) and page; the type is not used. */
    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        double distance(PoiItem place) {
            return Places.distance(place, center.getLatitude(), center.getLongitude());
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Unlike AMap, which queries its online service and reports error codes on failure, this scans
     * the local places list on the main thread and always reports CODE_AMAP_SUCCESS, even for an
     * empty page.
     */
    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, search()), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        final SearchBound b = bound;
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem place : Places.all()) {
            // A non-empty city drops places of every other city, which AMap does only after
            // setCityLimit(true); without that, AMap ranks that city first but may still return
            // others.
            if (place.toString().contains(query.keyword)
                    && (query.city.isEmpty() || query.city.equals(place.getCityName()))
                    && (b == null || b.distance(place) <= b.radius)) {
                found.add(place);
            }
        }
        if (b != null && b.distanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem p1, PoiItem p2) {
                    return Double.compare(b.distance(p1), b.distance(p2));
                }
            });
        }
        int from = Math.max(0, query.pageNum * query.pageSize);
        int to = Math.min(found.size(), from + Math.max(0, query.pageSize));
        return from < to ? new ArrayList<>(found.subList(from, to)) : new ArrayList<PoiItem>();
    }
}
