/*
 * Stand-in for the legacy Places AutocompletePrediction (play-services-places is not served): one
 * suggestion from LocalGeoDataApi's place table. Only the members the app calls.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final Place place;
    private final int matchStart;
    private final int matchLength;

    AutocompletePrediction(Place place, int matchStart, int matchLength) {
        this.place = place;
        this.matchStart = matchStart;
        this.matchLength = matchLength;
    }

    public String getPlaceId() {
        return place.id;
    }

    /** The full text "name, address"; a non-null style marks the part that matched the query. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null || matchLength == 0) {
            return place.fullText;
        }
        SpannableString text = new SpannableString(place.fullText);
        text.setSpan(CharacterStyle.wrap(matchStyle), matchStart, matchStart + matchLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
