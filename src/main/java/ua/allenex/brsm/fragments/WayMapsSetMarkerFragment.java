/*
 * Lets the user pick one point on a map and returns its address and coordinates to the target
 * fragment. Taps go to onMapClick, which stores markerLocation and moves a single marker, and
 * onMapReady replays a stored point when the view is rebuilt. sendMarker looks up the name off the
 * main thread through placeName, then calls the target's onActivityResult and pops the back stack.
 */
package ua.allenex.brsm.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ua.allenex.brsm.R;
import ua.allenex.brsm.utils.AppUtils;
import ua.allenex.brsm.utils.RxSchedulers;

/**
 * Lets the user put a route point on the map. A tap on the map places the marker (a later tap
 * moves it); "Готово" sends the point's address (the platform Geocoder's first line, or the
 * coordinates when it has none) and its coordinates to the target fragment
 * (WayMapsCalculationFragment, request 3) and goes back to it.
 */
public class WayMapsSetMarkerFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Extra keys of the result Intent: the place text and the two coordinates as doubles.
     */
    public static final String TAG_MARKER_PLACES = "marker_places";
    public static final String TAG_MARKER_LATITUDE = "markerLocation_latitude";
    public static final String TAG_MARKER_LONGITUDE = "markerLocation_longitude";

    private GoogleMap googleMap;
    private Marker marker;
    /**
     * Kept across view rebuilds, while marker and googleMap are not.
     */
    private LatLng markerLocation;
    /**
     * Non-null while a name lookup runs or until the view goes; it also blocks a second send.
     */
    private Disposable naming;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_way_set_marker, container, false);
        view.findViewById(R.id.btnSetMarkerDone).setOnClickListener(v -> sendMarker());

        MapAzkFragment.attachMap(this, R.id.setMarkerMapContainer);
        return view;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.setOnMapClickListener(this);
        // the "my location" layer helps to find oneself, where the user has allowed it
        if (MapAzkFragment.hasLocationPermission(requireContext())) {
            map.setMyLocationEnabled(true);
        }
        // A point picked before the view was rebuilt is placed again through onMapClick, since
        // onDestroyView dropped the old marker.
        if (markerLocation != null) {
            onMapClick(markerLocation);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, 12f));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(MapAzkFragment.UKRAINE_CENTER, 5f));
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Stored even without a map, so the tap is not lost.
        markerLocation = latLng;
        if (googleMap == null) return;
        // Only one marker exists: the first tap adds it and later taps move it.
        if (marker == null) {
            marker = googleMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            marker.setPosition(latLng);
        }
    }

    private void sendMarker() {
        if (markerLocation == null) {
            AppUtils.showCustomToast(getContext(), getString(R.string.way_set_marker_empty), false);
            return;
        }
        // While a lookup is already running, repeated taps on the button do nothing.
        if (naming != null) return;
        // Copied so that a tap made during the lookup does not change the point that is sent.
        LatLng point = markerLocation;
        // The application context is captured for the background call rather than the fragment's.
        Context context = requireContext().getApplicationContext();
        // the Geocoder asks a server, so the name is looked up off the main thread
        naming = Single.fromCallable(() -> placeName(context, point))
                .compose(RxSchedulers.asyncSingle())
                .subscribe(place -> {
                    Intent intent = new Intent();
                    intent.putExtra(TAG_MARKER_PLACES, place);
                    intent.putExtra(TAG_MARKER_LATITUDE, point.latitude);
                    intent.putExtra(TAG_MARKER_LONGITUDE, point.longitude);
                    // With no target fragment nothing is delivered, but the screen still closes.
                    Fragment target = getTargetFragment();
                    if (target != null) {
                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                    getParentFragmentManager().popBackStack();
                });
    }

    private static String placeName(Context context, LatLng point) {
        // Fallback text with five decimals and a dot, e.g. "50.45000,30.52000".
        String coordinates = String.format(Locale.US, "%.5f,%.5f", point.latitude, point.longitude);
        // Without a platform Geocoder, the coordinates serve as the name.
        if (!Geocoder.isPresent()) return coordinates;
        try {
            List<Address> found = new Geocoder(context, new Locale("uk", "UA"))
                    .getFromLocation(point.latitude, point.longitude, 1);
            // getMaxAddressLineIndex is -1 when the address has no lines, so only a first line
            // that exists is used.
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            // A failed lookup is only logged, and the coordinates are returned below.
            Log.d("myLogs", "WayMapsSetMarkerFragment geocoder: " + e);
        }
        return coordinates;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        googleMap = null;
        marker = null;
        // Disposing keeps a pending lookup from delivering the result and popping the back stack
        // after the view is gone.
        if (naming != null) naming.dispose();
        naming = null;
    }
}
