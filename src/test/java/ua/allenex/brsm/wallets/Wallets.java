package ua.allenex.brsm.wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.network.RestClient;

/**
 * Setup of the fuel-card and p-wallet tests: seeded client 1 (confirmed phone, log-in by SMS only, no fuel card,
 * a p-wallet with a seeded purchase and two returns) signed in as the app does, MainActivity with a drawer item
 * opened, and small screen helpers.
 */
final class Wallets {

    private static final String PHONE = "+380501112233";

    private Wallets() {
    }

    /** The backend replacement, its address set for Retrofit (read once, before the first call). */
    static Backend backend() {
        Backend backend = Backend.start();
        ApiFactory.API = backend.baseUrl();
        return backend;
    }

    /** The app's SMS log-in requests (as LoginActivity sends them), then its own AuthUserAsyncTask with the refresh token. */
    static void signIn() throws Exception {
        Backend backend = backend();
        Context ctx = RuntimeEnvironment.getApplication();
        RestClient.Execute("POST", "{ \"str\":" + JSONObject.quote(PHONE) + "}", "Mobile/resend_sms", ctx, null, false);
        RestClient.Execute("POST", "{ \"Username\":" + JSONObject.quote(PHONE) + ",\"Password\":"
                + JSONObject.quote(backend.lastSmsCode(PHONE)) + "}", "Token/PhoneSMSLogin", ctx, null, false);
        assertEquals(RestClient.getResponse(), 200, RestClient.getResponseCode());
        App.setAccessToken("");
        App.setRefreshToken(new JSONObject(RestClient.getResponse()).getString("RefreshToken"));
        assertEquals("success", TestSession.runAuth());
        MainActivity.navigationMenuAuthorized = true;
    }

    /** Starts MainActivity (with the manifest's providers, as Android would) and picks the drawer item, as a person does. */
    static ActivityController<MainActivity> open(int drawerItem) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        // AndroidViewModelFactory keeps the first test's Application (one app per process on a phone): start afresh
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the main screen loads the configuration (replenish allowed or not) that the wallet screen reads
        waitFor(() -> app.getSharedPreferences("savedConfigData", 0).contains("allowWalletReplenish"));
        select(main.get(), drawerItem);
        return main;
    }

    /** Opens the drawer, taps the item and lets the drawer close: MainActivity then shows the item's screen. */
    static void select(MainActivity a, int drawerItem) {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(drawerItem));
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", TestSession.waitFor(condition));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    /** Waits for a toast with this text (the app's custom toast layout), then forgets it. */
    static void waitToast(String expected) {
        waitFor(() -> ShadowToast.getLatestToast() != null && expected.equals(((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tvToastMessage)).getText().toString()));
        ShadowToast.reset();
    }

    /** Waits for the next activity the given one starts and creates it with the app's intent. */
    static <T extends Activity> ActivityController<T> waitNext(Activity from, Class<T> type) {
        Intent[] seen = new Intent[1];
        waitFor(() -> (seen[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), seen[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, seen[0]).setup();
    }

    /** Taps the date label and sets the picker to that many days from today. */
    static void pickDate(Activity a, int label, int daysFromToday) {
        click(a, label);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
