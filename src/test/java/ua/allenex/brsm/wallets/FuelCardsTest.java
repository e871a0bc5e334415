/*
 * Tests the fuel-card screen for a signed-in client against the backend replacement: linking a
 * card, the issuer's confirmation, balance, barcode, transactions, withdrawing a request,
 * disconnecting, and the panel for an unconfirmed phone. The helpers share main and activity,
 * which openFuelCards sets, so each test signs in and opens the screen before it uses askLink or
 * disconnect. Backend.start().confirmFuelCardLink acts as the card issuer. Pausing and resuming
 * the controller makes the screen read the card state again.
 */
package ua.allenex.brsm.wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ua.allenex.brsm.Screens.mainScreen;
import static ua.allenex.brsm.Screens.next;
import static ua.allenex.brsm.Screens.open;
import static ua.allenex.brsm.Screens.waitToast;
import static ua.allenex.brsm.TestSession.*;
import static ua.allenex.brsm.wallets.Wallets.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ua.allenex.brsm.R;
import ua.allenex.brsm.activities.FuelCards.FCQRCodeActivity;
import ua.allenex.brsm.activities.FuelCards.FCTransactionsActivity;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.fragments.FuelCardsFragment;

/** The fuel-card screen (drawer item nav_fuel_card) against the backend replacement, for seeded client 1 (and client 2). */
@RunWith(RobolectricTestRunner.class)
public class FuelCardsTest {

    /**
     * The controller is kept so tests can pause and resume the activity to make the screen reload.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    /** Client 1, signed in, on the fuel-card screen: no card linked yet. */
    private void openWithoutACard() throws Exception {
        // Client 1 signs in with a phone number, and that client has no card linked.
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        openFuelCards();
        // waitFor polls until the add-card panel shows, so the screen's first load has finished.
        waitFor(() -> shown(activity, R.id.llAddCard));
    }

    private void openFuelCards() throws Exception {
        main = mainScreen(true);
        activity = main.get();
        // Every helper below finds its views through activity, so this has to run before them.
        open(activity, R.id.nav_fuel_card, FuelCardsFragment.class);
    }

    private void askLink(String card) {
        ((EditText) activity.findViewById(R.id.etFuelCard)).setText(card);
        // The number is typed before the tap so the request carries it.
        click(activity, R.id.btnAddCard);
    }

    private void disconnect() {
        // Disconnecting asks first; the positive button confirms it, and the success toast is
        // awaited before the panel is checked.
        click(activity, R.id.btnExit);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast(activity.getString(R.string.fc_del_card_success));
        assertTrue(shown(activity, R.id.llAddCard));
    }

