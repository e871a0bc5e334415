package ua.allenex.brsm.cabinet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.Screens.*;
import static ua.allenex.brsm.TestSession.*;
import static ua.allenex.brsm.cabinet.CabinetSetup.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.Card.CardActivity;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.fragments.PushesFragment;
import ua.allenex.brsm.screen.cabinet.CabinetFragment;
import ua.allenex.brsm.screen.cabinet.CabinetTab1Fragment;
import ua.allenex.brsm.screen.cabinet.CabinetTab2Fragment;
import ua.allenex.brsm.screen.cabinet.CabinetTab3Fragment;
import ua.allenex.brsm.screen.cabinet.CabinetTab4Fragment;
import ua.allenex.brsm.screen.cabinet.UpdateUserProfileFragment;
import ua.allenex.brsm.models.UserDbItem;

/** The cabinet (drawer: nav_cabinet): the client's data from the backend, the profile form, the loyalty card. */
@RunWith(RobolectricTestRunner.class)
public class CabinetTest {

    @Before
    public void setUp() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
    }

    @Test
    public void cabinetShowsTheClientsData() throws Exception {
        ActivityController<MainActivity> screen = mainScreen(true);
        MainActivity main = screen.get();
        CabinetFragment cabinet = open(main, R.id.nav_cabinet, CabinetFragment.class);
        TabLayout tabs = cabinet.getView().findViewById(R.id.tabsCabinet);

        // points / level
        waitFor(() -> child(cabinet, CabinetTab1Fragment.class) != null
                && !text(child(cabinet, CabinetTab1Fragment.class).getView(), R.id.tvTotalPoints).isEmpty());
        View tab1 = child(cabinet, CabinetTab1Fragment.class).getView();
        JsonObject points = call("GET", "Mobile/get_points", null).getAsJsonObject();
        assertEquals(points.get("currMonthPoints").getAsString(), text(tab1, R.id.tvTotalPoints));
        assertEquals(points.get("displayNextLevelPoints").getAsString(), text(tab1, R.id.tvNextLevelPoints));

        // discounts: the full discount less the client's deduction for the army (10 %)
        tabs.getTabAt(2).select();
        waitFor(() -> child(cabinet, CabinetTab3Fragment.class) != null
                && !text(child(cabinet, CabinetTab3Fragment.class).getView(), R.id.tvDiscFuel).isEmpty());
        JsonObject disc = call("GET", "Mobile/get_prediction_data", null).getAsJsonObject();
        double full = disc.get("currMonthPetrolFull").getAsDouble();
        assertEquals(10, disc.get("deductionZSUPercent").getAsInt());
        assertEquals(String.format(Locale.ROOT, "%.2f", full * 0.9),
                text(child(cabinet, CabinetTab3Fragment.class).getView(), R.id.tvDiscFuel));

        // history: the station purchases of a chosen period (seeded 40 and 33 days ago)
        tabs.getTabAt(1).select();
        View tab2 = child(cabinet, CabinetTab2Fragment.class).getView();
        period(tab2, 45, 30);
        tab2.findViewById(R.id.btnGo).performClick();
        ListView history = tab2.findViewById(R.id.listTrans1);
        waitFor(() -> history.getVisibility() == View.VISIBLE && history.getAdapter() != null
                && history.getAdapter().getCount() == 2);
        // a period with none after it shows the empty text and none of the earlier rows
        period(tab2, 28, 22);
        tab2.findViewById(R.id.btnGo).performClick();
        waitFor(() -> tab2.findViewById(R.id.tvEmpty1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.getVisibility());
        // the wallet's operations (orders 20 and 10 days ago, a fill 5 days ago), then again a period with none
        period(tab2, 25, 5);
        ((TabLayout) tab2.findViewById(R.id.tabs)).getTabAt(1).select();
        ListView wallet = tab2.findViewById(R.id.listTrans2);
        waitFor(() -> wallet.getVisibility() == View.VISIBLE && wallet.getAdapter() != null
                && wallet.getAdapter().getCount() == 3);
        period(tab2, 28, 22);
        tab2.findViewById(R.id.btnGo).performClick();
        waitFor(() -> tab2.findViewById(R.id.tvEmpty2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wallet.getVisibility());

        // economy
        tabs.getTabAt(3).select();
        waitFor(() -> child(cabinet, CabinetTab4Fragment.class) != null
                && !text(child(cabinet, CabinetTab4Fragment.class).getView(), R.id.tvTotalEconomy).isEmpty());
        assertEquals(String.valueOf(call("GET", "Mobile/get_economy_data", null).getAsJsonObject().get("allPeriod").getAsFloat()),
                text(child(cabinet, CabinetTab4Fragment.class).getView(), R.id.tvTotalEconomy));

        // the history's view dropped (the pushes opened over the cabinet) and rebuilt (the cabinet again): a period
        // picked then outlives a rotation
        open(main, R.id.nav_pushes, PushesFragment.class);
        open(main, R.id.nav_cabinet, CabinetFragment.class);
        tabs.getTabAt(1).select();
        period(tab2, 45, 30);
        screen.recreate();
        CabinetFragment rotated = (CabinetFragment) shownFragment(screen.get());
        waitFor(() -> child(rotated, CabinetTab2Fragment.class) != null
                && child(rotated, CabinetTab2Fragment.class).getView() != null);
        LocalDate from = LocalDate.now().minusDays(45);
        assertEquals(from.getDayOfMonth() + "." + from.getMonthValue() + "." + from.getYear(),
                text(child(rotated, CabinetTab2Fragment.class).getView(), R.id.tvDateFrom));
    }

    @Test
    public void profileChangeReachesTheBackendAndTheLocalRow() throws Exception {
        ActivityController<MainActivity> screen = mainScreen(true);
        MainActivity main = screen.get();
        CabinetFragment cabinet = open(main, R.id.nav_cabinet, CabinetFragment.class);
        waitFor(() -> child(cabinet, CabinetTab1Fragment.class) != null);
        child(cabinet, CabinetTab1Fragment.class).getView().findViewById(R.id.tvUpdateUserData).performClick();
        waitFor(() -> shownFragment(main) instanceof UpdateUserProfileFragment);
        View form = shownFragment(main).getView();
        // the province and city lists come from the backend and select the client's own
        waitFor(() -> text(form, R.id.etProvince).equals("Київська") && text(form, R.id.etCity).equals("Київ"));

        // a malformed e-mail is refused on the form and nothing is sent
        ((EditText) form.findViewById(R.id.etUserEmail)).setText("olena@");
        form.findViewById(R.id.btnSaveUserProfile).performClick();
        assertEquals(main.getString(R.string.error_validation_message), toast());
        assertEquals("olena@mail.example", profile(App.getAccessToken()).get("email").getAsString());
        // the refused e-mail emptied: the optional field no longer holds the save back
        ((EditText) form.findViewById(R.id.etUserEmail)).setText("");
        form.findViewById(R.id.btnSaveUserProfile).performClick();
        waitToast("Дані збережено");

        ((EditText) form.findViewById(R.id.etUserEmail)).setText("olena@post.example");
        ((EditText) form.findViewById(R.id.etStreet)).setText("вул. Січових Стрільців");
        form.findViewById(R.id.btnSaveUserProfile).performClick();
        waitToast("Дані збережено");
        JsonObject profile = profile(App.getAccessToken());
        assertEquals("olena@post.example", profile.get("email").getAsString());
        assertEquals("вул. Січових Стрільців", profile.get("street").getAsString());
        assertEquals("1", profile.get("province").getAsString());
        UserDbItem row = TestSession.storedUsers().get(0);
        assertEquals("olena@post.example", row.getEmail());
        assertEquals("вул. Січових Стрільців", row.getStreet());

        // the phone-change screen opened over the saved form and closed, then the pushes opened over it and
        // Back: the form reads the stored row again each time it comes back
        screen.pause().stop().restart().start().resume();
        pick(main, R.id.nav_pushes);
        main.onBackPressed();
        settle(() -> shownFragment(main) instanceof UpdateUserProfileFragment && shownFragment(main).isResumed());
        assertEquals(row.getPhoneConfirmed(), text(form, R.id.etPhoneConfirmed));

        // a save still out when the person closes its loading dialog and leaves the form: it is stored, quietly
        ((EditText) form.findViewById(R.id.etStreet)).setText("вул. Хрещатик");
        Runnable answer = holdRequests();
        form.findViewById(R.id.btnSaveUserProfile).performClick();
        ShadowDialog.getLatestDialog().cancel();
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        answer.run();
        assertEquals("вул. Хрещатик", TestSession.storedUsers().get(0).getStreet());
    }

    @Test
    public void loyaltyCardShowsTheSignedInCard() throws Exception {
        MainActivity main = main(true);
        pick(main, R.id.my_card_number);
        CardActivity card = next(main, CardActivity.class).get();
        View screen = card.findViewById(android.R.id.content);
        assertEquals(PHONE_ONLY_CARD, text(screen, R.id.tvCardNumber));
        assertNotNull(((ImageView) screen.findViewById(R.id.ivCardCode)).getDrawable());
    }

    /** The history's period, from and to that many days ago. */
    private static void period(View tab2, int fromDaysAgo, int toDaysAgo) {
        pickDate(tab2.findViewById(R.id.tvDateFrom), LocalDate.now().minusDays(fromDaysAgo));
        pickDate(tab2.findViewById(R.id.tvDateTo), LocalDate.now().minusDays(toDaysAgo));
    }

    private static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle(); // the dialog hands the date on through its handler
    }
}
