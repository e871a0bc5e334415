package ua.allenex.brsm.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.viewmodel.OtherViewModel;

/** Setup of the account tests: a signed-out app, the user's taps and typing, and what the backend holds. */
final class Account {

    static final String CARD = "2900000000035", PIN = "3333", PHONE = "+380931234567"; // seeded client 3
    static final String PHONE_ONLY_CARD = "2900000000011", PHONE_ONLY_PIN = "1111", PHONE_ONLY = "+380501112233"; // client 1
    private static final Random RANDOM = new Random();

    private Account() {
    }

    /** Signed out, with the phone confirmation the configuration chose (authType 0 SMS, 1 call) stored as the app stores it. */
    static Backend signedOut(int authType) {
        Backend backend = Backend.start();
        ApiFactory.API = backend.baseUrl();
        Backend.installTrust();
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
        assertTrue("no message after the tap", TestSession.waitFor(() -> ShadowToast.getLatestToast() != null));
        return message();
    }

    static String message() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvToastMessage)).getText().toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, TestSession.waitFor(condition));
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
        Backend backend = signedOut(0);
        String phone = newPhone();
        api("Mobile/step1", "{\"last_name\":\"Тестова\",\"first_name\":\"Ірина\",\"sex\":\"ж\",\"birthday\":\"01/02/1990\","
                + "\"province\":\"1\",\"city\":\"101\",\"signed_agreement\":true,\"phone_mobile\":\"" + phone + "\"}", null);
        JsonObject tokens = api("Token/PhoneSMSLogin", "{\"Username\":\"" + phone + "\",\"Password\":\""
                + backend.lastSmsCode(phone) + "\"}", null).getAsJsonObject();
        JsonObject profile = profile(tokens.get("AccessToken").getAsString());
        TestSession.signIn(profile.get("card1").getAsString(), profile.get("password").getAsString());
    }

    /** The client's profile as the backend holds it (Mobile/GetUserProfile with that token). */
    static JsonObject profile(String accessToken) throws Exception {
        return api("Mobile/GetUserProfile", "", accessToken).getAsJsonObject();
    }

    /** The id of the newest call request for the phone (admin hook /admin/calls). */
    static String lastCallRequest(String phone) throws Exception {
        String id = null;
        for (JsonElement call : request("GET", Backend.start().baseUrl().replace("api/v2/", "admin/calls"), null, null)
                .getAsJsonArray()) {
            if (phone.equals(call.getAsJsonObject().get("phone").getAsString())) id = call.getAsJsonObject().get("requestId").getAsString();
        }
        return id;
    }

    private static JsonElement api(String path, String body, String token) throws Exception {
        return request("POST", Backend.start().baseUrl() + path, body, token);
    }

    private static JsonElement request(String method, String url, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() != 200) throw new AssertionError(url + " answered " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
