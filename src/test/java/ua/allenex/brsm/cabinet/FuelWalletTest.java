/*
 * Robolectric tests of the fuel wallet as a client signed in by phone, checking what each screen
 * shows against balances and history read back from the backend. Each test signs in, opens or
 * builds a screen, waits for it to load, acts on its views, and compares the litres of a fuel
 * before and after. The purchase tests share one path: `paymentScreen` builds the payment screen,
 * `order` is given a fuel ext id, a litre count and an action for the payment-type screen, and
 * `step2` names the panel that must come next. A success adds exactly the ordered litres, and a
 * refusal adds none. `pick` is the shared helper that answers the exchange screen's fuel dialogs.
 */
package ua.allenex.brsm.cabinet;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.Screens.*;
import static ua.allenex.brsm.TestSession.*;
import static ua.allenex.brsm.cabinet.CabinetSetup.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.screen.cabinet.CabinetFragment;
import ua.allenex.brsm.screen.cabinet.CabinetTab5Fragment;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWExchangeActivity;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWPaymentActivity;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWQRCodeActivity;
import ua.allenex.brsm.screen.cabinet.fuel_wallet.FWSelectTypePayment;
import ua.allenex.brsm.utils.Constants;
import ua.allenex.brsm.utils.GPayUtils;

/** The fuel wallet: balances, the one-time barcode, exchanging and buying litres (fuel ext ids: 2 A-92, 3 A-95). */
@RunWith(RobolectricTestRunner.class)
public class FuelWalletTest {

