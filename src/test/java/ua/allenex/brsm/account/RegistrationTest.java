/*
 * Fills the registration form as a person would, asks for an SMS code and confirms it, against the
 * backend replacement. In the success test, the stored user row and App's card values are compared
 * with the profile the backend returns for the new access token. The refusal test keeps one screen
 * open through an already used phone, a name with a digit and a wrong code.
 */
package ua.allenex.brsm.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.allenex.brsm.TestSession.*;
import static ua.allenex.brsm.account.Account.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.Registration.RegistrationV2Activity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.models.UserDbItem;

/** Registration of a new client: the form, the SMS code, and the signed-in app with a new card. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** Fills the form as a person does: names, sex, birthday from the picker, province and city from their lists, phone. */
    private static RegistrationV2Activity filledForm(String phone) {
        RegistrationV2Activity screen = open(RegistrationV2Activity.class).get();
        type(screen, R.id.etLastName, "Мельник");
        type(screen, R.id.etFirstName, "Ганна");
        ((Spinner) screen.findViewById(R.id.spinnerSex)).setSelection(2);
        tap(screen, R.id.etBirthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1991, 4, 7) is 7 May 1991, which the backend holds
        // as 07/05/1991.
        picker.updateDate(1991, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each pick waits until its own field's list has entries before it is used.
        pick(screen.findViewById(R.id.etProvince), "Львівська");
        pick(screen.findViewById(R.id.etCity), "Дрогобич");
        type(screen, R.id.etPhone, phone);
        return screen;
    }

    /** Waits for the catalog list of the field, touches the field (its list drops down) and chooses the entry. */
    private static void pick(AutoCompleteTextView field, String name) {
        // The entry's name doubles as the label of the wait's timeout message.
        waitFor(name, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        tap(field);
        // The tap must open the drop-down, as a finger's touch does on a phone.
        assertTrue(field.isPopupShowing());
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            // If more than one entry matches the name, the last one wins.
            if (name.equals(field.getAdapter().getItem(i))) field.setListSelection(i);
        }
        field.performCompletion();
    }

    @Test
    public void newClientRegistersAndIsSignedIn() throws Exception {
        Backend backend = signedOut(0);
        String phone = newPhone();
        RegistrationV2Activity screen = filledForm(phone);

        // without the agreement ticked the button takes no taps
        tap(screen, R.id.btnSendSMS);
        // No code is held for the new phone, which shows that no SMS was asked for.
        assertNull(backend.lastSmsCode(phone));
        tap(screen, R.id.cbAgreement);
        tap(screen, R.id.btnSendSMS);
        waitFor("the code field", () -> shown(screen, R.id.llSMSCode));

        // The code comes straight from the backend, as a person would read it from the SMS.
        type(screen, R.id.etSMSCode, backend.lastSmsCode(phone));
        tap(screen, R.id.btnPhoneConfirm);

        waitFor("sign-in", screen::isFinishing);
        assertTrue(MainActivity.navigationMenuAuthorized);
        UserDbItem row = TestSession.storedUsers().get(0);
        assertEquals(phone, row.getPhoneConfirmed());
        assertEquals("Мельник", row.getLastName());
        // The row's visual and internal cards must both match what App holds.
        assertEquals(row.getCard1(), App.getCardVisual());
        assertEquals(row.getCard11(), App.getCardInternal());
        JsonObject client = profile(App.getAccessToken());
        assertEquals(row.getCard1(), client.get("card1").getAsString());
        // The new card starts with 290, the same prefix as the seeded cards.
        assertTrue(client.get("card1").getAsString().startsWith("290"));
        assertEquals("ж", client.get("sex").getAsString());
        assertEquals("07/05/1991", client.get("birthday").getAsString());
        // Province 2 and city 202 are the values the backend holds for the names chosen in the
        // lists.
        assertEquals("2", client.get("province").getAsString());
        assertEquals("202", client.get("city").getAsString());
        assertEquals("true", client.get("signed_agreement").getAsString());
    }

    @Test
    public void registrationRefusals() {
        Backend backend = signedOut(0);
        // PHONE is seeded client 3's phone, and the agreement is ticked first, so the refusal can
        // only come from the phone number.
        RegistrationV2Activity screen = filledForm(PHONE);
        tap(screen, R.id.cbAgreement);
        assertEquals(text(R.string.phone_confirmed_already_used), tapForMessage(screen, R.id.btnSendSMS));

        String phone = newPhone();
        type(screen, R.id.etPhone, phone);
        // A Latin name with a digit in it gives the validation message.
        type(screen, R.id.etLastName, "Mel1nyk");
        assertEquals(text(R.string.error_validation_message), tapForMessage(screen, R.id.btnSendSMS));
        // names may be left out
        type(screen, R.id.etLastName, "Мельник-Сокіл");
        type(screen, R.id.etFirstName, "");
        tap(screen, R.id.btnSendSMS);
        waitFor("the code field", () -> shown(screen, R.id.llSMSCode));
        // The code is chosen to differ from the one sent: 1111 if the real code is 0000, else
        // 0000.
        type(screen, R.id.etSMSCode, backend.lastSmsCode(phone).equals("0000") ? "1111" : "0000");
        assertEquals(text(R.string.wrong_username_password), tapForMessage(screen, R.id.btnPhoneConfirm));
        // The refused code leaves the screen open, with no token stored.
        assertFalse(screen.isFinishing());
        assertTrue(App.getAccessToken().isEmpty());
    }
}
