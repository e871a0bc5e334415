/*
 * Stand-in for the legacy Places PlaceBuffer (play-services-places is not served): the places of
 * one getPlaceById call with its status. Only the members the app calls.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class PlaceBuffer implements Result, Releasable {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int position) {
        return places.get(position);
    }

    /** The place table is the app's own: there is no third-party data to credit. */
    public CharSequence getAttributions() {
        return null;
    }

    @Override
    public void release() {
        places.clear();
    }
}