    @Test
    public void walletShowsBalancesAndAOneTimeBarcode() throws Exception {
        // The wallet needs a signed-in client, and every later `litres` read and history row
        // belongs to this session's client.
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        MainActivity main = main(true);
        CabinetFragment cabinet = open(main, R.id.nav_fw, CabinetFragment.class);
        // The balances tab is a child fragment of the cabinet, and its list gets an adapter only
        // after the amounts load, so both must exist before any row is read.
        waitFor(() -> child(cabinet, CabinetTab5Fragment.class) != null
                && ((RecyclerView) child(cabinet, CabinetTab5Fragment.class).getView().findViewById(R.id.rvFuelsAmounts)).getAdapter() != null);
        View wallet = child(cabinet, CabinetTab5Fragment.class).getView();
        RecyclerView balances = wallet.findViewById(R.id.rvFuelsAmounts);
        // The backend's own list is the expected value: one list row per entry, in the same order.
        JsonArray amounts = call("GET", "ClientsRest/fuel-amounts", null).getAsJsonArray();
        assertEquals(amounts.size(), balances.getAdapter().getItemCount());
        // `Locale.ROOT` fixes '.' as the decimal point, and "#.####" keeps at most four decimals
        // and drops trailing zeros, so 12.5 is expected as "12.5л" and 3.0 as "3л".
        DecimalFormat litres = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));
        for (int i = 0; i < amounts.size(); i++) {
            assertEquals(litres.format(amounts.get(i).getAsJsonObject().get("amount").getAsDouble()) + "л",
                    text(row(balances, i), R.id.amount));
        }

        wallet.findViewById(R.id.btnBarcode).performClick();
        // The barcode button starts the code screen, and the shown code text is the value redeemed
        // below.
        FWQRCodeActivity qr = next(main, FWQRCodeActivity.class).get();
        String code = text(qr.findViewById(android.R.id.content), R.id.tvQRCode);
        assertNotNull(((ImageView) qr.findViewById(R.id.ivQRCode)).getDrawable());
        // a station takes a litre of A-95 against the code once
        double before = litres(3);
        // The same code with the same arguments succeeds once and is refused the second time, so
        // only one litre may leave the balance.
        assertTrue(Backend.start().redeemBarcode(code, 101, 3, 1));
        assertFalse(Backend.start().redeemBarcode(code, 101, 3, 1));
        assertEquals(before - 1, litres(3), 0.001);
    }

    @Test
    public void exchangeMovesLitres() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        FWExchangeActivity exchange = Robolectric.buildActivity(FWExchangeActivity.class).setup().get();
        // `llMain` turns visible once the screen's data is in; tapping the selectors earlier would
        // find nothing to pick.
        waitFor(() -> exchange.findViewById(R.id.llMain).getVisibility() == View.VISIBLE);
        // Both balances are read first, so the debit of the source and the credit of the target
        // can be checked separately.
        double a95 = litres(3), a92 = litres(2);
        // Each selector opens a list dialog, and `pick` answers the newest one, so each tap must
        // be followed by its own `pick` in this order.
        exchange.findViewById(R.id.tvSelectFromFuel).performClick();
        pick("A-95");
        exchange.findViewById(R.id.tvSelectToFuel).performClick();
        pick("A-92");
        ((EditText) exchange.findViewById(R.id.etAmountFrom)).setText("5");
        exchange.findViewById(R.id.btnExecute).performClick();
        waitFor(() -> exchange.findViewById(R.id.llExchangeSuccess).getVisibility() == View.VISIBLE);
        // The debit is exact: the five litres typed leave A-95.
        assertEquals(a95 - 5, litres(3), 0.001);
        // the litres the screen promised are the litres credited
        assertEquals(Double.parseDouble(text(exchange.findViewById(android.R.id.content), R.id.tvAmountTo)), litres(2) - a92, 0.01);

        // the A-92 now held, taken as the source of the next exchange into A-92, clears the target: Execute goes off
        FWExchangeActivity again = Robolectric.buildActivity(FWExchangeActivity.class).setup().get();
        // A new screen starts with no selections, so Execute depends only on the choices made
        // below.
        waitFor(() -> again.findViewById(R.id.llMain).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.tvSelectFromFuel).performClick();
        pick("A-95");
        again.findViewById(R.id.tvSelectToFuel).performClick();
        pick("A-92");
        ((EditText) again.findViewById(R.id.etAmountFrom)).setText("1");
        // With two different fuels and an amount, Execute must be on; this is the baseline for the
        // check after the source changes.
        assertTrue(again.findViewById(R.id.btnExecute).isEnabled());
        // Here the source dialog is reopened through its icon rather than the text.
        again.findViewById(R.id.iconFromFuel).performClick();
        pick("A-92");
        assertFalse(again.findViewById(R.id.btnExecute).isEnabled());
    }

    @Test
    public void buyingWithAMasterpassCardPaysAtOnceAndGooglePayIsHiddenUntilReady() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        // A-95 balance before the purchase.
        double before = litres(3);
        FWPaymentActivity pay = paymentScreen().get();
        // Fuel 3 and 5 litres; the action runs on the payment-type screen once it is open.
        order(pay, 3, 5, select -> {
            waitFor(() -> select.findViewById(R.id.llMainMP).getVisibility() == View.VISIBLE);
            // Google Pay is checked only after the MP block is shown, so it is still hidden after
            // the other options have loaded.
            assertEquals(View.GONE, select.findViewById(R.id.llMainGPay).getVisibility());
            // `card` gives an action that chooses the saved card with this label, and it is run on
            // the same screen.
            card("Моя картка").accept(select);
        });
        // This card needs no further step: the next panel is success.
        step2(pay, R.id.llPaymentSuccess);
        assertEquals(before + 5, litres(3), 0.001);
        // The history row is found by the order id the payment screen holds. `paymentSystem` is 0
        // for this route, 1 for Google Pay and 2 for the mono route.
        JsonObject row = historyRow(orderId(pay));
        assertEquals(5, row.get("amount").getAsDouble(), 0.001);
        assertEquals(0, row.get("paymentSystem").getAsInt());
    }

    @Test
    public void otpCardPaysWithTheSmsCodeAndADeclinedCardShowsTheBanksReason() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        double before = litres(3);
        FWPaymentActivity pay = paymentScreen().get();
        order(pay, 3, 4, card("Зарплатна"));
        // This card leads to the one-time code panel instead of success.
        View otp = step2(pay, R.id.llPaymentOTP);
        // The real SMS code is read from the backend so that a wrong one can be chosen.
        String code = Backend.start().lastSmsCode(PHONE_ONLY);
        ((EditText) otp.findViewById(R.id.etSMSCode)).setText(code.equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.btnConfirmOTP).performClick();
        // A wrong code shows the otp_2 error toast and credits nothing.
        waitToast(pay.getString(R.string.fw_error_payment_otp_2));
        assertEquals(before, litres(3), 0.001);
        ((EditText) otp.findViewById(R.id.etSMSCode)).setText(code);
        otp.findViewById(R.id.btnConfirmOTP).performClick();
        step2(pay, R.id.llPaymentSuccess);
        assertEquals(before + 4, litres(3), 0.001);

        // Fresh screen for a card the bank declines.
        FWPaymentActivity declined = paymentScreen().get();
        order(declined, 3, 4, card("Стара"));
        View error = step2(declined, R.id.llPaymentError);
        // The panel shows a "Помилка" line followed by the message that `Constants` maps to bank
        // code "42".
        assertEquals("Помилка\n" + Constants.getFWErrorsBank().get("42"), text(error, R.id.tvPaymentError));
        // The decline leaves the balance where the paid order put it.
        assertEquals(before + 4, litres(3), 0.001);
    }

    @Test
    public void threeDSecureCardPaysOnThePagePostedAsTheAppPostsIt() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        double before = litres(3);
        // The controller is kept so the screen's lifecycle can be driven after the bank page.
        ActivityController<FWPaymentActivity> screen = paymentScreen();
        FWPaymentActivity pay = screen.get();
        order(pay, 3, 6, card("Кредитна"));
        step2(pay, R.id.llPayment3ds);
        // `started(pay)` gives the intent the payment screen launched for the page; its "REQUEST"
        // and "URL" extras are what the page would use.
        Intent page = started(pay);
        assertEquals("POST", page.getStringExtra("REQUEST")); // PWalletWebViewActivity posts the URL with an empty body
        // The test makes the page's POST itself: opening and closing the output stream sends an
        // empty body, and 200 means the backend took it.
        HttpURLConnection post = (HttpURLConnection) new URL(page.getStringExtra("URL")).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().close();
        assertEquals(200, post.getResponseCode());
        // The full pause-to-postResume sequence replays a return from the page, and the success
        // panel is only checked after it.
        screen.pause().stop().restart().start().resume().postResume(); // back from the page
        step2(pay, R.id.llPaymentSuccess);
        assertEquals(before + 6, litres(3), 0.001);
    }

    @Test
    public void googlePayPaysOnceReady() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        // The static test payment data makes Google Pay ready; its description is the mask
        // expected on the success panel.
        PaymentsClient.setTestPaymentData("{\"paymentMethodData\":{\"description\":\"Visa •••• 1111\","
                + "\"info\":{\"cardNetwork\":\"VISA\"},\"tokenizationData\":{\"token\":\"gpay-token\"}}}");
        try {
            double before = litres(3);
            FWPaymentActivity gpay = paymentScreen().get();
            order(gpay, 3, 3, select -> {
                // With payment data set, the Google Pay block appears and can be tapped.
                waitFor(() -> select.findViewById(R.id.llMainGPay).getVisibility() == View.VISIBLE);
                select.findViewById(R.id.llGPay).performClick();
            });
            assertEquals("Visa •••• 1111", text(step2(gpay, R.id.llPaymentSuccess), R.id.tvCardMask));
            assertEquals(before + 3, litres(3), 0.001);
            assertEquals(1, historyRow(orderId(gpay)).get("paymentSystem").getAsInt());
        } finally {
            // The payment data is static, so it is cleared even when an assertion fails, keeping
            // it out of later tests.
            PaymentsClient.setTestPaymentData(null);
        }
    }

    @Test
    public void monobankPaysOnceTheClientConfirms() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        double before = litres(3);
        FWPaymentActivity pay = paymentScreen().get();
        order(pay, 3, 10, select -> {
            // The mono block is waited for before its label is read.
            waitFor(() -> select.findViewById(R.id.llMainMono).getVisibility() == View.VISIBLE);
            // the screen loads again on each resume: the label still names the minimum sum once
            String label = text(select.findViewById(android.R.id.content), R.id.tvMonoDesc);
            // Pausing and resuming through the instrumentation reloads the screen without
            // recreating it, so `select` and its views stay the same objects.
            getInstrumentation().callActivityOnPause(select);
            getInstrumentation().callActivityOnResume(select);
            // The MP block being visible again marks the end of the reload started by the resume.
            waitFor(() -> select.findViewById(R.id.llMainMP).getVisibility() == View.VISIBLE);
            assertEquals(label, text(select.findViewById(android.R.id.content), R.id.tvMonoDesc));
            select.findViewById(R.id.llMono).performClick();
        });
        // The order now waits for the client; nothing is credited yet.
        step2(pay, R.id.llMonoWaitConfirm);
        // The backend marks the order confirmed by the client, and the call must report true.
        assertTrue(Backend.start().completePayment(orderId(pay), true));
        // Five seconds of the main looper's virtual time let any work posted to it run before the
        // success panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        step2(pay, R.id.llPaymentSuccess);
        assertEquals(before + 10, litres(3), 0.001);
        assertEquals(2, historyRow(orderId(pay)).get("paymentSystem").getAsInt());
    }

    @Test
    public void blockedMasterpassClientGetsNoCards() throws Exception {
        // Signs in as a different client from the other tests, identified by card and code, for
        // whom the MP option is blocked.
        signIn("2900000000042", "4444");
        FWSelectTypePayment select = Robolectric.buildActivity(FWSelectTypePayment.class).setup().get();
        // The MP block and its blocked notice must both show, and only then is the hidden card
        // list checked.
        waitFor(() -> select.findViewById(R.id.llMainMP).getVisibility() == View.VISIBLE
                && select.findViewById(R.id.llMPBlocked).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, select.findViewById(R.id.llMPListCards).getVisibility());
    }

    @Test
    public void googlePayAmountKeepsItsKopecks() throws Exception {
        // The amount is in kopecks: 52345 becomes "523.45". A value under a hryvnia keeps its
        // leading zero and two digits: 5 becomes "0.05".
        JSONObject request = GPayUtils.getPaymentDataRequest(52345).get();
        assertEquals("523.45", request.getJSONObject("transactionInfo").getString("totalPrice"));
        assertEquals("0.05", GPayUtils.centsToString(5));
    }

    /** Picks a fuel by its short name in the exchange screen's list dialog. */
    private static void pick(String fuel) {
        // The latest dialog is the one the previous selector tap opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // Items are matched by their `toString` text against the short name. The first match is
        // clicked, and if none matches the test fails with the name that was not offered.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(fuel)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        throw new AssertionError(fuel + " not offered");
    }
}
