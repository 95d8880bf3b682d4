/*
 * Stand-in for AirMapView (a map view over a map service that can't be had here).
 */
package com.airbnb.android.airmapview.listeners;

public interface OnMapInitializedListener {
    void onMapInitialized();
}
