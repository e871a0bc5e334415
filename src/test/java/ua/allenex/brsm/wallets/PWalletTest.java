/*
 * Robolectric tests that drive the p-wallet screen and the activities it starts against the
 * backend replacement, for a client signed in by phone. openWallet signs in, opens the wallet from
 * the drawer and stores the MainActivity controller and activity in fields. invoice, replenish and
 * balance read those fields, so openWallet must run first in any test that uses them. The backend
 * seeds invoices and settles payment orders through Backend.start(), while pause().resume() on a
 * controller makes the screen read its data again. The last test signs in a client with an
 * unconfirmed phone and sets the activity itself.
 */
package ua.allenex.brsm.wallets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.Screens.mainScreen;
import static ua.allenex.brsm.Screens.main;
import static ua.allenex.brsm.Screens.next;
import static ua.allenex.brsm.Screens.open;
import static ua.allenex.brsm.Screens.waitToast;
import static ua.allenex.brsm.TestSession.*;
import static ua.allenex.brsm.wallets.Wallets.*;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.PWallet.PWPaymentActivity;
import ua.allenex.brsm.activities.PWallet.PWalletApproveActivity;
import ua.allenex.brsm.activities.PWallet.PWalletHistoryActivity;
import ua.allenex.brsm.activities.PWallet.PWalletWebViewActivity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.fragments.FuelCardsFragment;
import ua.allenex.brsm.fragments.PWalletFragment;

/** The p-wallet screen (drawer item nav_pwallet) and the screens it opens, for seeded client 1 (card 2900000000011). */
@RunWith(RobolectricTestRunner.class)
public class PWalletTest {

