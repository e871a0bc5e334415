package ua.allenex.brsm;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import ua.allenex.brsm.asyncTasks.AuthUserAsyncTask;
import ua.allenex.brsm.db.UserDbManager;
import ua.allenex.brsm.models.UserDbItem;
import ua.allenex.brsm.utils.OnEventListener;

/** Test setup shared by the tests: a stored user, the app's own log-in task, waiting on the main looper. */
public final class TestSession {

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
        waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    /** Signs the given seeded user in through the app's own log-in: tokens, cards and the profile row stored. */
    public static void signIn(String card, String pin) {
        App.setAccessToken("");
        App.setRefreshToken("");
        storeUser(card, pin);
        if (!"success".equals(runAuth())) throw new AssertionError("log-in of " + card + " failed");
    }

    /** Idles the main looper while background work (RxJava, AsyncTask) goes on, until the condition holds (20 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
