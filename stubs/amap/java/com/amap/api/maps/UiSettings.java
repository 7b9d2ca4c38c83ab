// Stand-in for the AMap SDK's UiSettings: keeps the map's control settings.
package com.amap.api.maps;

public class UiSettings {
    private boolean scaleControlsEnabled = true;
    private int zoomPosition;

    UiSettings() {
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }
}