    @Test
    public void linkedCardShowsBalanceBarcodeAndTransactionsUntilDisconnected() throws Exception {
        openWithoutACard();
        String card = "5000100020003017";
        askLink(card);
        waitToast(activity.getString(R.string.fc_add_card_success));
        // While the request is pending, the screen shows the requested number in its "already
        // asked" field.
        assertEquals(card, text(activity, R.id.etFuelCardAlready));
        // confirmFuelCardLink returns true only while a link request for the card is waiting, as
        // the withdrawn case below shows with false.
        assertTrue(Backend.start().confirmFuelCardLink(card, true));
        main.pause().resume(); // back on the screen: the card is read again
        waitFor(() -> shown(activity, R.id.tvFCCardNum));
        assertEquals(card, text(activity, R.id.tvFCCardNum));

        click(activity, R.id.btnBalance);
        waitFor(() -> latestDialog() instanceof AlertDialog);
        ListView lines = latestDialog().findViewById(R.id.lvFCBalance);
        assertEquals(1, lines.getCount()); // the blocked litre account answered result 1: left out
        // getView builds the row outside any layout, which is enough to read its value text.
        assertEquals("3000 ₴", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tvBalanceValue)).getText().toString());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        click(activity, R.id.btnBarcode);
        // next returns the activity the click started.
        FCQRCodeActivity qr = next(activity, FCQRCodeActivity.class).get();
        // The text under the code must be exactly sixteen digits.
        assertTrue(text(qr, R.id.tvQRCode).matches("\\d{16}"));
        assertTrue(((ImageView) qr.findViewById(R.id.ivQRCode)).getDrawable() instanceof BitmapDrawable);

        click(activity, R.id.btnTransactions);
        FCTransactionsActivity tr = next(activity, FCTransactionsActivity.class).get();
        waitFor(() -> shown(tr, R.id.listTrans) || shown(tr, R.id.tvEmpty)); // this month's list first
        // The range runs from fifty to thirty days back, which holds the fill of forty days ago
        // but not this month's entries.
        pickDate(tr, R.id.tvDateFrom, -50);
        pickDate(tr, R.id.tvDateTo, -30);
        click(tr, R.id.btnGo);
        ListView list = tr.findViewById(R.id.listTrans);
        waitFor(() -> list.isShown() && list.getCount() == 1); // only the fill of 40 days ago
        assertEquals("35 л", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvProductAmount)).getText().toString());

        disconnect();
        // After a reload the add-card panel is still there, so the disconnection reached the
        // backend and not only the view.
        main.pause().resume();
        waitFor(() -> shown(activity, R.id.llAddCard));
    }

    @Test
    public void linkNeedsANumberAndAFreeCard() throws Exception {
        openWithoutACard();
        askLink("");
        // An empty number is refused with a toast and no link is made.
        waitToast("Введіть номер паливної картки");
        askLink("5000100020003000"); // client 3's card
        waitToast("Картку прив'язано до іншого клієнта");
        // A refused card leaves the screen without a linked card.
        assertTrue(shown(activity, R.id.llAddCard));
    }

    @Test
    public void pendingRequestCanBeWithdrawnAndABlockedCardOnlyDisconnected() throws Exception {
        openWithoutACard();
        String card = "5000100020003024"; // status 0
        askLink(card);
        waitToast(activity.getString(R.string.fc_add_card_success));
        // Withdrawing a pending request goes through the same confirm dialog and toast as
        // disconnecting.
        click(activity, R.id.btnCancelCard);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast(activity.getString(R.string.fc_del_card_success));
        assertTrue(shown(activity, R.id.llAddCard));
        assertFalse(Backend.start().confirmFuelCardLink(card, true)); // no request left for the issuer

        // After a withdrawal the same card can be asked for again.
        askLink(card);
        waitToast(activity.getString(R.string.fc_add_card_success));
        assertTrue(Backend.start().confirmFuelCardLink(card, true));
        main.pause().resume();
        // A confirmed card with status 0 shows the "not active" text instead of its number.
        waitFor(() -> shown(activity, R.id.tvCardNotActive));
        assertFalse(shown(activity, R.id.tvFCCardNum));
        // One assertFalse over the OR holds only if all three buttons are disabled.
        assertFalse(activity.findViewById(R.id.btnBalance).isEnabled() || activity.findViewById(R.id.btnBarcode).isEnabled()
                || activity.findViewById(R.id.btnTransactions).isEnabled());
        // A blocked card can still be disconnected.
        disconnect();
    }

    @Test
    public void unconfirmedPhonePanelGoesOnceThePhoneIsConfirmed() throws Exception {
        signIn("2900000000028", "2222"); // client 2: phone not confirmed
        openFuelCards();
        waitFor(() -> shown(activity, R.id.llPhoneNotConfirmed));
        // the phone is confirmed on another screen, which stores it in the user's row as PhoneConfirmedChange does
        int profile = storedUsers().get(0).getProfileId();
        // UserDbManager is one shared instance, opened and closed around the single write.
        UserDbManager db = UserDbManager.getInstance();
        db.open();
        db.changePhoneConfirmed(profile, "+380671234567");
        db.close();
        main.pause().resume(); // back on the screen
        // Both conditions are needed: the phone panel is gone and the add-card panel has replaced
        // it.
        waitFor("the screen loaded again", () -> !shown(activity, R.id.llPhoneNotConfirmed) && shown(activity, R.id.llAddCard));
    }
}
