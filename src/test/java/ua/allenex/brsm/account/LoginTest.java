/*
 * Tests the log-in screen starting from a signed-out app; Account.signedOut takes authType 0 for
 * the SMS flow and 1 for the call flow. Fields are typed into and buttons tapped as a finger
 * would, against the backend replacement, and the test reads the last SMS code or call request
 * from it. Successful log-ins end in assertSignedIn. Refusals compare the toast text with the
 * app's string resources and check that the screen stays open with no access token.
 */
package ua.allenex.brsm.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.TestSession.*;
import static ua.allenex.brsm.account.Account.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.screen.LoginActivity;

/** The log-in screen: by card and PIN, by phone and SMS code, by a confirming call. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Signed in: tokens, the card and the profile row stored, the screen closed back to the signed-in app. */
    private static void assertSignedIn(LoginActivity screen, String card, int profileId) {
        // This idles the main looper for up to 20 s until the screen finishes, and every check
        // below relies on that.
        waitFor("sign-in", screen::isFinishing);
        assertTrue(MainActivity.navigationMenuAuthorized);
        assertFalse(App.getAccessToken().isEmpty());
        assertFalse(App.getRefreshToken().isEmpty());
        assertEquals(card, App.getCardVisual());
        // The internal card is the visual card with its leading 290 replaced by 773, so
        // 2900000000035 gives 7730000000035.
        assertEquals(card.replaceFirst("^290", "773"), App.getCardInternal());
        // signedOut deleted every row first, so the first row is the one this log-in stored.
        UserDbItem row = TestSession.storedUsers().get(0);
        assertEquals(profileId, row.getProfileId());
        assertEquals(card, row.getCard1());
        // the tokens never reach the device log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(App.getAccessToken()) || log.msg.contains(App.getRefreshToken())));
    }

    @Test
    public void cardAndPinLogIn() {
        signedOut(0);
        LoginActivity screen = open(LoginActivity.class).get();
        type(screen, R.id.etLogin, CARD);
        type(screen, R.id.etPassword, PIN);

        tap(screen, R.id.btnEnter);

        assertSignedIn(screen, CARD, 3);
    }

    @Test
    public void cardLogInRefusals() {
        signedOut(0);
        LoginActivity screen = open(LoginActivity.class).get();
        type(screen, R.id.etLogin, CARD);
        // 0000 is not the seeded PIN 3333, so this tap gives the wrong-password message.
        type(screen, R.id.etPassword, "0000");
        assertEquals(text(R.string.wrong_username_password), tapForMessage(screen, R.id.btnEnter));
        // a client whose card may not be used to log in is sent to the phone log-in
        type(screen, R.id.etLogin, PHONE_ONLY_CARD);
        type(screen, R.id.etPassword, PHONE_ONLY_PIN);
        assertEquals(text(R.string.wrong_auth_use_phone), tapForMessage(screen, R.id.btnEnter));
        // With the PIN field emptied, the same tap gives the fill-in message instead.
        type(screen, R.id.etPassword, "");
        assertEquals(text(R.string.toast_user_and_pass_verif), tapForMessage(screen, R.id.btnEnter));
        assertFalse(screen.isFinishing());
        assertTrue(App.getAccessToken().isEmpty());
        // After the three refusals, no row has been stored.
        assertTrue(TestSession.storedUsers().isEmpty());
    }

    @Test
    public void phoneAndSmsCodeLogIn() {
        Backend backend = signedOut(0);
        LoginActivity screen = open(LoginActivity.class).get();
        type(screen, R.id.etPhone, PHONE_ONLY);
        tap(screen, R.id.btnSendSMS);
        waitFor("the code field", () -> shown(screen, R.id.llSMSCode));
        // Once the code field shows, the card log-in button is gone.
        assertFalse(shown(screen, R.id.btnEnter));

        type(screen, R.id.etSMSCode, backend.lastSmsCode(PHONE_ONLY));
        tap(screen, R.id.btnEnterPhone);

        assertSignedIn(screen, PHONE_ONLY_CARD, 1);
    }

    @Test
    public void phoneLogInRefusals() {
        Backend backend = signedOut(0);
        LoginActivity screen = open(LoginActivity.class).get();
        // A cut-short number gives toast_call_phone; a well-formed number from newPhone, which no
        // client has, gives the not-confirmed message.
        type(screen, R.id.etPhone, "+38050111");
        assertEquals(text(R.string.toast_call_phone), tapForMessage(screen, R.id.btnSendSMS));
        type(screen, R.id.etPhone, newPhone());
        assertEquals(text(R.string.auth_phone_not_confirmed), tapForMessage(screen, R.id.btnSendSMS));

        type(screen, R.id.etPhone, PHONE_ONLY);
        tap(screen, R.id.btnSendSMS);
        waitFor("the code field", () -> shown(screen, R.id.llSMSCode));
        String code = backend.lastSmsCode(PHONE_ONLY);
        // The code is chosen to differ from the one sent: 1111 if the real code is 0000, else
        // 0000.
        type(screen, R.id.etSMSCode, code.equals("0000") ? "1111" : "0000");
        assertEquals(text(R.string.wrong_username_password), tapForMessage(screen, R.id.btnEnterPhone));
        type(screen, R.id.etSMSCode, "12");
        assertEquals(text(R.string.toast_call_sms_code), tapForMessage(screen, R.id.btnEnterPhone));
        assertFalse(screen.isFinishing());
        assertTrue(App.getAccessToken().isEmpty());
    }

    @Test
    public void callConfirmationLogIn() throws Exception {
        Backend backend = signedOut(1);
        ActivityController<LoginActivity> controller = open(LoginActivity.class);
        LoginActivity screen = controller.get();
        // With authType 1 the SMS button is hidden, so only the call button is left.
        assertFalse(shown(screen, R.id.btnSendSMS));
        type(screen, R.id.etPhone, PHONE);
        tap(screen, R.id.btnCallAuth);
        waitFor("the call wait", () -> shown(screen, R.id.llAuthCallAwaitDesc));

        // lastCallRequest takes the last entry in the list with this phone; a refusal here would
        // mean no call request was found or accepted.
        assertTrue(backend.confirmCall(lastCallRequest(PHONE), true));
        // the person answered the call in the phone app and comes back: the screen asks at once
        controller.pause().resume();

        assertSignedIn(screen, CARD, 3);
    }

    @Test
    public void refusedCallShowsTheErrorAfterThePoll() throws Exception {
        Backend backend = signedOut(1);
        LoginActivity screen = open(LoginActivity.class).get();
        type(screen, R.id.etPhone, PHONE);
        tap(screen, R.id.btnCallAuth);
        waitFor("the call wait", () -> shown(screen, R.id.llAuthCallAwaitDesc));

        assertTrue(backend.confirmCall(lastCallRequest(PHONE), false));
        // The looper clock is moved 30 s forward, so the screen's delayed poll runs without
        // waiting in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));

        waitFor("the call error", () -> shown(screen, R.id.llAuthCallError));
        assertFalse(shown(screen, R.id.llAuthCallAwaitDesc));
        assertFalse(screen.isFinishing());
        assertTrue(App.getAccessToken().isEmpty());
    }
}
