package ua.allenex.brsm.account;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.TestSession.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ua.allenex.brsm.App;
import ua.allenex.brsm.Screens;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.viewmodel.OtherViewModel;

/** Setup of the account tests: a signed-out app, the user's taps and typing, and what the backend holds. */
final class Account {

    static final String CARD = "2900000000035", PIN = "3333", PHONE = "+380931234567"; // seeded client 3
    static final String PHONE_ONLY_PIN = "1111"; // client 1 (TestSession.PHONE_ONLY_CARD)
    private static final Random RANDOM = new Random();

    private Account() {
    }

    /** Signed out, with the phone confirmation the configuration chose (authType 0 SMS, 1 call) stored as the app stores it. */
    static Backend signedOut(int authType) {
        Backend backend = TestSession.backend();
        MainActivity.navigationMenuAuthorized = false;
        App.clearDataTokensAndCards();
        UserDbManager db = UserDbManager.getInstance();
        db.open();
        db.deleteAllUsers();
        db.close();
        RuntimeEnvironment.getApplication().getSharedPreferences(OtherViewModel.CONFIG_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putInt(OtherViewModel.CONF_PREF_AUTH_TYPE, authType).apply();
        return backend;
    }

    /** Opens a screen as the app's callers do: a plain intent, no extras. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A finger's tap (down, up), so a view that is not clickable ignores it as on a phone. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(getMainLooper()).idle();
    }

    static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Taps and waits for the screen's message (the app's custom toast); returns its text. */
    static String tapForMessage(Activity screen, int id) {
        ShadowToast.reset();
        tap(screen, id);
        TestSession.waitFor("a message after the tap", () -> ShadowToast.getLatestToast() != null);
        return Screens.toast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A mobile number no client has yet. */
    static String newPhone() {
        return String.format("+38096%07d", RANDOM.nextInt(10000000));
    }

    /** A new client registered straight at the backend (step1, SMS code), then signed in by the app's own log-in. */
    static void signedInNewClient() throws Exception {
        signedOut(0);
        String phone = newPhone();
        call("POST", "Mobile/step1", "{\"last_name\":\"Тестова\",\"first_name\":\"Ірина\",\"sex\":\"ж\",\"birthday\":\"01/02/1990\","
                + "\"province\":\"1\",\"city\":\"101\",\"signed_agreement\":true,\"phone_mobile\":\"" + phone + "\"}", null);
        JsonObject profile = TestSession.profile(TestSession.smsTokens(phone).get("AccessToken").getAsString());
        TestSession.signIn(profile.get("card1").getAsString(), profile.get("password").getAsString());
    }

    /** The id of the newest call request for the phone (admin hook /admin/calls). */
    static String lastCallRequest(String phone) throws Exception {
        String id = null;
        for (JsonElement request : call("GET", Backend.start().baseUrl().replace("api/v2/", "admin/calls"), null, null)
                .getAsJsonArray()) {
            if (phone.equals(request.getAsJsonObject().get("phone").getAsString())) id = request.getAsJsonObject().get("requestId").getAsString();
        }
        return id;
    }
}
