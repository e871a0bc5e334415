/*
 * Turns two route points and fuel figures passed as arguments into an estimated route and draws
 * it. onCreate reads the arguments. onViewCreated then either reuses a routeInfo kept from an
 * earlier view, computes at once, or first resolves a 0,0 point through the permission request and
 * locate, after which onPosition fills it in. computeRoute builds routeInfo and routeStations, and
 * showRoute writes the texts. drawRoute runs from both showRoute and onMapReady and draws only
 * once both the map and routeInfo exist, so either may arrive first. The fields outlive the view,
 * while googleMap and the location request are dropped in onDestroyView.
 */
package ua.allenex.brsm.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.WayInfoWindowAdapter;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.models.RouteInfo;

/**
 * The route result: distance, time, fuel and cost, and the stations along the way.
 * No directions service is used; the route is estimated from the two points:
 * - distance = great-circle distance between them (WayMapsCalculationFragment.getDistanceMeters)
 *   x ROAD_FACTOR 1.25, the usual ratio of road to straight-line distance;
 * - time = distance at an average speed of 70 km/h;
 * - fuel = distance x fuelExpense (l/100 km) / 100; cost = fuel x the chosen fuel's price;
 * - stations along the route = those whose detour (start -> station -> end against start -> end
 *   in a straight line) adds at most 5 km, nearest to the start first.
 * A point sent as 0,0 is the current position: after the location permission, the newest last
 * known fix of the platform LocationManager, else one fresh fix. The map shows both points, the
 * straight line and a marker per station, listed under the map through WayInfoWindowAdapter.
 */
