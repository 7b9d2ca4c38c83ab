// Stand-in for the AMap SDK's Marker: title, position, icon, anchor and rotation, a timed animation; the map draws it.
package com.amap.api.maps.model;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.animation.Animation;

public abstract class Marker {
    protected String title;
    protected LatLng position;
    protected BitmapDescriptor icon;
    protected float anchorU;
    protected float anchorV;
    protected float rotateAngle;
    /** Set by setPositionByPixels: the marker then stays at this screen pixel. */
    protected Point pixel;
    protected boolean removed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Animation animation;
    private Animation.AnimationListener animationListener;

    protected Marker(MarkerOptions options) {
        title = options.title;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    /** Called after every change so that the map redraws (or drops) the marker. */
    protected abstract void changed();

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixel = null;
        changed();
    }

    public void setPositionByPixels(int x, int y) {
        pixel = new Point(x, y);
        changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
        changed();
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    /** Reports start at once and end after the duration, to whichever listener is set by then. */
    public void startAnimation() {
        if (animation == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!removed && animationListener != null) {
                    animationListener.onAnimationStart();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!removed && animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }
        }, animation.getDuration());
    }

    public void remove() {
        if (!removed) {
            removed = true;
            changed();
        }
    }

    public void destroy() {
        remove();
    }
}
