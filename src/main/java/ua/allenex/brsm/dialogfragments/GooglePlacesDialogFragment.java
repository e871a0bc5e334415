/*
 * Shows a dialog in which the user types a place name, picks a suggestion from a Google Places
 * autocomplete list, and returns that place's text and coordinates to the target fragment.
 * Suggestions come from PlacesAutoCompleteAdapter, which shares the GoogleApiClient built in
 * onCreateDialog. The client is connected in onStart and disconnected in onStop. Picking a
 * suggestion starts an asynchronous lookup by place ID, whose callback stores the coordinates in
 * queriedLocation. The OK handler sends a result only once that field is set.
 */
package ua.allenex.brsm.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.PlacesAutoCompleteAdapter;
import ua.allenex.brsm.utils.AppUtils;

public class GooglePlacesDialogFragment extends DialogFragment implements android.content.DialogInterface.OnClickListener{

    public static final String TAG_GOOGLE_PLACES = "google_places";
    public static final String TAG_LOCATION_LATITUDE = "queriedLocation_latitude";
    public static final String TAG_LOCATION_LONGITUDE = "queriedLocation_longitude";

    /**
     * Fixed latitude and longitude rectangle, handed to the adapter as its search bounds.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    final String LOG_TAG = "myLogs";
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Written only by the place-details callback and never cleared here. After a pick, editing the
     * text keeps the earlier coordinates while the returned text changes.
     */
    LatLng queriedLocation = null;
    private AutoCompleteTextView myLocation;
    private PlacesAutoCompleteAdapter mPlacesAdapter;
    Button positiveButton;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.alertMapD_button_ok, this)
                .setNegativeButton(R.string.alertMapD_button_cancel, this);

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_google_places, null);
        myLocation = v.findViewById(R.id.myLocation);

        // Only the Places geo data API is added; the client is built unconnected, and the
        // connection is made in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .build();

        mPlacesAdapter = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,mGoogleApiClient, BOUNDS_GREATER_SYDNEY, null);

        myLocation.setOnItemClickListener(mAutocompleteClickListener);
        myLocation.setAdapter(mPlacesAdapter);

        dialog.setView(v);
        return dialog.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();

        // super.onStart has already shown the dialog, so its buttons exist at this point and the
        // OK button can be fetched.
        AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog != null){
            positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // OK starts disabled. The watcher below enables it only while the text field is
            // non-empty, checked after every edit.
            positiveButton.setEnabled(false);

            myLocation.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s)) {
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Pairs with the connect in onStart, so the client is connected only while the dialog is
        // started.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is handled here. If no suggestion was picked, the lookup failed
        // or it has not returned yet, queriedLocation is still null and a toast is shown instead
        // of a result.
        if (which == Dialog.BUTTON_POSITIVE) {
            if (queriedLocation != null){
                Intent intent = new Intent();
                intent.putExtra(TAG_LOCATION_LATITUDE, queriedLocation.latitude);
                intent.putExtra(TAG_LOCATION_LONGITUDE, queriedLocation.longitude);
                // The returned name is the field's current text, not a name from the place lookup.
                intent.putExtra(TAG_GOOGLE_PLACES, myLocation.getText().toString());
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            } else {
                AppUtils.showCustomToast(getContext(), "Збій підключення до мережі або такого місця не знайдено", false);
            }
        }
    }
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter item's placeId is turned into a String for the lookup; getPlaceById
            // answers asynchronously through mUpdatePlaceDetailsCallback.
            final String placeId = String.valueOf(mPlacesAdapter.getItem(position).placeId);

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On a failed lookup the buffer is released and queriedLocation keeps its previous
            // value, which may be null.
            if (!places.getStatus().isSuccess()) {
                places.release();
                return;
            }
            // A lookup by a single ID is read from its first entry.
            final Place place = places.get(0);

            queriedLocation = place.getLatLng();
            Log.d(LOG_TAG, "latitude:" + queriedLocation.latitude);
            Log.d(LOG_TAG, "longitude:" + queriedLocation.longitude);

            CharSequence attributions = places.getAttributions();
            // Releases the buffer once the coordinates have been read from it.
            places.release();
        }
    };
}
