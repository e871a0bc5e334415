/*
 * Supplies place predictions from the Google Places API to an autocomplete text field. The Filter
 * from getFilter runs getAutocomplete on a worker thread. That call blocks on a Places query
 * limited by mBounds and mPlaceFilter, copies the predictions into PlaceAutocomplete objects and
 * releases the buffer. publishResults then swaps mResultList on the UI thread and refreshes or
 * invalidates the view. getCount and getItem read only mResultList.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import ua.allenex.brsm.utils.AppUtils;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<PlacesAutoCompleteAdapter.PlaceAutocomplete> implements Filterable {
    private static final String TAG = "PlaceAutocomplete";
    private static final String LOG_TAG = "myLogs";

    /**
     * Null until the first results are published, and may be set back to null after a failed
     * query. getCount treats null as zero rows.
     */
    private ArrayList<PlaceAutocomplete> mResultList;
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlacesAutoCompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                     LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint sends no request and returns empty results with count 0.
                if (constraint != null) {
                    // Запрос прогноза
                    ArrayList<PlaceAutocomplete> resultList = getAutocomplete(constraint);
                    // getAutocomplete returns null when the client is not connected or the query
                    // fails. The results then stay empty.
                    if (resultList != null) {
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced whenever both are non-null, even when values is null after
                // a failed query. A null constraint leaves the previous list in place.
                if (constraint != null && results != null) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // Zero results invalidate the adapter so the dropdown is dismissed. Any results
                // trigger a normal refresh.
                if (results != null && results.count > 0) {
                    // Метод уведомления о том, что данные в адаптере изменились
                    // и вызывать условие для getView(...) - показать смотреть изменения
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
    }

    /**
     * Initiates network-based auto complete features.
     *
     * @param constraint Search query for autocomplete prediction service.
     * @return results from the autocomplete prediction service.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        // Without a connected client no request is made and the method returns null.
        if (mGoogleApiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);
            Log.d("myLogs", "constraint = "+constraint);


            // Запрос прогнозов
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    mBounds, mPlaceFilter);

            // ожидаем результат не дольше 60 секунд
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            // Подтверждение статуса запроса
            final Status status = autocompletePredictions.getStatus();
            // await above blocks this worker thread for up to 60 seconds. On failure the buffer is
            // still released before returning null. The toast appears only when the status text
            // exactly matches the network-error form.
            if (!status.isSuccess()) {
                if(("Status{statusCode=NETWORK_ERROR, resolution=null}").equals(status.toString())){
                    AppUtils.showCustomToast(getContext(), "Помилка підключення до інтернету",
                            true);
                }
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
                return null;
            }

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Копируем результаты во вторичный буфер....
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            // Each prediction is copied into a plain object before release, because buffer items
            // must not be used after the buffer is released. getFullText(null) returns the text
            // without highlight styling.
            ArrayList resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // ... Затем разворачиваем результаты данных с первичной
                // ... буфера данных, чтобы удалить зависимость
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                        prediction.getFullText(null)));
            }
            // освобождаем данные
            autocompletePredictions.release();

            return resultList;
        }
        Log.e(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }

    /**
     * Holder для Places Geo Data Autocomplete API результатов.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        /**
         * ArrayAdapter and the autocomplete field use toString for the row text and the inserted
         * text, so the description is what the user sees and picks.
         */
        @Override
        public String toString() {
            return description.toString();
        }
    }

    /**
     * New bounds apply only to later queries. Results already shown are unchanged.
     */
    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }
}
