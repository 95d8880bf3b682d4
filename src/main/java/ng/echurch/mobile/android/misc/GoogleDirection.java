/*
 * Fetches a route from the Google Directions XML endpoint on a new thread and parses the reply
 * into a DOM document. It hands the status and document to the listener on the main thread.
 * getDirection then flattens the document's steps into LatLng points, expanding each step's
 * encoded polyline with decodePolyline. The listener is read only when the result is delivered, so
 * it can be set after request is called.
 */
package ng.echurch.mobile.android.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Asks the Google Directions service (XML output) for a route and gives its points.
 */
public class GoogleDirection {

    public interface OnDirectionResponseListener {
        void onResponse(String status, Document doc, GoogleDirection gd);
    }

    private final Context context;
    private OnDirectionResponseListener listener;

    public GoogleDirection(Context context) {
        this.context = context;
    }

    public void setOnDirectionResponseListener(OnDirectionResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the route in the background; the listener hears the status and document on the
     * main thread.
     */
    public void request(LatLng start, LatLng end, String mode) {
        // Coordinates go in as Java's default double text; mode is appended unencoded, so it must
        // already be a URL-safe value.
        final String url = "https://maps.googleapis.com/maps/api/directions/xml?origin=" + start.latitude + ","
                + start.longitude + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        // Bound to the main looper so the callback runs on the UI thread, whichever thread called
        // request.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null if the connection or parsing fails, so the listener then gets a null
                // document.
                Document doc = null;
                String status;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                    }
                    // Takes the text of the first status element. If there is none, item(0) is
                    // null and the resulting exception is caught below: the listener then gets
                    // REQUEST_FAILED with a non-null document.
                    status = doc.getElementsByTagName("status").item(0).getTextContent();
                } catch (Exception e) {
                    status = "REQUEST_FAILED";
                }
                // Copied into finals so the posted Runnable can capture them.
                final Document result = doc;
                final String finalStatus = status;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the listener when the result is delivered, so one set or cleared
                        // after request still takes effect.
                        if (listener != null)
                            listener.onResponse(finalStatus, result, GoogleDirection.this);
                    }
                });
            }
        }).start();
    }

    /**
     * The route's points in order: each step's start, its polyline, and its end.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        // Covers every step element in document order. Nothing is de-duplicated: a step's start,
        // its polyline's points and its end are all added, even when they coincide.
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            points.add(location(step, "start_location"));
            Element polyline = (Element) step.getElementsByTagName("polyline").item(0);
            // A step without a polyline contributes just its start and end points.
            if (polyline != null)
                points.addAll(decodePolyline(polyline.getElementsByTagName("points").item(0).getTextContent()));
            points.add(location(step, "end_location"));
        }
        return points;
    }

    /**
     * Expects lat and lng children under the tag. A missing element causes a NullPointerException,
     * and non-numeric text a NumberFormatException, both thrown to getDirection's caller.
     */
    private static LatLng location(Element step, String tag) {
        Element loc = (Element) step.getElementsByTagName(tag).item(0);
        return new LatLng(Double.parseDouble(loc.getElementsByTagName("lat").item(0).getTextContent()),
                Double.parseDouble(loc.getElementsByTagName("lng").item(0).getTextContent()));
    }

    /**
     * Google's encoded polyline: 5-bit chunks of zig-zag encoded deltas, 1e5 degrees.
     */
    static ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        // lat and lng are running totals in units of 1e-5 degrees; each decoded value is a delta
        // added to them.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 gives a 6-bit chunk. Bit 0x20 means more chunks
                    // follow; the low 5 bits are data, least significant first. A truncated string
                    // runs past the end and throws StringIndexOutOfBoundsException.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Undoes the zig-zag sign encoding: odd values are negative. For example, result 3
                // gives ~1 = -2, and result 4 gives 2.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Converts back to degrees. For example, a total of 3850000 becomes 38.5.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
