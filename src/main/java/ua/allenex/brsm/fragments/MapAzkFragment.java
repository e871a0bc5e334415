/*
 * Reads every station once in onCreate and keeps two lists. allStations is the full table, and
 * shownStations is the current filter result that showMarkers draws. showMarkers runs from
 * onCreateView for the count and again from onMapReady for the markers, because the map can arrive
 * after the view. Each filter pass starts again from allStations, so filters never stack. Every
 * marker carries its FFSDBItem as a tag; onMarkerClick uses it to fill the info panel and request
 * prices, and onDestroyView cancels those requests and drops the map.
 */
package ua.allenex.brsm.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import io.reactivex.disposables.CompositeDisposable;
import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.MapRVFuelPricesAdapter;
import ua.allenex.brsm.adapters.MapRVServAdapter;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.dialogfragments.MapSearchDialogFragment;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.repository.catalog.RepositoryProviderCatalog;
import ua.allenex.brsm.utils.AppUtils;

/**
 * The stations map. Stations come from the local table that FFSAsyncTask keeps in step with the
 * server, one marker each on a Google map. A marker tap shows the station's address, phone,
 * services and fuel prices (Mobile/fuel_prices/{ffs_id}). The filter dialog saves its choices in
 * the "selectedItemsInFilter" preferences; its OK re-filters the stations from them. The map
 * arrives through getMapAsync; without Google Play services it never does, and the screen still
 * shows the station count and the filter.
 */
