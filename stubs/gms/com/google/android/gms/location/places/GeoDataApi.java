/*
 * Stand-in for the legacy Places GeoDataApi (play-services-places is not served): autocomplete
 * predictions for typed text and place details by id, answered by LocalGeoDataApi.
 * Only the members the app calls.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

public interface GeoDataApi {

    /** Places whose name or address contains the query; those inside bounds come first. */
    PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter);

    /** The places with these ids, in the order asked; unknown ids are left out. */
    PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds);
}
