package ua.allenex.brsm.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.Screens.*;
import static ua.allenex.brsm.map.MapScreens.dialog;
import static ua.allenex.brsm.map.MapScreens.listIn;
import static ua.allenex.brsm.map.MapScreens.ok;
import static ua.allenex.brsm.map.MapScreens.pickPlace;
import static ua.allenex.brsm.map.MapScreens.rows;
import static ua.allenex.brsm.map.MapScreens.station;
import static ua.allenex.brsm.map.MapScreens.stations;
import static ua.allenex.brsm.map.MapScreens.tapRow;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.dialogfragments.ChoosePositionDialogFragment;
import ua.allenex.brsm.dialogfragments.MapSearchDialogFragment;
import ua.allenex.brsm.fragments.MapAzkFragment;
import ua.allenex.brsm.fragments.WayMapsCalculationFragment;
import ua.allenex.brsm.fragments.WayMapsResultFragment;
import ua.allenex.brsm.fragments.WayMapsSetMarkerFragment;
import ua.allenex.brsm.models.DialogFragmentListItem;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.models.FilterItem;

/** The map area's jobs through the drawer of the main screen, against the backend replacement (no Play services). */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Test
    public void stationsSyncOntoTheMapAndTheFilterNarrowsThem() throws Exception {
        MainActivity main = MapScreens.main();
        assertTrue(stations().isEmpty());
        View map = open(main, R.id.nav_map_azk, MapAzkFragment.class).requireView();

        // Mobile/get_all_ffs listed seven stations, Mobile/get_updated_ffs gave their records
        assertEquals(7, stations().size());
        FFSDBItem lviv = station(103);
        assertEquals("Львівська|Львів|вул. Городоцька|174|x|", lviv.getRegion() + "|" + lviv.getCity() + "|"
                + lviv.getAddress() + "|" + lviv.getHouseNumber() + "|" + lviv.getIron() + "|" + lviv.getShower());
        assertEquals(49.8293, lviv.getLatitude(), 1e-9);
        assertEquals("АЗК на карті: 7", text(map, R.id.tvMapStationsCount));

        // the filter: region "Київська" keeps Kyiv and Boryspil
        map.findViewById(R.id.btnMapFilter).performClick();
        MapSearchDialogFragment filter = dialog(main, MapSearchDialogFragment.class);
        tapRow(filter.getDialog().findViewById(R.id.searchList), "Київська"::equals);
        ok(filter);
        assertEquals("АЗК на карті: 2", text(map, R.id.tvMapStationsCount));

        // then the service "Душ" within that region: only Boryspil has a shower
        map.findViewById(R.id.btnMapFilter).performClick();
        filter = dialog(main, MapSearchDialogFragment.class);
        filter.getDialog().findViewById(R.id.rbServices).performClick();
        tapRow(filter.getDialog().findViewById(R.id.searchList), (FilterItem f) -> f.getDescription() == R.string.service_shower);
        ok(filter);
        assertEquals("АЗК на карті: 1", text(map, R.id.tvMapStationsCount));
    }

    @Test
    public void markerTapShowsTheStationsAddressServicesAndPrices() throws Exception {
        MainActivity main = MapScreens.main();
        MapAzkFragment map = open(main, R.id.nav_map_azk, MapAzkFragment.class);
        View panel = map.requireView().findViewById(R.id.llStationInfo);
        assertEquals(View.GONE, panel.getVisibility());

        // what the map's marker tap hands over: the station the marker was placed for
        map.showStationInfo(station(102));
        assertTrue(panel.isShown());
        assertEquals("Бориспіль, вул. Київський шлях 2А", text(panel, R.id.tvStationAddress));
        assertEquals("+380442000102", text(panel, R.id.tvStationPhone));
        assertEquals(Arrays.asList("Туалет | ", "Оплата карткою Visa/Mastercard | ", "Швидкісна ТРК для вантажівок | ",
                "ТРК для вантажівок | ", "Магазин | ", "Кава | ", "Душ | "), rows(panel.findViewById(R.id.rvStationServices)));
        // Mobile/fuel_prices/102, DT and LPG at this station's prices; the other fuels greyed, no price
        settle(() -> texts(panel).contains("₴"));
        assertEquals(Arrays.asList("53.29₴ | ", "55.79₴ | ", " | ", " | ", "54.29₴ | ", " | ", "32.79₴ | "),
                rows(panel.findViewById(R.id.rvStationFuelPrices)));
    }

    @Test
    public void routeCostFromTwoPlacesTheFuelAndItsExpense() throws Exception {
        MainActivity main = MapScreens.main();
        WayMapsCalculationFragment calc = open(main, R.id.nav_way_calculation, WayMapsCalculationFragment.class);
        View v = calc.requireView();
        // get_all_fuels: the first fuel is the default
        settle(() -> !text(v, R.id.tvGasType).isEmpty());
        assertEquals("Бензин А-95", text(v, R.id.tvGasType));

        pickPlace(main, v.findViewById(R.id.tvStartPos), "Київ");
        pickPlace(main, v.findViewById(R.id.tvFinalPos), "Льв");
        assertEquals("Київ, Україна", text(v, R.id.tvStartPos));
        assertEquals("Львів, Україна", text(v, R.id.tvFinalPos));
        v.findViewById(R.id.tvGasType).performClick();
        tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), (CharSequence f) -> "Дизельне пальне".contentEquals(f));
        ((TextView) v.findViewById(R.id.etInsideCity)).setText("9");
        ((TextView) v.findViewById(R.id.etOutsideCity)).setText("6");
        v.findViewById(R.id.btnCalculate).performClick();

        settle(() -> shownFragment(main) instanceof WayMapsResultFragment);
        String result = texts(shownFragment(main).requireView());
        // 468.05 km in a straight line x 1.25 = 585.1 km at 70 km/h; (9 + 6) / 2 = 7 l/100 km -> 41.0 l x 53.99
        assertTrue(result, result.contains("Київ, Україна — Львів, Україна | Відстань: 585.1 км | Час у дорозі: 8 год 21 хв"
                + " | Пального: 41.0 л | Вартість: 2211.13 ₴"));
    }

    @Test
    public void pointSetOnTheMapComesBackToTheRoute() throws Exception {
        MainActivity main = MapScreens.main();
        // the phone knows it is in Kyiv; the start stays "Поточна позиція"
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.4501);
        here.setLongitude(30.5234);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        WayMapsCalculationFragment calc = open(main, R.id.nav_way_calculation, WayMapsCalculationFragment.class);
        View v = calc.requireView();
        settle(() -> !text(v, R.id.tvGasType).isEmpty());

        v.findViewById(R.id.tvFinalPos).performClick();
        tapRow(listIn(dialog(main, ChoosePositionDialogFragment.class).getDialog().getWindow().getDecorView()),
                (DialogFragmentListItem i) -> i.getDescription() == R.string.alertMapD_set_marker_position);
        settle(() -> shownFragment(main) instanceof WayMapsSetMarkerFragment);
        WayMapsSetMarkerFragment marker = (WayMapsSetMarkerFragment) shownFragment(main);
        marker.onMapClick(new LatLng(49.8397, 24.0297)); // the map's tap
        marker.requireView().findViewById(R.id.btnSetMarkerDone).performClick();

        settle(() -> shownFragment(main) == calc);
        assertEquals("Поточна позиція", text(v, R.id.tvStartPos));
        assertEquals("49.83970,24.02970", text(v, R.id.tvFinalPos));
        ((TextView) v.findViewById(R.id.etInsideCity)).setText("8");
        ((TextView) v.findViewById(R.id.etOutsideCity)).setText("");
        v.findViewById(R.id.btnCalculate).performClick();

        // from the phone's position in Kyiv to the marked point in Lviv; the one rate given is the expense
        settle(() -> shownFragment(main) instanceof WayMapsResultFragment
                && texts(shownFragment(main).requireView()).contains("Відстань"));
        String result = texts(shownFragment(main).requireView());
        assertTrue(result, result.contains("Відстань: 585.1 км | Час у дорозі: 8 год 21 хв | Пального: 46.8 л | Вартість: 2597.22 ₴"));
    }
}
