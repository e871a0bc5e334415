package ua.allenex.brsm.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ua.allenex.brsm.Screens.*;
import static ua.allenex.brsm.map.MapScreens.pickPlace;
import static ua.allenex.brsm.map.MapScreens.station;
import static ua.allenex.brsm.map.MapScreens.stations;
import static ua.allenex.brsm.map.MapScreens.sync;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.fragments.WayMapsCalculationFragment;
import ua.allenex.brsm.fragments.WayMapsResultFragment;
import ua.allenex.brsm.models.FFSDBItem;

/** The rules the map jobs rest on: the station sync's diff and the route's checks and estimate. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @Test
    public void stationSyncRefetchesChangedStationsAndDropsRemovedOnes() throws Exception {
        MainActivity main = MapScreens.main();
        sync(main);
        // the table as an earlier run left it: Kyiv's record is older than the server's, Lviv's is
        // as new (a local mark shows whether it is fetched again), and station 900 has closed since
        ExternalFFSDbOpenHelper db = new ExternalFFSDbOpenHelper(main);
        db.openDataBase();
        FFSDBItem kyiv = station(101);
        kyiv.setUpdateDate("2020-01-01T00:00:00");
        kyiv.setAddress("стара адреса");
        db.updatedFFS(101, kyiv);
        FFSDBItem lviv = station(103);
        lviv.setPhone("local mark");
        db.updatedFFS(103, lviv);
        FFSDBItem closed = station(104);
        closed.setFfs_id(900);
        db.addFFS(closed);
        db.close();

        sync(main);
        assertEquals(7, stations().size());
        assertNull(station(900));
        assertEquals("просп. Перемоги", station(101).getAddress());
        assertEquals("local mark", station(103).getPhone());
    }

    @Test
    public void routeNeedsBothPointsAsksWithoutExpenseAndListsStationsOnTheWay() throws Exception {
        MainActivity main = MapScreens.main();
        sync(main);
        WayMapsCalculationFragment calc = open(main, R.id.nav_way_calculation, WayMapsCalculationFragment.class);
        View v = calc.requireView();
        settle(() -> !text(v, R.id.tvGasType).isEmpty());

        // no expense given: the screen asks first; with no destination yet, going on only says so
        goOnWithoutExpense(v);
        assertEquals("Вкажіть початкову та кінцеву точки маршруту", toast());
        assertSame(calc, shownFragment(main));

        // with both points, going on gives the route without litres and cost
        pickPlace(main, v.findViewById(R.id.tvStartPos), "Київ");
        pickPlace(main, v.findViewById(R.id.tvFinalPos), "Бориспіль");
        goOnWithoutExpense(v);
        settle(() -> shownFragment(main) instanceof WayMapsResultFragment);
        String result = texts(shownFragment(main).requireView());
        assertTrue(result, result.contains("Київ, Україна — Бориспіль, Київська область, Україна | Відстань: 40.6 км"
                + " | Час у дорозі: 0 год 34 хв | Витрату пального не вказано |  | "));
        // Boryspil's station adds 54 m to the way, Kyiv's (west of the start) 16.9 km: only the first is on it
        assertTrue(result, result.contains("АЗК на маршруті: 1"));
    }

    private static void goOnWithoutExpense(View calc) {
        calc.findViewById(R.id.btnCalculate).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Витрату пального не вказано, тож вартість поїздки не буде розрахована."));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> true);
    }
}
