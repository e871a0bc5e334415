package ua.allenex.brsm;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import ua.allenex.brsm.asyncTasks.AuthUserAsyncTask;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.utils.OnEventListener;

/**
 * Test setup shared by the tests: the backend and calls on it, a stored user, the app's own log-in task,
 * waiting on the main looper.
 */
public final class TestSession {

    /** Seeded client 1: a confirmed phone, log-in by SMS code only (card/PIN log-in closed to her). */
    public static final String PHONE_ONLY_CARD = "2900000000011", PHONE_ONLY = "+380501112233";

    private TestSession() {
    }

    /** Leaves one local user row holding only a card and its PIN, as the app keeps it before a log-in. */
    public static void storeUser(String card, String pin) {
        UserDbItem user = new UserDbItem();
        user.setCard1(card);
        user.setPassword(pin);
        UserDbManager db = UserDbManager.getInstance();
        db.open();
        db.deleteAllUsers();
        db.addUserProfile(user);
        db.close();
    }

    public static ArrayList<UserDbItem> storedUsers() {
        UserDbManager db = UserDbManager.getInstance();
        db.open();
        ArrayList<UserDbItem> users = db.getUserData();
        db.close();
        return users;
    }

    /** Runs the app's log-in task (as the splash screen does) and returns success, failure or complete. */
    public static String runAuth() {
        AtomicReference<String> outcome = new AtomicReference<>();
        new AuthUserAsyncTask(RuntimeEnvironment.getApplication(), new OnEventListener<String>() {
            @Override public void onSuccess(String object) { outcome.set("success"); }
            @Override public void onFailure(Exception e) { outcome.set("failure"); }
            @Override public void onComplete(String result) { outcome.set("complete"); }
        }).execute();
        waitFor("the log-in", () -> outcome.get() != null);
        return outcome.get();
    }

    /** Signs the given seeded user in through the app's own log-in: tokens, cards and the profile row stored. */
    public static void signIn(String card, String pin) {
        signedOutForSignIn();
        storeUser(card, pin);
        if (!"success".equals(runAuth())) throw new AssertionError("log-in of " + card + " failed");
    }

    /**
     * Signs in a client who logs in by phone, as the log-in screen leaves it after the SMS log-in (resend_sms,
     * Token/PhoneSMSLogin): the card's row and the refresh token, then the app's own session start.
     */
    public static void signInByPhone(String card, String phone) throws Exception {
        signedOutForSignIn();
        call("POST", "Mobile/resend_sms", "{\"str\":\"" + phone + "\"}", null);
        App.setRefreshToken(smsTokens(phone).get("RefreshToken").getAsString());
        storeUser(card, "");
        if (!"success".equals(runAuth())) throw new AssertionError("session start of " + phone + " failed");
    }

    /** The token reply of the SMS log-in (Token/PhoneSMSLogin) with the code last sent to the phone. */
    public static JsonObject smsTokens(String phone) throws Exception {
        return call("POST", "Token/PhoneSMSLogin", "{\"Username\":\"" + phone + "\",\"Password\":\""
                + Backend.start().lastSmsCode(phone) + "\"}", null).getAsJsonObject();
    }

    /** No tokens, the backend up and the app pointed at it, and the answers due to an earlier test's screens landed. */
    private static void signedOutForSignIn() {
        App.setAccessToken("");
        App.setRefreshToken("");
        // answers still on their way to an earlier test's screens land now, while nobody is signed in: a request
        // they start meets no token, and its 401 (which logs out) can't drop the tokens of this test's log-in
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() >= end);
        backend();
    }

    /** The backend replacement, with the app's settings (Retrofit's address, the TLS trust) pointed at it. */
    public static Backend backend() {
        Backend backend = Backend.start();
        ApiFactory.API = backend.baseUrl();
        Backend.installTrust();
        return backend;
    }

    /** The client's profile as the backend holds it (Mobile/GetUserProfile with that token). */
    public static JsonObject profile(String accessToken) throws Exception {
        return call("POST", "Mobile/GetUserProfile", "", accessToken).getAsJsonObject();
    }

    /** A call on the backend with the app's current access token, as a checker outside the app makes it. */
    public static JsonElement call(String method, String path, String body) throws Exception {
        return call(method, path, body, App.getAccessToken());
    }

    /** A call on the backend (a path under its api/v2/, or a whole URL) with that token if any; its JSON answer. */
    public static JsonElement call(String method, String path, String body, String token) throws Exception {
        String url = path.startsWith("http") ? path : Backend.start().baseUrl() + path;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null && !token.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + token);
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

    /**
     * Holds the app's AsyncTasks (they run one at a time) until the returned step runs: it lets them go, waits until
     * the held ones have run and hands their answers to the screen. What a test does in between happens while they are out.
     */
    public static Runnable holdRequests() {
        CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return () -> {
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            held.countDown();
            waitFor("the held requests", () -> done.getCount() == 0);
            shadowOf(getMainLooper()).idle();
        };
    }

    /** Idles the main looper while background work (RxJava, AsyncTask) goes on, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor("the condition", condition);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted waiting for " + what);
            }
        }
    }
}
