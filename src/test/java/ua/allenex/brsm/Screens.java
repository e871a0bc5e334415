package ua.allenex.brsm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.viewmodel.OtherViewModel;

/** Screen helpers shared by the tests: the main screen and its drawer, started activities, what a screen shows. */
public final class Screens {

    private Screens() {
    }

    /** Backend, content providers and MainActivity as the splash screen leaves it (signedIn after a log-in), once the configuration is stored. */
    public static ActivityController<MainActivity> mainScreen(boolean signedIn) throws Exception {
        StartApp.startHost();
        MainActivity.navigationMenuAuthorized = signedIn;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Mobile/configuration, stored at once (its settings are read by the other screens)
        settle(() -> main.get().getSharedPreferences(OtherViewModel.CONFIG_PREFERENCES, Context.MODE_PRIVATE)
                .contains(OtherViewModel.CONF_PREF_INSURANCE_SALES));
        return main;
    }

    public static MainActivity main(boolean signedIn) throws Exception {
        return mainScreen(signedIn).get();
    }

    /**
     * Picks a drawer item as a person does: opens the drawer, taps the item, closes the drawer (no slide: the
     * host draws no frames); MainActivity acts on it once the drawer has closed. The map item closes it only
     * once the station sync has called back.
     */
    public static void pick(MainActivity main, int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        if (item == R.id.nav_map_azk) settle(App::getIsFFSUpdated);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(getMainLooper()).idle();
    }

    /** Picks a drawer item that swaps the screen; returns the screen once it is shown and resumed. */
    public static <T extends Fragment> T open(MainActivity main, int item, Class<T> type) {
        pick(main, item);
        settle(() -> type.isInstance(shownFragment(main)) && shownFragment(main).isResumed());
        return type.cast(shownFragment(main));
    }

    public static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Runs the main looper's clock on (animations, delayed posts) while background work goes on, until the condition holds. */
    public static void settle(BooleanSupplier condition) {
        TestSession.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The next activity the app asked to start (waited for). */
    public static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        TestSession.waitFor("a started activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity the app asked to start, of that class, started with the app's own intent. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The text of the last toast (the app's toasts carry their own view), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? null : text(t.getView(), R.id.tvToastMessage);
    }

    /** Waits for a toast with this text, then forgets it. */
    public static void waitToast(String expected) {
        TestSession.waitFor(() -> expected.equals(toast()));
        ShadowToast.reset();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts a person sees in the view tree, joined by " | ". */
    public static String texts(View view) {
        if (!view.isShown()) return "";
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) b.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }
}
