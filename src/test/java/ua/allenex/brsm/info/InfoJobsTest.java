/*
 * Robolectric tests of the info area: promotions, products, insurance contracts, pushes, the
 * call-back form and FCM message handling. Most tests open a drawer item on `MainActivity` with
 * `Screens.open`, use `settle` to wait for data, and compare visible texts with the fixed data the
 * backend returns. They then follow the screen a tap starts. The FCM tests feed `RemoteMessage`s
 * straight into `MyFirebaseMessagingService` and read the posted notifications and their saved
 * content intents from the shadow `NotificationManager`. `swipeLeft` builds the raw touch sequence
 * for the insurance list's swipe-to-delete.
 */
package ua.allenex.brsm.info;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.Screens.next;
import static ua.allenex.brsm.Screens.open;
import static ua.allenex.brsm.Screens.settle;
import static ua.allenex.brsm.Screens.shownFragment;
import static ua.allenex.brsm.Screens.texts;
import static ua.allenex.brsm.TestSession.PHONE_ONLY;
import static ua.allenex.brsm.TestSession.PHONE_ONLY_CARD;
import static ua.allenex.brsm.TestSession.signInByPhone;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.Screens;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.Insurance.InsuranceWebViewActivity;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.PassportFuelActivity;
import ua.allenex.brsm.activities.Pushes.PushesActivity;
import ua.allenex.brsm.activities.Pushes.PushesLOpenLinkActivity;
import ua.allenex.brsm.backend.Backend;
import ua.allenex.brsm.fragments.CallFragment;
import ua.allenex.brsm.fragments.InsuranceFragment;
import ua.allenex.brsm.fragments.PushesFragment;
import ua.allenex.brsm.fragments.stock.StockProdFragment;
import ua.allenex.brsm.fragments.stock.StockProdFuel92Fragment;
import ua.allenex.brsm.fragments.stock.StockTab1Fragment;
import ua.allenex.brsm.models.Pushes;
import ua.allenex.brsm.notifications.MyFirebaseMessagingService;

