/*
 * Stand-in for the legacy Places AutocompletePrediction (play-services-places is not served): one
 * suggestion from LocalGeoDataApi's place table. Only the members the app calls.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.id;
    }

    /** The full text "name, address" (the app asks for it unstyled). */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return place.fullText;
    }
}
