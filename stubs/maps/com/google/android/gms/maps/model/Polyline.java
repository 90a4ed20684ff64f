/* Stand-in for Google Maps' Polyline (see GoogleMap). */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;

    /**
     * Public here, while the Maps Polyline comes from GoogleMap.addPolyline.
     */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(options.points);
    }
}
