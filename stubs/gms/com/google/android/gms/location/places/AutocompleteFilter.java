/*
 * Stand-in for the legacy Places AutocompleteFilter (play-services-places is not served). The app
 * only passes it around (as null), so it has no members; LocalGeoDataApi applies no type filter.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
