/*
 * Stand-in for the legacy Places API entry point (com.google.android.gms.location.places.Places of
 * play-services-places, which is not served). GEO_DATA_API is added to a real GoogleApiClient; its
 * client runs in the app's process and GeoDataApi answers from the place table in LocalGeoDataApi.
 * Only the members the app calls.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api<Api.ApiOptions.NotRequiredOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", new LocalPlacesClient.Builder(), LocalPlacesClient.KEY);

    public static final GeoDataApi GeoDataApi = new LocalGeoDataApi();

    private Places() {
    }
}
