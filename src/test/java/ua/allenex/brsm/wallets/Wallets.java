package ua.allenex.brsm.wallets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.allenex.brsm.TestSession.waitFor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.util.Calendar;

import org.robolectric.shadows.ShadowDialog;

import ua.allenex.brsm.Screens;

/**
 * Small screen helpers of the fuel-card and p-wallet tests (their client: seeded client 1, TestSession.PHONE_ONLY_CARD,
 * no fuel card, a p-wallet with a seeded purchase and two returns).
 */
final class Wallets {

    private Wallets() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    static String text(Activity a, int id) {
        return Screens.text(a.getWindow().getDecorView(), id);
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        idle();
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
