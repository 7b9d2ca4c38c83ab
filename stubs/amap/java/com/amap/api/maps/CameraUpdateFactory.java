// Stand-in for the AMap SDK's CameraUpdateFactory: new position, zoom, and fitting bounds into the view.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Only three camera changes can be made here, while the SDK's factory has more, such as zoomIn,
 * zoomOut and newLatLngZoom.
 */
public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit in the view minus the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double left = Projection.worldX(bounds.southwest.longitude);
                double right = Projection.worldX(bounds.northeast.longitude);
                double top = Projection.worldY(bounds.northeast.latitude);
                double bottom = Projection.worldY(bounds.southwest.latitude);
                LatLng centre = new LatLng(Projection.worldLatitude((top + bottom) / 2),
                        Projection.worldLongitude((left + right) / 2));
                double fitWidth = Math.max(1, width - 2 * padding);
                double fitHeight = Math.max(1, height - 2 * padding);
                double zoom = Double.MAX_VALUE;
                if (right > left) {
                    zoom = Math.min(zoom, Math.log(fitWidth / (right - left)) / Math.log(2));
                }
                if (bottom > top) {
                    zoom = Math.min(zoom, Math.log(fitHeight / (bottom - top)) / Math.log(2));
                }
                return new CameraPosition(centre, (float) zoom, current.tilt, current.bearing);
            }
        };
    }
}
