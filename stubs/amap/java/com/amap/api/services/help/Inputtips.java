// Stand-in for the AMap SDK's Inputtips: suggestions of places of the places file whose name contains the keyword.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AMap, which queries its online service and can report error codes, this scans the
     * local places list on the main thread and always reports CODE_AMAP_SUCCESS, even with no
     * match.
     */
    public void requestInputtipsAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<Tip> tips = new ArrayList<>();
                for (PoiItem place : Places.all()) {
                    if (place.toString().contains(query.keyword)
                            && (query.city.isEmpty() || query.city.equals(place.getCityName()))) {
                        tips.add(new Tip(place.toString(), place.getAdName() + place, place.getLatLonPoint()));
                    }
                }
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
