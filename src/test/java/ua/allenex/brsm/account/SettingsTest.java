/*
 * Tests the settings of a signed-in client: the share of the deduction set with a seek bar, and
 * log-out. The deduction test stores the configuration that shows the bar, then drags it with
 * synthetic touch events. It checks the share in local preferences, in the stored user row and in
 * the backend profile, including when the thumb is only touched. The log-out test seeds
 * preferences and flags, confirms the dialog, and checks that all of them are cleared.
 */
package ua.allenex.brsm.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.TestSession.*;
import static ua.allenex.brsm.account.Account.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.TestSession;
import ua.allenex.brsm.activities.MainActivity;
import ua.allenex.brsm.activities.SettingsActivity;
import ua.allenex.brsm.viewmodel.OtherViewModel;

/** Settings of a signed-in client: the share deducted for the army, and log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reads the application's private SharedPreferences of that name, the same store the app's
     * screens use.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void deductionShareReachesTheBackendAndStaysWhenTheThumbIsOnlyTouched() throws Exception {
        signedInNewClient();
        // the configuration (cabinetDeductionZSU 1) as the app stores it
        prefs(OtherViewModel.CONFIG_PREFERENCES).edit().putInt(OtherViewModel.CONF_PREF_SHOW_DEDUCTION_ZSU, 1).apply();
        SettingsActivity screen = open(SettingsActivity.class).get();
        SeekBar bar = screen.findViewById(R.id.sbDeductionZSU);
        assertTrue(bar.isShown());

        // the finger puts the bar at about two thirds and lifts
        long t = SystemClock.uptimeMillis();
        // The touch point is two thirds along the bar's width and halfway down its height; for a
        // bar 300 px wide, x is 200.
        float x = bar.getWidth() * 2 / 3f, y = bar.getHeight() / 2f;
        // A down and an up at the same point 50 ms apart make a tap that sets the progress where
        // the finger landed.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        int percent = bar.getProgress();
        assertTrue(percent > 0);
        assertEquals(percent + "%", ((TextView) screen.findViewById(R.id.tvDeductionZSUPercent)).getText().toString());
        // Advances the main looper's clock by a second so that work posted with a delay runs
        // before the wait starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The -1 default cannot equal percent, which is above 0, so the wait ends only once a
        // value is saved.
        waitFor("the share saved", () -> percent == prefs("savedCabinetData").getInt("savedDeductionZSU", -1));
        assertEquals(String.valueOf(percent), profile(App.getAccessToken()).get("deduction_zsu").getAsString());
        assertEquals(String.valueOf(percent), TestSession.storedUsers().get(0).getDeductionZSU());

        // back in the settings later, the finger touches the thumb where it stands and lifts without moving it
        SeekBar again = open(SettingsActivity.class).get().findViewById(R.id.sbDeductionZSU);
        assertEquals(percent, again.getProgress());
        prefs("savedCabinetData").edit().remove("savedDeductionZSU").apply();   // to see the next save land
        t = SystemClock.uptimeMillis();
        // The same x and y as before land on the thumb, which stands at the restored progress.
        again.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        again.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A save must happen even though the progress did not change, and it must keep the same
        // share.
        waitFor("the share saved again", () -> prefs("savedCabinetData").contains("savedDeductionZSU"));
        assertEquals(percent, prefs("savedCabinetData").getInt("savedDeductionZSU", -1));
        assertEquals(String.valueOf(percent), profile(App.getAccessToken()).get("deduction_zsu").getAsString());
    }

    @Test
    public void logOutClearsTheClientsData() throws Exception {
        signedInNewClient();
        // The flag is set by hand so the test can see log-out clear it.
        MainActivity.navigationMenuAuthorized = true;
        // A saved share and settings entries are seeded so the test can check that log-out wipes
        // them.
        prefs("savedCabinetData").edit().putInt("savedDeductionZSU", 5).apply();
        prefs(SettingsActivity.SETTINGS_PREFERENCES).edit().putString(SettingsActivity.TAG_CARD_OFF, "false")
                .putString("switchFlash", "true").apply();
        SettingsActivity screen = open(SettingsActivity.class).get();

        tap(screen, R.id.switchLogOut);
        // Log-out waits for confirmation, and the positive button of the latest dialog gives it.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(screen.isFinishing());
        assertFalse(MainActivity.navigationMenuAuthorized);
        assertTrue(MainActivity.startMainFragment);
        assertTrue(TestSession.storedUsers().isEmpty());
        // After log-out, all of savedCabinetData is empty, the flash switch's setting is gone, and
        // the log-out switch is disabled.
        assertTrue(prefs("savedCabinetData").getAll().isEmpty());
        assertFalse(prefs(SettingsActivity.SETTINGS_PREFERENCES).contains("switchFlash"));
        assertFalse(screen.findViewById(R.id.switchLogOut).isEnabled());
    }
}