public class MapAzkFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Set when a service or fuel row is ticked in the filter dialog, cleared when one is unticked
     * or those lists are opened. The saved service and fuel choices apply only while it is set;
     * region and address always apply.
     */
    public static boolean startFilter = false;

    /**
     * The filter dialog's result returns under this code, through setTargetFragment and
     * onActivityResult.
     */
    private static final int REQUEST_FILTER = 1;
    private static final int REQUEST_LOCATION = 2;
    /**
     * Camera target when no station is shown, used at zoom 5.
     */
    static final LatLng UKRAINE_CENTER = new LatLng(48.38, 31.17);
    /**
     * Both are requested, but hasLocationPermission accepts either one.
     */
    static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Read once in onCreate and not refreshed while the fragment lives.
     */
    private ArrayList<FFSDBItem> allStations;
    /**
     * Starts as the same list object as allStations. applyFilter replaces it with a new list and
     * never modifies allStations.
     */
    private ArrayList<FFSDBItem> shownStations;
    private GoogleMap googleMap;
    /**
     * Holds at most the current station's price request: it is cleared before each new one and
     * when the view is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private TextView tvStationsCount, tvStationAddress, tvStationPhone;
    private View llStationInfo;
    private RecyclerView rvServices, rvFuelPrices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened, read in full and closed within onCreate, on the main thread.
        ExternalFFSDbOpenHelper ffsDb = new ExternalFFSDbOpenHelper(getActivity());
        ffsDb.openDataBase();
        allStations = ffsDb.getFFSData();
        ffsDb.close();
        shownStations = allStations;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_azk, container, false);
        tvStationsCount = view.findViewById(R.id.tvMapStationsCount);
        llStationInfo = view.findViewById(R.id.llStationInfo);
        tvStationAddress = view.findViewById(R.id.tvStationAddress);
        tvStationPhone = view.findViewById(R.id.tvStationPhone);
        rvServices = view.findViewById(R.id.rvStationServices);
        rvFuelPrices = view.findViewById(R.id.rvStationFuelPrices);
        rvServices.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvFuelPrices.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        view.findViewById(R.id.btnMapFilter).setOnClickListener(v -> showFilter());
        view.findViewById(R.id.btnStationInfoClose).setOnClickListener(v -> llStationInfo.setVisibility(View.GONE));

        // Reuses a map fragment restored after recreation instead of adding a second one.
        attachMap(this, R.id.mapAzkContainer);

        // googleMap is still null here, so only the count is set; markers follow in onMapReady.
        showMarkers();
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.setOnMarkerClickListener(this);
        // A tap on an empty part of the map hides the station panel.
        map.setOnMapClickListener(latLng -> llStationInfo.setVisibility(View.GONE));
        enableMyLocation();
        // Draws the markers now that the map exists, using whatever shownStations holds at that
        // moment.
        showMarkers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The instanceof check also rules out a null tag.
        if (marker.getTag() instanceof FFSDBItem) {
            showStationInfo((FFSDBItem) marker.getTag());
        }
        // false keeps the map's own reaction: the title bubble and centring on the marker
        return false;
    }

    /** Fills the panel under the map for a station; its prices follow from the server. */
    public void showStationInfo(FFSDBItem station) {
        tvStationAddress.setText(addressOf(station));
        tvStationPhone.setText(station.getPhone());
        rvServices.setAdapter(new MapRVServAdapter(getActivity(), servicesOf(station)));
        // An empty price list goes in first, so the previous station's prices are not shown while
        // this request runs.
        rvFuelPrices.setAdapter(new MapRVFuelPricesAdapter(getActivity(), new ArrayList<>()));
        llStationInfo.setVisibility(View.VISIBLE);

        // only the prices of the station shown last are wanted
        disposables.clear();
        // Both callbacks replace or report the prices for this station only; a failed request
        // shows a toast and leaves the list empty.
        disposables.add(RepositoryProviderCatalog.getCatalogRepository().getFuelPrices(station.getFfs_id())
                .subscribe(prices -> rvFuelPrices.setAdapter(new MapRVFuelPricesAdapter(getActivity(), prices)),
                        error -> AppUtils.showCustomToast(getContext(), getString(R.string.network_connection_null_result), false)));
    }

    public static String addressOf(FFSDBItem station) {
        // For example, "Lviv", "Shevchenka St" and "12" give "Lviv, Shevchenka St 12"; a null part
        // appears as "null".
        return station.getCity() + ", " + station.getAddress() + " " + station.getHouseNumber();
    }

    /** The station's services, keyed as MapRVServAdapter's icons are, with their label ids. */
    private static LinkedHashMap<String, Integer> servicesOf(FFSDBItem s) {
        // Each row holds an adapter key, the station's value and a label id; the row order becomes
        // the display order through the LinkedHashMap.
        Object[][] services = {{"wc", s.getWc(), R.string.service_wc},
                {"car_wash", s.getCarWash(), R.string.service_carwash},
                {"visa_mastercard", s.getVisaMastercard(), R.string.service_visa},
                {"speed_tir", s.getSpeedTir(), R.string.service_speed_tir},
                {"tir", s.getTir(), R.string.service_tir},
                {"shop", s.getShop(), R.string.service_shop},
                {"coffee", s.getCoffee(), R.string.service_coffee},
                {"shower", s.getShower(), R.string.service_shower},
                {"washer", s.getWasher(), R.string.service_washer},
                {"iron", s.getIron(), R.string.service_iron},
                {"wi_fi", s.getWifi(), R.string.service_wifi},
                {"np_parcel_machine", s.getNpParcelMachine(), R.string.service_np_parcel_machine}};
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        for (Object[] service : services) {
            // Only services the station offers are added, so a station with none gives an empty
            // map.
            if (has((String) service[1])) result.put((String) service[0], (Integer) service[2]);
        }
        return result;
    }

    /** A station offers a service or fuel when its entry is not empty (the server sends "x"). */
    private static boolean has(String value) {
        // Null or empty means the station does not offer it.
        return value != null && !value.isEmpty();
    }

    private void showFilter() {
        MapSearchDialogFragment dialog = new MapSearchDialogFragment();
        dialog.setTargetFragment(this, REQUEST_FILTER);
        dialog.show(getParentFragmentManager(), MapSearchDialogFragment.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog or any other request code leaves the current markers as they are.
        if (requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK) {
            applyFilter();
        }
    }

    /**
     * Keeps the stations that match the saved region and street and, while startFilter is set,
     * offer every ticked service and fuel. The dialog's keys name the station's fields otherwise
     * (carwash = car wash, visa = Visa/Mastercard, gas = fuelGas, fuelDT = diesel, ...).
     */
    private void applyFilter() {
        SharedPreferences prefs = requireActivity().getSharedPreferences(MapSearchDialogFragment.FILTER_PREFERENCES, Context.MODE_PRIVATE);
        // An empty region or address means nothing is chosen, and that check is skipped.
        String region = prefs.getString(MapSearchDialogFragment.TAG_REGION, "");
        String address = prefs.getString(MapSearchDialogFragment.TAG_ADDRESS, "");
        ArrayList<FFSDBItem> result = new ArrayList<>();
        for (FFSDBItem s : allStations) {
            // Region and street must match exactly, including case.
            if (!region.isEmpty() && !region.equals(s.getRegion())) continue;
            if (!address.isEmpty() && !address.equals(s.getAddress())) continue;
            if (startFilter && !offersChosen(prefs, s)) continue;
            result.add(s);
        }
        shownStations = result;
        // The panel is hidden because the station it shows may have been filtered out.
        llStationInfo.setVisibility(View.GONE);
        showMarkers();
        // The toast is shown after the map has been cleared, so the empty result is visible on the
        // map too.
        if (result.isEmpty()) {
            AppUtils.showCustomToast(getContext(), getString(R.string.map_filter_empty), false);
        }
    }

    private static boolean offersChosen(SharedPreferences prefs, FFSDBItem s) {
        // Each pair holds a preference key and the station's matching value; a non-empty saved
        // value means that row was ticked.
        String[][] choices = {{MapSearchDialogFragment.TAG_WC, s.getWc()},
                {MapSearchDialogFragment.TAG_CARWASH, s.getCarWash()},
                {MapSearchDialogFragment.TAG_VISA, s.getVisaMastercard()},
                {MapSearchDialogFragment.TAG_SPEED_TIR, s.getSpeedTir()},
                {MapSearchDialogFragment.TAG_TIR, s.getTir()},
                {MapSearchDialogFragment.TAG_SHOP, s.getShop()},
                {MapSearchDialogFragment.TAG_COFFEE, s.getCoffee()},
                {MapSearchDialogFragment.TAG_SHOWER, s.getShower()},
                {MapSearchDialogFragment.TAG_WASHER, s.getWasher()},
                {MapSearchDialogFragment.TAG_IRON, s.getIron()},
                {MapSearchDialogFragment.TAG_WIFI, s.getWifi()},
                {MapSearchDialogFragment.TAG_NP_PARCEL_MACHINE, s.getNpParcelMachine()},
                {MapSearchDialogFragment.TAG_FUEL92, s.getFuel92()},
                {MapSearchDialogFragment.TAG_FUEL95, s.getFuel95()},
                {MapSearchDialogFragment.TAG_FUEL95_EURO, s.getFuel95Euro()},
                {MapSearchDialogFragment.TAG_FUEL95_PREMIUM, s.getFuel95Premium()},
                {MapSearchDialogFragment.TAG_DT, s.getFuelDt()},
                {MapSearchDialogFragment.TAG_DT_EURO, s.getFuelDtEuro()},
                {MapSearchDialogFragment.TAG_GAS, s.getFuelGas()}};
        for (String[] choice : choices) {
            // A station fails when it lacks any ticked item. For example, with the WC key saved as
            // non-empty and s.getWc() equal to "", this returns false.
            if (!prefs.getString(choice[0], "").isEmpty() && !has(choice[1])) return false;
        }
        return true;
    }

    /** Shows the count and, once the map is there, one marker per shown station. */
    private void showMarkers() {
        // The count is set even without a map, so it shows on devices where the map never arrives.
        tvStationsCount.setText(getString(R.string.map_stations_count, shownStations.size()));
        final GoogleMap map = googleMap;
        if (map == null) return;
        // Old markers are removed first, so a redraw after filtering leaves no stale stations.
        map.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // Starting at the centre means an empty list leaves the camera on Ukraine.
        LatLng last = UKRAINE_CENTER;
        for (FFSDBItem station : shownStations) {
            last = new LatLng(station.getLatitude(), station.getLongitude());
            Marker marker = map.addMarker(new MarkerOptions().position(last).title(addressOf(station)));
            // The tag is what lets onMarkerClick find the station.
            if (marker != null) marker.setTag(station);
            bounds.include(last);
        }
        // LatLngBounds.Builder.build throws when no point was included, so with zero stations, and
        // also with one, the camera centres instead: zoom 5 for none, 14 for a single station.
        if (shownStations.size() < 2) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(last, shownStations.isEmpty() ? 5f : 14f));
        } else {
            showBounds(map, bounds.build());
        }
    }

    /** Puts a SupportMapFragment into the container (once) and asks it for the map. */
    static <F extends Fragment & OnMapReadyCallback> void attachMap(F host, int containerId) {
        // Looked up by container id, so a fragment restored by the child manager is found and
        // reused.
        SupportMapFragment mapFragment = (SupportMapFragment) host.getChildFragmentManager().findFragmentById(containerId);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            host.getChildFragmentManager().beginTransaction().replace(containerId, mapFragment).commit();
        }
        // Works even when the commit is still pending; onMapReady is called on the host once the
        // map is ready.
        mapFragment.getMapAsync(host);
    }

    static void showBounds(final GoogleMap map, LatLngBounds bounds) {
        // Fits all markers with 80 pixels of padding on each side.
        final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 80);
        try {
            map.moveCamera(update);
        } catch (IllegalStateException e) {
            // the map has no size before its first layout
            map.setOnMapLoadedCallback(() -> map.moveCamera(update));
        }
    }

    /**
     * Lint is silenced because enableMyLocation checks hasLocationPermission before enabling the
     * layer.
     */
    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        // Called only from onMapReady and after a permission grant; without a map there is nothing
        // to enable.
        if (googleMap == null) return;
        if (hasLocationPermission(requireContext())) {
            googleMap.setMyLocationEnabled(true);
        } else {
            // The answer comes back in onRequestPermissionsResult under REQUEST_LOCATION.
            requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
        }
    }

    static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION) return;
        // The permission is checked again rather than read from grantResults, so granting either
        // permission counts.
        if (hasLocationPermission(requireContext())) {
            enableMyLocation();
        } else {
            AppUtils.showCustomToast(getContext(), getString(R.string.map_location_denied), false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending price request so its callback cannot touch the destroyed views.
        disposables.clear();
        // Cleared so that, when the view is rebuilt, showMarkers sets only the count until the new
        // map arrives.
        googleMap = null;
    }
}
