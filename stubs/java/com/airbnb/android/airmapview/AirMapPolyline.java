/*
 * Stand-in for AirMapView's polyline: a line through points.
 */
package com.airbnb.android.airmapview;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class AirMapPolyline<T> {
    private final List<LatLng> points;
    private final long id;

    public AirMapPolyline(List<LatLng> points, long id) {
        this.points = points;
        this.id = id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public long getId() {
        return id;
    }
}
