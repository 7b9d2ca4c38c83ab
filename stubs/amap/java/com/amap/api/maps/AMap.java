// Stand-in for the AMap SDK's AMap: keeps camera, markers and listeners, and draws markers as views in a FrameLayout.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;

    final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MapMarker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // Until the first move the map shows Beijing, as a fresh map does.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private MapMarker infoMarker;
    private View infoWindow;

    AMap(Context context) {
        view = new FrameLayout(context);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (r - l != or - ol || b - t != ob - ot) {
                    render();
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.apply(camera, width(), height());
        final CameraPosition moved = new CameraPosition(p.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
        camera = moved;
        render();
        // A map reports the move after it has drawn the new frame.
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(moved);
                    listener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    /**
     * Jumps at once through moveCamera, unlike AMap, whose animateCamera moves the camera through
     * a short animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(options);
        markers.add(marker);
        // Markers stay below the info window.
        int index = infoWindow == null ? view.getChildCount() : view.indexOfChild(infoWindow);
        view.addView(marker.image, index);
        marker.draw();
        return marker;
    }

    /**
     * Returns every added marker, on screen or not, while AMap returns only those in the visible
     * area.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * The source is ignored here, unlike AMap, which uses it to feed its my-location layer.
     */
    public void setLocationSource(LocationSource locationSource) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * Calls back soon after registration through the main looper, whether or not anything is
     * drawn, while AMap calls once the map has finished loading.
     */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private void render() {
        for (MapMarker marker : markers) {
            marker.draw();
        }
    }

    /** A marker drawn as an ImageView at its projected pixel; a click goes to the marker click listener. */
    private class MapMarker extends Marker {
        final ImageView image;
        private Bitmap shown;

        MapMarker(MarkerOptions options) {
            super(options);
            image = new ImageView(view.getContext());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnMarkerClickListener listener = markerClickListener;
                    if (listener == null || !listener.onMarkerClick(MapMarker.this)) {
                        showInfoWindow();
                    }
                }
            });
        }

        @Override
        public LatLng getPosition() {
            return pixel != null ? getProjection().fromScreenLocation(pixel) : position;
        }

        @Override
        public void showInfoWindow() {
            if (removed || infoWindowAdapter == null) {
                return;
            }
            View window = infoWindowAdapter.getInfoWindow(this);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(this);
            }
            if (window == null) {
                return;
            }
            if (infoMarker != null) {
                infoMarker.hideInfoWindow();
            }
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            infoMarker = this;
            infoWindow = window;
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(MapMarker.this);
                    }
                }
            });
            view.addView(window);
            draw();
        }

        @Override
        public void hideInfoWindow() {
            if (infoMarker == this) {
                view.removeView(infoWindow);
                infoMarker = null;
                infoWindow = null;
            }
        }

        @Override
        protected void changed() {
            if (removed) {
                hideInfoWindow();
                markers.remove(this);
                view.removeView(image);
            } else {
                draw();
            }
        }

        void draw() {
            Bitmap bitmap = icon == null ? null : icon.getBitmap();
            Point p = pixel != null ? pixel : position != null ? getProjection().toScreenLocation(position) : null;
            if (bitmap == null || p == null) {
                image.setVisibility(View.GONE);
                return;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (bitmap != shown) {
                shown = bitmap;
                image.setImageBitmap(bitmap);
                image.setLayoutParams(new FrameLayout.LayoutParams(w, h));
            }
            float left = p.x - anchorU * w;
            float top = p.y - anchorV * h;
            image.setVisibility(View.VISIBLE);
            image.setContentDescription(title);
            image.setPivotX(anchorU * w);
            image.setPivotY(anchorV * h);
            // The marker's angle counts anticlockwise from north.
            image.setRotation(-rotateAngle);
            image.setTranslationX(left);
            image.setTranslationY(top);
            if (infoMarker == this) {
                infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                infoWindow.setTranslationX(left + w / 2f - infoWindow.getMeasuredWidth() / 2f);
                infoWindow.setTranslationY(top - infoWindow.getMeasuredHeight());
            }
        }
    }
}
