/*
 * Stand-in for the legacy Places Place (play-services-places is not served): an entry of
 * LocalGeoDataApi's place table. Only the members the app calls.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    final String id;
    final String fullText;
    private final LatLng latLng;

    Place(String id, String fullText, double latitude, double longitude) {
        this.id = id;
        this.fullText = fullText;
        this.latLng = new LatLng(latitude, longitude);
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
