package ua.allenex.brsm.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.allenex.brsm.App;
import ua.allenex.brsm.asyncTasks.AuthUserAsyncTask;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.utils.OnEventListener;

/**
 * RestClient against the backend replacement over HTTPS (https://backend.example, mapped to
 * 127.0.0.1 by stubs/hosts), the way the app logs in at start: AuthUserAsyncTask takes the stored
 * card and PIN, calls Token/PasswordLogin, then Mobile/GetUserProfile, and stores the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientBackendTest {

    private static final String CARD = "2900000000035", PIN = "3333";

    @Before
    public void setUp() {
        Backend.start();
        App.setAccessToken("");
        App.setRefreshToken("");
    }

    @Test
    public void cardAndPinLogInStoresTokensAndProfile() {
        storeUser(CARD, PIN);

        assertEquals("success", runAuth());

        assertFalse(App.getAccessToken().isEmpty());
        assertFalse(App.getRefreshToken().isEmpty());
        assertEquals(CARD, App.getCardVisual());
        UserDbItem stored = storedUsers().get(0);
        assertEquals(3, stored.getProfileId());
        assertEquals("7730000000035", stored.getCard11());
        assertFalse(stored.getPhoneConfirmed().isEmpty());
    }

    @Test
    public void wrongPinIsRefused() {
        storeUser(CARD, "0000");

        assertEquals("failure", runAuth());
        assertTrue(App.getAccessToken().isEmpty());
    }

    private static void storeUser(String card, String pin) {
        UserDbItem user = new UserDbItem();
        user.setCard1(card);
        user.setPassword(pin);
        UserDbManager db = UserDbManager.getInstance();
        db.open();
        db.deleteAllUsers();
        db.addUserProfile(user);
        db.close();
    }

    private static ArrayList<UserDbItem> storedUsers() {
        UserDbManager db = UserDbManager.getInstance();
        db.open();
        ArrayList<UserDbItem> users = db.getUserData();
        db.close();
        return users;
    }

    /** Runs the app's log-in task and waits (idling the main looper) for its callback. */
    private static String runAuth() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<String> outcome = new AtomicReference<>();
        new AuthUserAsyncTask(context, new OnEventListener<String>() {
            @Override public void onSuccess(String object) { outcome.set("success"); }
            @Override public void onFailure(Exception e) { outcome.set("failure"); }
            @Override public void onComplete(String result) { outcome.set("complete"); }
        }).execute();
        long end = System.currentTimeMillis() + 20000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return outcome.get();
    }
}
