// Stand-in for the AMap SDK's AMapLocation: a fix (GCJ-02) with its error code and the address of the nearest place.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String locationDetail = "";
    String city = "";
    String street = "";
    String aoiName = "";
    String description = "";

    AMapLocation() {
        super("lbs");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getDescription() {
        return description;
    }
}
