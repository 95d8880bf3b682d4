/*
 * Shows a church event's location on an AirMapView. Once the map is initialized it enables the
 * user location layer, adds a pin at the event's coordinates and zooms in. A GoogleDirection
 * listener draws the returned route as a polyline when the status is OK. requestDirection records
 * the bounding corners of origin and destination and asks for a bicycling route. The event travels
 * as JSON in the arguments, and the profile falls back to HelperFragment's saved profile, so
 * re-created instances can rebuild both.
 */
package ng.echurch.mobile.android.fragments.views.eventviews.single;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.android.airmapview.AirMapMarker;
import com.airbnb.android.airmapview.AirMapPolyline;
import com.airbnb.android.airmapview.AirMapView;
import com.airbnb.android.airmapview.listeners.OnMapInitializedListener;
import com.google.gson.Gson;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.fragments.views.HelperFragment;
import ng.echurch.mobile.android.misc.GoogleDirection;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchEvent;

import org.w3c.dom.Document;

public class MapFragment extends android.support.v4.app.Fragment {

    final String TAG = getClass().getSimpleName();
    BaseChurchProfile bcp;
    ChurchEvent ce;

    public MapFragment() {
        super();
    }

    public MapFragment(BaseChurchProfile bcp, ChurchEvent ce) {
        this.bcp = bcp;
        this.ce = ce;
        // Kept for a fragment that the framework re-creates through the no-argument constructor.
        Bundle args = new Bundle();
        args.putString("EVENT", new Gson().toJson(ce));
        setArguments(args);
    }

    GoogleDirection mDirection;
    /**
     * Northeast and southwest corners of the box around the last requested route, written only by
     * requestDirection.
     */
    double neLat, neLong, swLat, swLong;

    AirMapView airMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so bcp and ce, set by the constructor,
        // survive rotation. Re-created after the process was killed, it reads them back.
        setRetainInstance(true);
        if (bcp == null) bcp = new HelperFragment(getActivity()).getSavedProfile();
        // Parses the JSON stored by the two-argument constructor back into a ChurchEvent; this
        // works only for instances made by that constructor.
        if (ce == null) ce = new Gson().fromJson(getArguments().getString("EVENT"), ChurchEvent.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_maps, container, false);
        new HelperFragment(getActivity()).restoreActionBar(getTitle());

        airMap = (AirMapView) rootView.findViewById(R.id.map_view);
        // The map lives in a nested fragment, so it needs the child manager; the initialized
        // listener below fires once it is ready.
        airMap.initialize(getChildFragmentManager());

        mDirection = new GoogleDirection(getActivity());
        mDirection.setOnDirectionResponseListener(new GoogleDirection.OnDirectionResponseListener() {
            @Override
            public void onResponse(String status, Document doc, GoogleDirection gd) {
                // Any other status leaves the map unchanged. The route uses id 2, while the event
                // marker uses id 1.
                if ("OK".equals(status)) {
                    long id = 2;
                    AirMapPolyline<PolylineOptions> airMapPolyline =
                            new AirMapPolyline<PolylineOptions>(gd.getDirection(doc), id);

                    airMap.addPolyline(airMapPolyline);
                }
            }
        });

        airMap.setOnMapInitializedListener(new OnMapInitializedListener() {
            @Override
            public void onMapInitialized() {
                airMap.setMyLocationEnabled(true);
                // The event stores coordinates as strings. A value that is not a number makes
                // parseDouble throw NumberFormatException here.
                LatLng center = new LatLng(Double.parseDouble(ce.getEventLatitude()), Double.parseDouble(ce.getEventLongitude()));

                airMap.addMarker(new AirMapMarker<MarkerOptions>(center, 1)
                        .setTitle(ce.getEventName())
                        .setIconId(R.drawable.icon_location_pin));

                // Zoom level 15 centers closely on the event pin.
                airMap.animateCenterZoom(center, 15);
            }
        });

        return rootView;
    }

    /**
     * Does nothing if either point is null. Each axis is ordered independently. For example,
     * origin (6.5, 3.3) and destination (6.4, 3.4) give neLat 6.5, swLat 6.4, neLong 3.4 and
     * swLong 3.3.
     */
    private void requestDirection(LatLng origin, LatLng destination) {
        if (origin == null || destination == null) return;

        if (origin.latitude > destination.latitude) {
            neLat = origin.latitude;
            swLat = destination.latitude;
        } else {
            neLat = destination.latitude;
            swLat = origin.latitude;
        }

        if (origin.longitude > destination.longitude) {
            neLong = origin.longitude;
            swLong = destination.longitude;
        } else {
            neLong = destination.longitude;
            swLong = origin.longitude;
        }

        // mDirection is created in onCreateView, so this needs the view to exist. The route
        // arrives asynchronously through the response listener set there.
        mDirection.request(origin, destination, "bicycling");
    }

    public String getTitle() {
        return "Maps";
    }
}