    /**
     * Kept as a controller, not just the activity, so tests can pause and resume MainActivity to
     * make it re-read the balance and look for invoices.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    /** Signs in, opens the wallet and returns the balance shown, in kopecks. */
    private long openWallet() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        main = mainScreen(true);
        activity = main.get();
        open(activity, R.id.nav_pwallet, PWalletFragment.class);
        return balance();
    }

    private long balance() {
        waitFor(() -> shown(activity, R.id.tvBalanceAmount));
        String shown = text(activity, R.id.tvBalanceAmount);
        assertTrue(shown, shown.matches("\\d+(\\.\\d\\d?)? ₴"));
        // Converts the shown amount to kopecks: "245.5 ₴" gives 245.5 × 100 = 24550, and
        // Math.round absorbs double error such as 24549.999.
        return Math.round(Double.parseDouble(shown.replace(" ₴", "")) * 100);
    }

    /** The history screen over the last ten days: the rows' amounts as shown. */
    private List<String> history(PWalletHistoryActivity h) {
        // Either view counts because the first load may have no rows.
        waitFor(() -> shown(h, R.id.listTrans) || shown(h, R.id.tvEmpty1)); // this month's list first
        // Only the start date is moved. The end date stays as the screen set it.
        pickDate(h, R.id.tvDateFrom, -10);
        click(h, R.id.btnGo);
        ListView list = h.findViewById(R.id.listTrans);
        waitFor(list::isShown);
        List<String> rows = new ArrayList<>();
        // Each entry joins description and amount with one space, e.g. "АЗК 101, магазин -245.5
        // ₴", which is the form the tests look up with contains and indexOf.
        for (int i = 0; i < list.getCount(); i++) rows.add(row(list, i, R.id.tvTransDesc) + " " + row(list, i, R.id.tvTransAmount));
        return rows;
    }

    private static String row(ListView list, int i, int id) {
        // Builds the row fresh from the adapter instead of reading on-screen children, so rows
        // outside the visible area are read too.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** A merchant's invoice: MainActivity looks for one on every resume and opens the approve screen. */
    private PWalletApproveActivity invoice(long kopecks, String description) {
        Backend.start().createInvoiceToApprove(PHONE_ONLY_CARD, kopecks, description);
        main.pause().resume();
        return next(activity, PWalletApproveActivity.class).get();
    }

    @Test
    public void historyShowsAPurchaseWithItsReturnsAddedUp() throws Exception {
        openWallet();
        click(activity, R.id.btnHistory);
        PWalletHistoryActivity h = next(activity, PWalletHistoryActivity.class).get();
        List<String> rows = history(h);
        assertTrue(rows.toString(), rows.contains("АЗК 101, магазин -245.5 ₴") && rows.contains("Повернення: АЗК 101, магазин 105 ₴")
                && rows.contains("Повернення: АЗК 101, магазин 35.5 ₴"));

        ListView list = h.findViewById(R.id.listTrans);
        int pay = rows.indexOf("АЗК 101, магазин -245.5 ₴");
        // The item id passed is the position itself, and the click goes through a freshly built
        // row view.
        list.performItemClick(list.getAdapter().getView(pay, null, list), pay, pay);
        waitFor(() -> latestDialog() instanceof AlertDialog);
        AlertDialog detail = (AlertDialog) latestDialog();
        assertEquals("• Кава американо x 1 шт\n• Хот-дог x 2 шт", ((TextView) detail.findViewById(R.id.tvLines)).getText().toString());
        assertEquals("• Хот-дог x 1 шт\n• Кава американо x 1 шт", ((TextView) detail.findViewById(R.id.tvLinesReturn)).getText().toString());
        // 140.5 is the two returns, 105 and 35.5, added up.
        assertEquals("140.5 ₴", ((TextView) detail.findViewById(R.id.tvReturnAmountValue)).getText().toString());
    }

    @Test
    public void approvedInvoiceIsPaidFromTheBalance() throws Exception {
        long before = openWallet();
        PWalletApproveActivity ap = invoice(4550, "Кава");
        assertEquals("Кава", text(ap, R.id.tvDesc));
        assertEquals("45.5 ₴", text(ap, R.id.tvAmountValue));
        // the client waits until two seconds are left to approve, and the order's time runs out after it
        int left = Integer.parseInt(text(ap, R.id.btnApprove).replaceAll("\\D", ""));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(left - 2));
        assertEquals("ПІДТВЕРДИТИ (2)", text(ap, R.id.btnApprove));
        click(ap, R.id.btnApprove);
        waitFor(() -> shown(ap, R.id.llPaymentSuccess));
        // Three more seconds carry the clock past the two that were left when the invoice was
        // approved.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(ap, R.id.llPaymentSuccess));
        assertFalse(shown(ap, R.id.llPaymentError)); // no "expired" error over the paid invoice

        click(activity, R.id.btnHistory);
        assertTrue(history(next(activity, PWalletHistoryActivity.class).get()).contains("Кава -45.5 ₴"));
        main.pause().resume(); // back from the history: the balance is read again
        // balance() is re-evaluated on each poll until the drop of 4550 kopecks (45.5 ₴) shows.
        waitFor(() -> balance() == before - 4550);
    }

    @Test
    public void deniedInvoiceIsNotOfferedAgain() throws Exception {
        openWallet();
        PWalletApproveActivity ap = invoice(1200, "Вода");
        click(ap, R.id.tvDeny);
        waitFor(() -> shown(ap, R.id.llPaymentError));
        assertEquals("Помилка\nПлатіж відхилено", text(ap, R.id.tvPaymentError));

        PWalletApproveActivity next = invoice(1300, "Сік"); // the first invoice waiting is opened: not the denied one
        // The description identifies which invoice the approve screen opened.
        assertEquals("Сік", text(next, R.id.tvDesc));
        click(next, R.id.ll_back); // leaving the screen denies it too
        waitFor(() -> shown(next, R.id.llPaymentError));
    }

    /** Replenish: step 1 creates the monobank order, step 2 opens its page, and on return reads the order's state. */
    private ActivityController<PWPaymentActivity> replenish(String amount) {
        click(activity, R.id.btnReplenish);
        ActivityController<PWPaymentActivity> pay = next(activity, PWPaymentActivity.class);
        waitFor(() -> shown(pay.get(), R.id.etAmount));
        ((EditText) pay.get().findViewById(R.id.etAmount)).setText(amount);
        click(pay.get(), R.id.btnExecute);
        return pay;
    }

    private PWalletWebViewActivity openPage(ActivityController<PWPaymentActivity> pay) {
        return next(pay.get(), PWalletWebViewActivity.class).get();
    }

    /** The order the payment page is for. */
    private static int order(PWalletWebViewActivity page) {
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page URL is the backend's base URL with "api/v2/" replaced by "pages/pw?order=", so
        // the order number is the query parameter parsed below.
        assertTrue(url, url.startsWith(Backend.start().baseUrl().replace("api/v2/", "pages/pw?order=")));
        return Integer.parseInt(Uri.parse(url).getQueryParameter("order"));
    }

    @Test
    public void replenishByMonobankRaisesTheBalance() throws Exception {
        long before = openWallet();
        ActivityController<PWPaymentActivity> pay = replenish("150");
        PWalletWebViewActivity page = openPage(pay);
        assertTrue(Backend.start().completePayment(order(page), true)); // the client pays on the bank's page
        page.onBackPressed(); // Back on the page's first page leaves it
        assertTrue(page.isFinishing());
        // Resuming the payment screen after the page closes is the return that makes it read the
        // order's state.
        pay.pause().resume(); // back from the page
        waitFor(() -> shown(pay.get(), R.id.llPaymentSuccess));
        click(pay.get(), R.id.btnClose);
        assertTrue(pay.get().isFinishing());
        main.pause().resume();
        // 150 ₴ entered is 15000 kopecks.
        waitFor(() -> balance() == before + 15000);
    }

    @Test
    public void replenishRefusalsAreShown() throws Exception {
        long before = openWallet();
        ActivityController<PWPaymentActivity> pay = replenish("5"); // under the 10 ₴ minimum
        // The refused amount leaves the same payment screen open, so the next amount is typed into
        // it.
        waitToast(activity.getString(R.string.pw_error_payment_create));
        ((EditText) pay.get().findViewById(R.id.etAmount)).setText("100");
        click(pay.get(), R.id.btnExecute);
        assertTrue(Backend.start().completePayment(order(openPage(pay)), false)); // the bank refuses
        pay.pause().resume();
        waitFor(() -> shown(pay.get(), R.id.llPaymentError));
        assertEquals("Помилка\nПлатіж відхилено банком", text(pay.get(), R.id.tvPaymentError));
        // Finishing the payment screen and resuming MainActivity re-reads the balance, which must
        // be unchanged after the bank's refusal.
        pay.get().finish();
        main.pause().resume();
        waitFor(() -> balance() == before);
    }

    @Test
    public void unconfirmedPhoneIsSentToConfirmItFirst() throws Exception {
        signIn("2900000000028", "2222"); // client 2: phone not confirmed
        // This test does not use openWallet, so the main controller field stays unset and only the
        // activity is used.
        activity = main(true);
        open(activity, R.id.nav_pwallet, PWalletFragment.class);
        waitFor(() -> shown(activity, R.id.llPhoneNotConfirmed));
        open(activity, R.id.nav_fuel_card, FuelCardsFragment.class);
        // The fuel-card screen shows the same not-confirmed block with its confirm button and
        // hides adding a card.
        waitFor(() -> shown(activity, R.id.llPhoneNotConfirmed) && shown(activity, R.id.btnConfirmPhone) && !shown(activity, R.id.llAddCard));
    }
}
