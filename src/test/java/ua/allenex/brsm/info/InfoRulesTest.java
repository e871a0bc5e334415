/*
 * Robolectric checks of rules the info screens follow: insurance needs a confirmed phone, a
 * signed-in client's push list includes her own push, the push type decides what an FCM
 * notification opens, and the call-back screen offers only dialling when signed out. Each test
 * uses the same `Screens` and `TestSession` helpers as the other info tests. Each asserts on shown
 * views, on intents the screens start, or on notifications read from the shadow
 * `NotificationManager`.
 */
package ua.allenex.brsm.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.Screens.next;
import static ua.allenex.brsm.Screens.open;
import static ua.allenex.brsm.Screens.settle;
import static ua.allenex.brsm.Screens.started;
import static ua.allenex.brsm.Screens.texts;
import static ua.allenex.brsm.TestSession.PHONE_ONLY;
import static ua.allenex.brsm.TestSession.PHONE_ONLY_CARD;
import static ua.allenex.brsm.TestSession.signInByPhone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.allenex.brsm.R;
import ua.allenex.brsm.Screens;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.PhoneConfirmedChange;
import ua.allenex.brsm.activities.Pushes.PushesActivity;
import ua.allenex.brsm.activities.Pushes.PushesLOpenLinkActivity;
import ua.allenex.brsm.activities.SplashScreenActivity;
import ua.allenex.brsm.fragments.CallFragment;
import ua.allenex.brsm.fragments.InsuranceFragment;
import ua.allenex.brsm.fragments.PushesFragment;
import ua.allenex.brsm.models.Pushes;
import ua.allenex.brsm.notifications.MyFirebaseMessagingService;

/** The rules the info jobs rest on, where a fault would show. */
@RunWith(RobolectricTestRunner.class)
public class InfoRulesTest {

    @Test
    public void insuranceAsksAClientWithoutConfirmedPhoneToConfirmIt() throws Exception {
        // Signs in as a client whose phone is not confirmed.
        TestSession.signIn("2900000000028", "2222");
        MainActivity main = Screens.main(true);
        View v = open(main, R.id.nav_insurance, InsuranceFragment.class).requireView();
        // The confirm-phone panel takes the place of the contract list.
        assertTrue(v.findViewById(R.id.llPhoneNotConfirmed).isShown());
        assertFalse(v.findViewById(R.id.llContractsList).isShown());
        v.findViewById(R.id.btnConfirmPhone).performClick();
        // `started(main)` is the intent the main screen launched; the confirm button leads to the
        // phone confirmation screen.
        assertEquals(PhoneConfirmedChange.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void pushesOfASignedInClientIncludeHersAndAPlainPushOpensItsText() throws Exception {
        signInByPhone(PHONE_ONLY_CARD, PHONE_ONLY);
        MainActivity main = Screens.main(true);
        ListView list = open(main, R.id.nav_pushes, PushesFragment.class).requireView().findViewById(R.id.lvPushes);
        settle(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // the push addressed to her comes with the two for everyone, newest first
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Дякуємо!", ((Pushes) list.getAdapter().getItem(0)).getTitle());

        // Index 2 is the older push for everyone. It has no link, so a tap opens `PushesActivity`
        // with its text rather than a browser.
        int plain = 2;
        assertEquals("Нові ціни", ((Pushes) list.getAdapter().getItem(plain)).getTitle());
        list.performItemClick(list.getChildAt(plain), plain, list.getItemIdAtPosition(plain));
        Activity screen = next(main, PushesActivity.class).get();
        // The opened screen's visible texts must hold both the push's title and its full content.
        String texts = texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Нові ціни") && texts.contains("Оновлено ціни на пальне в мережі."));
    }

    @Test
    public void fcmLinkPushOpensTheLinkAndAnUntypedPushOnlyTheApp() {
        // Unlike the notification test in the jobs class, these pushes arrive with the app flagged
        // as not running.
        MainActivity.isAppRunning = false;
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        fcm.onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .addData("PushType", "notification").addData("Id", "78").addData("Title", "Акція тижня")
                .addData("Link", "https://partner.example/action").build());
        // This message has no "PushType", so it is a push of no known type.
        fcm.onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .addData("Title", "Оновлення").addData("Header", "Нова версія застосунку").build());

        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
        assertEquals(2, posted.size());
        // The order of posted notifications is not relied on; each one is identified by its title.
        Intent link = null, plain = null;
        for (Notification n : posted) {
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            if ("Акція тижня".equals(n.extras.getString(Notification.EXTRA_TITLE))) link = opens; else plain = opens;
        }
        assertEquals(PushesLOpenLinkActivity.class.getName(), link.getComponent().getClassName());
        // The link push's intent carries its "Link" and "Id" for the link screen.
        assertEquals("https://partner.example/action", link.getStringExtra("Link"));
        assertEquals("78", link.getStringExtra("Id"));
        // a push of no known type starts the app from its splash screen, with no push data
        assertEquals(SplashScreenActivity.class.getName(), plain.getComponent().getClassName());
        assertNull(plain.getExtras());
    }

    @Test
    public void callBackSignedOutOffersOnlyThePhone() throws Exception {
        MainActivity main = Screens.main(false);
        View v = open(main, R.id.nav_call, CallFragment.class).requireView();
        // Signed out, the message form stays hidden.
        assertFalse(v.findViewById(R.id.llForm).isShown());
        v.findViewById(R.id.tvCall).performClick();
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // `ACTION_DIAL` only fills the dialler with the app's phone number; the user still places
        // the call.
        assertEquals("tel:" + main.getString(R.string.phone_number), dial.getDataString());
    }
}
