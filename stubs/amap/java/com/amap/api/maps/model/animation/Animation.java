// Stand-in for the AMap SDK's marker Animation: its duration (the interpolator changes nothing); Marker.startAnimation reports its start and end.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private long duration;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Ignored here; the AMap SDK paces the animation with the interpolator.
     */
    public void setInterpolator(Interpolator interpolator) {
    }
}
