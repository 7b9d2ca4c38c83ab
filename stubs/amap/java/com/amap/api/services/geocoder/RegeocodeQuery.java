// Stand-in for the AMap SDK's RegeocodeQuery: a point and a search radius in metres (the coordinate type is taken as GCJ-02).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /**
     * latLonType is ignored and the point is taken as GCJ-02; the SDK also accepts GPS points and
     * converts them.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
