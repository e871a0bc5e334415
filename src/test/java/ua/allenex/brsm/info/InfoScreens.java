package ua.allenex.brsm.info;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.StartApp;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.backend.Backend;

/** Shared setup of the info-area tests: the main screen as the splash screen leaves it, and its drawer. */
final class InfoScreens {

    /** Seeded client with insurance contracts; she logs in by phone only (no PIN log-in). */
    static final String OLENA_CARD = "2900000000011", OLENA_PHONE = "+380501112233";

    private InfoScreens() {
    }

    /** Backend, content providers and MainActivity; signedIn as the splash screen sets it after a log-in. */
    static MainActivity main(boolean signedIn) throws Exception {
        StartApp.startHost();
        MainActivity.navigationMenuAuthorized = signedIn;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the main screen has loaded Mobile/configuration (its settings are read by the other screens)
        settle(() -> main.getSharedPreferences("savedConfigData", 0).contains("allowInsuranceSales"));
        return main;
    }

    /** Olena's log-in as the app keeps it after a phone log-in (SMS code), then the app's own session start. */
    static void signInOlena() throws Exception {
        call("POST", "Mobile/resend_sms", "{\"str\":\"" + OLENA_PHONE + "\"}");
        String code = Backend.start().lastSmsCode(OLENA_PHONE);
        JSONObject tokens = new JSONObject(call("POST", "Token/PhoneSMSLogin",
                "{\"Username\":\"" + OLENA_PHONE + "\",\"Password\":\"" + code + "\"}"));
        TestSession.storeUser(OLENA_CARD, "");
        App.setAccessToken("");
        App.setRefreshToken(tokens.getString("RefreshToken"));
        if (!"success".equals(TestSession.runAuth())) throw new AssertionError("session start failed");
    }

    /** Opens the drawer, taps the item, closes the drawer (no slide: the host draws no frames); returns the fragment shown. */
    static <T extends Fragment> T open(MainActivity main, int item, Class<T> type) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        settle(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.frame_container));
    }

    /** Runs the main looper's clock on (animations, delayed posts) while background work goes on, until the condition holds. */
    static void settle(BooleanSupplier condition) {
        if (!TestSession.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        })) throw new AssertionError("timed out");
    }

    /** The next activity the app asked to start, from the given screen or the application. */
    static Intent started(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts a person sees in the view tree, joined by " | ". */
    static String shown(View view) {
        if (!view.isShown()) return "";
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) b.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(shown(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    /** A call on the backend with the app's current access token, as a checker outside the app makes it. */
    static String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.start().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + App.getAccessToken());
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
