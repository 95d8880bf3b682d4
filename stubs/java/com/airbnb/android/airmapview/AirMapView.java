/*
 * Stand-in for AirMapView (its maps come from services that can't be had here): a plain view
 * that, once initialize is called and it is attached, reports itself initialized; it keeps the
 * markers, polylines, center and zoom it is given and draws them plainly around the center.
 */
package com.airbnb.android.airmapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.android.airmapview.listeners.OnMapInitializedListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AirMapView extends View {
    private final List<AirMapMarker<?>> markers = new ArrayList<>();
    private final List<AirMapPolyline<?>> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMapInitializedListener listener;
    private boolean initializing, initialized, myLocationEnabled;
    private LatLng center;
    private int zoom;

    public AirMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    /**
     * The fragment manager is ignored here, whereas AirMapView adds its map fragment through it;
     * the initialized callback is posted to the main thread once the view is attached.
     */
    public void initialize(FragmentManager fragmentManager) {
        initializing = true;
        if (isAttachedToWindow())
            reportInitialized();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (initializing && !initialized)
            reportInitialized();
    }

    private void reportInitialized() {
        post(new Runnable() {
            @Override
            public void run() {
                if (initialized)
                    return;
                initialized = true;
                if (listener != null)
                    listener.onMapInitialized();
            }
        });
    }

    public void setOnMapInitializedListener(OnMapInitializedListener listener) {
        this.listener = listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only stored; this stub never draws the user's location.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void addMarker(AirMapMarker<?> marker) {
        markers.add(marker);
        invalidate();
    }

    public void addPolyline(AirMapPolyline<?> polyline) {
        polylines.add(polyline);
        invalidate();
    }

    /**
     * Sets center and zoom at once, with no camera animation.
     */
    public void animateCenterZoom(LatLng latLng, int zoom) {
        center = latLng;
        this.zoom = zoom;
        invalidate();
    }

    public List<AirMapMarker<?>> getMarkers() {
        return markers;
    }

    public List<AirMapPolyline<?>> getPolylines() {
        return polylines;
    }

    /**
     * Null until animateCenterZoom is called, whereas AirMapView asks its map for the current
     * center.
     */
    public LatLng getCenter() {
        return center;
    }

    public int getZoom() {
        return zoom;
    }

    private float x(LatLng p) {
        return (float) (getWidth() / 2.0 + (p.longitude - center.longitude) * 256 / 360 * (1 << zoom));
    }

    /**
     * Latitude maps linearly at 256/180 pixels per degree times 2^zoom, not by the Mercator
     * projection that real map tiles use, so points far north or south of the center land
     * elsewhere than on a real map.
     */
    private float y(LatLng p) {
        return (float) (getHeight() / 2.0 - (p.latitude - center.latitude) * 256 / 180 * (1 << zoom));
    }

    /**
     * Draws only the polylines, markers and titles on the flat background set in the constructor;
     * there are no map tiles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (center == null)
            return;
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(4);
        for (AirMapPolyline<?> line : polylines)
            for (int i = 1; i < line.getPoints().size(); i++)
                canvas.drawLine(x(line.getPoints().get(i - 1)), y(line.getPoints().get(i - 1)),
                        x(line.getPoints().get(i)), y(line.getPoints().get(i)), paint);
        for (AirMapMarker<?> marker : markers) {
            paint.setColor(Color.RED);
            canvas.drawCircle(x(marker.getLatLng()), y(marker.getLatLng()), 16, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(32);
                canvas.drawText(marker.getTitle(), x(marker.getLatLng()) + 20, y(marker.getLatLng()), paint);
            }
        }
    }
}
