// Stand-in for the AMap SDK's MarkerOptions: icon, anchor, position and title of a new marker.
package com.amap.api.maps.model;

public final class MarkerOptions {
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    LatLng position;
    String title;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
