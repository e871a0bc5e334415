package ua.allenex.brsm.map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.asyncTasks.FFSAsyncTask;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.dialogfragments.ChoosePositionDialogFragment;
import ua.allenex.brsm.dialogfragments.GooglePlacesDialogFragment;
import ua.allenex.brsm.models.DialogFragmentListItem;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.network.ApiFactory;
import ua.allenex.brsm.utils.OnEventListener;

/** Shared setup of the map-area tests: the main screen, its drawer, dialogs and the stations table. */
final class MapScreens {

    private MapScreens() {
    }

    /** Backend, content providers and MainActivity as a fresh process starts them (stations not synced yet). */
    static MainActivity main() throws Exception {
        ApiFactory.API = Backend.start().baseUrl();
        Backend.installTrust();
        App app = (App) RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        MainActivity.navigationMenuAuthorized = false;
        App.setIsFFSUpdated(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> main.getSharedPreferences("savedConfigData", 0).contains("allowInsuranceSales"));
        return main;
    }

    /**
     * Opens the drawer, taps the item, closes the drawer (no slide: the host draws no frames; the map
     * item closes it only once the station sync has called back); returns the fragment shown.
     */
    static <T extends Fragment> T open(MainActivity main, int item, Class<T> type) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        if (item == R.id.nav_map_azk) settle(App::getIsFFSUpdated);
        drawer.closeDrawer(GravityCompat.START, false);
        settle(() -> type.isInstance(shownFragment(main)));
        return type.cast(shownFragment(main));
    }

    static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The dialog fragment the app showed under its class name, once it is up. */
    static <T extends DialogFragment> T dialog(MainActivity main, Class<T> type) {
        settle(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing();
        });
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** A route field's "find an address" choice: types into the Places dialog, takes its first suggestion, OK. */
    static void pickPlace(MainActivity main, View field, String typed) {
        field.performClick();
        ChoosePositionDialogFragment choose = dialog(main, ChoosePositionDialogFragment.class);
        tapRow(listIn(choose.getDialog().getWindow().getDecorView()),
                (DialogFragmentListItem i) -> i.getDescription() == R.string.alertMapD_search_position);
        GooglePlacesDialogFragment places = dialog(main, GooglePlacesDialogFragment.class);
        AutoCompleteTextView input = places.getDialog().findViewById(R.id.myLocation);
        input.setText(typed);
        settle(() -> input.getAdapter().getCount() > 0);
        input.showDropDown();
        ListPopupWindow suggestions = ShadowListPopupWindow.getLatestListPopupWindow();
        settle(() -> suggestions.getListView().getChildCount() > 0);
        suggestions.performItemClick(0);
        settle(() -> true);
        ok(places);
    }

    /** The app's station sync (FFSAsyncTask), run as MainActivity runs it; returns when it has called back. */
    static void sync(MainActivity main) {
        AtomicBoolean done = new AtomicBoolean();
        new FFSAsyncTask(main, new OnEventListener<String>() {
            @Override public void onSuccess(String object) { }
            @Override public void onFailure(Exception e) { }
            @Override public void onComplete(String result) { done.set(true); }
        }).execute();
        settle(done::get);
    }

    /** The text of the last toast the app showed (its own toast layout). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : text(t.getView(), R.id.tvToastMessage);
    }

    static void ok(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> true);
    }

    /** Taps the first row of the list whose adapter item matches, as a finger on the shown row would. */
    static <I> void tapRow(ListView list, Predicate<I> which) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked") I item = (I) list.getAdapter().getItem(i);
            if (!which.test(item)) continue;
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row == null) row = list.getAdapter().getView(i, null, list);
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
            settle(() -> true);
            return;
        }
        throw new AssertionError("no such row");
    }

    /** The first ListView in the view tree. */
    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The stations table as the app reads it. */
    static ArrayList<FFSDBItem> stations() {
        ExternalFFSDbOpenHelper db = new ExternalFFSDbOpenHelper(RuntimeEnvironment.getApplication());
        db.openDataBase();
        ArrayList<FFSDBItem> list = db.getFFSData();
        db.close();
        return list;
    }

    static FFSDBItem station(int ffsId) {
        for (FFSDBItem s : stations()) if (s.getFfs_id() == ffsId) return s;
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's clock on (animations, delayed posts) while background work goes on, until the condition holds. */
    static void settle(BooleanSupplier condition) {
        if (!TestSession.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        })) throw new AssertionError("timed out");
    }

    /** Each row's texts of a list, scrolled through row by row as a person would. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(() -> true);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            rows.add(row == null ? null : shown(row.itemView));
        }
        return rows;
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
}
