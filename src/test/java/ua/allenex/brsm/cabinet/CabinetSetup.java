package ua.allenex.brsm.cabinet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.Screens.settle;
import static ua.allenex.brsm.Screens.text;
import static ua.allenex.brsm.TestSession.call;
import static ua.allenex.brsm.TestSession.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ua.allenex.brsm.R;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWPaymentActivity;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWPaymentStep1Fragment;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWPaymentStep2Fragment;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWSelectTypePayment;

/**
 * Shared setup of the cabinet and fuel-wallet tests (the client: seeded user 1, TestSession.PHONE_ONLY_CARD, with a
 * signed agreement and Masterpass cards): the cabinet's tabs, the wallet's payment steps, the backend's own answers.
 */
final class CabinetSetup {

    private CabinetSetup() {
    }

    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Taps a list row as a finger does: down and up on the row. */
    static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The row at that position, scrolled to. The scroll is asked again while waiting: a screen that sets a new
     * adapter on a later answer (FWSelectTypePayment's cards come once per status answer) starts again at the top.
     */
    static View row(RecyclerView list, int position) {
        settle(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** FWPaymentActivity as the wallet's pay button starts it (no extras), once its first step is shown. */
    static ActivityController<FWPaymentActivity> paymentScreen() {
        ActivityController<FWPaymentActivity> pay = Robolectric.buildActivity(FWPaymentActivity.class).setup();
        waitFor(() -> step(pay.get()) instanceof FWPaymentStep1Fragment && step(pay.get()).getView() != null);
        return pay;
    }

    /** The step the payment screen's navigation shows. */
    static Fragment step(FWPaymentActivity pay) {
        Fragment host = pay.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Step 1 as the client fills it: taps the fuel, types whole litres, picks the payment on
     * FWSelectTypePayment (choose clicks there), which goes back to step 1, and sends the order.
     */
    static void order(FWPaymentActivity pay, int fuelExtId, int litres, Consumer<FWSelectTypePayment> choose) {
        View step1 = step(pay).getView();
        JsonArray prices = JsonParser.parseString(step(pay).getArguments().getString("fuel_prices")).getAsJsonArray();
        int row = 0;
        while (prices.get(row).getAsJsonObject().get("fuelExtId").getAsInt() != fuelExtId) row++;
        tapRow(step1.findViewById(R.id.rvFuelsFP), row);
        ((EditText) step1.findViewById(R.id.etAmount)).setText(String.valueOf(litres));
        step1.findViewById(R.id.tvSelectTypePayment).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(pay).getNextStartedActivityForResult();
        FWSelectTypePayment select = Robolectric.buildActivity(FWSelectTypePayment.class, asked.intent).setup().get();
        choose.accept(select);
        assertTrue(select.isFinishing());
        shadowOf(pay).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> step1.findViewById(R.id.btnExecute).isEnabled());
        step1.findViewById(R.id.btnExecute).performClick();
    }

    /** On FWSelectTypePayment: the client's Masterpass card with this name. */
    static Consumer<FWSelectTypePayment> card(String alias) {
        return select -> {
            RecyclerView cards = select.findViewById(R.id.rvMPListCards);
            waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0);
            for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                View row = row(cards, i);
                if (text(row, R.id.name).equals(alias)) {
                    row.findViewById(R.id.llRow).performClick();
                    return;
                }
            }
        };
    }

    /** Step 2 of the payment once the view holds (e.g. llPaymentSuccess shown). */
    static View step2(FWPaymentActivity pay, int shownId) {
        waitFor(() -> step(pay) instanceof FWPaymentStep2Fragment && step(pay).getView() != null
                && step(pay).getView().findViewById(shownId).getVisibility() == View.VISIBLE);
        return step(pay).getView();
    }

    /** The order id step 2 works on. */
    static int orderId(FWPaymentActivity pay) {
        return JsonParser.parseString(step(pay).getArguments().getString("payment_info")).getAsJsonObject().get("orderId").getAsInt();
    }

    /** Today's BalanceHistory row of a wallet order, or null. */
    static JsonObject historyRow(int orderId) throws Exception {
        String today = LocalDate.now().getYear() + "-" + LocalDate.now().getMonthValue() + "-" + LocalDate.now().getDayOfMonth();
        for (JsonElement e : call("GET", "ClientsRest/BalanceHistory?dateFrom=" + today + "&dateTo=" + today, null).getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == orderId) return e.getAsJsonObject();
        return null;
    }

    /** Litres of a fuel (ext id) in the client's wallet, as the backend holds them. */
    static double litres(int fuelExtId) throws Exception {
        for (JsonElement e : call("GET", "ClientsRest/fuel-amounts", null).getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == fuelExtId) return e.getAsJsonObject().get("amount").getAsDouble();
        return 0;
    }
}
