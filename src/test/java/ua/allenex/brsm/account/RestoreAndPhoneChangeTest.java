/*
 * Tests restoring access to an account by card and phone, and changing the confirmed phone of a
 * signed-in client, by driving the real screens under Robolectric against the test backend. Each
 * test starts from a session that a TestSession helper prepares (signed out or a new signed-in
 * client). It fills fields, taps buttons, and then checks the message shown, the stored user row
 * and the backend's profile. The SMS code is read back from the backend with lastSmsCode.
 */
package ua.allenex.brsm.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.TestSession.*;
import static ua.allenex.brsm.account.Account.*;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.Screens;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.PhoneConfirmedChange;
import ua.allenex.brsm.activities.RestoreAccess;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.notifications.MyFirebaseMessagingService;

/** Restoring access by card and phone, and changing the confirmed phone of a signed-in client. */
@RunWith(RobolectricTestRunner.class)
public class RestoreAndPhoneChangeTest {

    @Test
    public void restoreAccessByCardAndPhone() {
        Backend backend = signedOut(0);
        RestoreAccess screen = open(RestoreAccess.class).get();
        type(screen, R.id.etLogin, CARD);
        type(screen, R.id.etPhone, PHONE);
        tap(screen, R.id.btnSendSMS);
        waitFor("the code field", () -> shown(screen, R.id.llSMSCode));

        // The code the backend sent to PHONE is read back, so this is the right code and
        // confirmation succeeds.
        type(screen, R.id.etSMSCode, backend.lastSmsCode(PHONE));
        assertEquals(text(R.string.phone_confirmed_change_success), tapForMessage(screen, R.id.btnPhoneConfirm));

        // Success is checked after the screen closes: the authorized menu flag, a non-empty access
        // token, the stored card, and the stored user row.
        waitFor("the screen to close", screen::isFinishing);
        assertTrue(MainActivity.navigationMenuAuthorized);
        assertFalse(App.getAccessToken().isEmpty());
        assertEquals(CARD, App.getCardVisual());
        assertEquals(3, TestSession.storedUsers().get(0).getProfileId());
    }

    @Test
    public void callConfirmationRestoresAccessOnceWhenPushAndPollMeet() throws Exception {
        Backend backend = signedOut(1);
        // The controller is kept, not only the activity, so the test can later pause and resume
        // the screen.
        ActivityController<RestoreAccess> controller = open(RestoreAccess.class);
        RestoreAccess screen = controller.get();
        type(screen, R.id.etLogin, CARD);
        type(screen, R.id.etPhone, PHONE);
        tap(screen, R.id.btnCallAuth);
        waitFor("the call wait", () -> shown(screen, R.id.llAuthCallAwaitDesc));
        // The id of the call request just made for PHONE, used to confirm the call on the backend
        // and to address the push.
        String request = lastCallRequest(PHONE);
        assertTrue(backend.confirmCall(request, true));

        // back from the phone app, the screen asks for the call's result; the push with it comes while it asks
        Runnable answers = holdRequests();
        controller.pause().resume();
        // The push carries the same requestId that the backend confirmed. It is delivered straight
        // to the messaging service's onMessageReceived.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .addData("Type", "auth_result").addData("Payload", "{\"requestId\":\"" + request + "\",\"status\":2}").build());
        // Runs the main-looper work the push posted before the held answers are released.
        shadowOf(getMainLooper()).idle();
        answers.run();

        waitFor("the screen to close", screen::isFinishing);
        // No call-error view may show even though both the push and the poll reported the result.
        assertFalse(shown(screen, R.id.llAuthCallError));
        assertEquals(CARD, App.getCardVisual());
    }

    @Test
    public void restoreRefusals() {
        Backend backend = signedOut(0);
        RestoreAccess screen = open(RestoreAccess.class).get();
        // Each row is card, phone and the expected message. The last row's card is too short and
        // is refused on the form with the card-number toast.
        String[][] cases = {
                {"2900000000999", PHONE, text(R.string.restore_access_card_not_found)},
                {CARD, newPhone(), text(R.string.restore_access_card_linked_other_phone)},
                {CARD, PHONE_ONLY, text(R.string.restore_access_phone_confirmed_other_client)},
                {"2900000000028", newPhone(), text(R.string.restore_access_phone_not_linked_client)},
                {"29000", PHONE, text(R.string.toast_card_number)}};
        for (String[] c : cases) {
            type(screen, R.id.etLogin, c[0]);
            type(screen, R.id.etPhone, c[1]);
            // Card and phone joined form the assertion message, so a failure names the row that
            // failed.
            assertEquals(c[0] + " " + c[1], c[2], tapForMessage(screen, R.id.btnSendSMS));
        }
        type(screen, R.id.etLogin, CARD);
        type(screen, R.id.etPhone, PHONE);
        tap(screen, R.id.btnSendSMS);
        waitFor("the code field", () -> shown(screen, R.id.llSMSCode));
        // Types a code that surely differs from the sent one: "1111" when the real code is "0000",
        // otherwise "0000".
        type(screen, R.id.etSMSCode, backend.lastSmsCode(PHONE).equals("0000") ? "1111" : "0000");
        assertEquals(text(R.string.wrong_phone_confirmed), tapForMessage(screen, R.id.btnPhoneConfirm));
        // A wrong code leaves the screen open and the client still without a token.
        assertFalse(screen.isFinishing());
        assertTrue(App.getAccessToken().isEmpty());
    }

    @Test
    public void signedInClientChangesPhone() throws Exception {
        signedInNewClient();
        // The token before the change is kept, because a successful phone change must issue a new
        // one.
        String oldToken = App.getAccessToken(), phone = newPhone();
        PhoneConfirmedChange screen = open(PhoneConfirmedChange.class).get();
        type(screen, R.id.etPhone, PHONE);
        // PHONE already belongs to a client, so this attempt is refused before any code is sent.
        assertEquals(text(R.string.phone_confirmed_already_used), tapForMessage(screen, R.id.btnSendSMS));
        type(screen, R.id.etPhone, phone);
        tap(screen, R.id.btnSendSMS);
        waitFor("the code field", () -> shown(screen, R.id.llSMSCode));
        String code = Backend.start().lastSmsCode(phone);
        // Same trick as in restoreRefusals: a code that cannot match the one the backend sent.
        type(screen, R.id.etSMSCode, code.equals("0000") ? "1111" : "0000");
        assertEquals(text(R.string.wrong_phone_confirmed), tapForMessage(screen, R.id.btnPhoneConfirm));

        type(screen, R.id.etSMSCode, code);
        assertEquals(text(R.string.phone_confirmed_change_success), tapForMessage(screen, R.id.btnPhoneConfirm));

        assertTrue(screen.isFinishing());
        assertNotEquals(oldToken, App.getAccessToken());
        assertEquals(phone, TestSession.storedUsers().get(0).getPhoneConfirmed());
        // The new phone must be both in the local user row and in the backend's profile read with
        // the new token.
        assertEquals(phone, profile(App.getAccessToken()).get("phone_confirmed").getAsString());
    }

    @Test
    public void phoneChangeNeedsSignIn() {
        signedOut(0);
        // Without a signed-in client, the phone-change screen finishes as soon as it opens and
        // shows the not_change toast.
        assertTrue(open(PhoneConfirmedChange.class).get().isFinishing());
        assertEquals(text(R.string.not_change_phone_confirmed), Screens.toast());
    }
}
