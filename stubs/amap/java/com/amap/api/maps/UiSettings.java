// Stand-in for the AMap SDK's UiSettings: the map's control settings; the stand-in map draws no controls, so they change nothing.
package com.amap.api.maps;

/**
 * Both setters do nothing here; the AMap SDK shows the scale bar and moves the zoom buttons.
 */
public class UiSettings {

    UiSettings() {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomPosition(int position) {
    }
}