public class WayMapsResultFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Turns the straight distance into the road distance used for time and fuel; 100 000 m
     * straight gives 125 000 m.
     */
    static final double ROAD_FACTOR = 1.25;
    /**
     * Divided by 3.6 in computeRoute to get meters per second, about 19.44.
     */
    static final double AVERAGE_SPEED_KMH = 70;
    /**
     * The most extra length, in meters, that a station may add to the straight line and still
     * count as on the route.
     */
    static final long STATION_DETOUR_METERS = 5000;
    /**
     * Request code matched in onRequestPermissionsResult, so answers to other permission requests
     * are ignored.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * Shown as the route title and as the snippets of the start and end markers.
     */
    private String startAddress, finalAddress;
    /**
     * A point whose latitude and longitude are both exactly 0 stands for the current position
     * until onPosition replaces it; fuelCost is the price per liter that the liters are multiplied
     * by.
     */
    private double startLat, startLon, finalLat, finalLon, fuelCost;
    /**
     * Liters per 100 km; 0 or less turns off the liter and cost figures.
     */
    private int fuelExpense;
    /** null until both points are known */
    private RouteInfo routeInfo;
    /**
     * Filled and sorted by computeRoute and kept across view rebuilds, so showRoute can reuse it.
     */
    private final ArrayList<FFSDBItem> routeStations = new ArrayList<>();
    /**
     * The same list object is handed to azkAdapter, so drawRoute refills it and notifies the
     * adapter rather than replacing it.
     */
    private final ArrayList<Marker> stationMarkers = new ArrayList<>();

    private GoogleMap googleMap;
    /**
     * Non-null only while a fresh fix is awaited, so onDestroyView can cancel it.
     */
    private CancellationSignal locating;
    private TextView tvDistance, tvDuration, tvLiters, tvCost, tvStations;
    private WayInfoWindowAdapter azkAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment was created without arguments; a missing
        // coordinate reads as 0, which counts as the current position.
        Bundle args = requireArguments();
        startAddress = args.getString(WayMapsCalculationFragment.TAG_START_ADDRESS, "");
        finalAddress = args.getString(WayMapsCalculationFragment.TAG_FINAL_ADDRESS, "");
        startLat = args.getDouble(WayMapsCalculationFragment.TAG_START_LOC_LAT);
        startLon = args.getDouble(WayMapsCalculationFragment.TAG_START_LOC_LON);
        finalLat = args.getDouble(WayMapsCalculationFragment.TAG_FINAL_LOC_LAT);
        finalLon = args.getDouble(WayMapsCalculationFragment.TAG_FINAL_LOC_LON);
        fuelExpense = args.getInt(WayMapsCalculationFragment.TAG_FUEL_EXPENSE);
        fuelCost = args.getDouble(WayMapsCalculationFragment.TAG_FUELS_COST);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_way_result, container, false);
        ((TextView) view.findViewById(R.id.tvWayRoute)).setText(startAddress + " — " + finalAddress);
        tvDistance = view.findViewById(R.id.tvWayDistance);
        tvDuration = view.findViewById(R.id.tvWayDuration);
        tvLiters = view.findViewById(R.id.tvWayLiters);
        tvCost = view.findViewById(R.id.tvWayCost);
        tvStations = view.findViewById(R.id.tvWayStations);
        // The adapter reads stationMarkers directly, so that list must only be cleared and
        // refilled, never swapped for another.
        azkAdapter = new WayInfoWindowAdapter(getActivity(), R.layout.row_item_way_azk, stationMarkers);
        ((ListView) view.findViewById(R.id.lvWayAzk)).setAdapter(azkAdapter);

        // The map arrives later through onMapReady.
        MapAzkFragment.attachMap(this, R.id.wayResultMapContainer);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // routeInfo survives when the view is rebuilt from the back stack, so the saved result is
        // shown without locating or reading the database again.
        if (routeInfo != null) {
            showRoute();
        } else if (!isCurrentPosition(startLat, startLon) && !isCurrentPosition(finalLat, finalLon)) {
            computeRoute();
        } else if (MapAzkFragment.hasLocationPermission(requireContext())) {
            locate();
        } else {
            // The answer comes back in onRequestPermissionsResult.
            requestPermissions(MapAzkFragment.LOCATION_PERMISSIONS, REQUEST_LOCATION);
        }
    }

    private static boolean isCurrentPosition(double lat, double lon) {
        // Exact comparison: only a point with both coordinates exactly zero marks the current
        // position.
        return lat == 0 && lon == 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The texts are bound to the view, so an answer that arrives without a view is dropped.
        if (requestCode != REQUEST_LOCATION || getView() == null) return;
        if (MapAzkFragment.hasLocationPermission(requireContext())) {
            locate();
        } else {
            // With the permission refused, the message takes the place of the distance and no
            // route is computed.
            tvDistance.setText(R.string.way_result_no_position);
        }
    }

    @SuppressLint("MissingPermission")
    private void locate() {
        LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and the fix with the latest getTime wins, so a newer
        // network fix beats an older GPS one.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        if (best != null) {
            onPosition(best);
            return;
        }
        // With no stored fix, GPS is preferred over the network provider for one fresh fix; with
        // neither enabled, the message is shown.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            tvDistance.setText(R.string.way_result_no_position);
            return;
        }
        locating = new CancellationSignal();
        // The callback runs on the main executor, so it may touch the views; a null location means
        // no fix was obtained.
        LocationManagerCompat.getCurrentLocation(manager, provider, locating,
                ContextCompat.getMainExecutor(requireContext()), location -> {
                    // Cleared first, so onDestroyView does not cancel a request that has already
                    // finished.
                    locating = null;
                    if (location != null) onPosition(location);
                    else tvDistance.setText(R.string.way_result_no_position);
                });
    }

    private void onPosition(Location location) {
        // Only a 0,0 point is replaced; when both points were 0,0, both take the same fix and the
        // route length is 0.
        if (isCurrentPosition(startLat, startLon)) {
            startLat = location.getLatitude();
            startLon = location.getLongitude();
        }
        if (isCurrentPosition(finalLat, finalLon)) {
            finalLat = location.getLatitude();
            finalLon = location.getLongitude();
        }
        computeRoute();
    }

    private void computeRoute() {
        // Kept unscaled because the station detour is measured against this straight line.
        final long straight = WayMapsCalculationFragment.getDistanceMeters(startLat, startLon, finalLat, finalLon);
        int distance = (int) Math.round(straight * ROAD_FACTOR);
        // Example: 125 000 m / 19.44 m/s = 6429 s, shown as 1 h and 47 min (6429 / 3600 = 1, 6429
        // % 3600 / 60 = 47).
        int duration = (int) Math.round(distance / (AVERAGE_SPEED_KMH / 3.6));
        routeInfo = new RouteInfo();
        // Locale.US keeps a decimal point whatever the device language; 125 000 m prints as
        // "125.0".
        routeInfo.setRouteDistance(String.format(Locale.US, "%.1f", distance / 1000.0));
        routeInfo.setRouteDuration(getString(R.string.way_result_duration, duration / 3600, duration % 3600 / 60));
        // Without a consumption the fuel setters are skipped, and showRoute's null check on
        // getFuelExpense then shows the no-expense text.
        if (fuelExpense > 0) {
            // Example: 125 km at 8 l/100 km gives 10.0 l, and at a price of 50 a cost of "500.00".
            double liters = distance / 1000.0 * fuelExpense / 100;
            routeInfo.setFuelExpense(String.format(Locale.US, "%.1f", liters));
            routeInfo.setFuelsCost(String.format(Locale.US, "%.2f", liters * fuelCost));
        }

        ExternalFFSDbOpenHelper ffsDb = new ExternalFFSDbOpenHelper(getActivity());
        ffsDb.openDataBase();
        // Cleared so that a repeated computation does not add the stations twice.
        routeStations.clear();
        for (FFSDBItem station : ffsDb.getFFSData()) {
            // The extra length of passing through the station: 40 000 m + 63 000 m against 100 000
            // m straight is 3 000 m, within the 5 000 m limit.
            long detour = WayMapsCalculationFragment.getDistanceMeters(startLat, startLon, station.getLatitude(), station.getLongitude())
                    + WayMapsCalculationFragment.getDistanceMeters(station.getLatitude(), station.getLongitude(), finalLat, finalLon)
                    - straight;
            if (detour <= STATION_DETOUR_METERS) routeStations.add(station);
        }
        ffsDb.close();
        // Ordered by straight distance from the start, nearest first.
        Collections.sort(routeStations, Comparator.comparingLong(s ->
                WayMapsCalculationFragment.getDistanceMeters(startLat, startLon, s.getLatitude(), s.getLongitude())));
        // Shows the result at once; the map part waits inside drawRoute if the map is not ready
        // yet.
        showRoute();
    }

    private void showRoute() {
        // Also reached from the location callback; with no view, the result stays in the fields
        // for the next onViewCreated.
        if (getView() == null) return;
        tvDistance.setText(getString(R.string.way_result_distance, routeInfo.getRouteDistance()));
        tvDuration.setText(routeInfo.getRouteDuration());
        if (routeInfo.getFuelExpense() != null) {
            tvLiters.setText(getString(R.string.way_result_liters, routeInfo.getFuelExpense()));
            tvCost.setText(getString(R.string.way_result_cost, routeInfo.getFuelsCost()));
        } else {
            tvLiters.setText(R.string.way_result_no_expense);
            tvCost.setText("");
        }
        tvStations.setText(getString(R.string.way_result_stations, routeStations.size()));
        drawRoute();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Kept so that drawRoute can run later if routeInfo is not computed yet.
        googleMap = map;
        drawRoute();
    }

    /** Puts the two points, the line between them and the stations on the map once both exist. */
    private void drawRoute() {
        GoogleMap map = googleMap;
        if (map == null || routeInfo == null) return;
        // Clearing removes the markers and the line from an earlier draw, so a second call does
        // not duplicate them; stationMarkers is cleared with it because those markers are gone.
        map.clear();
        stationMarkers.clear();
        LatLng start = new LatLng(startLat, startLon);
        LatLng end = new LatLng(finalLat, finalLon);
        map.addMarker(new MarkerOptions().position(start).title(getString(R.string.way_result_start_marker))
                .snippet(startAddress).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        map.addMarker(new MarkerOptions().position(end).title(getString(R.string.way_result_final_marker))
                .snippet(finalAddress).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        map.addPolyline(new PolylineOptions().add(start, end).geodesic(true).width(8f)
                .color(ContextCompat.getColor(requireContext(), R.color.colorPrimary)));
        LatLngBounds.Builder bounds = new LatLngBounds.Builder().include(start).include(end);
        for (FFSDBItem station : routeStations) {
            LatLng position = new LatLng(station.getLatitude(), station.getLongitude());
            Marker marker = map.addMarker(new MarkerOptions().position(position).title(MapAzkFragment.addressOf(station))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            // Only markers that were actually added go into the list the adapter shows.
            if (marker != null) stationMarkers.add(marker);
            bounds.include(position);
        }
        // Refreshes the list under the map from the refilled stationMarkers.
        azkAdapter.notifyDataSetChanged();
        // The bounds always hold both points, plus every station marker.
        MapAzkFragment.showBounds(map, bounds.build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending fresh fix, so its callback does not write to the views of a destroyed
        // view.
        if (locating != null) {
            locating.cancel();
            locating = null;
        }
        // Nulled so drawRoute stops touching the old view's map; the new view's map arrives
        // through onMapReady.
        googleMap = null;
    }
}
