// Stand-in for the AMap SDK's PoiItem: one place of the places file; toString() is its name.
package com.amap.api.services.core;

/**
 * This stub does not implement Parcelable and has no getTitle, so the name is reached only through
 * toString, while the SDK's PoiItem is Parcelable and has getTitle.
 */
public class PoiItem {
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String title;
    private final LatLonPoint latLonPoint;

    PoiItem(String provinceName, String cityName, String adName, String title, LatLonPoint latLonPoint) {
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.title = title;
        this.latLonPoint = latLonPoint;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return title;
    }
}
