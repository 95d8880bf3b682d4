/*
 * Stand-in for AirMapView's marker: a titled point with an icon.
 */
package com.airbnb.android.airmapview;

import com.google.android.gms.maps.model.LatLng;

public class AirMapMarker<T> {
    private final LatLng latLng;
    private final long id;
    private String title;
    private int iconId;

    public AirMapMarker(LatLng latLng, long id) {
        this.latLng = latLng;
        this.id = id;
    }

    public AirMapMarker<T> setTitle(String title) {
        this.title = title;
        return this;
    }

    public AirMapMarker<T> setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }
}
