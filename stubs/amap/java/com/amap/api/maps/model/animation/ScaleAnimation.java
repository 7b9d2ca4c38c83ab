// Stand-in for the AMap SDK's ScaleAnimation: a marker animation scaling from one size to another; only its duration counts here.
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {

    /**
     * The sizes are ignored here; in the AMap SDK the icon scales between them.
     */
    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
