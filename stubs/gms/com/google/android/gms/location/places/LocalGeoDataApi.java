/*
 * Stand-in implementation of the legacy Places GeoDataApi (play-services-places is not served).
 * It answers in the app's process from a small table of Ukrainian cities and landmarks with their
 * coordinates: a prediction is every place whose text contains the typed text (case ignored), at
 * most five, those inside the given bounds first, then by where the match starts. Details come by
 * place id. Results are ready at once; a client that is not connected gets API_NOT_CONNECTED.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replaces the real API's server calls with scans of the in-memory PLACES list; getPlaceById
 * checks every table entry for each requested id, so an id asked twice comes back twice, and a
 * null or blank query returns an empty buffer that still reports success.
 */
final class LocalGeoDataApi implements GeoDataApi {

    private static final int MAX_PREDICTIONS = 5;

    private static final List<Place> PLACES = Arrays.asList(
            new Place("ua-kyiv", "Київ, Україна", 50.4501, 30.5234),
            new Place("ua-kyiv-maidan", "Майдан Незалежності, Київ, Україна", 50.4501, 30.5241),
            new Place("ua-kyiv-station", "Центральний залізничний вокзал, Київ, Україна", 50.4406, 30.4887),
            new Place("ua-boryspil", "Бориспіль, Київська область, Україна", 50.3527, 30.9550),
            new Place("ua-boryspil-airport", "Міжнародний аеропорт Бориспіль, Україна", 50.3450, 30.8947),
            new Place("ua-brovary", "Бровари, Київська область, Україна", 50.5110, 30.7909),
            new Place("ua-bila-tserkva", "Біла Церква, Київська область, Україна", 49.7968, 30.1311),
            new Place("ua-zhytomyr", "Житомир, Україна", 50.2547, 28.6587),
            new Place("ua-vinnytsia", "Вінниця, Україна", 49.2331, 28.4682),
            new Place("ua-lviv", "Львів, Україна", 49.8397, 24.0297),
            new Place("ua-lviv-rynok", "Площа Ринок, Львів, Україна", 49.8419, 24.0316),
            new Place("ua-ternopil", "Тернопіль, Україна", 49.5535, 25.5948),
            new Place("ua-rivne", "Рівне, Україна", 50.6199, 26.2516),
            new Place("ua-lutsk", "Луцьк, Україна", 50.7472, 25.3254),
            new Place("ua-khmelnytskyi", "Хмельницький, Україна", 49.4229, 26.9871),
            new Place("ua-ivano-frankivsk", "Івано-Франківськ, Україна", 48.9226, 24.7111),
            new Place("ua-uzhhorod", "Ужгород, Україна", 48.6208, 22.2879),
            new Place("ua-chernivtsi", "Чернівці, Україна", 48.2921, 25.9358),
            new Place("ua-chernihiv", "Чернігів, Україна", 51.4982, 31.2893),
            new Place("ua-cherkasy", "Черкаси, Україна", 49.4444, 32.0598),
            new Place("ua-poltava", "Полтава, Україна", 49.5883, 34.5514),
            new Place("ua-sumy", "Суми, Україна", 50.9077, 34.7981),
            new Place("ua-kharkiv", "Харків, Україна", 49.9935, 36.2304),
            new Place("ua-dnipro", "Дніпро, Україна", 48.4647, 35.0462),
            new Place("ua-zaporizhzhia", "Запоріжжя, Україна", 47.8388, 35.1396),
            new Place("ua-kropyvnytskyi", "Кропивницький, Україна", 48.5079, 32.2623),
            new Place("ua-mykolaiv", "Миколаїв, Україна", 46.9750, 31.9946),
            new Place("ua-odesa", "Одеса, Україна", 46.4825, 30.7233),
            new Place("ua-kherson", "Херсон, Україна", 46.6354, 32.6169));

    /**
     * The filter argument is never read, unlike the real API, which narrows predictions by place
     * type.
     */
    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        final List<AutocompletePrediction> predictions = new ArrayList<>();
        Status status = statusOf(client);
        String typed = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (status.isSuccess() && !typed.isEmpty()) {
            final Map<Place, Integer> starts = new LinkedHashMap<>();
            for (Place place : PLACES) {
                int start = place.fullText.toLowerCase(Locale.ROOT).indexOf(typed);
                if (start >= 0) starts.put(place, start);
            }
            List<Place> found = new ArrayList<>(starts.keySet());
            // places inside the given bounds first, then the earlier the match, the better
            Collections.sort(found, Comparator.comparing((Place p) -> bounds == null || !bounds.contains(p.getLatLng()))
                    .thenComparing(starts::get));
            for (Place place : found.subList(0, Math.min(found.size(), MAX_PREDICTIONS))) {
                predictions.add(new AutocompletePrediction(place));
            }
        }
        return new LocalPendingResult<>(new AutocompletePredictionBuffer(status, predictions));
    }

    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> places = new ArrayList<>();
        Status status = statusOf(client);
        if (status.isSuccess()) {
            for (String id : placeIds) {
                for (Place place : PLACES) {
                    if (place.id.equals(id)) places.add(place);
                }
            }
        }
        return new LocalPendingResult<>(new PlaceBuffer(status, places));
    }

    private static Status statusOf(GoogleApiClient client) {
        return client.isConnected() ? Status.RESULT_SUCCESS : new Status(CommonStatusCodes.API_NOT_CONNECTED);
    }
}
