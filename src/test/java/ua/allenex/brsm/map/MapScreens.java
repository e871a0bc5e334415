package ua.allenex.brsm.map;

import static ua.allenex.brsm.Screens.settle;
import static ua.allenex.brsm.Screens.texts;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.Screens;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.asyncTasks.FFSAsyncTask;
import ua.allenex.brsm.db.ExternalFFSDbOpenHelper;
import ua.allenex.brsm.dialogfragments.ChoosePositionDialogFragment;
import ua.allenex.brsm.dialogfragments.GooglePlacesDialogFragment;
import ua.allenex.brsm.models.DialogFragmentListItem;
import ua.allenex.brsm.models.FFSDBItem;
import ua.allenex.brsm.utils.OnEventListener;

/** Shared setup of the map-area tests: the main screen, its drawer, dialogs and the stations table. */
final class MapScreens {

    private MapScreens() {
    }

    /** The main screen, signed out, as a fresh process starts it (stations not synced yet). */
    static MainActivity main() throws Exception {
        App.setIsFFSUpdated(false);
        return Screens.main(false);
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

    /** Each row's texts of a list, scrolled through row by row as a person would. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(() -> true);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            rows.add(row == null ? null : texts(row.itemView));
        }
        return rows;
    }
}
