package ua.allenex.brsm.cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.network.RestClient;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWPaymentActivity;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWPaymentStep1Fragment;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWPaymentStep2Fragment;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWSelectTypePayment;

/**
 * Shared setup of the cabinet and fuel-wallet tests: the seeded client with a confirmed phone, a
 * signed agreement and Masterpass cards (stubs/backend-data.json, user 1), signed in; the main
 * screen and its drawer; the screens the app starts; the backend's own answers.
 */
final class CabinetSetup {

    static final String CARD = "2900000000011", PHONE = "+380501112233";

    private CabinetSetup() {
    }

    /**
     * The client logs in by SMS code (card/PIN log-in is closed to this client), then the app's own
     * session start (AuthUserAsyncTask: refresh log-in, profile) stores the profile row.
     */
    static void signIn() throws Exception {
        host();
        rest("Mobile/resend_sms", "{\"str\":\"" + PHONE + "\"}");
        String code = Backend.start().lastSmsCode(PHONE);
        JSONObject tokens = new JSONObject(rest("Token/PhoneSMSLogin",
                "{\"Username\":\"" + PHONE + "\",\"Password\":\"" + code + "\"}"));
        App.setRefreshToken(tokens.getString("RefreshToken"));
        TestSession.storeUser(CARD, "");
        assertEquals("success", TestSession.runAuth());
        MainActivity.navigationMenuAuthorized = true;
    }

    /** A seeded client that logs in by card and PIN, through the app's own log-in (AuthUserAsyncTask). */
    static void signIn(String card, String pin) throws Exception {
        host();
        App.setRefreshToken("");
        TestSession.storeUser(card, pin);
        assertEquals("success", TestSession.runAuth());
        MainActivity.navigationMenuAuthorized = true;
    }

    private static void host() throws Exception {
        // answers still on their way to an earlier test's screens land now, while nobody is signed in: a request
        // they start meets no token, and its 401 (which logs out) can't drop the tokens of this test's log-in
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ApiFactory.API = Backend.start().baseUrl();
        Backend.installTrust();
    }

    private static String rest(String url, String json) throws Exception {
        RestClient.Execute("POST", json, url, App.getAppContext(), null, false);
        assertEquals(url, 200, RestClient.getResponseCode());
        return RestClient.getResponse();
    }

    /** The main screen as the app starts it for a signed-in client, once its configuration is stored. */
    static MainActivity mainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSharedPreferences("savedConfigData", 0).contains("showDeductionZSU"));
        return main;
    }

    /** Picks a drawer item as the user does: the app acts on it once the drawer has closed. */
    static void pickInDrawer(MainActivity main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.navigationView.getMenu().performIdentifierAction(itemId, 0);
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** Picks a drawer item that swaps the screen and returns the new screen once it is resumed. */
    static Fragment openFromDrawer(MainActivity main, int itemId) {
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        pickInDrawer(main, itemId);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) != before
                && main.getSupportFragmentManager().findFragmentById(R.id.frame_container).isResumed());
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The activity the app asked to start from `from`, started with the app's own intent. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (the app's toasts carry their own view), or null. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? null : text(t.getView(), R.id.tvToastMessage);
    }

    /** Taps a list row as a finger does: down and up on the row. */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        frame();
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the next display frame come (a pending layout, e.g. after a scroll). */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", TestSession.waitFor(condition));
    }

    /** FWPaymentActivity as the wallet's pay button starts it (no extras), once its first step is shown. */
    static FWPaymentActivity paymentScreen() {
        FWPaymentActivity pay = Robolectric.buildActivity(FWPaymentActivity.class).setup().get();
        waitFor(() -> step(pay) instanceof FWPaymentStep1Fragment && step(pay).getView() != null);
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
                int at = i;
                cards.scrollToPosition(at);
                frame();
                waitFor(() -> cards.findViewHolderForAdapterPosition(at) != null);
                View row = cards.findViewHolderForAdapterPosition(i).itemView;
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
        for (JsonElement e : backend("ClientsRest/BalanceHistory?dateFrom=" + today + "&dateTo=" + today).getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == orderId) return e.getAsJsonObject();
        return null;
    }

    /** The backend's own answer to an authorized call of the signed-in client (api/v2/...; GET, the profile POST). */
    static JsonElement backend(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.start().baseUrl() + path).openConnection();
        if (path.startsWith("Mobile/GetUserProfile")) c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + App.getAccessToken());
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /** Litres of a fuel (ext id) in the client's wallet, as the backend holds them. */
    static double litres(int fuelExtId) throws Exception {
        for (JsonElement e : backend("ClientsRest/fuel-amounts").getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == fuelExtId) return e.getAsJsonObject().get("amount").getAsDouble();
        return 0;
    }
}
