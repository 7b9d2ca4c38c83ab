// Stand-in for the AMap SDK's GeocodeSearch: reverse geocoding to the nearest place of the places file within the radius;
// without a network, as the SDK does, a null result and its network error code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

/**
 * Only reverse geocoding is offered, so onGeocodeSearched is never called, while the SDK's class
 * also has getFromLocationNameAsyn for forward geocoding.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    NetworkInfo net = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
                    if (net == null || !net.isConnected()) {
                        listener.onRegeocodeSearched(null, 1806); // the SDK's CODE_AMAP_CLIENT_NETWORK_EXCEPTION
                    } else {
                        listener.onRegeocodeSearched(new RegeocodeResult(addressOf(query)), AMapException.CODE_AMAP_SUCCESS);
                    }
                }
            }
        });
    }

    private static RegeocodeAddress addressOf(RegeocodeQuery query) {
        double lat = query.point.getLatitude();
        double lon = query.point.getLongitude();
        PoiItem place = Places.nearest(lat, lon);
        // Past the radius every field is empty, while the SDK's reverse geocode still gives the
        // point's province and city and uses the radius only for nearby places and roads.
        if (place == null || Places.distance(place, lat, lon) > query.radius) {
            return new RegeocodeAddress("", "", "");
        }
        String format = place.getProvinceName() + place.getCityName() + place.getAdName() + place;
        return new RegeocodeAddress(format, place.getProvinceName(), place.getCityName());
    }
}