/** The info area's jobs through the drawer of the main screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @Test
    public void promotionsShowInThePager() throws Exception {
        // The controller, not just the activity, is kept so that the screen can be recreated later
        // in the test.
        ActivityController<MainActivity> screen = Screens.mainScreen(false);
        MainActivity main = screen.get();
        View v = open(main, R.id.nav_stock, StockTab1Fragment.class).requireView();
        ViewPager pager = v.findViewById(R.id.imageViewPager);
        // The pager gets its adapter only after the promotions load.
        settle(() -> pager.getAdapter() != null);

        // Mobile/get_all_promotions: three promotions, one page and one dot each, the first one described
        assertEquals(3, pager.getAdapter().getCount());
        ViewGroup dots = v.findViewById(R.id.indicatorLayout);
        assertEquals(3, dots.getChildCount());
        // `texts(v)` gathers the fragment's visible texts, and the first promotion's title and
        // subtitle must be among them.
        assertTrue(texts(v).contains("Кава в подарунок | Заправте від 30 л пального"));
        // the third dot turns to the third promotion
        dots.getChildAt(2).performClick();
        settle(() -> pager.getCurrentItem() == 2);
        assertEquals("Мийка зі знижкою", ((TextView) v.findViewById(R.id.tvTitlePromotions)).getText().toString());

        // pushes, the promotions again (their kept view), pushes again; after a rotation Back shows the promotions,
        // on the one last seen
        open(main, R.id.nav_pushes, PushesFragment.class);
        open(main, R.id.nav_stock, StockTab1Fragment.class);
        open(main, R.id.nav_pushes, PushesFragment.class);
        screen.recreate();
        MainActivity rotated = screen.get();
        rotated.onBackPressed();
        // Waiting for a resumed fragment ensures its view is the restored one before it is read.
        settle(() -> shownFragment(rotated) instanceof StockTab1Fragment && shownFragment(rotated).isResumed());
        View back = shownFragment(rotated).requireView();
        // The restored pager still has three pages and stays on item 2, the page last seen before
        // leaving.
        assertEquals(3, ((ViewPager) back.findViewById(R.id.imageViewPager)).getAdapter().getCount());
        assertEquals("Мийка зі знижкою", ((TextView) back.findViewById(R.id.tvTitlePromotions)).getText().toString());
    }

    @Test
    public void productsTabsShowFuelPageAndItsPassport() throws Exception {
        MainActivity main = Screens.main(false);
        StockProdFragment products = open(main, R.id.nav_products, StockProdFragment.class);
        TabLayout tabs = products.requireView().findViewById(R.id.tabs);
        ViewPager pager = products.requireView().findViewById(R.id.viewpager);
        // The products screen has seven tabs.
        assertEquals(7, tabs.getTabCount());

        // Tab index 3 is tapped through its view, as a user would, and the pager must follow to
        // page 3.
        tabs.getTabAt(3).view.performClick();
        settle(() -> pager.getCurrentItem() == 3);
        // The A-92 page is found among the child fragments by type, because the pager can hold
        // more than one page's fragment at a time.
        View page = products.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StockProdFuel92Fragment).findFirst().get().requireView();
        assertTrue(texts(page).contains(main.getString(R.string.product_header_title_fuels_a92)));
        ListView list = page.findViewById(R.id.list);
        // The passport button is looked up only after the list moves to its last row, and `settle`
        // waits until it exists.
        list.setSelection(list.getCount() - 1);
        settle(() -> page.findViewById(R.id.btnShowPassport) != null);
        page.findViewById(R.id.btnShowPassport).performClick();

        Activity screen = next(main, PassportFuelActivity.class).get();
        // Both the extra and the title use index 1, so the passport screen shows the entry that
        // the A-92 page asks for.
        assertEquals(1, screen.getIntent().getIntExtra("passport_fuel", -1));
        assertEquals(main.getResources().getStringArray(R.array.passport_fuel_titles)[1],
                ((TextView) screen.findViewById(R.id.tvPassportTitle)).getText().toString());
    }

    @Test
    public void insuranceListsContractsAndDeletesOneBySwipe() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        MainActivity main = Screens.main(true);
        RecyclerView rv = open(main, R.id.nav_insurance, InsuranceFragment.class).requireView()
                .findViewById(R.id.rvContracts);
        // Both contracts must be laid out as rows before their texts are read.
        settle(() -> rv.getAdapter() != null && rv.getChildCount() == 2);
        String rows = texts(rv);
        // The collected row texts are the failure message, so a failing run shows what was on
        // screen.
        assertTrue(rows, rows.contains("Toyota Corolla") && rows.contains("ОСЦПВ") && rows.contains("активний")
                && rows.contains("GreenCard") && rows.contains("закінчився"));

        // the expired green card's renewal opens the insurer's page for that car
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.btnContractProcess).performClick();
        InsuranceWebViewActivity page = next(main, InsuranceWebViewActivity.class).get();
        String renewal = page.getIntent().getStringExtra("URL");
        // The date in the middle of the renewal URL varies, so only its fixed start and end are
        // compared.
        assertTrue(renewal, renewal.startsWith("https://insurance.example/issue?extend=true&type=egreencard&dateEnd=")
                && renewal.endsWith("&stateNumber=AA1234BB"));
        // Back on its first page leaves it
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // the manually added green card swiped to the left, the deletion confirmed
        Dialog before = ShadowDialog.getLatestDialog();
        // The swipe runs through the vertical middle of the green card's row.
        swipeLeft(rv, row.getTop() + row.getHeight() / 2f);
        settle(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> rv.getAdapter().getItemCount() == 1);

        // The backend's list must agree with the screen: only contract 501 is left.
        JSONArray left = new JSONArray(TestSession.call("GET", "Insurance/Contracts", null).toString());
        assertEquals(1, left.length());
        assertEquals(501, left.getJSONObject(0).getInt("id"));
        assertFalse(texts(rv).contains("GreenCard"));
    }

    @Test
    public void pushesListAndLinkPushOpensItsLink() throws Exception {
        MainActivity main = Screens.main(false);
        ListView list = open(main, R.id.nav_pushes, PushesFragment.class).requireView().findViewById(R.id.lvPushes);
        // Rows exist only after the adapter has its data and the list has laid them out.
        settle(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // Mobile/LimitedPushMessageHistory: the two pushes for everyone, newest first
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list), texts(list).contains("Акція тижня") && texts(list).contains("Нові ціни"));
        assertEquals("Акція тижня", ((Pushes) list.getAdapter().getItem(0)).getTitle());
        // The first row is clicked through the list itself, with its position and id, as a tap
        // would be.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        // The link screen is what the tap opens; it hands the link on and finishes.
        Activity opener = next(main, PushesLOpenLinkActivity.class).get();
        // The next started activity is the view intent for the push's link.
        Intent browser = shadowOf(opener).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://partner.example/action", browser.getDataString());
        assertTrue(opener.isFinishing());
    }

    @Test
    public void callBackMessageReachesTheCallCentre() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        MainActivity main = Screens.main(true);
        View v = open(main, R.id.nav_call, CallFragment.class).requireView();
        // The name field is filled in from the signed-in client's profile, and the same name must
        // reach the call centre.
        assertEquals("Олена", ((EditText) v.findViewById(R.id.etUserName)).getText().toString());
        // The count of messages is taken first, so the new one can be found by position.
        int before = new JSONArray(Backend.start().callCentreMessages()).length();

        // no message typed: the screen says so and sends nothing
        v.findViewById(R.id.btnSendMessage).performClick();
        // The main looper is idled so that the toast is shown before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.toast_call_user_message), Screens.toast());

        String text = "Прошу передзвонити щодо знижки";
        ((EditText) v.findViewById(R.id.etUserMessage)).setText(text);
        v.findViewById(R.id.btnSendMessage).performClick();
        // A sent message swaps the form for the success panel.
        settle(() -> v.findViewById(R.id.llSuccessSent).isShown());
        assertFalse(v.findViewById(R.id.llForm).isShown());

        JSONArray messages = new JSONArray(Backend.start().callCentreMessages());
        assertEquals(before + 1, messages.length());
        // The new message is appended at index `before`, right after the ones counted earlier.
        JSONObject sent = messages.getJSONObject(before);
        assertEquals(text, sent.getString("message"));
        assertEquals("Олена", sent.getString("user_name"));
        // The message carries the card of the session that sent it.
        assertEquals(PHONE_ONLY_CARD, sent.getString("card_auth"));
    }

    @Test
    public void fcmNotificationPushesOpenTheirOwnTextAndAuthResultIsHandedToTheApp() {
        // The static flag is set before any message arrives, so the service handles these pushes
        // with the app marked as running.
        MainActivity.isAppRunning = true;
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        // In a notification push, "Title" becomes the notification title and "Header" its text,
        // while "Content" travels only in the intent that the notification opens.
        fcm.onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .addData("PushType", "notification").addData("Id", "77").addData("Title", "Нова акція")
                .addData("Header", "Кава в подарунок").addData("Content", "Подробиці в застосунку").build());

        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Нова акція", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Кава в подарунок", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent is the one the notification's `PendingIntent` will start when tapped.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushesActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("PUSH_NOTIFICATION", false));
        assertEquals("Подробиці в застосунку", opens.getStringExtra("Content"));

        // An auth_result message carries its JSON payload to the app's auth status value and posts
        // no notification, so the count stays at 1.
        fcm.onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .addData("Type", "auth_result").addData("Payload", "{\"requestId\":\"req-5\",\"status\":2}").build());
        // The main looper is idled so that work posted to it has run before the value is read.
        shadowOf(getMainLooper()).idle();
        assertNotNull(App.getAuthCallStatusPush().getValue());
        assertEquals("req-5", App.getAuthCallStatusPush().getValue().getRequestId());
        assertEquals(2, (int) App.getAuthCallStatusPush().getValue().getStatus());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().size());

        // a second push posted after it: each notification opens its own text
        fcm.onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .addData("PushType", "notification").addData("Id", "79").addData("Title", "Нові ціни")
                .addData("Header", "Ціни на пальне").addData("Content", "Оновлено ціни на пальне в мережі.").build());
        posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
        assertEquals(2, posted.size());
        // Android treats `PendingIntent`s that differ only in extras as the same one, which is why
        // each notification's intent is checked for its own "Content", matched by title.
        for (Notification each : posted) {
            String content = shadowOf(each.contentIntent).getSavedIntent().getStringExtra("Content");
            assertEquals("Нові ціни".equals(each.extras.getString(Notification.EXTRA_TITLE))
                    ? "Оновлено ціни на пальне в мережі." : "Подробиці в застосунку", content);
        }
    }

    @Test
    public void fcmLinkPushWhoseLinkNoAppOpensClosesQuietly() {
        // With activity checking on, Robolectric starts only activities that can be resolved, so a
        // link that no app handles is treated as having no handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("1234567890@fcm.googleapis.com").addData("PushType", "notification")
                        .addData("Id", "80").addData("Title", "Акція").addData("Link", "").build());
        Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);

        // the notification tapped: its link screen finds no app for the link and closes
        Activity opener = Robolectric.buildActivity(PushesLOpenLinkActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertTrue(opener.isFinishing());
    }

    /** A finger put on the row at y and drawn to the left across most of the list. */
    private static void swipeLeft(RecyclerView rv, float y) {
        // Every event shares the same down time, which makes them one gesture.
        long down = SystemClock.uptimeMillis();
        // The gesture starts at 90% of the width. Ten moves of 8% each reach 10%, and the finger
        // lifts there. For a 1000 px list: down at 900, moves at 820, 740, … 100, up at 100.
        float x = rv.getWidth() * 0.9f;
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each 16 ms sleep gives the next move a later event time, so the list can measure the
            // speed of the drag.
            SystemClock.sleep(16);
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x - rv.getWidth() * 0.08f * i, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x - rv.getWidth() * 0.8f, y, 0));
    }
}
